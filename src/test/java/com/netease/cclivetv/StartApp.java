/*
 * Walks the app's start as a launcher would, waiting on app state rather than fixed delays. It
 * waits for the start mode to be set, then for the splash to start its next activity, then for the
 * recommend list to fill, then for the banner holder to bind and its cover to hide. The intent the
 * splash starts is passed unchanged to MainActivity, so the home screen gets whatever extras the
 * splash set. Small helpers read views by id and turn each recommend item into one printed line
 * chosen by its view type.
 */
package com.netease.cclivetv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cclivetv.activity.appstart.AppStartActivity;
import com.netease.cclivetv.activity.appstart.AppStartMode;
import com.netease.cclivetv.activity.main.MainActivity;
import com.netease.cclivetv.activity.main.adapter.RecommendAdapter;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.testing.StandIn;
import com.netease.cclivetv.widget.tab.TvTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app for a person to watch (not a test): the stand-in server, then the launcher
 * activity, the splash and the home screen, printing what the screens show. Run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StandIn.server();
        // A MAIN intent with the LAUNCHER category, as the home launcher sends, so the splash
        // takes its launch path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        long begin = System.currentTimeMillis();
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
        System.out.println("== Splash (AppStartActivity) ==");
        // Zero is treated as not yet set; the wait ends once startup has chosen a mode.
        StandIn.waitFor(() -> AppStartMode.getMode() != 0);
        System.out.println("launch type " + AppStartMode.getMode() + " (1 first install, 2 upgrade, 3 same version)");
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
        // line removes it.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Wall-clock time measured from before the splash was built, so it includes setup.
        System.out.println("after " + (System.currentTimeMillis() - begin) + " ms it opens "
                + next.getComponent().getShortClassName() + (splash.isFinishing() ? " and finishes" : ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // recommend returns null until the list view exists, hence the null check before reading
        // the items.
        StandIn.waitFor(() -> recommend(main) != null && !recommend(main).getItems().isEmpty());
        System.out.println();
        System.out.println("== Home (MainActivity) ==");
        System.out.println("header: " + text(main, R.id.tv_clock) + " | " + text(main, R.id.btn_enter_search)
                + " | " + text(main, R.id.btn_refresh) + " | " + text(main, R.id.tv_nickname));
        TvTabLayout tabs = main.findViewById(R.id.list_tab);
        // The code expects the tab layout's first child to be the strip of tab views, each a
        // ViewGroup whose first child is the label; the selected tab is bracketed, as in tabs: A
        // [B] C.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < strip.getChildCount(); i++) {
            String name = ((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(0)).getText().toString();
            line.append(' ').append(i == tabs.getSelectedTab().getPosition() ? "[" + name + "]" : name);
        }
        System.out.println(line);

        StandIn.waitFor(() -> recommend(main).getBannerHolder() != null);
        View cover = recommend(main).getBannerHolder().getContainer().findViewById(R.id.img_banner_selected);
        // Waiting for the selected cover to be GONE means the items are printed after the banner
        // preview has replaced its cover.
        StandIn.waitFor(() -> cover.getVisibility() == View.GONE);
        List<RecommendLiveItemModel> items = recommend(main).getItems();
        System.out.println("recommend page, page 1 (" + items.size() + " tiles):");
        for (RecommendLiveItemModel item : items) {
            System.out.println("  " + describe(item));
        }
        System.out.println("(the banner preview plays the selected title: its cover is hidden by the first frame)");
    }

    /**
     * Null while the list is not in the layout yet; the cast expects the adapter to be a
     * RecommendAdapter.
     */
    private static RecommendAdapter recommend(MainActivity main) {
        View list = main.findViewById(R.id.list_recommend);
        return list == null ? null : (RecommendAdapter) ((android.support.v7.widget.RecyclerView) list).getAdapter();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * One line per tile, chosen by view type; an unknown type prints its number, so new kinds
     * still show up.
     */
    private static String describe(RecommendLiveItemModel item) {
        switch (item.viewType) {
            case RecommendLiveItemModel.VIEW_TYPE_FOLLOW:
                return "[my follows]";
            case RecommendLiveItemModel.VIEW_TYPE_HISTORY:
                return "[watch history]";
            case RecommendLiveItemModel.VIEW_TYPE_BANNER:
                StringBuilder banner = new StringBuilder("[banner]");
                // Only entries of mBanners whose viewType is 0 are named; the rest are skipped.
                for (RecommendLiveItemModel title : item.mBanners) {
                    if (title.viewType == 0) {
                        banner.append(" \"").append(title.title).append('"');
                    }
                }
                return banner.toString();
            case RecommendLiveItemModel.VIEW_TYPE_CATEGORY:
                return "[category] " + item.gamename;
            case RecommendLiveItemModel.VIEW_TYPE_ALL_CATEGORY:
                return "[all categories]";
            case RecommendLiveItemModel.VIEW_TYPE_LIVE:
                return "[live] " + item.title + " | " + item.nickname + " | hot " + item.heatScore + " | " + item.gamename
                        + " (room " + item.room_id + ")";
            default:
                return "[type " + item.viewType + "]";
        }
    }
}
