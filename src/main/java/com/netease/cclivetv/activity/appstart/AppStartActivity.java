/*
 * Splash screen that shows the app logo and an optional channel-specific logo, starts app
 * initialisation, and after two seconds opens MainActivity and finishes. Both logos are decoded on
 * the CcQueue.QUEUE_LOGO scheduler and applied on the main thread, so the ImageView fields must be
 * bound in onCreate before the loaders run. initApp applies the API environment and starts the
 * online-data check on the calling thread. It then records the launch type into AppStartMode and
 * opens the TCP link on a TaskExecutor thread. An intent carrying the flag tested at the top of
 * onCreate ends the activity at once, skipping all of this.
 */
package com.netease.cclivetv.activity.appstart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.widget.ImageView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.task.TaskExecutor;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.rx.CcQueue;
import com.netease.cc.rx.QueueSchedulers;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.MainActivity;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.onlinedata.OnlineDataManager;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AppStartActivity extends BaseRxFragmentActivity {
    private ImageView logoImage;

    private ImageView channelLogo;

    /**
     * Decodes R.drawable.logo_start off the main thread and sets it on logoImage; the source emits
     * one drawable and never signals completion.
     */
    private void loadLogo() {
        addSubscription(Observable.create(new Observable.OnSubscribe<BitmapDrawable>() {
            @Override
            public void call(Subscriber<? super BitmapDrawable> subscriber) {
                Bitmap bitmap = BitmapFactory.decodeResource(AppStartActivity.this.getResources(), R.drawable.logo_start);
                subscriber.onNext(new BitmapDrawable(AppStartActivity.this.getResources(), bitmap));
            }
        }).subscribeOn(QueueSchedulers.getScheduler(CcQueue.QUEUE_LOGO)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BitmapDrawable>() {
            @Override
            public void call(BitmapDrawable bitmapDrawable) {
                if (bitmapDrawable != null) {
                    AppStartActivity.this.logoImage.setImageDrawable(bitmapDrawable);
                } else {
                    AppStartActivity.this.logoImage.setImageResource(R.drawable.logo_start);
                }
            }
        }));
    }

    /**
     * The string returned by the channel lookup names a drawable: for a channel "x" the id of
     * "logo_channel_x" is resolved, and the decoded bitmap is emitted with that id only when the
     * id is positive. An invalid channel string emits nothing at all, so channelLogo keeps
     * whatever the layout gave it.
     */
    private void loadChannelLogo() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Pair<Bitmap, Integer>>() {
            @Override
            public void call(Subscriber<? super Pair<Bitmap, Integer>> subscriber) {
                String channel = com.leon.channel.a.a_2.a(AppStartActivity.this);
                if (StringUtils.isValid(channel)) {
                    int resourceId = AppResHelper.getResourceId("logo_channel_" + channel, "drawable");
                    if (resourceId > 0) {
                        subscriber.onNext(Pair.create(BitmapFactory.decodeResource(AppStartActivity.this.getResources(), resourceId), resourceId));
                    }
                    subscriber.onCompleted();
                }
                // The launch report runs whether or not a logo was found, and uses "cc" as the
                // channel when the lookup result is not valid.
                ReportUtils.reportAppLaunch(AppContext.getInstance(), StringUtils.isValid(channel) ? channel : "cc");
            }
        }).subscribeOn(QueueSchedulers.getScheduler(CcQueue.QUEUE_LOGO)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<Bitmap, Integer>>() {
            @Override
            public void call(Pair<Bitmap, Integer> pair) {
                // If decoding returned a null bitmap, the resource id is applied as the view
                // background instead.
                if (pair.first != null) {
                    AppStartActivity.this.channelLogo.setImageBitmap(pair.first);
                } else {
                    AppStartActivity.this.channelLogo.setBackgroundResource(pair.second);
                }
            }
        }));
    }

    /**
     * The environment is applied synchronously, before the online config check and the background
     * task start.
     */
    private void initApp() {
        ApiUrls.applyEnvironment();
        OnlineDataManager.getInstance().checkOnlineUpdate();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The launch type is recorded before the TCP connect inside the same background
                // task. Until this runs, AppStartMode.getMode still returns its default of 0.
                AppStartActivity.this.recordLaunchType();
                TcpLinkController.getInstance().connect(AppStartActivity.this);
            }
        });
    }

    // 1 = first install, 2 = upgraded, 3 = same version as last launch
    private void recordLaunchType() {
        // Example: a stored 0 with a current 42 gives type 1, a stored 41 with a current 42 gives
        // 2, and 42 with 42 gives 3. The current code is then saved, so the next launch compares
        // against it.
        int oldVerCode = AppConfig.getSettingInt();
        int curVerCode = DeviceUtils.getAppVersionCode(this);
        int type = 3;
        if (curVerCode != oldVerCode) {
            if (oldVerCode == 0) {
                type = 1;
            } else {
                type = 2;
            }
        }
        AppConfig.setSettingInt(DeviceUtils.getAppVersionCode(AppContext.getInstance()));
        AppStartMode.setMode(type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started again while the task is already running: just bring the existing task forward
        if ((getIntent().getFlags() & 4194304) != 0) {
            finish();
            return;
        }
        // The views must be looked up before the loaders start, because the loaders' main-thread
        // callbacks write into logoImage and channelLogo.
        setContentView(R.layout.activity_start_app);
        this.logoImage = (ImageView) findViewById(R.id.img_cc_logo);
        this.channelLogo = (ImageView) findViewById(R.id.img_channel_logo);
        loadLogo();
        loadChannelLogo();
        initApp();
        AppContext.getInstance().setStartedNormally(true);
        // After 2000 ms, on the main thread, MainActivity is started and the splash is finished.
        // This does not wait for the logos or the background initialisation to complete.
        addSubscription(Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                AppStartActivity.this.startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                AppStartActivity.this.finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Device name, SDK level and OS version are logged once, when the splash is destroyed.
        Log.i("TAG_DEVICE_INFO", String.format("device info: name=%s, sdk=%s Android=%s", DeviceUtils.getDeviceName(), Integer.valueOf(DeviceUtils.getSdkVersion()), DeviceUtils.getOsVersion()), true);
    }
}
