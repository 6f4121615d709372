/*
 * Builds the danmaku settings page: an on/off switch plus rows for location, size, speed and
 * alpha. Each row is a group of RoomSettingButtons, and for an index in range exactly one button
 * of the row is marked selected. onViewCreated looks up the buttons and attaches one click
 * listener per row, then each init method labels its buttons and selects the index stored in
 * DanmakuConfig. A click updates the buttons through the matching select method and then stores
 * the value in DanmakuConfig. The select methods and setDanmuVisible also hand their value to the
 * RoomDanmuController on the host ChannelActivity's room fragment.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.channel.RoomFragment;
import com.netease.cclivetv.activity.channel.controllers.RoomDanmuController;
import com.netease.cclivetv.activity.channel.view.RoomSettingButton;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.prefs.DanmakuConfig;

public class DanmakuSettingsFragment extends BaseSettingsFragment{

    /**
     * Of the two switch buttons, exactly one shows as selected once setDanmuVisible has run.
     */
    private RoomSettingButton danmuOnButton;
    private RoomSettingButton danmuOffButton;
    /**
     * locationLayout, sizeLayout, speedLayout and alphaLayout are hidden and shown together by the
     * danmaku switch.
     */
    private ViewGroup locationLayout;
    private RoomSettingButton locationTopButton;
    private RoomSettingButton locationBottomButton;
    private RoomSettingButton locationFullButton;
    private ViewGroup sizeLayout;
    private RoomSettingButton sizeSmallButton;
    private RoomSettingButton sizeMiddleButton;
    private RoomSettingButton sizeBigButton;
    private ViewGroup speedLayout;
    private RoomSettingButton speedSlowButton;
    private RoomSettingButton speedNormalButton;
    private RoomSettingButton speedFastButton;
    private ViewGroup alphaLayout;
    private RoomSettingButton alphaNoneButton;
    private RoomSettingButton alpha80Button;
    private RoomSettingButton alpha60Button;
    private RoomSettingButton alpha50Button;

    /**
     * One listener handles both switch buttons, and the view id decides which was pressed. While
     * the stored shield_all_danmu flag is true, turning danmaku on is refused with a toast,
     * leaving the buttons, the stored switch and the controller unchanged. Turning it off has no
     * such check.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_danmu_switch_on:
                    // The flag is read on each click, so a change to it elsewhere applies at the
                    // next press.
                    boolean isShieldAllDanmu = AppConfig.getBooleanValue(
                            "shield_all_danmu",
                            false);
                    if (isShieldAllDanmu) {
                        String str = AppResHelper.getString2(R.string.tip_danmu_be_shield);
                        ToastUtils.showToast(AppContext.getInstance(), str, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The buttons, row visibility and controller change first, then the choice is
                    // persisted, then the analytics event is sent. Both on and off send the same
                    // event name.
                    setDanmuVisible(true);
                    DanmakuConfig.setDanmakuSwitch(AppContext.getInstance(), true);
                    UMengAnalytics.onEvent(AppContext.getInstance(),
                            "1_0_0_zhibo_menu_danmu");
                    break;
                case R.id.btn_danmu_switch_off:
                    setDanmuVisible(false);
                    DanmakuConfig.setDanmakuSwitch(AppContext.getInstance(), false);
                    UMengAnalytics.onEvent(AppContext.getInstance(),
                            "1_0_0_zhibo_menu_danmu");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Maps each location button id to index 0 (top), 1 (bottom) or 2 (full). The same index drives
     * the button state, the stored position and the controller.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_danmu_location_top:
                    selectLocation(0);
                    DanmakuConfig.setDanmakuPos(AppContext.getInstance(), 0);
                    break;
                case R.id.btn_danmu_location_bottom:
                    selectLocation(1);
                    DanmakuConfig.setDanmakuPos(AppContext.getInstance(), 1);
                    break;
                case R.id.btn_danmu_location_full:
                    selectLocation(2);
                    DanmakuConfig.setDanmakuPos(AppContext.getInstance(), 2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Size ids map to 0 small, 1 middle and 2 big. The index is shown first, then stored with
     * setDanmakuSize.
     */
    private View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_danmu_small:
                    selectSize(0);
                    DanmakuConfig.setDanmakuSize(AppContext.getInstance(), 0);
                    break;
                case R.id.btn_danmu_middle:
                    selectSize(1);
                    DanmakuConfig.setDanmakuSize(AppContext.getInstance(), 1);
                    break;
                case R.id.btn_danmu_big:
                    selectSize(2);
                    DanmakuConfig.setDanmakuSize(AppContext.getInstance(), 2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Speed ids map to 0 slow, 1 normal and 2 fast. The index is shown first, then stored with
     * setDanmakuSpeed.
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_danmu_speed_slow:
                    selectSpeed(0);
                    DanmakuConfig.setDanmakuSpeed(AppContext.getInstance(), 0);
                    break;
                case R.id.btn_danmu_speed_nomal:
                    selectSpeed(1);
                    DanmakuConfig.setDanmakuSpeed(AppContext.getInstance(), 1);
                    break;
                case R.id.btn_danmu_speed_fast:
                    selectSpeed(2);
                    DanmakuConfig.setDanmakuSpeed(AppContext.getInstance(), 2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Alpha ids map to four indexes: 0 for the no-alpha button, then 1, 2 and 3 for the 80%, 60%
     * and 50% buttons. Each is stored with setDanmakuAlpha.
     */
    private View.OnClickListener alphaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_danmu_no_alpha:
                    selectAlpha(0);
                    DanmakuConfig.setDanmakuAlpha(AppContext.getInstance(), 0);
                    break;
                case R.id.btn_danmu_alpha_80:
                    selectAlpha(1);
                    DanmakuConfig.setDanmakuAlpha(AppContext.getInstance(), 1);
                    break;
                case R.id.btn_danmu_alpha_60:
                    selectAlpha(2);
                    DanmakuConfig.setDanmakuAlpha(AppContext.getInstance(), 2);
                    break;
                case R.id.btn_danmu_alpha_50:
                    selectAlpha(3);
                    DanmakuConfig.setDanmakuAlpha(AppContext.getInstance(), 3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the button for the given location index as the only selected one and forwards the
     * index to the controller as the danmu mode. An index outside 0 to 2, such as a bad stored
     * value, leaves the buttons as they were but is still passed on.
     */
    private void selectLocation(int position) {
        switch (position) {
            case 1:
                locationTopButton.setSettingSelected(false);
                locationBottomButton.setSettingSelected(true);
                locationFullButton.setSettingSelected(false);
                break;
            case 2:
                locationTopButton.setSettingSelected(false);
                locationBottomButton.setSettingSelected(false);
                locationFullButton.setSettingSelected(true);
                break;
            case 0:
                locationTopButton.setSettingSelected(true);
                locationBottomButton.setSettingSelected(false);
                locationFullButton.setSettingSelected(false);
                break;
            default:
                break;
        }
        // This requires the fragment to be attached to a ChannelActivity; the cast fails under any
        // other host. The controller is applied only when the room fragment exists and has one
        // registered under this tag. Otherwise only the buttons change.
        RoomFragment fragment= ((ChannelActivity) getActivity()).getRoomFragment();
        if(fragment != null
                && fragment.getControllerByTag("controllers.RoomDanmuController") != null) {
            RoomDanmuController mRoomDanmuController = (RoomDanmuController) fragment.getControllerByTag("controllers.RoomDanmuController");
            mRoomDanmuController.setDanmuMode(position);
        }
    }

    /**
     * Selects one of the three size buttons for pos, and values outside 0 to 2 change no button.
     * The same pos then goes to the controller found under the RoomDanmuController tag.
     */
    private void selectSize(int pos) {
        switch (pos) {
            case 0:
                sizeSmallButton.setSettingSelected(true);
                sizeMiddleButton.setSettingSelected(false);
                sizeBigButton.setSettingSelected(false);
                break;
            case 1:
                sizeSmallButton.setSettingSelected(false);
                sizeMiddleButton.setSettingSelected(true);
                sizeBigButton.setSettingSelected(false);
                break;
            case 2:
                sizeSmallButton.setSettingSelected(false);
                sizeMiddleButton.setSettingSelected(false);
                sizeBigButton.setSettingSelected(true);
                break;
            default:
                break;
        }
        RoomFragment fragment = ((ChannelActivity) getActivity()).getRoomFragment();
        if(fragment != null
                && fragment.getControllerByTag("controllers.RoomDanmuController") != null) {
            RoomDanmuController mRoomDanmuController = (RoomDanmuController) fragment.getControllerByTag("controllers.RoomDanmuController");
            mRoomDanmuController.setDanmuSpeed(pos);
        }
    }

    /**
     * Follows the same pattern for the three speed buttons: one button is selected for 0 to 2,
     * none is touched otherwise, and pos is passed on to the tagged controller.
     */
    private void selectSpeed(int pos) {
        switch (pos) {
            case 0:
                speedSlowButton.setSettingSelected(true);
                speedNormalButton.setSettingSelected(false);
                speedFastButton.setSettingSelected(false);
                break;
            case 1:
                speedSlowButton.setSettingSelected(false);
                speedNormalButton.setSettingSelected(true);
                speedFastButton.setSettingSelected(false);
                break;
            case 2:
                speedSlowButton.setSettingSelected(false);
                speedNormalButton.setSettingSelected(false);
                speedFastButton.setSettingSelected(true);
                break;
            default:
                break;
        }
        RoomFragment fragment = ((ChannelActivity) getActivity()).getRoomFragment();
        if(fragment != null
                && fragment.getControllerByTag("controllers.RoomDanmuController") != null) {
            RoomDanmuController mRoomDanmuController = (RoomDanmuController) fragment.getControllerByTag("controllers.RoomDanmuController");
            mRoomDanmuController.setDanmuAlpha(pos);
        }
    }

    /**
     * The alpha row has four buttons, so pos runs 0 to 3 here. For example, pos 2 selects the 60%
     * button and clears the other three.
     */
    private void selectAlpha(int pos) {
        switch (pos) {
            case 0:
                alphaNoneButton.setSettingSelected(true);
                alpha80Button.setSettingSelected(false);
                alpha60Button.setSettingSelected(false);
                alpha50Button.setSettingSelected(false);
                break;
            case 1:
                alphaNoneButton.setSettingSelected(false);
                alpha80Button.setSettingSelected(true);
                alpha60Button.setSettingSelected(false);
                alpha50Button.setSettingSelected(false);
                break;
            case 2:
                alphaNoneButton.setSettingSelected(false);
                alpha80Button.setSettingSelected(false);
                alpha60Button.setSettingSelected(true);
                alpha50Button.setSettingSelected(false);
                break;
            case 3:
                alphaNoneButton.setSettingSelected(false);
                alpha80Button.setSettingSelected(false);
                alpha60Button.setSettingSelected(false);
                alpha50Button.setSettingSelected(true);
                break;
            default:
                break;
        }
        RoomFragment fragment = ((ChannelActivity) getActivity()).getRoomFragment();
        if(fragment != null
                && fragment.getControllerByTag("controllers.RoomDanmuController") != null) {
            RoomDanmuController mRoomDanmuController = (RoomDanmuController) fragment.getControllerByTag("controllers.RoomDanmuController");
            mRoomDanmuController.setDanmuSize(pos);
        }
    }

    /**
     * Shows one switch button as selected and shows or hides all four option rows with it.
     * INVISIBLE, rather than GONE, keeps the hidden rows' space in the layout, so the page does
     * not reflow when danmaku is toggled. The controller's chat switch gets the same flag.
     */
    private void setDanmuVisible(boolean visible) {
        if (visible) {
            danmuOnButton.setSettingSelected(true);
            danmuOffButton.setSettingSelected(false);
            locationLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.VISIBLE);
            alphaLayout.setVisibility(View.VISIBLE);
        } else {
            danmuOnButton.setSettingSelected(false);
            danmuOffButton.setSettingSelected(true);
            locationLayout.setVisibility(View.INVISIBLE);
            sizeLayout.setVisibility(View.INVISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            alphaLayout.setVisibility(View.INVISIBLE);
        }
        RoomFragment fragment = ((ChannelActivity) getActivity()).getRoomFragment();
        if(fragment != null
                && fragment.getControllerByTag("controllers.RoomDanmuController") != null) {
            RoomDanmuController mRoomDanmuController = (RoomDanmuController) fragment.getControllerByTag("controllers.RoomDanmuController");
            mRoomDanmuController.setChatEnabled(visible);
        }
    }

    /**
     * Labels the switch buttons and applies the stored enabled flag, which also syncs the
     * controller when the page opens. The shield_all_danmu check is not applied on this path.
     */
    private void initSwitchItems() {
        String str = AppResHelper.getString2(R.string.text_show);
        danmuOnButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_hide);
        danmuOffButton.setSettingName(str);
        setDanmuVisible(DanmakuConfig.isDanmakuEnabled(AppContext.getInstance()));
    }

    /**
     * Labels the location buttons, then restores the stored position. Calling selectLocation here
     * also pushes that value to the controller each time the view is created.
     */
    private void initLocationItems() {
        String str = AppResHelper.getString2(R.string.text_danmu_top);
        locationTopButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_danmu_bottom);
        locationBottomButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_danmu_full);
        locationFullButton.setSettingName(str);
        int pos = DanmakuConfig.getDanmakuPos(AppContext.getInstance());
        selectLocation(pos);
    }

    /**
     * Follows the same steps for the size row: label three buttons, then select the stored size.
     */
    private void initSizeItems() {
        String str = AppResHelper.getString2(R.string.text_small);
        sizeSmallButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_middle);
        sizeMiddleButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_big);
        sizeBigButton.setSettingName(str);
        int pos = DanmakuConfig.getDanmakuSize(AppContext.getInstance());
        selectSize(pos);
    }

    /**
     * Follows the same steps for the speed row, reading the stored speed.
     */
    private void initSpeedItems() {
        String str = AppResHelper.getString2(R.string.text_slow);
        speedSlowButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_speed_nomal);
        speedNormalButton.setSettingName(str);
        str = AppResHelper.getString2(R.string.text_fast);
        speedFastButton.setSettingName(str);
        int pos = DanmakuConfig.getDanmakuSpeed(AppContext.getInstance());
        selectSpeed(pos);
    }

    /**
     * The three percentage labels are fixed strings; only the no-alpha label comes from a string
     * resource.
     */
    private void initAlphaItems() {
        String str = AppResHelper.getString2(R.string.text_no_alpha);
        alphaNoneButton.setSettingName(str);
        str = "80%";
        alpha80Button.setSettingName(str);
        str = "60%";
        alpha60Button.setSettingName(str);
        str = "50%";
        alpha50Button.setSettingName(str);
        // A stored alpha index above 3 selects no button but still reaches the controller.
        int pos = DanmakuConfig.getDanmakuAlpha(AppContext.getInstance());
        selectAlpha(pos);
    }

    /**
     * Looks up every button and row container by id and attaches each row's click listener. Every
     * button id must exist in fragment_room_danmu_setting, or attaching its listener fails at once
     * with a NullPointerException. This has to run before any init or select method, since those
     * use these fields.
     */
    private void bindViews(View view) {
        danmuOnButton = (RoomSettingButton) view.findViewById(R.id.btn_danmu_switch_on);
        danmuOffButton = (RoomSettingButton) view.findViewById(R.id.btn_danmu_switch_off);
        danmuOnButton.setOnClickListener(switchClickListener);
        danmuOffButton.setOnClickListener(switchClickListener);

        locationLayout= (ViewGroup) view.findViewById(R.id.layout_danmu_setting_location);
        locationTopButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_location_top);
        locationBottomButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_location_bottom);
        locationFullButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_location_full);
        locationTopButton.setOnClickListener(locationClickListener);
        locationBottomButton.setOnClickListener(locationClickListener);
        locationFullButton.setOnClickListener(locationClickListener);

        sizeLayout= (ViewGroup) view.findViewById(R.id.layout_danmu_setting_size);
        sizeSmallButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_small);
        sizeMiddleButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_middle);
        sizeBigButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_big);
        sizeSmallButton.setOnClickListener(sizeClickListener);
        sizeMiddleButton.setOnClickListener(sizeClickListener);
        sizeBigButton.setOnClickListener(sizeClickListener);

        speedLayout= (ViewGroup) view.findViewById(R.id.layout_danmu_setting_speed);
        speedSlowButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_speed_slow);
        speedNormalButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_speed_nomal);
        speedFastButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_speed_fast);
        speedSlowButton.setOnClickListener(speedClickListener);
        speedNormalButton.setOnClickListener(speedClickListener);
        speedFastButton.setOnClickListener(speedClickListener);

        alphaLayout= (ViewGroup) view.findViewById(R.id.layout_danmu_setting_alpha);
        alphaNoneButton= (RoomSettingButton) view.findViewById(R.id.btn_danmu_no_alpha);
        alpha80Button= (RoomSettingButton) view.findViewById(R.id.btn_danmu_alpha_80);
        alpha60Button= (RoomSettingButton) view.findViewById(R.id.btn_danmu_alpha_60);
        alpha50Button= (RoomSettingButton) view.findViewById(R.id.btn_danmu_alpha_50);
        alphaNoneButton.setOnClickListener(alphaClickListener);
        alpha80Button.setOnClickListener(alphaClickListener);
        alpha60Button.setOnClickListener(alphaClickListener);
        alpha50Button.setOnClickListener(alphaClickListener);
    }

    /**
     * Takes no arguments; all initial state comes from DanmakuConfig when the view is created.
     */
    public static DanmakuSettingsFragment newInstance() {
        return new DanmakuSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This only inflates the layout; the views are looked up in onViewCreated, after the
        // fragment has its root view.
        return inflater.inflate(R.layout.fragment_room_danmu_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before initialization because the init methods call the select methods,
        // which need the bound buttons.
        bindViews(view);

        initSwitchItems();
        initLocationItems();
        initSizeItems();
        initSpeedItems();
        initAlphaItems();
    }



}
