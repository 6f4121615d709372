/*
 * Stand-in for the UMeng analytics SDK's configuration entry (com.umeng.commonsdk.UMConfigure).
 * The real SDK reports to UMeng's servers, which no machine here may reach; this one accepts the
 * app's configuration and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
