/*
 * Binds the tab view holder's name text and selected-line fields to views found in an item layout,
 * and clears them again on unbind. The constructor fails if either view id is missing from the
 * layout. Unbind may run only once: a second call throws because target is already null.
 */
package com.netease.cclivetv.activity.channel.setttings.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SettingAdapter$SettingsTabViewHolder_ViewBinding implements Unbinder {
  private SettingAdapter.SettingsTabViewHolder target;

  @UiThread
  public SettingAdapter$SettingsTabViewHolder_ViewBinding(SettingAdapter.SettingsTabViewHolder target,
      View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'mTvName'", TextView.class);
    target.mSelectedLine = Utils.findRequiredView(source, R.id.view_selected_line, "field 'mSelectedLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAdapter.SettingsTabViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mSelectedLine = null;
  }
}
