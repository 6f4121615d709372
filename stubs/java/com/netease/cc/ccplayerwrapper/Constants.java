/*
 * Stand-in for the player SDK's constants: the state a player is in (see VideoPlayer).
 */
package com.netease.cc.ccplayerwrapper;

public class Constants {

    public enum PLAY_STATE {
        STOPPED,
        PLAYING
    }
}
