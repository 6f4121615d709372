/*
 * Sets and clears the retry view field of a BottomErrorViewHolder: the constructor finds it by id,
 * and unbind nulls it and drops the target.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class BottomErrorViewHolder_ViewBinding implements Unbinder {
  private BottomErrorViewHolder target;

  @UiThread
  public BottomErrorViewHolder_ViewBinding(BottomErrorViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView.
    target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomErrorViewHolder target = this.target;
    // Guards against unbinding twice; target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRetry = null;
  }
}
