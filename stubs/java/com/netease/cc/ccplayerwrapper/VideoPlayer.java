/*
 * Stand-in for the player SDK's player. The app names it in three SDK generations: VideoPlayer,
 * CcPlayer and PlayerController (the other two extend this one). It fetches and decodes nothing.
 * play() with a video id makes it PLAYING until stop() or release(), and it then reports on the
 * main looper, through the listener, what a live stream reports once it starts: prepared (1),
 * buffering start and end (200 with 701, 702), the first video frame (403) and the quality list
 * (20001: the app's qualities, best first, with the one asked for selected, or the best when that
 * one is not among them). A video id that names no stream (none, or not a
 * number) gets MEDIA_ERROR (100) instead.
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.g;

public class VideoPlayer {

    private static final String[] QUALITIES = {"blueray", "ultra", "high", "standard"};

    static final int MEDIA_PREPARED = 1;
    static final int MEDIA_ERROR = 100;
    static final int MEDIA_INFO = 200;
    static final int MEDIA_INFO_BUFFERING_START = 701;
    static final int MEDIA_INFO_BUFFERING_END = 702;
    static final int FIRST_VIDEO_FRAME = 403;
    static final int VBR_INFO = 20001;
    static final int MEDIA_ERROR_UNKNOWN = 1;

    private static final int CMD_SWITCH_VBR = 202;
    private static final int CMD_SHOW_INFO = 206;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerLayout layout;
    private final g.f listener;
    private Constants.PLAY_STATE state = Constants.PLAY_STATE.STOPPED;
    private VideoConfig config;

    public VideoPlayer(Context context, PlayerLayout layout, g.f listener) {
        this.layout = layout;
        this.listener = listener;
    }

    /**
     * Dev mode points the SDK at its test servers; the stand-in reaches no server.
     */
    public void setDevMode(boolean devMode) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setOptions(JSONObject options) {
        sendCommand(options);
    }

    /**
     * Of the SDK's commands, 202 ({vbr}) switches the quality and 206 ({show}) shows or hides the
     * info overlay (video id, quality, hardware or software decoder); the stream options (201)
     * and the quality and user settings (205, 207, 208) change nothing without a stream.
     */
    public void sendCommand(JSONObject command) {
        if (command == null) {
            return;
        }
        switch (command.optInt("cmd")) {
            case CMD_SWITCH_VBR:
                if (config != null && state == Constants.PLAY_STATE.PLAYING) {
                    config.quality = command.optString("vbr", config.quality);
                    report(MEDIA_INFO, MEDIA_INFO_BUFFERING_START, 0, null);
                    report(MEDIA_INFO, MEDIA_INFO_BUFFERING_END, 0, null);
                    reportQualities();
                }
                break;
            case CMD_SHOW_INFO:
                if (layout != null) {
                    layout.showInfo(command.optInt("show") == 1, config == null ? ""
                            : config.videoId + " " + config.quality + (config.hardwareDecode ? " hw" : " sw"));
                }
                break;
            default:
                break;
        }
    }

    public void play(VideoConfig config) {
        handler.removeCallbacksAndMessages(null);
        this.config = config;
        if (config == null || TextUtils.isEmpty(config.videoId) || !TextUtils.isDigitsOnly(config.videoId)) {
            state = Constants.PLAY_STATE.STOPPED;
            report(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, 0, null);
            return;
        }
        state = Constants.PLAY_STATE.PLAYING;
        report(MEDIA_PREPARED, 0, 0, null);
        report(MEDIA_INFO, MEDIA_INFO_BUFFERING_START, 0, null);
        report(MEDIA_INFO, MEDIA_INFO_BUFFERING_END, 0, null);
        report(FIRST_VIDEO_FRAME, 0, 0, null);
        reportQualities();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        state = Constants.PLAY_STATE.STOPPED;
    }

    public void release() {
        stop();
        config = null;
    }

    public Constants.PLAY_STATE getPlayState() {
        return state;
    }

    private void reportQualities() {
        JSONObject info = new JSONObject();
        JSONArray list = new JSONArray();
        String selected = QUALITIES[0];
        for (String quality : QUALITIES) {
            list.put(quality);
            if (quality.equals(config.quality)) {
                selected = quality;
            }
        }
        try {
            info.put("vbrList", list);
            info.put("vbrSel", selected);
        } catch (JSONException e) {
            return;
        }
        report(VBR_INFO, 0, 0, info);
    }

    private void report(final int what, final int arg1, final int arg2, final Object extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(what, arg1, arg2, extra);
                }
            }
        });
    }
}
