/*
 * Loads the library's items one page at a time for LibraryFragment. Each page is read on an IO
 * thread and handled on the main thread. Results go into a single list that the fragment's adapter
 * shares. currentPage is the next page to request and moves forward only after a non-empty page. A
 * full page turns load-more on, and a short or empty one turns it off. Clicking an item updates it
 * against the outliner id given at construction.
 */
package com.garsalor.android.ui.bulletpoint.select;

import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;

import dao.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LibraryPresenter extends MPresenter<LibraryContract.View, Garsalor> implements LibraryContract.Presenter {

    private List<Item> mLibraries = new ArrayList<>();
    private long outlinerId;
    /**
     * Page index for the next request. A failed or empty fetch leaves it unchanged, so the next
     * attempt asks for the same page.
     */
    private int currentPage = 0;

    public LibraryPresenter(LibraryContract.View view, Garsalor garsalor, long outlinerId) {
        super(view, garsalor);
        this.outlinerId = outlinerId;
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    @Override
    public void fetchData() {
        // The subscription is registered through addSubscription, so unSubscribe in onDestroyView
        // can end it.
        Subscription mSubscription = Observable.create(new Observable.OnSubscribe<List<? extends Item>>() {
            @Override
            public void call(final Subscriber<? super List<? extends Item>> subscriber) {
                generalSubscriber(subscriber);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<? extends Item>>() {
                    @Override
                    public void call(List<? extends Item> items) {
                        processData(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clears the loading flag on error, so the view is not left marked as
                        // loading.
                        mView.isLoadMore(false);
                        mView.toast(throwable.getMessage());
                    }
                });
        addSubscription(mSubscription);
    }

    private void processData(List<? extends Item> items) {
        if (!ListUtil.isEmpty(items)) {
            int prePosition = mLibraries.size();
            // A page exactly DEFAULT_PAGE_SIZE long might not be the last one. In that case
            // load-more stays on until a later request comes back empty, which takes the else
            // branch below.
            if (items.size() == Constants.DEFAULT_PAGE_SIZE) {
                mView.setCanLoadMore(true);
            } else {
                mView.setCanLoadMore(false);
            }
            // Page 0 replaces the list instead of appending, so a fresh fetch starts from a clean
            // list.
            if (currentPage == 0) {//首页
                mLibraries.clear();
            }
            mLibraries.addAll(items);
            // Later pages refresh the whole list, so the appended rows are counted by the adapter.
            if (currentPage != 0) {
                mView.notifyDataSetChanged();
            } else {
                mView.notifyDataSetChanged();
            }
            currentPage++;
        } else {
            // An empty result disables load-more and keeps currentPage where it is.
            mView.setCanLoadMore(false);
            mView.notifyDataSetChanged();
        }
        // Runs on both branches, so the loading flag is reset after every successful delivery.
        mView.isLoadMore(false);
    }

    private void generalSubscriber(Subscriber<? super List<? extends Item>> subscriber) {
        // Runs on the IO thread and reads currentPage when the request starts, not when fetchData
        // was called.
        subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("", currentPage, Constants.DEFAULT_PAGE_SIZE));
        subscriber.onCompleted();
    }

    @Override
    public void loadMore() {
        // Marks loading before the fetch, so the scroll listener does not start a second request
        // for the same page.
        mView.isLoadMore(true);
        fetchData();
    }

    /**
     * Shares the picked item to the outliner the screen was opened for (share_to_outliner, through
     * the item's update as the edit screen shares it).
     */
    @Override
    public void onItemClick(int position) {
        // Runs on the calling thread, not through Rx. position indexes mLibraries, the same list
        // the adapter shows.
        mDataManager.itemDataSource.updateItem(mLibraries.get(position), true, Collections.singletonList(outlinerId), null);
        mView.toast("added to the outliner");
    }
}
