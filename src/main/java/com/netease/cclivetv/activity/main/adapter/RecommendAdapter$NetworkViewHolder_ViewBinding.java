/*
 * Binds the NetworkViewHolder's mTvRetry from tv_retry as a TextView before the holder attaches
 * its click listener to it, and clears the field on unbind.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class RecommendAdapter$NetworkViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.NetworkViewHolder target;

  @UiThread
  public RecommendAdapter$NetworkViewHolder_ViewBinding(RecommendAdapter.NetworkViewHolder target,
      View source) {
    this.target = target;

    target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.NetworkViewHolder target = this.target;
    // unbind can run only once: after target is nulled, another call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRetry = null;
  }
}
