/*
 * Binds UserInfoFragment's fields to views from its layout. It routes clicks and focus changes of
 * the refresh, logout and agreement views to onViewClick and onFocasChange. The constructor looks
 * up every view, and unbind nulls the fields and detaches the listeners. unbind may run only once
 * per binding.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which makes a second unbind throw.
     */
    private UserInfoFragment target;

    /**
     * Kept only so that unbind can remove the listeners from these three views.
     */
    private View tvRefreshView;
    private View tvLogoutView;
    private View tvUserAgreementView;

    @UiThread
    public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with a message naming the field or method if the id is absent, so
        // a layout missing one of these views fails at bind time rather than later.
        target.layoutLogin = Utils.findRequiredView(source, R.id.layout_login, "field 'layoutLogin'");
        target.layoutUserInfo = Utils.findRequiredView(source, R.id.layout_user_info, "field 'layoutUserInfo'");
        target.layoutQrLoginResult = Utils.findRequiredView(source, R.id.layout_qrlogin_result, "field 'layoutQrLoginResult'");
        target.ivQrLoginState = Utils.findRequiredViewAsType(source, R.id.iv_login_state, "field 'ivQrLoginState'", ImageView.class);
        target.tvQrLoginState = Utils.findRequiredViewAsType(source, R.id.tv_login_state, "field 'tvQrLoginState'", TextView.class);
        target.tvQrLoginStateTips = Utils.findRequiredViewAsType(source, R.id.tv_login_state_tips, "field 'tvQrLoginStateTips'", TextView.class);
        // The found view is both stored as tvRefresh and given its listeners, so it is looked up
        // only once.
        view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh', method 'onViewClick', and method 'onFocasChange'");
        target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
        tvRefreshView = view;
        // DebouncingOnClickListener drops a click that comes right after another, so quick
        // repeated presses do not start several refreshes at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocasChange(p0, p1);
            }
        });
        target.ivQrCodeImage = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_image, "field 'ivQrCodeImage'", ImageView.class);
        target.viewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'viewLoading'");
        target.ivUserPortrait = Utils.findRequiredViewAsType(source, R.id.iv_user_portrait, "field 'ivUserPortrait'", ImageView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogOut', method 'onViewClick', and method 'onFocasChange'");
        target.tvLogOut = Utils.castView(view, R.id.tv_logout, "field 'tvLogOut'", TextView.class);
        tvLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocasChange(p0, p1);
            }
        });
        // The agreement view has no field in the fragment; it is found only to attach its click
        // and focus listeners.
        view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onViewClick' and method 'onFocasChange'");
        tvUserAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocasChange(p0, p1);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutLogin = null;
        target.layoutUserInfo = null;
        target.layoutQrLoginResult = null;
        target.ivQrLoginState = null;
        target.tvQrLoginState = null;
        target.tvQrLoginStateTips = null;
        target.tvRefresh = null;
        target.ivQrCodeImage = null;
        target.viewLoading = null;
        target.ivUserPortrait = null;
        target.tvNickName = null;
        target.tvLogOut = null;

        // Detaching the listeners stops later clicks or focus changes from reaching the fragment,
        // whose fields are null by then.
        tvRefreshView.setOnClickListener(null);
        tvRefreshView.setOnFocusChangeListener(null);
        tvRefreshView = null;
        tvLogoutView.setOnClickListener(null);
        tvLogoutView.setOnFocusChangeListener(null);
        tvLogoutView = null;
        tvUserAgreementView.setOnClickListener(null);
        tvUserAgreementView.setOnFocusChangeListener(null);
        tvUserAgreementView = null;
    }
}
