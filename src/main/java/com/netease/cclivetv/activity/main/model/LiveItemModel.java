/*
 * One live stream entry filled from JSON, with derived accessors. getChannelType turns livetype
 * into a numeric code. getUseVbr, getStreamName and getCdnFmt each pass stream_list_new,
 * vbrname_sel and that code to GLiveStreamInfoSet. getVbrModel joins vbrname_list with the bitrate
 * name from getUseVbr.
 */
package com.netease.cclivetv.activity.main.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.activity.channel.model.CdnFmt;
import com.netease.cclivetv.activity.channel.model.GLiveStreamInfoSet;
import com.netease.cclivetv.activity.channel.model.GameLeftSubscript;
import com.netease.cclivetv.activity.channel.model.VbrModel;

import java.util.List;

public class LiveItemModel extends JsonModel {
    public String cover;
    public int height;
    public int width;
    public int gametype;
    public int capture_type;

    public int channel_id;
    public String nickname;
    public String purl;
    public String gamename;
    @SerializedName("ent_wide_cover")
    public String entWideCover;

    public int uid;
    public int room_id;
    public String startat;
    /**
     * Defaults to 1, so entries that lack the field are not treated as big portrait.
     */
    public int horizontal = 1;
    public List<String> vbrname_list = null;
    public String vbrname_sel;
    public GLiveStreamInfoSet stream_list_new;

    public int ccid;
    public int virtualcid;
    public String title;

    public int visitor;

    public String livetype;
    public int ptype;
    public int videoconnmic;
    @SerializedName("hot_score")
    public int heatScore;

    public GameLeftSubscript left_subscript;

    /**
     * Only 0 means big portrait; any other value, including the default 1, does not.
     */
    public boolean isBigPortraitMode() {
        return horizontal == 0;
    }

    public String getUseVbr() {
        return GLiveStreamInfoSet.getUseVbr(stream_list_new, vbrname_sel, getChannelType());
    }

    /**
     * The corner number is the hot_score value.
     */
    public int getRightDownCornerNumber() {
        return heatScore;
    }

    /**
     * Only the value 1 counts as a video link.
     */
    public boolean isVideoLink() {
        return videoconnmic == 1;
    }

    /**
     * Maps livetype case-sensitively: "miccard" gives 2 and "jiawawa" gives 10. Null, empty or any
     * other text, for example "MicCard", gives 1.
     */
    public int getChannelType() {
        if (StringUtils.isEmptyOrNull(livetype)) {
            return 1;
        }
        if (livetype.equals("miccard")) {
            return 2;
        }
        if (livetype.equals("jiawawa")) {
            return 10;
        }
        return 1;
    }

    public String getStreamName() {
        return GLiveStreamInfoSet.getStreamName(stream_list_new, vbrname_sel, getChannelType());
    }

    public CdnFmt getCdnFmt() {
        return GLiveStreamInfoSet.getCdnFmt(stream_list_new, vbrname_sel, getChannelType());
    }

    /**
     * Returns null when no name list was parsed; otherwise builds from the list and the name
     * getUseVbr picks.
     */
    public VbrModel getVbrModel() {
        if (vbrname_list == null) {
            return null;
        }

        String defVbrStr = getUseVbr();
        return new VbrModel(vbrname_list, defVbrStr);
    }
}
