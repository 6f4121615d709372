/*
 * Serializable wrapper for a payload whose data array Gson reads into a list of MainNavigatorModel
 * tabs.
 */
package com.netease.cclivetv.activity.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameMainAllNavigatorModel implements Serializable {
    @SerializedName("data")
    public ArrayList<MainNavigatorModel> mMainNavigatorModels;

}
