/*
 * Links SingleCategoryActivity's title text and fragment container to views found by id in the
 * given root. unbind nulls both fields, and a second call throws because the activity reference is
 * already cleared.
 */
package com.netease.cclivetv.activity.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SingleCategoryActivity_ViewBinding implements Unbinder {
  private SingleCategoryActivity activity;

  @UiThread
  public SingleCategoryActivity_ViewBinding(SingleCategoryActivity activity, View source) {
    this.activity = activity;

    activity.mTvCategoryName = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'mTvCategoryName'", TextView.class);
    activity.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.container_single_category_fragment, "field 'mLayoutContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleCategoryActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mTvCategoryName = null;
    activity.mLayoutContainer = null;
  }
}
