package com.netease.cc.rx;

import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that holds its Rx subscriptions and view bindings. Subclasses store their ButterKnife
 * binding in unbinder; it is released with the view, the subscriptions when the fragment is
 * destroyed.
 */
public class BaseRxFragment extends Fragment {

    protected Unbinder unbinder;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The holder stays usable, so a view created again can add new subscriptions.
     */
    protected void unsubscribeAll() {
        subscriptions.clear();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }
}
