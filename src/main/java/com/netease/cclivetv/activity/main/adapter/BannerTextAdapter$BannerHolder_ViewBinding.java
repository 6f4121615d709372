/*
 * Binds the banner holder's title text view and later releases it. The constructor finds the
 * required view by id and stores it in the holder's field. unbind clears that field and can run
 * only once.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class BannerTextAdapter$BannerHolder_ViewBinding implements Unbinder {
  private BannerTextAdapter.BannerHolder target;

  @UiThread
  public BannerTextAdapter$BannerHolder_ViewBinding(BannerTextAdapter.BannerHolder target,
      View source) {
    this.target = target;

    target.mTvBannerTitle = Utils.findRequiredViewAsType(source, R.id.tv_banner_title, "field 'mTvBannerTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerTextAdapter.BannerHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind at most once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBannerTitle = null;
  }
}
