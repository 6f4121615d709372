/*
 * Attaches the tab name TextView and the selected-line View of a category tab holder by id lookup
 * in the item view. unbind nulls both fields. Because the target reference is cleared on the first
 * call, a second unbind throws IllegalStateException.
 */
package com.netease.cclivetv.activity.category.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class CategoryTabAdapter$CategoryTabViewHolder_ViewBinding implements Unbinder {
  private CategoryTabAdapter.CategoryTabViewHolder target;

  @UiThread
  public CategoryTabAdapter$CategoryTabViewHolder_ViewBinding(
      CategoryTabAdapter.CategoryTabViewHolder target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'mTvName'", TextView.class);
    // findRequiredView returns a plain View with no type check and throws if the id is absent from
    // the layout.
    target.mSelectedLine = Utils.findRequiredView(source, R.id.view_selected_line, "field 'mSelectedLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryTabAdapter.CategoryTabViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mSelectedLine = null;
  }
}
