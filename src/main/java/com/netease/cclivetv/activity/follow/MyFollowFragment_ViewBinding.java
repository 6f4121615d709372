/*
 * Binds MyFollowFragment's two view fields from an inflated layout and clears them on unbind. The
 * fragment can use the list and state layout only between those two calls.
 */
package com.netease.cclivetv.activity.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class MyFollowFragment_ViewBinding implements Unbinder {
  private MyFollowFragment target;

  @UiThread
  public MyFollowFragment_ViewBinding(MyFollowFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // without these views fails at bind time.
    target.mFollowLiveList = Utils.findRequiredViewAsType(source, R.id.list_follow_live, "field 'mFollowLiveList'", TvRecyclerView.class);
    target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFollowFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFollowLiveList = null;
    target.liveStateLayout = null;
  }
}
