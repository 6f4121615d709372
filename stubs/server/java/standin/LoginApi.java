/*
 * Part of the stand-in server (see StandInServer): the sign-in service, the app's login on the TCP
 * link and the version check. Sign-in is an outside service that isn't rebuilt; this plays its
 * part plainly from data.json's users and from the state the requests build up:
 * - a QR code id and its image; its status answers 408 until a phone scans it, then 409, and the
 *   auth answer hands out what the user's account type needs (types 1/2: a ticket for
 *   ticketloginForZJ; type 3: the crossSetCookie URL below). A code expires (404) after
 *   login.qrcode_lifetime_seconds. Scanning is what a phone does: GET /qrcode/scan?uuid=&uid=.
 * - ticket or cross-set-cookie -> an NTES_SESS cookie; cookielogin turns a cookie into urs and token;
 *   the TCP login 2/1 checks them and answers uid/eid/"2" (cuteid)/"4" (urs). The link then knows
 *   its user (attribute "uid"), and 6144/8 forgets it.
 * - the user-data fetches after login (6144/13, 6144/28, 3/40, -24553/148, -24316/2011, -24519/2,
 *   -24575/13, -24574/1), answered from the user's data.
 * - GET /standin/kickout?uid= pushes the kick-out 6144/20 to that user's links;
 *   GET /standin/holdlogins?count= leaves the next count TCP logins unanswered, as a stalled server.
 * - the version check (app_update against the version the app sends) and the APK, with Range.
 * - the agreement pages the user centre shows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Keeps all sign-in state in memory on the one instance install makes: QR codes, one-use tickets,
 * session cookies and login tokens, keyed by random UUID hex strings, plus a count of TCP logins
 * to hold back. A login runs getqrcodeid, scan, qrcodeauth (marking the code used),
 * ticketloginForZJ or crosssetcookie for a cookie, cookielogin for a token, then TCP 2/1, which
 * needs a known token whose user's account equals the sent urs. That stores the uid on the
 * connection, which self reads for 3/40, -24519/2, -24575/13 and -24574/1; the other fetches take
 * the uid from the body.
 */
final class LoginApi {
    private static final String QR = "q.reg.example/qrcode/";
    private static final String CROSS_SET_COOKIE_URL = "http://q.reg.example/qrcode/crosssetcookie";

    /** One QR code: when it stops being valid, who scanned it, and whether its auth was handed out. */
    private static final class Code {
        final long expires;
        volatile Integer uid;
        volatile boolean used;

        Code(long expires) {
            this.expires = expires;
        }
    }

    private final StandInServer server;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** ticket -> uid, used once; session cookie -> uid; login token -> uid. */
    private final Map<String, Integer> tickets = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger heldLogins = new AtomicInteger();

    private LoginApi(StandInServer server) {
        this.server = server;
    }

    static void install(StandInServer server) {
        new LoginApi(server).register();
    }

    private void register() {
        server.route(QR + "getqrcodeid", request -> {
            String uuid = newSecret();
            long lifetime = server.data.getAsJsonObject("login").get("qrcode_lifetime_seconds").getAsLong();
            codes.put(uuid, new Code(System.currentTimeMillis() + lifetime * 1000));
            JsonObject l = new JsonObject();
            l.addProperty("i", uuid);
            JsonObject content = new JsonObject();
            content.add("l", l);
            JsonObject answer = retCode(200);
            answer.addProperty("content", content.toString());
            return jsonp(request, answer);
        });
        server.recordingRoute(QR + "getGeneralUrlQrcode", request -> {
            if (!codes.containsKey(request.param("uuid", ""))) {
                return StandInServer.Response.status(404, "no such code");
            }
            return png(request.param("uuid", ""), request.intParam("size", 360));
        });
        server.route(QR + "scan", request -> {
            Code code = codes.get(request.param("uuid", ""));
            JsonObject user = server.store.user(request.intParam("uid", 0));
            if (unusable(code)) {
                return jsonp(request, retCode(404));
            }
            if (user == null) {
                return jsonp(request, retCode(400));
            }
            code.uid = user.get("uid").getAsInt();
            return jsonp(request, retCode(200));
        });
        server.recordingRoute(QR + "qrcodeauthstatus", request -> {
            Code code = codes.get(request.param("uuid", ""));
            if (unusable(code)) {
                return jsonp(request, retCode(404));
            }
            return jsonp(request, retCode(code.uid == null ? 408 : 409));
        });
        server.recordingRoute(QR + "qrcodeauth", request -> {
            Code code = codes.get(request.param("uuid", ""));
            if (unusable(code)) {
                return jsonp(request, retCode(404));
            }
            if (code.uid == null) {
                return jsonp(request, retCode(408));
            }
            code.used = true;
            JsonObject user = server.store.user(code.uid);
            int type = user.get("account_type").getAsInt();
            JsonObject answer = retCode(200);
            answer.addProperty("accountType", type);
            if (type == 3) {
                answer.addProperty("crossSetCookieUrl", CROSS_SET_COOKIE_URL);
                answer.addProperty("target", "mobcc");
            } else {
                String ticket = newSecret();
                tickets.put(ticket, code.uid);
                answer.addProperty("ticket", ticket);
            }
            return jsonp(request, answer);
        });
        server.route("reg.example/services/ticketloginForZJ", request -> {
            Integer uid = tickets.remove(request.param("ticket", ""));
            if (uid == null) {
                return StandInServer.Response.json(retCode(413));
            }
            JsonObject answer = retCode(201);
            answer.addProperty("ntes_sess", newSession(uid));
            return StandInServer.Response.json(answer);
        });
        server.route(CROSS_SET_COOKIE_URL.substring("http://".length()), request -> {
            Code code = codes.get(request.param("uuid", ""));
            if (code == null || !code.used || code.uid == null) {
                return StandInServer.Response.json(code("INVALID_UUID"));
            }
            return StandInServer.Response.json(loginData(code.uid, newSession(code.uid)));
        });
        server.recordingRoute("/v1/baseoauth/cookielogin/androidtv", request -> {
            Matcher m = Pattern.compile("NTES_SESS=([^;]*)").matcher(request.headers.getOrDefault("cookie", ""));
            Integer uid = m.find() ? sessions.get(m.group(1)) : null;
            return StandInServer.Response.json(uid == null ? code("INVALID_COOKIE") : loginData(uid, m.group(1)));
        });
        server.route("/standin/kickout", request -> {
            JsonObject push = new JsonObject();
            push.addProperty("uid", request.intParam("uid", 0));
            push.addProperty("reason", "login elsewhere");
            server.tcp.broadcast(6144, 20, push, "uid", request.intParam("uid", 0));
            return StandInServer.Response.json(code("OK"));
        });
        server.route("/standin/holdlogins", request -> {
            heldLogins.set(request.intParam("count", 1));
            return StandInServer.Response.json(code("OK"));
        });
        server.route("mversion.live.example/cctvversion", request -> {
            JsonObject latest = server.data.getAsJsonObject("app_update");
            JsonObject answer = new JsonObject();
            if (latest.get("version").getAsInt() <= request.intParam("version", 0)) {
                answer.addProperty("code", 0);
                return StandInServer.Response.json(answer);
            }
            answer.addProperty("code", 1);
            answer.addProperty("url", "http://mversion.live.example/cctvapk?versionname="
                    + latest.get("versionname").getAsString());
            for (String key : new String[] {"content", "version", "versionname", "is_notify"}) {
                answer.add(key, latest.get(key));
            }
            return StandInServer.Response.json(answer);
        });
        server.recordingRoute("mversion.live.example/cctvapk", request -> apk(request));
        for (String page : new String[] {"userAgreement", "privateAgreement"}) {
            server.route("www.example/act/m/daily/tv_agreement/" + page + ".html", request -> {
                return StandInServer.Response.of("text/html; charset=utf-8", ("<html><body><h3>"
                        + ("userAgreement".equals(page) ? "用户协议" : "隐私政策")
                        + "</h3><p>Stand-in page of the agreement.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            });
        }

        server.tcp.on(2, 1, (connection, body) -> {
            if (heldLogins.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return;
            }
            Integer uid = tokens.get(TcpLink.stringOf(body, "token"));
            JsonObject user = uid == null ? null : server.store.user(uid);
            boolean known = user != null && user.get("account").equals(body.get("urs"));
            JsonObject reply = TcpLink.result(known ? 0 : 4);
            if (known) {
                connection.attributes.put("uid", uid);
                reply.addProperty("uid", uid);
                reply.add("eid", user.get("eid"));
                reply.add("2", user.get("cuteid"));
                reply.add("4", user.get("account"));
            }
            connection.send(2, 1, reply);
        });
        server.tcp.on(6144, 8, (connection, body) -> {
            connection.attributes.remove("uid");
            connection.send(6144, 8, TcpLink.result(0));
        });
        server.tcp.on(6144, 13, (connection, body) -> {
            JsonObject user = server.store.user(TcpLink.intOf(body, "uid"));
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                reply.addProperty("uid", user.get("uid").getAsString());
                for (String key : new String[] {"nickname", "gender", "cuteid"}) {
                    reply.add(key, user.get(key));
                }
            }
            connection.send(6144, 13, reply);
        });
        server.tcp.on(6144, 28, (connection, body) -> {
            JsonObject user = server.store.user(TcpLink.intOf(body, "uid"));
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                reply.addProperty("uid", user.get("uid").getAsString());
                reply.add("wealth_level", user.get("level"));
            }
            connection.send(6144, 28, reply);
        });
        server.tcp.on(3, 40, (connection, body) -> {
            JsonObject user = self(connection);
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                String account = user.get("account").getAsString();
                JsonObject data = new JsonObject();
                data.addProperty("mobile", account.matches("\\d+") ? account : "");
                reply.add("data", data);
            }
            connection.send(3, 40, reply);
        });
        server.tcp.on(-24553, 148, (connection, body) -> {
            JsonObject user = server.store.user(TcpLink.intOf(body, "uid"));
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                JsonObject data = new JsonObject();
                data.addProperty("uid", user.get("uid").getAsString());
                for (String key : new String[] {"p_lv", "v_lv"}) {
                    if (user.has(key)) {
                        data.add(key, user.get(key));
                    }
                }
                reply.add("data", data);
            }
            connection.send(-24553, 148, reply);
        });
        server.tcp.on(-24316, 2011, (connection, body) -> {
            JsonObject user = server.store.user(TcpLink.intOf(body, "anchor_uid"));
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                JsonObject data = new JsonObject();
                for (String key : new String[] {"uid", "eid", "nickname", "level", "gender", "cuteid"}) {
                    data.add(key, user.get(key));
                }
                reply.add("data", data);
            }
            connection.send(-24316, 2011, reply);
        });
        server.tcp.on(-24519, 2, (connection, body) -> {
            JsonObject user = self(connection);
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            if (user != null) {
                JsonObject data = new JsonObject();
                // only what the user's data has: the app keeps its saved value of a key left out
                if (user.has("balance")) {
                    data.add("generalgold", user.get("balance"));
                }
                if (user.has("wealth")) {
                    data.add("diamond", user.get("wealth"));
                }
                reply.add("data", data);
            }
            connection.send(-24519, 2, reply);
        });
        server.tcp.on(-24575, 13, (connection, body) -> connection.send(-24575, 13, TcpLink.result(self(connection) == null ? 1 : 0)));
        server.tcp.on(-24574, 1, (connection, body) -> {
            JsonObject user = self(connection);
            JsonObject reply = TcpLink.result(user == null ? 1 : 0);
            JsonArray list = new JsonArray();
            if (user != null) {
                for (int anchor : server.store.follows(user.get("uid").getAsInt())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", anchor);
                    list.add(item);
                }
            }
            reply.add("follow_list", list);
            connection.send(-24574, 1, reply);
        });
    }

    /** No such code, or expired, or its auth already handed out. */
    private boolean unusable(Code code) {
        return code == null || System.currentTimeMillis() >= code.expires || code.used;
    }

    /** The user this link logged in as, or null. */
    private JsonObject self(TcpLink.Connection connection) {
        Object uid = connection.attributes.get("uid");
        return uid == null ? null : server.store.user((Integer) uid);
    }

    private String newSession(int uid) {
        String cookie = newSecret();
        sessions.put(cookie, uid);
        return cookie;
    }

    /** code OK with the user's urs, a new login token and the session cookie. */
    private JsonObject loginData(int uid, String cookie) {
        String token = newSecret();
        tokens.put(token, uid);
        JsonObject data = new JsonObject();
        data.add("urs", server.store.user(uid).get("account"));
        data.addProperty("token", token);
        data.addProperty("cookie", cookie);
        JsonObject answer = code("OK");
        answer.add("data", data);
        return answer;
    }

    private static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject retCode(int retCode) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        return o;
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    /** callback=name wraps the JSON in name(...); callback=true in callback(...). */
    private static StandInServer.Response jsonp(StandInServer.Request request, JsonObject json) {
        String callback = request.param("callback", "");
        if (callback.isEmpty()) {
            return StandInServer.Response.json(json);
        }
        return StandInServer.Response.of("application/javascript; charset=utf-8",
                (("true".equals(callback) ? "callback" : callback) + "(" + json + ")").getBytes(StandardCharsets.UTF_8));
    }

    /** The code drawn as a square of 25 x 25 cells, each black or white from the code's hash. */
    private static StandInServer.Response png(String uuid, int size) throws Exception {
        // The cells are a SHA-256 of the code id, its 256 bits repeated over the 625 cells, with
        // no finder patterns or encoded data, so unlike a real QR code a phone camera cannot read
        // it; a run stands in for the phone's scan with /qrcode/scan.
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(uuid.getBytes(StandardCharsets.UTF_8));
        int cells = 25;
        int cell = Math.max(1, size / (cells + 2));
        BufferedImage image = new BufferedImage(cell * (cells + 2), cell * (cells + 2), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < cells * cells; i++) {
            int bit = i % (bits.length * 8);
            if ((bits[bit / 8] >> (bit % 8) & 1) != 0) {
                g.fillRect(cell * (1 + i % cells), cell * (1 + i / cells), cell, cell);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return StandInServer.Response.of("image/png", out.toByteArray());
    }

    /** The package of app_update's version: apk_size bytes; "Range: bytes=N-" gets the rest (206). */
    private StandInServer.Response apk(StandInServer.Request request) {
        JsonObject latest = server.data.getAsJsonObject("app_update");
        if (!latest.get("versionname").getAsString().equals(request.param("versionname", ""))) {
            return StandInServer.Response.status(404, "no such version");
        }
        byte[] line = ("stand-in package " + request.param("versionname", "") + "\n").getBytes(StandardCharsets.UTF_8);
        // Unlike a real APK, which is a ZIP archive, the body is apk_size bytes of one text line
        // repeated, so it cannot be installed; only its length and the Range resume match a real
        // download.
        byte[] file = new byte[latest.get("apk_size").getAsInt()];
        for (int i = 0; i < file.length; i++) {
            file[i] = line[i % line.length];
        }
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(request.headers.getOrDefault("range", ""));
        int from = range.find() ? Integer.parseInt(range.group(1)) : 0;
        if (from >= file.length) {
            return StandInServer.Response.status(416, "range not satisfiable");
        }
        StandInServer.Response r = StandInServer.Response.of("application/vnd.android.package-archive",
                java.util.Arrays.copyOfRange(file, from, file.length));
        if (from > 0) {
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        return r;
    }
}
