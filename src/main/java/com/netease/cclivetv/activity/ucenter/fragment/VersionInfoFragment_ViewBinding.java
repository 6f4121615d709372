/*
 * Binds VersionInfoFragment's four view fields and wires the check-update row's listeners: a
 * debounced click to onViewClick, focus changes to onFocasChange and long presses to
 * onViewLongClick. unbind clears the fields and all three listeners, and throws if called a second
 * time.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class VersionInfoFragment_ViewBinding implements Unbinder {
  private VersionInfoFragment target;

  private View viewCheckUpdate;

  @UiThread
  public VersionInfoFragment_ViewBinding(final VersionInfoFragment target, View source) {
    this.target = target;

    View view;
    target.tvVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'tvVersionInfo'", TextView.class);
    target.tvCheckUpdate = Utils.findRequiredViewAsType(source, R.id.tv_check_update, "field 'tvCheckUpdate'", TextView.class);
    // One view carries the field and all three handlers. It is kept in viewCheckUpdate so unbind
    // can remove the listeners.
    view = Utils.findRequiredView(source, R.id.layout_check_update, "field 'layoutCheckUpdate', method 'onViewClick', method 'onFocasChange', and method 'onViewLongClick'");
    target.layoutCheckUpdate = Utils.castView(view, R.id.layout_check_update, "field 'layoutCheckUpdate'", RelativeLayout.class);
    viewCheckUpdate = view;
    // The debouncing collapses rapid repeat clicks, on top of onViewClick's own spinner-visibility
    // guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocasChange(v, hasFocus);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The handler's boolean is passed straight back, so it decides whether the long press is
        // consumed.
        return target.onViewLongClick(v);
      }
    });
    target.viewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'viewLoading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionInfoFragment target = this.target;
    // Only one unbind is allowed per binding. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersionInfo = null;
    target.tvCheckUpdate = null;
    target.layoutCheckUpdate = null;
    target.viewLoading = null;

    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate.setOnFocusChangeListener(null);
    viewCheckUpdate.setOnLongClickListener(null);
    viewCheckUpdate = null;
  }
}
