/*
 * Binds the hot-word holder's text field to its view in the inflated item layout, and clears that
 * field again on unbind.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class HotWordAdapter$HotWordViewHolder_ViewBinding implements Unbinder {
  private HotWordAdapter.HotWordViewHolder target;

  @UiThread
  public HotWordAdapter$HotWordViewHolder_ViewBinding(HotWordAdapter.HotWordViewHolder target,
      View source) {
    this.target = target;

    // Throws if the layout lacks this view id or if that view is not a TextView.
    target.mTvKeyCode = Utils.findRequiredViewAsType(source, R.id.tv_hot_work, "field 'mTvKeyCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotWordAdapter.HotWordViewHolder target = this.target;
    // A second unbind throws here, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvKeyCode = null;
  }
}
