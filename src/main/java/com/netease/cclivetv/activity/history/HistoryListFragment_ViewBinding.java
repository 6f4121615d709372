/*
 * Finds the history grid and the state layout by id in the fragment's root view and stores them in
 * its fields, then nulls both on unbind. Once unbound, the target reference is gone, so a second
 * unbind throws.
 */
package com.netease.cclivetv.activity.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class HistoryListFragment_ViewBinding implements Unbinder {
  private HistoryListFragment target;

  @UiThread
  public HistoryListFragment_ViewBinding(HistoryListFragment target, View source) {
    this.target = target;

    // Binding fails at once if either id is absent or its view has a different class.
    target.mHistoryList = Utils.findRequiredViewAsType(source, R.id.list_history_live, "field 'mHistoryList'", TvRecyclerView.class);
    target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHistoryList = null;
    target.liveStateLayout = null;
  }
}
