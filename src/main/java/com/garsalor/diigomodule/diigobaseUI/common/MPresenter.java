/*
 * Base presenter that holds its view and the data repository, and collects Rx subscriptions so
 * that a single unSubscribe call disposes them all.
 */
package com.garsalor.diigomodule.diigobaseUI.common;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.Repository;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MPresenter<V extends IView> {

    public V mView;
    public Repository mDataManager;
    protected CompositeDisposable disposables;

    public MPresenter(V mView) {
        this.mView = mView;
        mDataManager = Injection.provideDataRepository();
    }

    /**
     * Creates the container on first use; added subscriptions are held until unSubscribe.
     */
    protected void addSubscription(Disposable subscription) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(subscription);
    }

    public void unSubscribe() {
        if (disposables != null) {
            // clear disposes every held subscription but leaves the container usable for later
            // additions.
            disposables.clear();
        }
    }
}
