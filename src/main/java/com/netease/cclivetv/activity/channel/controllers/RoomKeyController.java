/*
 * Routes remote-control key presses in the room to the sibling controllers that own the action
 * bar, the end-of-video recommendation bar and the exit recommendation. It looks each one up by
 * its string key through findController on every press. Only ACTION_DOWN events are handled, so a
 * press acts once and not again on release. Back works as a ladder: leave the room if the
 * recommendation bar is up, else hide the action bar, else show the exit recommendation, and leave
 * only when that is already shown.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.roomdata.RoomEnterExitManager;

public class RoomKeyController extends BaseController {

    /**
     * Each is-showing helper returns false when its controller is not registered, so a missing
     * controller never blocks the key paths below.
     */
    private boolean isRecommendShowing() {
        if (findController("controllers.RoomRecommendController") != null) {
            return ((RoomRecommendController) findController("controllers.RoomRecommendController")).isRecommendBarShown();
        }
        return false;
    }

    private boolean isExitRecommendShowing() {
        if (findController("controllers.RoomExitRecommendController") != null) {
            return ((ExitRecommendController) findController("controllers.RoomExitRecommendController")).isExitShown();
        }
        return false;
    }

    private boolean isActionBarShowing() {
        if (findController("controllers.RoomActionBarController") != null) {
            return ((RoomActionBarController) findController("controllers.RoomActionBarController")).isActionBarVisible();
        }
        return false;
    }

    @Override
    public void onRoomViewDestroy() {
        super.onRoomViewDestroy();
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_MENU:
                    // The action bar opens only when no other overlay is on screen, so Up, Down or
                    // Menu never stack it over a recommendation.
                    if (!isExitRecommendShowing() && !isRecommendShowing() && !isActionBarShowing()) {
                        manager.showActionBar(true);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right only dismisses the exit recommendation; with nothing shown the key is
                    // ignored here.
                    if (isExitRecommendShowing()) {
                        ((ExitRecommendController) findController("controllers.RoomExitRecommendController")).setExitShown(
                                false);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back leaves the room directly while the recommend bar or the exit recommendation is shown
                    if (isRecommendShowing()) {
                        RoomEnterExitManager.getInstance().exitRoom(true);
                    } else if (isActionBarShowing()) {
                        manager.showActionBar(false);
                    } else {
                        // Without an exit recommendation controller, Back does nothing at this
                        // level and the room is not left.
                        if (findController("controllers.RoomExitRecommendController") == null) {
                            return;
                        }
                        // The first Back shows the exit recommendation and returns; a second Back
                        // while it is shown falls through to exitRoom.
                        if (!isExitRecommendShowing()) {
                            ((ExitRecommendController) findController("controllers.RoomExitRecommendController"))
                                    .setExitShown(true);
                            return;
                        }
                        RoomEnterExitManager.getInstance().exitRoom(true);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
