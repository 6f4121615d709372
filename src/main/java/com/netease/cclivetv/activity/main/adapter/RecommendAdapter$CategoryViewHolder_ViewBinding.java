/*
 * Looks up img_category under the row view as an ImageView, stores it in a CategoryViewHolder, and
 * clears that field on unbind.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class RecommendAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.CategoryViewHolder target;

  @UiThread
  public RecommendAdapter$CategoryViewHolder_ViewBinding(RecommendAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    target.mImgCategory = Utils.findRequiredViewAsType(source, R.id.img_category, "field 'mImgCategory'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.CategoryViewHolder target = this.target;
    // target is nulled before the field is cleared, so calling unbind a second time throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgCategory = null;
  }
}
