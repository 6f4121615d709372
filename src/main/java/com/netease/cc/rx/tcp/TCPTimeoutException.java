/*
 * Checked exception for a TCP request that timed out, keeping the sent parameters and naming the
 * sid_cid pair in its message.
 */
package com.netease.cc.rx.tcp;

import java.util.Map;

public class TCPTimeoutException extends Exception {

    public Map<Object, Object> mSendParams;

    public TCPTimeoutException(Map<Object, Object> sendParams, short sid, short cid) {
        super("TCPTimeout sid_cid:" + SidCidFormatter.format(sid, cid) + ", params:" + sendParams);
        this.mSendParams = sendParams;
    }
}
