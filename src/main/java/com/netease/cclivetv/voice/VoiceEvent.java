/*
 * Carries a numeric voice state code posted on the EventBus.
 */
package com.netease.cclivetv.voice;

public class VoiceEvent {
    public int code;

    public VoiceEvent(int code) {
        this.code = code;
    }
}
