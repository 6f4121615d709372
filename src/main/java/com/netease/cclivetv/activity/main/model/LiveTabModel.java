/*
 * Describes one tab of the live section. It is filled from JSON with tab_id mapped to tabId, or
 * built by toLiveTabModel, and it is Serializable.
 */
package com.netease.cclivetv.activity.main.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.io.Serializable;

public class LiveTabModel extends JsonModel implements Serializable {

    /**
     * A fixed id keeps serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -1112197531132639659L;

    public String type;
    @SerializedName("tab_id")
    public String tabId;
    public String tabId2;

    public String name;
    public String icon;
    public String url;
    public int priority;

    // flag: 是否游戏频道
    public boolean isGame;

    public boolean isSelected;

    public boolean isAggregate = false;

}
