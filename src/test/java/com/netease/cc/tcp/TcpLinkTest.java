package com.netease.cc.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.testing.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TcpLinkTest {

    private final CountDownLatch registered = new CountDownLatch(1);
    private int result = -99;

    @Subscribe
    public void onEvent(ConnectResultEvent event) {
        result = event.result;
        registered.countDown();
    }

    @Test
    public void registersAndSendsHeartbeat() throws Exception {
        StandInServer server = StandIn.server();
        EventBus.getDefault().register(this);
        // another test may have left the link up: register happens on a new connection only
        TcpClient.getInstance().disconnect();
        StandIn.waitFor(() -> !TcpClient.getInstance().isConnected());
        TcpLinkController.getInstance().connect(AppContext.getInstance());
        StandIn.waitFor(() -> registered.getCount() == 0);
        assertEquals(0, result);
        assertTrue(TcpClient.getInstance().isConnected());
        StandIn.waitFor(() -> !server.tcp.received(6144, 5).isEmpty());
        EventBus.getDefault().unregister(this);
    }
}
