/*
 * Connects UserAgreementDialogFragment's fields to views from its layout and forwards focus
 * changes of the two tab layouts to its onFocasChange. The constructor fills every field, and
 * unbind clears the fields and the listeners. unbind may run only once per binding.
 */
package com.netease.cclivetv.activity.ucenter.agreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;

public class UserAgreementDialogFragment_ViewBinding implements Unbinder {
    /**
     * Held so that unbind can null out the fragment's fields; it is null after unbind.
     */
    private UserAgreementDialogFragment target;

    /**
     * Views that carry listeners are kept so that unbind can detach them.
     */
    private View layoutUserAgreementView;
    private View layoutPrivacyView;

    @UiThread
    public UserAgreementDialogFragment_ViewBinding(final UserAgreementDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with a message naming the field and method if the id is missing
        // from the layout, so a layout change surfaces at bind time.
        view = Utils.findRequiredView(source, R.id.layout_user_agreement, "field 'mLayoutUserAgreement' and method 'onFocasChange'");
        target.mLayoutUserAgreement = Utils.castView(view, R.id.layout_user_agreement, "field 'mLayoutUserAgreement'", RelativeLayout.class);
        layoutUserAgreementView = view;
        // Both tabs get the same listener; the fragment tells them apart by view id.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocasChange(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_privacy, "field 'mLayoutPrivacy' and method 'onFocasChange'");
        target.mLayoutPrivacy = Utils.castView(view, R.id.layout_privacy, "field 'mLayoutPrivacy'", RelativeLayout.class);
        layoutPrivacyView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocasChange(p0, p1);
            }
        });
        target.mTvUserAgreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'mTvUserAgreement'", TextView.class);
        target.mTvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, "field 'mTvPrivacy'", TextView.class);
        target.mViewPrivacyLine = Utils.findRequiredView(source, R.id.view_privacy_selected_line, "field 'mViewPrivacyLine'");
        target.mViewAgreementLine = Utils.findRequiredView(source, R.id.view_user_agreement_selected_line, "field 'mViewAgreementLine'");
        target.mViewAgreementContainer = Utils.findRequiredViewAsType(source, R.id.view_agreement_container, "field 'mViewAgreementContainer'", WebView.class);
        target.mViewPrivacyContainer = Utils.findRequiredViewAsType(source, R.id.view_privacy_container, "field 'mViewPrivacyContainer'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserAgreementDialogFragment target = this.target;
        // A second call throws, because the target reference is already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutUserAgreement = null;
        target.mLayoutPrivacy = null;
        target.mTvUserAgreement = null;
        target.mTvPrivacy = null;
        target.mViewPrivacyLine = null;
        target.mViewAgreementLine = null;
        target.mViewAgreementContainer = null;
        target.mViewPrivacyContainer = null;

        // Removing the listeners stops focus changes on these views from reaching a fragment whose
        // fields are now null.
        layoutUserAgreementView.setOnFocusChangeListener(null);
        layoutUserAgreementView = null;
        layoutPrivacyView.setOnFocusChangeListener(null);
        layoutPrivacyView = null;
    }
}
