/*
 * Robolectric tests cover QR-code login, cookie auto-login after a reconnect, logout, kick-out,
 * and the user centre's feedback and agreement views, all run against a StandInServer that records
 * HTTP requests and TCP traffic. setUp connects the TCP client when needed, logs out and registers
 * this test on the default EventBus, so onEvent collects each LoginEvent type into loginEvents;
 * tearDown drains the main looper, destroys opened activities, unregisters and logs out again. A
 * login runs in this order: opening the user centre leads to a QR image request, scan() takes that
 * request's uuid and reports a scan for a user id, and advanceUntil moves main-looper time forward
 * so the app's delayed status polls see the scan and go on to auth and login. Tests count requests
 * before an action and compare the count afterwards, so traffic from earlier tests does not
 * matter.
 */
package com.netease.cclivetv.activity.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.UidRealmUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.ResourceIds;
import com.netease.cclivetv.activity.main.MainActivity;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.TcpLink;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginTest {
    /**
     * Request paths, without a scheme, that the tests count through server.received for the QR
     * image, the status polls and the auth step.
     */
    private static final String IMAGE = "q.reg.example/qrcode/getGeneralUrlQrcode";
    private static final String STATUS = "q.reg.example/qrcode/qrcodeauthstatus";
    private static final String AUTH = "q.reg.example/qrcode/qrcodeauth";

    private final StandInServer server = StandIn.server();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * A copy-on-write list lets onEvent add entries while advanceUntil conditions read the list.
     */
    private final List<LoginEvent.Type> loginEvents = new CopyOnWriteArrayList<>();

    /** Lets time pass on the main looper (the QR polls are delayed posts) until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) throws Exception {
        // Each round moves the looper clock 100 ms but sleeps only 10 ms of real time, so delayed
        // posts come due quickly while network threads still get time to answer. The limit is 40 s
        // of wall-clock time.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void connect() {
        // Connects only when not already connected, so later tests reuse the open connection.
        if (!TcpClient.getInstance().isConnected()) {
            TcpLinkController.getInstance().connect(AppContext.getInstance());
            StandIn.waitFor(() -> TcpClient.getInstance().isConnected());
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        loginEvents.add(event.type);
    }

    @Before
    public void setUp() {
        connect();
        // Logout runs before registration, so each test starts logged out and records only the
        // events that follow.
        LoginController.getInstance().logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Runs pending main-thread tasks before the activities are destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        LoginController.getInstance().logout();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private static void get(String url) throws Exception {
        // Any status other than 200 fails the test.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** What a phone does: it scans the code shown last, for a user of the stand-in's data. */
    private void scan(int uid) throws Exception {
        List<StandInServer.Request> images = server.received(IMAGE);
        // The newest image request carries the uuid of the code shown last; the scan is reported
        // for that uuid together with the given uid.
        String uuid = images.get(images.size() - 1).params.get("uuid");
        get("http://q.reg.example/qrcode/scan?uuid=" + uuid + "&uid=" + uid);
    }

    private UserCenterActivity openUserCentreAndWaitForCode() throws Exception {
        // The count taken before opening makes the wait require a new image request from this
        // activity.
        int images = server.received(IMAGE).size();
        UserCenterActivity centre = open(UserCenterActivity.class, null);
        advanceUntil(() -> server.received(IMAGE).size() > images);
        return centre;
    }

    private UserCenterActivity login(int uid) throws Exception {
        UserCenterActivity centre = openUserCentreAndWaitForCode();
        scan(uid);
        advanceUntil(() -> loginEvents.contains(LoginEvent.Type.LOGIN_SUCCESS));
        return centre;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void qrLoginFromMainActivityShowsNickname() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn_enter_login).performClick();
        // The intent that MainActivity started is handed to open(), so the user centre is built as
        // the login button launched it.
        Intent next = shadowOf(main).getNextStartedActivity();
        int images = server.received(IMAGE).size();
        UserCenterActivity centre = open(UserCenterActivity.class, next);
        advanceUntil(() -> server.received(IMAGE).size() > images);
        scan(10003);
        // Waits until MainActivity itself shows the nickname, which checks that the login reached
        // the screen that started it.
        advanceUntil(() -> "观众小刚".equals(text(main, R.id.tv_nickname)));
        assertTrue(LoginController.getInstance().isLoggedIn());
        assertEquals("观众小刚", text(centre, R.id.tv_nickname));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void followButtonPopupLogsInByTicket() throws Exception {
        FragmentActivity activity = open(FragmentActivity.class, null);
        int images = server.received(IMAGE).size();
        LoginController.getInstance().showLoginDialog(activity);
        advanceUntil(() -> server.received(IMAGE).size() > images);
        scan(10001);
        // Logged in with no fragments left means the login popup has been removed as well.
        advanceUntil(() -> LoginController.getInstance().isLoggedIn()
                && activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10001", UserSettings.getUid());
    }

    @Test
    public void expiredCodeShowsTipAndRefreshFetchesNewOne() throws Exception {
        // A lifetime of 0 makes the first code expire at once. The finally block restores 120 even
        // if opening throws, so only that first code is affected.
        server.data.getAsJsonObject("login").addProperty("qrcode_lifetime_seconds", 0);
        UserCenterActivity centre;
        try {
            centre = openUserCentreAndWaitForCode();
        } finally {
            server.data.getAsJsonObject("login").addProperty("qrcode_lifetime_seconds", 120);
        }
        advanceUntil(() -> centre.getString(R.string.text_qrlogin_fail_code_error).equals(text(centre, R.id.tv_login_state)));
        View refresh = centre.findViewById(R.id.tv_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The uuid at index images.size() belongs to the refreshed code and must differ from the
        // last one seen before the refresh.
        List<StandInServer.Request> images = server.received(IMAGE);
        refresh.performClick();
        advanceUntil(() -> server.received(IMAGE).size() > images.size());
        assertNotEquals(images.get(images.size() - 1).params.get("uuid"),
                server.received(IMAGE).get(images.size()).params.get("uuid"));
        assertEquals(View.GONE, centre.findViewById(R.id.layout_qrlogin_result).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_qrcode_image).getVisibility());
    }

    @Test
    public void pollsEverySecondUntilScannedThenAsksForAuthTwoSecondsLater() throws Exception {
        int auths = server.received(AUTH).size();
        UserCenterActivity centre = openUserCentreAndWaitForCode();
        int polls = server.received(STATUS).size();
        // Five seconds of looper time yield exactly five status polls, one per second.
        idle(5000);
        assertEquals(polls + 5, server.received(STATUS).size());
        scan(10002);
        int scanned = server.received(STATUS).size();
        // Advances in 10 ms steps, at most 110 of them (1.1 s), until the poll that sees the scan
        // arrives.
        for (int i = 0; i < 110 && server.received(STATUS).size() == scanned; i++) {
            idle(10);
        }
        assertEquals(centre.getString(R.string.text_qrlogin_success), text(centre, R.id.tv_login_state));
        // Auth is not requested 1.9 s after that poll but is requested once by 2.1 s; meanwhile
        // only one status poll is added, so polling stopped after the scan.
        idle(1900);
        assertEquals(auths, server.received(AUTH).size());
        idle(200);
        assertEquals(auths + 1, server.received(AUTH).size());
        assertEquals(scanned + 1, server.received(STATUS).size());
        advanceUntil(() -> loginEvents.contains(LoginEvent.Type.LOGIN_SUCCESS));
    }

    /**
     * Moves only the main looper's clock, with no real-time sleep.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void autoLoginAfterReconnectUsesSavedCookie() throws Exception {
        login(10002);
        String cookie = UserSettings.getLoginCookie();
        int cookieLogins = server.received("/v1/baseoauth/cookielogin/androidtv").size();
        // Counts TCP messages of type (2, 1) before the reconnect; the disconnect must lead to
        // exactly one more, plus one cookie-login HTTP request.
        int logins = server.tcp.received(2, 1).size();
        // Clearing the events makes the wait below see only the success that follows the
        // reconnect.
        loginEvents.clear();
        TcpClient.getInstance().disconnect();
        advanceUntil(() -> loginEvents.contains(LoginEvent.Type.LOGIN_SUCCESS));
        assertEquals(logins + 1, server.tcp.received(2, 1).size());
        List<StandInServer.Request> cookieLogin = server.received("/v1/baseoauth/cookielogin/androidtv");
        assertEquals(cookieLogins + 1, cookieLogin.size());
        // The new cookie-login request must send the saved cookie as NTES_SESS, first in its
        // cookie header.
        assertTrue(cookieLogin.get(cookieLogins).headers.get("cookie").startsWith("NTES_SESS=" + cookie + ";"));
        assertEquals(10002, (int) uidOnServer());
    }

    /**
     * Returns the uid attribute of the first recorded TCP connection that carries one, or null
     * when none does.
     */
    private Integer uidOnServer() {
        for (TcpLink.Connection connection : server.tcp.connections) {
            if (connection.attributes.containsKey("uid")) {
                return (Integer) connection.attributes.get("uid");
            }
        }
        return null;
    }

    @Test
    public void logoutClearsUserAndTellsServer() throws Exception {
        UserCenterActivity centre = login(10003);
        advanceUntil(() -> "观众小刚".equals(text(centre, R.id.tv_nickname)));
        int logouts = server.tcp.received(6144, 8).size();
        centre.findViewById(R.id.tv_logout).performClick();
        // Logout clears the local state at once: not logged in, empty nickname, uid "0", and the
        // login panel visible again.
        assertFalse(LoginController.getInstance().isLoggedIn());
        assertEquals("", UserSettings.getUserNickname());
        assertEquals("0", UserSettings.getUid());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.layout_login).getVisibility());
        // The server side lags behind, so the test waits for a new (6144, 8) message and for no
        // connection to carry a uid.
        advanceUntil(() -> server.tcp.received(6144, 8).size() > logouts && uidOnServer() == null);
    }

    @Test
    public void kickOutBroadcastLogsOut() throws Exception {
        UserCenterActivity centre = login(10001);
        View loginPanel = centre.findViewById(R.id.layout_login);
        // Waits until UidRealmUtils lists 4 uids and the login panel is hidden before the kick-out
        // is triggered.
        advanceUntil(() -> UidRealmUtils.getUids().size() == 4 && loginPanel.getVisibility() == View.GONE);
        get("http://q.reg.example/standin/kickout?uid=10001");
        advanceUntil(() -> loginEvents.contains(LoginEvent.Type.LOGOUT) && loginPanel.getVisibility() == View.VISIBLE);
        assertFalse(LoginController.getInstance().isLoggedIn());
        // After the kick-out the user is logged out and the uid list is empty.
        assertTrue(UidRealmUtils.getUids().isEmpty());
    }

    @Test
    public void feedbackTabShowsTheThreeStepsAndTheGroupCode() {
        UserCenterActivity centre = open(UserCenterActivity.class, null);
        // Focusing the feedback entry brings up its container; the check then lists the drawables
        // shown there in tree order.
        centre.findViewById(R.id.layout_feedback_info).requestFocus();
        List<Integer> shown = new ArrayList<>();
        collectImages(centre.findViewById(R.id.view_feedback_container), shown);
        assertEquals(Arrays.asList(ResourceIds.DrawableIds.img_feedback_step1, ResourceIds.DrawableIds.img_feedback_step2,
                ResourceIds.DrawableIds.img_feedback_step3, ResourceIds.DrawableIds.icon_feedback_add_group_qrcode), shown);
    }

    /**
     * Walks the view tree depth first and records, for each visible ImageView, the resource id its
     * drawable was created from. Hidden images are skipped.
     */
    private static void collectImages(View view, List<Integer> shown) {
        if (view instanceof ImageView && view.isShown()) {
            shown.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImages(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void agreementDialogSwitchesPagesByFocus() throws Exception {
        UserCenterActivity centre = openUserCentreAndWaitForCode();
        centre.findViewById(R.id.tv_user_agreement).performClick();
        // Idling lets the dialog opened by the click appear before ShadowDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView agreement = dialog.findViewById(R.id.view_agreement_container);
        WebView privacy = dialog.findViewById(R.id.view_privacy_container);
        assertEquals(View.VISIBLE, agreement.getVisibility());
        assertEquals(View.GONE, privacy.getVisibility());
        // Focus alone switches pages: the agreement view hides, the privacy view shows, and the
        // privacy view has loaded the private-agreement page.
        dialog.findViewById(R.id.layout_privacy).requestFocus();
        assertEquals(View.GONE, agreement.getVisibility());
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertTrue(shadowOf(privacy).getLastLoadedUrl().endsWith("/tv_agreement/privateAgreement.html"));
    }

    @Test
    public void loginTimeoutRetriesOnceWithSavedCookie() throws Exception {
        int logins = server.tcp.received(2, 1).size();
        int cookieLogins = server.received("/v1/baseoauth/cookielogin/androidtv").size();
        get("http://q.reg.example/standin/holdlogins?count=1");
        login(10003);
        assertEquals(logins + 2, server.tcp.received(2, 1).size());
        List<StandInServer.Request> cookieLogin = server.received("/v1/baseoauth/cookielogin/androidtv");
        assertEquals(cookieLogins + 1, cookieLogin.size());
        assertTrue(cookieLogin.get(cookieLogins).headers.get("cookie").startsWith("NTES_SESS=" + UserSettings.getLoginCookie() + ";"));
    }
}
