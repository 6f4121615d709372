/*
 * Binds the main screen's views into MainActivity fields and routes clicks on the login, search
 * and refresh buttons to the activity's onViewClick. It keeps each clickable view so that unbind
 * can detach its listener later. The constructor must run on the UI thread once the activity's
 * layout exists, because each lookup throws when its id is absent. unbind reverses every step and
 * may succeed once only.
 */
package com.netease.cclivetv.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    /**
     * These button views are kept here because unbind must clear their listeners and the activity
     * holds no field for them.
     */
    private View viewEnterLogin;
    private View viewEnterSearch;
    private View viewRefresh;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        // Throws when the id is missing or the view is not a FrameLayout; the quoted text only
        // names the field in that error.
        target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.container_main_fragment, "field 'mLayoutContainer'", FrameLayout.class);
        target.mTvClock = Utils.findRequiredViewAsType(source, R.id.tv_clock, "field 'mTvClock'", TextView.class);
        target.mIvUserPortrait = Utils.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'mIvUserPortrait'", ImageView.class);
        target.mTvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickName'", TextView.class);
        View loginButton = Utils.findRequiredView(source, R.id.btn_enter_login, "method 'onViewClick'");
        this.viewEnterLogin = loginButton;
        // All three buttons share one onViewClick, so the activity tells them apart by the clicked
        // view; DebouncingOnClickListener drops rapid repeated clicks.
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        View searchButton = Utils.findRequiredView(source, R.id.btn_enter_search, "method 'onViewClick'");
        this.viewEnterSearch = searchButton;
        searchButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        View refreshButton = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onViewClick'");
        this.viewRefresh = refreshButton;
        refreshButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // A local copy lets this.target be nulled first, so a second call falls through to the
        // exception below.
        MainActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mLayoutContainer = null;
            target.mTvClock = null;
            target.mIvUserPortrait = null;
            target.mTvNickName = null;
            // Detaching releases the anonymous listeners, which hold the activity, from views that
            // may outlive it.
            this.viewEnterLogin.setOnClickListener(null);
            this.viewEnterLogin = null;
            this.viewEnterSearch.setOnClickListener(null);
            this.viewEnterSearch = null;
            this.viewRefresh.setOnClickListener(null);
            this.viewRefresh = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
