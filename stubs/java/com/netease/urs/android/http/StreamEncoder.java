/*
 * Stand-in for the login SDK's HTTP stream-encoder interface.
 */
package com.netease.urs.android.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamEncoder {
    void encode(InputStream in, OutputStream out);
}
