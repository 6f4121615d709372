/*
 * Fills the seven view fields of an AllLiveViewHolder from a live-card item view and nulls them
 * again on unbind. Every lookup is required and typed, so construction throws if the card layout
 * lacks one of these ids or holds a view of another type there. No listeners are attached here;
 * the adapter sets click and key handling on each bind.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class AllLiveListAdapter$AllLiveViewHolder_ViewBinding implements Unbinder {
    private AllLiveListAdapter.AllLiveViewHolder target;

    @UiThread
    public AllLiveListAdapter$AllLiveViewHolder_ViewBinding(AllLiveListAdapter.AllLiveViewHolder target, View source) {
        // Runs from the holder's constructor via ButterKnife.bind, before the holder reads
        // mImgCover to resize it, so that field is already set.
        this.target = target;
        target.mLayoutLiveCard = Utils.findRequiredViewAsType(source, R.id.layout_live_card, "field 'mLayoutLiveCard'", ViewGroup.class);
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_live_item_bottom, "field 'mLayoutBottom'", ViewGroup.class);
        target.mTvAnchorNick = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'mTvAnchorNick'", TextView.class);
        target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
        target.mTvGameName = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'mTvGameName'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AllLiveListAdapter.AllLiveViewHolder target = this.target;
        // A null target means unbind already ran, and a second call reaches the exception.
        if (target != null) {
            this.target = null;
            target.mLayoutLiveCard = null;
            target.mImgCover = null;
            target.mTvTitle = null;
            target.mLayoutBottom = null;
            target.mTvAnchorNick = null;
            target.mTvHotScore = null;
            target.mTvGameName = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
