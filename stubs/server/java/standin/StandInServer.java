/*
 * Stand-in for the app's servers (its HTTP API and its TCP service, see TcpLink), which can't be
 * had here. It listens on 127.0.0.1 only. The app reaches it through the JVM's standard proxy
 * settings (http.proxyHost / http.proxyPort), so every URL stays as the app writes it and this
 * server answers by host and path. Answers are computed from data.json and from the state that
 * requests build up; nothing is canned.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One HTTP request, as the routes see it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** One HTTP answer. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response json(JsonElement json) {
            Response r = new Response();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** {"data": data} */
        public static Response data(JsonElement data) {
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return json(answer);
        }

        public static Response of(String contentType, byte[] body) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        public static Response status(int status, String text) {
            Response r = of("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            r.status = status;
            return r;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public final JsonObject data;
    public final Store store;
    /** What the app posted to routes that keep their requests (reports, uploads), by path. */
    public final Map<String, List<Request>> received = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Paths that answer 503 for the time being, as a server that is down does. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    public final TcpLink tcp = new TcpLink();
    private HttpServer http;
    private TlsFront tls;

    public StandInServer() {
        data = loadData();
        store = new Store(data);
    }

    public static JsonObject loadData() {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json");
        if (in == null) {
            throw new IllegalStateException("standin/data.json is not on the class path");
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Routes are keyed by path; a host-specific route ("host/path") wins over a path-only one, and
     * "host/*" answers every other path of that host.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route that keeps every request it gets in {@link #received} and answers with the reply. */
    public void recordingRoute(final String path, final Route reply) {
        route(path, new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                List<Request> list = received.get(path);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<Request>());
                    received.put(path, list);
                }
                list.add(request);
                return reply.handle(request);
            }
        });
    }

    public List<Request> received(String path) {
        List<Request> list = received.get(path);
        return list == null ? Collections.<Request>emptyList() : new ArrayList<>(list);
    }

    public StandInServer start(int httpPort) throws IOException {
        tcp.start();
        // the LBS answer: the TCP service's own loopback address
        route("/mlbs/getmoblink", new Route() {
            @Override
            public Response handle(Request request) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                JsonArray addresses = new JsonArray();
                addresses.add("127.0.0.1:" + tcp.port());
                answer.add("data", addresses);
                answer.addProperty("ipinfo", "");
                return Response.json(answer);
            }
        });
        Apis.install(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        try {
            tls = new TlsFront(this::serve);
        } catch (Exception e) {
            throw new IOException("https side: " + e, e);
        }
        return this;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Points this JVM's HTTP(S) clients at the stand-in (the standard proxy and trust store settings). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.port()));
        System.setProperty("javax.net.ssl.trustStore", tls.keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TlsFront.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() throws IOException {
        if (http != null) {
            http.stop(0);
        }
        if (tls != null) {
            tls.stop();
        }
        tcp.stop();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            request.method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            request.host = uri.getHost() != null ? uri.getHost() : (hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", ""));
            request.path = uri.getRawPath();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseForm(uri.getRawQuery(), request.params);
            request.body = readAll(exchange.getRequestBody());
            String type = request.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            Route route = find(request.host, request.path);
            if (down.contains(request.path)) {
                response = Response.status(503, "down");
            } else {
                response = route == null ? Response.status(404, "no route for " + request.host + request.path) : route.handle(request);
            }
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equals(request.method) || response.body.length == 0;
        exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
        }
        exchange.close();
    }

    /** The route of host+path, else of the path, else "host/*"; null when none. */
    Route find(String host, String path) {
        Route route = routes.get(host + path);
        if (route == null) {
            route = routes.get(path);
        }
        return route != null ? route : routes.get(host + "/*");
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The items of one page: page counts from 1. */
    public static JsonArray page(List<JsonElement> all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Starts the stand-in on its own: java standin.StandInServer [httpPort]; the TCP port is printed. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8870;
        StandInServer server = new StandInServer().start(httpPort);
        System.out.println("stand-in HTTP (proxy) on 127.0.0.1:" + server.httpPort() + ", HTTPS proxy on 127.0.0.1:"
                + server.tls.port() + " (trust store " + server.tls.keyStore + ", password " + TlsFront.PASSWORD
                + "), TCP on 127.0.0.1:" + server.tcp.port());
    }
}
