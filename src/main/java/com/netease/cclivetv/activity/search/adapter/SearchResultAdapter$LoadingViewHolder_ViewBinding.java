/*
 * Connects the loading holder's one field to the view with that id and clears it on unbind. The
 * lookup is untyped, so any View class is accepted and only a missing id makes construction throw.
 * A repeated unbind throws because the target is already null.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$LoadingViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.LoadingViewHolder target;

  @UiThread
  public SearchResultAdapter$LoadingViewHolder_ViewBinding(SearchResultAdapter.LoadingViewHolder target,
      View source) {
    this.target = target;

    target.mViewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'mViewLoading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.LoadingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLoading = null;
  }
}
