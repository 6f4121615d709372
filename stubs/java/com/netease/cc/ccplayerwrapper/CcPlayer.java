/*
 * Stand-in for the CC player SDK's room player under its first-generation name (see VideoPlayer).
 * It also reports the stream's quality list (20001): the app's qualities, best first, with the
 * one asked for selected, or the best when that one is not among them.
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.g;

public class CcPlayer extends VideoPlayer {

    private static final String[] QUALITIES = {"blueray", "ultra", "high", "standard"};

    public CcPlayer(Context context, PlayerLayout layout, g.f listener) {
        super(context, layout, listener);
    }

    public void setEnvironment(boolean devMode) {
        setDevMode(devMode);
    }

    public void setBaseUrl(boolean devMode) {
        setDevMode(devMode);
    }

    @Override
    JSONObject qualityList(VideoConfig config) {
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
            return null;
        }
        return info;
    }
}
