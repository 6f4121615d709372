/*
 * Fetches the Google advertising id (GAID), caches it in preferences, and hands it to waiting
 * callbacks. fetchGaid sets up the static prefs and calls requestGaid, through the AsyncTask on
 * the main thread or directly on other threads. requestGaid first tries Play Services'
 * AdvertisingIdClient by reflection, and if that yields nothing, binds the identifier service and
 * reads it over raw Binder transactions. Either path, on a non-empty id with ad tracking not
 * limited, calls notifyCallbacks, which caches the id and fires each registered callback once.
 * getGaid and getCachedGaid only read the cache; both return null until fetchGaid has set prefs.
 */
package com.netease.cc.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.netease.cc.common.log.Log;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public class GaidUtils extends AsyncTask<Context, Void, Void> {
    private static final String TAG = "GaidUtils";

    /**
     * Null until the first fetchGaid; until then getCachedGaid returns null and cacheGaid writes
     * nothing.
     */
    private static SharedPreferences prefs = null;
    /**
     * Guarded by synchronizing on the set itself. It is filled by getGaid and drained by
     * notifyCallbacks.
     */
    private static HashSet<GaidCallback> callbacks = new HashSet<>();

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public void fetchAdvertisingId(Context context) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id = null;
            boolean limitAdTracking = false;
            try {
                // The interface token is written once, before the first transaction. The first
                // reply carries the id string, and the second carries the limit flag as an int,
                // where non-zero means limited.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();

                data.writeInt(0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = (0 != reply.readInt());

            } catch (Throwable t) {
                Log.error(TAG, "AdvertisingInterface getId", t, true);

            } finally {
                reply.recycle();
                data.recycle();
            }

            Log.warn(TAG, "id:" + id + " / limit:" + limitAdTracking, true);

            // A limited or empty id is not cached and no callback runs, so waiting callbacks stay
            // registered.
            if (!TextUtils.isEmpty(id) && !limitAdTracking) {
                notifyCallbacks(context, id);
            }
        }
    }

    public interface GaidCallback {
        void onGaidReceived(String id);
    }

    public static String getCachedGaid() {
        return prefs != null ? prefs.getString("gaid_cached", null) : null;
    }

    /**
     * Registers the callback for the next successful fetch, then returns whatever is cached now,
     * which may be null. It does not start a fetch itself.
     */
    public static String getGaid(GaidCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        return getCachedGaid();
    }

    public static void prefetchGaid(Context context) {
        // Fetches only when nothing is cached yet; an id already stored is not refreshed here.
        String id = getCachedGaid();
        if (id == null) {
            fetchGaid(context);
        }
    }

    @SuppressLint("ApplySharedPref")
    private static void cacheGaid(String id) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("gaid_cached", id);
            edit.commit();
        }
    }

    public static void fetchGaid(Context context) {
        // A new task object each time, because an AsyncTask instance can be executed only once.
        GaidUtils util = new GaidUtils();
        if (prefs == null) {
            prefs = context.getSharedPreferences("GaidUtils", Context.MODE_PRIVATE);
        }

        // 主线程上交给后台执行，其他线程直接获取
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The background path matters because the bind path blocks in takeBinder until the
            // service connects.
            util.execute(context);
        } else {
            util.requestGaid(context);
        }
    }

    private static void notifyCallbacks(Context context, String id) {
        // Caching comes first, so a callback that calls getCachedGaid sees the new id.
        cacheGaid(id);

        // Callbacks fire once per registration; the set is emptied when they are taken.
        HashSet<GaidCallback> pending;
        synchronized (callbacks) {
            // Copies under the lock and calls outside it, so a callback can call getGaid without
            // deadlocking on the set.
            pending = new HashSet<>(callbacks);
            callbacks.clear();
        }

        for (GaidCallback callback : pending) {
            if (callback != null) {
                callback.onGaidReceived(id);
            }
        }

    }

    @SuppressLint("WrongConstant")
    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean isAvailable = false;
        try {
            PackageManager pm = context.getPackageManager();

            // These lookups are the test itself: getPackageInfo and getApplicationInfo throw when
            // a package is absent. The result is true only if Play services and the Play Store
            // both resolve. Removing these log calls would remove the check.
            Log.info(TAG, "gms pkgInfo: " + pm.getPackageInfo("com.google.android.gms", 0), true);
            Log.info(TAG, "gms appInfo: " + pm.getApplicationInfo("com.google.android.gms", 0), true);
            Log.info(TAG, "store pkgInfo: " + pm.getPackageInfo("com.android.vending", 0), true);
            Log.info(TAG, "store appInfo: " + pm.getApplicationInfo("com.android.vending", 0), true);

            isAvailable = true;
        } catch (Throwable t) {
            Log.warn(TAG, "Google Play services is missing.", true);
        }
        return isAvailable;
    }

    private String getFromPlayServiceClient(Context context) {
        String info = null;

        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingInfoMethod = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object advertisingInfo = getAdvertisingInfoMethod.invoke(null, context);

            Class<?> info$classType = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            boolean limitAdTracking;
            Method getId = info$classType.getDeclaredMethod("getId");

            info = (String) getId.invoke(advertisingInfo);
            // The cached and delivered id is URL-encoded.
            info = URLEncoder.encode(info, "UTF-8");
            Method isLimitAdTrackingEnabled = info$classType.getDeclaredMethod("isLimitAdTrackingEnabled");
            limitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(advertisingInfo);

            Log.info(TAG, "id:" + info + " / limit:" + limitAdTracking, true);
            if (limitAdTracking) {
                Log.debug(TAG, "gaid limited", true);
                // Returning "" when tracking is limited makes requestGaid try the bind path next.
                // That path also checks the limit flag, so a limited id is still never delivered.
                info = "";
            } else if (!TextUtils.isEmpty(info)) {
                notifyCallbacks(context, info);
            }
        } catch (Throwable t) {
            Log.error(TAG, "getFromPlayServiceClient", t, true);
        }

        return info;
    }

    private static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Capacity 1 holds the single binder handed over from onServiceConnected to the waiting
         * thread.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        boolean bound = false;

        /**
         * Blocks until the connection delivers a binder, and may be called only once per
         * connection; a second call throws IllegalStateException.
         */
        IBinder takeBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }
            bound = true;

            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (Throwable t) {
                Log.error(TAG, "AdvertisingConnection onServiceConnected", t, true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private void getFromBindService(Context context) {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        try {
            boolean connected = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (connected) {
                try {
                    AdvertisingInterface adInterface = new AdvertisingInterface(connection.takeBinder());
                    adInterface.fetchAdvertisingId(context);

                } catch (Exception e) {
                    Log.warn(TAG, "getFromBindService AdvertisingInterface getId", e, true);

                } finally {
                    // Unbinds after the read, whether it succeeded or threw.
                    context.unbindService(connection);
                }
            }
        } catch (Throwable t) {
            Log.error(TAG, "getFromBindService", t, true);
        }
    }

    protected Void requestGaid(Context... params) {
        if (params != null && params.length > 0) {
            String info = getFromPlayServiceClient(params[0]);

            // The service is bound only when the reflective client gave null (it failed) or ""
            // (limited).
            if (TextUtils.isEmpty(info)) {
                getFromBindService(params[0]);
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        return requestGaid(contexts);
    }
}
