/*
 * Drives a QR-code login over HTTP and reports each outcome as a QrLoginEvent on the default
 * EventBus. requestQrCodeId fetches an id from a bracket-wrapped response, and requestQrCodeImage
 * downloads the code image for it, posting FetchCodeSuccess with the id and the decoded bitmap.
 * checkQrCodeAuth, called with that id, polls the server and reschedules itself on the main-thread
 * handler. When the auth endpoint returns account data, handleAuthResult picks a cookie fetch by
 * account type and hands the ticket, or the token and urs, to LoginController. The static steps
 * keep no state; only polling uses the instance handler, which clearCallbacks empties.
 */
package com.netease.cclivetv.activity.ucenter.login.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.FileCallback;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.utils.ClickEventCollector;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.ucenter.qrlogin.event.QrLoginEvent;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.prefs.UserSettings;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginManager {
    private static String TAG = "LoginManager";

    /**
     * File name for the downloaded image under the app's files/images directory; every download
     * targets this same name.
     */
    private static String qrCodeImgName = "qrCodeImg";

    /**
     * Bound to the main looper, so delayed polls run on the UI thread; every poll this instance
     * schedules goes through it, which lets clearCallbacks cancel them all together.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Exchanges the ticket for a session value. On retCode 201 with a non-empty ntes_sess, it
     * passes that value to LoginController.cookieToToken. Any other response posts LoginFail,
     * while transport errors post FetchCodeFail and report the failure.
     */
    private static void fetchCcCookie(final String uuid, String ticket) {
        HttpCall call =
                HttpUtils.get()
                        .url(ApiUrls.ticketLoginUrl)
                        .addParam("ticket", ticket)
                        .addParam("product", "cc")
                        .build();
        Log.debug(TAG, "getCookieForCCAcount url:" + call.getRequest().url());
        // The login-requesting flag is set before the call and cleared first thing in both
        // callbacks, so it stays set only while this request is in flight.
        HttpUtils.setLoginRequesting(true);
        call.execute(
                new HttpCallback() {
                    @Override
                    public void onError(Exception e, int statusCode) {
                        HttpUtils.setLoginRequesting(false);
                        EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.FetchCodeFail));
                        Log.e(TAG, "getCookieForCCAcount onError:" + e, true);
                        ReportUtils.reportLoginFailed(
                                AppContext.getInstance(),
                                "",
                                statusCode,
                                "getCookieForCCAcount error : " + e);
                    }

                    @Override
                    public void onResponse(JSONObject response, int statusCode) {
                        Log.debug(
                                TAG,
                                "getCookieForCCAcount onResponse retCode:"
                                        + (response != null ? response.optInt("retCode") : null));
                        Log.debug(
                                TAG,
                                "getCookieForCCAcount cookie:"
                                        + rawResponse.headers().get(""));
                        HttpUtils.setLoginRequesting(false);
                        if (response != null
                                && response.optInt("retCode") == 201
                                && StringUtils.isValid(response.optString("ntes_sess"))) {
                            LoginController.getInstance()
                                    .cookieToToken(response.optString("ntes_sess"));
                        } else {
                            EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
                        }
                    }
                });
    }

    /**
     * Requests a new QR login id with callback=true, so the body arrives wrapped as name(...). The
     * JSON between the first '(' and the last ')' is parsed, and on retCode 200 the id is read
     * from content.l.i, where content is itself a JSON string parsed a second time. For example,
     * cb({"retCode":200,"content":"{\"l\":{\"i\":\"abc\"}}"}) yields uuid abc and starts the image
     * download.
     */
    public static void requestQrCodeId() {
        HttpUtils.get()
                .url(ApiUrls.qrcodeIdUrl)
                .addParam("product", "cc")
                .addParam("callback", true)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Exception e, int statusCode) {
                                Log.debug(TAG, "requestQrCodeId onError:" + e, true);
                                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.FetchCodeFail));
                                ReportUtils.reportLoginFailed(
                                        AppContext.getInstance(),
                                        "",
                                        statusCode,
                                        "requestQrCodeId error : " + e);
                            }

                            @Override
                            public void onResponse(String response, int statusCode) {
                                Log.debug(TAG, "requestQrCodeId onResponse:" + response);
                                String uuid = "";
                                // The index test requires at least one character between the
                                // brackets: for cb(), indexOf("(")+1 is 3 and lastIndexOf(")") is
                                // 3, so it is rejected. It also rejects ")(" before substring
                                // could get a start past its end.
                                if (StringUtils.isValid(response)
                                        && response.contains("(")
                                        && response.contains(")")
                                        && response.indexOf("(") + 1
                                                < response.lastIndexOf(")")) {
                                    String json =
                                            response.substring(
                                                    response.indexOf("(") + 1,
                                                    response.lastIndexOf(")"));
                                    try {
                                        JSONObject jobj = new JSONObject(json);
                                        if (jobj.optInt("retCode") == 200
                                                && jobj.optString("content") != null) {
                                            JSONObject content =
                                                    new JSONObject(jobj.optString("content"));
                                            if (content.optJSONObject("l") != null) {
                                                uuid = content.optJSONObject("l").optString("i");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse failure only logs; uuid stays empty, so the
                                        // check below posts LoginFail.
                                        Log.debug(TAG, "requestQrCodeId onError:" + response);
                                    }
                                }
                                // An unparseable body and a reply without an id both end in
                                // LoginFail, unlike transport errors, which post FetchCodeFail.
                                if (StringUtils.isValid(uuid)) {
                                    requestQrCodeImage(uuid);
                                } else {
                                    EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
                                }
                            }
                        });
    }

    /**
     * Downloads the QR image for uuid at size 360 into files/images under qrCodeImgName and
     * decodes it. FetchCodeSuccess carries the uuid with the bitmap, so listeners get the id that
     * checkQrCodeAuth needs along with the image.
     */
    private static void requestQrCodeImage(final String uuid) {
        HttpUtils.get()
                .url(ApiUrls.generalQrcodeUrl)
                .addParam("uuid", uuid)
                .addParam("product", "cc")
                .addParam("url", "http://home.example")
                .addParam("url2", "http://home.example")
                .addParam("size", "360")
                .addParam("params", "YOUR_QR_LOGIN_PARAMS")
                .build()
                .execute(
                        new FileCallback(
                                AppContext.getInstance().getFilesDir().getAbsolutePath() + "/images",
                                qrCodeImgName) {
                            @Override
                            public void onResponse(File response, int statusCode) {
                                Log.debug(TAG, "requestQrCodeImage onResponse:" + response.getAbsolutePath());
                                Bitmap bitmap = BitmapFactory.decodeFile(response.getAbsolutePath());
                                // A 200 status is not enough on its own: a file BitmapFactory
                                // cannot decode gives a null bitmap and is treated as LoginFail.
                                if (statusCode == 200 && bitmap != null) {
                                    EventBus.getDefault()
                                            .post(new QrLoginEvent(QrLoginEvent.FetchCodeSuccess, uuid, bitmap));
                                } else {
                                    EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
                                }
                            }

                            @Override
                            public void onError(Exception e, int statusCode) {
                                Log.debug(TAG, "requestQrCodeImage onError:" + e, true);
                                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.FetchCodeFail));
                                ReportUtils.reportLoginFailed(
                                        AppContext.getInstance(),
                                        "",
                                        statusCode,
                                        "requestQrCodeImage error : " + e);
                            }
                        });
    }

    /**
     * Used for account type 3. It calls the server-supplied cross-set-cookie URL with the uuid and
     * the success and fail paths. On code "OK" with a data object, it saves data.cookie with
     * UserSettings.setLoginCookie, then logs in through LoginController.loginByToken with data.urs
     * and data.token. Any other reply posts LoginFail.
     */
    private static void fetchThirdAccountCookie(final String uuid, String url) {
        HttpCall call =
                HttpUtils.get()
                        .url(url)
                        .addParam("uuid", uuid)
                        .addParam("product", "cc")
                        .addParam("url", UrlBuilder.toApiUrl(ApiUrls.loginSuccessPath))
                        .addParam("url2", UrlBuilder.toApiUrl(ApiUrls.loginFailPath))
                        .build();
        Log.debug(TAG, "getCookieForThirdAccount url:" + call.getRequest().url());
        HttpUtils.setLoginRequesting(true);
        call.execute(
                new HttpCallback() {
                    @Override
                    public void onError(Exception e, int statusCode) {
                        HttpUtils.setLoginRequesting(false);
                        EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.FetchCodeFail));
                        Log.e(TAG, "getCookieForThirdAccount onError:" + e, true);
                        ReportUtils.reportLoginFailed(
                                AppContext.getInstance(),
                                "",
                                statusCode,
                                "getCookieForThirdAccount error : " + e);
                    }

                    @Override
                    public void onResponse(JSONObject response, int statusCode) {
                        Log.debug(
                                TAG,
                                "getCookieForThirdAccount onResponse code:"
                                        + (response != null ? response.optString("code") : null));
                        HttpUtils.setLoginRequesting(false);
                        if (response != null
                                && "OK".equals(response.optString("code"))
                                && response.optJSONObject("data") != null) {
                            String cookie = response.optJSONObject("data").optString("cookie");
                            String token = response.optJSONObject("data").optString("token");
                            String urs = response.optJSONObject("data").optString("urs");
                            UserSettings.setLoginCookie(cookie);
                            LoginController.getInstance().loginByToken(urs, token);
                        } else {
                            EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
                        }
                    }
                });
    }

    /**
     * Chooses the cookie route from accountType. Types 1 and 2 send the ticket to fetchCcCookie
     * and record login mode "scan". Type 3 sends crossSetCookieUrl to fetchThirdAccountCookie and
     * records the response's target as the mode. Any other value posts LoginFail. The click event
     * is posted in every case, with use_app "mobcc" unless type 3 replaced it, e.g. target "x"
     * gives {"object_type":"TV", "use_app":"x"}.
     */
    private static void handleAuthResult(final String uuid, JSONObject jonObj) {
        int accountType = jonObj.optInt("accountType");
        String usedApp = "mobcc";
        String url = jonObj.optString("crossSetCookieUrl");
        String ticket = jonObj.optString("ticket");
        if (accountType == 1 || accountType == 2) {
            fetchCcCookie(uuid, ticket);
            UserSettings.setLoginMode("scan");
        } else if (accountType == 3) {
            fetchThirdAccountCookie(uuid, url);
            usedApp = jonObj.optString("target");
            UserSettings.setLoginMode(usedApp);
        } else {
            EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
        }
        ClickEventCollector.postClickEvent(
                " clk_mob_14_21",
                String.format("{\"object_type\":\"TV\", \"use_app\":\"%s\"}", usedApp),
                "n3069",
                "106356");
    }

    /**
     * Passing null removes every pending poll on handler, whatever its token. A response already
     * in flight can still schedule a new poll after this.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Polls one of two endpoints for the QR id. With checkAuthOnly false it uses the status URL;
     * with true it uses the auth URL, whose 200 reply carries the account data for
     * handleAuthResult. The reply is unwrapped from its brackets as in requestQrCodeId and then
     * branched on retCode.
     */
    public void checkQrCodeAuth(final String uuid, final boolean checkAuthOnly) {
        String url =
                checkAuthOnly
                        ? ApiUrls.qrcodeAuthUrl
                        : ApiUrls.qrcodeAuthStatusUrl;
        HttpUtils.get()
                .url(url)
                .addParam("uuid", uuid)
                .addParam("product", "cc")
                .addParam("callback", true)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Exception e, int statusCode) {
                                Log.debug(TAG, "checkQrCodeAuth onError:" + e, true);
                                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.FetchCodeFail));
                                ReportUtils.reportLoginFailed(
                                        AppContext.getInstance(),
                                        "",
                                        statusCode,
                                        "checkQrCodeAuth error : " + e);
                            }

                            @Override
                            public void onResponse(String response, int statusCode) {
                                Log.debug(TAG, "checkQrCodeAuth onResponse");
                                if (StringUtils.isValid(response)
                                        && response.contains("(")
                                        && response.contains(")")
                                        && response.indexOf("(") + 1
                                                < response.lastIndexOf(")")) {
                                    String json =
                                            response.substring(
                                                    response.indexOf("(") + 1,
                                                    response.lastIndexOf(")"));
                                    try {
                                        JSONObject jobj = new JSONObject(json);
                                        int retCode = jobj.optInt("retCode");
                                        // Branch order matters: a 200 from the auth URL goes to
                                        // handleAuthResult here, while a 200 from the status URL
                                        // falls through to the 409/200 branch below.
                                        if (checkAuthOnly && retCode == 200) {
                                            handleAuthResult(uuid, jobj);
                                        } else if (retCode == 408) {
                                            if (handler != null) {
                                                handler.postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                checkQrCodeAuth(uuid, false);
                                                            }
                                                        },
                                                        1000);
                                            }
                                        } else if (retCode == 409 || retCode == 200) {
                                            EventBus.getDefault()
                                                    .post(new QrLoginEvent(QrLoginEvent.CodeSuccess));
                                            if (handler != null) {
                                                handler.postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                checkQrCodeAuth(uuid, true);
                                                            }
                                                        },
                                                        2000);
                                            }
                                        } else if (retCode == 404) {
                                            EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.QrExpire));
                                        } else {
                                            EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.LoginFail));
                                        }
                                    } catch (Exception e) {
                                        // A malformed body only logs and schedules nothing, so
                                        // polling stops without an event; a body that fails the
                                        // bracket test above likewise posts nothing.
                                        Log.debug(
                                                LoginManager.TAG,
                                                "checkQrCodeAuth onResponse:" + response);
                                    }
                                }
                            }
                        });
    }
}
