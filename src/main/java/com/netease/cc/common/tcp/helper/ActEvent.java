/*
 * Bundles a received protocol's sid and cid with its JSON payload as one event, and renders all
 * three as a single JSON string.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class ActEvent {
    public short sid;
    public short cid;
    public JsonData mData;

    public ActEvent(short sid, short cid, JsonData data) {
        this.sid = sid;
        this.cid = cid;
        mData = data;
    }

    @Override
    public String toString() {
        try {
            JSONObject o = new JSONObject();
            o.put("sid", sid);
            o.put("cid", cid);
            o.put("data", mData.mJsonData);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
