/*
 * Loads stored items that match a tag and item type, and routes taps on them. fetchData runs the
 * query on the io scheduler and delivers the result on the main thread. processData then appends
 * the result to mLibraries, which the activity's adapter displays, and updates the view.
 * onItemClick picks the screen to open from the item's type string. setKeyWord must be called
 * before fetchData, because the query reads currentKeyWord.
 */
package com.garsalor.diigomodule.ui.tag;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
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

public class TagResultPresenter extends MPresenter<TagResultContract.View> implements TagResultContract.Presenter {

    /**
     * Created once and only appended to, so the reference returned by getLibraries stays the list
     * being shown.
     */
    private List<Item> mLibraries = new ArrayList<>();

    /**
     * current Key Word
     */
    private String currentKeyWord;
    /**
     * current item type
     */
    private String itemType;

    public TagResultPresenter(TagResultContract.View view, String type) {
        super(view);
        this.itemType = type;
    }


    @Override
    @SuppressLint("CheckResult")
    public void fetchData() {

        mView.showProgress(true);

        addSubscription(Observable.create(new ObservableOnSubscribe<List<? extends Item>>() {
            @Override
            public void subscribe(ObservableEmitter<List<? extends Item>> e) throws Exception {

                // Runs inside subscribe, so on the io thread; an exception thrown here reaches the
                // error consumer instead of the main-thread one.
                List<? extends Item> itemList = mDataManager.itemDataSource.loadLocalItemsByTag(currentKeyWord, itemType);

                // Emits exactly one list, then completes. If the query returned null, RxJava's
                // emitter would turn it into an error, so the error consumer would show a toast.
                e.onNext(itemList);
                e.onComplete();

            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<? extends Item>>() {
                    @Override
                    public void accept(List<? extends Item> items) throws Exception {


                        // Progress is hidden before processing, on both the empty and the
                        // non-empty path.
                        mView.showProgress(false);

                        processData(items);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the message is shown and progress hidden; the list,
                        // title and empty view stay as they were.
                        mView.toast(throwable.getMessage());
                        mView.showProgress(false);
                    }
                }));
    }

    /**
     *  processData
     * @param items
     */
    private void processData(List<? extends Item> items) {

        // A non-empty batch is appended, the no-more flag set and the adapter refreshed; otherwise
        // only the empty view is shown. The title always uses the total size, e.g. 3 items
        // appended to an empty list give "3 results".
        if (!ListUtil.isEmpty(items)) {

            //start download service
            startDownLoadService(items);

            //add new list to old library list
            mLibraries.addAll(items);

            //no more items to load
            mView.showNoMoreItemsView(true);

            //set notify
            mView.notifyDataSetChanged();
        } else {

            //show empty view
            mView.setEmptyViewShown(true);
        }

        //update title count
        mView.setTitleCount(mLibraries.size());
    }

    /**
     * start download service
     *
     * @param items
     */
    private void startDownLoadService(List<? extends Item> items) {

    }

    @Override
    public void setKeyWord(String keyword) {
        this.currentKeyWord = keyword;
    }

    @Override
    public void loadMore() {

    }

    @Override
    public List<Item> getLibraries() {
        return mLibraries;
    }

    @Override
    public void onItemClick(int currentIndex) {

        // currentIndex must lie inside mLibraries, or get throws.
        Item item = mLibraries.get(currentIndex);

        // Dispatches on the type string: bookmark opens its URL, note, image, pdf and kindle each
        // start their own activity, and any other type does nothing.
        if (item.getItemType().equals("bookmark")) {
            mView.openGarsalorUrl(item.getUrl());

        } else if (item.getItemType().equals("note")) {

            Intent mIntent = NoteActivity.newIntent(item.getLink_id(), false);
            mView.startActivity(mIntent, NoteActivity.class, false);

        } else if (item.getItemType().equals("image") || item.getItemType().equals("image_attachment")) {

            // ImageActivity takes a list of ids; here it holds only the tapped item's link id as
            // text, e.g. link id 42 gives ["42"].
            ArrayList<String> items = new ArrayList<>();
            String id = String.valueOf(item.getLink_id());
            items.add(id);

            Intent mIntent = ImageActivity.newIntent(items);
            mView.startActivity(mIntent, ImageActivity.class, false);

        } else if (item.getItemType().equals("pdf")) {
            Intent mIntent = PDFActivity.newIntent(item.getUrl());
            mView.startActivity(mIntent, PDFActivity.class, false);

        } else if (item.getItemType().equals("kindle")) {

            Intent mIntent = AnnotationsActivity.newIntent(item.getUrl(), 1);
            // Marks the annotations screen as opened from the kindle entry.
            mIntent.putExtra("isFromKindleMain", true);
            mView.startActivity(mIntent, AnnotationsActivity.class, false);
        }

    }
}
