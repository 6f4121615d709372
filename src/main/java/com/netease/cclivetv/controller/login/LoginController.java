/*
 * Drives account login in stages: an HTTP call trades a stored session cookie for a urs and token,
 * and a TCP request (cid 2, sid 1) logs in with them. The TCP reply is routed through one shared
 * handler: a result of 0 saves the user info and starts profile fetches; anything else, or a
 * second timeout, reports failure. Kick-out broadcasts and explicit logout both end in
 * handleLoginResult. That method is the single place where the in-memory and persisted login flags
 * change and where login events are posted on the EventBus.
 */
package com.netease.cclivetv.controller.login;

import android.support.v4.app.FragmentActivity;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpManager;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.LoginSuccessEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.DialogUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.ucenter.fragment.UserLoginDialogFragment;
import com.netease.cclivetv.activity.ucenter.qrlogin.event.QrLoginEvent;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.login.event.LoginPromptEvent;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.prefs.UserSettings;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    /**
     * Created lazily on first getInstance call, without locking.
     */
    private static LoginController instance;

    /**
     * Account name of the current attempt; cleared by cookieToToken and set by loginByToken before
     * validation, so failure reports read whichever value is current.
     */
    private String urs;
    /**
     * Retries left after a login timeout; autoLogin resets it to 1, so each auto-login allows one
     * retry.
     */
    private int retryCount = 1;
    private boolean loggedIn = false;
    /**
     * One handler serves both the login request and the kick-out broadcast. It dispatches on
     * cid/sid, and any other pair, such as the logout request 6144/8, is ignored.
     */
    private TcpResponseHandler tcpHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short cid, short sid, JsonData jsonData) {
            if (cid == 2) {
                // login response
                if (sid == 1) {
                    onRecvLoginInfo(jsonData);
                }
            } else if (cid == 6144) {
                // kicked out notification
                if (sid == 20) {
                    onKickedOut(jsonData);
                }
            }
        }

        @Override
        public void onTimeout(String tag, short cid, short sid) {
            // Only the login request's timeout matters here.
            if (2 == cid && sid == 1) {
                onLoginTimeout();
            }
        }
    };

    /**
     * The constructor registers the kick-out listener, so kick-outs are handled from the first
     * call onward.
     */
    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    private LoginController() {
        TcpHelper.getInstance()
                .recvBroadcast("TAG_UINFO",
                        (short) 6144,
                        (short) 20,
                        true,
                        tcpHandler);
    }

    /**
     * Any outcome other than LOGIN_SUCCESS, failure or logout, clears the logged-in flag. A
     * LoginEvent is always posted. LoginPromptEvent is posted only for logout code -204597, which
     * logout() uses, and not for the kick-out code -204596.
     */
    private void handleLoginResult(LoginEvent.Type loginType, int resultCode) {
        setLoggedIn(loginType == LoginEvent.Type.LOGIN_SUCCESS);
        LoginEvent.postLoginEvent(loginType, resultCode);
        if (loginType == LoginEvent.Type.LOGIN_SUCCESS) {
            EventBus.getDefault().post(LoginSuccessEvent.newInstance(null));
        }
        if (loginType == LoginEvent.Type.LOGOUT) {
            switch (resultCode) {
                case -204597:
                    EventBus.getDefault().post(new LoginPromptEvent());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the in-memory flag and the persisted login state in step.
     */
    private void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        UserSettings.setLoginState(loggedIn);
    }

    private void onRecvLoginInfo(JsonData jsonData) {
        // Missing payload is treated as a failure with code -1.
        if (jsonData == null || jsonData.mJsonData == null) {
            Log.e("LoginController", "onRecvLoginInfo jsonData is null", true);
            handleLoginResult(LoginEvent.Type.LOGIN_FAILURE, -1);
            ReportUtils.reportLoginFailed(AppContext.getInstance(), urs, -1, "扫码成功获取登录信息为空");
            return;
        }

        // Defaulting to -1 makes a reply without "result" a failure. The event carries the
        // server's code, while the report below always passes -1.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result == 0) {
            saveLoginInfo(jsonData.mJsonData);

        } else {
            handleLoginResult(LoginEvent.Type.LOGIN_FAILURE, result);
            ReportUtils.reportLoginFailed(AppContext.getInstance(), urs, -1, "扫码成功获取登录信息错误");
        }
    }

    private void onLoginTimeout() {
        // Example: after autoLogin, retryCount is 1, so the first timeout schedules a retry
        // (logged as count 0) and drops it to 0. The next timeout fails with -204595.
        if (retryCount <= 0) {
            handleLoginResult(LoginEvent.Type.LOGIN_FAILURE, -204595);
            Log.e("LoginController", "onLoginTimeout login failure", true);
        } else {
            Log.debug("LoginController", "onLoginTimeout retry count:" + (1 - retryCount));
            // The retry waits 500 ms and redoes the whole cookie exchange with whatever cookie is
            // stored at that moment.
            AppContext.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cookieToToken(UserSettings.getLoginCookie());
                    retryCount--;
                }
            }, 500);
        }
    }

    public void showLoginDialog(FragmentActivity activity) {
        // Skipped when already logged in; the dialog tag is the fragment's simple class name.
        if (!hasLoggedIn()) {
            DialogUtils.showDialog(activity,
                    activity.getSupportFragmentManager(),
                    new UserLoginDialogFragment(),
                    UserLoginDialogFragment.class.getSimpleName());
        }
    }

    /**
     * A payload-less notification is ignored, so the user stays logged in.
     */
    public void onKickedOut(JsonData jsonData) {
        if (jsonData == null || jsonData.mJsonData == null) {
            Log.e("TAG_LOGIN", "onKickedOut jsonData is null", true);
            return;
        }

        // Kick-out logs out with -204596, which does not trigger the login prompt.
        handleLoginResult(LoginEvent.Type.LOGOUT, -204596);
        UserInfoManager.getInstance().clearFollowCache();
    }

    /**
     * An empty or null cookie returns silently, without posting any event or report.
     */
    public void cookieToToken(String cookie) {
        if (StringUtils.isEmptyOrNull(cookie)) {
            return;
        }

        urs = "";

        // The cookie is sent as an NTES_SESS header built with okhttp's Cookie builder; toString
        // produces the header text.
        HttpCall call =
                HttpManager.getRequestBuilder()
                        .url(UrlBuilder.toApiUrl(ApiUrls.cookieLoginPath))
                        .header("Cookie",
                                new Cookie.Builder().name("NTES_SESS")
                                        .value(cookie)
                                        .domain("login.example")
                                        .build()
                                        .toString())
                        .build();
        Log.debug("LoginController", "cookie2token cookie:" + call.getRequest().url());
        call.enqueue(new HttpCallback() {
            @Override
            public void onError(Exception error, int errorCode) {
                Log.debug("LoginController", "cookie2token onError:" + error, true);
                EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.ERROR_NETWORK));
                ReportUtils.reportLoginFailed(AppContext.getInstance(), "", -1, "获取登录urs失败");
            }

            @Override
            public void onResponse(JSONObject json, int responseCode) {
                Log.debug("LoginController", "cookie2token onResponse:" + json.optString("code"));
                // Success requires code "OK" plus a data object. The server's fresh cookie
                // replaces the stored one before the token login, so later retries use it.
                if ("OK".equals(json.optString("code")) && json.optJSONObject("data") != null) {
                    String urs = json.optJSONObject("data").optString("urs");
                    String token = json.optJSONObject("data").optString("token");
                    UserSettings.setLoginCookie(json.optJSONObject("data").optString("cookie"));
                    loginByToken(urs, token);
                } else {
                    EventBus.getDefault().post(new QrLoginEvent(QrLoginEvent.ERROR_SERVER));
                    ReportUtils.reportLoginFailed(AppContext.getInstance(), "", -1, "二维码服务错误");
                }
            }
        });

        // Login start is reported right after enqueueing, before the HTTP reply, with the TCP
        // address held at that moment.
        ReportUtils.reportLoginBegin(AppContext.getInstance(), String.format("%s:%s", TcpLinkController.getInstance().host, TcpLinkController.getInstance().port));
    }

    /**
     * Entry point for the TCP login; its reply arrives in tcpHandler as cid 2, sid 1.
     */
    public void loginByToken(String urs, String token) {
        this.urs = urs;

        // Either value empty fails at once with -1, and the report says which one was missing.
        if (StringUtils.isEmptyOrNull(urs) || StringUtils.isEmptyOrNull(token)) {
            handleLoginResult(LoginEvent.Type.LOGIN_FAILURE, -1);
            ReportUtils.reportLoginFailed(AppContext.getInstance(),
                    "",
                    -1,
                    StringUtils.isEmptyOrNull(urs) ?
                            "urs为空" :
                            "token为空");
            return;
        }

        JsonData loginRequest = new JsonData();

        try {
            loginRequest.mJsonData.put("urs", urs);
            loginRequest.mJsonData.put("token", token);
            loginRequest.mJsonData.put("login_mode", UserSettings.getLoginMode());
            Log.debug("LoginController", "requestLoginByToken");
            TcpHelper.getInstance()
                    .send("TAG_LOGIN", (short) 2, (short) 1, loginRequest, true, tcpHandler);
        } catch (JSONException e) {
            Log.info("LoginController", "requestLoginByToken error ", e, true);
        }
    }

    /**
     * Runs only after a login reply with result 0. uid must parse as an integer, because
     * Integer.valueOf throws otherwise, before success is posted. Entity state and kind are read
     * from keys "2" and "4". The profile fetches are started before LOGIN_SUCCESS is posted.
     */
    public void saveLoginInfo(JSONObject jsonData) {
        AppConfig.setToken("");
        String uid = jsonData.optString("uid");
        String ent_id = jsonData.optString("eid");
        String ent_state = jsonData.optString("2");
        String ent_kind = jsonData.optString("4");
        UserInfoManager infoManager = UserInfoManager.getInstance();
        infoManager.saveLoginInfo(uid, ent_id, ent_state, ent_kind);

        infoManager.refresh();
        infoManager.fetchPhoneBindInfo();
        infoManager.fetchPvLevel(Integer.valueOf(uid));
        infoManager.fetchAnchorInfo(true, Integer.valueOf(uid));
        infoManager.fetchWealthLevel(Integer.valueOf(uid));
        infoManager.fetchCTicket(uid);
        infoManager.fetchGameCurrency();
        infoManager.fetchFollowList();

        handleLoginResult(LoginEvent.Type.LOGIN_SUCCESS, 0);
        ReportUtils.reportLoginOk(AppContext.getInstance(), String.format("%s:%s", TcpLinkController.getInstance().host, TcpLinkController.getInstance().port));
    }

    /**
     * Decides from the persisted login flag, not the in-memory one, since the in-memory flag
     * starts false on each launch.
     */
    public void autoLogin() {
        retryCount = 1;
        if (UserSettings.loggedIn()) {
            Log.debug("LoginController", "startUpAutoLogin autoLogin", false);
            cookieToToken(UserSettings.getLoginCookie());
        } else {
            Log.debug("LoginController", "startUpAutoLogin not autoLogin", false);
        }
    }

    public void logout() {
        // Does nothing unless the in-memory flag is set. It clears stored user info, sends an
        // empty 6144/8 request, then posts logout code -204597, which raises the login prompt.
        if (getInstance().isLoggedIn()) {
            UserSettings.clearUserInfo();

            JsonData obj = new JsonData();
            TcpHelper.getInstance()
                    .send("TAG_LOGIN", (short) 6144, (short) 8, obj, true, tcpHandler);

            handleLoginResult(LoginEvent.Type.LOGOUT, -204597);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Same flag as isLoggedIn.
     */
    public boolean hasLoggedIn() {
        return loggedIn;
    }
}
