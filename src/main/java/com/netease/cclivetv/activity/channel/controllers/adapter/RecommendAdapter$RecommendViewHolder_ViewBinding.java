/*
 * Connects a RecommendAdapter card holder to its item views. The constructor fills the type label,
 * cover, title, anchor nick and hot score fields from the inflated card, and unbind empties all
 * five, failing if run twice.
 */
package com.netease.cclivetv.activity.channel.controllers.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class RecommendAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
    private RecommendAdapter.RecommendViewHolder target;

    @UiThread
    public RecommendAdapter$RecommendViewHolder_ViewBinding(RecommendAdapter.RecommendViewHolder target,
                                                            View source) {
        this.target = target;

        // Every id must be present in item_room_recommend_list with the stated type, or the lookup
        // fails and names the field. tv_type is the one view this card has beyond the exit
        // recommend card binding.
        target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvAnchorNick = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'mTvAnchorNick'", TextView.class);
        target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecommendAdapter.RecommendViewHolder target = this.target;
        // target is nulled before the fields, so a repeated unbind throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvType = null;
        target.mImgCover = null;
        target.mTvTitle = null;
        target.mTvAnchorNick = null;
        target.mTvHotScore = null;
    }
}
