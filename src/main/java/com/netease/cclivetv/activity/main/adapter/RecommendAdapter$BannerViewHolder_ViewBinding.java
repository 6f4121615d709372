/*
 * Fills the five view fields of a BannerViewHolder from its inflated banner layout and clears them
 * again on unbind. The constructor looks up each id under source with a required, typed lookup, so
 * a missing id or a view of the wrong class fails when binding rather than on first use. unbind
 * drops every reference so the holder no longer holds the views.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cclivetv.R;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class RecommendAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.BannerViewHolder target;

  @UiThread
  public RecommendAdapter$BannerViewHolder_ViewBinding(RecommendAdapter.BannerViewHolder target, View source) {
    this.target = target;

    target.mLayoutBanner = Utils.findRequiredViewAsType(source, R.id.layout_banner, "field 'mLayoutBanner'", ViewGroup.class);
    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.layout_video_container, "field 'mVideoContainer'", ViewGroup.class);
    target.mPlayerLayout = Utils.findRequiredViewAsType(source, R.id.cc_player_view, "field 'mPlayerLayout'", PlayerLayout.class);
    target.mListBanner = Utils.findRequiredViewAsType(source, R.id.list_banner, "field 'mListBanner'", TvRecyclerView.class);
    target.mImgFocus = Utils.findRequiredViewAsType(source, R.id.img_focus_border, "field 'mImgFocus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendAdapter.BannerViewHolder target = this.target;
    // unbind works only once: the first call nulls target, so any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutBanner = null;
    target.mVideoContainer = null;
    target.mPlayerLayout = null;
    target.mListBanner = null;
    target.mImgFocus = null;
  }
}
