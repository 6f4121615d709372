/*
 * Serializable list of live entries read from a data field.
 */
package com.netease.cclivetv.activity.main.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineSubGLiveInfo implements Serializable {
    public ArrayList<LiveItemModel> data;

}
