/*
 * Connects the single back-to-top field of its holder to the view with that id, and clears it on
 * unbind. The lookup expects a TextView, so a view of another class at that id makes construction
 * throw. A second unbind throws because the target is already null.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$BackTopViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.BackTopViewHolder target;

  @UiThread
  public SearchResultAdapter$BackTopViewHolder_ViewBinding(SearchResultAdapter.BackTopViewHolder target,
      View source) {
    this.target = target;

    target.mImgBackToTop = Utils.findRequiredViewAsType(source, R.id.img_back_to_top, "field 'mImgBackToTop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.BackTopViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBackToTop = null;
  }
}
