/*
 * Runs keyword searches for SResultFragment, fetching pages of PAGE_SIZE items on an IO thread and
 * handling them on the main thread. One subscription is kept, and a new fetch cancels the previous
 * one if it is still running. setKeyWord must be called before fetchData for a new search. It puts
 * the page back to INDEX_PAGE, turns load-more back on and empties the list. A result of exactly
 * PAGE_SIZE items leaves paging on. Anything shorter switches off both the adapter flag and the
 * scroll listener.
 */
package com.garsalor.android.ui.bulletpoint.select;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;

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

public class SResultPresenter extends MPresenter<SResultContract.View, Garsalor> implements SResultContract.Presenter {
    /**
     * With 20 per page, a 20-item result may have more after it, while a 7-item result is the last
     * page.
     */
    public static final int PAGE_SIZE = 20;
    public static final int INDEX_PAGE = 0;
    private List<Item> mLibraries = new ArrayList<>();
    private long outlinerId;
    /**
     * Kept so that a later fetchData can cancel a request that is still in flight.
     */
    private Subscription mSubscription;
    private int currentPage;
    private String currentKeyWord;

    public SResultPresenter(SResultContract.View view, Garsalor garsalor, long outlinerId) {
        super(view, garsalor);
        this.outlinerId = outlinerId;
    }

    @Override
    public void fetchData() {
        // With no network, no request is made and the view shows the retry alert.
        if (NetWorkUtil.isNetWorkAvailable(mGarsalor)) {
            // The progress bar is shown only for the first page. Later pages rely on the scroll
            // listener's loading state.
            if (currentPage == INDEX_PAGE) {
                mView.showProgress(true);//首页
            }
            // Cancelling the earlier request means results for an older keyword can't arrive after
            // a newer search.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            mSubscription = Observable.create(new Observable.OnSubscribe<List<? extends Item>>() {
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
                            // The list is updated before the progress bar and loading flag are
                            // cleared.
                            mView.showProgress(false);
                            mView.isLoadMore(false);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mView.toast(throwable.getMessage());
                            mView.showProgress(false);
                            mView.isLoadMore(false);
                        }
                    });
        } else {
            mView.showNetWorkAlert();
        }
    }

    private void processData(List<? extends Item> items) {
        if (!ListUtil.isEmpty(items)) {
            int prePosition = mLibraries.size();
            // For example, a 20-item page turns load-more on. A 7-item page turns off both the
            // adapter flag and the scroll listener switch, so scrolling stops asking for pages.
            if (items.size() == PAGE_SIZE) {
                mView.setCanLoadMore(true);
            } else {
                mView.setCanLoadMore(false);
                mView.setLoadMoreSwitchStatus(false);
            }
            // The first page replaces any earlier results instead of appending to them.
            if (currentPage == INDEX_PAGE) {//首页
                mLibraries.clear();
            }
            mLibraries.addAll(items);
            // The added rows are new, so the whole list is refreshed.
            mView.notifyDataSetChanged();
            currentPage++;
        } else {
            mView.setCanLoadMore(false);
            // An empty first page shows the tip text. An empty later page only turns off the
            // adapter flag and keeps the current rows.
            if (currentPage == INDEX_PAGE) {
                mView.showTipMsg(true);
            }
        }
    }

    private void generalSubscriber(Subscriber<? super List<? extends Item>> subscriber) {
        // Runs on the IO thread, using the keyword and page as they are when the request starts.
        subscriber.onNext(mDataManager.itemDataSource.searchItems(currentKeyWord, "", currentPage, PAGE_SIZE));
        subscriber.onCompleted();
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    @Override
    public void setKeyWord(String keyWord) {
        // Resets the paging state and turns both load-more flags on before the list is cleared.
        // This way the empty-list check in clearResultContent cannot leave them off.
        currentPage = 0;
        mView.setCanLoadMore(true);
        mView.setLoadMoreSwitchStatus(true);
        currentKeyWord = keyWord;
        clearResultContent();
        mView.showTipMsg(false);
    }

    @Override
    public void loadMore() {
        mView.isLoadMore(true);
        fetchData();
    }

    /**
     * Shares the picked item to the outliner the screen was opened for (share_to_outliner, through
     * the item's update as the edit screen shares it).
     */
    @Override
    public void onItemClick(int position) {
        // Runs synchronously. position indexes mLibraries, the list the adapter displays.
        mDataManager.itemDataSource.updateItem(mLibraries.get(position), true, Collections.singletonList(outlinerId), null);
        mView.toast("added to the outliner");
    }

    @Override
    public void clearResultContent() {
        // A list that is already empty is left alone, and no notify call is made.
        if (!ListUtil.isEmpty(mLibraries)) {
            mLibraries.clear();
            mView.setCanLoadMore(true);
            mView.setLoadMoreSwitchStatus(true);
            mView.notifyDataSetChanged();
        }
    }

}
