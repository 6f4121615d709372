/*
 * Shows every category, grouped into tabs, and swaps in one list fragment per tab. onCreate sets
 * up the tab column and the state layout, then requests the category groups. The response is split
 * into tab names, which go to the adapter, and per-tab category lists in categoryListsByTab, keyed
 * by array position. The listener handed to the adapter calls selectTab. selectTab builds a
 * CategoryListFragment from that tab's list the first time, caches it in fragmentsByTab, shows it
 * and hides the previous tab's fragment. When the activity is recreated, fragments restored by the
 * system are removed.
 */
package com.netease.cclivetv.activity.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.activity.category.listener.TabSelectListener;
import com.netease.cclivetv.activity.category.adapter.CategoryTabAdapter;
import com.netease.cclivetv.activity.category.fragment.CategoryListFragment;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.GridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部分类页面
 */
public class AllCategoryActivity extends BaseRxFragmentActivity {

    @BindView(R.id.layout_main)
    View mMainLayout;

    @BindView(R.id.list_category_tab)
    TvRecyclerView mListCategoryTab;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    /**
     * Created in initTabList. It receives the parsed tab names and holds the listener that
     * forwards selections to selectTab.
     */
    private CategoryTabAdapter tabAdapter;

    /**
     * The latest category call. It is cancelled before each reload and in onDestroy.
     */
    private HttpCall request;

    /** 各个标签对应的分类内容展示列表 */
    private SparseArray<List<CategoryModel>> categoryListsByTab = new SparseArray<>();

    /** 已创建的各个标签对应的分类内容展示列表所在的Fragment */
    private SparseArray<CategoryListFragment> fragmentsByTab = new SparseArray<>();

    /** 当前选中的标签位置 */
    private int currentTabIndex = -1;

    /**
     * A null or empty list shows the empty state. Otherwise the content is shown, the names go to
     * the adapter and the first row is selected.
     */
    private void showTabs(List<String> tabs) {
        if (tabs != null && tabs.size() > 0) {
            liveStateLayout.showContent();
            if (tabAdapter != null) {
                tabAdapter.setTabNames(tabs);
            }
            if (mListCategoryTab != null) {
                mListCategoryTab.setSelection(0);
            }
        } else {
            showEmpty();
        }
    }

    /**
     * 移除所有的fragment，页面重建时调用，避免恢复的fragment造成状态错乱
     */
    private void removeFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        List<Fragment> fragments = fm.getFragments();
        // Each fragment found is hidden and removed in one transaction, so the container starts
        // empty and fragmentsByTab stays the only source of tab fragments.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
                transaction.remove(fragment);
            }
        }

        // Allowing state loss lets this commit succeed even after state was saved, instead of
        // throwing.
        transaction.commitAllowingStateLoss();
    }

    private void initTabList() {
        tabAdapter = new CategoryTabAdapter();
        // Selections reported by the adapter are routed here, so the visible content always
        // follows the selected tab.
        tabAdapter.setTabListener(new TabSelectListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                selectTab(tabIndex);
            }
        });

        mListCategoryTab.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 1, 1));
        // 15dp is converted to pixels for the screen density, for example 30px at density 2.0.
        mListCategoryTab.setSpacing(DensityUtil.dip2px(AppContext.getInstance(), 15f), 0); // 设置item之间的间隔
        mListCategoryTab.setAdapter(tabAdapter);
        mListCategoryTab.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (tabAdapter != null) {
                    tabAdapter.onTabSelected(itemView, false, position);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (tabAdapter != null) {
                    tabAdapter.onTabSelected(itemView, true, position);
                }
            }

            // Clicks do nothing; switching tabs is driven by selection alone.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });
    }

    private void initStateLayout() {
        liveStateLayout.setContentView(mMainLayout);
        // Retrying from the error view reruns the whole request.
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadCategories();
            }
        });
        liveStateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_category_empty), null);
    }


    private void loadCategories() {
        // Any earlier call still in flight is dropped before a new one starts.
        HttpUtils.cancel(request);
        Map<String, String> params = new HashMap<>();
        params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
        params.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
        params.put("system", "androidtv");

        // The session id is sent as uid only when it is valid; otherwise the parameter is left
        // out.
        String uid = UserSettings.getUserSessionId();
        if (StringUtils.isValid(uid)) {
            params.put("uid", uid);
        }
        // Loading is shown before the call, so a retry from the error view also shows progress.
        showLoading();
        request = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.allCategoriesPath), params,
            new HttpCallback() {
                @Override
                public void onError(Exception e, int statusCode) {
                    showError();
                }

                @Override
                public void onResponse(JSONObject object, int statusCode) {
                    if (object != null) {
                        JSONArray jsonData = object.optJSONArray("data");
                        if (jsonData != null) {
                            List<String> tabs = new ArrayList<>();
                            // Old lists are cleared first, so a reload replaces every tab's data.
                            categoryListsByTab.clear();
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject obj = jsonData.optJSONObject(i);
                                if (obj != null) {
                                    tabs.add(obj.optString("category_name"));
                                    JSONArray jsonCategories = obj.optJSONArray("category_list");
                                    if (jsonCategories != null) {
                                        List<CategoryModel> models = JsonModel.parseArray(jsonCategories, CategoryModel.class);
                                        // Lists are stored under array position i, the key
                                        // selectTab later reads with.
                                        categoryListsByTab.append(i, models);
                                    } else {
                                        // A missing category_list still stores an empty list, so
                                        // that tab's fragment is built from an empty list rather
                                        // than null.
                                        categoryListsByTab.append(i, new ArrayList<CategoryModel>());
                                    }
                                }
                            }
                            // An empty data array yields no tabs, and showTabs then shows the
                            // empty state.
                            showTabs(tabs);

                            return;
                        }
                    }

                    // 数据无效
                    showError();
                }
            }
        );
    }

    private void showLoading() {
        if (liveStateLayout != null) {
            liveStateLayout.showLoading();
        }
    }

    private void showError() {
        if (liveStateLayout != null) {
            liveStateLayout.showError();
        }
    }

    private void showEmpty() {
        if (liveStateLayout != null) {
            liveStateLayout.showEmpty();
        }
    }


    /**
     * Reselecting the current tab does nothing. Otherwise the cached fragment is shown, or added
     * if it is not attached, or a new one is built from the tab's list and cached. The previous
     * tab's fragment is then hidden. Example: going from tab 0 to tab 2 for the first time creates
     * and adds fragment 2, hides fragment 0 and sets currentTabIndex to 2.
     */
    public void selectTab(int tabIndex) {
        if (currentTabIndex == tabIndex) {
            return;
        }
        CategoryListFragment categoryListFragment = fragmentsByTab.get(tabIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
       if (categoryListFragment != null) {
            if (categoryListFragment.isAdded()) {
                transaction.show(categoryListFragment);
            } else {
                transaction.add(R.id.layout_category_container, categoryListFragment);
            }
        } else {
            categoryListFragment = CategoryListFragment.newInstance(categoryListsByTab.get(tabIndex));
            transaction.add(R.id.layout_category_container, categoryListFragment);
            fragmentsByTab.put(tabIndex, categoryListFragment);
        }

        // On the first selection currentTabIndex is -1, which has no cached fragment, so nothing
        // is hidden.
        categoryListFragment = fragmentsByTab.get(currentTabIndex);
        if (categoryListFragment != null && categoryListFragment.isAdded()) {
            transaction.hide(categoryListFragment);
        }
        currentTabIndex = tabIndex;
        transaction.commitAllowingStateLoss();

        // Runs the commit at once so the new fragment is in place before returning. A failure is
        // only logged.
        try {
            fm.executePendingTransactions();
        } catch (Exception e) {
            Log.e("AllCategoryActivity", "selectTab executePendingTransactions error : " + e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);
        unbinder = ButterKnife.bind(this);

        // The adapter and state layout must exist before loading, because the request shows the
        // loading state and fills the adapter.
        initTabList();
        initStateLayout();
        loadCategories();

        // Only after a recreation: fragments the system restored are discarded, since
        // fragmentsByTab starts empty and would not know about them.
        if (savedInstanceState != null) {
            removeFragments();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any call still in flight, so its response is not handled after destruction.
        HttpUtils.cancel(request);
    }
}
