/*
 * Describes one quality tier of a stream: its vbr number, stream name and optional CDN format,
 * read by Gson through the annotations or by parseFromJson from org.json.
 */
package com.netease.cclivetv.activity.channel.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 视频流信息
 */
public class StreamInfo implements Serializable {

    @SerializedName("vbr")
    public int vbr;
    @SerializedName("streamname")
    public String streamName = "";
    @SerializedName("CDN_FMT")
    public CdnFmt cdnFmt;

    public void parseFromJson(JSONObject jsonObject) {
        // A missing vbr becomes 0. cdnFmt is replaced only when CDN_FMT is a JSON object;
        // otherwise it keeps its earlier value, null on a new instance.
        vbr = jsonObject.optInt("vbr");
        streamName = jsonObject.optString("streamname");
        JSONObject item = jsonObject.optJSONObject("CDN_FMT");
        if (null != item) {
            cdnFmt = new CdnFmt();
            cdnFmt.parseFromJson(item);
        }
    }

    public String toString() {
        return "vbr: " + vbr + ", streamname: " + streamName + ", mCDNFMT: " + cdnFmt;
    }
}
