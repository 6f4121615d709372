/*
 * Attaches the cover ImageView of a category list holder by finding R.id.iv_category_cover in the
 * item view. It then releases that field on unbind. The first unbind nulls the target, so a second
 * unbind throws IllegalStateException.
 */
package com.netease.cclivetv.activity.category.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class CategoryListAdapter$CategoryListViewHolder_ViewBinding implements Unbinder {
  private CategoryListAdapter.CategoryListViewHolder target;

  @UiThread
  public CategoryListAdapter$CategoryListViewHolder_ViewBinding(
      CategoryListAdapter.CategoryListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the item layout or the view is not
    // an ImageView.
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_category_cover, "field 'mIvCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryListAdapter.CategoryListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCover = null;
  }
}
