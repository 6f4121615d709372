/*
 * Stand-in for the player SDK's room player under its first-generation name (see VideoPlayer).
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;

import tv.danmaku.ijk.media.player.g;

public class CcPlayer extends VideoPlayer {

    public CcPlayer(Context context, PlayerLayout layout, g.f listener) {
        super(context, layout, listener);
    }

    public void setEnvironment(boolean devMode) {
        setDevMode(devMode);
    }

    public void setBaseUrl(boolean devMode) {
        setDevMode(devMode);
    }
}
