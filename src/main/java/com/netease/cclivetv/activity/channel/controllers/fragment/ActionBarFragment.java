/*
 * Full-screen dialog fragment showing the room title, a heat score and a vertical list of settings
 * tabs, where picking a tab swaps a child fragment inside a container. Views are bound in
 * onCreateView and unbound in onDestroyView. onViewCreated fills the title and score from
 * ChannelDataController, builds the tab list, and subscribes to FollowManager's score observable
 * so each later score rewrites the score text. Tab fragments are created lazily per index and
 * cached in mSettingFragments. They are switched by hide/show in one child transaction, with
 * mCurrentTabIndex recording which one is visible. The adapter's tab-selected callback is what
 * drives showSettingsTab.
 */
package com.netease.cclivetv.activity.channel.controllers.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.rx.BaseRxDialogFragment;
import com.netease.cc.rx.SilentSubscriber;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.follow.FollowManager;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.setttings.adapter.SettingAdapter;
import com.netease.cclivetv.activity.channel.setttings.fragment.AnchorInfoFragment;
import com.netease.cclivetv.activity.channel.setttings.fragment.BaseSettingsFragment;
import com.netease.cclivetv.activity.channel.setttings.fragment.DanmakuSettingsFragment;
import com.netease.cclivetv.activity.channel.setttings.fragment.MoreSettingsFragment;
import com.netease.cclivetv.activity.channel.setttings.fragment.VbrSettingsFragment;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.GridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;

public class ActionBarFragment extends BaseRxDialogFragment {
    private static final String TAG = "ActionBarFragment";

    @BindView(R.id.layout_top_bar)
    RelativeLayout mLayoutTopBar;
    @BindView(R.id.layout_bottom_bar)
    LinearLayout mLayoutBottomBar;
    @BindView(R.id.list_settings_tab)
    TvRecyclerView mListSettingTab;
    @BindView(R.id.tv_hot_score)
    TextView mTvHotScore;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private Unbinder mUnbinder;
    /**
     * Cache of tab fragments keyed by tab index, filled on first use and never cleared here; an
     * index outside 0 to 3 stores null, so its lookup and creation attempt repeat on every call.
     */
    private SparseArray<BaseSettingsFragment> mSettingFragments = new SparseArray<>();
    /**
     * -1 means no tab is shown yet; the cache has no entry for -1, so the first switch hides
     * nothing.
     */
    private int mCurrentTabIndex = -1;
    private SettingAdapter mSettingAdapter;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static ActionBarFragment newInstance() {
        return new ActionBarFragment();
    }

    /**
     * A negative score shows "-", anything else goes through formatWan. The null check matters
     * because unbind nulls mTvHotScore, so a score that arrives after the view is destroyed is
     * dropped instead of crashing.
     */
    private void updateHotScore(int hotScore) {
        if (mTvHotScore != null) {
            if (hotScore >= 0) {
                mTvHotScore.setText(StringUtils.formatWan(hotScore));
            } else {
                mTvHotScore.setText("-");
            }
        }
    }

    /**
     * Shows the fragment for the given tab index and hides the current one, returning early when
     * the index is already current so re-selecting a tab builds no transaction. For example, with
     * tab 0 shown and index 2, a VbrSettingsFragment is created and cached, tab 0's fragment is
     * hidden, the new one is added to the settings container, and mCurrentTabIndex becomes 2.
     */
    private void showSettingsTab(int index) {
        if (mCurrentTabIndex == index) {
            return;
        }

        BaseSettingsFragment currentFragment;
        BaseSettingsFragment toSwitchFragment = mSettingFragments.get(index);
        if (toSwitchFragment == null) {
            switch (index) {
                case 0:
                    toSwitchFragment = AnchorInfoFragment.newInstance();
                    break;
                case 1:
                    toSwitchFragment = DanmakuSettingsFragment.newInstance();
                    break;
                case 2:
                    toSwitchFragment = VbrSettingsFragment.newInstance();
                    break;
                case 3:
                    toSwitchFragment = MoreSettingsFragment.newInstance();
                    break;
                default:
                    break;
            }
            // The result is cached even when it is null for an unknown index.
            mSettingFragments.put(index, toSwitchFragment);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Looked up before mCurrentTabIndex is overwritten, so this is still the outgoing
        // fragment.
        currentFragment = mSettingFragments.get(mCurrentTabIndex);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (toSwitchFragment != null) {
            // Fragments already added or marked active are only shown; a new one is marked active
            // and then added to the container, so it is not added twice.
            if (toSwitchFragment.isAdded() || toSwitchFragment.isActive()) {
                ft.show(toSwitchFragment);
            } else {
                toSwitchFragment.setActive(true);
                ft.add(R.id.layout_settings_container, toSwitchFragment);
            }
        }

        // The index is recorded even when no fragment exists for it, leaving the old fragment
        // hidden and nothing shown.
        mCurrentTabIndex = index;
        // Unlike commit, this does not throw when the activity state is already saved, but the
        // switch can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Clears any pending handler work before the views go away. Unbinding twice throws
     * IllegalStateException, which is logged here instead of crashing the teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        if (mUnbinder != null) {
            try {
                mUnbinder.unbind();
            } catch (IllegalStateException e) {
                Log.error(TAG, e.toString());
            }
        }

    }

    /**
     * setupViews relies on the fields bound in onCreateView, so it must run after that. Every
     * score the FollowManager observable emits then replaces the one read at setup.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();

        mTvTitle.setText(ChannelDataController.getInstance().getTitle());

        addSubscription(FollowManager.getInstance().getScoreObservable()
                .subscribe(new SilentSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer score) {
                        updateHotScore(score);
                    }
                }));
    }

    /**
     * The unbinder is kept so onDestroyView can release the bound view fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_room_action_bar, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * The dialog fills the whole window, is centred and is not dismissed by an outside touch;
     * these settings are applied only when the dialog has a window.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.KickOutDialog);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    private void setupViews() {
        refreshTitleAndScore();

        initSettingTabs();
    }

    /**
     * The initial score comes from getSequence; a negative value there shows "-" until the
     * observable emits.
     */
    private void refreshTitleAndScore() {
        mTvTitle.setText(ChannelDataController.getInstance().getTitle());
        updateHotScore(ChannelDataController.getInstance().getSequence());
    }

    /**
     * Configures the tab list's layout, its 15dp spacing (converted to pixels), its focus and
     * click handling and its adapter. It then posts a runnable so the first row is marked selected
     * after the list has laid out.
     */
    private void initSettingTabs() {
        mListSettingTab.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 1, 1));
        mListSettingTab.setSpacing(DensityUtil.dp2px(AppContext.getInstance(), 15.0F), 0);
        mListSettingTab.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (mSettingAdapter != null) {
                    mSettingAdapter.setItemSelected(itemView, false, position);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (mSettingAdapter != null) {
                    mSettingAdapter.setItemSelected(itemView, true, position);
                }
                // Focus and click post the same event, so moving through tabs and clicking one
                // notify listeners alike.
                EventBus.getDefault().post(new CcEvent(35));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (mSettingAdapter != null) {
                    mSettingAdapter.setItemSelected(itemView, true, position);
                }
                EventBus.getDefault().post(new CcEvent(35));
            }
        });
        mSettingAdapter = new SettingAdapter();
        mSettingAdapter.setOnTabSelectedListener(new SettingAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                showSettingsTab(index);
            }
        });
        mListSettingTab.setAdapter(mSettingAdapter);
        // select the first tab once the list has been laid out
        mListSettingTab.post(new Runnable() {
            @Override
            public void run() {
                // Both fields may already have been released when the posted runnable runs, hence
                // the checks.
                if (mSettingAdapter != null && mListSettingTab != null) {
                    View view = mListSettingTab.getLayoutManager().findViewByPosition(0);
                    mSettingAdapter.setItemSelected(view, true, 0);
                }
            }
        });
    }

}
