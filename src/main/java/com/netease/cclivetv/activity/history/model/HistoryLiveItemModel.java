/*
 * Adds a liveness flag and a last watch time to a live item. Its natural order sorts entries
 * newest watch first.
 */
package com.netease.cclivetv.activity.history.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.netease.cclivetv.activity.main.model.LiveItemModel;

public class HistoryLiveItemModel extends LiveItemModel implements Comparable<HistoryLiveItemModel> {

    public int living = 0;
    @SerializedName("last_watch_time")
    public long lastWatchTime;

    @Override
    public int compareTo(@NonNull HistoryLiveItemModel o) {
        // Descending order. With this at 100 and o at 200, o is later, so 1 is returned and this
        // sorts after o.
        if (o.lastWatchTime > lastWatchTime) {
            return 1;
        } else if (o.lastWatchTime < lastWatchTime) {
            return -1;
        }
        return 0;
    }

    public boolean isLiving() {
        return living == 1;
    }
}
