/*
 * Tracks the page the browser shows, its URL, title and whether it is already saved, and saves it
 * on request. The saved flag is reset at each lookup and set either by a lookup result with a
 * positive link id or by a save, so a second save on the same page only shows a toast.
 */
package com.garsalor.android.ui.browser;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.diigobase.util.LogUtil;

import dao.Item;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BrowserPresenter extends MPresenter<BrowserContract.View, Garsalor> implements BrowserContract.Presenter {

    private String currentUrl;
    private String currentTitle;
    private boolean isGarsalorItem;

    public BrowserPresenter(BrowserContract.View view, Garsalor app) {
        super(view, app);
        this.isGarsalorItem = false;
    }

    @Override
    public void loadBookmarkInfo(String url){
        // Cleared first so a flag from the previous page cannot carry over; handleBookmarkInfo
        // only ever sets it.
        isGarsalorItem = false;
        // The single URL is wrapped in an array for the multi-URL query; the result arrives on the
        // main thread.
        Subscription subscription = mDataManager.itemDataSource.getComplexItemByURLs(new String[]{url})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Item>() {
                                   @Override public void call(Item item) {
                                       handleBookmarkInfo(item);
                                   }
                               }
                        , new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                LogUtil.v("test", throwable.toString());
                                mView.toast("failed to get bookmark info");
                            }
                        });
        addSubscription(subscription);
    }

    /**
     * record Url
     * @param url
     */
    @Override
    public void recordUrl(String url){
        currentUrl = url;
    }

    @Override
    public void recordTitle(String title){
        currentTitle = title;
    }

    @Override
    public void saveCurrentPage(){
        if(!isGarsalorItem){
            // Stores the URL and whatever title was recorded, which is "" if the page title has
            // not arrived yet.
            mDataManager.itemDataSource.addItem(currentUrl, currentTitle, "bookmark", "");
            mView.updateBookmarkIcon(true);
            mView.toast("Save to garsalor successfully");
            // Set after saving so repeated taps do not add the page twice.
            isGarsalorItem = true;
        }else{
            mView.toast("It has been saved in garsalor");
        }
    }

    private void handleBookmarkInfo(Item items){
        boolean saved = false;
        // Only a link id above 0 counts as saved; a null item or id 0 shows the unsaved icon
        // without clearing isGarsalorItem.
        if (items != null && items.getLink_id() > 0L) {
            saved = true;
            isGarsalorItem = true;
        }
        mView.updateBookmarkIcon(saved);
    }
}
