/*
 * Carries one QR-login state, plus the code id and its bitmap when a new code image is ready. The
 * fields type and qrCodeImage repeat status and qrBitmap under the names other readers use.
 */
package com.netease.cclivetv.activity.ucenter.qrlogin.event;

import android.graphics.Bitmap;

/**
 * 二维码登录状态事件。LoginManager 与 LoginController 发出，登录界面订阅。
 * Each state has one value; the other names are the spellings the posters and the two screens use.
 */
public class QrLoginEvent {

    public static final int STATUS_IMAGE = 0;
    public static final int STATUS_NETWORK_ERROR = 1;
    public static final int STATUS_SERVER_ERROR = 2;
    public static final int STATUS_CODE_ERROR = 3;
    public static final int STATUS_SUCCESS = 4;

    public static final int IMAGE_READY = STATUS_IMAGE;
    public static final int NETWORK_ERROR = STATUS_NETWORK_ERROR;
    public static final int SERVER_ERROR = STATUS_SERVER_ERROR;
    public static final int CODE_ERROR = STATUS_CODE_ERROR;
    public static final int SCAN_SUCCESS = STATUS_SUCCESS;

    /**
     * Aliases share numbers, e.g. FetchCodeSuccess, IMAGE_READY and STATUS_IMAGE are all 0, so a
     * switch can use only one of them as a case label.
     */
    public static final int FetchCodeSuccess = STATUS_IMAGE;
    public static final int FetchCodeFail = STATUS_NETWORK_ERROR;
    public static final int ERROR_NETWORK = STATUS_NETWORK_ERROR;
    public static final int LoginFail = STATUS_SERVER_ERROR;
    public static final int ERROR_SERVER = STATUS_SERVER_ERROR;
    public static final int QrExpire = STATUS_CODE_ERROR;
    public static final int CodeSuccess = STATUS_SUCCESS;

    public final int status;
    public final int type;
    public final String qrCodeId;
    public final Bitmap qrBitmap;
    public final Bitmap qrCodeImage;

    /**
     * For states without an image: the id and both bitmap fields are null.
     */
    public QrLoginEvent(int status) {
        this(status, null, null);
    }

    public QrLoginEvent(int status, String qrCodeId, Bitmap qrBitmap) {
        this.status = status;
        // Both pairs take the same arguments, so either name gives the same value.
        this.type = status;
        this.qrCodeId = qrCodeId;
        this.qrBitmap = qrBitmap;
        this.qrCodeImage = qrBitmap;
    }
}
