/*
 * Single-method callback that is handed the LiveItemModel of an item when it is selected.
 */
package com.netease.cclivetv.activity.channel.controllers.callback;

import com.netease.cclivetv.activity.main.model.LiveItemModel;

public interface LiveItemCallback {
    void onItemSelected(LiveItemModel itemModel);
}
