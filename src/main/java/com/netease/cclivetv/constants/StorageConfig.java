/*
 * Picks the app's root storage directory once, at class load, and derives the log and update
 * folders from it. If storage is mounted it prefers the external app-specific directory, otherwise
 * internal files. It then probes the choice by creating or deleting a test file and switches to
 * internal storage if that fails. Because these fields are static, the result depends on
 * AppContext being available when the class is first used.
 */
package com.netease.cclivetv.constants;

import android.content.Context;
import android.os.Environment;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.ReportUtils;
import com.netease.cclivetv.AppContext;

import java.io.File;

public class StorageConfig {
    public static String rootDir = resolveRootDirectory(AppContext.getInstance());
    /**
     * Both derived paths are fixed at class load from the rootDir of that moment; later
     * assignments to rootDir do not update them.
     */
    public static final String logDir = rootDir + "/log";
    public static final String updateDir = rootDir + "/Update";

    private static String resolveRootDirectory(Context ctx) {
        String path = "";

        if (ctx != null) {
            String state = Environment.getExternalStorageState();
            Log.c("TAG_DIRECTORY", "init CC ExternalStorageState: " + state);

            File file;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                file = ctx.getExternalFilesDir("/CCLIVETV");
                // getExternalFilesDir can return null even when storage reports mounted, so the
                // internal files directory is used instead.
                if (file == null)
                    file = ctx.getFilesDir();
            } else {
                file = ctx.getFilesDir();
            }

            path = file.getAbsolutePath();
            // The writability probe may replace the chosen path with the internal files directory.
            path = ensureWritableDirectory(ctx, path);
        }

        Log.c("TAG_DIRECTORY", "init CC DIRECTORY: " + path);

        return path;
    }

    /**
     * Returns dir when a "test" directory and a file inside it can be created or removed;
     * otherwise it returns the internal files directory. Each failure is reported with the test
     * path. With a null context, dir is returned unchecked.
     */
    public static String ensureWritableDirectory(Context ctx, String dir) {
        if (ctx == null) {
            return dir;
        }

        String ret = dir;

        String testDirPath = dir + "/test";

        try {
            File testDir = new File(testDirPath);

            if (!testDir.exists()) {
                if (!testDir.mkdirs()) {
                    //目录创建失败
                    ReportUtils.reportFileError("test mkdirs error", testDirPath);
                    return ctx.getFilesDir().getAbsolutePath();
                }
            }

            File testFile = new File(testDirPath, "test");

            // A fresh run creates the file and a later run finds it and deletes it, so the probe
            // alternates between creating and deleting across launches; either one succeeding
            // counts as writable.
            if (!testFile.exists()) {
                if (!testFile.createNewFile()) {
                    ReportUtils.reportFileError("test createNewFile error", testDirPath);
                    return ctx.getFilesDir().getAbsolutePath();
                }
            } else {
                if (!testFile.delete()) {
                    ReportUtils.reportFileError("test delete File error", testDirPath);
                    ret = ctx.getFilesDir().getAbsolutePath();
                }
            }

        } catch (Exception rethrow) {
            // Any exception during the probe, such as an IOException from createNewFile, is
            // reported and falls back to internal storage.
            ReportUtils.reportFileError(rethrow.getMessage(), testDirPath);
            ret = ctx.getFilesDir().getAbsolutePath();
        }

        return ret;
    }

}
