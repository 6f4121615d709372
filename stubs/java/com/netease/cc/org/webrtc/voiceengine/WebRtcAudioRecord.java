/*
 * Stand-in for the voice SDK's WebRTC microphone recorder. It records nothing, so the call state
 * and communication mode change nothing; asked to report its state again, it tells the listener
 * it is not recording.
 */
package com.netease.cc.org.webrtc.voiceengine;

public class WebRtcAudioRecord {

    private WebRtcAudioRouting.RecordStateListener recordStateListener;

    public static void setPthoneState(boolean inCall) {
    }

    public void setRecordStateListener(WebRtcAudioRouting.RecordStateListener listener) {
        this.recordStateListener = listener;
    }

    public void setRecordInCommunicationMode(boolean communicationMode) {
    }

    public void resetRecordStateNotifyFlag() {
        if (recordStateListener != null) {
            recordStateListener.onRecordStateChanged(false);
        }
    }
}
