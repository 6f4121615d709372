/*
 * Stand-in for the player SDK's helpers: whether the device can decode video in hardware, as
 * the SDK's own device check (tv.danmaku.ijk.media.player.d.DeviceUtils) decides it.
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;

import tv.danmaku.ijk.media.player.d.DeviceUtils;

public class PlayerUtils {

    public static boolean isHardwareDecodeSupported(Context context) {
        return DeviceUtils.shouldUseHardwareDecode();
    }
}
