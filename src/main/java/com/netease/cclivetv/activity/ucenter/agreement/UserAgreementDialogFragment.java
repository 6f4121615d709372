/*
 * Shows the user agreement and privacy policy in a fixed-size, centred dialog with two focusable
 * tabs, each backed by its own WebView. Both pages load once in onViewCreated, so switching tabs
 * only toggles which WebView is visible. Focus changes on either tab arrive through onFocasChange.
 * That method records the selected tab in selectedView and then restyles both tabs through
 * updateTabStyle. Initial focus on the agreement tab makes the agreement the first page shown.
 */
package com.netease.cclivetv.activity.ucenter.agreement;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;

public class UserAgreementDialogFragment extends DialogFragment {
    @BindView(R.id.layout_user_agreement)
    RelativeLayout mLayoutUserAgreement;
    @BindView(R.id.layout_privacy)
    RelativeLayout mLayoutPrivacy;
    @BindView(R.id.tv_user_agreement)
    TextView mTvUserAgreement;
    @BindView(R.id.tv_privacy)
    TextView mTvPrivacy;
    @BindView(R.id.view_privacy_selected_line)
    View mViewPrivacyLine;
    @BindView(R.id.view_user_agreement_selected_line)
    View mViewAgreementLine;
    @BindView(R.id.view_agreement_container)
    WebView mViewAgreementContainer;
    @BindView(R.id.view_privacy_container)
    WebView mViewPrivacyContainer;

    /**
     * The tab that last gained focus. It stays selected when focus leaves both tabs, so the tab
     * style can still mark which page is showing. It is null until the first focus gain.
     */
    private View selectedView;

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is sized to 400 by 400 dp, converted to pixels, and centred, and touching
        // outside it dismisses it. These settings apply only when a window exists.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragment);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = DensityUtil.dpToPx(AppContext.getInstance(), 400);
            attributes.height = DensityUtil.dpToPx(AppContext.getInstance(), 400);
            attributes.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(attributes);
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_agreement, container, false);
    }

    @OnFocusChange({R.id.layout_user_agreement, R.id.layout_privacy})
    public void onFocasChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = view;
            selectedView.setSelected(true);
            if (view.getId() == R.id.layout_user_agreement) {
                mViewAgreementContainer.setVisibility(View.VISIBLE);
                mViewPrivacyContainer.setVisibility(View.GONE);
            } else {
                mViewAgreementContainer.setVisibility(View.GONE);
                mViewPrivacyContainer.setVisibility(View.VISIBLE);
            }
        }
        updateTabStyle(mLayoutUserAgreement, mTvUserAgreement, mViewAgreementLine);
        updateTabStyle(mLayoutPrivacy, mTvPrivacy, mViewPrivacyLine);
        Log.print("UserCenterActivity", view.getResources().getResourceEntryName(view.getId()) + view.isFocused() + view.isSelected());
    }

    /**
     * Focus wins over selection. A focused tab is bold white with no indicator, a selected but
     * unfocused tab is bold blue with the indicator line, and any other tab is normal white.
     * Example: focus moves from the agreement tab to a view outside the tabs; the tab is still
     * selected, so it turns bold blue with its underline shown.
     */
    private void updateTabStyle(RelativeLayout layout, TextView tab, View indicator) {
        if (layout.isFocused()) {
            indicator.setVisibility(View.GONE);
            tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab.setTextColor(AppResHelper.getColor(R.color.white));
        } else {
            if (layout.isSelected()) {
                indicator.setVisibility(View.VISIBLE);
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
            } else {
                indicator.setVisibility(View.GONE);
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.setTextColor(AppResHelper.getColor(R.color.white));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding must come first, since every field used below is null until bound.
        ButterKnife.bind(this, view);
        // When focus is granted, this fires onFocasChange, which selects the agreement tab and
        // shows its page.
        mLayoutUserAgreement.requestFocus();

        // Clearing both the colour and the drawable alpha makes each WebView's backdrop
        // transparent, so the dialog background shows through.
        mViewAgreementContainer.setBackgroundColor(0);
        mViewAgreementContainer.getBackground().setAlpha(0);

        mViewPrivacyContainer.setBackgroundColor(0);
        mViewPrivacyContainer.getBackground().setAlpha(0);
        // Both pages load up front, so switching tabs never waits on a fresh load.
        mViewAgreementContainer.loadUrl(UrlBuilder.toWebUrl("/act/m/daily/tv_agreement/userAgreement.html"));
        mViewPrivacyContainer.loadUrl(UrlBuilder.toWebUrl("/act/m/daily/tv_agreement/privateAgreement.html"));

    }

}
