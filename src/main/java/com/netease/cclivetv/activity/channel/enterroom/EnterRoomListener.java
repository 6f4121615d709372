/*
 * Callback that receives a builder whenever its launch passes the checks.
 */
package com.netease.cclivetv.activity.channel.enterroom;

public interface EnterRoomListener {
    void onEnterRoom(EnterRoomBuilder enterRoomBuilder);
}
