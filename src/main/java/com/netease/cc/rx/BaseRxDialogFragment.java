package com.netease.cc.rx;

import android.support.v4.app.DialogFragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * DialogFragment that holds its Rx subscriptions and unsubscribes them when it is destroyed.
 */
public class BaseRxDialogFragment extends DialogFragment {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }
}
