/*
 * Shows the room's action-bar menu as a dialog fragment and hides it again 5000 ms later through
 * dismissRunnable. An EventBus event of type 35 restarts that countdown, and the video-end panel
 * appearing closes the menu early. EventBus registration happens in onViewCreated.
 * onRoomViewDestroy undoes it and cancels TCP requests tagged with this class name.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.view.View;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.utils.DialogUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.controllers.fragment.ActionBarFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActionBarController
        extends BaseController {

    private ActionBarFragment actionBarFragment;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            onActionBarShown(false);
        }
    };

    @Override
    public void onRoomViewDestroy() {
        super.onRoomViewDestroy();
        TcpHelper.getInstance().cancel("RoomActionBarController");
        EventBusUtils.unregister(this);
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        EventBusUtils.register(this);
    }

    @Override
    public void onActionBarShown(boolean shown) {
        super.onActionBarShown(shown);
        if (shown) {
            // Each show creates a new fragment. The field keeps only the latest one, which is the
            // one the hide branch dismisses.
            actionBarFragment = ActionBarFragment.newInstance();
            DialogUtils.showDialog(getActivity(), getChildFragmentManager(), actionBarFragment);
            this.postDelayed(dismissRunnable, 5000);
            UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_zhibo_caidan");
        } else {
            if (actionBarFragment != null && actionBarFragment.isAdded()) {
                // dismissAllowingStateLoss lets the hide run even after the activity has saved its
                // state, and the isAdded check skips a fragment that was already dismissed.
                actionBarFragment.dismissAllowingStateLoss();
            }
            // Clearing the pending runnable stops a manual hide from being followed by a second,
            // stale dismissal.
            this.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onEnterRoomSuccess() {
        super.onEnterRoomSuccess();
    }

    @Override
    public void onVideoEndShown(boolean shown) {
        super.onVideoEndShown(shown);
        // The video-end panel showing while the menu is up closes the menu and cancels the
        // auto-hide.
        if (actionBarFragment != null && actionBarFragment.isAdded() && shown) {
            onActionBarShown(false);
        }
    }

    /**
     * Uses isVisible, so a fragment that is added but not yet shown counts as hidden.
     */
    public boolean isActionBarVisible() {
        return actionBarFragment != null && actionBarFragment.isVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        switch (event.type) {
            case 35:
                // restart the auto-dismiss timer
                this.removeCallbacks(dismissRunnable);
                // Removing the runnable first leaves only one pending dismissal, and the 5000 ms
                // now counts from this event.
                this.postDelayed(dismissRunnable, 5000);
                break;
        }
    }
}
