/*
 * Fills the fragment's live grid and state layout fields from the inflated layout, and nulls both
 * when unbind is called.
 */
package com.netease.cclivetv.activity.category.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class SingleCategoryFragment_ViewBinding implements Unbinder {
  private SingleCategoryFragment target;

  @UiThread
  public SingleCategoryFragment_ViewBinding(SingleCategoryFragment target, View source) {
    this.target = target;

    // The call throws if the id is missing or the view has a different type, so the layout must
    // contain both views.
    target.mCategoryLiveList = Utils.findRequiredViewAsType(source, R.id.list_category_live, "field 'mCategoryLiveList'", TvRecyclerView.class);
    target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleCategoryFragment target = this.target;
    // A second unbind throws, because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryLiveList = null;
    target.liveStateLayout = null;
  }
}
