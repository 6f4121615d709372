/*
 * Keeps the single Application instance in a static field from construction on, and tracks through
 * lifecycle callbacks which activity is resumed and whether it is a ChannelActivity. Kick-out
 * broadcasts become a dialog on the resumed activity; one that finds no usable activity waits in
 * pendingKickout until the next resume. The heartbeat runs on the main-thread handler, sending one
 * packet and posting itself again; startHeartbeat and stopHeartbeat control that chain, and
 * shutdown stops it before finishing the activities.
 */
package com.netease.cclivetv;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.crash.CrashDumpManager;
import com.netease.cc.crash.CrashExceptionHandler;
import com.netease.cc.lifecycle.ActivityLifecycleLogger;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.AppActivityManager;
import com.netease.cc.utils.GaidUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cc.utils.DialogUtils;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.main.fragment.KickoutDialogFragment;

/**
 * The Application: the process-wide Context that the rest of the app reaches through
 * getInstance(), the main-thread handler, the activity on top and the TCP heartbeat.
 */
public class AppContext extends Application {

    private static final String TAG = "AppContext";

    private static AppContext instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public Context context;

    public Activity currentActivity;

    private boolean startedNormally;

    /**
     * Static so isChannelActivityVisible needs no instance; written by the tracker's resume and
     * pause callbacks and by setChannelActivityVisible.
     */
    private static boolean channelActivityVisible;

    /**
     * A kick-out that arrived while the room was closing, shown on the next activity resumed.
     */
    private Intent pendingKickout;

    /**
     * LocalBroadcastManager delivers on the main thread, the same thread as the lifecycle
     * callbacks, so showKickout never runs alongside onActivityResumed.
     */
    private final BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showKickout(intent);
        }
    };

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            TcpClient.getInstance().sendHeartbeat();
            // Posting itself again keeps a single chain going; removeCallbacks with this runnable
            // ends it.
            handler.postDelayed(this, TCPConstants.HEARTBEAT_INTERVAL);
        }
    };

    public AppContext() {
        // Set before anything can read it: several classes read it in static initializers.
        instance = this;
        context = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
        // The crash kit wraps this handler, so both see an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(CrashExceptionHandler.getInstance());
        CrashDumpManager.init(this);
        UMengAnalytics.init(this);
        // The GAID is read (DeviceUtils.getDeviceId) only where Play services are present.
        if (GaidUtils.isGooglePlayServicesAvailable(this)) {
            GaidUtils.prefetchGaid(this);
        }
        // Only local broadcasts from this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(kickoutReceiver, new IntentFilter("com.netease.cclivetv.kickout-channel"));
    }

    /**
     * 被踢出房间后，在当前页面弹出重新进入的对话框
     */
    private void showKickout(Intent intent) {
        // A null, non-Fragment or finishing activity can't host the dialog fragment, so the intent
        // waits; a newer kick-out replaces one already waiting.
        if (!(currentActivity instanceof FragmentActivity) || currentActivity.isFinishing()) {
            pendingKickout = intent;
            return;
        }
        // Cleared before showing, so the next resume won't show the same kick-out again.
        pendingKickout = null;
        FragmentActivity activity = (FragmentActivity) currentActivity;
        DialogUtils.showDialog(activity, activity.getSupportFragmentManager(), KickoutDialogFragment.newInstance(intent));
    }

    /**
     * True while a ChannelActivity is resumed.
     */
    public static boolean isChannelActivityVisible() {
        return channelActivityVisible;
    }

    public static void setChannelActivityVisible(boolean visible) {
        channelActivityVisible = visible;
    }

    public void setStartedNormally(boolean startedNormally) {
        this.startedNormally = startedNormally;
    }

    public void shutdown() {
        Log.info(TAG, "shutdown", true);
        stopHeartbeat();
        UMengAnalytics.onKillProcess(this);
        AppActivityManager.getInstance().finishAllActivities();
    }

    public void startHeartbeat() {
        // Removing first keeps one chain even if startHeartbeat is called twice, and the first
        // beat goes out on the next main-loop pass instead of after a full interval.
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
    }

    public void stopHeartbeat() {
        handler.removeCallbacks(heartbeat);
    }

    /**
     * Registered before ActivityLifecycleLogger, so for each event this tracker runs first.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppActivityManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            // Reassigned on every resume, so it is true only when the resumed activity is a
            // ChannelActivity.
            channelActivityVisible = activity instanceof ChannelActivity;
            // Retries a kick-out that arrived while no activity could show it.
            if (pendingKickout != null) {
                showKickout(pendingKickout);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // When switching screens the old activity pauses before the new one resumes, so the
            // flag is false until a resume sets it again.
            if (activity instanceof ChannelActivity) {
                channelActivityVisible = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppActivityManager.getInstance().removeActivity(activity);
            // Cleared only when the destroyed activity is still current; another activity may
            // already have resumed and must be kept.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
