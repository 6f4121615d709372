/*
 * Looks up the heading TextView by id for HistoryTimeTitleViewHolder and clears it again on
 * unbind. The lookup is required, so a layout without tv_time_title fails at bind time with a
 * message naming mTvTimeTitle.
 */
package com.netease.cclivetv.activity.history.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class HistoryTimeTitleViewHolder_ViewBinding implements Unbinder {

    private HistoryTimeTitleViewHolder target;

    @UiThread
    public HistoryTimeTitleViewHolder_ViewBinding(
            HistoryTimeTitleViewHolder target,
            View source) {

        this.target = target;
        target.mTvTimeTitle = Utils.findRequiredViewAsType(
                source, R.id.tv_time_title, "field 'mTvTimeTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryTimeTitleViewHolder target = this.target;
        // Unbinding twice throws, because target is already null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTimeTitle = null;
    }
}
