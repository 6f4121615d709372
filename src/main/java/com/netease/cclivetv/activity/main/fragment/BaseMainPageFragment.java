/*
 * Base for main-page fragments. Subclasses supply loadData, and refresh simply reruns it.
 * viewDestroyed is cleared on creation and set once the view is torn down, so subclasses can check
 * it before touching views.
 */
package com.netease.cclivetv.activity.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.cc.rx.BaseRxFragment;

public abstract class BaseMainPageFragment extends BaseRxFragment {

    protected boolean viewDestroyed = false;

    public abstract void loadData();

    /**
     * Reloads the page from its first page.
     */
    public void refresh() {
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }
}
