/*
 * Game navigator entry filled field by field from JSON; toLiveTabModel maps part of it into a
 * LiveTabModel for the tab list.
 */
package com.netease.cclivetv.activity.main.model;

import com.netease.cc.utils.JsonModel;

public class GameMainNavigatorModel extends JsonModel {
    public String name;
    public String gametype;
    public String icon;
    public String anchor_type;

    public String tab_id;
    public int version;
    public int is_show_new;

    public String livetype;
    public String cover;
    public String cate_type;
    public String url;
    public int priority;
    public String type;

    public String real_tabid;
    public String real_gametype;
    public String real_gamename;
    public int recommend_pos;
    public int all_recommend_pos;
    public String icon1;
    public String icon1_selected;
    public boolean is_aggregate;

    /**
     * Copies only gametype, tab_id, name, icon and is_aggregate, and always sets isGame. Fields
     * such as url, priority and the real_ ones are not carried over.
     */
    public LiveTabModel toLiveTabModel() {
        LiveTabModel model = new LiveTabModel();
        model.type = this.gametype;
        model.tabId = this.tab_id;
        model.name = this.name;
        model.icon = this.icon;
        model.isGame = true;
        model.isAggregate = is_aggregate;

        return model;
    }

}
