/*
 * Lets the user choose between hard and soft decoding in the channel's settings panel.
 * onViewCreated finds the two RoomSettingButton rows, gives both one shared click listener, then
 * initSettings checks the current choice read from AppConfig. A click moves the check mark,
 * records an analytics event and passes the flag to the room's RoomVideoController through
 * notifyHardDecode. Each branch that changes the rows checks one of them and clears the other.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.channel.RoomFragment;
import com.netease.cclivetv.activity.channel.controllers.RoomVideoController;
import com.netease.cclivetv.activity.channel.view.RoomSettingButton;

public class MoreSettingsFragment extends BaseSettingsFragment {

    /**
     * Set in onViewCreated; the click listener and initSettings both expect these two fields to be
     * set already.
     */
    private RoomSettingButton hardDecodeButton;
    private RoomSettingButton softDecodeButton;

    public static MoreSettingsFragment newInstance() {
        MoreSettingsFragment fragment = new MoreSettingsFragment();
        return fragment;
    }

    /**
     * The host activity is cast to ChannelActivity without a check, so this fragment must live
     * inside one. If the room fragment or its controller (looked up by tag) is missing, the flag
     * is dropped and nothing happens. The flag goes to setFullScreen unchanged.
     */
    private void notifyHardDecode(boolean isHardDecode){
        ChannelActivity activity = (ChannelActivity) getActivity();
        RoomFragment roomFragment = activity.getRoomFragment();
        if (roomFragment != null && roomFragment.getControllerByTag("controllers.RoomVideoController") != null) {
            ((RoomVideoController) (roomFragment.getControllerByTag("controllers.RoomVideoController"))).setFullScreen(isHardDecode);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays false for the soft-decode row and for any other view id, so such a click still
            // notifies the controller with false while leaving the rows as they were.
            boolean isHardDecode = false;
            switch (view.getId()) {
                case R.id.btn_hard_decode:
                    hardDecodeButton.setSettingSelected(true);
                    softDecodeButton.setSettingSelected(false);
                    UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_zhibo_menu_hard");
                    isHardDecode = true;
                    break;
                case R.id.btn_soft_decode:
                    hardDecodeButton.setSettingSelected(false);
                    softDecodeButton.setSettingSelected(true);
                    UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_zhibo_menu_hard");
                    break;
            }

            notifyHardDecode(isHardDecode);
        }
    };

    private void initSettings() {
        hardDecodeButton.setSettingName(AppResHelper.getString2(R.string.text_hard_decode));
        softDecodeButton.setSettingName(AppResHelper.getString2(R.string.text_soft_decode));
        boolean isHardDeCode;
        // When getBoolSetting returns false, the stored secondary flag is ignored and hard
        // decoding is shown as the default.
        if (AppConfig.getBoolSetting(AppContext.getInstance())) {
            isHardDeCode = AppConfig.getSecondaryFlag(AppContext.getInstance());
        } else {
            isHardDeCode = true;
        }
        if (isHardDeCode) {
            hardDecodeButton.setSettingSelected(true);
            softDecodeButton.setSettingSelected(false);
        } else {
            hardDecodeButton.setSettingSelected(false);
            softDecodeButton.setSettingSelected(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_more_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hardDecodeButton = (RoomSettingButton) view.findViewById(R.id.btn_hard_decode);
        softDecodeButton = (RoomSettingButton) view.findViewById(R.id.btn_soft_decode);
        hardDecodeButton.setOnClickListener(clickListener);
        softDecodeButton.setOnClickListener(clickListener);
        // Must come after the findViewById calls above, because initSettings writes to both
        // buttons.
        initSettings();
    }
}
