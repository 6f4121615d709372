/*
 * Serializable category record; Gson maps the JSON key gamename onto gameName.
 */
package com.netease.cclivetv.activity.category.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public int gametype;
    @SerializedName(value = "gamename") public String gameName;
    public String cover;
}
