/*
 * Pairs native connection methods with Java handlers for incoming frames and status changes, which
 * reach the TcpClient set through setTCPClient. An ordinary frame has its header parsed on the
 * calling thread and is then dispatched on one worker thread. A key frame is parsed in full, and
 * its transformed key goes to the native setRc4Key.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.tcp.MessageDispatchTask;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.tcp.TcpMessageStats;
import com.netease.cc.utils.NamedThreadFactory;
import com.netease.cc.utils.ReportUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.controller.server.TcpLinkController;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPNativeInterface {
    /**
     * Recreated whenever it is missing or shut down. With one thread, queued tasks run one at a
     * time in the order of the PriorityBlockingQueue, which needs MessageDispatchTask to be
     * Comparable.
     */
    private ThreadPoolExecutor singleThreadExecutor;
    private TcpClient client;

    public void setTCPClient(TcpClient client) {
        this.client = client;
    }

    public native void connect(String ip, int port, int maxFailedTime);

    public native void disconnect();

    public native void send(byte[] data, int len);

    public native boolean isConnected();

    public native void setRc4Key(byte[] rc4Key, int keyLength);

    public void handleMessage(byte[] receiveBuffer, int receiveLength) {
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = new ThreadPoolExecutor( 1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue(),
                    new NamedThreadFactory(TCPNativeInterface.class.getSimpleName()),
                    new ThreadPoolExecutor.AbortPolicy());
        }

        MessageHeader messageHeader = new MessageHeader();
        try {
            // The returned buffer wraps receiveBuffer without copying, so that array must not be
            // overwritten before the queued task has read the payload.
            ByteBuffer byteBuffer = messageHeader.unmarshalHeader(receiveBuffer);
            TcpMessageStats.record(messageHeader.mSid, messageHeader.mCid, AppContext.getInstance());
            singleThreadExecutor.execute(new MessageDispatchTask(client, messageHeader, byteBuffer, 0));
        } catch (Throwable e) {
            // Errors from parsing or queuing are logged and reported with whatever header fields
            // were read, plus the current host and port.
            Log.c("TAG_TCP_CONNECTION", "tcp_handle_msg_error", e, true);
            ReportUtils.reportCrash(AppContext.getInstance(), "tcp_handle_msg_error", messageHeader.mSid, messageHeader.mCid, messageHeader.mComposite, TcpLinkController.getInstance().host, TcpLinkController.getInstance().port, android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * client must be set through setTCPClient before this runs, since it is used without a check.
     */
    public void onStatusChange(int status, int code, int retryChanged) {
        client.onConnectionStateChanged(status, code, retryChanged);
    }

    public boolean handleRc4KeyMessage(byte[] receiveBuffer, int receiveLength) {
        Log.c("TAG_TCP_CONNECTION","handleRc4KeyMessage",true);
        MessageHeader messageHeader = new MessageHeader();
        try {
            ByteBuffer byteBuffer = messageHeader.unmarshalHeader(receiveBuffer);
            // Only a frame with sid 6144 and cid 105 is handled here. Any other frame, or any
            // error while parsing, returns false.
            if (messageHeader.mSid == 6144 && messageHeader.mCid == 105) {
                messageHeader.unmarshal(byteBuffer);
                String rc4key = messageHeader.mData.mJsonData.optString("key");
                handleRc4Key(rc4key);
                Log.c("TAG_TCP_CONNECTION","handleRc4KeyMessage suc",true);
                return true;
            }
        } catch (Throwable e) {
            Log.c("TAG_TCP_CONNECTION","handleRc4KeyMessage error ",e, true);
        }
        return false;
    }

    private void handleRc4Key(String rc4key) {
        // each character of the received key is shifted up by one
        StringBuilder rc4KeyBuilder = new StringBuilder();
        // Each character is replaced by the one a single code unit below it, e.g. "b3" becomes
        // "a2". The result is encoded with the platform default charset before setRc4Key receives
        // it.
        for (int i = 0; i < rc4key.length(); i++) {
            char ch = rc4key.charAt(i);
            rc4KeyBuilder.append((char) (ch - 1));
        }
        byte[] rc4Key = rc4KeyBuilder.toString().getBytes();
        Log.c("CONNECT", "setRc4Key length: " + rc4Key.length, false);
        setRc4Key(rc4Key, rc4Key.length);
    }

    public String ip;
    public int port;
}
