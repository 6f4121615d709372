/*
 * Eagerly created singleton that tracks live activities in a lazily made static HashSet, so
 * finishAllActivities can close every tracked page at once. Entries leave the set only through
 * removeActivity or finishAllActivities, so callers must pair addActivity with one of them.
 */
package com.netease.cc.utils;

import android.app.Activity;

import com.netease.cc.common.log.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppActivityManager {

    private static AppActivityManager instance = new AppActivityManager();

    private static Set<Activity> activities;

    private AppActivityManager() {

    }

    public static AppActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity mActivity) {
        if (activities == null) {
            activities = new HashSet<>();
        }
        // A HashSet ignores an activity that is already tracked.
        activities.add(mActivity);
    }

    public boolean hasActivity(Class<?> clazz) {
        if (activities != null && clazz != null) {
            for (Activity activity : activities) {
                // Compares exact class names, so an instance of a subclass of clazz does not
                // count.
                if (activity.getClass().getName().equals(clazz.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结束所有页面
     */
    public void finishAllActivities() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    Log.info("AppActivityManager", String.format(Locale.getDefault(), "finishAllActivity %s", activity.getClass().getSimpleName()), true);
                    activity.finish();
                }
            }
            // Cleared after the loop, so tracking restarts empty once every page has been told to
            // finish.
            activities.clear();
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

}
