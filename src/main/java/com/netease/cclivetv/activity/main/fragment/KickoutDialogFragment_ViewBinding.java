/*
 * Wires the kick-out dialog's two text views to its fields and routes both clicks to its single
 * onClick, using debouncing listeners. unbind nulls the fields, detaches both listeners and drops
 * the stored views. It throws if the bindings were already cleared.
 */
package com.netease.cclivetv.activity.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class KickoutDialogFragment_ViewBinding implements Unbinder {
  private KickoutDialogFragment target;

  /**
   * The views are kept here so unbind can remove their listeners after the fragment's fields have
   * been nulled.
   */
  private View tvReEnterView;
  private View tvConfirmView;

  @UiThread
  public KickoutDialogFragment_ViewBinding(final KickoutDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_re_enter, "field 'mTvReEnter' and method 'onClick'");
    target.mTvReEnter = Utils.castView(view, R.id.tv_re_enter, "field 'mTvReEnter'", TextView.class);
    tvReEnterView = view;
    // The debouncing listener drops rapid repeat clicks before they reach target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KickoutDialogFragment target = this.target;
    // Nulling target before clearing anything makes any second call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvReEnter = null;
    target.mTvConfirm = null;

    // Removing the listeners ends their hold on the fragment, which they capture as target.
    tvReEnterView.setOnClickListener(null);
    tvReEnterView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
