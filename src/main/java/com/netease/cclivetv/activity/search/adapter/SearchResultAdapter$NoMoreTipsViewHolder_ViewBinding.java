/*
 * Connects the no-more-tips holder's text field to its view by id and clears it on unbind. The
 * holder writes its tip text through this field. A missing id or a non-TextView there makes
 * construction throw. Calling unbind again throws because the saved target is null.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$NoMoreTipsViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.NoMoreTipsViewHolder target;

  @UiThread
  public SearchResultAdapter$NoMoreTipsViewHolder_ViewBinding(SearchResultAdapter.NoMoreTipsViewHolder target,
      View source) {
    this.target = target;

    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_bottom_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.NoMoreTipsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips = null;
  }
}
