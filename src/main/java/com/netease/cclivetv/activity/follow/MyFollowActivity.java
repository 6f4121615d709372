/*
 * Hosts MyFollowFragment in the activity_my_follow layout, adding it only when the activity is
 * first created.
 */
package com.netease.cclivetv.activity.follow;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cclivetv.R;

public class MyFollowActivity extends BaseRxFragmentActivity {

    private void addMyFollowFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_my_follow_fragment, MyFollowFragment.newInstance());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            addMyFollowFragment();
        }
    }
}
