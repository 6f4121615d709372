/*
 * Uploads the log directory as a zip. checkAndUpload lets one run in at a time through the
 * uploading flag and asks the server for upload and download URLs; a single-thread executor then
 * zips the logs, deleting the largest entry while the zip is at least 10 MiB, and sends it with
 * FileUploader. On success the crash flag, zip and log files are cleared and the server is given
 * the download URL. Each failure branch resets uploading and reports a failure label; a pending
 * crash time is reported on its own.
 */
package com.netease.cc.utils.io;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.StorageConfig;
import com.netease.cclivetv.prefs.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LogFileUploader {
    private static final String LOG_ZIP_PATH;

    static {
        LOG_ZIP_PATH = StorageConfig.rootDir + "/log.zip";
    }

    /**
     * 符合上传条件的上传
     */
    public static void checkAndUpload() {
        // uploading is set here, before the URL request is sent.
        synchronized (LogFileUploader.class) {
            // The check-and-set is done under the class lock so two callers cannot both start; the
            // flag is reset only on completion or failure paths.
            if (uploading) {
                return;
            }
            uploading = true;
        }

        // Read before the request, as a successful upload clears the crash flag.
        boolean hasCrash = AppConfig.hasCrashLogFlag();
        requestUploadUrl();

        // 有崩溃记录
        if (hasCrash) {
            Log.debug("LogFileUpload", "LocalLogFileUploadUtil has crash log and upload", false);
            reportPendingLogs();
        }
    }

    /**
     * 处理日志上传成功消息
     */
    private static void onUploadSuccess(String uploadUrl) {
        Log.debug("LogFileUpload", "handleUploadLogFileSuccessCallback uploadUrl = " + uploadUrl, false);

        // Captured before clearing so the server learns whether the uploaded logs followed a
        // crash.
        boolean hasCrash = AppConfig.hasCrashLogFlag();
        AppConfig.setCrashLogFlag(false);
        // 删除压缩文件log.zip
        FileUtils.deleteFile(LOG_ZIP_PATH);
        // 删除log文件夹下的文件
        deleteLogFiles();
        // 通知服务端上传成功
        sendUploadSuccessInfo(uploadUrl, hasCrash);
    }

    /**
     * 通知服务端关联
     */
    private static void sendUploadSuccessInfo(String uploadUrl, final boolean hasCrash) {
        ApiClient.reportDebugInfo(uploadUrl, hasCrash, new HttpCallback() {
            @Override
            public void onError(Exception e, int arg1) {
                Log.info("LogFileUpload", "sendUploadFileSuccessInfo fail ", e, true);
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "bind_file_error", 0);
            }

            @Override
            public void onResponse(JSONObject json, int statecode) {
                Log.debug("TAG", "sendUploadFileSuccessInfo success ", true);
            }
        });
    }

    /**
     * 获取上传URL
     */
    private static void requestUploadUrl() {
        Log.debug("LogFileUpload", "start doUploadLogFiles");
        ApiClient.postClientLog(new HttpCallback() {
            @Override
            public void onError(Exception e, int arg1) {
                Log.debug("LogFileUpload", "getUploadOrDownloadUrl error:" + arg1);
                uploading = false;
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "has_no_upload_authority", 0);
            }

            @Override
            public void onResponse(JSONObject json, int statecode) {
                String code = json.optString("code");
                Log.debug("LogFileUpload", "getUploadOrDownloadUrl onResponse:" + code);
                // Only a case-insensitive "ok" with both URLs valid goes on to upload; every other
                // reply falls through to reset uploading and report the missing authority.
                if (CODE_OK.equalsIgnoreCase(code)) {
                    JSONObject data = json.optJSONObject("data");
                    String[] urls = new String[]{
                            data.optString("upload_url"),
                            data.optString("download_url")
                    };
                    Log.debug("LogFileUpload", String.format(Locale.getDefault(),
                            "getUploadOrDownloadUrl success: uploadurl:%s, downurl:%s", urls[0], urls[1]));

                    if (StringUtils.isValid(urls[0]) && StringUtils.isValid(urls[1])) {
                        Log.debug("LogFileUpload", "execute upload logs working");
                        // Zipping and uploading leave the HTTP callback thread for the single
                        // upload thread.
                        uploadExecutor.execute(new UploadLogTask(urls));
                        return;
                    }
                }

                uploading = false;
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "has_no_upload_authority", 0);
            }
        });
    }

    static class UploadLogTask implements Runnable {
        private String[] urls;

        UploadLogTask(String[] urls) {
            this.urls = urls;
        }

        @Override
        public void run() {
            uploading = true;
            try {

                // The zip must be complete first, because the upload reads LOG_ZIP_PATH.
                zipLogs();

                FileUploader.startUpload(urls, LOG_ZIP_PATH, new FileUploader.UploadCallback() {
                    @Override
                    public void onError(int errorCode) {
                        Log.debug("LogFileUpload", "execute upload logs error:" + errorCode, false);

                        uploading = false;

                        ReportUtils.reportUploadDebugFailed(
                                AppContext.getInstance(),
                                FileUploadTask.statusToName(errorCode),
                                0);
                    }

                    @Override
                    public void onSuccess(String url) {
                        Log.debug("LogFileUpload", "execute upload logs work success:" + url);
                        onUploadSuccess(url);

                        uploading = false;
                    }
                });

            } catch (Exception e) {
                Log.info("LogFileUpload"
                        , "UploadDebugFileTask error"
                        , e
                        , true);

                // A zip failure resets the flag and is reported both as an upload failure and as a
                // file error.
                uploading = false;

                ReportUtils.reportUploadDebugFailed(
                        AppContext.getInstance(),
                        "ERROR_ZIP_LOG_FILE",
                        0);

                ReportUtils.reportFileError(e.getMessage(), LOG_ZIP_PATH);
            }
        }
    }

    /**
     * One worker thread, so zip jobs run one after another.
     */
    private static ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because HTTP callbacks, the upload thread and callers all read and write it.
     */
    private static volatile boolean uploading;

    /**
     * 压缩日志文件
     */
    private static void zipLogs() throws IOException {
        // Deleting first means a stale zip is never uploaded if zipping fails.
        FileUtils.deleteFile(LOG_ZIP_PATH);
        FileUtils.zipFile(StorageConfig.logDir, LOG_ZIP_PATH);

        checkZipSizeAndShrink();
    }

    /**
     * 检测压缩包大小，超过指定阈值后删除占用空间最大的文件夹
     */
    private static void checkZipSizeAndShrink() throws IOException {
        File zipFile = new File(LOG_ZIP_PATH);
        if (!zipFile.exists()) {
            return;
        }

        long fileSize = zipFile.length();
        Log.debug("LogFileUpload", String.format("checkZipFileSizeAndHandleFileSizeTooBig fileSize = %s ", fileSize), false);

        // The limit is 10 * 1024 * 1024 = 10485760 bytes; after a deletion zipLogs runs again and
        // rechecks, so this repeats until the zip fits or nothing more is deleted.
        if (fileSize >= 10 * 1024 * 1024) {
            ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "size exceeded", fileSize);

            // 删除日志目录里占用空间最大的文件夹
            if (deleteLargestLogFile()) {
                zipLogs();
            }
        }
    }

    /**
     * 日志文件夹中的最大文件夹
     */
    private static boolean deleteLargestLogFile() throws IOException {
        File parent = new File(StorageConfig.logDir);
        if (!parent.exists()) {
            return false;
        }

        File[] children = parent.listFiles();
        if (children == null || children.length == 0) {
            return false;
        }

        // Ranks by total size of contents; on a tie the earlier entry is kept.
        File largestSubFile = children[0];
        // Sizes come from sizeOf, which sums a directory's contents recursively.
        long largestSize = sizeOf(largestSubFile);
        for (int i = 1; i < children.length; i++) {
            long size = sizeOf(children[i]);
            if (size > largestSize) {
                largestSubFile = children[i];
                largestSize = size;
            }
        }

        // The directory is emptied first because File.delete removes only empty directories; the
        // result decides whether a re-zip follows.
        FileUtils.deleteDirectory(largestSubFile);
        return largestSubFile.delete();
    }

    /**
     * Recursive total in bytes, e.g. a directory holding files of 3 and 5 bytes gives 8; an
     * unlistable directory counts as 0.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    /**
     * 删除日志文件
     */
    private static void deleteLogFiles() {
        File logDir = new File(StorageConfig.logDir);
        if (!logDir.exists()) {
            return;
        }

        File[] childFiles = logDir.listFiles();
        if (childFiles == null) {
            return;
        }

        // Plain files are deleted and subdirectories emptied but kept; failures are ignored so the
        // loop goes on.
        for (File file : childFiles) {
            try {
                if (file.isFile()) {
                    file.delete();
                } else {
                    FileUtils.deleteDirectory(file);
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 上报最近一次崩溃时间
     */
    private static void reportPendingLogs() {
        String lastCrashTime = AppConfig.getLastCrashTime();
        // The stored crash time is cleared after reporting so the same crash is reported once.
        if (StringUtils.isValid(lastCrashTime)) {
            ReportUtils.reportClientCrash2(AppContext.getInstance(), lastCrashTime);
            AppConfig.setLastCrashTime("");
        }
    }

    private static final String CODE_OK = "ok";
}
