/*
 * Gives room exit a single shared path. A fragment can be bound through a weak reference, and
 * exitRoom hands the exit to that fragment; with no fragment bound, it leaves through
 * ChannelDataController if entry had succeeded. Either way it then clears the gift and tail-lamp
 * caches and posts an ExitChannelEvent carrying the force flag.
 */
package com.netease.cclivetv.activity.channel.roomdata;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.ExitChannelEvent;
import com.netease.cc.database.util.cache.DbConfigCache;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.AbstractRoomFragment;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class RoomEnterExitManager {

    private static RoomEnterExitManager instance;

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static RoomEnterExitManager getInstance() {
        if (instance == null) {
            instance = new RoomEnterExitManager();
        }
        return instance;
    }

    /**
     * Held weakly so the manager does not keep a destroyed fragment alive; getFragment returns
     * null once it has been collected.
     */
    private WeakReference<AbstractRoomFragment> fragmentRef = null;

    private void dispatchExit(boolean isForceClose) {
        AbstractRoomFragment f = getFragment();
        if (f != null) {
            // A normal exit while the channel activity is visible finishes the activity; a forced
            // exit, or one with the activity hidden, only exits the room inside the fragment.
            if (!isForceClose && AppContext.isChannelActivityVisible()) {
                f.finishChannelActivity(true);
            } else {
                f.exitRoom(true);
            }
        } else if (ChannelDataController.getInstance().isEnterSuccess()) {
            // no fragment bound: leave the room through the data controller
            ChannelDataController.getInstance().leaveRoom();
        }
    }

    private AbstractRoomFragment getFragment() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            return fragmentRef.get();
        }
        return null;
    }

    private void releaseCache() {
        DbConfigCache.clearGift();
        DbConfigCache.clearTailLamps();
    }

    public void bindFragment(AbstractRoomFragment fragment) {
        // The previous binding is always dropped first, so passing null just unbinds.
        unbindFragment();
        if (fragment != null) {
            fragmentRef = new WeakReference<AbstractRoomFragment>(fragment);
        }
    }

    public void exitRoom(boolean isForceClose) {
        dispatchExit(isForceClose);

        // Caches are cleared and the event posted even when nothing was bound and entry had not
        // succeeded.
        releaseCache();
        EventBus.getDefault().post(new ExitChannelEvent(isForceClose));
        Log.info("EnterExitRoomManager", "thread id =" + Thread.currentThread().getId(), true);
    }

    public void unbindFragment() {
        if (fragmentRef != null) {
            fragmentRef.clear();
            fragmentRef = null;
        }
    }
}
