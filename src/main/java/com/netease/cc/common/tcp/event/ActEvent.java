/*
 * Wraps an outgoing sid/cid pair and its JSON payload, and serializes them into one JSON object
 * with keys sid, cid and data.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class ActEvent {

    private static final String TAG = "ActEvent";
    public short sid;
    public short cid;
    public JsonData mData;

    public ActEvent(short sid, short cid, JsonData data) {
        this.sid = sid;
        this.cid = cid;
        this.mData = data;
    }

    public String toJsonString() {
        // Stays empty if building the JSON throws, so callers get an empty string rather than an
        // exception.
        String json = "";
        try {
            // A null mData still produces a "data" key, holding an empty object.
            JSONObject data = mData == null ? new JSONObject() : mData.mJsonData;
            JSONObject mainObj = new JSONObject();
            // Masking with 0xffff sends the short as unsigned: a sid of (short) -1 becomes 65535
            // instead of -1.
            mainObj.put("sid", (int) sid & 0xffff);
            mainObj.put("cid", (int) cid & 0xffff);
            mainObj.put("data", data);
            json = mainObj.toString();
        } catch (JSONException e) {
            Log.a(TAG, e, true);
        }
        return json;
    }

    @Override
    public String toString() {
        return "ActEvent{" + "sid=" + sid + ", cid=" + cid + ", mData=" + mData + '}';
    }
}
