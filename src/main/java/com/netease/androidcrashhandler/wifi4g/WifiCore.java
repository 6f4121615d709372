/*
 * Answers network-state queries through one lazily created shared instance. init must store a
 * Context first; until then getNetworkInfo returns null, so every check reports false. Each query
 * asks ConnectivityManager for the active network, and the three boolean checks build on that
 * single lookup.
 */
package com.netease.androidcrashhandler.wifi4g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.androidcrashhandler.util.LogUtils;

public class WifiCore {
    private static WifiCore sWifiCore;
    private Context mContext = null;
    private static final String TAG = "WifiCore";

    private WifiCore() {
    }

    public static WifiCore getInstance() {
        if (sWifiCore == null) {
            sWifiCore = new WifiCore();
        }
        return sWifiCore;
    }

    /**
     * 获取当前的网络状态
     */
    public NetworkInfo getNetworkInfo() {
        if (mContext == null) {
            return null;
        }
        // Any exception from the service lookup is logged and treated as no network, giving null.
        try {
            ConnectivityManager cmgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmgr != null) {
                return cmgr.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "NetworkStatus [getNetworkInfo]= " + e);
        }
        return null;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * 判断网络是否可用
     */
    public boolean isConnectNet() {
        NetworkInfo info = getNetworkInfo();
        // Only requires an active network to exist, not that it is connected, unlike the two type
        // checks below.
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是移动网络.
     */
    public boolean isConnectedMobile() {
        NetworkInfo info = getNetworkInfo();
        if (info != null) {
            LogUtils.i("trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() + ", info.getType=" + info.getType());
        }
        // The null test comes first and short-circuits, so info is never dereferenced when absent.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 判断是否是wifi连接.
     */
    public boolean isConnectedWifi() {
        NetworkInfo info = getNetworkInfo();
        if (info != null) {
            LogUtils.i("trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() + ", info.getType=" + info.getType());
        }
        // Only the active network is tested, so wifi that is up but not active reports false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

}
