/*
 * Chooses a TCP server address and opens the connection. connect() first asks an LBS endpoint for
 * address groups, unless ipInfo marks an overseas user. It stores the reply in the
 * "com.netease.cc.lbsconfig" preferences: "result" holds the count, keys "0".."n-1" hold host:port
 * strings, and "ipinfo" holds the overseas marker. It then always continues in connectAfterInit on
 * a background task. That task picks host and port in this order: a debug override, then the next
 * stored entry in sequence for overseas users, then a random stored entry, then a built-in
 * default. The public host and port fields are shared state, also read by login reports and
 * message stats. A broadcast receiver registered once in the constructor feeds reconnect intents
 * back into the TCP client.
 */
package com.netease.cclivetv.controller.server;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.task.TaskExecutor;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.tcp.TcpMessageStats;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.prefs.UserSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpLinkController {

    /**
     * Non-empty means overseas user (see isOverseasUser); set from the LBS reply and reset before
     * each fresh LBS request.
     */
    public String ipInfo = "";
    public String host = ApiUrls.host;
    public int port = ApiUrls.port;

    /**
     * Next stored LBS entry to try for overseas users; advanced by connectByIndex and reset to 0
     * when every entry has been tried.
     */
    private int lbsIndex = 0;
    private static volatile TcpLinkController instance;

    /**
     * Double-checked locking on a volatile field, so the receiver is registered by one
     * construction only.
     */
    public static TcpLinkController getInstance() {
        if (instance == null) {
            synchronized (TcpLinkController.class) {
                if (instance == null) {
                    instance = new TcpLinkController();
                    Log.info("TAG_TCP_CONNECTION", "link controller initialized", true);
                }
            }
        }

        return instance;
    }

    private TcpLinkController() {
        registerReconnectReceiver();
    }

    /**
     * Example: with entries "0" and "1" and lbsIndex 0, entry "0" is used and lbsIndex becomes 1;
     * the next call uses "1". An out-of-range index or an entry without ':' falls back to the
     * default address without advancing.
     */
    private void connectByIndex(SharedPreferences sp, int size) {

        if (lbsIndex < size && lbsIndex >= 0) {
            String s = sp.getString("" + lbsIndex, "");
            if (StringUtils.isValid(s) && s.contains(":")) {
                Log.info("TAG_TCP_CONNECTION",
                      String.format(Locale.getDefault(), "按顺序获取lbs中的第%d个TCP连接地址组：%s，准备建立TCP连接", lbsIndex, s), true);
                String[] split = s.split(":");
                String strHost = split[0];
                // Entry format is host:port; the part after the first ':' is parsed as the port.
                int intPort = Integer.parseInt(split[1]);
                host = strHost;
                port = intPort;
                lbsIndex += 1;
                return;
            }
        }

        useDefaultAddress();
    }

    @SuppressLint("ApplySharedPref")
    private void parseLbsResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // getInt throws for a missing code, and getJSONArray below throws for missing data.
            // The catch then skips storing anything, including ipinfo.
            int code = json.getInt("code");

            if (code == 0) {
                SharedPreferences sp = AppConfig.getPrefsByName("com.netease.cc.lbsconfig");
                SharedPreferences.Editor editor = sp.edit();

                JSONArray array = json.getJSONArray("data");
                int size = array.length();
                // An empty data array keeps the previously stored entries and count.
                if (size > 0) {
                    AppConfig.clearLbsConfig();
                    editor.putInt("result", size);
                    for (int i = 0; i < size; i++) {
                        String lbs = array.getString(i);
                        Log.info("TAG_TCP_CONNECTION",
                              String.format(Locale.getDefault(), "服务端LBS地址：%d<==>%s", i, lbs), true);

                        editor.putString(String.valueOf(i), lbs);
                    }
                }


                // A missing "ipinfo" yields "", which turns overseas mode off.
                ipInfo = json.optString("ipinfo", "");
                // This commit also writes the count and entries queued on the editor above.
                editor.putString("ipinfo", ipInfo).commit();
                Log.info("TAG_TCP_CONNECTION",
                      String.format("LBS返回，海外用户：%s, IPINFO：%s", isOverseasUser(), ipInfo), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on TaskExecutor, after the LBS reply or error, so preference reads and the connect call
     * run off the caller's thread.
     */
    private void connectAfterInit(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = AppConfig.getPrefsByName("com.netease.cc.lbsconfig");
                int size = sp.getInt("result", 0);
                Log.info("TAG_TCP_CONNECTION",
                      String.format(Locale.getDefault(),
                                    "初始化TCP完成,准备建立TCP连接，LBS地址组: %d",
                                    size),
                      true);

                // The debug address bypasses both LBS selection and the overseas index.
                if (AppConfig.isDebugTcpConfigured()) {
                    String strHost = AppConfig.getDebugTcpConnectIp();
                    int intPort = AppConfig.getDebugTcpConnectPort();
                    host = strHost;
                    port = intPort;
                    Log.info("TAG_TCP_CONNECTION",
                          String.format(Locale.getDefault(),
                                        "本地开启连接指定的mobilelink功能，尝试建立TCP连接===%s:%d",
                                        strHost,
                                        intPort),
                          true);
                } else {
                    if (size > 0) {
                        if (isOverseasUser()) {
                            // Example: with 3 entries, successive calls try entries 0, 1 and 2.
                            // The fourth finds lbsIndex 3 ≥ 3, resets it and clears ipInfo.
                            // connect() then requests LBS again and returns without connecting
                            // here.
                            if (lbsIndex >= size) {
                                Log.info("TAG_TCP_CONNECTION", "海外用户，所有地址已连接过，重新请求LBS", true);
                                lbsIndex = 0;
                                ipInfo = "";
                                connect(context);
                                return;
                            } else {
                                connectByIndex(sp, size);
                            }
                        } else {
                            connectRandomLbs(sp, size);
                        }
                    } else {
                        useDefaultAddress();
                    }
                    Log.info("TAG_TCP_CONNECTION",
                          String.format(Locale.getDefault(), "尝试建立TCP连接===%s:%d", host, port),
                          true);
                }

                TcpClient.getInstance(AppContext.getInstance()).connect(host, port, 2);
            }
        });
    }

    private void connectRandomLbs(SharedPreferences sp, int size) {
        // Math.abs of the remainder keeps the index within 0..size-1. For example, nextInt -7 with
        // size 3 gives -1, so entry "1" is used.
        String s = sp.getString("" + Math.abs(new Random().nextInt() % size), "");
        if (StringUtils.isValid(s) && s.contains(":")) {
            Log.info("TAG_TCP_CONNECTION",
                  String.format("随机获取lbs中的TCP连接地址组：%s，准备建立TCP连接", s), true);
            String[] split = s.split(":");
            String strHost = split[0];
            int intPort = Integer.parseInt(split[1]);
            host = strHost;
            port = intPort;
            // Reloads the stored overseas marker; a non-empty value makes the next connect() skip
            // the LBS request.
            ipInfo = sp.getString("ipinfo", "");
        } else {
            useDefaultAddress();
        }
    }

    /**
     * urs and uid are sent only when the persisted login flag is set, otherwise as empty strings.
     */
    private Map<String, String> buildLbsParams(Context context) {

        Map<String, String> params = new HashMap<>();
        params.put("sn", DeviceUtils.getDeviceIdPrefixed5());

        String urs = "";
        String uid = "";
        if (UserSettings.loggedIn()) {
            urs = UserSettings.getAccount();
            uid = UserSettings.getUid();
        }
        params.put("urs", urs);
        params.put("uid", uid);

        params.put("isp", String.valueOf(DeviceUtils.getPlatformId(context)));
        params.put("app_version", DeviceUtils.getAppVersionName(context));

        TimeZone tz = TimeZone.getDefault();
        // Raw offset in milliseconds, truncated to whole hours and without daylight saving. For
        // example, +05:30 gives 19800000 ms → 5 → "+5 <zone id>", and -03:30 gives -3 → "-3 <zone
        // id>".
        int offset = tz.getRawOffset() / 1000 / 60 / 60;
        String s = String.format(Locale.getDefault(),
                                 "%s%d %s",
                                 offset >= 0 ? "+" : "-",
                                 Math.abs(offset),
                                 tz.getID());
        params.put("deviceinfo", s);

        String deviceName = DeviceUtils.getDeviceName();
        // Device name and OS version are sent only when valid, with spaces turned into
        // underscores.
        if (StringUtils.isValid(deviceName)) {
            deviceName = deviceName.replaceAll(" ", "_");
            params.put("dev_type", deviceName);
        }

        String osVersion = DeviceUtils.getOsVersion();
        if (StringUtils.isValid(osVersion)) {
            osVersion = osVersion.replaceAll(" ", "_");
            params.put("os_version", osVersion);
        }

        return params;
    }

    /**
     * Held so registerReconnectReceiver registers only once.
     */
    private BroadcastReceiver receiver;

    private void registerReconnectReceiver() {
        if (receiver != null)
            return;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.netease.cc.tcp.re-connect".equals(action)) {
                    try {
                        int requestCode = intent.getIntExtra("param_requestCode", 0);
                        int sid = intent.getIntExtra("param_sid", -1);
                        int cid = intent.getIntExtra("param_cid", -1);
                        // A non-JSON param_data string throws. The catch below logs it, and
                        // nothing is dispatched.
                        JsonData data = new JsonData();

                        String sJsonData = intent.getStringExtra("param_data");
                        if (StringUtils.isValid(sJsonData)) {
                            data.mJsonData = new JSONObject(sJsonData);
                        }

                        // requestCode 0, which is also the default when the extra is missing, goes
                        // to the client's state callback; any other code records message stats
                        // against the current host and port.
                        if (requestCode == 0) {
                            TcpClient.getInstance()
                                    .onConnectionStateChanged(3,
                                            0,
                                            0);
                        } else {
                            TcpMessageStats.recordMessage(AppContext.getInstance(),
                                                          sid,
                                                          cid,
                                                          host,
                                                          port,
                                                          data);
                        }
                    } catch (Exception e) {
                        Log.debug("TCPService", e, true);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.netease.cc.tcp.re-connect");
        // On Android 13 and later an exported-or-not flag is required at registration;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getInstance().registerReceiver(receiver, filter);
        }
    }

    private void useDefaultAddress() {
        // The host comes from ApiUrls.pickHost(), and the port is always the default ApiUrls.port.
        String pickHost = ApiUrls.pickHost();
        host = pickHost;
        port = ApiUrls.port;
        Log.info("TAG_TCP_CONNECTION",
              String.format(Locale.getDefault(),
                            "随机使用本地默认的TCP连接地址组：%s:%d，准备建立TCP连接",
                            pickHost,
                            ApiUrls.port),
              true);
    }


    private boolean isOverseasUser() {
        return !ipInfo.equals("");
    }

    /**
     * Overseas users reuse stored entries directly. Others clear ipInfo and request LBS first.
     */
    public void connect(final Context context) {

        boolean isOverseasUser = isOverseasUser();
        Log.info("TAG_TCP_CONNECTION",
              String.format("connectTCP, 海外用户: %s", isOverseasUser),
              true);

        if (isOverseasUser) {
            connectAfterInit(context);
            return;
        }

        ipInfo = "";
        Log.info("TAG_TCP_CONNECTION", "请求LBS", true);
        String url = ApiUrls.mobileLinkUrl;
        ApiClient.executeRequest(url, buildLbsParams(context), new StringCallback() {
            @Override
            public void onError(Exception error, int errorCode) {
                Log.e("TAG_TCP_CONNECTION",
                      String.format(Locale.getDefault(),
                                    "获取LBS地址组返回失败结果: %d", errorCode),
                      true);
                Log.debug("TAG_TCP_CONNECTION", error, true);
                // On error, connectAfterInit still runs, falling back to whatever entries are
                // already stored, or to the default.
                connectAfterInit(context);
            }

            @Override
            public void onResponse(String data, int responseCode) {
                Log.info("TAG_TCP_CONNECTION",
                      String.format(Locale.getDefault(),
                                    "获取LBS地址组返回结果: %d %s",
                                    responseCode,
                                    data),
                      true);
                // A non-200 status or an empty body leaves stored entries untouched before
                // connecting.
                if (responseCode == 200 && StringUtils.isValid(data)) {
                    parseLbsResponse(data);
                }

                connectAfterInit(context);
            }
        });
    }

    /**
     * Starts a full connect, including the LBS request, only when the client reports no
     * connection.
     */
    public void checkConnectState() {
        Log.info("TAG_TCP_CONNECTION", "checkTcpConnectState", true);
        boolean isConnected = TcpClient.getInstance(AppContext.getInstance()).isConnected();
        if (!isConnected) {
            Log.info("TAG_TCP_CONNECTION", "checkTcpConnectState reconnect tcp", true);
            connect(AppContext.getInstance());
        }
    }

    /**
     * Only drops the connection; it does not call connect() itself.
     */
    public void forceReconnect() {
        Log.info("TAG_TCP_CONNECTION", "force reconnect tcp", true);
        TcpClient.getInstance(AppContext.getInstance()).disconnect();
    }
}
