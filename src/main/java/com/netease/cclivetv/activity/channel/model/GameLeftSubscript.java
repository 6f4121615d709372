/*
 * Holds a subscript's background and font colours, two icon strings, a meta string and an integer
 * type; SerializedName maps three fields to differently named JSON keys.
 */
package com.netease.cclivetv.activity.channel.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

public class GameLeftSubscript extends JsonModel {

    public String backcolor;
    @SerializedName("font_color")
    public String fontColor;
    @SerializedName("m_ad_icon")
    public String mIcon;
    @SerializedName("m_icon")
    public String mEntIcon;
    public String meta;
    public int type;
}
