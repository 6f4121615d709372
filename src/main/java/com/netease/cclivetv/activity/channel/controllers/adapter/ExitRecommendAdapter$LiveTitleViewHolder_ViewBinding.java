/*
 * Connects an ExitRecommendAdapter title holder to its one text view: it fills mTvTitle from the
 * inflated title layout and empties it on unbind, and a second unbind throws because target is
 * already null.
 */
package com.netease.cclivetv.activity.channel.controllers.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class ExitRecommendAdapter$LiveTitleViewHolder_ViewBinding implements Unbinder {
    private ExitRecommendAdapter.LiveTitleViewHolder target;

    @UiThread
    public ExitRecommendAdapter$LiveTitleViewHolder_ViewBinding(ExitRecommendAdapter.LiveTitleViewHolder target, View source) {
        this.target = target;

        // Fails with the quoted field name if the title layout lacks tv_title or if that view is
        // not a TextView.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ExitRecommendAdapter.LiveTitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
    }
}
