/*
 * Runs the app's HTTP layer (ApiClient, the HttpUtils builders and HttpCall) against a JDK
 * HttpServer on a loopback port. Every handler records the method, raw query and request body into
 * received, so each test can check what went over the wire as well as what its callback got. The
 * /slow path holds its reply on two latches, which lets a test cancel a call the server is still
 * working on. Answers that are posted to the main looper only run when Robolectric idles it, so
 * the asynchronous tests drive that looper themselves.
 */
package com.netease.cc.common.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.utils.ApiClient;
import com.netease.cclivetv.testing.StandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpWrapperTest {
    private HttpServer server;
    private String base;
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * requested opens once /slow is reached; release lets /slow reply, and the handler waits at
     * most 5 s for it.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // the app's one HTTP client keeps the trust store of when it is built: the stand-in's
        StandIn.server();
        // Port 0 makes the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", reply(200, "{\"code\":\"ok\"}"));
        server.createContext("/created", reply(201, "made"));
        server.createContext("/missing", reply(404, "no"));
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requested.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                reply(200, "late").handle(exchange);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening release first lets a handler still blocked in /slow finish before the server
        // stops without delay.
        release.countDown();
        server.stop(0);
    }

    private HttpHandler reply(final int status, final String body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                InputStream stream = exchange.getRequestBody();
                byte[] buffer = new byte[1024];
                int read;
                // The request body is read to the end before the reply, so the recorded text holds
                // the whole body.
                while ((read = stream.read(buffer)) != -1) {
                    in.write(buffer, 0, read);
                }
                String query = exchange.getRequestURI().getRawQuery();
                // For example, a GET to /created?id=7 with no body is recorded as "GET?id=7 " with
                // a trailing space, and a form POST as "POST name=a%20b".
                received.set(exchange.getRequestMethod() + (query == null ? "" : "?" + query)
                        + " " + in.toString("UTF-8"));
                byte[] out = body.getBytes("UTF-8");
                // The exact byte length is sent as the response length, so the body goes out as a
                // fixed-length reply.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        };
    }

    /** Runs the main looper until the call has answered or the network is done. */
    private static void awaitAnswer(AtomicReference<?> answer) throws InterruptedException {
        // Gives up after 5 s without throwing; the assertions that follow then report the failure.
        long deadline = System.currentTimeMillis() + 5000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Idling the main looper runs any callback the HTTP layer has posted there by now.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void formPostReachesServerAndAnswersOnMainThread() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b");
        ApiClient.executeRequest(base + "/json", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json, int code) {
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                answer.set(code + " " + json.optString("code") + " main=" + main);
            }
        });
        // Still null here, so executeRequest returns before its callback runs.
        assertNull(answer.get());

        awaitAnswer(answer);

        // The space in "a b" is encoded as %20 in the form body, not as "+".
        assertEquals("POST name=a%20b", received.get());
        // Status 200, the "code" field of the JSON reply, and proof that the callback ran on the
        // main looper.
        assertEquals("200 ok main=true", answer.get());
    }

    @Test
    public void statusCodeAndBodyReachTheCallback() {
        final AtomicReference<String> answer = new AtomicReference<>();
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(String body, int code) {
                answer.set(code + " " + body);
            }

            @Override
            public void onFailure(Exception e, int code) {
                answer.set("error " + code);
            }
        };

        // execute answers before it returns, since answer is checked with no looper idling; status
        // 201 still counts as success.
        HttpUtils.get().url(base + "/created").param("id", 7).build().execute(callback);
        assertEquals("201 made", answer.get());
        assertEquals("GET?id=7 ", received.get());

        HttpUtils.get().url(base + "/missing").build().execute(callback);
        // A 404 goes to onFailure together with its status code.
        assertEquals("error 404", answer.get());
    }

    @Test
    public void cancelledCallDoesNotAnswer() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        HttpCall call = HttpUtils.get().url(base + "/slow").build();
        call.enqueue(new StringCallback() {
            @Override
            public void onResponse(String body, int code) {
                answer.set("response");
            }

            @Override
            public void onError(Exception e, int code) {
                answer.set("error");
            }
        });
        // Waiting until the server has the request makes the cancel hit a call that is in flight.
        assertTrue(requested.await(5, TimeUnit.SECONDS));

        call.cancel();
        release.countDown();
        // Polls the OkHttp dispatcher for up to 5 s until the cancelled call has ended, then idles
        // the main looper so anything posted for it would run before the check.
        long deadline = System.currentTimeMillis() + 5000;
        while (HttpManager.getClient().dispatcher().runningCallsCount() > 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, HttpManager.getClient().dispatcher().runningCallsCount());
        // A cancelled call must reach neither onResponse nor onError.
        assertNull(answer.get());
    }
}
