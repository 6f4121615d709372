/*
 * Holds five CDN format strings for one stream; parseFromJson fills them from a JSON object and
 * toString prints them with ws first.
 */
package com.netease.cclivetv.activity.channel.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * CDN格式内容
 */
public class CdnFmt implements Serializable {

    public String dn = "";
    public String ws = "";
    public String ne = "";
    public String wy = "";

    public String fws = "";

    /**
     * optString gives an empty string for a missing key, so absent fields end as "" rather than
     * null.
     */
    public void parseFromJson(JSONObject item) {
        dn = item.optString("dn");
        ws = item.optString("ws");
        ne = item.optString("ne");
        wy = item.optString("wy");
        fws = item.optString("fws");
    }

    public String toString() {
        return String.format("CdnFmt{ws:%s, dn:%s, ne:%s, wy:%s , fws:%s}", ws, dn, ne, wy, fws);
    }
}
