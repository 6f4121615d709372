/*
 * Part of the stand-in server (see StandInServer): the home screen's API. The tab bar, the
 * recommend page (page 1: the hottest rooms and categories; page 2: the hottest rooms of each
 * category, so rooms of page 1 come again), the all-live list sliced by page/size, and a plain
 * placeholder image for every image URL of the image host. Only rooms that are live are listed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class HomeApi {
    /** Rooms in the recommend page's first page: 4 go into its banner, the rest are cards. */
    static final int HOT_REC_SIZE = 20;
    /** Rooms of each category in the recommend page's second page. */
    static final int HOT_REC_PER_CATEGORY = 6;
    /** Category tiles on the recommend page's first page. */
    static final int CATEGORY_TILES = 3;

    private HomeApi() {
    }

    static void install(final StandInServer server) {
        server.route("/v1/mandroidtv/get_navigation_tabs", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.data(server.data.getAsJsonArray("tabs"));
            }
        });
        server.route("/v1/mandroidtv/get_hot_rec", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.data(hotRec(server, request.intParam("page", 1)));
            }
        });
        server.route("/v1/mandroidtv/get_all_live", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                JsonObject data = new JsonObject();
                data.add("live_list", StandInServer.page(server.store.onAir(-1),
                        request.intParam("page", 1), request.intParam("size", 50)));
                return StandInServer.Response.data(data);
            }
        });
        final byte[] placeholder = placeholderPng();
        server.route("img.live.example/*", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.of("image/png", placeholder);
            }
        });
    }

    private static JsonObject hotRec(StandInServer server, int page) {
        JsonArray prior = new JsonArray();
        if (page == 1) {
            prior = StandInServer.page(server.store.onAir(-1), 1, HOT_REC_SIZE);
        } else if (page == 2) {
            for (JsonElement category : server.data.getAsJsonArray("categories")) {
                int gametype = category.getAsJsonObject().get("gametype").getAsInt();
                prior.addAll(StandInServer.page(server.store.onAir(gametype), 1, HOT_REC_PER_CATEGORY));
            }
        }
        JsonObject group = new JsonObject();
        group.add("prior", prior);
        JsonArray liveList = new JsonArray();
        liveList.add(group);
        JsonObject hotRec = new JsonObject();
        hotRec.add("live_list", liveList);
        JsonObject data = new JsonObject();
        data.add("hot_rec", hotRec);
        data.add("categorys", liveCategories(server));
        return data;
    }

    /**
     * The categories whose rooms on air are the hottest together, as many as the page has tiles
     * for beside its history tile.
     */
    private static JsonArray liveCategories(StandInServer server) {
        List<JsonObject> categories = new ArrayList<>();
        final Map<JsonObject, Integer> heat = new HashMap<>();
        for (JsonElement e : server.data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            int sum = 0;
            for (JsonElement live : server.store.onAir(category.get("gametype").getAsInt())) {
                sum += live.getAsJsonObject().get("hot_score").getAsInt();
            }
            if (sum > 0) {
                categories.add(category);
                heat.put(category, sum);
            }
        }
        Collections.sort(categories, (a, b) -> Integer.compare(heat.get(b), heat.get(a)));
        JsonArray out = new JsonArray();
        for (int i = 0; i < categories.size() && i < CATEGORY_TILES; i++) {
            out.add(categories.get(i));
        }
        return out;
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int gray = new Color(0x5a, 0x5f, 0x6b).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, gray);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
