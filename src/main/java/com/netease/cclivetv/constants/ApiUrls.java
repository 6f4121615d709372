/*
 * Central table of server endpoints and the TCP host and port, held in public static fields that
 * other classes read directly. Full URLs, the port and the host differ between production and
 * development; applyEnvironment switches them from devMode, and the static block runs it once at
 * class load. Fields ending in Path are relative and are not touched by applyEnvironment. Changing
 * devMode later has no effect until applyEnvironment is called again.
 */
package com.netease.cclivetv.constants;

import java.util.Random;

public class ApiUrls {
    // 是否为开发环境
    public static boolean devMode = false;
    /**
     * Production TCP hosts; outside development mode pickHost returns one of these at random on
     * each call.
     */
    private static final String[] hostCandidates = new String[]{"203.0.113.36","203.0.113.38","203.0.113.39","203.0.113.77","203.0.113.78"};
    /**
     * This runs before the static block, which calls pickHost again through applyEnvironment, so
     * class loading picks a host twice and the second pick is kept.
     */
    public static String host = pickHost();
    public static int port = 8080;

    /**
     * These inline values match the production branch of applyEnvironment, and the static block
     * reassigns them right away, so the branch values are what callers actually see.
     */
    public static String errorReportUrl = "http://mmonitor.live.example/error/report";

    public static String uploadLinkUrl = "http://msdk.live.example/msdk/get_upload_link";
    // 获取文件上传token、bucket等信息的接口
    public static String s3StoreInfoUrl = "http://api.live.example/v1/s3store/info";

    //检查升级
    public static String versionUrl = "http://mversion.live.example/cctvversion";

    public static String debugReportUrl = "http://mmonitor.live.example/debug/report";

    // Mobile 端评论单词过滤接口
    public static String wordFilterUrl = "http://mega.live.example/wordfilter/validate";
    public static String anchorUvUrl = "http://cgi.v.live.example/api/anchoruv";

    // 检查用户是否登录cc
    public static String loginCheckUrl = "https://api.live.example/v1/moblogin/check";

    //获取手机直播地址
    public static String mobileLinkUrl = "http://mlbs.live.example/mlbs/getmoblink";

    // 二维码登录接口
    public static String qrcodeIdUrl = "http://q.reg.example/qrcode/getqrcodeid";
    public static String generalQrcodeUrl = "http://q.reg.example/qrcode/getGeneralUrlQrcode";
    public static String qrcodeAuthStatusUrl = "http://q.reg.example/qrcode/qrcodeauthstatus";
    public static String qrcodeAuthUrl = "http://q.reg.example/qrcode/qrcodeauth";
    public static String ticketLoginUrl = "https://reg.example/services/ticketloginForZJ";

    //token注入相关登录接口
    public static String loginSuccessPath = "/v1/baseoauth/loginsuccess/androidtv";
    /**
     * These login paths carry no host and stay the same in both environments.
     */
    public static String loginFailPath = "/v1/baseoauth/loginfail/androidtv";
    public static String cookieLoginPath = "/v1/baseoauth/cookielogin/androidtv";
    public static String loginFailPathAlt = "/v1/baseoauth/loginfail/androidtv";

    // jwt相关
    public static String jwtUrl = "http://api.live.example/v1/jwt";
    public static String deviceLevelUrl = "http://cgi.v.live.example/api/req_mobile_device_level";
    public static String nsepBaseUrl = "http://203.0.113.149/nsep/";
    public static String audioStreamPath = "/api/getaudiostream/";
    public static String videoPlayPath = "/video_play_url_mobile/";
    public static String downloadLinkUrl = "http://dnlive.cdn.example/dlhdlget";

    // cctv api 开始
    public static String navigationTabsPath = "/v1/mandroidtv/get_navigation_tabs";
    /**
     * These relative API paths are joined to a base elsewhere and are the same in every
     * environment.
     */
    public static String followLivesPath = "/v1/mandroidtv/follow/lives";
    public static String historyListPath = "/v1/mandroidtv/historylist";
    public static String allCategoriesPath = "/v1/mandroidtv/get_all_categorys";
    public static String liveByTagPath = "/v1/mandroidtv/get_live_by_tag";
    public static String allLivePath = "/v1/mandroidtv/get_all_live";
    public static String hotRecPath = "/v1/mandroidtv/get_hot_rec";
    public static String searchLivePath = "/v1/mandroidtv/search_live";
    public static String searchHotPath = "/v1/searchsuggest/searchhot/";
    // cctv api 结束

    // mshare api 开始
    public static String allVersionPath = "/mshare/allversion";
    public static String proxyToUrlPath = "/mshare/proxy_to_url";
    // mshare api 结束

    static {
        // Static initialization runs in textual order, so this runs after all the field
        // initializers above and its environment branch wins.
        applyEnvironment();
    }

    /**
     * Reassigns each environment-dependent field from devMode. Fields not listed here keep a
     * single value in both modes: the Path fields, the qrcode and ticket login URLs, and
     * downloadLinkUrl.
     */
    public static void applyEnvironment() {
        if (devMode) {
            uploadLinkUrl = "http://msdk.dev.live.example/msdk/get_upload_link";
            errorReportUrl = "http://mmonitor.dev.live.example/error/report";
            s3StoreInfoUrl = "http://api.dev.live.example/v1/s3store/info";
            versionUrl = "http://mversion.dev.live.example/cctvversion";
            debugReportUrl = "http://mmonitor.dev.live.example/debug/report";
            wordFilterUrl = "http://192.168.229.156/wordfilter/validate";
            anchorUvUrl = "http://192.168.229.163:5566/api/anchoruv";
            loginCheckUrl = "http://192.168.229.158:9999/v1/moblogin/check";
            // The development server listens on a different TCP port; the production branch sets
            // 8080 again.
            port = 4600;
            mobileLinkUrl = "http://mlbs.dev.live.example/mlbs/getmoblink";
            jwtUrl = "http://api.dev.live.example/v1/jwt";
            deviceLevelUrl = "http://vapi.dev.live.example/api/req_mobile_device_level";
            nsepBaseUrl = "http://res.live.example/webcc/portrait/nsep/";
        } else {
            uploadLinkUrl = "http://msdk.live.example/msdk/get_upload_link";
            errorReportUrl = "http://mmonitor.live.example/error/report";
            s3StoreInfoUrl = "http://api.live.example/v1/s3store/info";
            versionUrl = "http://mversion.live.example/cctvversion";
            debugReportUrl = "http://mmonitor.live.example/debug/report";
            wordFilterUrl = "http://mega.live.example/wordfilter/validate";
            anchorUvUrl = "http://cgi.v.live.example/api/anchoruv";
            loginCheckUrl = "https://api.live.example/v1/moblogin/check";
            port = 8080;
            mobileLinkUrl = "http://mlbs.live.example/mlbs/getmoblink";
            jwtUrl = "http://api.live.example/v1/jwt";
            deviceLevelUrl = "http://cgi.v.live.example/api/req_mobile_device_level";
            nsepBaseUrl = "http://203.0.113.149/nsep/";
        }
        // The host is picked last, after the port, so both come from the same mode.
        host = pickHost();
    }

    /**
     * In development mode this always returns the one fixed host; otherwise it returns a random
     * candidate.
     */
    public static String pickHost() {
        if(devMode){
            return "192.168.45.144";
        }
        // 默认随机选择一个ip
        int length = hostCandidates.length;
        // nextInt can be negative, so the remainder lies between -(length-1) and length-1, and abs
        // folds it into a valid index. For example, -7 with 5 candidates gives -2, which becomes
        // index 2.
        int randomIndex = Math.abs(new Random().nextInt() % length);
        return hostCandidates[randomIndex];
    }
}
