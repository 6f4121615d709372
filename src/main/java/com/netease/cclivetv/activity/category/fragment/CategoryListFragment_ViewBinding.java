/*
 * Fills the fragment's list view field from the inflated layout, and clears that field again when
 * unbind is called.
 */
package com.netease.cclivetv.activity.category.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class CategoryListFragment_ViewBinding implements Unbinder {
  private CategoryListFragment target;

  @UiThread
  public CategoryListFragment_ViewBinding(CategoryListFragment target, View source) {
    this.target = target;

    // The call throws if the layout has no view with this id or the view is not a TvRecyclerView.
    target.mListCategory = Utils.findRequiredViewAsType(source, R.id.list_category, "field 'mListCategory'", TvRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryListFragment target = this.target;
    // Unbind works only once: a second call throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListCategory = null;
  }
}
