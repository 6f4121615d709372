package com.netease.cc.tcp;

/**
 * A request whose reply did not come in time. Readers name the pair sid/cid or service/command;
 * both hold the same values.
 */
public class TcpTimeoutEvent {
    public final int sid;
    public final int cid;
    public final int service;
    public final int command;

    public TcpTimeoutEvent(int sid, int cid) {
        this.sid = sid;
        this.cid = cid;
        this.service = sid;
        this.command = cid;
    }
}
