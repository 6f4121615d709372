/*
 * Shows either a QR login panel or the signed-in user's portrait and nickname, chosen by
 * refreshLoginState from LoginController's login state. The fragment listens on EventBus for QR,
 * login and user-detail events on the main thread, and each event redraws the panel. While logged
 * out, it requests a QR code id and shows a spinner until a QrLoginEvent arrives. An image event
 * then starts the auth check through LoginManager. onViewCreated must bind views, register for
 * events and create the loading animation before the first refresh, and onDestroy undoes the
 * registration and stops the animation.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DialogUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.ucenter.qrlogin.event.QrLoginEvent;
import com.netease.cclivetv.activity.ucenter.login.manager.LoginManager;
import com.netease.cclivetv.activity.ucenter.agreement.UserAgreementDialogFragment;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.uinfo.UserDetailEvent;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.UserSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoFragment extends Fragment {
    @BindView(R.id.layout_login)
    public View layoutLogin;
    @BindView(R.id.layout_user_info)
    public View layoutUserInfo;

    @BindView(R.id.layout_qrlogin_result)
    public View layoutQrLoginResult;
    @BindView(R.id.iv_login_state)
    public ImageView ivQrLoginState;
    @BindView(R.id.tv_login_state)
    public TextView tvQrLoginState;
    @BindView(R.id.tv_login_state_tips)
    public TextView tvQrLoginStateTips;
    @BindView(R.id.tv_refresh)
    public TextView tvRefresh;
    @BindView(R.id.iv_qrcode_image)
    public ImageView ivQrCodeImage;
    @BindView(R.id.view_loading)
    public View viewLoading;

    @BindView(R.id.iv_user_portrait)
    public ImageView ivUserPortrait;
    @BindView(R.id.tv_nickname)
    public TextView tvNickName;
    @BindView(R.id.tv_logout)
    public TextView tvLogOut;

    /**
     * Runs the QR auth check. Its callbacks are cleared before each manual refresh and on destroy.
     */
    private LoginManager qrLoginController = new LoginManager();

    private Animation loadingAnimation;
    /**
     * When true, each result panel moves focus to the refresh button as it appears. It is set from
     * outside through setFocusRefresh.
     */
    boolean focusRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        qrLoginController.clearCallbacks();
        loadingAnimation.cancel();
        viewLoading.clearAnimation();
        EventBusUtils.unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QrLoginEvent event) {
        showLoading(false);
        ivQrCodeImage.setVisibility(View.VISIBLE);
        if (event.status == QrLoginEvent.STATUS_IMAGE) {
            ivQrCodeImage.setImageBitmap(event.qrBitmap);
            layoutQrLoginResult.setVisibility(View.GONE);
            tvRefresh.setVisibility(View.GONE);
            qrLoginController.checkQrCodeAuth(event.qrCodeId, false);
        } else if (event.status == QrLoginEvent.STATUS_SERVER_ERROR || event.status == QrLoginEvent.STATUS_NETWORK_ERROR) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            if (focusRefresh) {
                tvRefresh.requestFocus();
            }
            if (event.status == QrLoginEvent.STATUS_SERVER_ERROR) {
                tvQrLoginState.setText(R.string.text_qrlogin_fail_server_error);
            } else {
                tvQrLoginState.setText(R.string.text_network_error);
            }
            tvQrLoginStateTips.setText(R.string.text_qrlogin_fail_tips);
            ivQrLoginState.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_fail));
        } else if (event.status == QrLoginEvent.STATUS_CODE_ERROR) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            if (focusRefresh) {
                tvRefresh.requestFocus();
            }
            tvQrLoginState.setText(R.string.text_qrlogin_fail_code_error);
            tvQrLoginStateTips.setText(R.string.text_qrlogin_fail_tips);
            ivQrLoginState.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_fail));
        } else if (event.status == QrLoginEvent.STATUS_SUCCESS) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            if (focusRefresh) {
                tvRefresh.requestFocus();
            }
            tvQrLoginState.setText(R.string.text_qrlogin_success);
            tvQrLoginStateTips.setText(R.string.text_qrlogin_success_tips);
            ivQrLoginState.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_success));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.type == LoginEvent.Type.LOGIN_SUCCESS) {
            refreshLoginState(false);
        } else if (event.type == LoginEvent.Type.LOGIN_FAILURE) {
            if (event.isLoginFailure()) {
                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.STATUS_NETWORK_ERROR));
            } else {
                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.STATUS_SERVER_ERROR));
            }
        } else if (event.type == LoginEvent.Type.LOGOUT) {
            refreshLoginState(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent userDetailEvent) {
        refreshLoginState(false);
    }

    /**
     * When logged in, it shows the user panel with portrait and nickname, and it also fetches
     * fresh user details only when focusLogin is true. When logged out, it shows the login panel,
     * starts the spinner and asks for a new QR code id. showLoading needs loadingAnimation, so
     * this method depends on onViewCreated having created it.
     */
    private void refreshLoginState(boolean focusLogin) {
        if (LoginController.getInstance().isLoggedIn()) {
            layoutUserInfo.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(View.GONE);
            // The portrait loads only when a valid URL is stored; otherwise the image view keeps
            // whatever it showed before.
            if (StringUtils.isValid(UserSettings.getUserPUrl())) {
                ImageLoader.displayByType(AppContext.getInstance(), UserSettings.getUserPType(), UserSettings.getUserPUrl(), ivUserPortrait);
            }
            // The nickname passes through StringUtils.truncate with a limit of 10.
            tvNickName.setText(StringUtils.truncate(UserSettings.getUserNickname(), 10));
            if (focusLogin) {
                UserInfoManager.getInstance().fetchUserDetail();
            }
        } else {
            layoutUserInfo.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.VISIBLE);
            showLoading(true);
            LoginManager.requestQrCodeId();
        }
    }

    private void showLoading(boolean visible) {
        // The animation is reset before it starts, so it plays from the beginning each time the
        // spinner is shown. Hiding cancels the animation and clears it from the view.
        if (visible) {
            viewLoading.setVisibility(View.VISIBLE);
            viewLoading.setAnimation(loadingAnimation);
            loadingAnimation.reset();
            loadingAnimation.start();
        } else {
            loadingAnimation.cancel();
            viewLoading.setVisibility(View.GONE);
            viewLoading.clearAnimation();
        }
    }

    public void setFocusRefresh(boolean selected) {
        this.focusRefresh = selected;
    }

    @OnClick({R.id.tv_refresh, R.id.tv_logout, R.id.tv_user_agreement})
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_refresh) {
            ivQrCodeImage.setVisibility(View.GONE);
            layoutQrLoginResult.setVisibility(View.GONE);
            showLoading(true);
            qrLoginController.clearCallbacks();
            LoginManager.requestQrCodeId();
        } else if (view.getId() == R.id.tv_logout) {
            LoginController.getInstance().logout();
        } else if (view.getId() == R.id.tv_user_agreement) {
            UserAgreementDialogFragment userAgreementDialogFragment = new UserAgreementDialogFragment();
            DialogUtils.showDialog(getActivity(), getFragmentManager(), userAgreementDialogFragment, UserAgreementDialogFragment.class.getSimpleName());
        }
    }

    @OnFocusChange({R.id.tv_refresh, R.id.tv_logout, R.id.tv_user_agreement})
    public void onFocasChange(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        EventBusUtils.register(this);

        loadingAnimation = AnimationFactory.createLoadingAnimation();
        viewLoading.setAnimation(loadingAnimation);

        refreshLoginState(true);
    }
}
