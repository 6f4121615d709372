/*
 * Carries one update-check or download state, with a progress value for download progress. The
 * second group of constants gives other names for the same numbers.
 */
package com.netease.cclivetv.activity.ucenter.update.event;

/**
 * 版本更新状态事件。UpdateManager 与 ApkDownloader 发出，VersionInfoFragment 订阅。
 * Each state has one value; the posters and the subscriber name some of them differently.
 */
public class UpdateEvent {

    public static final int CHECK_ERROR = 0;
    public static final int ALREADY_NEWEST = 1;
    public static final int CHECKING = 2;
    public static final int NO_SDCARD = 3;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_PROGRESS = 5;
    public static final int DOWNLOAD_CANCELLED = 6;
    public static final int DOWNLOAD_DONE = 7;

    /**
     * Aliases share numbers, e.g. NETWORK_ERROR is DOWNLOAD_ERROR, 4, so a switch can have only
     * one of them as a case label.
     */
    public static final int CHECK_FAILED = CHECK_ERROR;
    public static final int NO_UPDATE = ALREADY_NEWEST;
    public static final int NETWORK_ERROR = DOWNLOAD_ERROR;
    public static final int PROGRESS = DOWNLOAD_PROGRESS;
    public static final int CANCELED = DOWNLOAD_CANCELLED;

    public int state;
    /** 下载进度，0-100 */
    public float progress;

    /**
     * progress stays 0 for states that carry none.
     */
    public UpdateEvent(int state) {
        this.state = state;
    }

    public UpdateEvent(int state, float progress) {
        this.state = state;
        this.progress = progress;
    }
}
