/*
 * Callbacks the live list adapter fires on back-to-top, live-card and retry clicks.
 */
package com.netease.cclivetv.activity.main.callback;

import com.netease.cclivetv.activity.main.model.LiveItemModel;

public interface LiveItemActionListener {
    void onBackToTopClick();

    void onLiveItemClick(LiveItemModel liveItemModel);

    void onRetryClick();
}
