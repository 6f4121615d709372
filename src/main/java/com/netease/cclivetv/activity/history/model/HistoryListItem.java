/*
 * Wraps history data as rows of one list: a date heading, a watched live entry or a plain text
 * title, told apart by the int type. ofTime derives a heading label from an entry's last watch
 * time. isSameDay lets a caller decide whether two entries belong under the same heading.
 */
package com.netease.cclivetv.activity.history.model;

import com.netease.cc.utils.DateUtils;

import java.text.SimpleDateFormat;

public class HistoryListItem {

    /**
     * Row kind: 0 from ofTime with label set, 1 from ofLive with liveItem set, 2 from ofTitle with
     * text set. Each factory leaves the other fields at their defaults.
     */
    public int type;
    public String label;
    public String text;
    public HistoryLiveItemModel liveItem;

    public static HistoryListItem ofLive(HistoryLiveItemModel itemModel) {
        HistoryListItem item = new HistoryListItem();
        item.type = 1;
        item.liveItem = itemModel;
        return item;
    }

    public static HistoryListItem ofTitle(String text) {
        HistoryListItem item = new HistoryListItem();
        item.type = 2;
        item.text = text;
        return item;
    }

    public static HistoryListItem ofTime(HistoryLiveItemModel itemModel) {
        HistoryListItem item = new HistoryListItem();
        item.type = 0;
        item.label = formatDate(itemModel);
        return item;
    }

    private static String formatDate(HistoryLiveItemModel itemModel) {
        // lastWatchTime holds seconds and is a long, so the product is computed in long without
        // int overflow. For example, 86400 becomes 86400000 ms.
        long mills = itemModel.lastWatchTime * 1000;
        // Today and yesterday get fixed labels. Any other day is formatted as year-month-day in
        // the default time zone.
        if (DateUtils.isToday(mills)) {
            return "今天";
        } else if (DateUtils.isYesterday(mills)) {
            return "昨天";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // format(Object) accepts the boxed long as milliseconds since the epoch.
            return format.format(mills);
        }
    }

    /**
     * Two entries share a heading when both are today, both are yesterday, or DateUtils counts them
     * as the same day.
     */
    public static boolean isSameDay(HistoryLiveItemModel m1, HistoryLiveItemModel m2) {
        long mills1 = m1.lastWatchTime * 1000;
        long mills2 = m2.lastWatchTime * 1000;
        if (DateUtils.isToday(mills1) && DateUtils.isToday(mills2)) {
            return true;
        } else if (DateUtils.isYesterday(mills1) && DateUtils.isYesterday(mills2)) {
            return true;
        } else if (DateUtils.isSameDayMillis(mills1, mills2)) {
            return true;
        }
        return false;
    }
}
