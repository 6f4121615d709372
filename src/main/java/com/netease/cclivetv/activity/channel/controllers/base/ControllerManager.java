/*
 * Owns the room's controllers and fans host events out to them. The constructor registers a fixed
 * set of controllers into an insertion-ordered map keyed by path strings and gives each a back
 * reference. Every dispatch method then calls the matching hook on each controller in that order.
 * A main-looper Handler, created on the first postDelayed, runs delayed work for the controllers.
 * destroy ends it all: it notifies each controller, drops pending callbacks, and clears the map
 * and the host.
 */
package com.netease.cclivetv.activity.channel.controllers.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.activity.channel.controllers.ExitRecommendController;
import com.netease.cclivetv.activity.channel.controllers.RoomActionBarController;
import com.netease.cclivetv.activity.channel.controllers.RoomDanmuController;
import com.netease.cclivetv.activity.channel.controllers.RoomKeyController;
import com.netease.cclivetv.activity.channel.controllers.RoomRecommendController;
import com.netease.cclivetv.activity.channel.controllers.RoomVideoController;
import com.netease.cclivetv.activity.channel.controllers.RoomVideoLinkController;
import com.netease.cclivetv.activity.channel.controllers.RoomVoiceController;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControllerManager {

    /**
     * LinkedHashMap keeps registration order, so dispatches reach controllers in the order
     * registerControllers adds them. Registering a key again replaces the controller but keeps its
     * slot.
     */
    private Map<String, BaseController> controllers = new LinkedHashMap<>();
    private ControllerHost              host;
    private Handler                     handler;

    /**
     * Stores the controller under path and points its manager field here. Returns false only for a
     * null controller, which fails at the assert instead when assertions are enabled.
     */
    private boolean registerController(String path, BaseController controller) {
        assert controller != null;
        if (controller != null) {
            controllers.put(path, controller);
            controller.manager = this;
            return true;
        }
        return false;
    }

    /**
     * Returns true for a null runnable, a missing host, or a host without an activity. Nothing is
     * then posted for a room whose screen is gone, including after destroy nulls host.
     */
    private boolean isHostGone(Runnable runnable) {
        if (runnable == null) {
            return true;
        }

        if (getHost() == null) {
            return true;
        }

        return getHost().getActivity() == null;
    }


    public ControllerManager(ControllerHost controllerHost) {
        this.host = controllerHost;

        // Runs from the constructor, so the controllers exist before any dispatch. Calling
        // registerControllers again would replace each one with a fresh instance under the same
        // key.
        registerControllers();
    }

    /**
     * 通过Key获取Controller
     *
     * @param key key
     * @return Controller
     */
    public BaseController getController(String key) {
        // Null or empty keys return null without a map lookup. Keys must match the path strings
        // used in registerControllers, e.g. "controllers.RoomKeyEventController" for the
        // RoomKeyController.
        if (StringUtils.isEmptyOrNull(key)) {
            return null;
        }
        return controllers.get(key);
    }

    /**
     * 注册所需的Controller
     */
    public void registerControllers() {

        /** --------------------- 顶部bar & 返回键 & 推荐 ---------------------*/
        registerController("controllers.RoomActionBarController", new RoomActionBarController());

        /** --------------------- 视频控制器 ---------------------*/
        registerController("controllers.RoomVideoController", new RoomVideoController());

        /** --------------------- 键盘事件 ---------------------*/
        registerController("controllers.RoomKeyEventController", new RoomKeyController());

        /** --------------------- 弹幕控制器 ---------------------*/
        registerController("controllers.RoomDanmuController", new RoomDanmuController());

        /** --------------------- 退场推荐页控制器 ---------------------*/
        registerController("controllers.RoomExitRecommendController", new ExitRecommendController());

        /** --------------------- 直播间列表控制器 ---------------------*/
        registerController("controllers.RoomRecommendController", new RoomRecommendController());

        /** --------------------- 视频连麦控制器 ---------------------*/
        registerController("controllers.RoomVideoLinkController", new RoomVideoLinkController());

        /** --------------------- 语音连麦控制器 ---------------------*/
        registerController("controllers.RoomVoiceEngineController", new RoomVoiceController());
    }

    //controller callbacks


    public void dispatchNetworkStateChanged(int state) {
        for (BaseController controller : controllers.values()) {
            controller.onNetworkStateChanged(state);
        }
    }

    public void dispatchKeyEvent(int code, KeyEvent event) {
        for (BaseController controller : controllers.values()) {
            controller.onKeyEvent(code, event);
        }
    }

    public void dispatchRestoreState(Bundle savedInstanceState) {
        for (BaseController controller : controllers.values()) {
            controller.onRestoreState(savedInstanceState);
        }
    }

    public void dispatchViewCreated(View view, Bundle savedInstanceState) {
        for (BaseController controller : controllers.values()) {
            controller.onViewCreated(view, savedInstanceState);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        // Does nothing before the first postDelayed, because the handler is not created until
        // then.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (isHostGone(runnable)) {
            return;
        }
        if (handler == null) {
            // The handler is created lazily on the main looper, so posted runnables run on the UI
            // thread whichever thread posts them.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delay);
    }

    public void dispatchVisibleChanged(boolean visible) {
        for (BaseController controller : controllers.values()) {
            controller.onVisibleChanged(visible);
        }
    }

    public ControllerHost getHost() {
        return host;
    }

    public void showActionBar(boolean show) {
        for (BaseController controller : controllers.values()) {
            controller.onActionBarShown(show);
        }
    }

    /**
     * The order matters. Controllers get onDestroy while still registered. Then every pending
     * callback and message on the handler is removed, since a null token matches all. Finally the
     * map and host are cleared, so later dispatches reach no controller and postDelayed is
     * refused.
     */
    public void destroy() {
        for (BaseController controller : controllers.values()) {
            controller.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        controllers.clear();
        host = null;
    }

    public void dispatchVideoEndShown(boolean shown) {
        for (BaseController controller : controllers.values()) {
            controller.onVideoEndShown(shown);
        }
    }

    /**
     * The host's resume and pause reach the controllers as foreground and background.
     */
    public void dispatchResume() {
        for (BaseController controller : controllers.values()) {
            controller.onForeground();
        }
    }

    public void dispatchPause() {
        for (BaseController controller : controllers.values()) {
            controller.onBackground();
        }
    }

    /**
     * Tears down only the room view: controllers stay registered, and the handler keeps its
     * callbacks until destroy.
     */
    public void dispatchDestroyView() {
        for (BaseController controller : controllers.values()) {
            controller.onRoomViewDestroy();
        }
    }

    /**
     * The room is left: the controllers release their players for good.
     */
    public void dispatchExitRoom() {
        for (BaseController controller : controllers.values()) {
            controller.onExitRoom();
        }
    }

    public void dispatchStop() {
        for (BaseController controller : controllers.values()) {
            controller.onStop();
        }
    }

    /**
     * Calls the same onBackground hook as dispatchPause, just as dispatchForeground and
     * dispatchResume share onForeground, so a controller cannot tell which path called it.
     */
    public void dispatchBackground() {
        for (BaseController controller : controllers.values()) {
            controller.onBackground();
        }
    }

    public void dispatchForeground() {
        for (BaseController controller : controllers.values()) {
            controller.onForeground();
        }
    }

    public void dispatchEnterRoomSuccess() {
        for (BaseController controller : controllers.values()) {
            controller.onEnterRoomSuccess();
        }
    }

    /**
     * The host's start is the room view start.
     */
    public void dispatchStart() {
        for (BaseController controller : controllers.values()) {
            controller.onRoomViewStart();
        }
    }
}
