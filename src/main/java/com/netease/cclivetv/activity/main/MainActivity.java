/*
 * Hosts the TV home screen: it places a single LiveMainFragment, shows a clock and the user's
 * login status, and turns CcEvent types into activity launches. onCreate adds the fragment and
 * registers the network and time-tick receivers and the event bus. It then fills in the clock and
 * user view, starts an update check and schedules a log upload; onDestroy undoes the
 * registrations. The refresh button posts CcEvent 6, which the fragment handles, and login or
 * user-detail events redraw the user view. Back has to be pressed twice within three seconds to
 * shut the app down.
 */
package com.netease.cclivetv.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.common.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DateUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cc.utils.io.LogFileUploader;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.AllCategoryActivity;
import com.netease.cclivetv.activity.channel.c.ChannelIntentLauncher;
import com.netease.cclivetv.activity.follow.MyFollowActivity;
import com.netease.cclivetv.activity.history.WatchHistoryActivity;
import com.netease.cclivetv.activity.search.SearchActivity;
import com.netease.cclivetv.activity.ucenter.UserCenterActivity;
import com.netease.cclivetv.activity.ucenter.update.UpdateManager;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.uinfo.UserDetailEvent;
import com.netease.cclivetv.prefs.UserSettings;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播首页
 */
public class MainActivity extends BaseRxFragmentActivity {

    private static final String TAG = "MainActivity";

    @BindView(R.id.container_main_fragment)
    FrameLayout mLayoutContainer;

    @BindView(R.id.tv_clock)
    TextView mTvClock;

    @BindView(R.id.img_user_avatar)
    ImageView mIvUserPortrait;

    @BindView(R.id.tv_nickname)
    TextView mTvNickName;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    private BroadcastReceiver networkReceiver = new PhoneNetworkReceiver();

    /**
     * ACTION_TIME_TICK arrives once a minute, which keeps the clock current.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateClock();
            }
        }
    };

    /**
     * Logged in: shows the nickname passed through truncate with 10, a portrait background, and
     * the image loaded from the stored type and URL. Logged out: clears the background and shows
     * the placeholder icon and text.
     */
    private void updateUserInfo() {
        if (LoginController.getInstance().isLoggedIn()) {
            mTvNickName.setText(StringUtils.truncate(UserSettings.getUserNickname(), 10));
            mIvUserPortrait.setBackgroundResource(R.drawable.bg_user_portrait);
            ImageLoader.displayByType(AppContext.getInstance(),
                    UserSettings.getUserPType(),
                    UserSettings.getUserPUrl(),
                    mIvUserPortrait);
        } else {
            mIvUserPortrait.setBackgroundResource(0);
            mIvUserPortrait.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_un_login));
            mTvNickName.setText(AppResHelper.getString2(R.string.text_un_login));
        }
    }

    private void openUserCenter() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, UserCenterActivity.class);
        startActivity(intent);
    }

    /**
     * Removes any LiveMainFragment already held under its class-name tag and adds a new one in the
     * same transaction, so the container never holds two.
     */
    private void addLiveMainFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LiveMainFragment.class.getSimpleName());
        if (fragment != null) {
            Log.info(TAG, "has LiveMainFragment, remove it", true);
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.add(R.id.container_main_fragment, new LiveMainFragment(), LiveMainFragment.class.getSimpleName());
        Log.info(TAG, "add LiveMainFragment", true);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    private void updateClock() {
        Calendar calendar = DateUtils.getCalendar();
        // Two-digit 24-hour time; for example, 9:05 pm becomes 21:05.
        String time = String.format(Locale.CHINA, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        mTvClock.setText(time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        addLiveMainFragment();

        // Both receivers are unregistered in onDestroy, so these calls must stay paired with it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        EventBusUtils.register(this);

        updateUserInfo();
        updateClock();

        UpdateManager.getInstance().checkUpdate(true);
        // 启动2秒后检查并上传日志
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogFileUploader.checkAndUpload();
            }
        }, 2000);

        ChannelIntentLauncher.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(networkReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBusUtils.unregister(this);
    }

    @OnClick({R.id.btn_enter_search, R.id.btn_enter_login, R.id.btn_refresh})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_search:
                Log.debug(TAG, "press search button", false);
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_search");
                break;
            case R.id.btn_enter_login:
                Log.debug(TAG, "press login button", false);
                openUserCenter();
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_login");
                break;
            case R.id.btn_refresh:
                // 6: refresh the current page
                EventBus.getDefault().post(new CcEvent(6));
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_shuaxin");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        Intent intent;
        // Types 1 and 3 open the category and history screens. Type 2 opens the follow list when
        // logged in, otherwise the user centre. Any other type returns before startActivity.
        switch (event.type) {
            case 1:
                intent = new Intent(MainActivity.this, AllCategoryActivity.class);
                break;
            case 2:
                if (LoginController.getInstance().isLoggedIn()) {
                    intent = new Intent(MainActivity.this, MyFollowActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, UserCenterActivity.class);
                }
                break;
            case 3:
                intent = new Intent(MainActivity.this, WatchHistoryActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // For back, super.onKeyDown is never reached in either branch.
            case KeyEvent.KEYCODE_BACK:
                Log.debug(TAG, "press back key", false);
                // Example: a first press at t=0 shows the toast and stores 0. A press at t=2000 is
                // within 3000 ms and shuts down. A press at t=3500 would show the toast again
                // instead.
                if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                    ToastUtils.showToastSafely(this,
                            AppResHelper.getString2(R.string.tip_exit_app), Toast.LENGTH_SHORT);
                    lastBackPressTime = System.currentTimeMillis();
                    return false;
                } else {
                    Log.info(TAG, "[Exit] User click and exit app", true);
                    AppContext.getInstance().shutdown();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Login changes and user-detail updates both just redraw the nickname and portrait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent event) {
        updateUserInfo();
    }
}
