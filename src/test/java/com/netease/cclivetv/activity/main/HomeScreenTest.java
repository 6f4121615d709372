/*
 * Robolectric tests drive the splash screen, the home screen's tab bar, the recommend page, the
 * all-live grid, the banner preview and key handling against a StandInServer, whose `data` also
 * supplies the expected values. Each test starts activities through start(), which records their
 * controllers so tearDown can take them down and clear `server.down`, the set of request paths a
 * test makes fail. home() builds MainActivity and waits until the recommend adapter holds items,
 * so most tests begin from a loaded first page. Rows are identified by the integer viewType of
 * each RecommendLiveItemModel, which the types() helper collects in list order.
 */
package com.netease.cclivetv.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.utils.DeviceUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.appstart.AppStartActivity;
import com.netease.cclivetv.activity.appstart.AppStartMode;
import com.netease.cclivetv.activity.main.adapter.AllLiveListAdapter;
import com.netease.cclivetv.activity.main.adapter.RecommendAdapter;
import com.netease.cclivetv.activity.main.fragment.RecommendPageFragment;
import com.netease.cclivetv.activity.main.model.AllLiveItemModel;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;
import com.netease.cclivetv.activity.preview.RecommendVideoPreview;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.testing.StandIn;
import com.netease.cclivetv.widget.tab.TvTabLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The tab request path; failingServerShowsTheErrorPanelAndRetryReloads adds it to
     * `server.down` so the first load fails.
     */
    private static final String TABS = "/v1/mandroidtv/get_navigation_tabs";
    /**
     * The recommend feed's request path; failedSecondPageShowsARetryRow adds it to `server.down`
     * after page one so that only page two fails.
     */
    private static final String HOT_REC = "/v1/mandroidtv/get_hot_rec";

    private final StandInServer server = StandIn.server();
    /**
     * Every controller built by start(), kept so tearDown can pause, stop and destroy each one
     * after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears every path a test marked as failing, including one left behind when a test stops
        // at an assertion before its own remove.
        server.down.clear();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() runs the activity through create, start and resume. The controller is recorded
     * before the activity is returned, so even a test that fails afterwards gets it destroyed.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The home screen with the recommend page's first page shown. */
    private MainActivity home() {
        MainActivity main = start(MainActivity.class, null);
        // Polling on the item count means a test only begins once the first page has been bound to
        // the list.
        StandIn.waitFor(() -> recommendItems(main).size() > 0);
        return main;
    }

    private static RecommendRecyclerView recommendList(MainActivity main) {
        return main.findViewById(R.id.list_recommend);
    }

    /**
     * Returns a fresh empty list while the list view or its adapter does not exist yet, so polls
     * can call size() before the first layout without a null dereference.
     */
    private static List<RecommendLiveItemModel> recommendItems(MainActivity main) {
        RecommendRecyclerView list = recommendList(main);
        return list == null || list.getAdapter() == null
                ? new ArrayList<RecommendLiveItemModel>() : ((RecommendAdapter) list.getAdapter()).getItems();
    }

    private static TvTabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.list_tab);
    }

    /**
     * The visible page is the first child fragment of the "LiveMainFragment" fragment that is not
     * hidden; it returns null when every child is hidden.
     */
    private static Fragment currentPage(MainActivity main) {
        Fragment live = main.getSupportFragmentManager().findFragmentByTag("LiveMainFragment");
        for (Fragment page : live.getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                return page;
            }
        }
        return null;
    }

    private static List<Integer> types(List<RecommendLiveItemModel> items) {
        List<Integer> out = new ArrayList<>();
        for (RecommendLiveItemModel item : items) {
            out.add(item.viewType);
        }
        return out;
    }

    /**
     * The result is whether the view consumed the key. Only ACTION_DOWN is sent; no ACTION_UP
     * follows.
     */
    private static boolean press(View view, int keyCode) {
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Stores the given version code and resets the mode to 0, so the wait can tell when the splash
     * has set it. The splash is then torn down here rather than in tearDown. Example: a stored
     * code equal to the current one gives 3, while current + 40 gives 2.
     */
    private static int launchType(int storedVersionCode) {
        AppConfig.setSettingInt(storedVersionCode);
        AppStartMode.setMode(0);
        ActivityController<AppStartActivity> splash = Robolectric.buildActivity(AppStartActivity.class).setup();
        StandIn.waitFor(() -> AppStartMode.getMode() != 0);
        splash.pause().stop().destroy();
        return AppStartMode.getMode();
    }

    @Test
    public void splashRecordsFirstInstallAndOpensHomeAfterTwoSeconds() {
        // Resetting to 0 makes the later check for mode 1 reflect this launch only.
        AppStartMode.setMode(0);
        long begin = System.currentTimeMillis();
        AppStartActivity splash = start(AppStartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Right after setup the splash has not started anything yet; the home screen comes later
        // from a delayed step.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // At least 2000 ms of wall-clock time must pass between setup and the start of
        // MainActivity.
        assertTrue(System.currentTimeMillis() - begin >= 2000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, AppStartMode.getMode());
        assertEquals(DeviceUtils.getAppVersionCode(AppContext.getInstance()), AppConfig.getSettingInt());
    }

    @Test
    public void launchTypeComparesTheStoredVersion() {
        int current = DeviceUtils.getAppVersionCode(AppContext.getInstance());
        assertEquals(3, launchType(current));
        assertEquals(2, launchType(current + 40));
        // After both launches the stored code is the current one again, so the second launch
        // overwrote the value current + 40.
        assertEquals(current, AppConfig.getSettingInt());
    }

    @Test
    public void tabBarIsBuiltFromTheServerTabsWithRecSelected() {
        MainActivity main = home();
        TvTabLayout tabs = tabs(main);
        // Tab views sit in the layout's first child. Each tab is a ViewGroup whose first child is
        // its TextView label, which the loop reads.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // The expected order is the `tab_name` of each entry in the server data's "tabs" array.
        server.data.getAsJsonArray("tabs").forEach(t -> expected.add(t.getAsJsonObject().get("tab_name").getAsString()));
        assertEquals(expected, names);
        // Position 1 is selected, which is why a single LEFT press below reaches the tab at
        // position 0.
        assertEquals(1, tabs.getSelectedTab().getPosition());
        assertTrue(tabs.hasFocus());
        assertTrue(currentPage(main) instanceof RecommendPageFragment);

        // LEFT moves to the "all" tab, whose page is the all-live grid
        press(tabs, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(currentPage(main) instanceof AllLiveListFragment);
    }

    @Test
    public void recommendPageShowsPageOneAndAppendsPageTwoWithoutRepeats() {
        MainActivity main = home();
        List<RecommendLiveItemModel> items = recommendItems(main);
        List<Integer> types = types(items);
        // follow, banner, history, the categories, "all categories", then live cards
        assertEquals(Integer.valueOf(0), types.get(0));
        assertEquals(Integer.valueOf(2), types.get(1));
        assertEquals(Integer.valueOf(1), types.get(2));
        // With categories starting at index 3, an "all categories" row at index 6 or later means
        // at least three category rows (indices 3, 4 and 5).
        int allCategories = types.indexOf(4);
        assertTrue(allCategories >= 6);
        for (int i = 3; i < allCategories; i++) {
            assertEquals(Integer.valueOf(3), types.get(i));
        }
        // the banner lists 4 titles (with gaps between them)
        assertEquals(4, Collections.frequency(types(items.get(1).mBanners), 0));
        int pageOne = items.size();
        // Page one ends on a live card (type 5). Index allCategories + 1 is therefore the first
        // card, and the next assertion requires that at least one card exists.
        assertEquals(Integer.valueOf(5), types.get(pageOne - 1));
        assertTrue(pageOne - allCategories > 1);
        // findViewByPosition returns a view only for a row that is laid out, so this also checks
        // that the first card is on screen.
        View card = recommendList(main).getLayoutManager().findViewByPosition(allCategories + 1);
        assertEquals(items.get(allCategories + 1).nickname,
                ((TextView) card.findViewById(R.id.tv_anchor_nick)).getText().toString());

        // focus within 9 items of the end asks for page 2
        RecommendRecyclerView list = recommendList(main);
        list.setSelection(pageOne - 1);
        StandIn.waitFor(() -> types(recommendItems(main)).contains(6));
        items = recommendItems(main);
        // Page two adds more than the single end row, and that end row (type 6) comes last.
        assertTrue(items.size() > pageOne + 1);
        assertEquals(6, items.get(items.size() - 1).viewType);
        // Every live card's ccid must be unique across both pages; Set.add returns false on a
        // repeat.
        Set<Integer> ccids = new HashSet<>();
        for (RecommendLiveItemModel item : items) {
            if (item.viewType == 5) {
                assertTrue("repeated ccid " + item.ccid, ccids.add(item.ccid));
            }
        }
        // there is no page 3
        assertFalse(list.hasMoreData());
    }

    /** Runs the main looper's due tasks one at a time until condition holds. */
    private static void stepUntil(BooleanSupplier condition) {
        // Unlike idling, this runs one due task per round, so the test can observe the state
        // between two main-thread tasks. Tasks not yet due are left alone, and the thread sleeps 5
        // ms so background work can post its results. There is a 10 s wall-clock limit.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // A task runs only when the next scheduled time is at or before the current uptime and
            // the looper has work queued.
            if (looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()
                    && !looper.isIdle()) {
                looper.runOneTask();
            } else {
                SystemClock.sleep(5);
            }
        }
    }

    /** A wide screen, where the list's rows are tall enough that page 1 reaches past what it keeps attached. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void pageTwoArrivingWhileTheListScrollsBackOntoItsLoadingRowIsAppended() {
        MainActivity main = home();
        RecommendRecyclerView list = recommendList(main);
        List<RecommendLiveItemModel> items = recommendItems(main);
        // a card 9 from the end asks for page 2 and its loading row is laid out
        list.setSelection(items.size() - 9);
        // Type 8 is the row this test waits for after asking for page two; the test's comments
        // call it the loading row.
        stepUntil(() -> types(items).contains(8));
        // An explicit measure and layout at the list's current size lays out the new row without
        // running further looper tasks.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // back at the top the loading row is out of the list's reach
        list.scrollBy(0, -10 * list.getHeight());
        // page 2's answer takes the loading row out; its items come later from the background task
        stepUntil(() -> !types(items).contains(8));
        // Scrolls back down so that page two's items, once appended, land in a laid-out region,
        // then waits for the end row (type 6).
        list.scrollBy(0, 10 * list.getHeight());
        StandIn.waitFor(() -> types(items).contains(6));
    }

    @Test
    public void bannerPreviewPlaysTheFocusedTitleAndShowsTheErrorAfterRetries() {
        MainActivity main = home();
        RecommendAdapter adapter = (RecommendAdapter) recommendList(main).getAdapter();
        // The banner holder only exists once the banner row has been bound.
        StandIn.waitFor(() -> adapter.getBannerHolder() != null);
        ViewGroup container = adapter.getBannerHolder().getContainer();
        View cover = container.findViewById(R.id.img_banner_selected);
        TextView tips = container.findViewById(R.id.tv_error_tips);
        // the first title is selected at once and its video's first frame hides the cover
        StandIn.waitFor(() -> cover.getVisibility() == View.GONE);

        TvRecyclerView titles = main.findViewById(R.id.list_banner);
        titles.getChildAt(4).findViewById(R.id.tv_banner_title).requestFocus();
        // Titles alternate with gaps starting at index 0, so index 4 is the third title, the same
        // one whose view is focused just above.
        RecommendLiveItemModel third = recommendItems(main).get(1).mBanners.get(4);
        StandIn.waitFor(() -> cover.getVisibility() == View.GONE);

        // Reads the current page's private previewManager field by reflection.
        RecommendVideoPreview preview = ReflectionHelpers.getField(currentPage(main), "previewManager");
        // Counting earlier reports lets the check below require exactly three new ones.
        int reports = server.received("/error/report").size();
        // The first two calls leave the error tip hidden.
        for (int i = 0; i < 2; i++) {
            preview.a(100, 1, 0, null);
            assertEquals(View.GONE, tips.getVisibility());
        }
        // The third call shows the play-error text and the cover. Each of the three calls adds one
        // report, and the last report's info names the focused title's ccid.
        preview.a(100, 1, 0, null);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(main.getString(R.string.text_preview_play_error), tips.getText().toString());
        assertEquals(View.VISIBLE, cover.getVisibility());
        List<StandInServer.Request> sent = server.received("/error/report");
        assertEquals(reports + 3, sent.size());
        assertTrue(sent.get(sent.size() - 1).params.get("info").contains("anchor_ccid=" + third.ccid));
    }

    @Test
    public void allLiveGridPagesByFiftyAndEndsWithBackToTop() {
        MainActivity main = home();
        press(tabs(main), KeyEvent.KEYCODE_DPAD_LEFT);
        StandIn.waitFor(() -> main.findViewById(R.id.list_live) != null);
        TvRecyclerView list = main.findViewById(R.id.list_live);
        AllLiveListAdapter adapter = (AllLiveListAdapter) list.getAdapter();
        StandIn.waitFor(() -> adapter.getItemCount() == 50);
        // Counts the rooms in the server data whose status is 0. The fully paged grid holds that
        // many items plus one final row of type 2.
        int live = 0;
        for (com.google.gson.JsonElement room : server.data.getAsJsonArray("lives")) {
            live += room.getAsJsonObject().get("status").getAsInt() == 0 ? 1 : 0;
        }
        // Each round selects the last item to request the next page. It then waits until the count
        // has changed and loading has finished, so the next hasMoreData() check sees settled
        // state.
        while (list.hasMoreData()) {
            int count = adapter.getItemCount();
            list.setSelection(count - 1);
            StandIn.waitFor(() -> adapter.getItemCount() != count && !list.isLoadingMore());
        }
        List<AllLiveItemModel> items = adapter.getItems();
        assertEquals(live + 1, items.size());
        assertEquals(2, items.get(items.size() - 1).mViewType);
    }

    @Test
    public void failingServerShowsTheErrorPanelAndRetryReloads() {
        server.down.add(TABS);
        MainActivity main = start(MainActivity.class, null);
        // The retry button belongs to the error panel shown when the tab request fails; no tab
        // gets selected in that state.
        View retry = main.findViewById(R.id.btn_state_refresh);
        StandIn.waitFor(() -> retry.isShown());
        assertNull(tabs(main).getSelectedTab());

        server.down.remove(TABS);
        // a user reads the panel before pressing retry (quicker clicks are dropped)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        retry.performClick();
        StandIn.waitFor(() -> recommendItems(main).size() > 0);
        // A successful reload hides the error panel again.
        assertFalse(retry.isShown());
    }

    @Test
    public void failedSecondPageShowsARetryRow() {
        MainActivity main = home();
        server.down.add(HOT_REC);
        int pageOne = recommendItems(main).size();
        recommendList(main).setSelection(pageOne - 1);
        // Type 9 is the retry row that a failed page-two request adds.
        StandIn.waitFor(() -> types(recommendItems(main)).contains(9));
        // The path is restored before the retry so that the retried request succeeds.
        server.down.remove(HOT_REC);
        // The retry row is the last item. Its view may not exist until it is selected and laid
        // out, hence the wait before clicking its tv_retry view.
        int last = recommendItems(main).size() - 1;
        recommendList(main).setSelection(last);
        StandIn.waitFor(() -> recommendList(main).getLayoutManager().findViewByPosition(last) != null);
        recommendList(main).getLayoutManager().findViewByPosition(last).findViewById(R.id.tv_retry).performClick();
        StandIn.waitFor(() -> types(recommendItems(main)).contains(6));
        // A successful retry replaces the retry row with page two and the end row.
        assertFalse(types(recommendItems(main)).contains(9));
    }

    @Test
    public void edgeKeysShakeAtTheGridBordersAndUpGoesToTheTabs() {
        MainActivity main = home();
        RecommendRecyclerView list = recommendList(main);
        // the follow tile and the first card of a row keep LEFT, the last one RIGHT; a card in the
        // middle lets LEFT through
        list.setSelection(0);
        // A consumed key (true) is the shake at a border; false means the key was passed on to
        // move focus.
        assertTrue(press(list.findFocus(), KeyEvent.KEYCODE_DPAD_LEFT));
        // The first live card starts a row; leftmost + 3 is taken as the last card of that row,
        // which treats rows as four cards wide.
        int leftmost = types(recommendItems(main)).indexOf(5);
        list.setSelection(leftmost);
        assertTrue(press(list.findFocus(), KeyEvent.KEYCODE_DPAD_LEFT));
        list.setSelection(leftmost + 3);
        assertTrue(press(list.findFocus(), KeyEvent.KEYCODE_DPAD_RIGHT));
        list.setSelection(leftmost + 1);
        assertFalse(press(list.findFocus(), KeyEvent.KEYCODE_DPAD_LEFT));

        // UP on the follow tile (position 0) sends focus up to the tab bar
        list.setSelection(0);
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        StandIn.waitFor(() -> tabs(main).hasFocus());
    }

    @Test
    public void backIsTakenByTheGridAndTwiceOnTheHomeExits() {
        MainActivity main = home();
        RecommendRecyclerView list = recommendList(main);
        list.setSelection(3);
        // BACK inside the grid is consumed and moves focus to the tab bar instead of leaving the
        // home screen.
        assertTrue(press(list, KeyEvent.KEYCODE_BACK));
        StandIn.waitFor(() -> tabs(main).hasFocus());
        assertEquals(3, AppConfig.getContextInt(AppContext.getInstance()));

        // with focus on the tabs BACK reaches the home screen: a tip first, then the exit
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
