/*
 * Loads the item named by the intent's "item" extra, keeps its annotations sorted by position, and
 * supplies them and share links to the view. processIntent must run first, because it sets mItem,
 * which getAnnotation, getShareLink and deleteAnnotation dereference. If the stored item has no
 * annotations, the full item is fetched in the background and sorted; once the list is ready,
 * setupRecyclerView is called. getShareLink resolves the link on an io thread and reports to the
 * view on the main thread. deleteAnnotation removes annotations by md5 and then sorts again.
 */
package com.garsalor.diigomodule.ui.annotation;

import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AnnotationPresenter extends MPresenter<AnnotationContract.View> implements AnnotationContract.Presenter {


    private Item mItem;

    /**
     * Defaults to 1 when the intent has no "type" extra. It is only handed back through type().
     */
    private int itemtype;

    public AnnotationPresenter(AnnotationContract.View view) {
        super(view);
    }

    @Override
    public void processIntent(Intent intent) {
        String currentItem = intent.getStringExtra("item");
        itemtype = intent.getIntExtra("type", 1);

        // With an empty item extra, or with no stored item for it, the method returns without
        // calling setupRecyclerView, so the view never builds its list.
        if (TextUtils.isEmpty(currentItem)) {
            return;
        }
        // Loaded synchronously on the calling thread, from the url string carried in the intent.
        mItem = mDataManager.itemDataSource.loadItemBy(currentItem);
        if (mItem == null) return;

        // no local annotations: load the full item before showing the list
        if (ListUtil.isEmpty(mItem.getAnnotaions())) {
            addSubscription(mDataManager.itemDataSource.getComplexItemByURL(currentItem, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Item>() {
                        @Override
                        public void accept(Item item) {
                            if (null != item) {
                                mItem = item;
                                sortOutAnnotations();
                            }
                            // Called even when the fetch returns null. In that case the list is
                            // built from the stored item's annotations.
                            mView.setupRecyclerView();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // On failure the list is still built, from the stored item's
                            // annotation list, which is left unsorted.
                            mView.setupRecyclerView();
                        }
                    }));
        } else {
            sortOutAnnotations();
            mView.setupRecyclerView();
        }


    }

    /**
     * Sorts in place: type 8 entries first, then by position taken from extra JSON: "top", else
     * the part before the first "-" of "location" (e.g. "12-30" gives 12), else "pageIndex". A
     * missing key counts as 0, and an annotation whose extra cannot be parsed sorts after the
     * parsable ones.
     */
    private void sortOutAnnotations() {
        Collections.sort(mItem.getAnnotaions(), new Comparator<Annotation>() {
            @Override
            public int compare(Annotation o1, Annotation o2) {
                // Collections.sort is stable, so two file-type annotations comparing as 0 keep
                // their stored order relative to each other.
                if (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation.ANNOTATION_TYPE_FILE == (o1.getType().intValue()) && com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation.ANNOTATION_TYPE_FILE == (o2.getType().intValue())) {
                    return 0;
                } else {
                    if (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation.ANNOTATION_TYPE_FILE == ((o1.getType().intValue()))) {
                        return -1;
                    } else if (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation.ANNOTATION_TYPE_FILE == ((o2.getType().intValue()))) {
                        return 1;
                    }
                }
                // These default to 0 when none of the three keys is present. Such annotations tie
                // with any annotation whose position is also 0.
                float value1 = 0f;float value2 = 0f;
                double rectValue1 = 0;double rectValue2 = 0;
                boolean bad1 = false;boolean bad2 = false;
                try {
                    JSONObject extra1 = new JSONObject(o1.getExtra());
                    if (!extra1.isNull("top")) {
                        // getLong truncates a fractional value. For example, a top of 12.7
                        // compares as 12.
                        value1 = (float) extra1.getLong("top");
                    } else if (!extra1.isNull("location")) {
                        // A location with no "-" uses the whole string. A non-numeric part throws
                        // and marks the annotation as unparsable.
                        value1 = Float.valueOf(String.valueOf(extra1.getString("location")).split("-")[0]);
                    }else if(!extra1.isNull("pageIndex")){
                        value1 = (float) extra1.getLong("pageIndex");
                        // The second rect entry must be a JSON double; an integer value fails the
                        // cast and the annotation counts as unparsable.
                        rectValue1 = (double)extra1.getJSONArray("rect").get(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bad1 = true;
                }
                try {
                    JSONObject extra2 = new JSONObject(o2.getExtra());
                    if (!extra2.isNull("top")) {
                        value2 = (float) extra2.getLong("top");
                    } else if (!extra2.isNull("location")) {
                        value2 = Float.valueOf(String.valueOf(extra2.getString("location")).split("-")[0]);
                    }else if(!extra2.isNull("pageIndex")){
                        value2 = (float) extra2.getLong("pageIndex");
                        rectValue2 = (double)extra2.getJSONArray("rect").get(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bad2 = true;
                }
                if (bad1 || bad2) {
                    // Example: if only o1 fails, the result is 1, so o1 goes after o2. If both
                    // fail, the result is 0 and their order is kept.
                    return bad1 == bad2 ? 0 : (bad1 ? 1 : -1);
                }
                // Example: {"top":120} against {"location":"45-60"} compares 120 with 45, so the
                // second annotation sorts first.
                if (value1 > value2) {
                    return 1;
                } else if (value1 == value2) {
                    // Equal positions: the larger rect value sorts first; equal rect values
                    // compare as 0.
                    if(rectValue1>rectValue2){
                        return -1;
                    }else if(rectValue1<rectValue2){
                        return  1;
                    }
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public List<Annotation> getAnnotation() {
        return mItem.getAnnotaions();
    }

    @Override
    public Item getItem() {
        return mItem;
    }

    @Override
    public void getShareLink(final String showTitle) {
        // The link is looked up inside the subscription on an io thread. A successful link reaches
        // the view 400 ms later, on the main thread.
        addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String realUrl = mDataManager.itemDataSource.getShareLink(mItem.getUrl());
                if (TextUtils.isEmpty(realUrl)) {
                    // An empty link is turned into an error so that the failure branch runs
                    // instead of a share dialog with no link.
                    e.onError(new Throwable());
                } else {
                    e.onNext(realUrl);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .delay(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // A null or empty title falls back to the item title; the share dialog
                        // adds the link after it.
                        if (TextUtils.isEmpty(showTitle))
                            mView.showShareDialog(mItem.getTitle(), s);
                        else
                            mView.showShareDialog(showTitle, s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the view clears the selection and closes the action mode,
                        // through the activity's controlActionMode.
                        mView.toast("Share link generation failed, try again later");
                        mView.controlActionMode(true);
                    }
                }));
    }

    @Override
    public int type() {
        return itemtype;
    }

    @Override
    public void deleteAnnotation(List<String> md5list) {
        for(String s: md5list) {
            // Null or empty md5 values are skipped, so selections without an md5 are ignored.
            if(!TextUtils.isEmpty(s)) {
                mDataManager.annotationDataSource.deleteAnnotation(s);
            }
        }
        // deleting resets the item's annotation list (read again in storage order): sort it again
        sortOutAnnotations();
    }

}
