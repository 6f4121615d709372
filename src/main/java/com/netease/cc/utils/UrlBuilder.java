/*
 * Turns relative paths into full URLs on one of four service hosts and picks a development or
 * production host from ApiUrls.devMode. Values that already start with http pass through
 * unchanged.
 */
package com.netease.cc.utils;

import android.text.TextUtils;

import com.netease.cclivetv.constants.ApiUrls;

public class UrlBuilder {

    public static String toMshareUrl(String url) {
        if (!isRelativePath(url)) {
            return url;
        }

        if (ApiUrls.devMode) {
            return "http://mshare.dev.example" + url;
        } else {
            return "http://mshare.example" + url;
        }
    }

    public static String toWebUrl(String url) {
        if (!isRelativePath(url)) {
            return url;
        }

        if (ApiUrls.devMode) {
            return "http://www.dev.example" + url;
        } else {
            // Production web links use https, unlike the other production hosts.
            return "https://www.example" + url;
        }
    }

    public static String toApiUrl(String url) {
        if (!isRelativePath(url)) {
            return url;
        }

        if (ApiUrls.devMode) {
            return "http://api.dev.example" + url;
        } else {
            return "http://api.example" + url;
        }
    }

    public static String toVapiUrl(String url) {
        if (!isRelativePath(url)) {
            return url;
        }

        if (ApiUrls.devMode) {
            return "http://vapi.dev.example" + url;
        } else {
            return "http://cgi.v.example" + url;
        }
    }

    private static boolean isRelativePath(String url) {
        // Both http and https URLs count as absolute. A null or empty value counts as relative and
        // yields just the host, and a path without a leading slash is appended directly.
        return TextUtils.isEmpty(url) || !url.startsWith("http");
    }
}
