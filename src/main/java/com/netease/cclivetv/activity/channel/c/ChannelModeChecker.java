/*
 * Classifies a channel type: only 1 and 5 count as special, while 0, 2, 3, 6 and every other value
 * give false.
 */
package com.netease.cclivetv.activity.channel.c;

public class ChannelModeChecker {
    public static boolean isSpecialChannelType(int channelType) {
        if (channelType != 0
                && channelType != 3
                && channelType != 2
                && channelType != 6) {
            return channelType == 1 || channelType == 5;
        }
        return false;
    }
}
