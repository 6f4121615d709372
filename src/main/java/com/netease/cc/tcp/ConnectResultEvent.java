/*
 * Carries the device registration reply code posted on the event bus; 0 means success.
 */
package com.netease.cc.tcp;

public class ConnectResultEvent {

    public int result;

    public ConnectResultEvent(int result) {
        this.result = result;
    }
}
