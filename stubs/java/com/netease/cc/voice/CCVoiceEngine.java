/*
 * Stand-in for the native voice engine (com.netease.cc.voice.CCVoiceEngine). No audio
 * is captured or played. Every command is accepted with return code 0, and the result the engine
 * reports for a login (a connect-change with code -100, connected) is queued for GetJsonData, which
 * answers an empty result once the queue is drained.
 */
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CCVoiceEngine {

    private static final Queue<String> results = new ConcurrentLinkedQueue<>();

    public static void StartCCMini(Context context, boolean enable) {
    }

    public static JNIRetObject ControlMini(String json, int flag) {
        String type;
        try {
            type = new JSONObject(json).optString("type");
        } catch (JSONException e) {
            return new JNIRetObject(-1, "");
        }
        if ("login-session".equals(type)) {
            results.add("{\"type\":\"connect-change\",\"result\":-100}");
        }
        return new JNIRetObject(0, "");
    }

    public static JNIRetObject GetJsonData() {
        String result = results.poll();
        return new JNIRetObject(0, result == null ? "" : result);
    }

    public static void CloseCCMini() {
        results.clear();
    }
}
