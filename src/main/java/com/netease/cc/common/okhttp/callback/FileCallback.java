/*
 * Streams the body to disk in 4096-byte chunks on the thread that received the response, then
 * narrows the generic answer to the typed onResponse(File, int) that subclasses implement.
 */
package com.netease.cc.common.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Saves the body to destDir/fileName and answers with that file.
 */
public abstract class FileCallback extends BaseCallback {
    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public Object parseNetworkResponse(Response response, int code) throws Exception {
        File dir = new File(destDir);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory still does not exist, opening the
            // FileOutputStream throws and HttpCall turns that into onError with the HTTP status
            // code.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        byte[] buffer = new byte[4096];
        int read;
        // An existing file of the same name is overwritten, not appended to; if the copy throws
        // midway, the partial file stays on disk.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    @Override
    public final void onResponse(Object response, int code) {
        onResponse((File) response, code);
    }

    public abstract void onResponse(File response, int code);
}
