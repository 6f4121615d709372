/*
 * Wires a RoomVideoController's view fields to views found by id under a source view, following
 * ButterKnife's Unbinder contract. The constructor fills all fourteen fields at once through
 * findRequiredViewAsType, which throws if an id is missing or the view has another type. unbind
 * later clears the same fields. The binding holds the controller until unbind, and unbind may run
 * only once.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cclivetv.R;

public class RoomVideoController_ViewBinding implements Unbinder {
    /**
     * Set from construction until unbind; null marks the binding as cleared, which unbind checks.
     */
    private RoomVideoController target;

    /**
     * Must run on the UI thread with a view tree whose layout holds all fourteen ids; each
     * description string names the field in the error raised if its lookup fails.
     */
    @UiThread
    public RoomVideoController_ViewBinding(RoomVideoController target, View source) {
        this.target = target;

        target.mLayoutRoomVideo = Utils.findRequiredViewAsType(source, R.id.layout_room_video, "field 'mLayoutRoomVideo'", FrameLayout.class);
        target.mCcPlayerView = Utils.findRequiredViewAsType(source, R.id.cc_player_view, "field 'mCcPlayerView'", PlayerLayout.class);
        // The main and link players come from separate ids, so they are distinct PlayerLayout
        // views.
        target.mLinkPlayerView = Utils.findRequiredViewAsType(source, R.id.cc_link_player_view, "field 'mLinkPlayerView'", PlayerLayout.class);
        target.mImgChannelVideoTip = Utils.findRequiredViewAsType(source, R.id.img_channel_video_tip, "field 'mImgChannelVideoTip'", ImageView.class);
        target.mTextChannelVideoTip = Utils.findRequiredViewAsType(source, R.id.text_channel_video_tip, "field 'mTextChannelVideoTip'", TextView.class);
        target.mBtnReloadVidoe = Utils.findRequiredViewAsType(source, R.id.btn_reload_vidoe, "field 'mBtnReloadVidoe'", Button.class);
        target.mLayoutVideoBufferTip = Utils.findRequiredViewAsType(source, R.id.layout_video_buffer_tip, "field 'mLayoutVideoBufferTip'", RelativeLayout.class);
        target.mLayoutVideoBuffer = Utils.findRequiredViewAsType(source, R.id.layout_video_buffer, "field 'mLayoutVideoBuffer'", RelativeLayout.class);
        target.mTitleTips = Utils.findRequiredViewAsType(source, R.id.tv_title_tips, "field 'mTitleTips'", TextView.class);
        target.mLayoutVideoEnd = Utils.findRequiredViewAsType(source, R.id.layout_video_end, "field 'mLayoutVideoEnd'", LinearLayout.class);
        target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mTvStartTime'", TextView.class);
        target.mLayoutErrorTopBar = Utils.findRequiredViewAsType(source, R.id.layout_room_error_top_bar, "field 'mLayoutErrorTopBar'", RelativeLayout.class);
        target.mTvHotScore = Utils.findRequiredViewAsType(source, R.id.tv_hot_score, "field 'mTvHotScore'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    /**
     * Subclasses that override unbind must call this method.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local before clearing the field lets the method still null the
        // controller's views after the binding lets go of it.
        RoomVideoController target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each view field lets the view tree be freed while the controller lives on; the
        // controller must not use these fields afterwards, since they are now null.
        target.mLayoutRoomVideo = null;
        target.mCcPlayerView = null;
        target.mLinkPlayerView = null;
        target.mImgChannelVideoTip = null;
        target.mTextChannelVideoTip = null;
        target.mBtnReloadVidoe = null;
        target.mLayoutVideoBufferTip = null;
        target.mLayoutVideoBuffer = null;
        target.mTitleTips = null;
        target.mLayoutVideoEnd = null;
        target.mTvStartTime = null;
        target.mLayoutErrorTopBar = null;
        target.mTvHotScore = null;
        target.mTvTitle = null;
    }
}
