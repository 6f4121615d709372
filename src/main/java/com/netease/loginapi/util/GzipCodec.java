/*
 * Copies one stream into another through gzip compression or decompression in 1024-byte chunks,
 * and compresses for callers that use it as a StreamEncoder.
 */
package com.netease.loginapi.util;

import android.os.Build;

import com.netease.urs.android.http.StreamEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec implements StreamEncoder {
    private static final int BUFFER_SIZE = 1024;

    public static void compress(InputStream src, OutputStream destFile) throws IOException {
        GZIPOutputStream dos = new GZIPOutputStream(destFile);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            int c;
            while((c = src.read(buffer, 0, buffer.length)) != -1) {
                dos.write(buffer, 0, c);
            }

            // On API 19 finish and flush are skipped, and close() below still finishes the gzip
            // data.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                dos.finish();
                dos.flush();
            }
        } finally {
            // Closing the gzip stream also closes destFile, so the caller's stream is closed
            // afterwards.
            dos.close();
        }
    }

    public static void decompress(InputStream src, OutputStream destFile) throws IOException {
        GZIPInputStream zis = new GZIPInputStream(src);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            int c;
            while((c = zis.read(buffer, 0, buffer.length)) != -1) {
                destFile.write(buffer, 0, c);
            }
        } finally {
            // Closing the gzip stream also closes src.
            zis.close();
        }
    }

    @Override
    public void encode(InputStream in, OutputStream out) {
        try {
            compress(in, out);
        } catch (Exception e) {
            Trace.p(this.getClass(), "GZip failed.. %s", new Object[]{Trace.strackTrace(e)});
        }

    }
}
