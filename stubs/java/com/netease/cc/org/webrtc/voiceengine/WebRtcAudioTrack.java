/*
 * Stand-in for the voice SDK's WebRTC audio player. It plays nothing, so the stream type and the
 * call state the routing code sets change nothing.
 */
package com.netease.cc.org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public static void setStreamType(int type) {
    }

    public static void setPthoneState(boolean inCall) {
    }
}
