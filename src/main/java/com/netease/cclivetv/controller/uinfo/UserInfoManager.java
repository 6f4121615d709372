/*
 * Keeps the logged-in identity in memory and exchanges TCP messages with the server for profile,
 * balance, follow and session data. Many requests and every registered broadcast share
 * responseHandler, which routes each reply by sid and cid to a handler that writes UserSettings,
 * updates the follow cache, posts an EventBus event or sends a local broadcast. The constructor,
 * run on the first getInstance call, subscribes to two broadcasts, and registerBroadcasts adds
 * three more under sid 6144. The level fetchers use their own anonymous handlers and keep values
 * only when the reply's uid equals UserSettings.getUserSessionId(). handleUserInfo compares
 * against the in-memory uid instead, so saveLoginInfo must run before fetchUserDetail for the
 * reply to be kept.
 */
package com.netease.cclivetv.controller.uinfo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.UidRealmUtils;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.controller.channel.RoomEnterChecker;
import com.netease.cclivetv.controller.uinfo.balance.BalanceInfo;
import com.netease.cclivetv.activity.channel.roomdata.attention.AttentionResult;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

    /**
     * Created lazily by getInstance, so the broadcast subscriptions in the constructor start on
     * the first call.
     */
    private static UserInfoManager instance;
    /**
     * Last profile accepted by handleUserInfo; stays null until a reply whose uid equals uid
     * arrives.
     */
    public UserDetailInfo userDetail;

    private UserInfoManager() {
        TcpHelper.getInstance().cancel("UserCTicket");
        // responseHandler is already set here because instance field initializers run before the
        // constructor body. These broadcasts reach handleCTicket (-24575/14) and handleFollowList
        // (-24574/1).
        TcpHelper.getInstance().recvBroadcast("UserCTicket", (short) -24575,
                (short) 14, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast(TAG_UINFO, (short) -24574,
                (short) 1, true, responseHandler);
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    private static final String TAG_UINFO = "TAG_UINFO";

    /**
     * Starts as "" rather than null, so fetchUserDetail passes the null check in fetchUserInfo
     * before login; clear resets it to "" too.
     */
    public String uid = "";
    public String nickname;
    public String roomId;
    public String sessionKey;

    /**
     * Keeps the identity in memory and persists it through UserSettings; the in-memory uid is what
     * handleUserInfo matches replies against.
     */
    public void saveLoginInfo(String uid, String nickname, String roomId, String sessionKey) {
        this.uid = uid;
        this.nickname = nickname;
        this.roomId = roomId;
        this.sessionKey = sessionKey;

        UserSettings.saveUserIdentity(uid, nickname, roomId, sessionKey);
    }

    /**
     * Returns 0 whenever StringUtils.isValid rejects roomId, so callers cannot tell a missing room
     * from room 0.
     */
    public int getRoomIdAsInt() {
        if (StringUtils.isValid(roomId)) {
            return StringUtils.parseInt(roomId);
        } else {
            return 0;
        }
    }

    /**
     * Replies go to the anonymous handler below, not responseHandler. A nonzero result or a
     * missing data object stores nothing; any exception while building or sending is only printed.
     */
    public void fetchPvLevel(int uid) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", uid);
            TcpHelper.getInstance().send("fetchUserPVLevel", (short) -24553,
                    (short) 148, jsonData, true, new TcpResponseHandler() {
                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            if (sid == -24553 && cid == 148) {
                                int result = jsonData.mJsonData.optInt("result");
                                if (result == 0) {
                                    JSONObject data = jsonData.mJsonData.optJSONObject("data");
                                    if (data == null) {
                                        return;
                                    }
                                    // The request sends uid as an int but the reply's uid is read
                                    // as a string and compared with the session id, so only the
                                    // logged-in user's p_lv and v_lv are stored; absent levels
                                    // store 0.
                                    if (UserSettings.getUserSessionId().equals(data.optString("uid"))) {
                                        int pLevel = data.optInt("p_lv");
                                        int vLevel = data.optInt("v_lv");
                                        UserSettings.setUserPLevel(pLevel);
                                        UserSettings.setUserVLevel(vLevel);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the anchor level is kept from the parsed MLiveUserInfo, and only when the anchor is the
     * session user; replies about other anchors are parsed and dropped.
     */
    public void fetchAnchorInfo(boolean isAnchor, int anchor_uid) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("is_anchor", isAnchor ? 1 : 0);
            jsonData.mJsonData.put("anchor_uid", anchor_uid);
            TcpHelper.getInstance().send("getAnchorInfo", (short) -24316, (short) 2011, jsonData, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                    if (-24316 == sid && cid == 2011) {
                        int result = jsonData.mJsonData.optInt("result");
                        if (result == 0) {
                            JSONObject data = jsonData.mJsonData.optJSONObject("data");
                            if (data != null) {
                                MLiveUserInfo info = MLiveUserInfo.parseObject(data, MLiveUserInfo.class);
                                if (info != null) {
                                    if (UserSettings.getUserSessionId().equals(String.valueOf(info.uid))) {
                                        UserSettings.setUserLevel(info.level);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike fetchPvLevel, the reply's uid and wealth_level sit at the top level rather than under
     * data; a missing wealth_level stores 0.
     */
    public void fetchWealthLevel(int viewUid) {
        JsonData json = new JsonData();
        try {
            json.mJsonData.put("uid", viewUid);
            TcpHelper.getInstance().send("fetchWealthLevel", (short) 6144, (short) 28, json, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData json) {
                    if (sid == 6144 && cid == 28) {
                        final int result = json.mJsonData.optInt("result");
                        if (result == 0) {
                            String uid = json.mJsonData.optString("uid");
                            if (UserSettings.getUserSessionId().equals(uid)) {
                                int wealthLevel = json.mJsonData.optInt("wealth_level", 0);
                                UserSettings.setUserWealthLevel(wealthLevel);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the in-memory identity; UserSettings, userDetail and the follow cache keep their
     * values.
     */
    public void clear() {
        uid = "";
        nickname = "";
        roomId = "";
        sessionKey = "";
    }

    /**
     * All three cids land in dispatchByCommand: 13 as profile data, 80 as the token, 30 as a
     * kick-out.
     */
    public void registerBroadcasts() {
        TcpHelper.getInstance().recvBroadcast(TAG_UINFO, (short) 6144, (short) 13, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast(TAG_UINFO, (short) 6144, (short) 80, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast(TAG_UINFO, (short) 6144, (short) 30, true, responseHandler);
    }

    public void refresh() {
        fetchUserDetail();
    }

    /**
     * Uses the in-memory uid and responseHandler, so the reply goes to handleUserInfo; refresh
     * just calls this.
     */
    public void fetchUserDetail() {
        fetchUserInfo(uid, responseHandler);
    }

    /**
     * Passing a handler other than responseHandler sends the reply there, bypassing handleUserInfo
     * and its uid check. A null uid, or a failure building the request, logs and returns without
     * sending.
     */
    public void fetchUserInfo(String uid, TcpResponseHandler handler) {
        if (uid == null) {
            Log.e(TAG_UINFO, "fetchUserInfo > uid is null", true);
            return;
        }
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("uid", StringUtils.parseInt(uid));
        } catch (Exception e) {
            Log.e(TAG_UINFO, "fetchUserInfo >", true);
            Log.debugException(TAG_UINFO, e, true);
            return;
        }
        TcpHelper.getInstance().send(TAG_UINFO, (short) 6144, (short) 13, jsonData, true, handler);
    }

    public void fetchPhoneBindInfo() {
        try {
            JsonData requestData = new JsonData();

            // Empty request; the reply is handled in the sid 3, cid 40 branch of responseHandler.
            TcpHelper.getInstance().send("fetchPhoneBindInfo", (short) 3, (short) 40, requestData, true, responseHandler);
        } catch (Exception e) {
            Log.e("RealNameInfo", "fetchPhoneBindInfo" + e.getMessage(), false);
        }
    }

    public void fetchGameCurrency() {
        Log.info("TAG_DEBUG_C_MONEY", "fetchGameCurrency", false);
        JsonData requestData = new JsonData();
        try {
            requestData.mJsonData.put("clientVersion", DeviceUtils.getAppVersionName(AppContext.getInstance().context));
            // The reply (-24519/2) is read as a balance by handleDetailData and saved by
            // saveUserInfo.
            TcpHelper.getInstance().send("fetchGameCurrency", (short) -24519, (short) 2, requestData, true, responseHandler);
        } catch (Exception e) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchGameCurrency json error : " + e.getMessage(), false);
        }
    }


    /**
     * ***************************** C币 ********************************************
     */
    /**
     * 透传 C币信息 TCP
     */
    public void fetchCTicket(final String uid) {
        // An empty or null uid logs and returns before anything is sent.
        if (StringUtils.isEmptyOrNull(uid)) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchUserCTicket fail because uid is empty", false);
            return;
        }
        Log.info("TAG_DEBUG_C_MONEY", "fetchUserCTicket uid = " + uid, false);
        final JsonData data = new JsonData();
        try {
            data.mJsonData.put("uid", uid);
            // Sent as cid 13, while responseHandler's -24575 branch acts only on cid 14, the
            // broadcast the constructor subscribes to.
            TcpHelper.getInstance().send("fetchUserCTicket", (short) -24575,
                    (short) 13, data, true, responseHandler);
        } catch (Exception e) {
            Log.e("TAG_DEBUG_C_MONEY", "fetchUserCTicket err : " + e.getMessage(), false);
        }
    }

    /**
     * 接收 TCP 回包与广播
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            // Routes on sid first and then cid; pairs not listed here are ignored.
            switch (sid) {
                case -24519:
                    if (cid == 2) {
                        Log.info("TAG_DEBUG_C_MONEY", "GameCurrency info : " + jsonData.toString(), false);
                        handleDetailData(jsonData);
                    }
                    // 无 break：继续检查手机绑定信息
                case 3:
                    if (cid == 40) {
                        android.util.Log.i("RealNameInfo", "phone info = " + jsonData.toString());
                        // The bound phone is stored only when
                        // RoomEnterChecker.isEnterRoomSuccessful accepts the reply; a missing
                        // mobile key stores an empty string.
                        if (RoomEnterChecker.isEnterRoomSuccessful(jsonData)) {
                            JSONObject json = jsonData.mJsonData.optJSONObject("data");
                            if (json != null) {
                                UserSettings.setUserBindPhone(json.optString("mobile", ""));
                            }
                        }
                    }
                    break;
                case -24575:
                    if (cid == 14) {
                        Log.info("TAG_DEBUG_C_MONEY", "UserCTicket info : " + jsonData.toString(), false);
                        handleCTicket(jsonData);
                    }
                    break;
                case -24574:
                    // cid 1 carries the whole follow list, from fetchFollowList or the broadcast;
                    // cid 2 answers setFollow.
                    if (cid == 1) {
                        handleFollowList(jsonData);
                    } else if (cid == 2) {
                        handleCareOpt(jsonData);
                    }
                    break;
                case 6144:
                    dispatchByCommand(cid, jsonData);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            Log.e("TAG_DEBUG_C_MONEY", "onTimeout : tag = " + tag, true);
        }
    };

    /**
     * The result code is not checked; a reply without a data object saves nothing.
     */
    private void handleDetailData(JsonData jsonData) {
        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data != null) {
            BalanceInfo balanceInfo = BalanceInfo.parse(data);
            saveUserInfo(balanceInfo);
        }
    }

    private void saveUserDetail(UserDetailInfo detail) {
        if (detail == null) {
            return;
        }
        // pUrl is written both as the avatar URL and as the page URL.
        UserSettings.setAvatarUrl(detail.pUrl);
        UserSettings.setUserNickname(detail.nickname);

        UserSettings.setUserPageUrl(detail.pUrl);
        UserSettings.setUserPType(detail.pType);
        UserSettings.setUserCuteId(detail.cuteId);
        UserSettings.setUserLabel(detail.label);
        UserSettings.setUserGender(detail.gender);
    }

    /**
     * handleCTicket also writes the paid and iOS paid counts, so whichever reply arrives last sets
     * them.
     */
    private void saveUserInfo(BalanceInfo balanceInfo) {
        UserSettings.setUserCTicketPaidNum(balanceInfo.cQuan);
        UserSettings.setUserGoldCoin(balanceInfo.generalGold);
        UserSettings.setUserGiftGoldNum(balanceInfo.giftGold);
        UserSettings.setUserSilverCoin(balanceInfo.generalSilver);
        UserSettings.setUserGiftSilverNum(balanceInfo.giftSilver);
        UserSettings.setUserLuckyBagNum(balanceInfo.leftBag);
        UserSettings.setUserCTicketIosPaidNum(balanceInfo.iosQuan);
        UserSettings.setUserDiamondNum(balanceInfo.diamond);
    }

    private void dispatchByCommand(short cid, JsonData jsonData) {
        switch (cid) {
            case 13:
                handleUserInfo(jsonData);
                break;
            case 80:
                handleCcToken(jsonData);
                break;
            case 30:
                handleKickOut(jsonData);
                break;
            default:
                break;
        }
    }

    private void handleCTicket(JsonData jsonData) {
        int CTicketf = jsonData.mJsonData.optInt("free");
        int CTicketp = jsonData.mJsonData.optInt("paid");
        int iosPaidCTicket = jsonData.mJsonData.optInt("iosquan");
        int DiamonCoin = jsonData.mJsonData.optInt("ent_coin");
        String uid = jsonData.mJsonData.optString("uid");
        String myUid = UserSettings.getUserSessionId();
        // Values are stored only for the session uid but are logged for any uid. A missing key
        // reads as 0, so a reply without "paid" sets the paid count to 0.
        if (myUid.equals(uid)) {
            UserSettings.setUserCTicketFreeNum(CTicketf);
            UserSettings.setUserCTicketPaidNum(CTicketp);
            UserSettings.setUserDiamondCoinNum(DiamonCoin);
            UserSettings.setUserCTicketIosPaidNum(iosPaidCTicket);
        }
        Log.info("TAG_DEBUG_C_MONEY", "CTicketf: " + CTicketf + " CTicketp: " + CTicketp + " DiamonCoin: " + DiamonCoin
                + " iosPaidCTicket: " + iosPaidCTicket, false);
        Log.info("TAG_DEBUG_C_MONEY", "uid: " + uid, false);
        Log.info("TAG_DEBUG_C_MONEY", "myUid: " + myUid, false);
    }

    /**
     * A missing result reads as -1 and counts as failure. The whole top-level JSON is handed to
     * Gson, so profile fields are expected at the top level, not under data.
     */
    private void handleUserInfo(JsonData jsonData) {
        if (jsonData == null) {
            Log.e(TAG_UINFO, "onRecvUserInfo > jsonData is null", true);
            return;
        }

        int result = jsonData.mJsonData.optInt("result", -1);

        if (result != 0) {
            Log.e(TAG_UINFO, String.format(Locale.getDefault(), "onRecvUserInfo > result: %d", result), true);
            return;
        }

        UserDetailInfo detail = UserDetailInfo.fromJson(jsonData.mJsonData.toString());
        if (detail == null) {
            Log.e(TAG_UINFO, "onRecvUserInfo > failed to parse UserDetailInfo", true);
            return;
        }
        // Profiles whose uid differs from the in-memory uid are dropped; an accepted one is kept
        // in memory, persisted, then posted as UserDetailEvent.
        if (detail.uid != null && detail.uid.equals(uid)) {
            userDetail = detail;
            saveUserDetail(detail);
            EventBus.getDefault().post(new UserDetailEvent(detail));
        }
    }

    private void handleCcToken(JsonData jsonData) {
        if (jsonData == null) {
            Log.e(TAG_UINFO, "onRecvCcToken > jsonData is null", true);
            return;
        }

        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e(TAG_UINFO, String.format(Locale.getDefault(), "onRecvCcToken > result: %d", result), true);
            return;
        }

        JSONObject dataJson = jsonData.mJsonData.optJSONObject("data");
        if (dataJson != null) {
            // A data object without cc_token stores an empty token; a missing data object leaves
            // the token unchanged.
            String ccToken = dataJson.optString("cc_token", "");
            AppConfig.setToken(ccToken);
            Log.debug(TAG_UINFO, "setCcToken", false);
        }
    }

    // tcp包踢频道
    private void handleKickOut(JsonData jsonData) {
        // A missing type reads as 0; only types 1 and 2 send the local kick-out broadcast, which
        // carries the type so receivers can tell them apart.
        int type = jsonData.mJsonData.optInt("type");
        Log.e(TAG_UINFO, "TCPClient 踢频道 ==> " + jsonData.mJsonData, false);
        if (type == 1 || type == 2) {
            Intent kickChannelIntent = new Intent("com.netease.cclivetv.kickout-channel");
            kickChannelIntent.putExtra("key_is_kick_out_by_user", true);
            kickChannelIntent.putExtra("key_kickout_type", type);

            LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(kickChannelIntent);
        }
    }

    /**
     * 请求关注信息 tcp包
     */

    public void fetchFollowList() {
        // Empty request; the reply replaces the whole local follow cache in handleFollowList.
        TcpHelper.getInstance().send(TAG_UINFO, (short) -24574, (short) 1,
                JsonData.obtain(), true, responseHandler);
    }

    /**
     * 处理关注列表信息
     */
    private void handleFollowList(JsonData jsonData) {
        JSONArray followList = jsonData.mJsonData.optJSONArray("follow_list");

        // The cache is cleared before saving even when follow_list is absent, so such a reply
        // leaves it empty; CcEvent(7) is posted either way.
        UidRealmUtils.clearAll();
        ArrayList<Integer> uids = new ArrayList<>();
        if (followList != null) {
            for (int i = 0; i < followList.length(); i++) {
                int fansUid = followList.optJSONObject(i).optInt("uid");
                uids.add(fansUid);
            }
        }
        UidRealmUtils.saveUids(uids);

        EventBus.getDefault().post(new CcEvent(7));
    }

    /*
     * 设置关注
     */
    public void setFollow(int uid, boolean follow) {
        JsonData data = JsonData.obtain();
        try {
            data.mJsonData.put("follow_uid", uid);
            data.mJsonData.put("follow", follow ? 1 : 0);
            data.mJsonData.put("nickname", UserInfoManager.getInstance().uid);
            // The reply is handled in handleCareOpt.
            TcpHelper.getInstance().send(TAG_UINFO, (short) -24574,
                    (short) 2, data, true, this.responseHandler);
        } catch (JSONException e) {
            Log.e(TAG_UINFO, e.getMessage(), false);
        }
    }

    private void handleCareOpt(JsonData jsonData) {
        Log.debug(TAG_UINFO, "handleCareOpt : " + jsonData, false);
        int result = jsonData.mJsonData.optInt("result", -1);
        int uid = jsonData.mJsonData.optInt("uid", -1);
        boolean follow = jsonData.mJsonData.optInt("follow", 0) == 1;
        // The cache follows the reply's follow flag whether or not result is 0; a missing uid
        // reads as -1, and AttentionResult is always posted with the result.
        if (follow) {
            UidRealmUtils.saveUid(uid);
        } else {
            UidRealmUtils.deleteUid(uid);
        }
        EventBus.getDefault().post(new AttentionResult(result, uid, follow));
    }

    /**
     * Empties the same follow cache that handleFollowList rebuilds and handleCareOpt edits.
     */
    public void clearFollowCache() {
        UidRealmUtils.clearAll();
    }
}
