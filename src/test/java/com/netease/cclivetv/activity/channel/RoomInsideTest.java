/*
 * Drives ChannelActivity in Robolectric against the server from StandIn.server(), and checks
 * danmaku drawing, the settings menu, follow and speaker info, voice ticket messages and the exit
 * and recommend panels. Each test opens a room through open(), which launches it from a bare
 * FragmentActivity the way a card click would, then waits until buffering ends or the off-air view
 * shows. Time moves through idle() on the paused main looper, while StandIn.waitFor polls for what
 * the server sends. Every opened controller is kept in opened, newest first, so close() can tear
 * it down after the test. connect() reuses the TCP link only when a server connection is
 * registered under this test's device id.
 */
package com.netease.cclivetv.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.cc.tcp.ConnectResultEvent;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.DensityUtil;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.c.ChannelIntentLauncher;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.testing.StandIn;
import com.netease.cclivetv.voice.VoiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RoomChatApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoomInsideTest {

    /**
     * Fetched again before each test; tests read its store and received messages, and push chat,
     * speaker and down-path changes through it.
     */
    private StandInServer server;
    /**
     * Controllers started by open(), newest first, so close() closes a room before the home
     * activity that launched it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Controller of the room opened last, used to hand a new intent to the room that is already
     * running.
     */
    private ActivityController<ChannelActivity> lastRoom;
    /**
     * Written by onEvent when the bus delivers a connect result and read inside the waitFor poll,
     * hence volatile.
     */
    private volatile boolean linked;

    @Before
    public void connect() {
        server = StandIn.server();
        String device = "a1b2c3d4e5f60718";
        // The id written here must match the "udid" attribute checked below, or every test forces
        // a new link.
        Settings.Secure.putString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // the server keeps a logged-out viewer's history under the device id the link registered
        // with, and a link an earlier test left open may carry another; a room opened before the
        // app takes the register reply would enter again a second later
        if (!TcpClient.getInstance().isConnected()
                || server.tcp.connections.stream().noneMatch(c -> device.equals(c.attributes.get("udid")))) {
            // Registered only around the reconnect so onEvent can record its result, and
            // unregistered once linked turns true.
            EventBus.getDefault().register(this);
            TcpLinkController.getInstance().forceReconnect();
            // Each poll runs one second of looper time, so the reconnect's main-thread callbacks
            // run before linked is read.
            StandIn.waitFor(() -> {
                idle(1000);
                return linked;
            });
            EventBus.getDefault().unregister(this);
        }
        // Obtains the launcher instance before any room is opened; the result is not kept.
        ChannelIntentLauncher.getInstance();
    }

    @Subscribe
    public void onEvent(ConnectResultEvent event) {
        // Only a result of 0 counts as linked; any other result sets linked back to false.
        linked = event.result == 0;
    }

    @After
    public void close() {
        for (ActivityController<?> activity : opened) {
            activity.close();
        }
        // Cleared so a close() called inside a test and the later @After run do not close the same
        // controllers twice.
        opened.clear();
        // Runs what closing posted to the main looper without moving its clock.
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; 0 runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A card of this room is clicked on another screen; the room opens and is entered. */
    private ChannelActivity open(int roomId) {
        // Bare activity standing for the screen with the card; Robolectric records the intent it
        // starts instead of launching it.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class);
        opened.add(0, home);
        home.setup();
        // Card built by parsing the server's live entry for this room into the app's card model.
        LiveItemModel item = new Gson().fromJson(server.store.live(roomId).toString(), LiveItemModel.class);
        // At most two clicks, stopping as soon as an intent is recorded; 700 ms of looper time
        // passes before each.
        for (int i = 0; i < 2 && shadowOf(home.get()).peekNextStartedActivity() == null; i++) {
            idle(700);
            EnterRoomBuilder.enterRoom(home.get(), item);
        }
        // The recorded intent builds the real room, placed in opened ahead of home so it closes
        // first.
        ActivityController<ChannelActivity> room = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home.get()).getNextStartedActivity());
        opened.add(0, room);
        lastRoom = room;
        room.setup();
        View buffer = room.get().findViewById(R.id.layout_video_buffer);
        View offAir = room.get().findViewById(R.id.layout_video_end);
        // Returns once the buffering cover is gone, meaning video started, or the off-air view
        // shows for a room that is not live.
        StandIn.waitFor(() -> buffer.getVisibility() == View.GONE || offAir.getVisibility() == View.VISIBLE);
        return room.get();
    }

    private static void press(ChannelActivity room, int key) {
        // Sends only ACTION_DOWN; the 300 ms of looper time lets the key's handling run.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        idle(300);
    }

    /**
     * Text goes under key "4"; more holds key and value pairs in order, so its length must be
     * even, e.g. ("37", "1") adds key "37" with value "1".
     */
    private void chat(int roomId, String text, String... more) throws Exception {
        JsonObject line = new JsonObject();
        line.addProperty("4", text);
        for (int i = 0; i < more.length; i += 2) {
            line.addProperty(more[i], more[i + 1]);
        }
        RoomChatApi.chat(server, roomId, line);
    }

    /** What the danmaku view of this layer draws now: one text line per danmaku. */
    private static List<TextHistoryEvent> drawn(ChannelActivity room, int layer) {
        List<TextHistoryEvent> lines = new ArrayList<>();
        ViewGroup group = room.findViewById(layer);
        // A hidden layer, or one with no child yet, counts as drawing nothing.
        if (group.getChildCount() > 0 && group.getVisibility() == View.VISIBLE) {
            // Draws the layer's first child onto an 800x400 bitmap; the shadow canvas records each
            // text drawn with its paint, read back below.
            Canvas canvas = new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
            group.getChildAt(0).draw(canvas);
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
                lines.add(shadowOf(canvas).getDrawnTextEvent(i));
            }
        }
        return lines;
    }

    private static TextHistoryEvent shown(ChannelActivity room, int layer, String text) {
        // Polls until some drawn line contains text, then draws once more and returns the first
        // match with the paint it used.
        StandIn.waitFor(() -> drawn(room, layer).stream().anyMatch(e -> e.text.contains(text)));
        return drawn(room, layer).stream().filter(e -> e.text.contains(text)).findFirst().get();
    }

    /** Gives what the server sent time to arrive: the TCP round trip takes a few milliseconds. */
    private static void settle() {
        // Uses the wall clock, not looper time, since the round trip happens outside the looper.
        long end = System.currentTimeMillis() + 300;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static DialogFragment menu(ChannelActivity room) {
        // idle(0) lets the fragment transaction run before the menu is looked up by tag; the
        // result is null if no menu opened.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(0);
        return (DialogFragment) room.getRoomFragment().getChildFragmentManager().findFragmentByTag("ActionBarFragment");
    }

    /** Focus moves onto this tab of the menu; returns the page the menu then shows. */
    private static View tab(DialogFragment menu, int index) {
        RecyclerView tabs = menu.getDialog().findViewById(R.id.list_settings_tab);
        // Focus, not a click, switches the tab; the row must already be laid out or
        // findViewByPosition returns null.
        tabs.getLayoutManager().findViewByPosition(index).requestFocus();
        idle(0);
        return menu.getDialog().findViewById(R.id.layout_settings_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void chatLineShowsAsDanmakuUntilDanmakuIsHidden() throws Exception {
        ChannelActivity room = open(300001);
        chat(300001, "hello room");
        // The first line must appear before danmaku is switched off, so the empty check below
        // proves the switch took effect.
        shown(room, R.id.layout_danmu_full, "hello room");
        // Tab 1 holds the danmaku settings.
        tab(menu(room), 1).findViewById(R.id.btn_danmu_switch_off).performClick();
        chat(300001, "not shown");
        // Gives the second line time to arrive; the full layer must then draw nothing.
        settle();
        assertTrue(drawn(room, R.id.layout_danmu_full).isEmpty());
    }

    @Test
    public void chatLinesMarkedAsNotChatAreNotShown() throws Exception {
        ChannelActivity room = open(300002);
        // Only the last line, whose key "42" object has type 2, may be drawn; once it shows, a
        // count of exactly one proves the three sent earlier were dropped.
        chat(300002, "system line", "37", "1");
        chat(300002, "owl gift", "99", "{\"owl\":1}");
        chat(300002, "sticker", "42", "{\"type\":1}");
        chat(300002, "plain line", "42", "{\"type\":2}");
        shown(room, R.id.layout_danmu_full, "plain line");
        assertEquals(1, drawn(room, R.id.layout_danmu_full).size());
    }

    @Test
    public void danmakuSettingsReachRendererAndAreKept() throws Exception {
        ChannelActivity room = open(300001);
        View page = tab(menu(room), 1);
        // Top position, big size, fast speed and 50% alpha; the checks below expect 24 dp text and
        // alpha 128 on the top layer.
        for (int id : new int[] {R.id.btn_danmu_location_top, R.id.btn_danmu_big, R.id.btn_danmu_speed_fast, R.id.btn_danmu_alpha_50}) {
            page.findViewById(id).performClick();
        }
        // The second pass closes the first room and opens 300003, so the choices must outlive the
        // room they were made in.
        for (int roomId : new int[] {300001, 300003}) {
            if (roomId != 300001) {
                close();
                room = open(roomId);
            }
            chat(roomId, "styled " + roomId);
            TextHistoryEvent line = shown(room, R.id.layout_danmu_top, "styled " + roomId);
            assertEquals(DensityUtil.dpToPx(room, 24), line.paint.getTextSize(), 0.5);
            // 50% of 255 is 127.5, so the expected alpha is 128.
            assertEquals(128, line.paint.getAlpha());
            // After 7 s of looper time the fast danmaku must have left the top layer.
            idle(7000);
            assertTrue(drawn(room, R.id.layout_danmu_top).isEmpty());
        }
    }

    @Test
    public void menuShowsRoomAndSwitchesTabsWithFocusAndHidesFiveSecondsAfterLastKey() {
        ChannelActivity room = open(300001);
        DialogFragment menu = menu(room);
        View bar = menu.getDialog().findViewById(R.id.layout_top_bar);
        // The top bar title must equal the title in the server's live entry.
        assertEquals(server.store.live(300001).get("title").getAsString(), text(bar, R.id.tv_title));
        StandIn.waitFor(() -> text(bar, R.id.tv_hot_score).equals("9.9万"));
        assertNotNull(menu.getDialog().findViewById(R.id.btn_follow));
        // Each 4 s wait stays under the five-second hide delay, and the tab change after it starts
        // the delay again.
        idle(4000);
        assertNotNull(tab(menu, 2).findViewById(R.id.tv_blue_quality));
        idle(4000);
        assertNotNull(tab(menu, 3).findViewById(R.id.btn_hard_decode));
        // 4900 ms after the last focus change the menu is still added; 200 ms more makes 5100 ms,
        // and it must be gone.
        idle(4900);
        assertTrue(menu.isAdded());
        idle(200);
        assertFalse(menu.isAdded());
    }

    @Test
    public void tapOnAMenuRowClicksItOnce() {
        View row = tab(menu(open(300001)), 2).findViewById(R.id.tv_blue_quality);
        int[] clicks = {0};
        row.setOnClickListener(v -> clicks[0]++);
        // Down at time 0 and up at 10 ms on the same point make one tap; exactly one click must
        // result, not one per event.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void followingAnchorChangesServerFollowsAndButton() throws Exception {
        // Logged in as uid 10003 so following reaches the server; finally logs out so later tests
        // run logged out.
        LoginController.getInstance().saveLoginInfo(new JSONObject("{\"uid\":\"10003\"}"));
        try {
            ChannelActivity room = open(300001);
            View info = tab(menu(room), 0);
            assertEquals("主播1", text(info, R.id.tv_anchor_nick));
            StandIn.waitFor(() -> text(info, R.id.tv_anchor_follows).equals("1 人关注"));
            Button follow = info.findViewById(R.id.btn_follow);
            follow.performClick();
            // Following raises the count from 1 to 2, switches the button text, and puts anchor
            // 200001 in uid 10003's follows on the server.
            StandIn.waitFor(() -> text(info, R.id.tv_anchor_follows).equals("2 人关注"));
            StandIn.waitFor(() -> follow.getText().toString().equals(room.getString(R.string.text_has_follow)));
            assertTrue(server.store.follows(10003).contains(200001));
            idle(1000);
            follow.performClick();
            // Clicking again undoes all three: count back to 1, follow text, and 200001 removed.
            StandIn.waitFor(() -> text(info, R.id.tv_anchor_follows).equals("1 人关注"));
            StandIn.waitFor(() -> follow.getText().toString().equals(room.getString(R.string.text_follow_ta)));
            assertFalse(server.store.follows(10003).contains(200001));
        } finally {
            LoginController.getInstance().logout();
        }
    }

    @Test
    public void followWhenLoggedOutAsksToLogIn() {
        ChannelActivity room = open(300001);
        tab(menu(room), 0).findViewById(R.id.btn_follow).performClick();
        idle(0);
        // Logged out, the click must add the login dialog to the activity's own fragment manager.
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("UserLoginDialogFragment"));
    }

    @Test
    public void newTopSpeakerShowsInAnchorInfo() throws Exception {
        ChannelActivity room = open(300004);
        View info = tab(menu(room), 0);
        JsonObject guest = new JsonObject();
        guest.addProperty("uid", 10002);
        guest.addProperty("nick", "guest");
        JsonArray speakers = new JsonArray();
        try {
            // One speaker, uid 10002, must replace the anchor nick; an empty list then shows the
            // no-anchor text and hides follow.
            speakers.add(guest);
            RoomChatApi.speakers(server, 300004, speakers);
            StandIn.waitFor(() -> text(info, R.id.tv_anchor_nick).equals("guest"));
            RoomChatApi.speakers(server, 300004, new JsonArray());
            StandIn.waitFor(() -> text(info, R.id.tv_anchor_nick).equals("暂无主播"));
            assertEquals(View.GONE, info.findViewById(R.id.btn_follow).getVisibility());
        } finally {
            // Runs even when a wait fails, sending null speakers for this room.
            RoomChatApi.speakers(server, 300004, null);
        }
    }

    /** Keeps what the voice engine reports to the app. */
    public static class VoiceEvents {
        /**
         * Copy-on-write because events may be added on another thread while waitFor reads the
         * list.
         */
        public final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(VoiceEvent event) {
            codes.add(event.code);
        }
    }

    @Test
    public void voiceSessionLogsInAfterTicket() {
        VoiceEvents voice = new VoiceEvents();
        // Registered before the room opens so early codes are not missed; unregistered in finally.
        EventBus.getDefault().register(voice);
        try {
            // Counted before opening because earlier tests on this server already sent such
            // messages; opening must add exactly one.
            int tickets = server.tcp.received(530, 7).size();
            open(300001);
            idle(1000);
            // Voice code 2 must arrive before the count is checked.
            StandIn.waitFor(() -> voice.codes.contains(2));
            assertEquals(tickets + 1, server.tcp.received(530, 7).size());
        } finally {
            EventBus.getDefault().unregister(voice);
        }
    }

    @Test
    public void failedAudioInfoAsksForNewTicketThreeTimes() {
        int tickets = server.tcp.received(530, 7).size();
        // Requests to this path fail for the whole test; finally clears the down list.
        server.down.add("/v1/audionode/login");
        try {
            open(300005);
            // Five rounds of 3 s looper time plus 300 ms wall time give retries room to run; the
            // count must rise by exactly 4, the first ticket plus three retries.
            for (int i = 0; i < 5; i++) {
                idle(1000);
                settle();
                idle(2000);
            }
            assertEquals(tickets + 4, server.tcp.received(530, 7).size());
        } finally {
            server.down.clear();
        }
    }

    @Test
    public void firstBackShowsExitPanelAndOpeningOneEntersThatRoom() {
        // Opening and closing 300003 first puts it in this device's watch history.
        open(300003);
        close();
        ChannelActivity room = open(300001);
        press(room, KeyEvent.KEYCODE_BACK);
        RecyclerView list = room.findViewById(R.id.list_exit_recommend);
        StandIn.waitFor(() -> list.getChildCount() > 3);
        // Row 0 is the history heading, row 1 the room from history, row 2 the recommend heading.
        assertEquals(room.getString(R.string.text_watch_history), text(list.getChildAt(0), R.id.tv_title));
        View history = list.getLayoutManager().findViewByPosition(1);
        assertEquals(server.store.live(300003).get("title").getAsString(), text(history, R.id.tv_title));
        assertEquals(room.getString(R.string.text_live_recommend), text(list.getChildAt(2), R.id.tv_title));
        idle(700);
        history.performClick();
        // Enter messages before the click; the room must then send one more, naming 300003.
        List<JsonObject> entered = server.tcp.received(512, 1);
        // The click only records an intent; handing it to the running room as a new intent plays
        // the launch into the same activity.
        lastRoom.newIntent(shadowOf(room).getNextStartedActivity());
        StandIn.waitFor(() -> entered.size() < server.tcp.received(512, 1).size());
        assertEquals(300003, server.tcp.received(512, 1).get(entered.size()).get("roomId").getAsInt());
    }

    @Test
    public void rightClosesExitPanelAndMenuOpensOnlyWithoutIt() {
        ChannelActivity room = open(300001);
        press(room, KeyEvent.KEYCODE_BACK);
        // UP while the exit panel shows must not open the menu; after RIGHT hides the panel, DOWN
        // must open it.
        press(room, KeyEvent.KEYCODE_DPAD_UP);
        assertNull(room.getRoomFragment().getChildFragmentManager().findFragmentByTag("ActionBarFragment"));
        press(room, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, room.findViewById(R.id.layout_room_exit_recommend).getVisibility());
        press(room, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(room.getRoomFragment().getChildFragmentManager().findFragmentByTag("ActionBarFragment"));
    }

    @Test
    public void recommendBarShowsInOffAirRoomAndHidesWhenOneIsChosen() {
        ChannelActivity room = open(300025);
        // The recommend list is added some time after opening, so its presence is polled before
        // its rows.
        StandIn.waitFor(() -> room.findViewById(R.id.list_recommend) != null);
        RecyclerView list = room.findViewById(R.id.list_recommend);
        StandIn.waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.isShown());
        // The anchor nick sits two levels above the list.
        assertEquals("主播25", text((View) list.getParent().getParent(), R.id.tv_anchor_nick));
        idle(700);
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertFalse(list.isShown());
        // Choosing a row hides the list and launches another ChannelActivity.
        assertEquals(ChannelActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backInOffAirRoomLeavesAtOnce() {
        ChannelActivity room = open(300050);
        StandIn.waitFor(() -> room.findViewById(R.id.list_recommend) != null);
        // Off air, a single BACK finishes the room with no exit panel step.
        press(room, KeyEvent.KEYCODE_BACK);
        assertTrue(room.isFinishing());
    }
}
