/*
 * Opens each browse screen under Robolectric in a 1280x720 landscape configuration and drives it
 * as a remote would: key events through the view root, clicks spaced apart in time, and
 * main-looper idling between steps. Expected values are built from the StandIn server's store
 * (lives, history, follows) where possible, not hard-coded. Failures are produced by adding a path
 * to server.down, which tearDown clears. setUp resets the user, fixes ANDROID_ID so device-keyed
 * history has a known key, and creates the room launcher so clicks on live cards start
 * ChannelActivity.
 */
package com.netease.cclivetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.AllCategoryActivity;
import com.netease.cclivetv.activity.category.SingleCategoryActivity;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.channel.c.ChannelIntentLauncher;
import com.netease.cclivetv.activity.follow.MyFollowActivity;
import com.netease.cclivetv.activity.history.WatchHistoryActivity;
import com.netease.cclivetv.activity.search.SearchActivity;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;
import standin.Store;

/**
 * The browse screens the home screen opens (categories, one category, search, history, follows),
 * each started with the intent the home screen's routing sends, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowseScreensTest {
    /**
     * Taken from StandIn.server() in setUp; its down set, store and recorded requests are what the
     * tests set up and check against.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        UserSettings.clearUserInfo();
        // A fixed ANDROID_ID gives device-keyed data, such as history seen without a login, a
        // known key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-box-1");
        // the home screen registers the room launcher when it starts
        ChannelIntentLauncher.getInstance();
    }

    @After
    public void tearDown() {
        // Runs even after a failing test, so a path left down cannot break later tests.
        server.down.clear();
        UserSettings.clearUserInfo();
    }

    @Test
    public void categoriesLoadAndACoverOpensItsCategory() {
        AllCategoryActivity a = open(AllCategoryActivity.class, null);
        RecyclerView tabs = a.findViewById(R.id.list_category_tab);
        // Three tabs come from the server; the first tab's grid shows four covers.
        StandIn.waitFor(() -> tabs.getChildCount() == 3);
        assertEquals(Arrays.asList("热门游戏", "单机游戏", "娱乐"), texts(tabs, R.id.tv_tab_name));
        assertEquals(4, shownCategoryGrid(a).getChildCount());

        // After one DPAD_DOWN the shown grid changes to one with two covers; its second cover must
        // open gametype 5.
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        RecyclerView grid = shownCategoryGrid(a);
        assertEquals(2, grid.getChildCount());
        Intent next = click(a, grid.getChildAt(1));
        assertEquals(SingleCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((CategoryModel) next.getSerializableExtra("category_model")).gametype);
    }

    @Test
    public void aCategoryPagesBy50AndStopsAtTheEnd() {
        SingleCategoryActivity a = open(SingleCategoryActivity.class, categoryIntent(1, "英雄联盟"));
        assertEquals("英雄联盟", ((TextView) a.findViewById(R.id.tv_category_name)).getText().toString());
        RecyclerView list = a.findViewById(R.id.list_category_live);
        // The first page holds 50 rooms.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);

        // Expected rooms: every living room of gametype 1, in store order. The position check at
        // the end relies on this order matching the list's order.
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject live : server.store.lives()) {
            if (server.store.isLiving(live) && live.get("gametype").getAsInt() == 1) {
                rooms.add(live);
            }
        }
        // focus goes down the grid; near the end of each page the next one is asked for
        StandIn.waitFor(() -> {
            press(a, KeyEvent.KEYCODE_DPAD_DOWN);
            // View type 1 at the last position is the no-more footer; each press moves focus down
            // and, near a page end, asks for the next page, until the footer appears.
            return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1;
        });
        // All rooms plus the footer, so for example 73 rooms give 74 items.
        assertEquals(rooms.size() + 1, list.getAdapter().getItemCount());
        // Idling lets the footer bind before its text is read.
        idle(500);
        View last = list.getLayoutManager().findViewByPosition(rooms.size());
        assertEquals(AppResHelper.getString(R.string.text_single_category_live_no_more), ((TextView) last.findViewById(R.id.tv_bottom_tips)).getText().toString());

        View focused = list.getFocusedChild();
        Intent room = click(a, focused);
        assertEquals(ChannelActivity.class.getName(), room.getComponent().getClassName());
        // The focused card's adapter position indexes the expected list, so its roomid extra must
        // be that room's id.
        assertEquals(rooms.get(list.getChildAdapterPosition(focused)).get("room_id").getAsInt(), room.getIntExtra("roomid", 0));
    }

    @Test
    public void aFailedLaterPageShowsARetryRowThatLoadsIt() {
        SingleCategoryActivity a = open(SingleCategoryActivity.class, categoryIntent(1, "英雄联盟"));
        RecyclerView list = a.findViewById(R.id.list_category_live);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        // The first page has loaded, so only the next page's request fails once the paging path is
        // down.
        server.down.add("/v1/mandroidtv/get_live_by_tag");
        StandIn.waitFor(() -> {
            press(a, KeyEvent.KEYCODE_DPAD_DOWN);
            // View type 4 is the retry row appended after the 50 rooms, which makes 51 items.
            return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 4;
        });
        assertEquals(51, list.getAdapter().getItemCount());

        server.down.remove("/v1/mandroidtv/get_live_by_tag");
        idle(500);
        // The retry row sits at position 50. With the path back up, clicking it must load the
        // page, turning position 50 into a room (type 0) and raising the count past 51.
        click(a, list.getLayoutManager().findViewByPosition(50).findViewById(R.id.tv_retry));
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 51 && list.getAdapter().getItemViewType(50) == 0);
    }

    @Test
    public void aCategoryWithoutLiveRoomsShowsTheEmptyState() {
        // No living room of gametype 7 is expected, so the screen must fall back to its empty tip.
        SingleCategoryActivity a = open(SingleCategoryActivity.class, categoryIntent(7, "DOTA2"));
        StandIn.waitFor(() -> shownText(a, R.id.tv_empty_main_tips) != null);
        assertEquals(AppResHelper.getString(R.string.text_live_empty), shownText(a, R.id.tv_empty_main_tips));
    }

    @Test
    public void typingOnTheKeyboardSearchesAndBackspaceAndClearWork() {
        SearchActivity a = open(SearchActivity.class, null);
        RecyclerView keys = a.findViewById(R.id.list_key_code);
        TextView content = a.findViewById(R.id.tv_search_content);
        RecyclerView results = a.findViewById(R.id.list_search_result);
        // Focus starts on the first key, which the key walk below depends on.
        assertTrue(keys.getChildAt(0).isFocused());

        // A, G, M, S, Y down the first column, then right to the key "2"
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            press(a, key);
        }
        assertEquals("2", content.getText().toString());
        StandIn.waitFor(() -> results.getAdapter().getItemCount() > 0);
        idle(500);
        // a category title, the DOTA2 card, the live title with the count, then the live cards
        int lives = results.getAdapter().getItemCount() - 3;
        // Position 0 is the category title with a count of 1, and position 2 is the live title
        // with the number of live cards, i.e. all items minus the three header rows.
        assertEquals(AppResHelper.getString(R.string.text_search_category_count, 1), titleAt(results, 0));
        assertEquals(AppResHelper.getString(R.string.text_search_result, lives), titleAt(results, 2));
        assertEquals(Arrays.asList(2, 3, 0, 1), viewTypes(results, 4));

        // Backspace on a one-character query empties it, and an empty query brings the hot-word
        // panel back.
        a.findViewById(R.id.bnt_backspace).performClick();
        assertEquals("", content.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_hot_word).getVisibility());

        // Focus is still on key 2, so two OK presses type 22; clear then empties both the query
        // and the results at once.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("22", content.getText().toString());
        a.findViewById(R.id.bnt_clear).performClick();
        assertEquals("", content.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_hot_word).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aHotWordSearchesWithTheTrueCountAndPages() {
        SearchActivity a = open(SearchActivity.class, null);
        RecyclerView hot = a.findViewById(R.id.list_hot_search_word);
        RecyclerView results = a.findViewById(R.id.list_search_result);
        // The server supplies five hot words, the first being the one clicked below.
        StandIn.waitFor(() -> hot.getChildCount() == 5);
        assertEquals("英雄联盟", ((TextView) hot.getChildAt(0)).getText().toString());

        hot.getChildAt(0).performClick();
        StandIn.waitFor(() -> results.getAdapter().getItemCount() > 0);
        idle(500);
        // A hot-word search leaves the typed query empty.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_search_content)).getText().toString());
        // one page of 20 live rooms, under a title with all 62 of them
        assertEquals(3 + 20, results.getAdapter().getItemCount());
        assertEquals(AppResHelper.getString(R.string.text_search_result, 62), titleAt(results, 2));

        // from the keyboard's right edge into the results, then down: the next pages come near
        // the end, until an empty one ends the list
        for (int i = 0; i < 6; i++) {
            press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        StandIn.waitFor(() -> {
            press(a, KeyEvent.KEYCODE_DPAD_DOWN);
            // View type 7 is the end row added once an empty page comes back.
            return results.getAdapter().getItemViewType(results.getAdapter().getItemCount() - 1) == 7;
        });
        // Three header rows, all 62 lives and the end row: 66 items.
        assertEquals(3 + 62 + 1, results.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyStateAndAFailedOneRetries() {
        SearchActivity a = open(SearchActivity.class, null);
        RecyclerView keys = a.findViewById(R.id.list_key_code);
        // The key at adapter position 25 gives a query with no lives, so the no-data tip is shown.
        keys.getLayoutManager().findViewByPosition(25).performClick();
        StandIn.waitFor(() -> shownText(a, R.id.tv_empty_main_tips) != null);
        assertEquals(AppResHelper.getString(R.string.text_search_live_no_data), shownText(a, R.id.tv_empty_main_tips));

        // With the search path down, the query from key 27 fails and the refresh button appears;
        // once the path is back, clicking refresh must show the result list.
        server.down.add("/v1/mandroidtv/search_live");
        a.findViewById(R.id.bnt_clear).performClick();
        keys.getLayoutManager().findViewByPosition(27).performClick();
        StandIn.waitFor(() -> a.findViewById(R.id.btn_state_refresh).isShown());
        server.down.remove("/v1/mandroidtv/search_live");
        click(a, a.findViewById(R.id.btn_state_refresh));
        StandIn.waitFor(() -> a.findViewById(R.id.list_search_result).isShown());
    }

    @Test
    public void historyGroupsEntriesByDayAndANotLiveEntryOnlyToasts() {
        // The app's day titles depend on the default zone, so it is pinned to GMT+08 to match
        // dayTitle and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        try {
            // Logged in as 10001, so the screen loads that user's history rather than the
            // device's.
            UserInfoManager.getInstance().saveLoginInfo("10001", "观众小明", "0", "session");
            WatchHistoryActivity a = open(WatchHistoryActivity.class, null);
            StandIn.waitFor(() -> a.findViewById(R.id.list_history_live) != null);
            RecyclerView list = a.findViewById(R.id.list_history_live);
            StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            idle(500);

            // Rebuilds the rows from the store: a day title whenever the day changes, each entry's
            // anchor nickname, then the no-more footer. offAir ends as the last entry whose room
            // is not living.
            List<String> expected = new ArrayList<>();
            String day = null;
            JsonObject offAir = null;
            for (Store.Watch watch : server.store.history("10001")) {
                JsonObject live = server.store.live(watch.roomId);
                if (!dayTitle(watch.time).equals(day)) {
                    day = dayTitle(watch.time);
                    expected.add(day);
                }
                expected.add(live.get("nickname").getAsString());
                offAir = server.store.isLiving(live) ? offAir : live;
            }
            expected.add(AppResHelper.getString(R.string.text_history_no_more));
            // texts takes the first of title, nickname or footer found in each row, which matches
            // the order built above.
            assertEquals(expected, texts(list, R.id.tv_time_title, R.id.tv_anchor_nick, R.id.tv_bottom_tips));

            // The off-air card is found by the row index of its nickname in the expected list.
            View offAirCard = list.getChildAt(expected.indexOf(offAir.get("nickname").getAsString()));
            // Clicking a room that is not living starts no activity and only shows a toast.
            assertNull(click(a, offAirCard));
            assertEquals(AppResHelper.getString(R.string.text_history_click_no_live_tips), ShadowToast.getTextOfLatestToast());
            // Child 1 is the first entry under the first day title, so its roomid must match
            // history entry 0.
            Intent room = click(a, list.getChildAt(1));
            assertEquals(server.store.history("10001").get(0).roomId, room.getIntExtra("roomid", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutLoginTheDeviceHistoryIsShownAndAFailedLoadRetries() {
        // History stored under the device's ANDROID_ID is what the screen shows without a login.
        server.store.addHistory(DeviceUtils.getAndroidId(RuntimeEnvironment.getApplication()), 300002);
        server.down.add("/v1/mandroidtv/historylist");
        WatchHistoryActivity a = open(WatchHistoryActivity.class, null);
        // The history path is down on the first load, so the refresh button appears.
        StandIn.waitFor(() -> a.findViewById(R.id.btn_state_refresh) != null && a.findViewById(R.id.btn_state_refresh).isShown());
        server.down.remove("/v1/mandroidtv/historylist");
        click(a, a.findViewById(R.id.btn_state_refresh));
        RecyclerView list = a.findViewById(R.id.list_history_live);
        StandIn.waitFor(() -> list.isShown() && list.getChildCount() > 1);
        // The first nickname row must show the anchor of the room added above.
        assertEquals("主播2", texts(list, R.id.tv_anchor_nick).get(0));
    }

    @Test
    public void followsPageAndOpenTheRoom() {
        UserInfoManager.getInstance().saveLoginInfo("10001", "观众小明", "0", "session");
        MyFollowActivity a = open(MyFollowActivity.class, null);
        StandIn.waitFor(() -> a.findViewById(R.id.list_follow_live) != null);
        RecyclerView list = a.findViewById(R.id.list_follow_live);
        List<String> expected = new ArrayList<>();
        // Expected names: each followed anchor that has a living room, in follow order; anchors
        // without a room or off air are left out.
        for (int anchor : server.store.follows(10001)) {
            JsonObject live = server.store.liveOfAnchor(anchor);
            if (live != null && server.store.isLiving(live)) {
                expected.add(live.get("nickname").getAsString());
            }
        }
        // the first page is short, so the second is asked for at once and ends the list
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected.size() + 1
                && list.getAdapter().getItemViewType(expected.size()) == 1);
        idle(500);
        assertEquals(expected, texts(list, R.id.tv_anchor_nick));
        assertEquals(AppResHelper.getString(R.string.text_follow_live_no_more),
                ((TextView) list.getChildAt(expected.size()).findViewById(R.id.tv_bottom_tips)).getText().toString());

        Intent room = click(a, list.getChildAt(1));
        assertEquals(ChannelActivity.class.getName(), room.getComponent().getClassName());
        // Child 1 is compared with follow entry 1, so the first two followed anchors are expected
        // to be living.
        assertEquals(server.store.liveOfAnchor(server.store.follows(10001).get(1)).get("room_id").getAsInt(), room.getIntExtra("roomid", 0));
    }

    /**
     * setup creates, starts, resumes and shows the activity; window focus is then reported so key
     * presses can move focus, and 100 ms of idling runs the posted work.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        idle(100);
        return activity;
    }

    /**
     * Puts the CategoryModel under category_model, the extra the category grid's intent carries,
     * as the first test checks.
     */
    private static Intent categoryIntent(int gametype, String name) {
        CategoryModel model = new CategoryModel();
        model.gametype = gametype;
        model.gameName = name;
        return new Intent(RuntimeEnvironment.getApplication(), SingleCategoryActivity.class).putExtra("category_model", model);
    }

    /**
     * Advances the paused main looper by the given time and runs the tasks that fall due within
     * it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A key of the remote, through the window's input stages (focus moves, OK clicks). */
    private static void press(Activity activity, int keyCode) {
        // ViewRootImpl is hidden, so dispatchKeyFromIme is reached by reflection; it sends the key
        // through the window's input stages, so focus search and clicks on OK behave as on a
        // device. Each press sends a down and an up event and then idles 100 ms.
        try {
            View decor = activity.getWindow().getDecorView();
            Object root = View.class.getMethod("getViewRootImpl").invoke(decor);
            java.lang.reflect.Method dispatch = root.getClass().getMethod("dispatchKeyFromIme", KeyEvent.class);
            dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle(100);
    }

    /**
     * Clicks the view once the clicks before it are old enough not to be taken for a double
     * click, and returns the activity that started, if any.
     */
    private static Intent click(Activity activity, View view) {
        // At most two tries, each after a one-second idle; the first started intent is returned,
        // or null if neither try started an activity, as with an off-air history card.
        for (int i = 0; i < 2; i++) {
            idle(1000);
            view.performClick();
            idle(100);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    /**
     * Returns the grid inside the first visible child of the container and fails if no child is
     * visible.
     */
    private static RecyclerView shownCategoryGrid(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.layout_category_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i).findViewById(R.id.list_category);
            }
        }
        throw new AssertionError("no category grid shown");
    }

    private static String shownText(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null unless the view exists and is shown, so waits can poll on it.
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** The text of each row of a list: the first of these views the row has. */
    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so only rows that are currently laid out appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    out.add(text.getText().toString());
                    break;
                }
            }
        }
        return out;
    }

    /**
     * The position must be laid out, because findViewByPosition returns null for rows without a
     * view.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_search_title)).getText().toString();
    }

    private static List<Integer> viewTypes(RecyclerView list, int count) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(list.getAdapter().getItemViewType(i));
        }
        return out;
    }

    /**
     * Mirrors the app's day titles in GMT+08: entries from today and yesterday get those words,
     * and older days get the ISO form of LocalDate, yyyy-MM-dd.
     */
    private static String dayTitle(long millis) {
        LocalDate day = Instant.ofEpochMilli(millis).atZone(ZoneId.of("GMT+08:00")).toLocalDate();
        LocalDate today = LocalDate.now(ZoneId.of("GMT+08:00"));
        return day.equals(today) ? "今天" : day.equals(today.minusDays(1)) ? "昨天" : day.toString();
    }
}
