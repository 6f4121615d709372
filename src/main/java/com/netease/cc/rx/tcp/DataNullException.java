/*
 * Checked exception carrying the JSON response that lacked data, kept public for callers.
 */
package com.netease.cc.rx.tcp;

import org.json.JSONObject;

public class DataNullException extends Exception {

    public JSONObject response;

    public DataNullException(JSONObject response) {
        super("object:" + response + " doest have data");
        this.response = response;
    }
}
