/*
 * Part of the stand-in server (see StandInServer): what goes on inside a live room, over the TCP
 * link. Chat lines posted into a room (515/17 from a connection in it, or chat(...) standing for
 * another viewer) reach every connection in that room as danmaku (515/-32751). The room's hot
 * score (6144/10) is pushed to a viewer on its room heartbeat (41541/1). The speaker list (517/17:
 * the anchor, or what speakers(...) set, broadcast to the room on a change), an anchor's follower
 * count (6144/59), following and unfollowing an anchor (-24574/2, in the Store's follows; the new
 * count goes to the anchor's room), and the voice ticket (530/7), whose request the audio node
 * (HTTP, AUDIO_NODE) turns into the info a voice-engine session logs in with.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RoomChatApi {
    static final String AUDIO_NODE = "http://audio.live.example/v1/audionode/login";
    /** Speakers of the rooms whose list was set; other rooms have their anchor alone. */
    private static final Map<Integer, JsonArray> speakers = new ConcurrentHashMap<>();
    /** Voice tickets handed out and not used yet: ticket -> the viewer's room. */
    private static final Map<String, JsonObject> tickets = new ConcurrentHashMap<>();
    private static final AtomicInteger sessions = new AtomicInteger(1000);

    private RoomChatApi() {
    }

    public static void install(final StandInServer server) {
        final TcpLink tcp = server.tcp;
        tcp.on(515, 17, (connection, body) -> {
            Object roomId = connection.attributes.get("roomId");
            if (roomId != null) {
                chat(server, (Integer) roomId, body);
            }
        });
        tcp.on(41541, 1, (connection, body) -> {
            JsonObject live = RoomApi.currentRoom(server, connection);
            if (live != null) {
                JsonObject score = new JsonObject();
                score.addProperty("score", live.get("hot_score").getAsString());
                connection.send(6144, 10, score);
            }
        });
        tcp.on(517, 17, (connection, body) -> {
            JsonObject live = server.store.live(TcpLink.intOf(body, "roomId"), TcpLink.intOf(body, "cid"));
            if (live != null) {
                connection.send(517, 17, micQueue(live));
            }
        });
        tcp.on(6144, 59, (connection, body) -> connection.send(6144, 59, followers(server, TcpLink.intOf(body, "follow_uid"))));
        tcp.on(-24574, 2, (connection, body) -> {
            int anchor = TcpLink.intOf(body, "follow_uid");
            boolean follow = TcpLink.intOf(body, "follow") == 1;
            Object uid = connection.attributes.get("uid");
            // the app names its own uid in "nickname"
            String user = uid != null ? uid.toString() : TcpLink.stringOf(body, "nickname");
            boolean known = user.matches("\\d+");
            JsonObject reply = TcpLink.result(known ? 0 : -1);
            reply.addProperty("uid", anchor);
            reply.addProperty("follow", follow ? 1 : 0);
            if (known) {
                server.store.setFollow(Integer.parseInt(user), anchor, follow);
            }
            connection.send(-24574, 2, reply);
            JsonObject live = server.store.liveOfAnchor(anchor);
            if (known && live != null) {
                tcp.broadcast(6144, 59, followers(server, anchor), "roomId", live.get("room_id").getAsInt());
            }
        });
        tcp.on(530, 7, (connection, body) -> {
            JsonObject live = RoomApi.currentRoom(server, connection);
            JsonObject reply = TcpLink.result(live == null ? 1 : 0);
            if (live != null) {
                JsonObject req = new JsonObject();
                req.addProperty("ticket", UUID.randomUUID().toString());
                JsonObject room = new JsonObject();
                room.add("room_id", live.get("room_id"));
                room.add("channel_id", live.get("channel_id"));
                room.addProperty("viewer", RoomApi.viewer(connection));
                tickets.put(req.get("ticket").getAsString(), room);
                JsonObject data = new JsonObject();
                data.addProperty("url", AUDIO_NODE);
                data.add("req", req);
                reply.add("data", data);
            }
            connection.send(530, 7, reply);
        });
        server.route(AUDIO_NODE.substring("http://".length()), request -> {
            JsonObject req = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject room = req.has("ticket") ? tickets.remove(req.get("ticket").getAsString()) : null;
            JsonObject answer = new JsonObject();
            answer.addProperty("code", room == null ? "INVALID_TICKET" : "OK");
            JsonObject data = new JsonObject();
            if (room != null) {
                data.addProperty("info", room.toString());
                data.addProperty("eid", sessions.incrementAndGet());
            }
            answer.add("data", data);
            return StandInServer.Response.json(answer);
        });
    }

    /**
     * Another viewer posts a chat line into the room (its fields as the app reads them: "4" the
     * text, ...): every connection in the room gets it.
     */
    public static void chat(StandInServer server, int roomId, JsonObject line) throws IOException {
        JsonArray msg = new JsonArray();
        msg.add(line);
        JsonObject body = new JsonObject();
        body.add("msg", msg);
        server.tcp.broadcast(515, -32751, body, "roomId", roomId);
    }

    /**
     * The room's speakers become these users (uid, nick, purl each; null: the anchor alone); the
     * room hears of it.
     */
    public static void speakers(StandInServer server, int roomId, JsonArray users) throws IOException {
        if (users == null) {
            speakers.remove(roomId);
        } else {
            speakers.put(roomId, users);
        }
        server.tcp.broadcast(517, 17, micQueue(server.store.live(roomId)), "roomId", roomId);
    }

    private static JsonObject micQueue(JsonObject live) {
        JsonArray mic = new JsonArray();
        JsonArray users = speakers.get(live.get("room_id").getAsInt());
        for (JsonElement e : users != null ? users : singleton(live)) {
            JsonObject user = e.getAsJsonObject();
            JsonObject speaker = new JsonObject();
            speaker.addProperty("uid", user.get("uid").getAsString());
            speaker.add("nick", user.has("nick") ? user.get("nick") : user.get("nickname"));
            speaker.add("purl", user.get("purl"));
            mic.add(speaker);
        }
        JsonObject reply = new JsonObject();
        reply.add("room_id", live.get("room_id"));
        reply.add("subcid", live.get("channel_id"));
        reply.add("mic", mic);
        return reply;
    }

    private static JsonArray singleton(JsonObject live) {
        JsonArray one = new JsonArray();
        one.add(live);
        return one;
    }

    private static JsonObject followers(StandInServer server, int anchor) {
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", String.valueOf(anchor));
        reply.addProperty("follower_num", server.store.followers(anchor));
        return reply;
    }
}
