/*
 * Sets and clears the bound view field of a BackToTopViewHolder: the constructor looks the view up
 * by id and assigns it, and unbind nulls it again.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class BackToTopViewHolder_ViewBinding implements Unbinder {
  private BackToTopViewHolder target;

  @UiThread
  public BackToTopViewHolder_ViewBinding(BackToTopViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView; the string names the field in that
    // error.
    target.tvBackTop = Utils.findRequiredViewAsType(source, R.id.img_back_to_top, "field 'tvBackTop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackToTopViewHolder target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackTop = null;
  }
}
