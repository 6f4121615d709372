/*
 * Connects UserLoginDialogFragment's public view fields and handlers to the inflated layout. The
 * constructor looks up each view by id, assigns it to the target and attaches listeners, and
 * unbind reverses all of this. tvRefresh and tvUserAgreement each get a debounced click listener
 * that forwards to onViewClick and a focus listener that forwards to onFocusChange. Those two
 * views are kept in fields so unbind can detach their listeners.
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

public class UserLoginDialogFragment_ViewBinding implements Unbinder {
  private UserLoginDialogFragment target;

  private View viewRefresh;

  private View viewUserAgreement;

  @UiThread
  public UserLoginDialogFragment_ViewBinding(final UserLoginDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout. The description string names
    // the field in that error.
    target.layoutLogin = Utils.findRequiredView(source, R.id.layout_login, "field 'layoutLogin'");
    target.layoutQrLoginResult = Utils.findRequiredView(source, R.id.layout_qrlogin_result, "field 'layoutQrLoginResult'");
    target.ivQrLoginState = Utils.findRequiredViewAsType(source, R.id.iv_login_state, "field 'ivQrLoginState'", ImageView.class);
    target.tvQrLoginState = Utils.findRequiredViewAsType(source, R.id.tv_login_state, "field 'tvQrLoginState'", TextView.class);
    target.tvQrLoginStateTips = Utils.findRequiredViewAsType(source, R.id.tv_login_state_tips, "field 'tvQrLoginStateTips'", TextView.class);
    // One lookup serves the field and both handlers. castView then checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh', method 'onViewClick', and method 'onFocusChange'");
    target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
    viewRefresh = view;
    // The debouncing listener collapses rapid repeat clicks, so a double press on refresh issues
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Focus changes are not debounced, so every change reaches the target and keeps the selected
    // state in step.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    target.ivQrCodeImage = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_image, "field 'ivQrCodeImage'", ImageView.class);
    target.viewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'viewLoading'");
    view = Utils.findRequiredView(source, R.id.tv_user_agreement, "field 'tvUserAgreement', method 'onViewClick', and method 'onFocusChange'");
    target.tvUserAgreement = Utils.castView(view, R.id.tv_user_agreement, "field 'tvUserAgreement'", TextView.class);
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserLoginDialogFragment target = this.target;
    // unbind may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners breaks the references between the fragment and its views
    // in both directions.
    target.layoutLogin = null;
    target.layoutQrLoginResult = null;
    target.ivQrLoginState = null;
    target.tvQrLoginState = null;
    target.tvQrLoginStateTips = null;
    target.tvRefresh = null;
    target.ivQrCodeImage = null;
    target.viewLoading = null;
    target.tvUserAgreement = null;

    viewRefresh.setOnClickListener(null);
    viewRefresh.setOnFocusChangeListener(null);
    viewRefresh = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement.setOnFocusChangeListener(null);
    viewUserAgreement = null;
  }
}
