/*
 * Checked exception for a failed request, holding either a numeric result code or a string reason,
 * optionally with the response JSON.
 */
package com.netease.cc.rx.tcp;

import android.support.annotation.Nullable;
import android.util.Pair;

import org.json.JSONObject;

public class ResultErrorException extends Exception {

    public String reason;
    @Nullable
    JSONObject data;
    public int result = -1;

    public ResultErrorException(int result) {
        super("Request result error, result is:" + result);
        this.result = result;
    }

    public ResultErrorException(int result, JSONObject resultData) {
        super("Request result error, result is:" + result);
        this.result = result;
        this.data = resultData;
    }

    public ResultErrorException(String reason, JSONObject resultData) {
        super("Request result error, code is " + reason + ", data:" + resultData);
        this.reason = reason;
        this.data = resultData;
    }

    /**
     * Pairs the numeric result with the "reason" field of data. After the string constructor the
     * result stays -1, and with no data the text is empty.
     */
    public Pair<Integer, String> getErrorInfo() {
        return Pair.create(this.result, this.data == null ? "" : data.optString("reason"));
    }
}
