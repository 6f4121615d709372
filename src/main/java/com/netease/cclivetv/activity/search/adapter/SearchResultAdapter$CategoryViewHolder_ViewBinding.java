/*
 * Connects the category holder's one image field to its view by id, and nulls it on unbind. A
 * missing id or a non-ImageView there makes the constructor throw. Calling unbind a second time
 * throws because the saved target has already been cleared.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class SearchResultAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.CategoryViewHolder target;

  @UiThread
  public SearchResultAdapter$CategoryViewHolder_ViewBinding(SearchResultAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    target.mImgCategory = Utils.findRequiredViewAsType(source, R.id.img_category, "field 'mImgCategory'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgCategory = null;
  }
}
