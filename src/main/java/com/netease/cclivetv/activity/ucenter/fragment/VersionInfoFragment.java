/*
 * Shows the app version and runs a manual update check with download dialogs. Clicking the check
 * row hides its label, starts the spinner and asks UpdateManager to check. UpdateEvent messages,
 * delivered on the main thread, then show toasts, open or advance the progress dialog, or show an
 * error dialog, and most paths end in resetUpdateViews, which restores the label. The spinner's
 * visibility acts as the "check running" flag: clicks are ignored while it is visible, and
 * download events are acted on only then. The progress dialog is built lazily, reused by the
 * cancel flow and cleared on dismissal or destroy.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnLongClick;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.common.widget.CircleProgressBar;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.ucenter.update.UpdateManager;
import com.netease.cclivetv.activity.ucenter.update.event.UpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionInfoFragment extends Fragment {
    @BindView(R.id.tv_version_info)
    public TextView tvVersionInfo;
    @BindView(R.id.tv_check_update)
    public TextView tvCheckUpdate;
    @BindView(R.id.layout_check_update)
    public RelativeLayout layoutCheckUpdate;
    @BindView(R.id.view_loading)
    public View viewLoading;

    private Animation loadingAnimation;
    boolean updating = false;
    /**
     * Holds the single progress dialog. Null means none has been built yet.
     */
    private Dialog progressDialog;

    /**
     * Dismisses only if the dialog is showing, but always nulls the field, so the next
     * showProgressDialog builds a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The first call builds the dialog, routes both its cancel button and the back key to
     * showCancelDialog, focuses cancel and shows it. Later calls only move the bar. A progress of
     * 0 or less leaves the bar untouched. For example, 25 becomes updateProgress(25, 90.0), since
     * 360 * 25 / 100 = 90.
     */
    private void showProgressDialog(float progress) {
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity(), R.style.dialog_tran);
            progressDialog.setContentView(R.layout.dialog_version_update_progress);
            progressDialog.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed but the field is kept, so the confirmation dialog
                    // can show it again.
                    progressDialog.dismiss();
                    showCancelDialog();
                }
            });

            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showCancelDialog();
                }
            });

            if (progress > 0) {
                ((CircleProgressBar) progressDialog.findViewById(R.id.view_progressbar))
                        .updateProgress((int) progress, (360 * progress) / 100);
            }

            progressDialog.findViewById(R.id.txt_cancel).requestFocus();
            progressDialog.show();
        } else {
            if (progress > 0) {
                ((CircleProgressBar) progressDialog.findViewById(R.id.view_progressbar))
                        .updateProgress((int) progress, (360 * progress) / 100);
            }
        }
    }

    /**
     * Asks whether to stop the download. Its txt_cancel button really ends it: it resets the
     * views, cancels the download and drops the progress dialog. txt_confirm or the back key
     * reopens the kept progress dialog instead.
     */
    private void showCancelDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_tran);
        dialog.setContentView(R.layout.dialog_version_update_cancel);

        dialog.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetUpdateViews();
                UpdateManager.getInstance().cancelDownload();
                dismissProgressDialog();
            }
        });

        dialog.findViewById(R.id.txt_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        });

        dialog.findViewById(R.id.txt_confirm).requestFocus();
        dialog.show();
    }

    /**
     * Drops the progress dialog first, so only the one-button error dialog remains.
     */
    private void showErrorDialog() {
        dismissProgressDialog();

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_tran);
        dialog.setContentView(R.layout.dialog_version_update_error);

        dialog.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.txt_cancel).requestFocus();
        dialog.show();
    }

    /**
     * Hiding the spinner re-enables onViewClick and makes later download events ignored. Focus
     * returns to the check row.
     */
    private void resetUpdateViews() {
        loadingAnimation.cancel();
        viewLoading.clearAnimation();
        viewLoading.setVisibility(View.GONE);

        tvCheckUpdate.setVisibility(View.VISIBLE);
        layoutCheckUpdate.requestFocus();
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        viewLoading.clearAnimation();
        dismissProgressDialog();
        EventBusUtils.unregister(VersionInfoFragment.this);
    }

    /**
     * CHECK_ERROR, ALREADY_NEWEST and NO_SDCARD show a toast and then reset the views.
     * DOWNLOAD_ERROR shows the error dialog only while the spinner is visible, and otherwise
     * returns without resetting. DOWNLOAD_CANCELLED drops the progress dialog and resets. Unknown
     * states return without touching anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateEvent event) {
        if (event.state == UpdateEvent.CHECK_ERROR) {
            ToastUtils.showToast(AppContext.getInstance(),
                    R.string.text_version_check_update_error, 0);
        } else if (event.state == UpdateEvent.ALREADY_NEWEST) {
            ToastUtils.showToast(AppContext.getInstance(),
                    R.string.text_version_check_update_newest, 0);
        } else if (event.state == UpdateEvent.CHECKING) {
            // Only the views are reset below.
        } else if (event.state == UpdateEvent.NO_SDCARD) {
            ToastUtils.showToast(AppContext.getInstance(), R.string.text_notice_nosd, 0);
        } else if (event.state == UpdateEvent.DOWNLOAD_ERROR) {
            if (viewLoading.getVisibility() == View.VISIBLE) {
                showErrorDialog();
            } else {
                return;
            }
        } else if (event.state == UpdateEvent.DOWNLOAD_PROGRESS) {
            if (viewLoading.getVisibility() == View.VISIBLE) {
                showProgressDialog(event.progress);
            }

            // Returns without resetting, so the spinner stays visible during the download and
            // later progress and error events still pass the visibility check.
            return;
        } else if (event.state == UpdateEvent.DOWNLOAD_CANCELLED) {
            dismissProgressDialog();
        } else {
            return;
        }

        resetUpdateViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before registering, because event handlers read viewLoading and the
        // other fields.
        ButterKnife.bind(this, view);
        EventBusUtils.register(VersionInfoFragment.this);
        loadingAnimation = AnimationFactory.createLoadingAnimation();
        viewLoading.setAnimation(loadingAnimation);

        // Fills the version resource's format argument with the installed version name.
        tvVersionInfo.setText(AppResHelper.getString(R.string.text_version_num_info,
                DeviceUtils.getAppVersionName(AppContext.getInstance())));
    }

    @OnFocusChange(R.id.layout_check_update)
    public void onFocasChange(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
    }

    @OnClick(R.id.layout_check_update)
    public void onViewClick(View view) {
        // Starts a check only when no check is running (spinner hidden) and the animation exists,
        // so repeated clicks during a check do nothing. An analytics event is recorded for each
        // check started.
        if (view.getId() == R.id.layout_check_update && viewLoading.getVisibility() == View.GONE
                && loadingAnimation != null) {
            tvCheckUpdate.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);
            viewLoading.setAnimation(loadingAnimation);
            loadingAnimation.reset();
            loadingAnimation.start();
            UpdateManager.getInstance().checkUpdate(false);
            UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_person_banben");
        }
    }

    @OnLongClick(R.id.layout_check_update)
    public boolean onViewLongClick(View view) {
        view.getId();
        return false;
    }
}
