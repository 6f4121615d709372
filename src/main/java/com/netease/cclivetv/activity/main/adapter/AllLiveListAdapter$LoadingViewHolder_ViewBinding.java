/*
 * Binds the loading row's view into LoadingViewHolder.mViewLoading and clears it on unbind. The
 * lookup is untyped, so any view class works, but the id must exist. The holder attaches its
 * animation right after this binding, so the field must be set by then.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class AllLiveListAdapter$LoadingViewHolder_ViewBinding implements Unbinder {
    private AllLiveListAdapter.LoadingViewHolder target;

    @UiThread
    public AllLiveListAdapter$LoadingViewHolder_ViewBinding(AllLiveListAdapter.LoadingViewHolder target, View source) {
        this.target = target;
        target.mViewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'mViewLoading'");
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AllLiveListAdapter.LoadingViewHolder target = this.target;
        if (target != null) {
            this.target = null;
            // Only the reference is dropped; the animation attached to the view is not stopped
            // here.
            target.mViewLoading = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
