/*
 * Binds LiveMainFragment's four view fields by id from an inflated layout, and sets them back to
 * null on unbind.
 */
package com.netease.cclivetv.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tab.TvTabLayout;

public class LiveMainFragment_ViewBinding implements Unbinder {
  private LiveMainFragment target;

  @UiThread
  public LiveMainFragment_ViewBinding(LiveMainFragment target, View source) {
    this.target = target;

    // Each lookup goes through Utils.findRequiredViewAsType with the view id and target type, and
    // passes the field name as a description.
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mLayoutContent'", LinearLayout.class);
    target.mListTab = Utils.findRequiredViewAsType(source, R.id.list_tab, "field 'mListTab'", TvTabLayout.class);
    target.mImgTabSelectedMark = Utils.findRequiredViewAsType(source, R.id.img_tag_selected_mark, "field 'mImgTabSelectedMark'", ImageView.class);
    target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveMainFragment target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's null checks on liveStateLayout and mListTab depend on these fields being
    // nulled after unbinding.
    target.mLayoutContent = null;
    target.mListTab = null;
    target.mImgTabSelectedMark = null;
    target.liveStateLayout = null;
  }
}
