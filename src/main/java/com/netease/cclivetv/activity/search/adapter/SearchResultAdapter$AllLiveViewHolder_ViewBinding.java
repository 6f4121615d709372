/*
 * Connects the seven view fields of a live-result holder to views found by id inside the holder's
 * item view, and clears them again on unbind. Each lookup is required and typed, so ButterKnife
 * throws if an id is absent or the view has another class. The constructor must run before the
 * holder reads its fields. unbind may succeed only once per binding.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$AllLiveViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.AllLiveViewHolder target;

  @UiThread
  public SearchResultAdapter$AllLiveViewHolder_ViewBinding(SearchResultAdapter.AllLiveViewHolder target,
      View source) {
    this.target = target;

    // Lookups fill the fields in a fixed order, so a failure part way through leaves the earlier
    // fields set and the later ones unset.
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
    SearchResultAdapter.AllLiveViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a second unbind finds null and throws
    // instead of clearing twice.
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
