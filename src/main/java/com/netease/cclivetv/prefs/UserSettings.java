/*
 * Persists the logged-in user's profile and balances in "com.netease.cc.mobile.configuration", and
 * the login cookie and mode in "com.netease.cc.app.setting", the same file AppConfig writes. Every
 * read and write goes through getUserPrefs, which opens files through the AppContext singleton.
 * getUserSessionId and getUserAccountName instead read in-memory fields of UserInfoManager.
 * clearUserInfo wipes the profile file and UserInfoManager, but not the cookie or login mode. Most
 * setters use apply(); the cookie, login mode and two ticket counts use commit().
 */
package com.netease.cclivetv.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.PrefKeys;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;

/**
 * 用户设置
 */
@SuppressLint("ApplySharedPref")
public class UserSettings {
    public static void setAvatarUrl(String avatarUrl) {
        // Profile values such as this one are removed by clearUserInfo.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString("avatarUrl", avatarUrl).apply();
    }

    public static void setUserLabel(String label) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString("label", label).apply();
    }

    public static void setLoginState(boolean state) {
        // Read back by loggedIn with a false default; clearUserInfo erases it, so the user then
        // reads as logged out.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putBoolean("loginstate", state).apply();
    }

    public static void saveUserIdentity(String uid, String eid, String cid, String account) {
        // All four strings go into one editor and one apply(), so they are stored together; getUid
        // falls back to "0" and getAccount to "".
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString("uid", uid).putString("eid", eid).putString("cid", cid).putString("account", account).apply();
    }

    public static void setUserDiamondCoinNum(int diamondCoinNum) {
        // Balance counters use PrefKeys constants as keys, and their getters default to 0.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userDiamondCoinNum, diamondCoinNum).apply();
    }

    public static void setUserCTicketIosPaidNum(int cTicketIosPaidNum) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketIosPaidNum, cTicketIosPaidNum).apply();
    }

    public static void setUserLuckyBagNum(int luckyBagNum) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userLuckyBagNum, luckyBagNum).apply();
    }

    public static void setLoginCookie(String cookie) {
        // Kept in the app setting file, so clearUserInfo does not remove it; commit() writes it
        // before returning.
        getUserPrefs("com.netease.cc.app.setting").edit().putString("key_login_cookie", cookie).commit();
    }

    public static void setLoginMode(String mode) {
        // Same file and commit() behaviour as the login cookie; getLoginMode reads "" when unset.
        getUserPrefs("com.netease.cc.app.setting").edit().putString("key_login_mode", mode).commit();
    }

    public static void setUserGoldCoin(int userGoldCoin) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGoldCoinNum, userGoldCoin).apply();
    }

    public static void setUserNickname(String nickname) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString("userNickName", nickname).apply();
    }

    public static void setUserGiftGoldNum(int giftGoldNum) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGiftGoldNum, giftGoldNum).apply();
    }

    public static void setUserDiamondNum(int diamondNum) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userDiamondNum, diamondNum).apply();
    }

    public static void setUserPType(int rank) {
        // The rank argument is stored under "userPType" and read back by getUserPType, defaulting
        // to 0.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userPType", rank).apply();
    }

    public static void setUserPageUrl(String url) {
        // Stored under "userPUrl", the key getUserPUrl reads.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString("userPUrl", url).apply();
    }

    public static void setUserLevel(int userLevel) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userlevel", userLevel).apply();
    }

    public static void setUserCuteId(int userCuteId) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userCuteId", userCuteId).apply();
    }

    public static boolean loggedIn() {
        // Reports the persisted flag, not any state held by UserInfoManager.
        return getUserPrefs("com.netease.cc.mobile.configuration").getBoolean("loginstate", false);
    }

    public static void setUserCTicketFreeNum(int cTicketFreeNum) {
        // Stored with commit(), so the count is on disk when this returns.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketFreeNum, cTicketFreeNum).commit();
    }

    public static void setUserCTicketPaidNum(int cTicketPaidNum) {
        // Stored with commit(), like the free count above.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userCTicketPaidNum, cTicketPaidNum).commit();
    }

    public static void setUserBindPhone(String mobile) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putString(PrefKeys.userBindPhone, mobile).apply();
    }

    public static void setUserPLevel(int userPLevel) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userPLevel", userPLevel).apply();
    }

    public static void setUserSilverCoin(int userSilverCoin) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userSilverCoinNum, userSilverCoin).apply();
    }

    public static void setUserGender(int userGender) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userGender", userGender).apply();
    }

    public static void setUserVLevel(int userVLevel) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userVLevel", userVLevel).apply();
    }

    public static void setUserGiftSilverNum(int giftSilverNum) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt(PrefKeys.userGiftSilverNum, giftSilverNum).apply();
    }

    public static void setUserWealthLevel(int userWealthLevel) {
        getUserPrefs("com.netease.cc.mobile.configuration").edit().putInt("userWealthLevel", userWealthLevel).apply();
    }

    public static void clearUserInfo() {
        // The profile file is cleared synchronously before the in-memory UserInfoManager state is
        // cleared.
        getUserPrefs("com.netease.cc.mobile.configuration").edit().clear().commit();
        UserInfoManager.getInstance().clear();
    }

    public static int getUserGiftSilverNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userGiftSilverNum, 0);
    }

    public static String getUserSessionId() {
        // Returns UserInfoManager's in-memory uid field, not the persisted "uid" value that getUid
        // reads.
        return UserInfoManager.getInstance().uid;
    }


    public static String getUid() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getString("uid", "0");
    }

    public static String getAccount() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getString("account", "");
    }

    public static String getUserAccountName() {
        // Returns UserInfoManager's sessionKey; AdAccount.getAdAccount depends on this value and
        // replaces it when empty.
        return UserInfoManager.getInstance().sessionKey;
    }

    public static String getLoginMode() {
        // Reads the app setting file, not the profile file.
        return getUserPrefs("com.netease.cc.app.setting").getString("key_login_mode", "");
    }

    public static String getLoginCookie() {
        return getUserPrefs("com.netease.cc.app.setting").getString("key_login_cookie", "");
    }

    public static String getUserNickname() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getString("userNickName", "");
    }

    public static String getUserPUrl() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getString("userPUrl", "");
    }

    public static int getUserLuckyBagNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userLuckyBagNum, 0);
    }

    public static int getUserDiamondNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userDiamondNum, 0);
    }

    public static int getUserGiftGoldNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userGiftGoldNum, 0);
    }

    public static int getUserCTicketIosPaidNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userCTicketIosPaidNum, 0);
    }

    public static int getUserCTicketPaidNum() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userCTicketPaidNum, 0);
    }

    public static int getUserSilverCoin() {
        int coins = getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userSilverCoinNum, 0);
        // Each read logs the value under "TAG_DEBUG_C_MONEY" before returning it.
        Log.c("TAG_DEBUG_C_MONEY", "getUserSilverCoin = " + coins);
        return coins;
    }

    public static int getUserGoldCoin() {
        int coins = getUserPrefs("com.netease.cc.mobile.configuration").getInt(PrefKeys.userGoldCoinNum, 0);
        // Logs under the same tag as getUserSilverCoin.
        Log.c("TAG_DEBUG_C_MONEY", "getUserGoldCoin = " + coins);
        return coins;
    }

    public static int getUserPType() {
        return getUserPrefs("com.netease.cc.mobile.configuration").getInt("userPType", 0);
    }

    private static SharedPreferences getUserPrefs(String prefsName) {
        // Opens files in the same way as AppConfig.getPrefsByName, so both classes see the same
        // "com.netease.cc.app.setting" data.
        return AppContext.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

}
