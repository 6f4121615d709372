/*
 * Shows a fixed-size, centered dialog with two buttons. Confirm just dismisses it. Re-enter reads
 * the previous room's ids and details from arguments copied out of the launching intent. When both
 * ids are present, it enters that room as a new task and then dismisses. Views are bound in
 * onCreateView and released in onDestroyView, and confirm takes focus once the view exists.
 */
package com.netease.cclivetv.activity.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.utils.DensityUtil;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;

public class KickoutDialogFragment extends DialogFragment {
    @BindView(R.id.tv_re_enter)
    TextView mTvReEnter;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    private Unbinder unbinder;

    /**
     * The arguments are the intent's extras, which may be null. This is why onClick checks
     * getArguments before reading from it.
     */
    public static KickoutDialogFragment newInstance(Intent intent) {
        KickoutDialogFragment kickoutDialogFragment = new KickoutDialogFragment();
        kickoutDialogFragment.setArguments(intent.getExtras());
        return kickoutDialogFragment;
    }

    @OnClick({R.id.tv_confirm, R.id.tv_re_enter})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_re_enter:
                if (getArguments() == null) {
                    return;
                }
                // A missing key falls back to −1, which the check below treats as absent.
                int roomid = getArguments().getInt("key_pre_room_id", -1);
                int channelid = getArguments().getInt("key_pre_channel_id", -1);
                // Both ids must be zero or more. For example, room 12 with channel −1 opens
                // nothing, but the dialog still dismisses.
                if (channelid > -1 && roomid > -1) {
                    new EnterRoomBuilder(getActivity())
                            .setRoomAndChannel(roomid, channelid)
                            .setAnchorCcid(getArguments().getInt("key_pre_live_ccid"))
                            .setChannelTemplateType(getArguments().getInt("key_pre_template"))
                            .setVideoTitle(getArguments().getString("key_pre_title"))
                            .setNewTask()
                            .launch();
                }
                // Dismissing with state loss allowed lets the click close the dialog even after
                // the host's state has been saved.
                dismissAllowingStateLoss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.KickOutDialog);
        //window宽高属性进行设置
        if (dialog.getWindow() != null) {
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The size is given in dp and converted to pixels, making the dialog 400 by 230 dp on
            // any screen density.
            lp.width = DensityUtil.dp2px(AppContext.getInstance(), 400);
            lp.height = DensityUtil.dp2px(AppContext.getInstance(), 230);
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kick_out, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Swallowing the exception makes a repeated unbind harmless, since the binding throws
            // once it has already been cleared.
            try {
                unbinder.unbind();
            } catch (IllegalStateException ignore) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus starts on confirm, so D-pad navigation begins on the button that only closes the
        // dialog.
        mTvConfirm.requestFocus();
    }
}
