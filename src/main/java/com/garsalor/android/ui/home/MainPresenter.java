/*
 * Serves the home screen's data requests through the data manager inherited from MPresenter. It
 * refreshes the user's pay plan on an IO thread at most once per ten seconds, starts a local tag
 * check, sends the read-later count to the view and sets an item's stared value back to 0.
 */
package com.garsalor.android.ui.home;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;

import dao.Item;

import rx.schedulers.Schedulers;

public class MainPresenter extends MPresenter<MainContract.View, Garsalor> implements MainContract.Presenter {

    /**
     * Starts at 0, so the first call always refreshes.
     */
    private long refreshPayPlanTime;

    public MainPresenter(MainContract.View baseView, Garsalor application) {
        super(baseView, application);
    }

    @Override
    public void loadUserPayPlanInfo() {
        // 1000*10 is 10,000 ms; a call 4 s after the last refresh is skipped.
        if (System.currentTimeMillis() - refreshPayPlanTime > 1000*10) {
            refreshPayPlanTime = System.currentTimeMillis();
            // subscribe() takes no callbacks, so the result is not handled here.
            mDataManager.payPlanDataSource.getUserPlan(true).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void checkLocalTagData(){
        mDataManager.tagDataSource.checkLocalTagData();
    }

    @Override
    public void updateReadLaterCount() {
        // The count is read synchronously on the calling thread and passed straight to the view.
        mView.updateReadLaterCount(mDataManager.itemDataSource.getReadLaterCount());
    }

    @Override
    public void undoMarkAsRead(Item mLastItem) {
        mLastItem.setStared(0);
        mDataManager.itemDataSource.updateItem(mLastItem,true);
    }
}
