/*
 * Pages search results from the item data source on an IO thread, 50 at a time, into a list the
 * fragment's adapter displays. fetchData starts a request for currentPage, processData appends the
 * page and sets load-more state, and currentPage advances only after a non-empty page. setKeyWord,
 * notifyList and clearResultContent reset to the first page. In add-to-outliner mode item taps
 * build a selection of at most nine link ids instead of opening items.
 */
package com.garsalor.diigomodule.ui.search;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.event.ReadbilityForSearchEvent;
import com.garsalor.diigomodule.ui.image.ImageActivity;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.read.PDFActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SResultPresenter extends MPresenter<SResultContract.View> implements SResultContract.Presenter {
    public static final int INDEX_PAGE = 0;

    public static final int PAGE_SIZE = 50;

    /**
     * Index of the next page to request; only processData increments it, and only on a non-empty
     * result.
     */
    private int currentPage;

    private String currentKeyWord;

    private List<Item> mLibraries = new ArrayList<>();


    private int fillterType = 0;

    private String itemType;

    /**
     * Selected link ids in tap order, capped at nine by onItemClick; returned live to the view.
     */
    private List<Long> list = new ArrayList<>();

    /**
     * The latest request only; fetchData disposes the previous one so an older result cannot be
     * appended after a newer request starts.
     */
    private Disposable mDisposable;

    public SResultPresenter(String type, int fillterType, SResultContract.View view) {
        super(view);
        this.itemType = type;
        this.fillterType = fillterType;
    }

    @SuppressLint("CheckResult")
    @Override
    public void fetchData() {
        // Offline, only the network alert is shown and currentPage is untouched, so Retry asks for
        // the same page.
        if (NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext())) {
            // The spinner shows only for the first page.
            if (currentPage == 0) {
                mView.showProgress(true);
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
           mDisposable = Observable.create(new ObservableOnSubscribe<List<? extends Item>>() {
                @Override
                public void subscribe(ObservableEmitter<List<? extends Item>> e) {
                    generalSubscriber(e);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<? extends Item>>() {
                        @Override
                        public void accept(List<? extends Item> libraries) {
                            processData(libraries);
                            mView.showProgress(false);
                        }
                    }, new Consumer<Throwable>() {
                        // On error the message is toasted, the scroll trigger is re-armed and
                        // currentPage stays put, so scrolling again retries the same page.
                        @Override
                        public void accept(Throwable throwable) {
                            mView.toast(throwable.getMessage());
                            mView.setLoadMoreStatus(true);
                            mView.showProgress(false);
                        }
                    });
            addSubscription(mDisposable);
        } else {
            mView.showNetWorkAlert();
        }
    }


    private void startDownLoadService(List<? extends Item> libraries) {
    }

    private void generalSubscriber(ObservableEmitter<List<? extends Item>> e) {
       // Runs on the IO thread and emits one list then completes; an exception thrown by
       // searchItems reaches the error consumer in fetchData.
       e.onNext(mDataManager.itemDataSource.searchItems(currentKeyWord, itemType, fillterType,
               currentPage, PAGE_SIZE));
        e.onComplete();
    }

    /**
     * With page size 50: page 0 returning 50 items clears the list, fills it, keeps load-more on
     * and sets currentPage to 1; page 1 returning 12 appends them, shows no-more, turns load-more
     * off and sets currentPage to 2. An empty first page clears the list and shows the tip; an
     * empty later page only shows no-more.
     */
    private void processData(List<? extends Item> libraries) {
        if (!ListUtil.isEmpty(libraries)) {
            if (libraries.size() == PAGE_SIZE) {
                mView.setCanLoadMore(true);
                mView.setLoadMoreStatus(true);
                mView.showNoMoreItemsView(false);
            } else {
                mView.showNoMoreItemsView(true);
                mView.setCanLoadMore(false);
                mView.setLoadMoreStatus(false);
            }
            // Clearing on arrival rather than before the request keeps old results visible until
            // the first page of the new search lands.
            if (currentPage == INDEX_PAGE) mLibraries.clear();
            mLibraries.addAll(libraries);
            mView.notifyDataSetChanged();
            currentPage++;
        } else {
            mView.setCanLoadMore(false);
            mView.setLoadMoreStatus(false);
            if (currentPage == INDEX_PAGE) {
                mLibraries.clear();
                mView.showTipMsg(true);
                mView.notifyDataSetChanged();
            } else {
                mView.showNoMoreItemsView(true);
            }
        }
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    @Override
    public void setKeyWord(String keyWord) {
        currentPage = INDEX_PAGE;
        currentKeyWord = keyWord;
        mView.setLoadMoreStatus(true);
        mView.showNoMoreItemsView(false);
        mView.showTipMsg(false);
    }

    @Override
    public void loadMore() {
        // Turns off the scroll trigger so no second request starts while this one runs.
        // processData turns it back on after a full page, and a failed request turns it back on.
        mView.setLoadMoreStatus(false);
        fetchData();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mLibraries, so it must come from the adapter built over this list.
        Item item = mLibraries.get(position);
        if (mView.isAddToOutliner()) {
            Long linkId = item.getLink_id();
            if (list.contains(linkId)) {
                list.remove(linkId);
                mView.showAlertView(false);
            } else if (list.size() < 9) {
                list.add(linkId);
                mView.showAlertView(false);
            } else {
                mView.showAlertView(true);
            }
            // A full refresh is needed because removing one id shifts the numbering getSelectIndex
            // returns for every later selection.
            mView.notifyDataSetChanged();
            return;
        }

        // Dispatch by item type string; a type matching none of these branches does nothing.
        if (item.getItemType().equals("bookmark")) {
            mView.openGarsalorUrl(item.getUrl());
        } else if (item.getItemType().equals("note")) {
            mView.startActivity(NoteActivity.newIntent(item.getLink_id(), false),
                    NoteActivity.class, false);
        } else if (item.getItemType().equals("image") ||
                item.getItemType().equals("image_attachment")) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(String.valueOf(item.getLink_id()));
            mView.startActivity(ImageActivity.newIntent(arrayList), ImageActivity.class, false);

        } else if (item.getItemType().equals("pdf")) {
            mView.startActivity(PDFActivity.newIntent(item.getUrl()),
                    PDFActivity.class, false);
        } else if (item.getItemType().equals("kindle")) {
            Intent intent = AnnotationsActivity.newIntent(item.getUrl(), 1);
            intent.putExtra("isFromKindleMain", true);
            mView.startActivity(intent, AnnotationsActivity.class, false);
        }
    }

    @Override
    public void processEvent(ReadbilityForSearchEvent event) {

    }


    @Override
    public void clearResultContent() {
        // Only a non-empty list is reset; the footer is hidden and the scroll trigger re-armed for
        // the next search.
        if (!ListUtil.isEmpty(mLibraries)) {
            currentPage = INDEX_PAGE;
            mLibraries.clear();
            mView.showNoMoreItemsView(false);
            mView.setCanLoadMore(false);
            mView.setLoadMoreStatus(true);
            mView.notifyDataSetChanged();
        }
    }

    @Override
    public void setSearchType(String searchType) {
        // Only stores the type; the caller clears the results first so old pages are not mixed
        // with the new type.
        this.itemType = searchType;
    }

    @Override
    public void notifyList() {
        // Unlike setKeyWord this keeps the current keyword and empties the list before the request
        // returns.
        currentPage = INDEX_PAGE;
        mLibraries.clear();
        fetchData();
    }

    @Override
    public List<Long> getSelectItems() {
        return list;
    }
}
