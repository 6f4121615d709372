/*
 * Wraps one okhttp Request. newCall creates the okhttp Call from the shared client, or from a copy
 * that carries the timeouts. answer parses the response on the thread that received it,
 * answerError routes failures, and post delivers each callback through the app handler or inline.
 * The canceled flag is checked when the answer is delivered, so cancel still stops an answer whose
 * response already arrived. Timeouts must be set before enqueue or execute to take effect.
 */
package com.netease.cc.common.okhttp.call;

import com.netease.cc.common.okhttp.HttpManager;
import com.netease.cc.common.okhttp.callback.BaseCallback;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cclivetv.AppContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request on the shared client. enqueue answers on the main thread, execute on the caller's
 * thread; a cancelled call does not answer. A status outside 2xx answers onError with that code.
 */
public class HttpCall {
    /**
     * Passed to onError when the request failed before any response arrived, as with connection or
     * I/O errors.
     */
    private static final int NO_STATUS = -1;

    private final Request request;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;
    /**
     * Volatile because cancel may run on another thread while the delivery runnable reads it. It
     * is never reset, so a cancelled HttpCall never answers again.
     */
    private volatile boolean canceled;

    public HttpCall(Request request) {
        this.request = request;
    }

    public HttpCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public HttpCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public HttpCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    public void enqueue(final BaseCallback callback) {
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                answerError(callback, e, NO_STATUS, true);
            }

            @Override
            public void onResponse(Call c, Response response) {
                answer(callback, response, true);
            }
        });
    }

    public void execute(BaseCallback callback) {
        try {
            answer(callback, newCall().execute(), false);
        } catch (IOException e) {
            answerError(callback, e, NO_STATUS, false);
        }
    }

    public void cancel() {
        canceled = true;
        Call current;
        synchronized (this) {
            current = call;
        }
        if (current != null) {
            // Cancelling the okhttp call makes a running enqueue or execute fail with an
            // IOException, whose onError the canceled check then drops.
            current.cancel();
        }
    }

    private synchronized Call newCall() {
        OkHttpClient client = HttpManager.getClient();
        // A zero or negative value keeps the shared client's setting. newBuilder shares the shared
        // client's connection pool and dispatcher, so the copy is cheap.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        // call is replaced on every enqueue or execute, so cancel reaches only the most recent
        // okhttp call.
        call = client.newCall(request);
        return call;
    }

    /** Parses on this thread, then answers. */
    private void answer(final BaseCallback callback, Response response, boolean async) {
        final int code = response.code();
        final Object result;
        try {
            if (!response.isSuccessful()) {
                // A status outside 2xx, such as 404, goes to onError with code 404 and never
                // reaches parseNetworkResponse.
                throw new HttpException("HTTP status " + code).withResponse(response);
            }
            result = callback.parseNetworkResponse(response, code);
        } catch (Exception e) {
            answerError(callback, e, code, async);
            return;
        } finally {
            // The response is closed as soon as parsing ends, so parseNetworkResponse must read
            // the body itself. A Response kept for later, like HttpCallback's rawResponse, still
            // offers its headers but not its body.
            response.close();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResponse(result, code);
                }
            }
        }, async);
    }

    private void answerError(final BaseCallback callback, final Exception e, final int code, boolean async) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onError(e, code);
                }
            }
        }, async);
    }

    private static void post(Runnable answer, boolean async) {
        if (async) {
            AppContext.getInstance().handler.post(answer);
        } else {
            answer.run();
        }
    }
}
