/*
 * Finds the fragment's grid and state layout by id when ButterKnife.bind runs in onCreateView, and
 * clears both on unbind. Both lookups are required, so a layout missing either id fails at bind
 * time. After unbind, the fragment's null checks on mListLive and liveStateLayout skip list
 * updates. Unbinding twice throws.
 */
package com.netease.cclivetv.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class AllLiveListFragment_ViewBinding implements Unbinder {

    private AllLiveListFragment target;

    @UiThread
    public AllLiveListFragment_ViewBinding(AllLiveListFragment target, View source) {

        this.target = target;
        target.mListLive = Utils.findRequiredViewAsType(source, R.id.list_live, "field 'mListLive'", TvRecyclerView.class);
        target.liveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'liveStateLayout'", LiveStateLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AllLiveListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListLive = null;
        target.liveStateLayout = null;
    }
}
