/*
 * Treats a room-entry reply as successful when its JSON "result" field is 0.
 */
package com.netease.cclivetv.controller.channel;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

public class RoomEnterChecker {

    public static boolean isEnterRoomSuccessful(JsonData data) {
        boolean enterRoomSuccessful = false;
        try {
            // optInt yields 0 when "result" is absent or not numeric, so such replies count as
            // success; a null data throws and yields false.
            enterRoomSuccessful = data.mJsonData.optInt("result") == 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.info("TAG_CHOOSE_CHANNEL", "enterRoomSuccessful = err = " + e.toString(), true);
        }
        return enterRoomSuccessful;
    }

}
