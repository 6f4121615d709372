/*
 * Links AllCategoryActivity's three view fields to views found by id in the given root. The
 * constructor looks up each required view and assigns it, checking the type where one is given.
 * unbind nulls the fields and detaches the activity.
 */
package com.netease.cclivetv.activity.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class AllCategoryActivity_ViewBinding implements Unbinder {
  private AllCategoryActivity activity;

  @UiThread
  public AllCategoryActivity_ViewBinding(AllCategoryActivity activity, View source) {
    this.activity = activity;

    activity.mMainLayout = Utils.findRequiredView(source, R.id.layout_main, "field 'mMainLayout'");
    activity.mListCategoryTab = Utils.findRequiredViewAsType(source, R.id.list_category_tab, "field 'mListCategoryTab'", TvRecyclerView.class);
    activity.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllCategoryActivity activity = this.activity;
    // A second unbind throws, because the activity reference is cleared on the first.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mMainLayout = null;
    activity.mListCategoryTab = null;
    activity.liveStateLayout = null;
  }
}
