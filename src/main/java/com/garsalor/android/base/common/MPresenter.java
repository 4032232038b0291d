package com.garsalor.android.base.common;

import com.garsalor.android.Garsalor;
import com.garsalor.android.data.Repository;
import com.garsalor.diigobase.common.mvp.IView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the screen presenters: holds the view, the app's data repository and the application,
 * and the RxJava subscriptions to drop when the screen goes away.
 */
public class MPresenter<V extends IView, A extends Garsalor> {

    public V mView;
    public Repository mDataManager;
    public A mGarsalor;
    protected CompositeSubscription mSubscriptions;

    public MPresenter(V view, A application) {
        this.mView = view;
        this.mGarsalor = application;
        this.mDataManager = application.getDataManager();
    }

    /**
     * The composite is created on the first subscription.
     */
    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    /**
     * Unsubscribes everything added so far; later addSubscription calls still work.
     */
    public void unSubscribe() {
        if (mSubscriptions != null) {
            mSubscriptions.clear();
        }
    }
}
