package com.netease.cc.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.MessageHeader;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unmarshals one inbound packet and hands it to the client. Tasks wait in a priority queue: a
 * higher priority runs first, and equal priorities keep their arrival order.
 */
public class MessageDispatchTask implements Runnable, Comparable<MessageDispatchTask> {

    private static final AtomicLong sequence = new AtomicLong();

    private final TcpClient client;
    private final MessageHeader header;
    private final ByteBuffer body;
    private final int priority;
    private final long seq = sequence.getAndIncrement();

    public MessageDispatchTask(TcpClient client, MessageHeader header, ByteBuffer body, int priority) {
        this.client = client;
        this.header = header;
        this.body = body;
        this.priority = priority;
    }

    @Override
    public void run() {
        try {
            header.unmarshal(body);
            client.onDataReceived(header.mSid, header.mCid, header.mData);
        } catch (Exception e) {
            Log.c("TAG_TCP_CONNECTION", "dispatch error sid:" + header.mSid + " cid:" + header.mCid, e, true);
        }
    }

    @Override
    public int compareTo(MessageDispatchTask other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return seq < other.seq ? -1 : (seq == other.seq ? 0 : 1);
    }
}
