/*
 * Tells subscribers that a channel is being left. The no-argument constructor keeps the flag
 * false, and the other constructor sets it.
 */
package com.netease.cc.common.tcp.event;

public class ExitChannelEvent {
    public boolean isKickOutChannelOrFinishChannel = false;//true时，正常退出频道或被踢处理，false时，就是简单的finishChannel

    public ExitChannelEvent() {};

    public ExitChannelEvent(boolean isKickOutChannel) {
        this.isKickOutChannelOrFinishChannel = isKickOutChannel;
    }
}
