/*
 * Runs UserCenterActivity's update check under Robolectric against the StandIn server, whose
 * "app_update" object supplies the latest version the app is compared with. The first test seeds a
 * partial download and then checks three things: the dialog title, the resumed Range request and
 * the install intent for the finished file. The second test makes the served version equal to the
 * app's own and expects the "newest" toast with no dialog. setUp points the app's files dir and
 * StorageConfig at one directory and empties the update dir. Each test must call checkForUpdate,
 * because tearDown uses the controller it sets.
 */
package com.netease.cclivetv.activity.ucenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cclivetv.R;
import com.netease.cclivetv.constants.StorageConfig;
import com.netease.cclivetv.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * The path key under which the server records requests for the update package; tests index
     * that record to find their own request.
     */
    private static final String APK = "mversion.live.example/cctvapk";

    private final StandInServer server = StandIn.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JsonObject held inside server.data, so changing it changes what the server answers to
     * every later test in this JVM.
     */
    private final JsonObject latest = server.data.getAsJsonObject("app_update");
    private ActivityController<UserCenterActivity> controller;
    private File updateDir;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric gives each test its own files dir, while StorageConfig keeps the one it found
        // first in this JVM: as on a device, make them one, so the FileProvider roots hold it.
        File files = app.getFilesDir();
        File root = new File(StorageConfig.rootDir);
        // When StorageConfig's root already lies inside this test's files dir, nothing is changed;
        // otherwise the files dir is replaced by a link to that root.
        if (!root.getCanonicalPath().startsWith(files.getCanonicalPath())) {
            delete(files);
            Files.createSymbolicLink(files.toPath(), root.toPath());
        }
        updateDir = new File(StorageConfig.updateDir);
        // Emptied so that a .tmp or .apk left by an earlier test cannot be taken as this test's
        // partial or finished download.
        delete(updateDir);
        updateDir.mkdirs();
    }

    @After
    public void tearDown() {
        // Runs work still posted on the main looper before the activity is taken down.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        delete(updateDir);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // A symbolic link is not descended into, so deleting the linked files dir removes only the
        // link and leaves StorageConfig's root intact.
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private UserCenterActivity checkForUpdate() {
        controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        UserCenterActivity centre = controller.get();
        centre.findViewById(R.id.layout_version_info).requestFocus();
        centre.findViewById(R.id.layout_check_update).performClick();
        return centre;
    }

    @Test
    public void newerVersionDownloadsResumingPartialFileAndStartsInstaller() throws Exception {
        String name = latest.get("versionname").getAsString();
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // StandIn made the server this JVM's proxy, so this fetch of the full package reaches it
        // unchanged.
        try (InputStream in = new URL("http://mversion.live.example/cctvapk?versionname=" + name).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                apk.write(buf, 0, n);
            }
        }
        // Keeps only the first 1000 bytes as name.tmp, the state of an interrupted download;
        // copyOf would pad with zeros if the package were shorter.
        Files.write(new File(updateDir, name + ".tmp").toPath(), Arrays.copyOf(apk.toByteArray(), 1000));
        // The request count before the check, so get(requests) below is the first package request
        // the app makes.
        int requests = server.received(APK).size();

        UserCenterActivity centre = checkForUpdate();
        // The version reply arrives from another thread, so the main looper is run until the
        // dialog appears, for at most ten seconds.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(centre.getString(R.string.text_version_num_info, name),
                ((TextView) dialog.findViewById(R.id.txt_version_title)).getText().toString());
        dialog.findViewById(R.id.txt_confirm).performClick();

        ShadowApplication application = shadowOf(app);
        StandIn.waitFor(() -> application.peekNextStartedActivity() != null);
        Intent install = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.netease.cclivetv.android7.fileProvider", install.getData().getAuthority());
        // A resume from the 1000 seeded bytes asks for "bytes=1000-"; the next assertion proves
        // the tail was appended and the file renamed to .apk.
        assertEquals("bytes=1000-", server.received(APK).get(requests).headers.get("range"));
        assertArrayEquals(apk.toByteArray(), Files.readAllBytes(new File(updateDir, name + ".apk").toPath()));
    }

    @Test
    public void noUpdateWhenLatestVersionIsNotNewer() {
        int version = latest.get("version").getAsInt();
        // Equal to the installed version code, so the latest version is not newer and no dialog
        // should open.
        latest.addProperty("version", DeviceUtils.getAppVersionCode(app));
        try {
            UserCenterActivity centre = checkForUpdate();
            String newest = centre.getString(R.string.text_version_check_update_newest);
            StandIn.waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so later tests see the served version even if the wait times
            // out.
            latest.addProperty("version", version);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
