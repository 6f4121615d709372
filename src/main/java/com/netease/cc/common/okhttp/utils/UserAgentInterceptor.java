/*
 * OkHttp interceptor that adds a User-Agent header only when the request has none or an empty one,
 * leaving an existing value untouched. The value combines a device serial prefix and the app
 * version, which are looked up once and cached in fields, with the current user's uid and OkHttp's
 * own version string. The uid is read fresh on every call.
 */
package com.netease.cc.common.okhttp.utils;

import android.content.Context;

import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

public class UserAgentInterceptor implements Interceptor {
    private String serialNumber;
    private String appVersion;
    private Context context;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    private String buildUserAgent() {
        // The cache check looks only at serialNumber, so if the device id lookup comes back empty,
        // both values are looked up again on the next request.
        if (StringUtils.isEmptyOrNull(serialNumber)) {
            serialNumber = DeviceUtils.getDeviceIdPrefixed5();
            appVersion = DeviceUtils.getAppVersionName(context);
        }

        // The formatted value starts with a space, and a null uid is sent as "0".
        return String.format(" Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_tv OKHTTP/%s",
                serialNumber, appVersion, UserInfoManager.getInstance().uid == null
                        ? "0" : UserInfoManager.getInstance().uid, Version.userAgent());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (StringUtils.isEmptyOrNull(originalRequest.header("User-Agent"))) {
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", buildUserAgent())
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
        return chain.proceed(originalRequest);
    }
}
