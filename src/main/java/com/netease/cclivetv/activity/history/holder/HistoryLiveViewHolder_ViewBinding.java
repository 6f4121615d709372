/*
 * Points HistoryLiveViewHolder's nine view fields at views found by id under the item view, and
 * sets them back to null on unbind. ButterKnife.bind(this, itemView) in the holder reaches this
 * constructor. Every lookup is required, so a layout that lacks one of these ids, or holds a view
 * of another type under it, fails with an exception naming the quoted field. The holder stays in
 * target until unbind, which may run only once.
 */
package com.netease.cclivetv.activity.history.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cc.common.ui.CircleImageView;
import com.netease.cclivetv.R;

public class HistoryLiveViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null to mark the bindings as cleared.
     */
    private HistoryLiveViewHolder target;

    @UiThread
    public HistoryLiveViewHolder_ViewBinding(HistoryLiveViewHolder target, View source) {
        this.target = target;

        // The quoted text only names the field in the failure message; the id and the class decide
        // which view is taken and how it is cast.
        target.mLayoutLiveCard = Utils.findRequiredViewAsType(source, R.id.layout_live_card, "field 'mLayoutLiveCard'", ViewGroup.class);
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_live_item_bottom, "field 'mLayoutBottom'", ViewGroup.class);
        target.mTvAnchorNick = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'mTvAnchorNick'", TextView.class);
        target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
        target.mLivingTag = Utils.findRequiredViewAsType(source, R.id.iv_living_tag, "field 'mLivingTag'", ImageView.class);
        target.mLayoutNoLive = Utils.findRequiredViewAsType(source, R.id.layout_no_live, "field 'mLayoutNoLive'", LinearLayout.class);
        target.mAnchorHead = Utils.findRequiredViewAsType(source, R.id.iv_anchor_head, "field 'mAnchorHead'", CircleImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryLiveViewHolder target = this.target;
        // A second unbind call throws here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the holder's view fields are null, so calling bind or applyFocusAnimation
        // on it would fail.
        target.mLayoutLiveCard = null;
        target.mImgCover = null;
        target.mTvTitle = null;
        target.mLayoutBottom = null;
        target.mTvAnchorNick = null;
        target.mTvHotScore = null;
        target.mLivingTag = null;
        target.mLayoutNoLive = null;
        target.mAnchorHead = null;
    }
}
