/*
 * Stand-in for the player SDK's player under its second-generation name (see VideoPlayer).
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;

import tv.danmaku.ijk.media.player.g;

public class PlayerController extends VideoPlayer {

    public PlayerController(Context context, PlayerLayout layout, g.f listener) {
        super(context, layout, listener);
    }

    public void setDebugLog(boolean enabled) {
        setLogEnabled(enabled);
    }
}
