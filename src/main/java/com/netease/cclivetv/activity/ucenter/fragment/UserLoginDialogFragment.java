/*
 * Shows a centered QR-code login dialog and drives it from event-bus messages. onViewCreated binds
 * the views, registers for events, starts the loading spinner and asks LoginManager for a QR code
 * id. Each QrLoginEvent, delivered on the main thread, replaces the spinner with either the code
 * image or a result panel whose refresh button takes focus. LoginEvent failures are re-posted as
 * QrLoginEvent errors, so both paths share one error display, and a login success closes the
 * dialog. Refresh repeats the request, and onDestroy clears the helper's callbacks, stops the
 * animation and unregisters.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DialogUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.ucenter.qrlogin.event.QrLoginEvent;
import com.netease.cclivetv.activity.ucenter.login.manager.LoginManager;
import com.netease.cclivetv.activity.ucenter.agreement.UserAgreementDialogFragment;
import com.netease.cclivetv.controller.login.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserLoginDialogFragment extends DialogFragment {
    /**
     * Created in onViewCreated. setLoading and onDestroy dereference it without a null check, so
     * they may only run after onViewCreated has set it.
     */
    private Animation loadingAnimation;
    /**
     * This instance runs the auth check and clearCallbacks. The code id itself is requested
     * through the static LoginManager.requestQrCodeId.
     */
    private LoginManager qrLoginHelper = new LoginManager();

    @BindView(R.id.layout_login)
    public View layoutLogin;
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
    @BindView(R.id.tv_user_agreement)
    public TextView tvUserAgreement;

    // Underlines and colors the text after the first 8 characters depending on selection.
    private void updateAgreementText() {
        // A new SpannableString is built on each call, so spans from earlier focus changes never
        // pile up. Index 8 must not exceed the string length, or setSpan throws. With a
        // 20-character string, characters 8 to 19 are styled.
        SpannableString spannableString = new SpannableString(
                AppResHelper.getString(R.string.text_login_more_tips));
        // Both branches underline the same range. Only the color differs: color_0093fb while the
        // view is selected, which onFocusChange sets from focus, and color_60p_FFFFFF otherwise.
        if (tvUserAgreement.isSelected()) {
            spannableString.setSpan(new UnderlineSpan(), 8, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(AppResHelper.getColor(R.color.color_0093fb)), 8,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new UnderlineSpan(), 8, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(AppResHelper.getColor(R.color.color_60p_FFFFFF)), 8,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvUserAgreement.setText(spannableString);
    }

    /**
     * Passing true shows the view, reattaches the animation and reset() replays it from the start.
     * Passing false cancels it, hides the view and detaches it. The spinner is turned on at
     * creation and on refresh, and off by every QrLoginEvent.
     */
    private void setLoading(boolean loading) {
        if (loading) {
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

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is sized to its content and centered, and a touch outside the dialog cancels
        // it.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragment);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the view in its dialog itself.
        return inflater.inflate(R.layout.fragment_user_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's callbacks and stops the spinner, then unregisters from the event
        // bus.
        qrLoginHelper.clearCallbacks();
        loadingAnimation.cancel();
        viewLoading.clearAnimation();
        EventBusUtils.unregister(UserLoginDialogFragment.this);
    }

    /**
     * Whatever its type, every QrLoginEvent first reveals the image view and stops the spinner.
     * IMAGE_READY then shows the bitmap, hides the result panel and refresh, and starts the auth
     * check for event.qrCodeId. Error and success types show the result panel and focus refresh,
     * so the remote's OK key retries. Types not listed here get only the first two steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QrLoginEvent event) {
        ivQrCodeImage.setVisibility(View.VISIBLE);
        setLoading(false);

        if (event.type == QrLoginEvent.IMAGE_READY) {
            ivQrCodeImage.setImageBitmap(event.qrCodeImage);
            layoutQrLoginResult.setVisibility(View.GONE);
            tvRefresh.setVisibility(View.GONE);
            qrLoginHelper.checkQrCodeAuth(event.qrCodeId, false);
        } else if (event.type == QrLoginEvent.SERVER_ERROR ||
                event.type == QrLoginEvent.NETWORK_ERROR) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.requestFocus();
            // SERVER_ERROR and NETWORK_ERROR share this panel. Only the headline string differs.
            tvQrLoginState.setText(event.type == QrLoginEvent.SERVER_ERROR ?
                    R.string.text_qrlogin_fail_server_error : R.string.text_network_error);
            tvQrLoginStateTips.setText(R.string.text_qrlogin_fail_tips);
            ivQrLoginState.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_fail));
        } else if (event.type == QrLoginEvent.CODE_ERROR) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.requestFocus();
            tvQrLoginState.setText(R.string.text_qrlogin_fail_code_error);
            tvQrLoginStateTips.setText(R.string.text_qrlogin_fail_tips);
            ivQrLoginState.setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_fail));
        } else if (event.type == QrLoginEvent.SCAN_SUCCESS) {
            layoutQrLoginResult.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.requestFocus();
            tvQrLoginState.setText(R.string.text_qrlogin_success);
            tvQrLoginStateTips.setText(R.string.text_qrlogin_success_tips);
            ivQrLoginState
                    .setImageDrawable(AppResHelper.getDrawable(R.drawable.icon_qrlogin_success));
        }
    }

    /**
     * LOGIN_SUCCESS shows a toast and dismisses with dismissAllowingStateLoss, which does not
     * throw if state has already been saved. LOGIN_FAILURE becomes NETWORK_ERROR when
     * isLoginFailure() is true and SERVER_ERROR otherwise. The new event is posted to the default
     * bus and comes back through onEvent(QrLoginEvent) above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.type == LoginEvent.Type.LOGIN_SUCCESS) {
            ToastUtils.showToast(AppContext.getInstance(), "登录成功", 0);
            dismissAllowingStateLoss();
        } else if (event.type == LoginEvent.Type.LOGIN_FAILURE) {
            if (event.isLoginFailure()) {
                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.NETWORK_ERROR));
            } else {
                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.SERVER_ERROR));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. Views must be bound before registering, because the handlers touch
        // them. The animation must exist before setLoading(true) uses it.
        ButterKnife.bind(this, view);
        EventBusUtils.register(UserLoginDialogFragment.this);
        loadingAnimation = AnimationFactory.createLoadingAnimation();
        viewLoading.setAnimation(loadingAnimation);

        layoutLogin.setVisibility(View.VISIBLE);
        setLoading(true);

        LoginManager.requestQrCodeId();
    }

    /**
     * Selection mirrors focus on both views. Only the agreement text needs its spans rebuilt to
     * switch color.
     */
    @OnFocusChange({R.id.tv_refresh, R.id.tv_user_agreement})
    public void onFocusChange(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (view.getId() == R.id.tv_user_agreement) {
            updateAgreementText();
        }
    }

    /**
     * Refresh hides the old image and result, and drops the helper's callbacks from the previous
     * code before requesting a new id. The spinner stays up until the next QrLoginEvent. The
     * agreement view opens a child dialog tagged with its class's simple name.
     */
    @OnClick({R.id.tv_refresh, R.id.tv_user_agreement})
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_refresh) {
            ivQrCodeImage.setVisibility(View.GONE);
            layoutQrLoginResult.setVisibility(View.GONE);
            qrLoginHelper.clearCallbacks();
            setLoading(true);
            LoginManager.requestQrCodeId();
        } else if (view.getId() == R.id.tv_user_agreement) {
            DialogUtils.showDialog(getActivity(), getChildFragmentManager(),
                    new UserAgreementDialogFragment(),
                    UserAgreementDialogFragment.class.getSimpleName());
        }
    }
}
