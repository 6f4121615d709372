/*
 * Part of the stand-in server (see StandInServer): the app-wide services. The S3 store that hands
 * out an upload and a download URL for the client log and keeps what is PUT there, the debug
 * report that binds an uploaded file, the click log, and the mshare online data (allversion, the
 * app_config file from data.json, and proxy_to_url, which fetches a stand-in route for the app).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ServiceApi {
    private static final String OBJECT_PATH = "/s3store/object";

    private final StandInServer server;
    /** What was PUT to an upload URL, by key. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    private ServiceApi(StandInServer server) {
        this.server = server;
    }

    static void install(StandInServer server) {
        new ServiceApi(server).installRoutes();
    }

    private void installRoutes() {
        server.route("/v1/s3store/info", this::storeInfo);
        server.recordingRoute(OBJECT_PATH, this::object);
        server.recordingRoute("/debug/report", this::debugReport);
        server.recordingRoute("mobilelog.example/query", this::clickLog);
        server.recordingRoute("/mshare/allversion", this::allVersion);
        server.recordingRoute("/mshare/app_config", this::appConfig);
        server.route("/mshare/proxy_to_url", this::proxy);
    }

    /** A key under which the product's service may PUT one file. */
    private StandInServer.Response storeInfo(StandInServer.Request request) throws Exception {
        JsonObject answer = new JsonObject();
        String product = request.param("product", "");
        String service = request.param("service", "");
        if (product.isEmpty() || service.isEmpty()) {
            answer.addProperty("code", "invalid_params");
            return StandInServer.Response.json(answer);
        }
        String key = URLEncoder.encode(product + "-" + service + "-" + uploads.incrementAndGet() + ".zip", "UTF-8");
        String url = "http://" + request.host + OBJECT_PATH + "?key=" + key;
        JsonObject data = new JsonObject();
        data.addProperty("upload_url", url + "&expire=" + request.intParam("expire", 3600));
        data.addProperty("download_url", url);
        answer.addProperty("code", "OK");
        answer.add("data", data);
        return StandInServer.Response.json(answer);
    }

    private StandInServer.Response object(StandInServer.Request request) {
        String key = request.param("key", "");
        if (!"PUT".equals(request.method) || key.isEmpty()) {
            return StandInServer.Response.status(404, "no object " + key);
        }
        objects.put(key, request.body);
        return StandInServer.Response.status(200, "");
    }

    /** Binds a debug file to the device: the url must be a download URL of a stored upload. */
    private StandInServer.Response debugReport(StandInServer.Request request) throws Exception {
        String url = request.param("url", "");
        Map<String, String> query = new LinkedHashMap<>();
        StandInServer.parseForm(url.isEmpty() ? null : URI.create(url).getRawQuery(), query);
        String key = query.get("key");
        if (key == null || !objects.containsKey(key)) {
            return StandInServer.Response.status(404, "no uploaded file at " + url);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "OK");
        answer.addProperty("type", request.param("type", "debug"));
        return StandInServer.Response.json(answer);
    }

    /** A click log is a Base64 text of ",,"-joined fields. */
    private StandInServer.Response clickLog(StandInServer.Request request) {
        String text;
        try {
            text = new String(Base64.getDecoder().decode(request.param("data", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            text = "";
        }
        if (!"CLICK".equals(request.params.get("c")) || !text.startsWith("id=")) {
            return StandInServer.Response.status(400, "bad click log");
        }
        return StandInServer.Response.status(200, "ok");
    }

    /** The online data files and their versions; the app downloads the newer ones. */
    private StandInServer.Response allVersion(StandInServer.Request request) {
        JsonObject config = server.data.getAsJsonObject("app_config");
        JsonObject item = new JsonObject();
        item.addProperty("name", "app_config");
        item.add("version", config.get("version"));
        item.addProperty("url", "http://" + request.host + "/mshare/app_config");
        JsonArray list = new JsonArray();
        list.add(item);
        return StandInServer.Response.data(list);
    }

    private StandInServer.Response appConfig(StandInServer.Request request) {
        JsonArray entries = new JsonArray();
        for (JsonElement e : server.data.getAsJsonObject("app_config").getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("key", entry.get("key"));
            item.add("value", entry.get("value"));
            entries.add(item);
        }
        JsonObject config = new JsonObject();
        config.add("data", entries);
        JsonObject answer = new JsonObject();
        answer.add("config", config);
        return StandInServer.Response.json(answer);
    }

    /** Fetches the url parameter, when it names a route, for a client that can't reach it. */
    private StandInServer.Response proxy(StandInServer.Request request) throws Exception {
        URI target = URI.create(request.param("url", "/"));
        StandInServer.Request inner = new StandInServer.Request();
        inner.method = request.method;
        inner.host = target.getHost() == null ? request.host : target.getHost();
        inner.path = target.getRawPath();
        StandInServer.Route route = server.find(inner.host, inner.path);
        if (route == null) {
            return StandInServer.Response.status(404, "cannot proxy " + target);
        }
        inner.headers.putAll(request.headers);
        inner.body = request.body;
        StandInServer.parseForm(target.getRawQuery(), inner.params);
        return route.handle(inner);
    }
}
