/*
 * Holds up to four quality tiers of a live stream, each a StreamInfo or null, and picks which tier
 * to use. getUseVbr settles the quality name and getStreamInfo maps a name to its tier.
 * getStreamName and getCdnFmt chain these two to read the chosen tier's stream name or CDN format.
 * Tiers come either from Gson through the SerializedName annotations or from parseFromJson.
 */
package com.netease.cclivetv.activity.channel.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cclivetv.activity.channel.c.ChannelModeChecker;
import com.netease.cclivetv.activity.channel.c.StreamQuality;

import java.io.Serializable;

import org.json.JSONObject;

public class GLiveStreamInfoSet implements Serializable {

    private static final String TAG = "live stream info set";
    @SerializedName("standard")
    public StreamInfo mStandard = null;
    @SerializedName("high")
    public StreamInfo mHigh = null;
    @SerializedName("ultra")
    public StreamInfo mUltra = null;
    @SerializedName("blueray")
    public StreamInfo mBlueray = null;

    /**
     * Returns null when the set or quality is null. A quality whose tier exists is returned as
     * given. Otherwise the search starts again at blueray and checks each name that
     * StreamQuality.convertQuality yields. It stops at the first tier present or at a name
     * isStandardQuality accepts. Example: a set holding only blueray and a request for "original"
     * gives null from getStreamInfo, then blueray is found and "blueray" is returned.
     */
    public static String getUseVbr(GLiveStreamInfoSet streamInfoSet, String quality, int channelType) {
        if (null == streamInfoSet || null == quality) {
            return null;
        }

        String targetVbr = quality;

        // 部分频道类型使用默认清晰度
        if (ChannelModeChecker.isSpecialChannelType(channelType)) {
            targetVbr = StreamQuality.getDefaultQuality();
        }

        // if current quality not support, fall down from blueray
        StreamInfo targetQuality = getStreamInfo(streamInfoSet, targetVbr);
        if (null != targetQuality) {
            return targetVbr;
        }
        String downVbr = "blueray";
        while (null == targetQuality) {
            targetQuality = getStreamInfo(streamInfoSet, downVbr);
            // The standard check ends the loop even when that tier is null as well. The name
            // returned may then have no tier, and callers get "" or null.
            if (null != targetQuality || StreamQuality.isStandardQuality(downVbr)) {
                break;
            }
            downVbr = StreamQuality.convertQuality(downVbr);
        }
        return downVbr;
    }

    public static String getStreamName(GLiveStreamInfoSet streamInfoSet, String quality, int channelType) {
        // An empty string, not null, when no usable tier exists.
        StreamInfo targetQuality = getStreamInfo(streamInfoSet, getUseVbr(streamInfoSet, quality, channelType));
        return targetQuality == null ? "" : targetQuality.streamName;
    }

    public static CdnFmt getCdnFmt(GLiveStreamInfoSet streamInfoSet, String quality, int channelType) {
        StreamInfo targetQuality = getStreamInfo(streamInfoSet, getUseVbr(streamInfoSet, quality, channelType));
        // Null both when no tier is found and when the tier carries no CDN format.
        return targetQuality == null ? null : targetQuality.cdnFmt;
    }

    /**
     * Matches only the four lowercase names; any other string, such as "original", gives null,
     * which makes getUseVbr fall back.
     */
    public static StreamInfo getStreamInfo(GLiveStreamInfoSet streamInfoSet, String quality) {
        if (null == streamInfoSet || null == quality) {
            return null;
        }
        switch (quality) {
            case "standard":
                return streamInfoSet.mStandard;
            case "high":
                return streamInfoSet.mHigh;
            case "ultra":
                return streamInfoSet.mUltra;
            case "blueray":
                return streamInfoSet.mBlueray;
            default:
                return null;
        }
    }

    /**
     * Checks from blueray down, so a set with only standard and high returns "high", and an empty
     * set returns "".
     */
    public String getHighestVbr() {
        if (getStreamInfo(GLiveStreamInfoSet.this, "blueray") != null) {
            return "blueray";
        }
        if (getStreamInfo(GLiveStreamInfoSet.this, "ultra") != null) {
            return "ultra";
        }
        if (getStreamInfo(GLiveStreamInfoSet.this, "high") != null) {
            return "high";
        }
        if (getStreamInfo(GLiveStreamInfoSet.this, "standard") != null) {
            return "standard";
        }
        return "";
    }

    /**
     * A tier is replaced only when its key is present; absent keys leave the field as it was, null
     * on a new instance.
     */
    public void parseFromJson(JSONObject jsonObject) {
        if (jsonObject.has("standard")) {
            mStandard = new StreamInfo();
            JSONObject jsonItem = jsonObject.optJSONObject("standard");
            mStandard.parseFromJson(jsonItem);
        }
        if (jsonObject.has("high")) {
            mHigh = new StreamInfo();
            JSONObject jsonItem = jsonObject.optJSONObject("high");
            mHigh.parseFromJson(jsonItem);
        }
        if (jsonObject.has("ultra")) {
            mUltra = new StreamInfo();
            JSONObject jsonItem = jsonObject.optJSONObject("ultra");
            mUltra.parseFromJson(jsonItem);
        }
        if (jsonObject.has("blueray")) {
            mBlueray = new StreamInfo();
            JSONObject jsonItem = jsonObject.optJSONObject("blueray");
            mBlueray.parseFromJson(jsonItem);
        }
    }

    @Override
    public String toString() {
        // Prints the tiers highest first; a missing tier appears as null.
        StringBuilder sb = new StringBuilder();
        sb.append("【BLUERAY】");
        sb.append(mBlueray);
        sb.append("\n");
        sb.append("【ULTRA】");
        sb.append(mUltra);
        sb.append("\n");
        sb.append("【HIGH】");
        sb.append(mHigh);
        sb.append("\n");
        sb.append("【STANDARD】");
        sb.append(mStandard);
        return sb.toString();
    }
}
