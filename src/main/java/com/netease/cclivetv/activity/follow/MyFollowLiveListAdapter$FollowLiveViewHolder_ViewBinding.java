/*
 * Fills the seven view fields of a follow-list live card holder with views found by id under the
 * inflated item view, and clears them on unbind. Construction writes the fields; unbind nulls them
 * and drops the holder reference.
 */
package com.netease.cclivetv.activity.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class MyFollowLiveListAdapter$FollowLiveViewHolder_ViewBinding implements Unbinder {
  private MyFollowLiveListAdapter.FollowLiveViewHolder target;

  @UiThread
  public MyFollowLiveListAdapter$FollowLiveViewHolder_ViewBinding(
      MyFollowLiveListAdapter.FollowLiveViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent or the view has another class, and the
    // quoted field name appears in the error.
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
    MyFollowLiveListAdapter.FollowLiveViewHolder target = this.target;
    // A null target marks an instance that was already unbound, so a second unbind call throws
    // rather than passing silently.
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
