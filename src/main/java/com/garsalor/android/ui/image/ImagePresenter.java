/*
 * Keeps the list of image id strings from the intent and turns the pager's current index into a
 * locally stored Item for the star, tag and share actions. Each action fetches the item again
 * through getCurrentItem, so it always follows the page on screen. When the lookup fails,
 * markStared and getShareLink do nothing and updateCurrentUI shows the plain star. The share link
 * is fetched on the io scheduler and delivered on the main thread, and the subscription is
 * registered through addSubscription.
 */
package com.garsalor.android.ui.image;

import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;

import dao.Item;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 图片列表
 */
public class ImagePresenter extends MPresenter<ImageContract.View, Garsalor> implements ImageContract.Presenter {


    /**
     * Empty until processIntent swaps in the caller's list, which may be null.
     */
    private List<String> urls = new ArrayList<>();

    public ImagePresenter(ImageContract.View view, Garsalor application) {
        super(view, application);
    }


    @Override
    public void processIntent(ArrayList urls) {
        this.urls = urls;
    }

    @Override
    public List<String> getUrls() {
        return urls;
    }


    @Override
    public Item getCurrentItem() {
        // Any exception, such as an index out of range, a null list or a non-numeric id, is caught
        // and printed, and the method returns null.
        try {
            String id = urls.get(mView.getCurrentItem());
            if (id != null) {
                Item item = mDataManager.itemDataSource.loadLocalItem(Integer.valueOf(id));
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void updateCurrentUI() {
        Item item = getCurrentItem();
        if (item != null) {
            // A stored value of 0 shows the starred icon; any other value, or no item, shows the
            // plain icon.
            if (item.getStared().equals(0)) {
                mView.updateStarView(true);
            } else {
                mView.updateStarView(false);
            }
        } else {
            mView.updateStarView(false);
        }
    }


    @Override
    public Integer markStared() {
        Item item = getCurrentItem();
        if (item != null) {
            // Toggles the value: 0 becomes 1 with the plain icon; anything else becomes 0 with the
            // starred icon and a toast. The change is saved through updateItem with true.
            if (item.getStared().equals(0)) {
                item.setStared(1);
                mView.updateStarView(false);
            } else {
                item.setStared(0);
                mView.updateStarView(true);
                mView.toast("starred");
            }

            mDataManager.itemDataSource.updateItem(item, true);
        }
        // Returns the item's new value, or 1 when there is no current item.
        int stared = 1;
        if (item != null) {
            stared = item.getStared();
        }
        return stared;
    }


    @Override
    public void getShareLink() {
        final Item item = getCurrentItem();
        if (item != null) {
            // The spinner is shown before the request, and both the success and error callbacks
            // hide it again.
            mView.showShareProgress(true);
            addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // A blocking lookup by the item's link id; subscribeOn keeps it off the main
                    // thread.
                    String garsalorLink = mDataManager.itemDataSource.getShareLink(item.getLink_id().intValue());
                    // A null or empty link goes to the error callback, which shows a failure toast
                    // instead of the share dialog.
                    if (TextUtils.isEmpty(garsalorLink)) {
                        subscriber.onError(new Throwable());
                    } else {
                        subscriber.onNext(garsalorLink);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String garsalorLink) {
                    mView.showShareProgress(false);
                    mView.showShareDialog(garsalorLink);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    mView.showShareProgress(false);
                    mView.toast("Share link generation failed, try again later");
                }
            }));
        }
    }
}
