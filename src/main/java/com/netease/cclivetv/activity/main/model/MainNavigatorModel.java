/*
 * One navigator tab whose id and name are read from tab_id and tab_name; ALL_TAB and REC_TAB are
 * tab id constants.
 */
package com.netease.cclivetv.activity.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainNavigatorModel implements Serializable {
    public static final String ALL_TAB = "all";
    public static final String REC_TAB = "rec";

    @SerializedName("tab_id")
    public String mTabId;
    @SerializedName("tab_name")
    public String mTabName;

}
