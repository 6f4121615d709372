/*
 * Connects a BackToTopViewHolder to its inflated row. The constructor looks up the view with id
 * img_back_to_top as a TextView and stores it in the holder's mTvBackTop, and unbind releases that
 * reference.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class RecommendAdapter$BackToTopViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.BackToTopViewHolder target;

  @UiThread
  public RecommendAdapter$BackToTopViewHolder_ViewBinding(RecommendAdapter.BackToTopViewHolder target,
      View source) {
    this.target = target;

    target.mTvBackTop = Utils.findRequiredViewAsType(source, R.id.img_back_to_top, "field 'mTvBackTop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.BackToTopViewHolder target = this.target;
    // Because the first unbind nulls target, any later call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBackTop = null;
  }
}
