/*
 * Search response shape: category items, plus a live section holding a count and its result items.
 */
package com.netease.cclivetv.activity.search.model;

import com.netease.cc.utils.JsonModel;

import java.util.List;

public class SearchResultModel extends JsonModel {
    public List<SearchItemModel> category;
    public Live androidtv_live;

    public class Live extends JsonModel {
        public int count;
        public List<SearchItemModel> result;
    }
}
