/*
 * Binds AnchorInfoFragment's info container to the view with id layout_room_anchor_info and clears
 * it on unbind. Construction fails if the layout lacks that id. Unbind throws on a second call
 * because the target reference is already cleared.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class AnchorInfoFragment_ViewBinding implements Unbinder {
  private AnchorInfoFragment target;

  @UiThread
  public AnchorInfoFragment_ViewBinding(AnchorInfoFragment target, View source) {
    this.target = target;

    target.mLayoutInfo = Utils.findRequiredViewAsType(source, R.id.layout_room_anchor_info, "field 'mLayoutInfo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnchorInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutInfo = null;
  }
}
