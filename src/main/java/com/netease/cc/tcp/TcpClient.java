/*
 * Owns the app's single TCP link through TCPNativeInterface and drives its connect, register,
 * heartbeat and reconnect cycle. connect stores the address, starts a native connect and arms a
 * (0, 0) timeout alarm. When onConnectionStateChanged reports success, it cancels that timer and
 * sends the device registration request (service 6144, command 105). The reply arrives in
 * onDataReceived; a zero result starts the heartbeat, auto-login and crash login info, and a
 * ConnectResultEvent is posted. All outgoing messages, including TcpHelper's, go out through one
 * single-thread executor. On failure the heartbeat stops, and while the network is up the link
 * reconnects, either at once or after a delay.
 */
package com.netease.cc.tcp;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.task.DelayedTaskScheduler;
import com.netease.cc.common.task.TaskRunner;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.common.tcp.TCPNativeInterface;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.crash.CrashDumpManager;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.appstart.AppStartMode;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.server.TcpLinkController;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TcpClient {

    /**
     * Also holds the ip and port that connect stores and that the reports and getServerAddress
     * read.
     */
    public final TCPNativeInterface nativeInterface;
    /**
     * Set by the constructor, which runs once, so it is the context passed to the first
     * getInstance.
     */
    private static Context appContext;
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile TcpClient instance;
    /**
     * One worker thread runs every sendData call, so messages leave in submission order and never
     * on the caller's thread.
     */
    private static ScheduledExecutorService reconnectExecutor = Executors.newSingleThreadScheduledExecutor();

    protected TcpClient(Context context) {
        TcpClient.appContext = context;
        // Registering lets onEventTimeout receive TcpTimeoutEvent; the check avoids the EventBus
        // error for registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        nativeInterface = new TCPNativeInterface();
        nativeInterface.setTCPClient(this);
        setupTcpHandler();
    }

    public static TcpClient getInstance() {
        return getInstance(AppContext.getInstance());
    }

    /**
     * The context matters only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static TcpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient(context);
                }
            }
        }
        return instance;
    }

    static {
        // Loaded when this class initialises, before any constructor creates the native interface.
        System.loadLibrary("csimpletcp");
    }

    public void onDataReceived(short serviceId, short commandId, JsonData data) {
        // Only service 6144 is checked for a registration reply; every message, including that
        // reply, is then passed on to TcpHelper.
        if (serviceId == 6144) {
            //返回结果
            handleRegisterResult(commandId, data);
        }
        TcpHelper.getInstance().processTcpRecv(serviceId, commandId, data);
    }

    /**
     * 注册设备
     *
     * @param commandId 响应结果的命令id
     * @param jsonData  响应数据
     */
    private void handleRegisterResult(short commandId, JsonData jsonData) {
        // Only command 105 is handled here; other 6144 commands, such as the heartbeat (5), pass
        // straight through.
        if (105 == commandId) {
            //注册设备的回复
            try {
                Log.info("TAG_TCP_CONNECTION",
                        "获取服务端返回的Rc4key和注册设备结果：" + jsonData.toString(), false);
                // A reply without "result" yields -1 and takes the failure branch.
                int result = jsonData.mJsonData.optInt("result", -1);
                if (result == 0) {//注册成功
                    Log.info("TAG_TCP_CONNECTION", "TCP连接建立成功，启动心跳连接", true);
                    // The heartbeat starts before auto-login, and the crash reporter's login info
                    // is set only after registration succeeds.
                    AppContext.getInstance().startHeartbeat();

                    UserInfoManager.getInstance().registerBroadcasts();
                    LoginController.getInstance().autoLogin();
                    CrashDumpManager.setLoginInfo(AppContext.getInstance());
                } else {
                    Log.d("TAG_TCP_CONNECTION", "TCP连接建立失败 " + result, true);
                }
                // Posted for success and failure alike; an exception above, such as a null reply,
                // skips the post and is only logged.
                EventBus.getDefault().post(new ConnectResultEvent(result));
            } catch (Throwable throwable) {
                Log.info("TAG_TCP_CONNECTION", "获取服务端返回的Rc4key和注册设备 error", throwable, true);
            }
        }
    }

    private void setupTcpHandler() {
        TcpHelper.TcpHandler tcpHandler = new TcpHelper.TcpHandler() {
            @Override
            public void send(short serviceId, short commandId, short replyServiceId, short replyCommandId, JsonData jsonData, boolean isNeedReconnect, boolean isNeedSendWhenNotConnected) {
                // Passes TcpHelper's reconnect flag as needAlarm and its send-when-not-connected
                // flag as ignoreInitProcedureFlag, by position.
                sendData(serviceId, commandId, replyServiceId, replyCommandId, jsonData, isNeedReconnect, isNeedSendWhenNotConnected);
            }
        };
        TcpHelper.getInstance().setTcpHandler(tcpHandler);
    }

    private void scheduleReconnect() {
        // After TCP_RECONNECT_INTERVAL the delayed task posts to TaskRunner, which then asks
        // TcpLinkController to check the connection state.
        DelayedTaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        TcpLinkController.getInstance().checkConnectState();
                    }
                });
            }
        }, TCPConstants.TCP_RECONNECT_INTERVAL);
    }

    /**
     * 连接结果的回调
     */
    public void onConnectionStateChanged(int eTSTATUS, int eTError, int errorCode) {
        Log.info("TAG_TCP_CONNECTION", "TCP连接状态: " + eTSTATUS, true);
        // Status 0 is success; 1 is logged as a drop, 2 as a failure and any other value as a
        // timeout.
        if (eTSTATUS == 0) {//TS_SUCCESS
            Log.info("TAG_TCP_CONNECTION", "TCP连接成功,取消TCP连接定时器", true);
            // Cancels the (0, 0) connect timeout through TcpMessageStats before the registration
            // request is sent.
            TcpMessageStats.cancelTimeout(0, 0, appContext);
            //连接成功,发送注册设备请求
            sendRegisterRequest();
            ReportUtils.reportConnectHostSuccess(AppContext.getInstance(), nativeInterface.ip, nativeInterface.port, eTSTATUS, "");
        } else {
            Log.info("TAG_TCP_CONNECTION",
                    (eTSTATUS == 1 ? "TCP连接断开,当前网络环境:"
                            : (eTSTATUS == 2 ? "TCP连接失败,当前网络环境:" : "TCP连接超时,当前网络环境:")) + NetWorkUtil.isNetworkAvailable(appContext),
                    true);
            String msg = "status=" + eTSTATUS + " error=" + eTError + " errcode=" + errorCode;
            // The last argument is the link state at the moment of failure.
            ReportUtils.reportConnectHostFailed(AppContext.getInstance(), nativeInterface.ip, nativeInterface.port, msg,
                    TcpClient.getInstance().isConnected());
            // The heartbeat stops on any non-success status. A reconnect follows only while the
            // network is up: at once for status 3, a send failure, and after
            // TCP_RECONNECT_INTERVAL for every other status.
            AppContext.getInstance().stopHeartbeat();
            //连接失败并且网络正常重连
            if (NetWorkUtil.isNetworkAvailable(appContext)) {
                Log.info("TAG_TCP_CONNECTION", "待重连", true);
                if (eTSTATUS == 3) {//TS_SENDFAIL
                    Log.info("TAG_TCP_CONNECTION", "强制重连", true);
                    TcpLinkController.getInstance().forceReconnect();
                } else {
                    scheduleReconnect();
                }

            }
        }
    }

    public void connect(String ip, int port, int ms) {
        // Does nothing while already connected, so repeated calls do not open a second link.
        if (!nativeInterface.isConnected()) {
            Log.info("TAG_TCP_CONNECTION",
                    String.format(Locale.getDefault(), "开始建立TCP连接，ip：%s，port：%d", ip, port),
                    false);
            // The address is stored first so that the success and failure reports and
            // getServerAddress see it.
            nativeInterface.ip = ip;
            nativeInterface.port = port;
            nativeInterface.connect(ip, port, ms);
            if (NetWorkUtil.isNetworkAvailable(appContext)) {
                Log.info("TAG_TCP_CONNECTION",
                        "当前网络正常，启动TCP连接定时器,默认10秒", false);
                // The timer is armed only when the network is up. The (0, 0) pair gets request
                // code 0, the same PendingIntent slot as the heartbeat and registration alarms, so
                // arming one replaces the others.
                ReconnectAlarmScheduler.scheduleReconnect(appContext, 0, 0, new JsonData());
            }
            ReportUtils.reportBeginConnectHost(AppContext.getInstance(), nativeInterface.ip, nativeInterface.port, 0, "");
        }
    }

    /**
     * AppStartMode 1 gives "install", 2 gives "upgrade", and any other mode gives "-2".
     */
    private String getInstallStatus() {

        String status = "-2";
        int mode = AppStartMode.getMode();

        // 1: 安装, 2: 升级
        if (mode == 1) {
            status = "install";
        } else if (mode == 2) {
            status = "upgrade";
        }

        return status;
    }

    /**
     * Builds the registration payload from device, app, network and screen details; an exception
     * while building it is logged and nothing is sent.
     */
    @SuppressLint("HardwareIds")
    private void sendRegisterRequest() {
        try {
            Log.info("TAG_TCP_CONNECTION", "获取服务端Rc4Key并注册设备", true);
            JsonData jsonData = new JsonData();
            Context context = AppContext.getInstance();
            String deviceId = DeviceUtils.getDeviceId();
            jsonData.mJsonData.put("sn", deviceId);
            jsonData.mJsonData.put("mac", DeviceUtils.getDeviceIdPrefixed1());
            jsonData.mJsonData.put("platform", "cc");
            jsonData.mJsonData.put("clienttype", "1291");
            jsonData.mJsonData.put("isp", "0");
            //设备类型
            jsonData.mJsonData.put("dev_type", DeviceUtils.getDeviceModel());
            jsonData.mJsonData.put("os_type", "1");
            //Android系统SDK版本
            String osVer = String.valueOf(DeviceUtils.getSdkVersion());
            jsonData.mJsonData.put("os_ver", osVer);
            jsonData.mJsonData.put("phone_num", "13100000001");
            jsonData.mJsonData.put("app_version", DeviceUtils.getAppVersionName(context));
            jsonData.mJsonData.put("device_token", deviceId);
            jsonData.mJsonData.put("ipinfo", TcpLinkController.getInstance().ipInfo);
            // 设备 Android id 作为 udid
            final ContentResolver cr = context.getContentResolver();
            jsonData.mJsonData.put("udid", Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID));
            jsonData.mJsonData.put("status", getInstallStatus());

            // 拼接设备型号、CPU等信息
            String deviceModel = StringUtils.concat(DeviceUtils.getManufacturer(), "#",
                    DeviceUtils.getDeviceModel(), "#",
                    DeviceUtils.getCpuModel(), "#",
                    String.valueOf(DeviceUtils.getCpuCount()), "#",
                    DeviceUtils.getCpuMaxFreq(), "#",
                    AppConfig.getSettingString());
            // Manufacturer, model, CPU model, CPU count, CPU max frequency and AppConfig settings,
            // joined with "#".
            jsonData.mJsonData.put("device_model", deviceModel);
            jsonData.mJsonData.put("device_height", DeviceUtils.getScreenHeight(context));
            jsonData.mJsonData.put("device_width", DeviceUtils.getScreenWidth(context));

            jsonData.mJsonData.put("os_name", "android");
            jsonData.mJsonData.put("network", NetWorkUtil.getNetworkType(context));
            jsonData.mJsonData.put("app_channel", "cc_tv");
            // The reply pair equals the request pair, so the timeout alarm is keyed (6144, 105),
            // and this pair is sent even before the link reports connected.
            sendData((short) 6144,
                    (short) 105,
                    (short) 6144,
                    (short) 105,
                    jsonData,
                    true,
                    true);
            // Logged once the request is queued; the actual send happens later on the executor.
            Log.info("TAG_TCP_CONNECTION", "注册设备&Rc4Key请求信息: " + jsonData.mJsonData.toString(), true);

        } catch (Exception e) {
            Log.e("TAG_TCP_CONNECTION", "sendRc4RequestAndRegisterDevice error", true);
            Log.exception("TAG_TCP_CONNECTION", e, true);
        }
    }

    public void sendData(final short serviceId, final short commandId,
                         final short timeOutSid, final short timeOutCid,
                         final JsonData jsonData, final boolean needAlarm,
                         final boolean ignoreInitProcedureFlag) {
        reconnectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Marshalling and sending run on the executor thread, so the caller never waits on
                // the native send.
                try {
                    //发送数据
                    MessageHeader messageHeader = new MessageHeader(serviceId, commandId, 0, jsonData);
                    byte[] data = messageHeader.marshal();
                    // While unconnected, messages are dropped, except the registration request
                    // (6144, 105), which is always handed to the native layer.
                    if (nativeInterface.isConnected() || (serviceId == 6144 && commandId == 105)) {
                        //未连接时只发送注册设备请求
                        nativeInterface.send(data, data.length);
                    }
                    // The alarm is armed whether or not the data was sent, so a dropped message
                    // still gets a timeout alarm.
                    if (!needAlarm) {
                        return;
                    }
                    // Keyed by the timeout pair, not the request pair; the two differ only if a
                    // caller passes different values.
                    ReconnectAlarmScheduler.scheduleReconnect(appContext, timeOutSid, timeOutCid, jsonData);
                } catch (Exception e) {
                    Log.info("TAG_TCP_CONNECTION", "SEND DATA ERROR", e, true);
                }
            }
        });
    }

    public String getServerAddress() {
        String address = nativeInterface.ip + ":" + nativeInterface.port;
        return address;
    }

    //发送心跳包
    public void sendHeartbeat() {
        Log.info("TAG_TCP_CONNECTION", "发送心跳", false);
        // The heartbeat is (6144, 5) with a timeout alarm; unlike registration it is dropped while
        // disconnected, though its alarm is still armed.
        sendData((short) 6144,
                (short) 5,
                (short) 6144,
                (short) 5,
                new JsonData(),
                true,
                false);
    }


    public void disconnect() {
        // The heartbeat is stopped before the native link is closed.
        AppContext.getInstance().stopHeartbeat();
        nativeInterface.disconnect();
    }

    public boolean isConnected() {
        return nativeInterface.isConnected();
    }


    /**
     * BACKGROUND mode keeps this handler off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventTimeout(TcpTimeoutEvent event) {
        // Only a registration timeout tears the link down and schedules a delayed reconnect; all
        // other timeouts are ignored here.
        if (event.sid == 6144 && event.cid == 105) {
            Log.e("TAG_TCP_CONNECTION",
                    "TCPTimeoutEvent sid: " + event.sid + " cid: " + event.cid, true);
            disconnect();
            scheduleReconnect();
        }
    }
}
