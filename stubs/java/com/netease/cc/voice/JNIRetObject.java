/*
 * Stand-in for the reply object of the native voice engine (com.netease.cc.voice.JNIRetObject):
 * a return code and a JSON result string.
 */
package com.netease.cc.voice;

public class JNIRetObject {
    public int retVal;
    public String result;

    JNIRetObject(int retVal, String result) {
        this.retVal = retVal;
        this.result = result;
    }
}
