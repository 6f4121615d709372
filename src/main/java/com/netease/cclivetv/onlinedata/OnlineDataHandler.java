/*
 * Handler for one named online data item; this base version rejects all data by returning false,
 * so registered handlers override parseData.
 */
package com.netease.cclivetv.onlinedata;

import android.content.Context;

import org.json.JSONObject;

public class OnlineDataHandler {

    public boolean parseData(Context ctx, JSONObject data, String version) {
        return false;
    }
}
