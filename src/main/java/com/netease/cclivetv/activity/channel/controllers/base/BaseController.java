/*
 * Base class for room controllers. Every lifecycle and event hook is an empty method for
 * subclasses to override, and ControllerManager calls them as it dispatches to each registered
 * controller. The manager field is set at registration and gives access to the shared main-thread
 * handler, the host and the other controllers; each helper returns null or does nothing while it
 * is unset. Rx subscriptions added here collect in one composite until clearSubscriptions.
 */
package com.netease.cclivetv.activity.channel.controllers.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseController {

    /**
     * Set by ControllerManager when the controller is registered; null before that.
     */
    public ControllerManager manager;
    private CompositeSubscription subscriptions;

    public void onRoomViewDestroy() {

    }

    public void onNetworkStateChanged(int state) {

    }

    public void onKeyEvent(int code, KeyEvent event) {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    protected void removeCallbacks(Runnable runnable) {
        if (manager != null) {
            manager.removeCallbacks(runnable);
        }
    }

    protected void postDelayed(Runnable runnable, long delay) {
        if (manager != null) {
            manager.postDelayed(runnable, delay);
        }
    }

    protected void onCommand(String command, int arg) {

    }

    /**
     * The composite is created on first use, so calling clearSubscriptions before any add does
     * nothing.
     */
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void onActionBarShown(boolean shown) {

    }

    /**
     * Looks up another controller by the key it was registered under. Returns null when there is
     * no manager or the key is unknown.
     */
    protected BaseController findController(String name) {
        return manager == null ?
               null :
               manager.getController(name);
    }

    public void onEnterRoomSuccess() {

    }

    public void onVideoEndShown(boolean shown) {

    }

    public void onStop() {

    }

    public void onVisibleChanged(boolean visible) {

    }

    public void onExitRoom() {

    }

    public void onRoomViewStart() {

    }

    public void onDestroy() {

    }

    public void onBackground() {

    }

    public void onForeground() {

    }

    protected ControllerHost getHost() {
        return manager == null ?
               null :
               manager.getHost();
    }

    /**
     * Returns null whenever the manager, the host or the host's activity is missing, so callers
     * must check the result.
     */
    protected FragmentActivity getActivity() {
        ControllerHost host = getHost();
        return host == null ?
               null :
               host.getActivity();
    }

    protected FragmentManager getChildFragmentManager() {
        ControllerHost host = getHost();
        return host == null ?
               null :
               host.getChildFragmentManager();
    }

    /**
     * CompositeSubscription.clear unsubscribes and drops every added subscription but leaves the
     * composite usable for later adds.
     */
    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }
}
