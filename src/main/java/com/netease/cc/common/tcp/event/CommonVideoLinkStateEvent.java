/*
 * Event carrying one VideoLinkState value for a video link.
 */
package com.netease.cc.common.tcp.event;

/**
 * 连麦状态广播
 */
public class CommonVideoLinkStateEvent {

    public enum VideoLinkState {
        STARTED,  // 开始
        END // 结束
    }

    public CommonVideoLinkStateEvent(VideoLinkState videoLinkState) {
        this.videoLinkState = videoLinkState;
    }

    /**
     * Field initializers run before the constructor body, so this END default is replaced by the
     * argument even though it is declared below.
     */
    public VideoLinkState videoLinkState = VideoLinkState.END;
}
