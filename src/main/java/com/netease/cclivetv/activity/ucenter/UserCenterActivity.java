/*
 * Runs a three-tab user center screen. On creation it adds user-info, version-info and feedback
 * fragments, each into its own container, and focuses the user-info tab. Focus changes on the
 * three tab layouts reach onFocasChange. That handler moves the selected state to the newly
 * focused tab, shows only that tab's container, and passes true to just the matching fragment's
 * setter and false to the other two. It also logs an analytics event for two of the tabs. After
 * every focus change, gained or lost, all three tabs are restyled from their focused and selected
 * state.
 */
package com.netease.cclivetv.activity.ucenter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.netease.cc.common.log.Log;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.ucenter.fragment.FeedbackFragment;
import com.netease.cclivetv.activity.ucenter.fragment.UserInfoFragment;
import com.netease.cclivetv.activity.ucenter.fragment.VersionInfoFragment;

public class UserCenterActivity extends BaseRxFragmentActivity {

    @BindView(R.id.layout_login_info)
    RelativeLayout mLayoutUserInfo;
    @BindView(R.id.layout_version_info)
    RelativeLayout mLayoutVersionInfo;
    @BindView(R.id.layout_feedback_info)
    RelativeLayout mLayoutFeedbackInfo;
    @BindView(R.id.tv_login_info)
    TextView mTvUserInfo;
    @BindView(R.id.tv_version_info)
    TextView mTvVersionInfo;
    @BindView(R.id.tv_feedback_info)
    TextView mTvFeedbackInfo;

    @BindView(R.id.view_login_selected_line)
    View mViewUserLine;
    @BindView(R.id.view_version_selected_line)
    View mViewVersionLine;
    @BindView(R.id.view_feedback_selected_line)
    View mViewFeedbackLine;

    @BindView(R.id.view_info_container)
    FrameLayout mViewInfoContainer;
    @BindView(R.id.view_version_container)
    FrameLayout mViewVersionContainer;
    @BindView(R.id.view_feedback_container)
    FrameLayout mViewFeedbackContainer;

    private UserInfoFragment userInfoFragment;
    private VersionInfoFragment versionInfoFragment;
    private FeedbackFragment feedbackFragment;
    /**
     * The tab that last gained focus; it stays selected after focus leaves it and is replaced only
     * when another tab gains focus.
     */
    private View selectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ButterKnife.bind(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        userInfoFragment = new UserInfoFragment();
        versionInfoFragment = new VersionInfoFragment();
        feedbackFragment = new FeedbackFragment();
        // All three fragments are added at once and stay attached; switching tabs only changes
        // container visibility, so no fragment is recreated on a tab change.
        transaction.add(R.id.view_info_container, userInfoFragment);
        transaction.add(R.id.view_version_container, versionInfoFragment);
        transaction.add(R.id.view_feedback_container, feedbackFragment);
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // accepting that this transaction may be lost on a later state restore.
        transaction.commitAllowingStateLoss();
        // When this focus gain reaches onFocasChange, the user-info container becomes the only
        // visible one and its tab is selected; the fragment fields are assigned above so that
        // handler can call them.
        mLayoutUserInfo.requestFocus();
    }

    @OnFocusChange({R.id.layout_login_info, R.id.layout_version_info, R.id.layout_feedback_info})
    public void onFocasChange(View v, boolean hasFocus) {
        // Only a gain changes selection and containers; a loss alone leaves selectedView as it
        // was, so the last tab stays marked while focus is elsewhere.
        if (hasFocus) {
            if (selectedView != null)
                selectedView.setSelected(false);
            selectedView = v;
            selectedView.setSelected(true);

            // Each branch sets one container VISIBLE and the other two GONE, and passes true only
            // to the matching fragment's setter.
            if (v.getId() == R.id.layout_login_info) {
                mViewInfoContainer.setVisibility(View.VISIBLE);
                mViewVersionContainer.setVisibility(View.GONE);
                mViewFeedbackContainer.setVisibility(View.GONE);
                userInfoFragment.setFocusRefresh(true);
                versionInfoFragment.setUpdating(false);
                feedbackFragment.setEnabled(false);
                // Only the account and feedback tabs log an analytics event on focus; the version
                // tab logs none.
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_person_zhanghao");
            } else if (v.getId() == R.id.layout_version_info) {
                mViewInfoContainer.setVisibility(View.GONE);
                mViewVersionContainer.setVisibility(View.VISIBLE);
                mViewFeedbackContainer.setVisibility(View.GONE);
                userInfoFragment.setFocusRefresh(false);
                versionInfoFragment.setUpdating(true);
                feedbackFragment.setEnabled(false);
            } else {
                mViewInfoContainer.setVisibility(View.GONE);
                mViewVersionContainer.setVisibility(View.GONE);
                mViewFeedbackContainer.setVisibility(View.VISIBLE);
                userInfoFragment.setFocusRefresh(false);
                versionInfoFragment.setUpdating(false);
                feedbackFragment.setEnabled(true);
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_person_yijian");
            }
        }
        // Restyling also runs on loss, because a tab losing focus must move from the focused style
        // to the selected or the plain style.
        updateTabStyle(mLayoutUserInfo, mTvUserInfo, mViewUserLine);
        updateTabStyle(mLayoutVersionInfo, mTvVersionInfo, mViewVersionLine);
        updateTabStyle(mLayoutFeedbackInfo, mTvFeedbackInfo, mViewFeedbackLine);
        Log.debug(
                "UserCenterActivity",
                v.getResources().getResourceEntryName(v.getId()) + v.isFocused() + v.isSelected());
    }

    /**
     * Focus takes precedence over selection. A focused tab is bold white with its underline
     * hidden. A selected but unfocused tab is bold in color_0093fb with the underline shown. Any
     * other tab is plain white with no underline.
     */
    private void updateTabStyle(RelativeLayout layout, TextView tvText, View selectedView) {
        int colorId;
        if (layout.isFocused()) {
            selectedView.setVisibility(View.GONE);
            tvText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            colorId = AppResHelper.getColor(R.color.white);
        } else if (layout.isSelected()) {
            selectedView.setVisibility(View.VISIBLE);
            tvText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            colorId = AppResHelper.getColor(R.color.color_0093fb);
        } else {
            selectedView.setVisibility(View.GONE);
            tvText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            colorId = AppResHelper.getColor(R.color.white);
        }
        tvText.setTextColor(colorId);
    }
}
