/*
 * Wires UserCenterActivity's annotated fields and focus handler to its layout. The constructor
 * looks up each required view by id in the source view and casts it to the field's type. For the
 * three tab layouts it also installs a focus listener that forwards every focus change to
 * onFocasChange. unbind reverses this by nulling the fields and removing the listeners, and it may
 * run only once.
 */
package com.netease.cclivetv.activity.ucenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class UserCenterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a second unbind call is detected.
   */
  private UserCenterActivity target;

  /**
   * The tab layouts are kept apart from the target's fields so unbind can still detach their
   * listeners after those fields are nulled.
   */
  private View userInfoLayout;
  private View versionLayout;
  private View feedbackLayout;

  @UiThread
  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout; the description names the field
    // and method that needed it, for the error message.
    view = Utils.findRequiredView(source, R.id.layout_login_info, "field 'mLayoutUserInfo' and method 'onFocasChange'");
    // castView checks that the view is a RelativeLayout and reports the field name if it is not.
    target.mLayoutUserInfo = Utils.castView(view, R.id.layout_login_info, "field 'mLayoutUserInfo'", RelativeLayout.class);
    userInfoLayout = view;
    // The listener forwards both gain and loss; the activity itself filters on hasFocus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocasChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_version_info, "field 'mLayoutVersionInfo' and method 'onFocasChange'");
    target.mLayoutVersionInfo = Utils.castView(view, R.id.layout_version_info, "field 'mLayoutVersionInfo'", RelativeLayout.class);
    versionLayout = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocasChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_feedback_info, "field 'mLayoutFeedbackInfo' and method 'onFocasChange'");
    target.mLayoutFeedbackInfo = Utils.castView(view, R.id.layout_feedback_info, "field 'mLayoutFeedbackInfo'", RelativeLayout.class);
    feedbackLayout = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocasChange(v, hasFocus);
      }
    });
    // Text views, underlines and containers need no listener, so a typed or plain lookup is
    // enough.
    target.mTvUserInfo = Utils.findRequiredViewAsType(source, R.id.tv_login_info, "field 'mTvUserInfo'", TextView.class);
    target.mTvVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'mTvVersionInfo'", TextView.class);
    target.mTvFeedbackInfo = Utils.findRequiredViewAsType(source, R.id.tv_feedback_info, "field 'mTvFeedbackInfo'", TextView.class);
    target.mViewUserLine = Utils.findRequiredView(source, R.id.view_login_selected_line, "field 'mViewUserLine'");
    target.mViewVersionLine = Utils.findRequiredView(source, R.id.view_version_selected_line, "field 'mViewVersionLine'");
    target.mViewFeedbackLine = Utils.findRequiredView(source, R.id.view_feedback_selected_line, "field 'mViewFeedbackLine'");
    target.mViewInfoContainer = Utils.findRequiredViewAsType(source, R.id.view_info_container, "field 'mViewInfoContainer'", FrameLayout.class);
    target.mViewVersionContainer = Utils.findRequiredViewAsType(source, R.id.view_version_container, "field 'mViewVersionContainer'", FrameLayout.class);
    target.mViewFeedbackContainer = Utils.findRequiredViewAsType(source, R.id.view_feedback_container, "field 'mViewFeedbackContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCenterActivity target = this.target;
    // Throws on a second call because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutUserInfo = null;
    target.mLayoutVersionInfo = null;
    target.mLayoutFeedbackInfo = null;
    target.mTvUserInfo = null;
    target.mTvVersionInfo = null;
    target.mTvFeedbackInfo = null;
    target.mViewUserLine = null;
    target.mViewVersionLine = null;
    target.mViewFeedbackLine = null;
    target.mViewInfoContainer = null;
    target.mViewVersionContainer = null;
    target.mViewFeedbackContainer = null;

    // Removing the listeners keeps focus events from reaching an activity whose fields are now
    // null, where updateTabStyle would fail on a null layout.
    userInfoLayout.setOnFocusChangeListener(null);
    userInfoLayout = null;
    versionLayout.setOnFocusChangeListener(null);
    versionLayout = null;
    feedbackLayout.setOnFocusChangeListener(null);
    feedbackLayout = null;
  }
}
