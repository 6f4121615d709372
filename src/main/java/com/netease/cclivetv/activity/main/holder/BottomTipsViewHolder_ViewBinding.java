/*
 * Sets and clears the tips text field of a BottomTipsViewHolder: the constructor finds it by id as
 * a TextView, and unbind nulls it.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class BottomTipsViewHolder_ViewBinding implements Unbinder {
  private BottomTipsViewHolder target;

  @UiThread
  public BottomTipsViewHolder_ViewBinding(BottomTipsViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView.
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_bottom_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomTipsViewHolder target = this.target;
    // Unbinding twice throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips = null;
  }
}
