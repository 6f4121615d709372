/*
 * Binds the LoadingViewHolder's mViewLoading from view_loading as a plain View, which is enough
 * because the holder only calls setAnimation on it, and clears it on unbind.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class RecommendAdapter$LoadingViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.LoadingViewHolder target;

  @UiThread
  public RecommendAdapter$LoadingViewHolder_ViewBinding(RecommendAdapter.LoadingViewHolder target,
      View source) {
    this.target = target;

    target.mViewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'mViewLoading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.LoadingViewHolder target = this.target;
    // Calling unbind twice throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLoading = null;
  }
}
