/*
 * Shows a paged, type-filtered list of library items and handles selecting, opening, deleting,
 * editing and adding items. fetchData loads one page off the main thread through
 * generalSubscriber, and processData either replaces mLibraries (page 0) or appends to it. It then
 * advances currentPage, starts a content download for paying plans and asks the server for items
 * that still need sync. mSelectRecords holds positions into mLibraries marked in action mode, and
 * clearSelect, deleteItems and editItem read it. refreshData and notifyList reset to page 0 before
 * fetching, and unSubscribe shuts the executor that loadCompleteItems schedules on.
 */
package com.garsalor.android.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.AnimUtils;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.event.NotifyListEvent;
import com.garsalor.android.event.UpdateListItemEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.image.ImageActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.PDFActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;

import dao.Item;
import dao.PayPlan;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LibraryPresenter extends MPresenter<LibraryContract.View, Garsalor> implements LibraryContract.Presenter {
    /**
     * Written by the background title lookup in addBookmark and read by its delayed save; reset to
     * null at the start of each addBookmark call so an earlier title is not reused.
     */
    private String bookmarkTitle;
    /**
     * Items shown by the view, in display order; positions passed in by the view and stored in
     * mSelectRecords are indexes into this list.
     */
    private List<Item>                mLibraries        = new ArrayList();
    /**
     * Positions in mLibraries that are selected, in the order they were picked; each entry is
     * paired with setIsSelect(true) on the matching item.
     */
    private List<Integer>             mSelectRecords    = new ArrayList();
    /**
     * Index of the next page to load: processData sets it to the page just loaded and adds one
     * after a non-empty page, so after pages 0 and 1 arrive it is 2; refreshData and notifyList
     * reset it to 0.
     */
    private int                       currentPage       = 0;
    /**
     * Set false only in processData, when page 0 comes back empty and the sync data source has no
     * sync point.
     */
    private boolean                   isFirstLaunch     = true;
    /**
     * Chooses the filter in generalSubscriber and the open and event behaviour; replaced by
     * processType.
     */
    private int                       currentType       = Constants.LIBRARY_TYPE_ALL;
    /**
     * Built once when the presenter is created, so every call to getTempFile returns the same path
     * for this instance.
     */
    private File                      tempFile          = new File(Environment.getExternalStorageDirectory(), filterPhotoFileName());
    /**
     * One thread, so sync requests for successive pages run one after another rather than in
     * parallel.
     */
    private ExecutorService           singleExecutorService = Executors.newSingleThreadExecutor();

    public LibraryPresenter(LibraryContract.View view, Garsalor application) {
        super(view, application);
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    public List<Integer> getSelectRecords() {
        return mSelectRecords;
    }

    @Override
    public void clearSelect() {
        // Clears the flag on every selected item before emptying the position list, so no row
        // stays drawn as selected.
        int size = mSelectRecords.size();
        for (int i = 0; i < size; i++) {
            mLibraries.get(mSelectRecords.get(i)).setIsSelect(false);
        }
        mSelectRecords.clear();
        mView.notifyDataSetChanged();
        // Pull-to-refresh was turned off when action mode began in onItemLongClick.
        mView.setRefreshEnabled(true);
    }

    @Override
    public void fetchData() {
        // Hides any empty-state view before the load so it only reappears if this load finds
        // nothing.
        mView.setNoItemStatusView(false, Constants.LIBRARY_TYPE_ALL);
        // The page asked for: it is fetched, and laid out as that page even if another load ended first.
        final int page = currentPage;

        Subscription mSubscription = Observable.create(new Observable.OnSubscribe<List<? extends Item>>() {
            @Override
            public void call(Subscriber<? super List<? extends Item>> subscriber) {
                generalSubscriber(subscriber, page);
            }
        }).compose(RxUtil.<List<? extends Item>>normalSchedulers()).subscribe(new Action1<List<? extends Item>>() {
            @Override
            public void call(List<? extends Item> items) {
                processData(items, page);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // currentPage is left as it was, so a retry asks for the same page again.
                mView.setRefreshing(false);
                mView.isLoadMore(false);
                mView.toast(throwable.getMessage());
            }
        });
        addSubscription(mSubscription);
    }

    /**
     * Emits one page for the current type and the given page index, then completes. A currentType that
     * matches no case emits no list, so processData does not run.
     */
    private void generalSubscriber(Subscriber<? super List<? extends Item>> subscriber, int page) {
        switch (currentType) {
            case Constants.LIBRARY_TYPE_ALL:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_BOOKMARK:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("bookmark",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_ANNOTATED:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage(
                        "ANNOTATED_PAGE", page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_PDF:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("pdf",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_NOTE:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("note",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_IMAGE:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("image",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
            case Constants.LIBRARY_TYPE_READLATER:
                subscriber.onNext(mDataManager.itemDataSource.loadItemsByPage("READ_NO",
                        page, Constants.DEFAULT_PAGE_SIZE));
                break;
        }
        // Completes even when currentType matched no case, so the stream ends without emitting a
        // list.
        subscriber.onCompleted();
    }

    /**
     * Asks the server, on the single-thread executor, for this page's items that still need sync.
     * A null sync flag counts as needing sync.
     */
    private void loadCompleteItems(final List<? extends Item> items) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // An empty page sends no request at all.
                if (items.size() > 0) {
                    // Stays true only when every item has a sync flag that is non-null and false.
                    boolean isOk = true;
                    for (Item localItem : items) {
                        if (localItem.getIsNeedSync() == null || localItem.getIsNeedSync()) {
                            isOk = false;
                            break;
                        }
                    }
                    // When everything is already synced and the network is down, it stops here;
                    // otherwise it goes on and builds the id list, which is empty if all items are
                    // synced.
                    if (isOk) {
                        if (!NetWorkUtil.isNetWorkAvailable(mGarsalor)) {
                            return;
                        }
                    }
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (Item item : items) {
                        // Only items with a positive link id that still need sync are sent.
                        if ((item.getLink_id() > 0) && (item.getIsNeedSync() == null || item.getIsNeedSync())) {
                            ids.add(item.getLink_id().intValue());
                        }
                    }
                    mDataManager.itemDataSource.loadRemoteItems(ids);
                }
            }
        }).subscribeOn(Schedulers.from(singleExecutorService)).subscribe(new Action1<Object>() {
            // Both callbacks ignore their input; the list is not redrawn from this stream.
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //do nothing
            }
        }));

    }

    private void processData(final List<? extends Item> items, int page) {
        // Takes the page that was asked for, so a load that ends late still sets the counter from
        // its own page rather than from another load.
        currentPage = page;

        if (!ListUtil.isEmpty(items)) {
            final int prePosition = mLibraries.size();
            // Image lists never start the content download.
            if (currentType != Constants.LIBRARY_TYPE_IMAGE) {
                startDownLoadService(items);
            }
            // A full page means more may follow; a short one marks the end. With a page size of
            // 20, a page of 20 keeps load-more on, while a page of 7 shows the no-more view.
            if (items.size() == Constants.DEFAULT_PAGE_SIZE) {//get more Items
                setLoadMoreViewStatus(true);
                mView.showNoMoreItemsView(false);
            } else {
                mView.showNoMoreItemsView(true);
            }
            // Page 0 replaces the list; later pages append to it.
            if (currentPage == 0) {
                mLibraries.clear();
            }

            mLibraries.addAll(items);
            mView.dismissSyncProgressBar();
            if (currentPage != 0)
                mView.notifyDataSetChanged();
            else
                mView.notifyDataSetChanged();
            // Raised after appending, so the next loadMore asks for the following page: after page
            // 0 loads it is 1.
            currentPage++;
            // Only the items of the page just loaded are checked for sync.
            loadCompleteItems(items);
        } else {//showMoreView or show no item view
            setLoadMoreViewStatus(false);
            // An empty later page just means the end of the list; an empty page 0 clears the list
            // and shows the empty state only if a sync point exists, otherwise the sync progress
            // bar is left showing.
            if (currentPage != 0) {
                mView.showNoMoreItemsView(true);
            } else {
                mLibraries.clear();
                final String markSync = mDataManager.syncDataSource.getSyncpoint();
                if (markSync != null) {
                    mView.dismissSyncProgressBar();
                    mView.setNoItemStatusView(true, currentType);
                } else {
                    isFirstLaunch = false;
                }
            }
            mView.notifyDataSetChanged();
        }
        // Both spinners stop whatever the outcome of the page.
        mView.setRefreshing(false);
        mView.isLoadMore(false);
    }

    private void setLoadMoreViewStatus(boolean isCanLoadMore) {
        mView.isShowLoadMore(isCanLoadMore);
        // Load-more visible and load-more finished are always set to opposite values.
        mView.isLoadMoreFinish(!isCanLoadMore);
    }

    private void startDownLoadService(final List<? extends Item> items) {
        // Fetches the plan on an io thread and reads it on the main thread; only a Standard or
        // Professional plan starts the download, and a failure starts nothing.
        addSubscription(mDataManager.payPlanDataSource.getUserPlan(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PayPlan>() {
                    @Override
                    public void call(PayPlan payPlan) {
                        if (payPlan != null && ("Standard".equals(payPlan
                                .getPremium_plan()) || "Professional".equals(payPlan
                                .getPremium_plan()))) {
                            startDownLoadCache(items);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //do nothing
                    }
                }));
    }


    private void startDownLoadCache(final List<? extends Item> items) {
        Intent intent = LoadContentService.newIntent(mGarsalor, true);
        Bundle bundle = new Bundle();
        ArrayList<String> urls = new ArrayList<>();
        // Only bookmark items add their url, so a page with no bookmarks still starts the service
        // with an empty list.
        for(Item item : items) {
            if(item.getItemType().equals("bookmark")){
                urls.add(item.getUrl());
            }
        }
        bundle.putStringArrayList("ARGS_ITEMS", urls);
        intent.putExtras(bundle);
        mGarsalor.startService(intent);
    }

    @Override
    public void loadMore() {
        // currentPage already points at the next page, set by the last processData.
        mView.isLoadMore(true);
        fetchData();
    }

    @Override
    public void refreshData() {
        // Offline, only the spinner stops and an alert shows; the list and page counter stay as
        // they are.
        if (NetWorkUtil.isNetWorkAvailable(mGarsalor)) {
            currentPage = 0;
            mView.isLoadMoreFinish(false);
            // A new sync action is started before page 0 is fetched.
            mDataManager.syncDataSource.newSyncAction();
            fetchData();
        } else {
            mView.setRefreshing(false);
            mView.showNetWorkAlert();
        }
    }

    @Override
    public void onItemLongClick(boolean isInActionMode, int position) {
        // A long press only starts action mode; once it is active, taps in onItemClick handle
        // selection and long presses do nothing.
        if (!isInActionMode) {
            mSelectRecords.add(position);
            mLibraries.get(position).setIsSelect(true);
            // Pull-to-refresh is off while selecting, because a reload would change what the
            // stored positions point at.
            mView.setRefreshEnabled(false);
            mView.controlActionMode(true);
            mView.setActionModeSelectCount(mSelectRecords.size());
            mView.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, boolean isInActionMode, int position) {
        Item mItem = mLibraries.get(position);
        if (isInActionMode) {
            // A null select flag counts as not selected.
            if (mItem.getIsSelect() != null && mItem.getIsSelect()) {
                mItem.setIsSelect(false);
                // The Integer cast makes remove drop the value rather than the element at that
                // index: with records [5, 3] and position 3, it leaves [5].
                mSelectRecords.remove((Integer) position);
                // Deselecting the last item closes action mode.
                if (mSelectRecords.size() == 0) {
                    mView.controlActionMode(false);
                }
            } else {
                mItem.setIsSelect(true);
                mSelectRecords.add(position);
            }
            if (currentType == Constants.LIBRARY_TYPE_IMAGE) {
                AnimUtils.scaleView(view);
            }
            mView.setActionModeSelectCount(mSelectRecords.size());
            // Only the tapped row is redrawn, not the whole list.
            mView.notifyItemChanged(position);
        } else {
            startActivity(position, mItem);
            TrackerUtil.sendAction("ItemClick to detail");
        }
    }

    private void startActivity(int position, Item mItem) {
        // Outside the image list the target depends on item type: bookmark and pdf open by url,
        // note by link id, either image type shows just this one image; any other type opens
        // nothing.
        if (currentType != Constants.LIBRARY_TYPE_IMAGE) {
            if (mItem.getItemType().equals("bookmark")) {
                mView.startActivity(ReadActivity.newIntent(mItem.getUrl(), false), ReadActivity.class, false);
            } else if (mItem.getItemType().equals("note")) {
                mView.startActivity(NoteActivity.newIntent(mItem.getLink_id(), false), NoteActivity.class, false);
            } else if (mItem.getItemType().equals("image") || mItem.getItemType().equals("image_attachment")) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(String.valueOf(mItem.getLink_id()));
                mView.startActivity(ImageActivity.newIntent(urls), ImageActivity.class, false);
            } else if (mItem.getItemType().equals("pdf")) {
                mView.startActivity(PDFActivity.newIntent(mItem.getUrl()), PDFActivity.class, false);
            }
        } else {
            // In the image list the viewer gets the ids of all loaded items plus the tapped
            // position, so it can page through them.
            ArrayList<String> urls = new ArrayList<>();
            for (Item item : mLibraries) {
                urls.add(String.valueOf(item.getLink_id()));
            }
            mView.startActivity(ImageActivity.newIntent(urls, position), ImageActivity.class, false);
        }
    }

    @Override
    public void processType(Bundle bundle) {
        // A missing key reads as 0. generalSubscriber reads this value, so it has to be set before
        // the first fetchData.
        currentType = bundle.getInt("ARGS_ITEMS_TYPE");
    }

    @Override
    public void processEvent(UpdateListItemEvent event) {
        // Read-later lists ask for a full reload through the event bus instead of redrawing one
        // row; image lists ignore the event.
        if (currentType == Constants.LIBRARY_TYPE_READLATER) {
            EventBus.getDefault().post(new NotifyListEvent());
        } else if (currentType != Constants.LIBRARY_TYPE_IMAGE) {
            int position = -1;
            int size = mLibraries.size();
            // Finds the first item whose url equals the event's url; if none matches, nothing is
            // redrawn.
            for (int i = 0; i < size; i++) {
                Item item = mLibraries.get(i);
                if (item.getUrl().equals(event.loadPageUrl)) {
                    position = i;
                    break;
                }
            }
            LogUtil.v("test", "update " + event.loadPageUrl);
            if (position >= 0 && currentType != Constants.LIBRARY_TYPE_READLATER) {
                mView.notifyItemChanged(position);
            } else if (position >= 0) {
                EventBus.getDefault().post(new NotifyListEvent());
            }
        }
    }

    @Override
    public void deleteItems() {
        // The items are gathered first because clearSelect empties mSelectRecords.
        List<Item> deleteItems = new ArrayList<>();
        for (int i = 0; i < mSelectRecords.size(); i++) {
            deleteItems.add(mLibraries.get(mSelectRecords.get(i)));
        }
        clearSelect();
        mDataManager.itemDataSource.deleteItems(deleteItems);
        // Posted after the delete so any listener for NotifyListEvent can reload the list.
        EventBus.getDefault().post(new NotifyListEvent());
    }

    @Override
    public void editItem() {
        // Editing needs exactly one selected item; with none or several, nothing happens.
        if (mSelectRecords.size() == 1) {
            Intent intent = EditInfoActivity.newIntent(mLibraries.get(mSelectRecords.get(0)).getUrl(), false);
            mView.startActivity(intent, EditInfoActivity.class, false);
        }
    }

    @Override
    public File getTempFile() {
        return tempFile;
    }

    @Override
    public void uploadImage(File file) {
        String name = file.getName();
        // The copy's name is built from the source path plus the UTC time; the item is added only
        // when the copy is created and saved, keeping the original file name and pointing at the
        // copy's path.
        File temImageFile = FileUtil.getTemImageFile(file.getPath() + TimeUtil.getUTCTime());
        if (temImageFile != null && FileUtil.saveFile(file, temImageFile)) {
            final com.garsalor.rest.model.Item temItem = com.garsalor.rest.model.Item.GenerateImage(Garsalor.getInstance()
                    .getUserId_2());
            mDataManager.itemDataSource.addItem(temItem.url, name, "image",
                    temImageFile.getPath());
        }
    }

    @Override
    public void addBookmark(String url) {
        bookmarkTitle = null;
        if (!TextUtils.isEmpty(url)) {
            // An empty or null url toasts a message instead of saving.
            final String saveUrl = StringUtil.prepareUrl(url);
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    bookmarkTitle = mDataManager.readContentSource.tryGetTitle(saveUrl);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe();

            //Delay 200ms so the title lookup above gets a chance to finish before saving
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Falls back to the url as the title when the lookup returned nothing or has
                    // not written bookmarkTitle yet.
                    mDataManager.itemDataSource.addItem(saveUrl, (TextUtils.isEmpty(bookmarkTitle)
                            ? saveUrl : bookmarkTitle), "bookmark", "");
                    mView.toast("Saved!");
                }
            }, 200);
        } else {
            mView.toast("bookmark url can't be empty");
        }
    }

    @Override
    public void notifyList() {
        // Like refreshData but with no network check and no new sync action, and the list is
        // emptied at once rather than when page 0 arrives.
        currentPage = 0;
        mView.isLoadMoreFinish(false);
        mLibraries.clear();
        fetchData();
    }

    private String filterPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Gives the literal IMG, an underscore, the date as yyyyMMdd, another underscore and the
        // time to the second, using the default time zone; ".jpg" is appended after it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        // After shutdown, tasks already queued still finish but the executor takes no new ones, so
        // loadCompleteItems can no longer schedule sync requests.
        singleExecutorService.shutdown();
    }
}
