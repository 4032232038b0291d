/*
 * Loads a page's item by the URL in the launch intent, makes sure its annotations are present,
 * orders them, and then asks the view to build its list. Local storage is tried first; the full
 * item is fetched in the background only when the local item has no annotations, and the result is
 * delivered on the main thread. The view reads the sorted list back through getAnnotation once
 * setupRecyclerView is called.
 */
package com.garsalor.android.ui.annotation;

import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;

import dao.Annotation;
import dao.Item;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnnotationPresenter extends MPresenter<AnnotationContract.View, Garsalor> implements AnnotationContract.Presenter{

    private Item mItem;
    private String pageUrl;
    /**
     * Raw "type" extra, 1 when absent, returned unchanged by type().
     */
    private int itemtype;

    public AnnotationPresenter(AnnotationContract.View view, Garsalor application) {
        super(view, application);
    }

    /*
    * Inherent Methods - iPresenter
    */

    @Override
    public void processIntent(Intent intent) {
        pageUrl = intent.getStringExtra(AnnotationsActivity.ARGS_ITEM);
        itemtype = intent.getIntExtra("type", 1);
        // With an empty URL, or no local item for it, neither branch runs: mItem stays null and
        // setupRecyclerView is never called.
        if (!TextUtils.isEmpty(pageUrl)) {
            mItem = mDataManager.itemDataSource.loadLocalItem(pageUrl);
            if (mItem != null) {
                if (ListUtil.isEmpty(mItem.getAnnotaions())) {
                    addSubscription(mDataManager.itemDataSource.getComplexItemByURL(pageUrl, true)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Item>() {
                                @Override public void call(Item item) {
                                    if (item != null) {
                                        mItem = item;
                                        sortOutAnnotations();
                                    }
                                    // Called whether or not a fresh item came back, so the list is
                                    // still built when the fetch yields null, from the local
                                    // item's unsorted annotations.
                                    mView.setupRecyclerView();
                                }
                            }, new Action1<Throwable>() {
                                @Override public void call(Throwable throwable) {
                                    // On failure the list is still built from the local item,
                                    // unsorted.
                                    mView.setupRecyclerView();
                                }
                            })
                    );
                } else {
                    sortOutAnnotations();
                    mView.setupRecyclerView();
                }
            }
        }
    }

    private void sortOutAnnotations() {
        // Sorts the item's own annotation list in place, so getAnnotation later returns it already
        // ordered. Collections.sort is stable, so type 8 annotations keep their original relative
        // order, as do entries with equal or unparsable tops.
        Collections.sort(mItem.getAnnotaions(), new Comparator<Annotation>() {
            @Override public int compare(Annotation lhs, Annotation rhs) {

                // type 8 annotations come first, the rest are ordered by their "top" position
                if (8 == lhs.getType() && 8 == rhs.getType()) {
                    return 0;
                } else if (8 == lhs.getType()) {
                    return -1;
                } else if (8 == rhs.getType()) {
                    return 1;
                }

                // Both extras should be JSON with a "top" field. One that fails to parse sorts
                // after the parsable ones, so the order stays consistent.
                float leftTop = Float.POSITIVE_INFINITY;
                float rightTop = Float.POSITIVE_INFINITY;
                try {
                    JSONObject leftObect = new JSONObject(lhs.getExtra());
                    // getLong drops any fraction before the value widens to float; tops 120 and
                    // 40.7 become 120 and 40, so the second sorts first.
                    leftTop = leftObect.getLong("top");
                    LogUtil.d("Json extra", leftObect);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject rightObj = new JSONObject(rhs.getExtra());
                    rightTop = rightObj.getLong("top");
                    LogUtil.d("Json extra", rightObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Float.compare(leftTop, rightTop);
            }
        });
    }

    @Override public List<Annotation> getAnnotation() {
        return mItem.getAnnotaions();
    }

    @Override public Item getItem() {
        return mItem;
    }

    @Override public int type() {
        return itemtype;
    }

}
