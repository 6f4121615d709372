/*
 * Builds the TV home screen's tab bar from a navigation-tabs HTTP request and shows one child page
 * fragment for the selected tab inside container_list. onViewCreated wires the state layout and
 * the tab listeners, then requestMainTabs loads the tabs. Its callbacks switch the state layout to
 * error or empty, or call onMainTabsLoaded, which rebuilds the tabs. Selecting a tab shows or
 * creates its page, hides the previous one, then trims pageFragments to the current tab and its
 * neighbours. Login changes, received as events or detected on resume, replace recommend pages,
 * and isPaused defers that work while the fragment is paused.
 */
package com.netease.cclivetv.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.rx.BaseRxFragment;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.fragment.SingleCategoryFragment;
import com.netease.cclivetv.activity.main.fragment.BaseMainPageFragment;
import com.netease.cclivetv.activity.main.fragment.RecommendPageFragment;
import com.netease.cclivetv.activity.main.model.GameMainAllNavigatorModel;
import com.netease.cclivetv.activity.main.model.MainNavigatorModel;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.widget.tab.TvTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 直播首页
 */
public class LiveMainFragment extends BaseRxFragment {

    private static final String TAG = "LiveMainFragment";

    @BindView(R.id.layout_content)
    LinearLayout mLayoutContent;

    @BindView(R.id.list_tab)
    TvTabLayout mListTab;

    @BindView(R.id.img_tag_selected_mark)
    ImageView mImgTabSelectedMark;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    /**
     * Cache of page fragments keyed by tab position; after each selection it holds at most the
     * current position and its two immediate neighbours. An entry may be a fresh instance not yet
     * added to the fragment manager (see rebuildRecommendPage).
     */
    private SparseArray<BaseMainPageFragment> pageFragments = new SparseArray<>();
    /**
     * Last tab data passed to onMainTabsLoaded; resetRecommendPage only checks it for null.
     */
    private GameMainAllNavigatorModel navigatorModel;
    /**
     * -1 means no page is selected; clearPages resets it so the next selection is never skipped as
     * a repeat of the current one.
     */
    private int currentTabIndex = -1;
    /**
     * Makes the tab bar take focus only on the first selection after each tab load.
     */
    private boolean hasFocusedTab = false;

    /**
     * Login state as last seen, compared in onResume to catch login changes that were ignored
     * while paused.
     */
    private boolean wasLoggedIn = false;
    /**
     * In-flight tab request, cancelled before a new request is made and when the view is
     * destroyed.
     */
    private HttpCall requestCall;

    /**
     * True between onPause and onResume; login-driven page resets are skipped while it is set.
     */
    private boolean isPaused = false;

    /**
     * Main-looper handler for the UI updates; onDestroyView drops all its pending runnables.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Swaps a cached recommend page for a new, unadded instance, so that selectTab adds it instead
     * of showing it on its next selection. A null entry or any other page type is left untouched.
     */
    private void rebuildRecommendPage(BaseMainPageFragment fragment, int position) {
        if (fragment instanceof RecommendPageFragment) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitNowAllowingStateLoss();
            pageFragments.put(position, RecommendPageFragment.newInstance());
        }
    }

    private void selectTab(TvTabLayout.Tab tab, int position, MainNavigatorModel model) {
        // Selecting the current position again does nothing, and nothing runs once the fragment is
        // no longer added.
        if (currentTabIndex != position && isAdded()) {
            Log.debug(TAG, "select tab " + position + ", name=" + model.mTabName, false);

            BaseMainPageFragment pageFragment = pageFragments.get(position);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Slide direction follows tab movement: going to a lower position slides in from the
            // left, otherwise from the right. The first selection after clearPages finds an empty
            // cache and gets no animation.
            if (pageFragments.size() != 0) {
                if (currentTabIndex > position) {
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_in_from_left,
                            R.anim.fragment_out_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_in_from_right,
                            R.anim.fragment_out_to_left);
                }
            }


            // A cached page is shown if it is already added, otherwise it is added now; the second
            // case covers entries made by rebuildRecommendPage.
            if (pageFragment != null) {
                if (pageFragment.isAdded()) {
                    fragmentTransaction.show(pageFragment);
                } else {
                    fragmentTransaction.add(R.id.container_list, pageFragment, model.mTabName);
                }
            } else {
                // Page type is picked by tab id: rec gives a recommend page, all gives the
                // all-lives list, and any other id is passed on as a category id.
                if ("rec".equals(model.mTabId)) {
                    pageFragment = RecommendPageFragment.newInstance();
                } else if ("all".equals(model.mTabId)) {
                    pageFragment = new AllLiveListFragment();
                } else {
                    pageFragment = SingleCategoryFragment.newInstance(model.mTabId, 0);
                }
                fragmentTransaction.add(R.id.container_list, pageFragment, model.mTabName);
                pageFragments.put(position, pageFragment);
            }

            // With currentTabIndex at -1 the lookup returns null, so nothing is hidden.
            BaseMainPageFragment prePageFragment = pageFragments.get(currentTabIndex);
            if (prePageFragment != null) {
                fragmentTransaction.hide(prePageFragment);
            }

            // The index must change before trimming, because trimPageCache keeps only the pages
            // around currentTabIndex.
            currentTabIndex = position;
            fragmentTransaction.commitNowAllowingStateLoss();
            trimPageCache();
        }
    }

    private void initStateLayout() {
        liveStateLayout.setContentView(mLayoutContent);
        // Retry from the error view reruns the whole tab request.
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                requestMainTabs();
            }
        });
        liveStateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_live_empty), null);
    }

    /**
     * Removes every BaseMainPageFragment held by the child fragment manager, not only the cached
     * ones, then empties the cache and hides the selection mark.
     */
    private void clearPages() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseMainPageFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss();
        pageFragments.clear();

        mImgTabSelectedMark.setVisibility(View.GONE);
        currentTabIndex = -1;
    }

    private void initTabListeners() {
        // Only selection is handled; unselect and reselect events are ignored.
        mListTab.addOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                int position = tab.getPosition();

                MainNavigatorModel model = (MainNavigatorModel) tab.getTag();
                selectTab(tab, position, model);
                // hasFocusedTab is cleared on each tab load, so only the first selection after a
                // load moves focus to the tab bar.
                if (!hasFocusedTab && mListTab != null) {
                    hasFocusedTab = true;
                    mListTab.requestFocus();
                }

                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_daohang");
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {

            }
        });

        // Key handler for the tab bar; it always returns false, so the tab layout still handles
        // every key itself.
        mListTab.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mListTab == null) {
                    return false;
                }

                // A D-pad up or down press shows the mark under the selected tab; any non-down
                // action, such as a key release, hides it again.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (mListTab.getSelectedTab() == null) {
                                return false;
                            }
                            mImgTabSelectedMark.setVisibility(View.VISIBLE);
                            TvTabLayout.TabView tabView = mListTab.getSelectedTab().getTabView();
                            int[] tabLayoutPos = new int[2];
                            int[] tabContainerPos = new int[2];
                            tabView.getLocationInWindow(tabLayoutPos);
                            mListTab.getLocationInWindow(tabContainerPos);
                            // Centres the mark under the tab: the tab's window x plus half of the
                            // width left over. Example: a tab at x=200 that is 160 px wide, with a
                            // 40 px mark, gives 200 + (160 - 40) / 2 = 260.
                            int translateX = tabLayoutPos[0] + (int) (tabView.getWidth() - AppResHelper.getDimension2(R.dimen.width_main_tab_mark)) / 2;
                            // The vertical offset is the tab's bottom edge measured from the tab
                            // bar's top, plus a 3 dp gap.
                            int translateY = tabLayoutPos[1] + tabView.getHeight() - tabContainerPos[1]
                                    + DensityUtil.dpToPx(AppContext.getInstance(), 3.0f);
                            mImgTabSelectedMark.setTranslationX(translateX);
                            mImgTabSelectedMark.setTranslationY(translateY);

                            break;
                        // Centre or Enter on the tab bar refreshes the page of the current tab, if
                        // one is cached.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (pageFragments.get(currentTabIndex) != null) {
                                pageFragments.get(currentTabIndex).refresh();
                            }
                            break;

                    }
                } else {
                    mImgTabSelectedMark.setVisibility(View.GONE);
                }

                return false;
            }
        });
    }

    private void requestMainTabs() {
        Log.info(TAG, "request main tab data", true);

        // Cancels any earlier call through HttpUtils before starting a new one.
        HttpUtils.cancel(requestCall);

        showLoadingState();

        Map<String, String> params = new HashMap<>(4);
        params.put("system", "androidtv");
        params.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
        params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
        // Sends uid "0" when the stored uid is not valid.
        params.put("uid", StringUtils.isValid(UserInfoManager.getInstance().uid) ?
                UserInfoManager.getInstance().uid : "0");

        requestCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.navigationTabsPath), params, new HttpCallback() {

            @Override
            public void onFailure(Exception error, int statusCode) {
                onMainTabsError();
            }

            @Override
            public void onResponse(JSONObject response, int statusCode) {
                // A response that fails to parse or has no tabs shows the empty view; otherwise
                // the tabs are rebuilt.
                GameMainAllNavigatorModel mNavigatorModel = JsonModel.parseObject(response, GameMainAllNavigatorModel.class);
                if (mNavigatorModel == null ||
                        CollectionUtils.isEmpty(mNavigatorModel.mMainNavigatorModels)) {
                    onMainTabsEmpty();
                } else {
                    onMainTabsLoaded(mNavigatorModel);
                }
            }
        });
    }

    /**
     * This and the next three state methods post to the main-looper handler. The null check covers
     * a view that is already unbound by the time the runnable runs.
     */
    private void showContentState() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveStateLayout != null) {
                    liveStateLayout.showContent();
                }
            }
        });
    }

    private void showLoadingState() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveStateLayout != null) {
                    liveStateLayout.showLoading();
                }
            }
        });
    }

    private void showErrorState() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveStateLayout != null) {
                    liveStateLayout.showError();
                }
            }
        });
    }

    private void showEmptyState() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveStateLayout != null) {
                    liveStateLayout.showEmpty();
                }
            }
        });
    }

    /**
     * Keeps only the current page and its immediate neighbours. Every cached page more than one
     * position away is removed from the fragment manager, then the cache is rebuilt from the three
     * saved entries. Example: a cache of {0,1,2,3} with current 3 removes 0 and 1 and keeps 2 and
     * 3.
     */
    private void trimPageCache() {
        // Neighbours are read before the cache is cleared; a missing key gives null, so edges and
        // gaps are skipped.
        BaseMainPageFragment previous = pageFragments.get(currentTabIndex - 1);
        BaseMainPageFragment current = pageFragments.get(currentTabIndex);
        BaseMainPageFragment next = pageFragments.get(currentTabIndex + 1);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < pageFragments.size(); i++) {
            int postion = pageFragments.keyAt(i);
            if (Math.abs(postion - currentTabIndex) > 1) {
                Fragment remove = pageFragments.get(postion);
                if (remove != null) {
                    fragmentTransaction.remove(remove);
                }
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss();

        pageFragments.clear();
        if (previous != null) {
            pageFragments.put(currentTabIndex - 1, previous);
        }
        if (current != null) {
            pageFragments.put(currentTabIndex, current);
        }
        if (next != null) {
            pageFragments.put(currentTabIndex + 1, next);
        }
    }

    /**
     * Called on a login change; replaces recommend pages with new instances.
     */
    private void resetRecommendPage() {
        Log.info(TAG, "reset recommend page, mCurrentTabIndex:" + currentTabIndex, true);

        // While paused nothing happens; onResume compares wasLoggedIn and calls this again.
        if (isPaused) {
            return;
        }

        final BaseMainPageFragment currentPageFragment = pageFragments.get(currentTabIndex);
        // A current recommend page is replaced in place. When tab data exists, the new page takes
        // the tag of the page it replaces.
        if (currentPageFragment instanceof RecommendPageFragment) {
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            String title = "推荐";
            if (navigatorModel != null) {
                title = currentPageFragment.getTag();
            }
            RecommendPageFragment recommendPage = RecommendPageFragment.newInstance();
            fragmentTransaction.remove(currentPageFragment);
            fragmentTransaction.add(R.id.container_list, recommendPage, title);
            fragmentTransaction.commitNowAllowingStateLoss();
            pageFragments.put(currentTabIndex, recommendPage);

        } else {
            // Otherwise only the two neighbours are checked, since trimPageCache leaves no other
            // cached pages; they are recreated when next selected.
            for (int i = currentTabIndex - 1; i <= currentTabIndex + 1; i++) {
                if (i != currentTabIndex) {
                    rebuildRecommendPage(pageFragments.get(i), i);
                }
            }
        }
    }

    /**
     * Stores the model, then rebuilds the tab bar on the main thread.
     */
    public void onMainTabsLoaded(GameMainAllNavigatorModel mNavigatorModel) {
        Log.info(TAG, "got main tab data", true);
        navigatorModel = mNavigatorModel;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Pages are cleared and currentTabIndex is reset before the new tabs are added, so
                // the first selection creates fresh pages. showContentState posts again, so it
                // runs after this runnable.
                hasFocusedTab = false;
                showContentState();
                clearPages();
                mListTab.removeAllTabs();
                for (MainNavigatorModel model : navigatorModel.mMainNavigatorModels) {
                    TvTabLayout.Tab newTab = mListTab.newTab()
                            .setText(model.mTabName).setTag(model);
                    // The second argument is true only for the tab whose id is rec.
                    mListTab.addTab(newTab, "rec".equals(model.mTabId));
                }
            }
        });
    }

    public void onMainTabsError() {
        showErrorState();
    }

    public void onMainTabsEmpty() {
        showEmptyState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_live, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }



    /**
     * Unregisters from events, drops queued UI runnables and cancels the request, so queued state
     * changes stop with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusUtils.unregister(this);

        uiHandler.removeCallbacksAndMessages(null);

        HttpUtils.cancel(requestCall);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        // 4: focus the tab bar, 6: refresh the current page
        switch (event.type) {
            case 4:
                if (mListTab != null) {
                    mListTab.requestFocus();
                }
                break;
            case 6:
                if (pageFragments.get(currentTabIndex) != null) {
                    pageFragments.get(currentTabIndex).refresh();
                }
            default:
                break;
        }
    }

    /**
     * Login success or logout replaces recommend pages. Events that arrive while paused return
     * early and leave wasLoggedIn unchanged, so onResume notices the change instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (isPaused) {
            return;
        }

        if (event.type == LoginEvent.Type.LOGIN_SUCCESS ||
                event.type == LoginEvent.Type.LOGOUT) {
            resetRecommendPage();
        }

        wasLoggedIn = LoginController.getInstance().isLoggedIn();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Catches login changes that happened while paused, when the event handler returned early.
        if (wasLoggedIn != LoginController.getInstance().isLoggedIn()) {
            resetRecommendPage();
        }
        wasLoggedIn = LoginController.getInstance().isLoggedIn();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records the baseline login state before subscribing, so later comparisons have a
        // starting value.
        wasLoggedIn = LoginController.getInstance().isLoggedIn();
        Log.info(TAG, "onViewCreated log state=" + wasLoggedIn, true);

        EventBusUtils.register(this);

        // Listeners are set before the first request, since the error view's retry calls
        // requestMainTabs.
        initStateLayout();
        initTabListeners();

        requestMainTabs();

    }
}
