/*
 * Shows the stream quality choices for the current room and switches between them. onViewCreated
 * binds four RoomSettingButton rows, registers on the event bus and takes the VbrModel from the
 * room's RoomVideoController. updateVbrModel then shows only the supported qualities, labels them
 * and checks the selected one. Later models arrive through onEvent as event type 31. A click
 * writes the chosen quality into the model, redraws the rows and asks the controller to switch via
 * switchVbr. Registration runs from onViewCreated to onDestroyView, so updates only reach the
 * fragment while its buttons exist.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.channel.RoomFragment;
import com.netease.cclivetv.activity.channel.controllers.RoomVideoController;
import com.netease.cclivetv.activity.channel.model.VbrModel;
import com.netease.cclivetv.activity.channel.view.RoomSettingButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VbrSettingsFragment extends BaseSettingsFragment {

    /**
     * Null until a model arrives from the controller or from an event. While it is null, clicks
     * change nothing but still log the analytics event.
     */
    private VbrModel vbrModel;
    private RoomSettingButton blueButton;
    private RoomSettingButton highButton;
    private RoomSettingButton simpleButton;
    private RoomSettingButton smoothButton;
    /**
     * Set in onViewCreated and read again by applyVbrQuality on every accepted click.
     */
    private RoomFragment roomFragment;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row id maps to one quality key: blue to "blueray", high to "ultra", simple to
            // "high", smooth to "standard". An unknown id leaves the empty string, which the
            // isValid check below rejects.
            String vbr = "";
            switch (view.getId()) {
                case R.id.tv_blue_quality:
                    vbr = "blueray";
                    break;
                case R.id.tv_high_quality:
                    vbr = "ultra";
                    break;
                case R.id.tv_simple_quality:
                    vbr = "high";
                    break;
                case R.id.tv_smooth_quality:
                    vbr = "standard";
                    break;
            }
            if (StringUtils.isValid(vbr) && vbrModel != null) {
                vbrModel.mVbrSel = vbr;
                // The edited model is redrawn before the controller is called, so the check mark
                // moves even when no controller is found.
                updateVbrModel(vbrModel);
                applyVbrQuality(vbr);
            }
            UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_zhibo_menu_qingxi");
        }
    };

    private void updateVbrModel(VbrModel model) {
        // A null model keeps the previous one and leaves all rows untouched.
        if (model == null) {
            return;
        }
        this.vbrModel = model;

        // Unsupported qualities are set to GONE rather than hidden, so the remaining rows close
        // up.
        blueButton.setVisibility(model.isVbrSupport("blueray") ? View.VISIBLE : View.GONE);
        highButton.setVisibility(model.isVbrSupport("ultra") ? View.VISIBLE : View.GONE);
        simpleButton.setVisibility(model.isVbrSupport("high") ? View.VISIBLE : View.GONE);
        smoothButton.setVisibility(model.isVbrSupport("standard") ? View.VISIBLE : View.GONE);

        blueButton.setSettingName(model.getVbrCN("blueray"));
        highButton.setSettingName(model.getVbrCN("ultra"));
        simpleButton.setSettingName(model.getVbrCN("high"));
        smoothButton.setSettingName(model.getVbrCN("standard"));

        // mVbrSel must not be null here, because a switch on a null String throws
        // NullPointerException. A key outside the four leaves whatever check mark was already
        // showing.
        switch (model.mVbrSel) {
            case "blueray":
                selectButton(blueButton);
                break;
            case "ultra":
                selectButton(highButton);
                break;
            case "high":
                selectButton(simpleButton);
                break;
            case "standard":
                selectButton(smoothButton);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all four rows first, so at most one check mark is visible, then checks the given one.
     */
    private void selectButton(RoomSettingButton button) {
        blueButton.setSettingSelected(false);
        highButton.setSettingSelected(false);
        simpleButton.setSettingSelected(false);
        smoothButton.setSettingSelected(false);

        button.setSettingSelected(true);
    }

    /**
     * Relies on roomFragment having been assigned in onViewCreated. Does nothing if the room has
     * no controller under that tag.
     */
    private void applyVbrQuality(String quality) {
        if (roomFragment.getControllerByTag("controllers.RoomVideoController") != null) {
            ((RoomVideoController) (roomFragment.getControllerByTag("controllers.RoomVideoController"))).switchVbr(quality);
        }
    }

    public static VbrSettingsFragment newInstance() {
        VbrSettingsFragment fragment = new VbrSettingsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_vbr_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so no event reaches the fragment after its
        // buttons are gone.
        EventBusUtils.unregister(this);
    }

    /**
     * Delivered on the main thread, where the buttons may be changed. Event type 31 carries a
     * VbrModel in event.object; every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        switch (event.type) {
            case 31:
                VbrModel model = (VbrModel) event.object;
                updateVbrModel(model);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusUtils.register(this);
        blueButton = (RoomSettingButton) view.findViewById(R.id.tv_blue_quality);
        highButton = (RoomSettingButton) view.findViewById(R.id.tv_high_quality);
        simpleButton = (RoomSettingButton) view.findViewById(R.id.tv_simple_quality);
        smoothButton = (RoomSettingButton) view.findViewById(R.id.tv_smooth_quality);

        blueButton.setOnClickListener(clickListener);
        highButton.setOnClickListener(clickListener);
        simpleButton.setOnClickListener(clickListener);
        smoothButton.setOnClickListener(clickListener);

        // The host activity is assumed to be a ChannelActivity. Without a room fragment or
        // controller, the rows stay as inflated until an event supplies a model.
        ChannelActivity activity = (ChannelActivity) getActivity();
        roomFragment = activity.getRoomFragment();
        if (roomFragment != null && roomFragment.getControllerByTag("controllers.RoomVideoController") != null) {
            VbrModel model = ((RoomVideoController) (roomFragment.getControllerByTag("controllers.RoomVideoController"))).getVbrModel();
            updateVbrModel(model);
        }
    }
}
