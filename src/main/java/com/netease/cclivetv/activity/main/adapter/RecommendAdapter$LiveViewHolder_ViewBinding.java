/*
 * Wires the seven views of a LiveViewHolder, a card with cover, title, bottom bar and text fields,
 * from its inflated layout, and releases them on unbind. Each field gets a required, typed lookup
 * by id. Because of this, the holder's own constructor can use mImgCover and mLayoutBottom right
 * after binding, knowing they are non-null and of the declared class. unbind nulls target first
 * and then every field.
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

public class RecommendAdapter$LiveViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.LiveViewHolder target;

  @UiThread
  public RecommendAdapter$LiveViewHolder_ViewBinding(RecommendAdapter.LiveViewHolder target,
      View source) {
    this.target = target;

    target.mLayoutLiveCard = Utils.findRequiredViewAsType(source, R.id.layout_live_card, "field 'mLayoutLiveCard'", ViewGroup.class);
    target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_live_item_bottom, "field 'mLayoutBottom'", ViewGroup.class);
    target.mTvAnchorNick = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'mTvAnchorNick'", TextView.class);
    target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
    target.mTvGameName = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'mTvGameName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.LiveViewHolder target = this.target;
    // A repeated unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutLiveCard = null;
    target.mImgCover = null;
    target.mTvTitle = null;
    target.mLayoutBottom = null;
    target.mTvAnchorNick = null;
    target.mTvHotScore = null;
    target.mTvGameName = null;
  }
}
