/*
 * Stand-in for the crash-reporting SDK's callback run before it posts earlier crash records.
 */
package com.netease.androidcrashhandler.callback;

public interface IPrePostCallBack {
    void prePostHandle();
}
