/*
 * Bridges a native TCP layer and a client listener. The native methods connect, send, disconnect
 * and set an RC4 key, while the native side calls back into handleMessage and onStatusChange.
 * handleMessage parses each message header on the calling thread and passes its sid and cid to
 * d.a. It then hands the client, header and buffer to an f task on a lazily created single worker
 * thread. setTCPClient must run before callbacks arrive, since both callbacks use the stored
 * client.
 */
package com.netease.cc.tcpclient;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.utils.t;
import com.netease.cclivetv.AppContext;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

/**
 * JNI 接口层
 *
 */
public class TCPNativeInterface {
    public  String     ip;
    public  int         port;
    private a_2            client;
    /**
     * One worker thread, whose priority queue takes pending tasks in comparison order rather than
     * arrival order.
     */
    private ThreadPoolExecutor singleThreadExecutor;

    public native int connect(String ip, int port, int nettype);

    public native int send(byte[] data, int len);

    public native void disconnect();

    public native void setRc4Key(byte[] key, int len);

    public native boolean isConnected();

    /**
     * TCPClient层向jni层传输监听器，便于接收jni层的回调数据进行分发
     *
     * @param client TCPClient层的监听器
     */
    public void setTCPClient(a_2 client) {
        this.client = client;
    }

    /**
     * jni层的数据回调接口，向TCPClient层传递
     *
     * @param msgData 消息数据
     * @param flag    标志
     */
    public void handleMessage( byte[] msgData, int flag ) {
        // Built on the first message, and rebuilt whenever the executor has been shut down.
        if ( singleThreadExecutor == null || singleThreadExecutor.isShutdown() ) {
            singleThreadExecutor = new ThreadPoolExecutor(1, 1,
                                                          0L, TimeUnit.MILLISECONDS,
                                                          new PriorityBlockingQueue<Runnable>(),
                                                          Util.threadFactory("TCPNativeInterface poll", false));
        }

        // Declared outside the try so the error report can still read its sid, cid and composite
        // if parsing fails.
        MessageHeader header = new MessageHeader();
        try {
            final ByteBuffer buffer = header.unmarshalHeader(msgData);

            d.a(header.mSid, header.mCid, AppContext.a());
            singleThreadExecutor.execute(new f(client, header, buffer, 0));
        } catch (Throwable e) {
            // Catching Throwable keeps parse or dispatch errors from propagating back to the
            // native caller.
            Log.b("TAG_TCP_CONNECTION", "tcp_handle_msg_error", e, true);
            t.a(AppContext.a(), "tcp_handle_msg_error", header.mSid, header.mCid, header.mComposite,
                    com.netease.cclivetv.controller.a.a_2.a().b_3, com.netease.cclivetv.controller.a.a_2.a().c,
                    android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * jni层的TCP链接状态变化接口
     *
     * @param status 链接状态
     */
    public void onStatusChange( int status ) {
        client.a(status);
    }

}
