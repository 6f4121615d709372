/*
 * Part of the stand-in server (see StandInServer): the live room over the TCP link. A room's
 * template (6144/50), entering and leaving it (512/1, 512/2), its video info (6144/15:
 * ccid, mobile stream, status 0 live / 1 off air) and the link state of its anchor (536/7), all
 * from the room's data; a room whose anchor is linked with the anchor of another room names that
 * room in "link_room_id". Entering a room records it in the viewer's watch history (the
 * viewer is the logged-in uid, else the device's udid) and kicks out (512/24) the viewer's other
 * connections that are in the same room. The room heartbeat (41541/1) needs no answer.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;

public final class RoomApi {
    /** The template of a game room; "miccard" rooms are entertainment rooms (2). */
    private static final int TEMPLATE_GAME = 1;
    private static final int TEMPLATE_ENT = 2;
    /** What 536/7 answers when the channel has no link going on. */
    private static final int RESULT_NO_LINK = 2059;

    private RoomApi() {
    }

    public static void install(final StandInServer server) {
        final TcpLink tcp = server.tcp;
        tcp.on(6144, 50, (connection, body) -> {
            JsonObject live = server.store.live(TcpLink.intOf(body, "roomID"), TcpLink.intOf(body, "channelID"));
            JsonObject reply = TcpLink.result(live == null ? 1 : 0);
            JsonObject data = new JsonObject();
            if (live != null) {
                data.addProperty("subcid", live.get("channel_id").getAsInt());
                data.addProperty("new_app_id", "miccard".equals(TcpLink.stringOf(live, "livetype")) ? TEMPLATE_ENT : TEMPLATE_GAME);
            }
            reply.add("data", data);
            connection.send(6144, 50, reply);
        });
        tcp.on(512, 1, (connection, body) -> {
            int roomId = TcpLink.intOf(body, "roomId");
            int cid = TcpLink.intOf(body, "cid");
            JsonObject live = server.store.live(roomId, cid);
            JsonObject reply = TcpLink.result(live == null ? 1 : 0);
            if (live == null) {
                reply.addProperty("reason", "room " + roomId + " channel " + cid + " does not exist");
            } else {
                connection.attributes.put("roomId", roomId);
                enter(server, connection, viewer(connection), roomId);
                reply.addProperty("topcid", cid);
            }
            connection.send(512, 1, reply);
        });
        tcp.on(512, 2, (connection, body) -> connection.attributes.remove("roomId"));
        tcp.on(6144, 15, (connection, body) -> {
            int cid = TcpLink.intOf(body, "cid");
            JsonObject live = server.store.live(TcpLink.intOf(body, "roomId"), cid);
            JsonObject reply = TcpLink.result(live == null ? 1 : 0);
            if (live != null) {
                reply.addProperty("subcid", String.valueOf(cid));
                reply.add("ccid", live.get("ccid"));
                reply.add("status", live.get("status"));
                reply.addProperty("mobileurl", TcpLink.stringOf(live, "mobileurl"));
                reply.addProperty("videotitle", TcpLink.stringOf(live, "title"));
                reply.add("gametype", live.get("gametype"));
            }
            connection.send(6144, 15, reply);
        });
        // the video link of the anchor of the viewer's room
        tcp.on(536, 7, (connection, body) -> {
            JsonObject live = currentRoom(server, connection);
            JsonObject pal = live == null || !live.has("link_room_id") ? null : server.store.live(live.get("link_room_id").getAsInt());
            JsonObject reply = TcpLink.result(pal == null ? RESULT_NO_LINK : 0);
            if (pal != null) {
                JsonObject data = new JsonObject();
                data.add("cid", live.get("channel_id"));
                data.add("ccid", live.get("ccid"));
                data.add("anchoruid", live.get("uid"));
                data.addProperty("mobileurl", TcpLink.stringOf(live, "mobileurl"));
                data.addProperty("nick", TcpLink.stringOf(live, "nickname"));
                data.add("mroomid", pal.get("room_id"));
                data.add("mcid", pal.get("channel_id"));
                data.add("mccid", pal.get("ccid"));
                data.add("muid", pal.get("uid"));
                data.addProperty("mmobileurl", TcpLink.stringOf(pal, "mobileurl"));
                data.addProperty("mnick", TcpLink.stringOf(pal, "nickname"));
                reply.add("data", data);
            }
            connection.send(536, 7, reply);
        });
    }

    /**
     * A viewer enters a room: it goes into the viewer's history, and the viewer's other
     * connections in that room are kicked out. A null connection stands for the viewer entering
     * from a device that has no link to this server.
     */
    public static void enter(StandInServer server, TcpLink.Connection from, String viewer, int roomId) throws IOException {
        for (TcpLink.Connection other : server.tcp.connections) {
            if (other != from && viewer.equals(viewer(other)) && Integer.valueOf(roomId).equals(other.attributes.get("roomId"))) {
                other.attributes.remove("roomId");
                other.send(512, 24, new JsonObject());
            }
        }
        server.store.addHistory(viewer, roomId);
    }

    /** The uid of the logged-in user of the connection, else its device (the Android id, udid). */
    public static String viewer(TcpLink.Connection connection) {
        Object uid = connection.attributes.get("uid");
        return String.valueOf(uid != null ? uid : connection.attributes.get("udid"));
    }

    /** The room the connection is in, or null. */
    static JsonObject currentRoom(StandInServer server, TcpLink.Connection connection) {
        Object roomId = connection.attributes.get("roomId");
        return roomId == null ? null : server.store.live((Integer) roomId);
    }
}
