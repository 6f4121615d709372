/*
 * Connects a SingleCategoryLiveViewHolder to its layout by finding each annotated view by id and
 * assigning it to the matching holder field. The constructor does all the binding. unbind reverses
 * it by nulling those fields and can succeed only once per binding.
 */
package com.netease.cclivetv.activity.category.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SingleCategoryLiveViewHolder_ViewBinding implements Unbinder {

    private SingleCategoryLiveViewHolder holder;

    @UiThread
    public SingleCategoryLiveViewHolder_ViewBinding(SingleCategoryLiveViewHolder holder, View view) {
        this.holder = holder;
        // The quoted field name is used in the error raised when the id is missing from the view
        // tree or the view has another type.
        holder.mLayoutLiveCard = Utils.findRequiredViewAsType(view, R.id.layout_live_card, "field 'mLayoutLiveCard'", ViewGroup.class);
        holder.mImgCover = Utils.findRequiredViewAsType(view, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        holder.mTvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        holder.mTvAnchorNick = Utils.findRequiredViewAsType(view, R.id.tv_anchor_nick, "field 'mTvAnchorNick'", TextView.class);
        holder.mTvHotScore = Utils.findRequiredViewAsType(view, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SingleCategoryLiveViewHolder holder = this.holder;
        // Clearing this.holder before the fields makes a second unbind throw instead of silently
        // repeating.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");

        this.holder = null;

        holder.mLayoutLiveCard = null;
        holder.mImgCover = null;
        holder.mTvTitle = null;
        holder.mTvAnchorNick = null;
        holder.mTvHotScore = null;
    }
}
