/*
 * Base room fragment that subclasses complete with room-exit and activity-closing behavior.
 */
package com.netease.cclivetv.activity.channel;

import com.netease.cc.rx.BaseRxFragment;

public abstract class AbstractRoomFragment extends BaseRxFragment {

    public abstract void finishChannelActivity(boolean exitRoom);

    public abstract void exitRoom(boolean exitRoom);
}
