/*
 * Binds the back-to-top row's single view into BackTopViewHolder.mImgBackToTop and clears it on
 * unbind. The field is looked up as a TextView, so the view under img_back_to_top must be one. A
 * second unbind throws.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class AllLiveListAdapter$BackTopViewHolder_ViewBinding implements Unbinder {
    private AllLiveListAdapter.BackTopViewHolder target;

    @UiThread
    public AllLiveListAdapter$BackTopViewHolder_ViewBinding(AllLiveListAdapter.BackTopViewHolder target, View source) {
        this.target = target;
        target.mImgBackToTop = Utils.findRequiredViewAsType(source, R.id.img_back_to_top, "field 'mImgBackToTop'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AllLiveListAdapter.BackTopViewHolder target = this.target;
        if (target != null) {
            // Nulling target first is what makes a repeated call throw.
            this.target = null;
            target.mImgBackToTop = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
