/*
 * Builds the ad account string: getAdAccount passes the UserInfoManager session key, read through
 * UserSettings, to resolveAccount, which substitutes a device-derived address when that key is
 * empty.
 */
package com.netease.cclivetv.prefs;

import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;

import java.util.Locale;

public class AdAccount {
    // Falls back to a device-based account when none is set
    public static String resolveAccount(String account) {
        return StringUtils.isEmptyOrNull(account) ? String.format(Locale.getDefault(),
                "%s@ad.example", DeviceUtils.getDeviceIdPrefixed5()) : account;
    }

    public static String getAdAccount() {
        return resolveAccount(UserSettings.getUserAccountName());
    }

}
