/*
 * Binds eight views of RoomVideoLinkController by resource id into its fields, casting each to
 * that field's type, and clears them again on unbind. Utils.findRequiredViewAsType throws an
 * exception naming the field when a view is missing or has another type, so the layout must
 * contain every id.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cclivetv.R;

public class RoomVideoLinkController_ViewBinding implements Unbinder {
    private RoomVideoLinkController target;

    @UiThread
    public RoomVideoLinkController_ViewBinding(RoomVideoLinkController target, View source) {
        this.target = target;

        target.mLayoutLinkVideo = Utils.findRequiredViewAsType(source, R.id.layout_link_video, "field 'mLayoutLinkVideo'", FrameLayout.class);
        target.mLinkPlayerView = Utils.findRequiredViewAsType(source, R.id.cc_link_player_view, "field 'mLinkPlayerView'", PlayerLayout.class);
        target.mCcPlayerView = Utils.findRequiredViewAsType(source, R.id.cc_player_view, "field 'mCcPlayerView'", PlayerLayout.class);
        target.mLayoutLinkVideoBuffer = Utils.findRequiredViewAsType(source, R.id.layout_link_video_buffer, "field 'mLayoutLinkVideoBuffer'", RelativeLayout.class);
        target.mImgLinkVideoTip = Utils.findRequiredViewAsType(source, R.id.img_link_video_tip, "field 'mImgLinkVideoTip'", ImageView.class);
        target.mLinkTips = Utils.findRequiredViewAsType(source, R.id.tv_link_tips, "field 'mLinkTips'", TextView.class);
        target.mTextLinkVideoTip = Utils.findRequiredViewAsType(source, R.id.text_link_video_tip, "field 'mTextLinkVideoTip'", TextView.class);
        target.mBtnReloadLink = Utils.findRequiredViewAsType(source, R.id.btn_reload_link, "field 'mBtnReloadLink'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target reference is cleared first, so a second unbind throws instead of running
        // again. Afterwards all eight view fields of the controller are null.
        RoomVideoLinkController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutLinkVideo = null;
        target.mLinkPlayerView = null;
        target.mCcPlayerView = null;
        target.mLayoutLinkVideoBuffer = null;
        target.mImgLinkVideoTip = null;
        target.mLinkTips = null;
        target.mTextLinkVideoTip = null;
        target.mBtnReloadLink = null;
    }
}
