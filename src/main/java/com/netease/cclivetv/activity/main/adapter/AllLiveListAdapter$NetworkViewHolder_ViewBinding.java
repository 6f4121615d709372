/*
 * Binds the network-error row's retry view into NetworkViewHolder.mTvRetry and nulls it on unbind.
 * The holder sets its click and key listeners on this field right after binding, so this lookup
 * must succeed first. A missing id or a view that is not a TextView throws, and a repeated unbind
 * throws as well.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class AllLiveListAdapter$NetworkViewHolder_ViewBinding implements Unbinder {
    private AllLiveListAdapter.NetworkViewHolder target;

    @UiThread
    public AllLiveListAdapter$NetworkViewHolder_ViewBinding(AllLiveListAdapter.NetworkViewHolder target, View source) {
        this.target = target;
        target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AllLiveListAdapter.NetworkViewHolder target = this.target;
        if (target != null) {
            this.target = null;
            // The listeners set by the holder stay on the view; only the field is cleared.
            target.mTvRetry = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
