/*
 * Opens ChannelActivity in Robolectric against the server from StandIn.server() and checks
 * entering, playback, leaving, kick-out and error paths. open() launches a room from a bare
 * FragmentActivity, either by a card click or by an explicit channel template, then builds the
 * room from the recorded intent. started() sets up each controller and records it newest first for
 * close(). Player state is read by posting CcEvent(34) and reading the player's info view.
 * unanswered() changes the server for one test: it silences one request and shortens the TCP
 * timeout, then restores both.
 */
package com.netease.cclivetv.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.tcp.TcpClient;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.c.ChannelIntentLauncher;
import com.netease.cclivetv.activity.channel.controllers.RoomVideoController;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.RoomApi;
import standin.StandInServer;
import standin.TcpLink;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Fetched again before each test; tests read its store, received messages and connections.
     */
    private StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void connect() {
        server = StandIn.server();
        // Fixed device id the link registers with.
        Settings.Secure.putString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Connects only when no link is open, then polls until it is.
        if (!TcpClient.getInstance().isConnected()) {
            TcpLinkController.getInstance().connect(AppContext.getInstance());
            StandIn.waitFor(() -> TcpClient.getInstance().isConnected());
        }
        // Obtains the launcher instance before any room is opened; the result is not kept.
        ChannelIntentLauncher.getInstance();
    }

    @After
    public void close() {
        // Newest first, so each room closes before the activity that launched it.
        for (ActivityController<?> activity : opened) {
            activity.close();
        }
        // what is left on the main looper would be dropped, and the bus then delivers no more events
        idle(0);
    }

    private FragmentActivity home() {
        return started(Robolectric.buildActivity(FragmentActivity.class)).get();
    }

    /**
     * Puts the controller at the front of opened and runs setup, which creates, starts, resumes
     * and shows the activity, before returning it.
     */
    private <T extends ActivityController<?>> T started(T activity) {
        opened.add(0, activity);
        activity.setup();
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A card of this room is clicked in the given activity (a template of -1 is the card's own);
     * the room opens. A click within 600 ms (by the clock of another test) is dropped: click again.
     */
    private ActivityController<ChannelActivity> open(FragmentActivity from, LiveItemModel item, int template) {
        // Stops as soon as an intent is recorded, so at most two clicks; 700 ms of looper time
        // passes before each.
        for (int i = 0; i < 2 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle(700);
            // -1 clicks the card itself; any other value builds the request by hand with that
            // template type, e.g. 0 in the transition test.
            if (template < 0) {
                EnterRoomBuilder.enterRoom(from, item);
            } else {
                new EnterRoomBuilder(from).setRoomAndChannel(item.room_id, item.channel_id)
                        .setAnchorCcid(item.ccid).setChannelTemplateType(template).launch();
            }
        }
        return started(Robolectric.buildActivity(ChannelActivity.class, shadowOf(from).getNextStartedActivity()));
    }

    private LiveItemModel card(int roomId) {
        return new Gson().fromJson(server.store.live(roomId).toString(), LiveItemModel.class);
    }

    private ActivityController<ChannelActivity> open(int roomId) {
        FragmentActivity home = home();
        return open(home, card(roomId), -1);
    }

    private static void waitShown(ChannelActivity activity, int id) {
        // Looked up once, so the view must already exist when this is called.
        View view = activity.findViewById(id);
        StandIn.waitFor(() -> view.getVisibility() == View.VISIBLE);
    }

    private static void waitPlaying(ChannelActivity activity) {
        // The buffer view may not exist yet, so it is looked up on each poll; once it is gone the
        // player view must be visible.
        StandIn.waitFor(() -> activity.findViewById(R.id.layout_video_buffer) != null
                && activity.findViewById(R.id.layout_video_buffer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_player_view).getVisibility());
    }

    private static String playerInfo(ChannelActivity activity) {
        // Tests expect the text read afterwards to look like "100001 high hw".
        EventBus.getDefault().post(new CcEvent(34));
        return ((TextView) ((PlayerLayout) activity.findViewById(R.id.cc_player_view)).getInfoView()).getText().toString();
    }

    @Test
    public void liveCardEntersRoomAndPlaysVideo() {
        ChannelActivity room = open(300001).get();
        waitPlaying(room);
        // The enter message on sid 512, cid 1 must carry this room id.
        assertTrue(server.tcp.received(512, 1).toString().contains("\"roomId\":300001"));
    }

    @Test
    public void cardInRoomOpensItsRoomInTheSameActivity() {
        ActivityController<ChannelActivity> room = open(300001);
        waitPlaying(room.get());
        idle(700);
        // A card clicked inside a room; its intent goes to the same activity through newIntent,
        // which must stay open, play 100002 and send a 512/2 message naming 300001.
        EnterRoomBuilder.enterRoom(room.get(), card(300002));
        room.newIntent(shadowOf(room.get()).getNextStartedActivity());
        waitPlaying(room.get());
        assertFalse(room.get().isFinishing());
        assertTrue(playerInfo(room.get()).startsWith("100002 "));
        assertTrue(server.tcp.received(512, 2).toString().contains("\"roomId\":300001"));
    }

    @Test
    public void roomServerDoesNotHaveShowsToastAndCloses() {
        LiveItemModel item = card(300001);
        // A room id the server has no entry for; the room must finish with the not-exist toast.
        item.room_id = 399999;
        FragmentActivity home = home();
        ChannelActivity room = open(home, item, -1).get();
        StandIn.waitFor(room::isFinishing);
        assertEquals(room.getString(R.string.tips_channel_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offAirRoomShowsOffAirView() {
        ChannelActivity room = open(300025).get();
        waitShown(room, R.id.layout_video_end);
        // The start time text must equal the live entry's "startat".
        assertEquals(server.store.live(300025).get("startat").getAsString(),
                ((TextView) room.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.cc_player_view).getVisibility());
    }

    @Test
    public void qualitySwitchReachesPlayerAndDecodeSwitchRestartsIt() {
        ChannelActivity room = open(300001).get();
        waitPlaying(room);
        // Controller fetched by its tag from the room fragment.
        RoomVideoController video = (RoomVideoController) room.getRoomFragment().getControllerByTag("controllers.RoomVideoController");
        video.switchVbr("high");
        idle(0);
        assertEquals("100001 high hw", playerInfo(room));
        // Per the info text, this keeps high quality and turns decode from hw to sw.
        video.setFullScreen(false);
        idle(0);
        assertEquals("100001 high sw", playerInfo(room));
        assertEquals("high", video.getVbrModel().mVbrSel);
    }

    @Test
    public void backTwiceLeavesRoomAndClosesIt() {
        ChannelActivity room = open(300001).get();
        waitPlaying(room);
        // 512/2 messages so far; this count must grow after the second BACK.
        int left = server.tcp.received(512, 2).size();
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first BACK only shows the exit panel.
        idle(300);
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout_room_exit_recommend).getVisibility());
        assertFalse(room.isFinishing());
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
        StandIn.waitFor(() -> server.tcp.received(512, 2).size() > left);
    }

    @Test
    public void kickOutOffersToEnterAgain() throws Exception {
        // Home is kept as its own controller so it can be paused while the room plays and resumed
        // to show the dialog.
        ActivityController<FragmentActivity> home = started(Robolectric.buildActivity(FragmentActivity.class));
        ActivityController<ChannelActivity> room = open(home.get(), card(300002), -1);
        home.pause();
        waitPlaying(room.get());
        TcpLink.Connection app = null;
        // Keeps the last server connection whose roomId attribute is 300002, which is the app's
        // link in that room.
        for (TcpLink.Connection c : server.tcp.connections) {
            app = Integer.valueOf(300002).equals(c.attributes.get("roomId")) ? c : app;
        }
        // Enters 300002 again as the viewer of that connection, which must finish the room.
        RoomApi.enter(server, null, RoomApi.viewer(app), 300002);
        StandIn.waitFor(room.get()::isFinishing);
        idle(1000);
        // The room is closed and home resumed so the dialog on home can be found by tag.
        room.close();
        home.resume();
        idle(0);
        DialogFragment dialog = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("KickoutDialogFragment");
        dialog.getDialog().findViewById(R.id.tv_re_enter).performClick();
        Intent again = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), again.getComponent().getClassName());
        // The re-enter click must start ChannelActivity with extra roomid 300002.
        assertEquals(300002, again.getIntExtra("roomid", 0));
    }

    @Test
    public void repeatedPlayerErrorShowsErrorView() {
        JsonObject live = server.store.live(300003);
        // The card is parsed before ccid is changed, so only later server replies see "none";
        // finally puts back 100003.
        LiveItemModel item = card(300003);
        try {
            live.addProperty("ccid", "none");
            ChannelActivity room = open(home(), item, -1).get();
            waitShown(room, R.id.btn_reload_vidoe);
            assertEquals(room.getString(R.string.text_play_error), ((TextView) room.findViewById(R.id.tv_title_tips)).getText().toString());
            // The reload button must also take focus.
            assertTrue(room.findViewById(R.id.btn_reload_vidoe).isFocused());
        } finally {
            live.addProperty("ccid", 100003);
        }
    }

    @Test
    public void linkedGuestPlaysInSecondPlayer() {
        ChannelActivity room = open(300010).get();
        waitShown(room, R.id.layout_link_video);
        View cover = room.findViewById(R.id.layout_link_video_buffer);
        // The second player's cover must clear before that player is checked.
        StandIn.waitFor(() -> cover.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, room.findViewById(R.id.cc_link_player_view).getVisibility());
    }

    /** Runs the test while the server leaves this request unanswered; requests time out after 0.5 s. */
    private void unanswered(int sid, int cid, ThrowingRunnable test) throws Throwable {
        // Saved and put back in finally, since the timeout is a static field every later test
        // reads.
        long duration = TcpHelper.TCP_TIME_OUT_DURATION;
        TcpHelper.TCP_TIME_OUT_DURATION = 500;
        // A handler that does nothing leaves every request on sid, cid without a reply.
        server.tcp.on(sid, cid, (connection, body) -> { });
        try {
            test.run();
        } finally {
            TcpHelper.TCP_TIME_OUT_DURATION = duration;
            // RoomApi.install runs on the server again even when the test failed.
            RoomApi.install(server);
        }
    }

    @Test
    public void unknownTemplateShowsTransitionUntilTemplateOfThisChannelComes() throws Throwable {
        // The template request goes unanswered; the first broadcast names subcid 500005, so the
        // transition must stay, and the second names 500004, after which the room must play.
        unanswered(6144, 50, () -> {
            ChannelActivity room = open(home(), card(300004), 0).get();
            StandIn.waitFor(() -> !server.tcp.received(6144, 50).isEmpty());
            JsonObject template = new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("subcid", 500005);
            data.addProperty("new_app_id", 1);
            template.add("data", data);
            server.tcp.broadcast(6144, 50, template, null, null);
            long sent = System.currentTimeMillis();
            // A 300 ms wall-clock wait lets the first broadcast arrive.
            StandIn.waitFor(() -> System.currentTimeMillis() > sent + 300);
            assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.layout_room_root) instanceof ChannelTransitionFragment);
            data.addProperty("subcid", 500004);
            server.tcp.broadcast(6144, 50, template, null, null);
            waitPlaying(room);
        });
    }

    @Test
    public void enterTimeoutShowsToastAndCloses() throws Throwable {
        // With no enter reply, the 500 ms timeout must finish the room with the timeout toast.
        unanswered(512, 1, () -> {
            ChannelActivity room = open(300006).get();
            StandIn.waitFor(room::isFinishing);
            assertEquals(room.getString(R.string.tips_enter_room_timeout), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void videoInfoTimeoutShowsNetworkErrorView() throws Throwable {
        // With sid 6144, cid 15 unanswered, the network error layout must be added.
        unanswered(6144, 15, () -> {
            ChannelActivity room = open(300007).get();
            StandIn.waitFor(() -> room.findViewById(R.id.layout_channel_network_error) != null);
        });
    }
}
