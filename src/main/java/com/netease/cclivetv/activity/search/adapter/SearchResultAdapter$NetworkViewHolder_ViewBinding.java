/*
 * Connects the network-error holder's retry text field to its view by id, and nulls it on unbind.
 * The holder attaches its retry click listener to this field. A missing id or a non-TextView makes
 * construction throw. A second unbind throws.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$NetworkViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.NetworkViewHolder target;

  @UiThread
  public SearchResultAdapter$NetworkViewHolder_ViewBinding(SearchResultAdapter.NetworkViewHolder target,
      View source) {
    this.target = target;

    target.mTvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'mTvRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.NetworkViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRetry = null;
  }
}
