/*
 * Turns a TCP reply into a result code, a reason and a payload, and treats a null reply as a
 * timeout. The opt accessors return the "data" field only when it is present, and the Succ
 * variants only when result is 0.
 */
package com.netease.cc.common.tcp.event;

import android.support.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventObject {

    public static final int TCP_TIMEOUT_RESULT_CODE = -100;
    public int result = -1;
    public String reason = "";
    public JsonData mData;

    public short sid;
    public short cid;

    public EventObject (short sid, short cid, JsonData data) {
        this.sid = sid;
        this.cid = cid;
        // A null payload means no reply arrived, so result becomes TCP_TIMEOUT_RESULT_CODE and
        // reason stays empty.
        if (data == null) {
            // 说明超时了
            result = TCP_TIMEOUT_RESULT_CODE;
        } else {
            mData = data;
            // A reply without a "result" key gets -1, so it does not count as success.
            result = mData.mJsonData.optInt("result", -1);
            reason = mData.mJsonData.optString("reason", "");
        }
        // Any non-zero result, including the -100 timeout, passes the toString text to Log.b.
        if (result != 0) {
            Log.b("TCP", toString(), true);
        }
    }

    @Nullable
    public JSONObject optData() {
        return mData == null || mData.mJsonData == null ? null : mData.mJsonData.optJSONObject("data");
    }

    @Nullable
    public JSONArray optSuccArray() {
        // Reads "data" as an array. A data field holding an object gives null here, just as
        // optData gives null for an array.
        return success() && mData.mJsonData != null ? mData.mJsonData.optJSONArray("data") : null;
    }

    @Nullable
    public JSONObject optSuccData() {
        return success() ? optData() : null;
    }

    /**
     * Zero is the only success code, so -1 (result missing) and -100 (timeout) both fail.
     */
    public boolean success() {
        return result == 0;
    }

    @Override
    public String toString() {
        return "Event{" + "result=" + result + ", reason='" + reason + '\'' + ", sid=" + ((int) sid & 0xffff) + ", cid=" + ((int) cid & 0xffff) + ", mData=" + (null != mData ? mData.toString() : "null") + '}';
    }
}
