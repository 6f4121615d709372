/*
 * Part of the stand-in server (see StandInServer): the browse screens' calls. All categories by
 * their group, the live rooms of one category, search over categories and live rooms, the hot
 * words, a viewer's watch history and the live rooms of the anchors a user follows. Each answer
 * carries `data` (the hot words `admin_hot`), computed from data.json and the shared Store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each answer per request from the categories in server.data and from the Store's rooms,
 * history and follows, cutting lists with StandInServer.page by the page and size parameters
 * (defaults 1 and 50, or 20 for search). Search lowercases the key and looks for it inside
 * category names and inside a live room's title and nickname; an empty key matches nothing.
 * History reads the udid's list when uid is "0", skips rooms the Store no longer has and stops at
 * size.
 */
final class BrowseApi {
    private BrowseApi() {
    }

    static void install(final StandInServer server) {
        final Store store = server.store;
        server.route("/v1/mandroidtv/get_all_categorys", request -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : server.data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                String group = category.get("category_name").getAsString();
                if (!groups.containsKey(group)) {
                    groups.put(group, new JsonArray());
                }
                JsonObject item = new JsonObject();
                item.add("gametype", category.get("gametype"));
                item.add("gamename", category.get("gamename"));
                item.add("cover", category.get("cover"));
                groups.get(group).add(item);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
                JsonObject tab = new JsonObject();
                tab.addProperty("category_name", group.getKey());
                tab.add("category_list", group.getValue());
                data.add(tab);
            }
            return StandInServer.Response.data(data);
        });
        server.route("/v1/mandroidtv/get_live_by_tag", request -> {
            List<JsonElement> rooms = store.onAir(request.intParam("gametype", 0));
            return StandInServer.Response.data(StandInServer.page(rooms, request.intParam("page", 1), request.intParam("size", 50)));
        });
        server.route("/v1/mandroidtv/search_live", request -> {
            String key = request.param("key", "").toLowerCase();
            int page = request.intParam("page", 1);
            int size = request.intParam("size", 20);
            List<JsonElement> categories = new ArrayList<>();
            for (JsonElement e : server.data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                if (!key.isEmpty() && category.get("gamename").getAsString().toLowerCase().contains(key)) {
                    JsonObject item = new JsonObject();
                    item.add("gametype", category.get("gametype"));
                    item.add("name", category.get("gamename"));
                    item.add("cover", category.get("cover"));
                    categories.add(item);
                }
            }
            List<JsonElement> rooms = new ArrayList<>();
            for (JsonObject live : store.lives()) {
                String text = (live.get("title").getAsString() + "\n" + live.get("nickname").getAsString()).toLowerCase();
                if (!key.isEmpty() && store.isLiving(live) && text.contains(key)) {
                    rooms.add(live);
                }
            }
            JsonObject lives = new JsonObject();
            lives.addProperty("count", rooms.size());
            lives.add("result", StandInServer.page(rooms, page, size));
            JsonObject data = new JsonObject();
            data.add("category", StandInServer.page(categories, page, size));
            data.add("androidtv_live", lives);
            return StandInServer.Response.data(data);
        });
        server.route("/v1/searchsuggest/searchhot/", request -> {
            JsonObject answer = new JsonObject();
            answer.add("admin_hot", server.data.getAsJsonArray("hot_words"));
            return StandInServer.Response.json(answer);
        });
        server.route("/v1/mandroidtv/historylist", request -> {
            // a uid of "0" is what a logged-out exit panel sends
            String uid = request.param("uid", "0");
            String viewer = "0".equals(uid) ? request.param("udid", "") : uid;
            JsonArray list = new JsonArray();
            for (Store.Watch watch : store.history(viewer)) {
                JsonObject live = store.live(watch.roomId);
                if (live != null && list.size() < request.intParam("size", 50)) {
                    JsonObject item = live.deepCopy();
                    item.addProperty("living", store.isLiving(live) ? 1 : 0);
                    item.addProperty("last_watch_time", watch.time / 1000);
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("livelist", list);
            return StandInServer.Response.data(data);
        });
        server.route("/v1/mandroidtv/follow/lives", request -> {
            List<JsonElement> rooms = new ArrayList<>();
            for (int anchor : store.follows(request.intParam("uid", 0))) {
                JsonObject live = store.liveOfAnchor(anchor);
                if (live != null && store.isLiving(live)) {
                    rooms.add(live);
                }
            }
            JsonObject data = new JsonObject();
            data.add("lives", StandInServer.page(rooms, request.intParam("page", 1), request.intParam("size", 50)));
            return StandInServer.Response.data(data);
        });
    }
}
