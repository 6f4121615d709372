package com.netease.cc.rx;

import android.support.v4.app.FragmentActivity;

import butterknife.Unbinder;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity that holds its Rx subscriptions and view bindings and releases both when it is
 * destroyed. Subclasses store their ButterKnife binding in unbinder.
 */
public class BaseRxFragmentActivity extends FragmentActivity {

    protected Unbinder unbinder;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The holder stays usable, so subscriptions added afterwards are kept as before.
     */
    protected void unsubscribeAll() {
        subscriptions.clear();
    }

    @Override
    protected void onDestroy() {
        unsubscribeAll();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
