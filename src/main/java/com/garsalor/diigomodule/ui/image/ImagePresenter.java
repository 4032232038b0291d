/*
 * Keeps the list of item id strings for the image pager and answers the view's requests about
 * whichever item is current. Each action finds the current item by reading the pager position from
 * the view, indexing the list and loading the local item. Stars are toggled and saved directly,
 * while the share link is fetched on an io thread and delivered back on the main thread. mView and
 * mDataManager come from MPresenter.
 */
package com.garsalor.diigomodule.ui.image;

import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ImagePresenter extends MPresenter<ImageContract.View> implements ImageContract.Presenter {

    private List<String> urls;

    public ImagePresenter(ImageContract.View view) {
        super(view);
        // Empty until processIntent replaces it with the intent's list.
        urls = new ArrayList<>();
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
        // Any failure, such as a position past the list, a non-numeric entry or a failed lookup,
        // is caught and turns into null.
        try {
            String linkId = urls.get(mView.getCurrentItem());
            if (linkId != null) {
                return mDataManager.itemDataSource.loadLocalItem(Integer.valueOf(linkId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateCurrentUI() {
        Item item = getCurrentItem();
        // A page with no stored item gets the plain star.
        if (item != null) {
            if (item.getStared().equals(0)) {
                mView.updateStarView(true);
            } else
                mView.updateStarView(false);
        } else mView.updateStarView(false);
    }

    @Override
    public Integer markStared() {
        // Toggles the stared value between 0 and 1, updates the icon, saves through updateItem and
        // returns the new value; with no current item nothing is saved and 1 is returned.
        Item item = getCurrentItem();
        if (item != null) {
            if (item.getStared().equals(0)) {
                item.setStared(1);
                mView.updateStarView(false);
            } else {
                item.setStared(0);
                mView.updateStarView(true);
                mView.toast("starred");
            }
            mDataManager.itemDataSource.updateItem(item, true);
            return item.getStared();
        }
        return 1;
    }

    @Override
    public void getShareLink() {
        Item item = getCurrentItem();
        if (item != null) {
            mView.showShareProgress(true);
            // The subscription is registered through addSubscription so MPresenter can track it.
            addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) {
                    // Runs on an io scheduler thread; a null or empty link becomes an error, so
                    // the failure consumer restores the button and shows a message.
                    String url = mDataManager.itemDataSource.getShareLink(item.getUrl());
                    if (TextUtils.isEmpty(url)) {
                        e.onError(new Throwable());
                    } else {
                        e.onNext(url);
                        e.onComplete();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String url) {
                            mView.showShareProgress(false);
                            mView.showShareDialog(url);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            mView.showShareProgress(false);
                            mView.toast("Share link generation failed, try again later");
                        }
                    }));
        }
    }


    @Override
    protected void addSubscription(Disposable disposable) {
        super.addSubscription(disposable);
    }

}
