/*
 * Sets up the NTCrashHunterKit crash reporter and keeps crash bookkeeping in AppConfig. init fills
 * in the kit's identity parameters and installs two hooks. A pre-post hook runs after a crash on
 * the previous run: it reads a flag file and reports its first line as a native crash time. A Java
 * crash callback records the current time and reports at once. init then names the native callback
 * and starts hunting. Both crash paths set the last crash time, raise the crash-log flag and send
 * a client crash report. setLoginInfo, which TcpClient calls after a successful device
 * registration, attaches server and account details once per process.
 */
package com.netease.cc.crash;

import android.content.Context;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.io.FileUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.AdAccount;
import com.netease.cclivetv.prefs.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class CrashDumpManager {

    /**
     * Makes setLoginInfo do its work once per process; nothing resets it.
     */
    private static boolean loginInfoSet = false;

    public static void init(Context context) {
        try {
            final NTCrashHunterKit mNTCrashHunterKit = NTCrashHunterKit
                    .sharedKit();

            // The kit gets the application context; the context passed in is used only by the Java
            // crash report and the final log line.
            mNTCrashHunterKit.init(AppContext.getInstance());
            // 项目名
            mNTCrashHunterKit.setParam("project", "cc");
            // 项目在AppDump上的id
            mNTCrashHunterKit.setParam("appkey", "YOUR_APPDUMP_APP_KEY");
            // This one "cc-tv-"-prefixed version name fills engine_version, res_version and
            // client_v.
            String engineVersion = "cc-tv-" + DeviceUtils.getAppVersionName(AppContext.getInstance());
            Log.info("AppDump", String.format("%s: version %s", "[initNewAppDump]", engineVersion), true);
            mNTCrashHunterKit.setParam("engine_version", engineVersion);
            mNTCrashHunterKit.setParam("res_version", engineVersion);

            // 用户uid
            mNTCrashHunterKit.setParam("uid", DeviceUtils.getDeviceId());

            // 客户端版本
            mNTCrashHunterKit.setParam("client_v", engineVersion);
            mNTCrashHunterKit.setBranch("product-release");

            //设置回调
            mNTCrashHunterKit.setIPrePostCallBack(new IPrePostCallBack() {
                @Override
                public void prePostHandle() {
                    // Runs only when the kit reports that the previous run crashed; otherwise the
                    // flag file is not read.
                    if (!mNTCrashHunterKit.isLastTimeCrash()) {
                        // 不是上次崩溃
                        return;
                    }

                    // If this flag file exists, its first line is treated as the time of a native
                    // crash.
                    final String strFilePath = "/storage/emulated/0/Android/data/com.netease.cclivetv/files/CCLIVETV/ccnativecrashflag";

                    File file = new File(strFilePath);
                    if (file.exists()) {
                        Log.e("AppDump", "onNativeCrashCallback happen", true);
                        FileInputStream in = null;
                        InputStreamReader read = null;
                        BufferedReader buffreader = null;

                        try {
                            in = new FileInputStream(file);
                            read = new InputStreamReader(in);
                            buffreader = new BufferedReader(read);

                            String temp = buffreader.readLine();
                            // An empty file makes readLine return null, which is then stored and
                            // reported as the crash time.
                            saveNativeCrashFlag(temp);
                            // Deleting the file after reporting keeps the same crash from being
                            // reported again on a later crashed run; a failed delete is only
                            // logged.
                            boolean isDeleted = file.delete();
                            Log.e("AppDump", String.format("nativeCrashFlag is valid:%s, delete success:%b", temp, isDeleted), true);
                        } catch (FileNotFoundException e) {
                            String message = "native crash file not found:\n" + e.toString();
                            Log.e("AppDump", message, true);
                        } catch (IOException e) {
                            String message = "native crash file read ioexception:\n" + e.toString();
                            Log.e("AppDump", message, true);
                        } finally {
                            // The reader chain is closed outermost first in every outcome,
                            // including when opening the file failed.
                            FileUtils.closeQuietly(buffreader);
                            FileUtils.closeQuietly(read);
                            FileUtils.closeQuietly(in);
                        }
                    }
                }
            });

            // 设置java层的回调
            mNTCrashHunterKit.setJavaCrashCallBack(new JavaCrashCallBack() {
                @Override
                public void crashCallBack(Throwable throwable) {
                    // The same formatted time is stored as the last crash time and sent with the
                    // report, so the two always match.
                    final String crashDate = ReportUtils.formatTime(new Date());
                    AppConfig.setLastCrashTime(crashDate);
                    AppConfig.setCrashLogFlag(true);
                    // Every live thread is snapshotted, but only the count and the thread names
                    // are logged, not their stack traces.
                    Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
                    Log.e("AppDump", "print thread size : " + threadMap.size(), true);
                    Set<Thread> set = threadMap.keySet();
                    for (Thread thread : set) {
                        Log.e("AppDump", "---- print thread: " + thread.getName() + " start ----", true);
                    }
                    ReportUtils.reportClientCrash1(context, crashDate);
                    Log.e("AppDump", "***app崩溃，appdump crashCallBack***", true);
                    try {
                        // Holds the crashing thread for 1500 ms before control returns to the kit;
                        // an interrupt ends the wait early.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 设置NDK层的回调
            mNTCrashHunterKit.setSoParam("callback_so_path",
                    "libnativecrashreport.so");
            // Together with the library set just above, this names the native function the kit
            // calls back on a native crash.
            mNTCrashHunterKit.setSoParam("callback_method_name",
                    "onNativeCrashCallback");

            // Called last, so hunting starts only after every parameter and callback above is in
            // place.
            mNTCrashHunterKit.startHuntingCrash();
        } catch (Exception e) {
            // Any failure during setup is logged and reported under "appdump_error"; the final log
            // line below still runs.
            Log.e("AppDump", "异常！@启动初始化AppDump SDK\n" + e, true);
            ReportUtils.sendReport(AppContext.getInstance(), "appdump_error", Collections.singletonList(e.getMessage()));
        }
        Log.info("AppDump", "[initAppDump]: " + context.getClass().getName(), true);
    }

    public static void setLoginInfo(Context context) {
        if (loginInfoSet) {
            return;
        }
        // The flag is set before the work, so if a later step throws, the login info is never
        // retried.
        loginInfoSet = true;
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity postEntity = networkUtils.getDefaultPostEntity();
        // The server is ApiUrls host and port joined by a colon.
        String server = ApiUrls.host + ":" + ApiUrls.port;
        String uid = DeviceUtils.getDeviceId();
        String username = AdAccount.getAdAccount();
        postEntity.setParam("server_name", server);
        postEntity.setParam("uid", uid);
        postEntity.setParam("username", username);
        // Besides filling the default post entity, the same uid, username and server are posted
        // right away.
        networkUtils.postUserInfo(uid, username, server);
        Log.info("AppDump", "[setloginInfo]: " + context.getClass().getName(), true);
    }

    /**
     * Bookkeeping for a native crash found on the next launch: it records the time, raises the
     * crash-log flag and sends the report, the same steps the Java callback performs inline.
     */
    private static void saveNativeCrashFlag(String crashDate) {
        AppConfig.setLastCrashTime(crashDate);
        AppConfig.setCrashLogFlag(true);
        ReportUtils.reportClientCrash1(AppContext.getInstance(), crashDate);
    }
}
