/*
 * Hosts the watch history screen: it sets the activity layout and, on a fresh start only, adds a
 * HistoryListFragment into the container.
 */
package com.netease.cclivetv.activity.history;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cclivetv.R;

public class WatchHistoryActivity extends BaseRxFragmentActivity {

    private void addHistoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container_watch_history_fragment, HistoryListFragment.newInstance());
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addHistoryFragment();
        }
    }
}
