/*
 * Fills the fragment's list and state-layout fields by id from the inflated root, and unbind sets
 * them back to null. A second unbind throws IllegalStateException because the first one clears
 * target.
 */
package com.netease.cclivetv.activity.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;

public class RecommendPageFragment_ViewBinding implements Unbinder {
  private RecommendPageFragment target;

  @UiThread
  public RecommendPageFragment_ViewBinding(RecommendPageFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has another
    // type.
    target.mListRecommend = Utils.findRequiredViewAsType(source, R.id.list_recommend, "field 'mListRecommend'", RecommendRecyclerView.class);
    target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListRecommend = null;
    target.liveStateLayout = null;
  }
}
