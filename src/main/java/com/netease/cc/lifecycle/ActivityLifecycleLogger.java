/*
 * Logs every activity lifecycle transition with the activity's simple class name. Nothing is
 * stored between callbacks, so each line stands alone and the sequence follows the order in which
 * the framework reports events.
 */
package com.netease.cc.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.cc.common.log.Log;

public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    /**
     * A single tag for all seven callbacks, so filtering on it shows the full transition sequence
     * across every activity.
     */
    private static final String TAG = "TAG_ACTIIVITY_LIFECYCLE";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the simple name is logged, so activities with the same simple name in different
        // packages look identical.
        Log.info(TAG, "onActivityCreated:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.info(TAG, "onActivityDestroyed:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.info(TAG, "onActivityPaused:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.info(TAG, "onActivityResumed:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.info(TAG, "onActivitySaveInstanceState:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.info(TAG, "onActivityStarted:" + activity.getClass().getSimpleName(), true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.info(TAG, "onActivityStopped:" + activity.getClass().getSimpleName(), true);
    }
}
