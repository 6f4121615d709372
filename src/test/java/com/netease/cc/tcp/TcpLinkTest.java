/*
 * Runs TcpClient, TcpHelper and TcpLinkController against the TCP side of StandIn.server(),
 * covering the link set up by app start, the heartbeat, request and reply with and without
 * compression, broadcast order, timeouts, and reconnecting after the server drops the link.
 * Packets are told apart by their sid/cid pair, for example 6144/105 for what the test reads as
 * registrations and 6144/5 for heartbeats. TcpClient is one link that can outlive a test, so tests
 * check isConnected and either reuse the link or wait for a new one. StandIn.waitFor polls each
 * condition until it holds.
 */
package com.netease.cc.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonObject;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.appstart.AppStartActivity;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TcpLink;

@RunWith(RobolectricTestRunner.class)
public class TcpLinkTest {

    private static final String TAG = "TcpLinkTest";

    private final StandInServer server = StandIn.server();
    /**
     * Filled in by the EventBus subscriber below; it stays null until a ConnectResultEvent
     * arrives, which is what waitFor polls for.
     */
    private Integer registerResult;

    @Subscribe
    public void onEvent(ConnectResultEvent event) {
        registerResult = event.result;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Every send and broadcast listener in these tests uses TAG, and that tag is cancelled
        // after each test along with the EventBus registration.
        TcpHelper.getInstance().cancel(TAG);
    }

    @Test
    public void startingTheAppRegistersTheDeviceAndKeepsTheHeartbeat() {
        // a link an earlier test left open would keep this start from connecting again
        if (TcpClient.getInstance().isConnected()) {
            // Counts connect_host_failed reports first, so after forcing a reconnect the test can
            // wait for one more report.
            final int failed = reports("connect_host_failed");
            TcpLinkController.getInstance().forceReconnect();
            StandIn.waitFor(() -> reports("connect_host_failed") > failed);
        }
        // Heartbeats counted now, so later growth can only come from this start.
        final int beatsBefore = server.tcp.received(6144, 5).size();
        // The subscriber is registered before the activity starts, so its ConnectResultEvent
        // cannot be missed.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        StandIn.waitFor(() -> registerResult != null);
        assertEquals(0, (int) registerResult);
        assertTrue(TcpClient.getInstance().isConnected());
        List<JsonObject> registers = server.tcp.received(6144, 105);
        // The last registration is the one from this start; os_ver must be the SDK level as a
        // string, and sn must equal device_token.
        JsonObject register = registers.get(registers.size() - 1);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), register.get("os_ver").getAsString());
        assertEquals(register.get("sn"), register.get("device_token"));

        StandIn.waitFor(() -> server.tcp.received(6144, 5).size() > beatsBefore);
        final int beats = server.tcp.received(6144, 5).size();
        // Moving the main looper's clock by one HEARTBEAT_INTERVAL must produce exactly one more
        // heartbeat.
        ShadowLooper.idleMainLooper(TCPConstants.HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
        StandIn.waitFor(() -> server.tcp.received(6144, 5).size() == beats + 1);
        TcpLink.Packet beat = null;
        // Keeps the last 6144/5 packet seen, which must have gone out encrypted.
        for (TcpLink.Packet packet : server.tcp.received) {
            beat = packet.sid == 6144 && packet.cid == 5 ? packet : beat;
        }
        assertTrue(beat.encrypted);
    }

    @Test
    public void aRequestGetsTheServersReplyPlainAndCompressed() throws Exception {
        // The server echoes each 7001/1 body back under "echo" on the same sid/cid.
        server.tcp.on(7001, 1, (connection, body) -> {
            JsonObject reply = new JsonObject();
            reply.add("echo", body);
            connection.send(7001, 1, reply);
        });
        link();
        // a body over 1024 bytes goes zlib-compressed both ways
        for (String text : new String[]{"short", String.join("", Collections.nCopies(300, "long "))}) {
            final JsonData[] reply = new JsonData[1];
            JsonData request = new JsonData();
            request.mJsonData.put("text", text);
            TcpHelper.getInstance().send(TAG, (short) 7001, (short) 1, request, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData data) {
                    reply[0] = data;
                }
            });
            StandIn.waitFor(() -> reply[0] != null);
            List<JsonObject> received = server.tcp.received(7001, 1);
            // Both ends are checked: the server saw the text, and the reply carries the same text
            // back.
            assertEquals(text, received.get(received.size() - 1).get("text").getAsString());
            assertEquals(text, reply[0].mJsonData.getJSONObject("echo").getString("text"));
        }
        // an array inside an array, and an all-digit key too long for an int, are sent as given
        JsonData nested = new JsonData();
        nested.mJsonData.put("grid", new JSONArray("[[1,2],[3]]"));
        // 12345678901 is larger than the int maximum of 2147483647.
        nested.mJsonData.put("12345678901", "id");
        TcpHelper.getInstance().send(TAG, (short) 7001, (short) 1, nested, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
            }
        });
        // The loop above sent two 7001/1 packets, so this one is the third, at index 2.
        StandIn.waitFor(() -> server.tcp.received(7001, 1).size() == 3);
        JsonObject received = server.tcp.received(7001, 1).get(2);
        assertEquals("[[1,2],[3]]", received.get("grid").toString());
        assertEquals("id", received.get("12345678901").getAsString());
    }

    @Test
    public void aBurstOfPacketsIsDispatchedInArrivalOrder() throws Exception {
        server.tcp.on(7002, 1, (connection, body) -> {
            // The server answers with count packets on 7002/2, numbered from 0 to count-1.
            for (int i = 0; i < body.get("count").getAsInt(); i++) {
                JsonObject packet = new JsonObject();
                packet.addProperty("i", i);
                connection.send(7002, 2, packet);
            }
        });
        link();
        final List<Integer> got = Collections.synchronizedList(new ArrayList<Integer>());
        // The listener is registered before the request goes out, so no packet of the burst can
        // arrive before it.
        TcpHelper.getInstance().recvBroadcast(TAG, (short) 7002, (short) 2, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
                got.add(data.mJsonData.optInt("i"));
            }
        });
        JsonData request = new JsonData();
        request.mJsonData.put("count", 300);
        // No response handler is given; the packets arrive only through the broadcast listener.
        TcpHelper.getInstance().send(TAG, (short) 7002, (short) 1, request, true, null);
        StandIn.waitFor(() -> got.size() == 300);
        for (int i = 0; i < 300; i++) {
            // Element i must hold i, so any reordering or loss fails here.
            assertEquals(i, (int) got.get(i));
        }
    }

    @Test
    public void aRequestTheServerDoesNotAnswerTimesOut() {
        link();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        long duration = TcpHelper.TCP_TIME_OUT_DURATION;
        // The shared static timeout is shortened to 500 ms and restored in the finally block even
        // if the wait throws.
        TcpHelper.TCP_TIME_OUT_DURATION = 500;
        try {
            // No server handler is set for 7003/1, so nothing answers.
            TcpHelper.getInstance().send(TAG, (short) 7003, (short) 1, new JsonData(), false, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData data) {
                    calls.add("response");
                }

                @Override
                public void onTimeout(String tag, short sid, short cid) {
                    calls.add("timeout " + tag + " " + sid + "/" + cid);
                }
            });
            StandIn.waitFor(() -> !calls.isEmpty());
        } finally {
            TcpHelper.TCP_TIME_OUT_DURATION = duration;
        }
        // Exactly one callback is expected: the timeout, carrying the tag and sid/cid, with no
        // response.
        assertEquals(Collections.singletonList("timeout " + TAG + " 7003/1"), calls);
        // The request did reach the server, so the timeout is not caused by a send that never
        // happened.
        assertFalse(server.tcp.received(7003, 1).isEmpty());
    }

    @Test
    public void whenTheServerDropsTheLinkTheClientReconnectsAndRegisters() {
        link();
        // A copy of the current connections, so a new registration can be told apart from the ones
        // being closed.
        final List<TcpLink.Connection> dropped = new ArrayList<>(server.tcp.connections);
        for (TcpLink.Connection connection : dropped) {
            connection.close();
        }
        StandIn.waitFor(() -> {
            // Each poll moves the main looper by one reconnect interval, so a reconnect scheduled
            // there gets to run.
            ShadowLooper.idleMainLooper(TCPConstants.TCP_RECONNECT_INTERVAL, TimeUnit.MILLISECONDS);
            // Success needs a connection outside the dropped ones that carries "sn".
            return TcpClient.getInstance().isConnected() && registeredConnection(dropped);
        });
    }

    /** Connects unless an earlier test left the link up, and waits until the device is registered. */
    private void link() {
        // A new connect is made only when the link is down; a live link is reused.
        if (!TcpClient.getInstance().isConnected()) {
            TcpLinkController.getInstance().connect(AppContext.getInstance());
        }
        StandIn.waitFor(() -> TcpClient.getInstance().isConnected()
                && registeredConnection(Collections.<TcpLink.Connection>emptyList()));
    }

    /**
     * True when some connection outside except has an "sn" attribute, which these tests treat as a
     * registered device.
     */
    private boolean registeredConnection(List<TcpLink.Connection> except) {
        for (TcpLink.Connection connection : server.tcp.connections) {
            if (!except.contains(connection) && connection.attributes.containsKey("sn")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts requests to /error/report whose info parameter contains "id=" followed by the given
     * id; String.valueOf turns a missing info into "null", which does not match.
     */
    private int reports(String id) {
        int n = 0;
        for (StandInServer.Request request : server.received("/error/report")) {
            if (String.valueOf(request.params.get("info")).contains("id=" + id)) {
                n++;
            }
        }
        return n;
    }
}
