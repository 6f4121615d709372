/*
 * Drives app-wide services against the StandIn server and checks what reaches it: error and login
 * reports, click logs, log-file uploads with their crash follow-up, the uncaught-exception
 * handler, online config fetching, and shutdown. Each test reads the server's recorded request
 * count for a path before acting, then reads only the requests past that count, so requests
 * recorded earlier do not count. Asynchronous work is awaited with StandIn.waitFor and by idling
 * the main looper. The test instance is on the event bus only around the first config check, where
 * it records which thread stored the config.
 */
package com.netease.cclivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpManager;
import com.netease.cc.rx.CcQueue;
import com.netease.cc.rx.QueueSchedulers;
import com.netease.cc.utils.ClickEventCollector;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.io.LogFileUploader;
import com.netease.cclivetv.activity.main.MainActivity;
import com.netease.cclivetv.onlinedata.AppConfigManager;
import com.netease.cclivetv.onlinedata.OnlineDataManager;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * The tests treat received(path) as append-only: an index taken before an action points at the
     * first request that action causes.
     */
    private final StandInServer server = StandIn.server();
    /**
     * Threads on which AppConfigUpdatedEvent arrived; copy-on-write because the event may be
     * posted from a worker thread while the test thread reads the list.
     */
    private final List<Thread> configStoredOn = new CopyOnWriteArrayList<>();

    /**
     * Collects the info field of each /error/report request whose info starts with id=<id>,, and
     * whose app param matches, picking one kind of report out of all those sent. Fields inside
     * info are separated by double commas.
     */
    private List<String> reports(String id) {
        List<String> infos = new ArrayList<>();
        for (StandInServer.Request r : server.received("/error/report")) {
            String info = r.params.get("info");
            if (info.startsWith("id=" + id + ",,") && "cc_tv".equals(r.params.get("app"))) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Test
    public void reportsAndClickLogsReachTheirServers() {
        ReportUtils.reportLoginFailed(AppContext.getInstance(), "viewer@ad.example", 7, "timeout");
        // findFirst().get() fails the test if no login-failed report carries this account.
        String info = reports("login_failed").stream().filter(i -> i.contains("viewer@ad.example")).findFirst().get();
        assertTrue(info, info.contains(",,src=androidtv,,"));
        assertTrue(info, info.endsWith(",,login_urs=viewer@ad.example,,rc=7,,reason=timeout,,login_type=QrCodeAuth"));

        // Click events are sent asynchronously, so the count taken before posting marks where the
        // new request will land, and the wait polls until it is there.
        int before = server.received("mobilelog.example/query").size();
        ClickEventCollector.postClickEvent("tv_login_click", "qrcode", "login", "main");
        StandIn.waitFor(() -> server.received("mobilelog.example/query").size() > before);
        StandInServer.Request click = server.received("mobilelog.example/query").get(before);
        // The click payload arrives Base64-encoded without line wrapping in the data param; once
        // decoded it uses the same double-comma field layout as the reports.
        String data = new String(Base64.decode(click.params.get("data"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertEquals("CLICK", click.params.get("c"));
        assertTrue(data, data.startsWith("id=tv_login_click,,time="));
        assertTrue(data, data.endsWith(",,info=qrcode,,log_from=login_main,,platform_key=cc"));
    }

    @Test
    public void logUploadSendsZipAndDownloadUrlAndClearsCrashFlag() throws Exception {
        // An upload an earlier test started ends on the main looper, which Robolectric empties
        // between tests; its "uploading" flag would then stay set and skip this upload.
        ReflectionHelpers.setStaticField(LogFileUploader.class, "uploading", false);
        // Sets up a pending crash: with the flag set, starting MainActivity should upload the log
        // archive, post a debug report that points at it, report the crash time once and then
        // clear the flag.
        AppConfig.setCrashLogFlag(true);
        AppConfig.setLastCrashTime("2024/05/06 07:08:09.010");
        // Writes a known line, so the uploaded archive's content can be checked.
        Log.info("AppServicesTest", "line to upload", true);
        int uploads = server.received("/s3store/object").size();
        int bound = server.received("/debug/report").size();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-looper work posted up to two seconds ahead; the debug report is then awaited,
        // since the upload completes off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.waitFor(() -> server.received("/debug/report").size() > bound);

        StandInServer.Request put = server.received("/s3store/object").get(uploads);
        // The uploaded body is a zip whose first entry is a log under log/cc_; a Scanner with the
        // \A delimiter reads the rest of that entry as one string.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(put.body));
        assertTrue(zip.getNextEntry().getName().startsWith("log/cc_"));
        assertTrue(new Scanner(zip, "UTF-8").useDelimiter("\\A").next().contains("line to upload"));
        StandInServer.Request debug = server.received("/debug/report").get(bound);
        assertEquals("crash", debug.params.get("type"));
        // The url of the debug report must carry the key of the object just uploaded, which ties
        // the two requests together.
        assertEquals("http://api.live.example/s3store/object?key=" + put.params.get("key"), debug.params.get("url"));
        // Exactly one client_crash_2 report must carry the preset crash time, so the report is
        // sent once per pending crash.
        assertEquals(1, reports("client_crash_2").stream().filter(i -> i.endsWith(",,crash_time=2024/05/06 07:08:09.010")).count());
        assertFalse(AppConfig.hasCrashLogFlag());
    }

    @Test
    public void uncaughtExceptionIsRecorded() {
        // Calls the installed default handler directly with a made-up exception. Afterwards the
        // flag must be set, and the stored crash time must appear in exactly one client_crash_1
        // report.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(AppConfig.hasCrashLogFlag());
        String time = AppConfig.getLastCrashTime();
        assertEquals(1, reports("client_crash_1").stream().filter(i -> i.endsWith(",,crash_time=" + time)).count());
    }

    @Subscribe
    public void onEvent(AppConfigManager.AppConfigUpdatedEvent event) {
        configStoredOn.add(Thread.currentThread());
    }

    @Test
    public void onlineConfigIsStoredOffTheMainThreadAndOnlyNewerVersionsFetched() {
        // The server's published config: a version string and entries of key/value pairs that must
        // end up in AppConfig.
        JsonObject config = server.data.getAsJsonObject("app_config");
        String published = config.get("version").getAsString();
        int fetched = server.received("/mshare/app_config").size();
        EventBus.getDefault().register(this);
        try {
            // Unregistering in finally keeps this instance off the default bus even if the check
            // fails, because the bus outlives the test.
            check();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(published, AppConfig.getOnlineData(AppContext.getInstance(), "app_config"));
        assertEquals(1, configStoredOn.size());
        // A single event on a thread other than the main looper's shows the store happened off the
        // main thread.
        assertNotSame(Looper.getMainLooper().getThread(), configStoredOn.get(0));
        for (JsonElement e : config.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            assertEquals(entry.get("value").getAsString(), AppConfig.getStringValue(entry.get("key").getAsString(), null));
        }

        // A second check with the same version still asks allversion but must not fetch app_config
        // again, so the fetch count stays one above the start.
        check();
        assertEquals(fetched + 1, server.received("/mshare/app_config").size());
        // versions compare as numbers: "10" is newer than "3"
        config.addProperty("version", "10");
        // The raised version is put back in finally, so later checks see the published one again.
        try {
            check();
        } finally {
            config.addProperty("version", published);
        }
        assertEquals(fetched + 2, server.received("/mshare/app_config").size());
        // After a fetch the stored online-data version follows the server, here the raised one.
        assertEquals("10", AppConfig.getOnlineData(AppContext.getInstance(), "app_config"));
    }

    /** Runs a check and lets its answer be handled. */
    private void check() {
        // Runs one update check and waits until it is fully handled: the init queue has run past
        // it, a new allversion request has arrived, and OkHttp has no calls in flight. It then
        // idles the main looper, so results posted there are applied before the caller asserts.
        int asked = server.received("/mshare/allversion").size();
        OnlineDataManager.getInstance().checkOnlineUpdate();
        // the check runs on the init queue: a task queued after it runs once it is done
        AtomicBoolean queueDone = new AtomicBoolean();
        QueueSchedulers.getScheduler(CcQueue.QUEUE_INIT).createWorker().schedule(() -> queueDone.set(true));
        StandIn.waitFor(() -> queueDone.get() && server.received("/mshare/allversion").size() > asked
                && HttpManager.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shutdownFinishesEveryOpenActivity() {
        // Two started activities; shutdown must mark each of them as finishing.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().shutdown();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
