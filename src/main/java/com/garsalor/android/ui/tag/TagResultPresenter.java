/*
 * Fetches the locally stored items for one tag through an Rx pipeline, appends them to the list
 * the screen's adapter shows, and reports the count and state back to the View. The bookmark URLs
 * from each non-empty result go to LoadContentService. A tapped row opens a reader, note, image or
 * PDF screen chosen by the item's type. setKeyWord has to run before fetchData, since the query
 * reads the stored keyword.
 */
package com.garsalor.android.ui.tag;

import android.content.Intent;
import android.os.Bundle;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.image.ImageActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.PDFActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.diigobase.util.ListUtil;

import dao.Item;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class TagResultPresenter extends MPresenter<TagResultContract.View, Garsalor> implements TagResultContract.Presenter {
    private String currentKeyWord;
    private List<Item> mLibraries = new ArrayList<>();

    public TagResultPresenter(TagResultContract.View view, Garsalor app) {
        super(view, app);
    }

    @Override
    public void fetchData() {
        mView.showProgress(true);
        // The query runs on subscription, on whatever threads RxUtil.normalSchedulers picks, and
        // the subscription is handed to addSubscription.
        addSubscription(Observable.create(new Observable.OnSubscribe<List<? extends Item>>() {
            @Override
            public void call(Subscriber<? super List<? extends Item>> subscriber) {
                subscriber.onNext(mDataManager.itemDataSource.loadLocalItemsByTag(currentKeyWord));
                subscriber.onCompleted();

            }
        }).compose(RxUtil.<List<? extends Item>>normalSchedulers()).
                subscribe(new Action1<List<? extends Item>>() {
                    @Override
                    public void call(List<? extends Item> items) {
                        mView.showProgress(false);
                        processData(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error message is shown as a toast, and the progress bar
                        // is still hidden.
                        mView.toast(throwable.getMessage());
                        mView.showProgress(false);
                    }
                }));
    }

    private void processData(List<? extends Item> items) {
        if (!ListUtil.isEmpty(items)) {
            startDownLoadService(items);
            // Items are appended rather than replaced, so mLibraries stays the one list the
            // adapter shows.
            mLibraries.addAll(items);
            mView.showNoMoreItemsView(true);
            mView.notifyDataSetChanged();
        } else {
            mView.setEmptyViewShown(true);
        }

        // This runs for both outcomes, so an empty result still sets a title, with a count of 0.
        mView.setTitleCount(mLibraries.size());
    }

    private void startDownLoadService(List<? extends Item> items) {
        Intent intent = LoadContentService.newIntent(mGarsalor, false);
        Bundle bundle = new Bundle();
        ArrayList<String> urls = new ArrayList<>();
        // Only bookmark items are collected, and the service is started even when no item is a
        // bookmark and the list stays empty.
        for(Item item : items) {
            if (item.getItemType().equals("bookmark")) {
                urls.add(item.getUrl());
            }
        }
        bundle.putStringArrayList("ARGS_ITEMS", urls);
        intent.putExtras(bundle);
        mGarsalor.startService(intent);
    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    @Override
    public void setKeyWord(String keyWord) {
        currentKeyWord =  keyWord;
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onItemClick(int position) {
        // An image or image_attachment item opens with a one-element list that holds its link id
        // as a string. Types other than bookmark, note, image, image_attachment and pdf fall
        // through, and no screen opens.
        Item mItem = mLibraries.get(position);
        if (mItem.getItemType().equals("bookmark")) {
            mView.startActivity(ReadActivity.newIntent(mItem.getUrl(), false), ReadActivity.class, false);
        } else if (mItem.getItemType().equals("note")) {
            mView.startActivity(NoteActivity.newIntent(mItem.getLink_id(), false), NoteActivity.class, false);
        } else if (mItem.getItemType().equals("image") ||
                mItem.getItemType().equals("image_attachment")) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(String.valueOf(mItem.getLink_id()));
            mView.startActivity(ImageActivity.newIntent(urls), ImageActivity.class, false);
        } else if (mItem.getItemType().equals("pdf")) {
            mView.startActivity(PDFActivity.newIntent(mItem.getUrl()), PDFActivity.class, false);
        }
    }
}
