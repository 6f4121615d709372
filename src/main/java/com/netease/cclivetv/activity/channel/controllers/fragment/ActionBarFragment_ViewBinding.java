/*
 * Looks up the fragment's five views in the inflated root by id and writes them into its fields,
 * checking each view's type. unbind nulls those fields and then its own target reference, so a
 * second unbind throws IllegalStateException. ActionBarFragment.onDestroyView catches and logs
 * that exception.
 */
package com.netease.cclivetv.activity.channel.controllers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class ActionBarFragment_ViewBinding implements Unbinder {
    private ActionBarFragment target;

    /**
     * findRequiredViewAsType throws if an id is missing from the layout or the view has another
     * type, so a layout change surfaces here at bind time.
     */
    @UiThread
    public ActionBarFragment_ViewBinding(ActionBarFragment target, View source) {
        this.target = target;

        target.mLayoutTopBar = Utils.findRequiredViewAsType(source, R.id.layout_top_bar, "field 'mLayoutTopBar'", RelativeLayout.class);
        target.mLayoutBottomBar = Utils.findRequiredViewAsType(source, R.id.layout_bottom_bar, "field 'mLayoutBottomBar'", LinearLayout.class);
        target.mListSettingTab = Utils.findRequiredViewAsType(source, R.id.list_settings_tab, "field 'mListSettingTab'", TvRecyclerView.class);
        target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActionBarFragment target = this.target;
        // Clearing the target first makes unbind one-shot: any later call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutTopBar = null;
        target.mLayoutBottomBar = null;
        target.mListSettingTab = null;
        target.mTvHotScore = null;
        target.mTvTitle = null;
    }
}
