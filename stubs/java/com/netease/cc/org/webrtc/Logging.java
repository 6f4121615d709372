/*
 * Stand-in for the voice SDK's WebRTC logger, as the routing code calls it: a = debug, b = error,
 * c = warning, written to the Android log.
 */
package com.netease.cc.org.webrtc;

import android.util.Log;

public class Logging {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
