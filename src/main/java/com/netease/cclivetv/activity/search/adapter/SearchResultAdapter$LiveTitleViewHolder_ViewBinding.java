/*
 * Connects the title holder's text field to its view by id and clears it on unbind. The holder
 * then sets the heading text through this field. A missing id or a non-TextView there makes
 * construction throw. Once unbind has run, a further call throws.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$LiveTitleViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.LiveTitleViewHolder target;

  @UiThread
  public SearchResultAdapter$LiveTitleViewHolder_ViewBinding(SearchResultAdapter.LiveTitleViewHolder target,
      View source) {
    this.target = target;

    target.mTvSearchTitle = Utils.findRequiredViewAsType(source, R.id.tv_search_title, "field 'mTvSearchTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.LiveTitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSearchTitle = null;
  }
}
