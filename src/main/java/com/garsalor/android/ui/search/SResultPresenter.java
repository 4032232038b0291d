/*
 * Runs a paged keyword search over stored items and keeps the accumulated results in mLibraries,
 * which the view reads through getLibraries. setKeyWord resets to the first page, fetchData runs
 * the query on the IO scheduler, and processData merges each page on the main thread. processData
 * also decides whether more pages may exist. currentPage advances only when a page returns rows,
 * so a failed or empty fetch retries the same page. loadMore fetches the next page, and
 * onItemClick opens a viewer chosen by the clicked item's type.
 */
package com.garsalor.android.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.event.ReadbilityForSearchEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.image.ImageActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.PDFActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;

import dao.Item;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SResultPresenter extends MPresenter<SResultContract.View, Garsalor> implements SResultContract.Presenter {
    /**
     * Accumulated rows across pages; getLibraries hands out this same list object, so it is
     * cleared and appended in place rather than replaced.
     */
    private List<Item> mLibraries = new ArrayList<>();
    private String itemType;
    private String currentKeyWord;
    private int currentPage;
    private Subscription mSubscription;
    /**
     * Index of the first page; several branches treat it as "new search" and replace rather than
     * append.
     */
    public static final int INDEX_PAGE = 0;
    /**
     * Rows requested per page, and also the threshold for guessing that more pages exist.
     */
    public static final int PAGE_SIZE = 50;


    public SResultPresenter(String itemType, SResultContract.View view, Garsalor app) {
        super(view, app);
        this.itemType = itemType;
    }

    /**
     * When offline, only the network alert is shown and no request or page change happens.
     */
    @Override public void fetchData() {
        if (NetWorkUtil.isNetWorkAvailable(mGarsalor)) {
            // The full-screen progress appears only for the first page; later pages rely on the
            // view's load-more state.
            if (currentPage == INDEX_PAGE) {
                mView.showProgress(true);
            }
            // Cancelling the earlier request keeps a slower, older response from being merged
            // after a newer one.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            mSubscription = Observable.create(new Observable.OnSubscribe<List<? extends Item>>() {
                @Override
                public void call(Subscriber<? super List<? extends Item>> subscriber) {
                    generalSubscriber(subscriber);
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<List<? extends Item>>() {
                  @Override
                  public void call(List<? extends Item> items) {
                      processData(items);
                      mView.showProgress(false);
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      // On failure currentPage is untouched and load-more is re-enabled, so the
                      // user can retry the same page.
                      mView.toast(throwable.getMessage());
                      mView.setLoadMoreStatus(true);
                      mView.showProgress(false);
                  }
              });
            addSubscription(mSubscription);
        }
        else {
            mView.showNetWorkAlert();
        }
    }

    /**
     * Runs on the IO thread and emits one page, then completes; an exception from searchItems
     * reaches the error action in fetchData instead.
     */
    @DebugLog private void generalSubscriber(Subscriber<? super List<? extends Item>> subscriber) {
        subscriber.onNext(mDataManager.itemDataSource.searchItems(currentKeyWord, itemType, currentPage, PAGE_SIZE));
        subscriber.onCompleted();
    }

    /**
     * A page of exactly PAGE_SIZE rows means more may follow; for example, page 0 returning 50
     * rows gives 50 rows and currentPage 1. Page 1 returning 12 rows then gives 62 rows and the
     * no-more view.
     */
    @DebugLog private void processData(List<? extends Item> items) {
        if (!ListUtil.isEmpty(items)) {
            int prePosition = mLibraries.size();
            if (items.size() == PAGE_SIZE) {
                mView.setCanLoadMore(true);
                mView.setLoadMoreStatus(true);
                mView.showNoMoreItemsView(false);
            }
            else {
                mView.showNoMoreItemsView(true);
                mView.setCanLoadMore(false);
                mView.setLoadMoreStatus(false);
            }
            // The first page replaces any earlier results, so a new keyword never mixes with old
            // rows.
            if (currentPage == INDEX_PAGE) {
                mLibraries.clear();
            }
            mLibraries.addAll(items);
            if (currentPage == INDEX_PAGE) {
                mView.notifyDataSetChanged();
            }
            else {
                // The whole list is refreshed so the appended rows, e.g. positions 50 to 99 after
                // 50 existing plus 50 new, are shown.
                mView.notifyDataSetChanged();
            }
            // Advancing only on a non-empty page makes the next fetch request the following page.
            currentPage++;
        }
        else {
            mView.setCanLoadMore(false);
            mView.setLoadMoreStatus(false);
            // An empty first page means the search found nothing, so the list is emptied and the
            // tip message shown; an empty later page just marks the end.
            if (currentPage == INDEX_PAGE) {
                mLibraries.clear();
                mView.showTipMsg(true);
                mView.notifyDataSetChanged();
            }
            else {
                mView.showNoMoreItemsView(true);
            }
        }
    }

    private void startDownLoadService(List<? extends Item> items) {
        Intent intent = LoadContentService.newIntent(mGarsalor, false);
        //bundle to pass args.
        Bundle bundle = new Bundle();
        ArrayList<String> urls = new ArrayList<>();
        for (Item item : items) {
            if (item.getItemType().equals("bookmark")) {
                urls.add(item.getUrl());
            }
        }
        bundle.putStringArrayList("ARGS_ITEMS", urls);
        intent.putExtras(bundle);
        mGarsalor.startService(intent);
    }

    @Override public List<Item> getLibraries() {
        return mLibraries;
    }

    /**
     * Only resets paging and view state; the caller must still call fetchData to run the new
     * search.
     */
    @Override public void setKeyWord(String keyWord) {
        currentPage = INDEX_PAGE;
        currentKeyWord = keyWord;
        mView.setLoadMoreStatus(true);
        mView.showNoMoreItemsView(false);
        mView.showTipMsg(false);
    }

    @Override public void loadMore() {
        // Load-more is turned off first so the view cannot start a second request while this one
        // runs.
        mView.setLoadMoreStatus(false);
        fetchData();
    }

    /**
     * Bookmarks and PDFs open by URL, and notes and images by link id; images are passed as a
     * one-element id list. Any other type does nothing, and position must index into mLibraries.
     */
    @Override public void onItemClick(int position) {
        Item mItem = mLibraries.get(position);
        if (mItem.getItemType().equals("bookmark")) {
            mView.startActivity(ReadActivity.newIntent(mItem.getUrl(), false), ReadActivity.class, false);
        }
        else if (mItem.getItemType().equals("note")) {
            mView.startActivity(NoteActivity.newIntent(mItem.getLink_id(), false), NoteActivity.class, false);
        }
        else if (mItem.getItemType().equals("image")
                || mItem.getItemType().equals("image_attachment")) {
            ArrayList<String> proxy = new ArrayList<>();
            proxy.add(String.valueOf(mItem.getLink_id()));
            mView.startActivity(ImageActivity.newIntent(proxy), ImageActivity.class, false);
        }
        else if (mItem.getItemType().equals("pdf")) {
            mView.startActivity(PDFActivity.newIntent(mItem.getUrl()), PDFActivity.class, false);
        }
    }

    @Override public void processEvent(ReadbilityForSearchEvent event) {

    }

    @Override public void clearResultContent() {
        // Does nothing when there are no results, so view state set by an empty search stays as it
        // is.
        if (!ListUtil.isEmpty(mLibraries)) {
            currentPage = INDEX_PAGE;
            mLibraries.clear();
            mView.showNoMoreItemsView(false);
            mView.setCanLoadMore(false);
            mView.setLoadMoreStatus(true);
            mView.notifyDataSetChanged();
        }
    }

    /**
     * Changes only the type filter; page and results stay until setKeyWord or clearResultContent
     * resets them.
     */
    @Override public void setSearchType(String itemType) {
        this.itemType = itemType;
    }
}
