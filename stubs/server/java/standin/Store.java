/*
 * Part of the stand-in server (see StandInServer): the state the API parts share, seeded from
 * data.json: the live rooms, the users, each user's followed anchors and each viewer's watch
 * history. Entering a room and following an anchor change it; the lists read it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** One entry of a watch history: which room, and when it was last entered (ms). */
    public static class Watch {
        public final int roomId;
        public final long time;

        Watch(int roomId, long time) {
            this.roomId = roomId;
            this.time = time;
        }
    }

    private final Map<Integer, JsonObject> lives = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();
    private final Map<String, List<Watch>> history = new LinkedHashMap<>();

    Store(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("lives")) {
            lives.put(e.getAsJsonObject().get("room_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            int uid = user.get("uid").getAsInt();
            users.put(uid, user);
            Set<Integer> followed = new LinkedHashSet<>();
            for (JsonElement f : user.getAsJsonArray("follows")) {
                followed.add(f.getAsInt());
            }
            follows.put(uid, followed);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> viewer : data.getAsJsonObject("history").entrySet()) {
            List<Watch> list = new ArrayList<>();
            for (JsonElement e : viewer.getValue().getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                list.add(new Watch(w.get("room_id").getAsInt(), now - w.get("watched_seconds_ago").getAsLong() * 1000));
            }
            history.put(viewer.getKey(), list);
        }
    }

    public synchronized List<JsonObject> lives() {
        return new ArrayList<>(lives.values());
    }

    /** The room with this id, or null. */
    public synchronized JsonObject live(int roomId) {
        return lives.get(roomId);
    }

    /** The room with this id when its channel is channelId, else null. */
    public synchronized JsonObject live(int roomId, int channelId) {
        JsonObject live = lives.get(roomId);
        return live != null && live.get("channel_id").getAsInt() == channelId ? live : null;
    }

    /** The rooms on air, hottest first; of one category, or of all when gametype is -1. */
    public synchronized List<JsonElement> onAir(int gametype) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject live : lives.values()) {
            if (isLiving(live) && (gametype == -1 || live.get("gametype").getAsInt() == gametype)) {
                out.add(live);
            }
        }
        Collections.sort(out, (a, b) -> Integer.compare(b.get("hot_score").getAsInt(), a.get("hot_score").getAsInt()));
        return new ArrayList<JsonElement>(out);
    }

    /** The room of the anchor with this uid, or null. */
    public synchronized JsonObject liveOfAnchor(int anchorUid) {
        for (JsonObject live : lives.values()) {
            if (live.get("uid").getAsInt() == anchorUid) {
                return live;
            }
        }
        return null;
    }

    public synchronized boolean isLiving(JsonObject live) {
        return live.get("status").getAsInt() == 0;
    }

    /** The user with this uid, or null. */
    public synchronized JsonObject user(int uid) {
        return users.get(uid);
    }

    /** The anchor uids this user follows, in the order they were followed. */
    public synchronized List<Integer> follows(int uid) {
        Set<Integer> set = follows.get(uid);
        return set == null ? Collections.<Integer>emptyList() : new ArrayList<>(set);
    }

    public synchronized void setFollow(int uid, int anchorUid, boolean follow) {
        Set<Integer> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(uid, set);
        }
        if (follow) {
            set.add(anchorUid);
        } else {
            set.remove(anchorUid);
        }
    }

    /** How many users follow this anchor. */
    public synchronized int followers(int anchorUid) {
        int n = 0;
        for (Set<Integer> set : follows.values()) {
            if (set.contains(anchorUid)) {
                n++;
            }
        }
        return n;
    }

    /** Records that a viewer (a uid, or the device's udid when nobody is logged in) entered a room. */
    public synchronized void addHistory(String viewer, int roomId) {
        List<Watch> list = history.get(viewer);
        if (list == null) {
            list = new ArrayList<>();
            history.put(viewer, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).roomId == roomId) {
                list.remove(i);
            }
        }
        list.add(new Watch(roomId, System.currentTimeMillis()));
    }

    /** A viewer's history, newest first. */
    public synchronized List<Watch> history(String viewer) {
        List<Watch> list = history.get(viewer);
        List<Watch> out = list == null ? new ArrayList<Watch>() : new ArrayList<>(list);
        Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
        return out;
    }
}
