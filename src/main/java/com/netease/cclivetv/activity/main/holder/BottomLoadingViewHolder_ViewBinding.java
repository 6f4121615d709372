/*
 * Sets and clears the loading view field of a BottomLoadingViewHolder; the lookup is by id with no
 * type check, since the field is a plain View.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class BottomLoadingViewHolder_ViewBinding implements Unbinder {
  private BottomLoadingViewHolder target;

  @UiThread
  public BottomLoadingViewHolder_ViewBinding(BottomLoadingViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent from the item layout.
    target.mLoadingView = Utils.findRequiredView(source, R.id.view_loading, "field 'mLoadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomLoadingViewHolder target = this.target;
    // A repeated unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
  }
}
