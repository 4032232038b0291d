/*
 * Loads library items one page at a time for the type set by processType, keeps them in
 * mLibraries, which the fragment's adapter displays, and tracks multi-selection by list position.
 * fetchData reads a page on an io thread; processData, back on the main thread, replaces or
 * appends items, advances currentPage and drives the view's refresh, load-more and empty states.
 * After each non-empty page, loadCompleteItems asks the remote source for items still flagged as
 * needing sync, using a private single-thread executor. refreshData and notifyList both restart
 * from page 0, and unSubscribe stops the subscriptions and the executor at teardown.
 */
package com.garsalor.diigomodule.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.util.AnimUtils;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;
import com.garsalor.diigomodule.ui.image.ImageActivity;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.read.PDFActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class LibraryPresenter extends MPresenter<LibraryContract.View> implements LibraryContract.Presenter {
    /**
     * The same list object the adapter shows; processData changes it only on the main thread,
     * after observeOn(mainThread).
     */
    private List<Item> mLibraries = new ArrayList<>();
    /**
     * Holds the positions in mLibraries of the selected items, in selection order. clearSelect,
     * deleteItems, editItem and shareItems look these positions up again in the list.
     */
    private List<Integer> mSelectRecords = new ArrayList<>();
    /**
     * Index of the next page to request, starting at 0. processData sets it to the page just
     * delivered and increments it after a non-empty page.
     */
    private int currentPage = 0;
    private boolean isFirstLaunch = true;
    // item type code taken from ARGS_ITEMS_TYPE; 105 lists all items
    private int currentType = Constants.LIBRARY_TYPE_ALL;
    /**
     * Runs loadCompleteItems work one task at a time, so remote loads for successive pages queue
     * in order.
     */
    private ExecutorService singleExecutorService = Executors.newSingleThreadExecutor();

    public LibraryPresenter(LibraryContract.View view) {
        super(view);
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    public List<Integer> getSelectRecords() {
        return mSelectRecords;
    }

    /**
     * Unmarks each recorded item, empties the records, redraws the whole list and re-enables
     * pull-to-refresh, which onItemLongClick disabled when selection began.
     */
    @Override
    public void clearSelect() {
        int len = mSelectRecords.size();
        for (int i = 0; i < len; i++) {
            mLibraries.get(mSelectRecords.get(i)).setIsSelect(false);
        }
        mSelectRecords.clear();
        mView.notifyDataSetChanged();
        mView.setRefreshEnabled(true);
    }


    @Override
    public void fetchData() {
        mView.setNoItemStatusView(false, Constants.LIBRARY_TYPE_ALL);
        // The page asked for: it is fetched, and laid out as that page even if another load ended first.
        final int page = currentPage;
        addSubscription(
                Observable.create(new ObservableOnSubscribe<List<? extends Item>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<? extends Item>> emitter) {
                        generalSubscriber(emitter, page);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<? extends Item>>() {
                            @Override
                            public void accept(List<? extends Item> items) {
                                processData(items, page);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The error path resets the same two flags that processData resets
                                // on success, so a failed load leaves neither the spinner nor the
                                // loading flag set.
                                mView.setRefreshing(false);
                                mView.isLoadMore(false);
                                mView.toast(throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Maps the type code to the query key given to loadItemsByPage with the fixed page size; the
     * all-items type passes an empty key. A code matched by no case emits nothing and only
     * completes, so processData never runs and the refresh and loading flags keep their values.
     */
    private void generalSubscriber(ObservableEmitter<List<? extends Item>> emitter, int page) {
        switch (currentType) {
            case Constants.LIBRARY_TYPE_ALL:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_BOOKMARK:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("bookmark", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("image", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("note", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_PDF:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("pdf", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_READLATER:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("READ_NO", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_ANNOTATED:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("ANNOTATED_PAGE", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_KINDLE:
                emitter.onNext(mDataManager.itemDataSource
                        .loadItemsByPage("kindle", page, Constants.DEFAULT_PAGE_SIZE));
                break;
        }
        emitter.onComplete();
    }

    /**
     * A page of exactly DEFAULT_PAGE_SIZE items turns load-more on, and a shorter non-empty page
     * shows the no-more view. Page 0 replaces the list and later pages append to it. For example,
     * a full page 0 sets currentPage to 1, and a short page 1 is appended and sets it to 2.
     */
    private void processData(List<? extends Item> items, int page) {
        currentPage = page;
        if (!ListUtil.isEmpty(items)) {
            int oldSize = mLibraries.size();
            if (items.size() == Constants.DEFAULT_PAGE_SIZE) {
                setLoadMoreViewStatus(true);
                mView.showNoMoreItemsView(false);
            } else {
                mView.showNoMoreItemsView(true);
            }
            if (currentPage == 0) {
                mLibraries.clear();
            }
            mLibraries.addAll(items);
            mView.dismissSyncProgressBar();//确保有数的情况下才隐藏
            if (currentPage != 0) // 加载多页的情况下.老数据不变化，只添加新数据即可
            {
                mView.notifyDataSetChanged();
            } else {
                mView.notifyDataSetChanged();
            }
            currentPage++;
            // Starts a background fetch for items on this page that still need sync; it neither
            // waits nor redraws.
            loadCompleteItems(items);
        } else {
            // An empty page turns load-more off. Past page 0 it only shows the no-more view. On
            // page 0 it empties the list and shows the empty view only when a sync point exists;
            // otherwise the sync progress bar stays until a later FirstSyncEvent or
            // NotifyListEvent reloads the list.
            setLoadMoreViewStatus(false);
            if (currentPage != 0) {
                mView.showNoMoreItemsView(true);
            } else {
                mLibraries.clear();
                if (mDataManager.syncDataSource.getSyncpoint() != null) {// 同步完毕后再显示
                    mView.dismissSyncProgressBar();
                    mView.setNoItemStatusView(true, currentType);
                } else {
                    isFirstLaunch = false;
                }
            }

            mView.notifyDataSetChanged();
        }
        // Runs on both branches, so every delivered result stops the spinner after its delay and
        // clears the loading flag.
        mView.setRefreshing(false);
        mView.isLoadMore(false);
    }

    /**
     * An item needs fetching when its isNeedSync flag is null or true. The first loop only checks
     * whether such an item exists; the second collects the link ids of those items, skips ids of 0
     * or less, and passes them to loadRemoteItems on the single-thread executor. Nothing is
     * emitted and the subscription has no callbacks.
     */
    private void loadCompleteItems(final List<? extends Item> items) {
        addSubscription(
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) {
                        if (items.size() > 0) {
                            boolean isAllLoaded = true;
                            for (Item item : items) {
                                if (item.getIsNeedSync() == null || item.getIsNeedSync()) {
                                    //有没拉取到数据的item
                                    isAllLoaded = false;
                                    break;
                                }
                            }
                            if (!isAllLoaded) {
                                ArrayList<Integer> link_ids = new ArrayList<>();
                                for (Item item : items) {
                                    if (item.getLink_id() > 0 && (item.getIsNeedSync() == null || item.getIsNeedSync()))
                                        link_ids.add(item.getLink_id().intValue());
                                }

                                mDataManager.itemDataSource.loadRemoteItems(link_ids);
                            }
                        }

                    }
                })
                        .subscribeOn(Schedulers.from(singleExecutorService))
                        .subscribe()
        );
    }

    /**
     * Keeps the two flags opposite: when load-more is shown, loading is not finished, and when it
     * is hidden, loading is finished.
     */
    private void setLoadMoreViewStatus(boolean status) {
        mView.isShowLoadMore(status);
        mView.isLoadMoreFinish(!status);
    }

    /**
     * Marks a load in progress and then fetches the page at currentPage; processData or the error
     * path clears the mark.
     */
    @Override
    public void loadMore() {
        mView.isLoadMore(true);
        fetchData();
    }

    /**
     * Unlike notifyList, it keeps the current items on screen until page 0 arrives. It reopens
     * paging and asks the sync source for a new sync before fetching.
     */
    @Override
    public void refreshData() {
        currentPage = 0;
        mView.isLoadMoreFinish(false);
        mDataManager.syncDataSource.newSyncAction();
        fetchData();

    }

    /**
     * Starts selection only outside action mode and only for a valid position. The pressed item is
     * recorded and marked, pull-to-refresh is disabled, and the activity enters action mode and
     * shows the record count.
     */
    @Override
    public void onItemLongClick(boolean isInActionMode, int position) {
        if (!isInActionMode && position >= 0 && position < mLibraries.size()) {
            mSelectRecords.add(position);
            mLibraries.get(position).setIsSelect(true);
            mView.setRefreshEnabled(false);
            mView.controlActionMode(true);
            mView.setActionModeSelectCount(mSelectRecords.size());
            mView.notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored. In action mode a click toggles the item, and deselecting
     * the last one leaves action mode. The (Integer) cast makes remove take out the value rather
     * than the index; with records [5, 2], clicking position 2 leaves [5] instead of indexing past
     * the end. Outside action mode the click opens the item.
     */
    @Override
    public void onItemClick(View view, boolean isInActionMode, int position) {
        if (position < 0 || position >= mLibraries.size()) {
            return;
        }
        Item item = mLibraries.get(position);
        if (isInActionMode) {
            if (item.getIsSelect() != null && item.getIsSelect()) {
                item.setIsSelect(false);
                mSelectRecords.remove((Integer) position);
                if (mSelectRecords.size() == 0) {
                    mView.controlActionMode(false);
                }
            } else {
                item.setIsSelect(true);
                mSelectRecords.add(position);
            }
            // Only the image type animates the clicked view.
            if (currentType == Constants.LIBRARY_TYPE_IMAGE)
                AnimUtils.scaleView(view);
            mView.setActionModeSelectCount(mSelectRecords.size());
            mView.notifyItemChanged(position);
        } else {
            startActivity(position, item);
            TrackerUtil.sendAction("ItemClick to detail");
        }
    }

    /**
     * For the image type, the link ids of all loaded items go to the viewer together with the
     * clicked position. Other types open according to the item's own type string; bookmarks go
     * through openGarsalorUrl, and a type matched by no branch does nothing.
     */
    private void startActivity(int position, Item item) {
        if (currentType == Constants.LIBRARY_TYPE_IMAGE) {
            ArrayList<String> link_ids = new ArrayList<>();
            for (Item item1 : mLibraries) {
                link_ids.add(String.valueOf(item1.getLink_id()));
            }
            mView.startActivity(ImageActivity.newIntent(link_ids, position), ImageActivity.class, false);
        } else {
            if (item.getItemType().equals("bookmark")) {
                TrackerUtil.sendAction("click bookmark");
                //点击普通链接接
                mView.openGarsalorUrl(item.getUrl());

            } else if (item.getItemType().equals("note")) {
                mView.startActivity(NoteActivity.newIntent(item.getLink_id(), false), NoteActivity.class, false);
            } else if (item.getItemType().equals("image") || item.getItemType().equals("image_attachment")) {
                ArrayList<String> link_ids = new ArrayList<>();
                link_ids.add(String.valueOf(item.getLink_id()));
                mView.startActivity(ImageActivity.newIntent(link_ids), ImageActivity.class, false);
            } else if (item.getItemType().equals("pdf")) {
                mView.startActivity(PDFActivity.newIntent(item.getUrl()), PDFActivity.class, false);
            } else if (item.getItemType().equals("kindle")) {
                Intent i = AnnotationsActivity.newIntent(item.getUrl(), 1);
                i.putExtra("isFromKindleMain", true);
                mView.startActivity(i, AnnotationsActivity.class, false);
            }
        }
    }

    /**
     * Must run before fetchData. If the key is missing, Bundle.getInt returns 0.
     */
    @Override
    public void processType(Bundle bundle) {
        currentType = bundle.getInt(LibraryFragment.ARGS_ITEMS_TYPE);
    }

    /**
     * The read-later type reloads from page 0 on any update, and the image type ignores updates.
     * Otherwise the first item whose URL equals the event's page URL is redrawn alone; when no
     * item matches, nothing happens.
     */
    @Override
    public void processEvent(UpdateListItemEvent event) {
        if (currentType == Constants.LIBRARY_TYPE_READLATER) {
            notifyList();
            return;
        }
        if (currentType == Constants.LIBRARY_TYPE_IMAGE) return;
        int oldIndex = -1;
        int total = mLibraries.size();
        for (int i = 0; i < total; i++) {
            if (mLibraries.get(i).getUrl().equals(event.loadPageUrl)) {
                oldIndex = i;
                break;
            }
        }
        LogUtil.v("test", "update " + event.loadPageUrl);
        if (oldIndex < 0) return;
        if (currentType != Constants.LIBRARY_TYPE_READLATER) {
            mView.notifyItemChanged(oldIndex);
        } else {
            notifyList();
        }
    }

    /**
     * Copies the selected items before clearSelect empties the records. When the delete result
     * arrives, a NotifyListEvent makes its subscribers, this fragment included, reload from page
     * 0, and the service updates tab status.
     */
    @Override
    public void deleteItems() {
        List<Item> value = new ArrayList<>();
        for (int i = 0; i < mSelectRecords.size(); i++) {
            value.add(mLibraries.get(mSelectRecords.get(i)));
        }
        clearSelect();
        addSubscription(
                mDataManager.itemDataSource.deleteItems(value).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean b) throws Exception {
                                EventBus.getDefault().post(new NotifyListEvent());
                                GarsalorServiceimpl.getInstance().updateTabsStatus();
                            }
                        })
        );
    }

    /**
     * Acts only when exactly one item is selected, and leaves the selection as it is.
     */
    @Override
    public void editItem() {
        if (mSelectRecords.size() == 1) {
            Intent intent = EditInfoActivity.newIntent(mLibraries.get(mSelectRecords.get(0)).getUrl(), false);
            mView.startActivity(intent, EditInfoActivity.class, false);
        }
    }


    /**
     * Builds one text block with a title line and then a URL line for each selected item, in
     * selection order, so two selections give four lines. It clears the selection before the share
     * dialog opens.
     */
    @Override
    public void shareItems() {
        String title = "";
        for (int i = 0; i < mSelectRecords.size(); i++) {
            title = title + mLibraries.get(mSelectRecords.get(i)).getTitle() + "\n"
                    + mLibraries.get(mSelectRecords.get(i)).getUrl() + "\n";
        }
        clearSelect();
        mView.showShareDialog(title);
    }

    /**
     * Empties the list at once and reopens paging; page 0 then refills it through processData.
     */
    @Override
    public void notifyList() {
        currentPage = 0;
        mView.isLoadMoreFinish(false);
        mLibraries.clear();
        fetchData();
    }

    /**
     * shutdown lets queued remote loads finish, but the executor accepts no new tasks afterwards.
     */
    @Override
    public void unSubscribe() {
        super.unSubscribe();
        singleExecutorService.shutdown();
    }
}
