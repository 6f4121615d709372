/*
 * Keeps named online data items current with the server. fetchOnlineData, on the init queue,
 * requests a version list and retries once through the proxy endpoint on error. Each listed item
 * that has a registered handler and a server version numerically greater than the saved one is
 * downloaded by POST and passed to its handler; the version is saved only when the handler returns
 * true. updateFlags records per key whether the item is current. Only "app_config" is registered,
 * and it feeds AppConfigManager.
 */
package com.netease.cclivetv.onlinedata;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.rx.CcQueue;
import com.netease.cc.rx.QueueSchedulers;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.RxUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OnlineDataManager {

    /**
     * Created on the first getInstance call; the constructor registers the default handlers, so
     * they exist before any fetch.
     */
    private static OnlineDataManager instance;

    /**
     * Keyed by the item name that the server sends in each entry's "name" field.
     */
    private final HashMap<String, OnlineDataHandler> handlers;
    /**
     * Per-key flag: false from registration until the item is found current or a download parses.
     */
    private final HashMap<String, Boolean> updateFlags;

    private OnlineDataManager() {
        handlers = new HashMap<>();
        updateFlags = new HashMap<>();
        registerDefaultHandlers();
    }

    public static OnlineDataManager getInstance() {
        if (instance == null) {
            instance = new OnlineDataManager();
        }
        return instance;
    }

    /**
     * Returns null for null data or an unsupported charset. A leading U+FEFF byte-order mark is
     * dropped so the later "{" or "[" check sees the first real character.
     */
    private static String decodeBytes(byte[] data, String charset) {
        String result = null;
        try {
            result = data == null ? null : new String(data, charset);
            if (result != null && result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("TextHttpRH", "Encoding response into string failed" + e.toString(), false);
        }
        return result;
    }

    /**
     * Returns at once, with no request, if there is no handler or the url is empty. With
     * enableProxy true, a failed request is retried once through the proxy endpoint with false, so
     * the proxy attempt cannot retry again.
     */
    private void downloadData(Context ctx, final String key, final String version, final String url, final OnlineDataHandler handler, final boolean enableProxy) {
        if (handler == null || StringUtils.isEmptyOrNull(url)) {
            return;
        }

        ApiClient.postRequest(url, new HttpCallback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) {
                return parseJsonResponse(response, i);
            }

            @Override
            public void onError(Exception e, int i) {
                if (enableProxy) {
                    try {
                        String proxyUrl = UrlBuilder.toMshareUrl(ApiUrls.proxyToUrlPath) + "?url=" + URLEncoder.encode(url + "?os_type=android", "UTF-8");
                        downloadData(ctx, key, version, proxyUrl, handler, false);
                    } catch (Exception proxyE) {
                        Log.c("OnlineDataManager", "downloadData onerror url = " + url, proxyE, true);
                    }
                }

                // This is logged in every case, including when a proxy retry has just been
                // started.
                Log.c("OnlineDataManager", "downloadData onerror url = " + url, e, true);
            }

            @Override
            public void onResponse(JSONObject jsonObject, int i) {
                // When the handler returns false, the version is not saved and the flag stays
                // false, so the next check downloads the item again.
                if (handler.parseData(ctx, jsonObject, version)) {
                    Log.b("OnlineDataManager", "Parse " + key + " success", true);
                    AppConfig.saveOnlineData(ctx, key, version);
                    updateFlags.put(key, true);
                    logStatus(key);
                }
            }

            // A body that is not a JSON object, such as an array or plain text, yields null. The
            // body is closed in finally whatever the outcome.
            @Override
            public JSONObject parseJsonResponse(Response response, int i) {
                JSONObject jsonResult = null;
                try {
                    Object parsedData = parseResponseBody(response.body().bytes());
                    if (parsedData instanceof JSONObject) {
                        jsonResult = (JSONObject) parsedData;
                    }
                } catch (Exception e) {
                    Log.b("downloadData parseNetworkResponse ", e, false);
                } finally {
                    try {
                        response.body().close();
                    } catch (Exception e1) {
                    }
                }
                return jsonResult;
            }
        });
    }

    /**
     * 用于解析在线数据配置 {@link ApiUrls#allVersionPath}
     *
     * @param ctx    上下文
     * @param source 配置
     */
    private void parseOnlineDataConfig(Context ctx, JSONObject source) {

        // Errors such as a missing "data" array are logged, and items after a failing entry are
        // not processed.
        try {
            JSONArray dataArray = source.getJSONArray("data");

            String itemName;
            String itemVersion;
            String itemUrl;

            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    // 配置名称
                    itemName = jsonObject.optString("name");

                    OnlineDataHandler handler = handlers.get(itemName);

                    // Items with no registered handler are skipped and their flags are left as
                    // they are.
                    if (handler != null) {
                        // 配置版本
                        itemVersion = jsonObject.optString("version");
                        // 获取保存在本地的配置版本
                        String localVersion = AppConfig.getOnlineData(ctx, itemName);

                        Log.b("OnlineDataManager", itemName + "onLines localVersion:" + localVersion + " itemVersion:" + itemVersion, true);

                        // Versions are compared as decimal numbers, not segment by segment: server
                        // "1.10" against local "1.9" compares 1.10 < 1.9, so nothing is
                        // downloaded.
                        if (isNewerVersion(localVersion, itemVersion)) {
                            itemUrl = jsonObject.optString("url");
                            downloadData(ctx, itemName, itemVersion, itemUrl, handler, true);
                        } else {
                            // An item already at or above the server version counts as updated
                            // without a download.
                            updateFlags.put(itemName, true);
                            logStatus(itemName);
                        }
                    }
                }
            }
        } catch (Exception rethrow) {
            Log.c("OnlineDataManager", "parseOnlineDataConfig error", rethrow, true);
        }
    }

    private void registerHandler(String key, OnlineDataHandler handler) {
        // Registering a key also resets its flag to false, so a re-registered item must be checked
        // again.
        handlers.put(key, handler);
        updateFlags.put(key, false);
    }

    private void updateFromJson(JSONObject json) {
        // 处理在线更新的json
        parseOnlineDataConfig(AppContext.getInstance(), json);
    }

    private boolean isNewerVersion(String lhs, String rhs) {
        // True only when rhs is strictly greater; equal versions skip the download.
        return StringUtils.toBigDecimal(rhs).compareTo(StringUtils.toBigDecimal(lhs)) > 0;
    }

    /**
     * Returns a JSONObject or JSONArray for text starting with "{" or "[", and otherwise the
     * trimmed text itself. It returns null for a null body or a failed decode. Malformed JSON
     * throws JSONException to the caller.
     */
    private static Object parseResponseBody(byte[] responseBody) throws JSONException {
        if (responseBody == null) {
            return null;
        }
        Object result = null;
        String jsonString = OnlineDataManager.decodeBytes(responseBody, "UTF-8");
        if (jsonString != null) {
            jsonString = jsonString.trim();
            if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
                result = new JSONTokener(jsonString).nextValue();
            }
        }
        if (result == null) {
            result = jsonString;
        }
        return result;
    }

    private void registerDefaultHandlers() {
        registerHandler("app_config", new OnlineDataHandler() {
            @Override
            public boolean parseData(Context ctx, JSONObject data, String version) {
                return AppConfigManager.getInstance().importConfig(ctx, data);
            }
        });
    }

    /**
     * 输出更新态log
     */
    public void logStatus(String key) {
        // String.valueOf turns an unregistered key's missing flag into "null".
        Log.c("onlineDataUpdateLog", key + " = " + String.valueOf(updateFlags.get(key)), true);
    }

    public void checkOnlineUpdate() {
        // With no network this returns without requesting anything and leaves the flags unchanged.
        if (NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            fetchOnlineData();
        }
    }

    public void fetchOnlineData() {
        // The request is issued from the init queue scheduler; the callbacks handle the results,
        // so the returned "" is not used for them.
        RxUtils.subscribeCallable(new Callable() {
            @Override
            public Object call() {
                ApiClient.getRequest(UrlBuilder.toMshareUrl(ApiUrls.allVersionPath), new HttpCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int i) {
                        updateFromJson(jsonObject);
                    }

                    @Override
                    public void onError(Exception e, int i) {
                        try {
                            // The proxy is given the full version-list URL, URL-encoded as its url
                            // parameter; its response goes to the same updateFromJson path.
                            String proxyUrl = UrlBuilder.toMshareUrl(ApiUrls.proxyToUrlPath) + "?url=" +
                                    URLEncoder.encode(UrlBuilder.toMshareUrl(ApiUrls.allVersionPath), "UTF-8");
                            ApiClient.getRequest(proxyUrl, new HttpCallback() {
                                @Override
                                public void onResponse(JSONObject jsonObject, int i) {
                                    updateFromJson(jsonObject);
                                }

                                @Override
                                public void onError(Exception e, int i) {
                                    Log.c("OnlineDataManager_updateDirectly", Thread.currentThread().getName() + " updateDirectly Proxy error " + "proxyUrl = " + proxyUrl, e, true);
                                }
                            });
                        } catch (Exception rethrow) {
                            Log.c("OnlineDataManager_updateDirectly", "请求在线数据代理 error", rethrow, true);
                        }
                    }
                });
                return "";
            }
        }, QueueSchedulers.getScheduler(CcQueue.QUEUE_INIT));
    }
}
