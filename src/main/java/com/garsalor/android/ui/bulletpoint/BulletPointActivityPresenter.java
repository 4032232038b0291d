/*
 * Fetches every bullet of one outliner through the data manager and indexes them by parent id, so
 * each nesting level can be read on its own. processIntent must run before loadData or
 * refreshData, since both read the stored outliner id. loadData drives the activity view directly.
 * refreshData rebuilds the index and posts the outcome on the default EventBus, where the
 * fragments re-read their level. getBulletPoints serves those levels from the shared map and fills
 * in each item's child count from it.
 */
package com.garsalor.android.ui.bulletpoint;

import android.support.annotation.NonNull;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.android.event.UpdateBulletEvent;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;
import com.garsalor.rest.model.BulletPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class BulletPointActivityPresenter extends MPresenter<BulletPointActivityContract.View, Garsalor>implements BulletPointActivityContract.Presenter{
    /**
     * The outliner whose bullets are fetched; it stays 0 until processIntent is called.
     */
    private long outlinerId;

    /**
     * Maps a parent client id to its children, sorted by position. generateMap builds it from
     * bulletPointWrapperList, and getBulletPoints hands out the lists held here.
     */
    private HashMap<Long,List<BulletPointWrapper>> bulletPointsMap = new HashMap<>();
    /**
     * Flat list of every fetched bullet; generateMap groups this list.
     */
    private List<BulletPointWrapper> bulletPointWrapperList = new ArrayList<>();

    public BulletPointActivityPresenter(BulletPointActivityContract.View view , Garsalor app){
        super(view,app);
    }

    @Override
    public void processIntent(long outLinerId) {
        outlinerId = outLinerId;
    }

    @Override
    public void loadData() {
        mView.showProgressBar(true);

        addSubscription(mDataManager.bulletDataSource.getBullets(outlinerId,false)
                .compose(RxUtil.normalSchedulers())
                .subscribe(new Action1<List<BulletPointWrapper>>() {
                    @Override
                    public void call(List<BulletPointWrapper> bulletPointWrappers) {
                        if(!ListUtil.isEmpty(bulletPointWrappers)){
                            // The flat list must be filled before generateMap is called, because
                            // generateMap reads only that list.
                            bulletPointWrapperList.addAll(bulletPointWrappers);

                            generateMap();
                            mView.showEmptyView(false);
                        } else {
                            mView.showEmptyView(true);
                        }
                        mView.showProgressBar(false);
                        // This runs on the empty path and the error path too, so the top-level
                        // fragment is added after every load. That gives the back stack the first
                        // entry that the activity's onBackPressed counts.
                        mView.showTopBulletPoints();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error message depends on network state: with a connection the literal
                        // text is shown, and without one the check-network string resource is
                        // shown.
                        if(NetWorkUtil.isNetWorkAvailable(mGarsalor)){
                            mView.toast("can't load data, please try again later.");
                        } else {
                            mView.toast(R.string.check_network);
                        }
                        mView.showProgressBar(false);
                        mView.showTopBulletPoints();
                    }
                }));
    }

    @Override
    public List<BulletPointWrapper> getBulletPoints(@NonNull long parentId) {
        // Returns the map's own list, not a copy; the fragment presenter copies its contents into
        // its own list.
        List<BulletPointWrapper> list = bulletPointsMap.get(parentId);
        if(!ListUtil.isEmpty(list)){
            //update child count.
            for(BulletPointWrapper bp : list){
                // A child count is set only for items that have a map entry, that is, items that
                // are some bullet's parent. For example, an item with id 7 gets childCount 3 when
                // three bullets name 7 as their parent.
                if(bulletPointsMap.containsKey(bp.bulletPoint.bullet_client_id)){
                    bp.childCount = bulletPointsMap.get(bp.bulletPoint.bullet_client_id).size();
                }
            }
        } else {
            // A parent with no children, or an unknown id, yields a new empty list rather than
            // null, so callers can use the result without a null check.
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public void refreshData() {
        addSubscription(mDataManager.bulletDataSource.getBullets(outlinerId,true)
                .compose(RxUtil.normalSchedulers())
                .subscribe(new Action1<List<BulletPointWrapper>>() {
                    @Override
                    public void call(List<BulletPointWrapper> bulletPointWrappers) {
                        // Both structures are emptied before the new result is stored, so bullets
                        // missing from the new result drop out. An empty result leaves the map
                        // empty, and every level then reads an empty list.
                        bulletPointWrapperList.clear();
                        bulletPointsMap.clear();
                        if(!ListUtil.isEmpty(bulletPointWrappers)){
                            bulletPointWrapperList.addAll(bulletPointWrappers);
                            generateMap();
                        }
                        // Posted after the map is rebuilt, so subscribers that call
                        // getBulletPoints see the new data; true marks success, and the error path
                        // posts false.
                        EventBus.getDefault().post(new UpdateBulletEvent(true));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        EventBus.getDefault().post(new UpdateBulletEvent(false));
                    }
                }));
    }

    /**
     * Groups each bullet under its parent_client_id and creates a parent's list the first time
     * that parent is seen. The list is sorted again after each insertion.
     */
    private void generateMap(){
        for(BulletPointWrapper bp : bulletPointWrapperList){
            BulletPoint bulletPoint = bp.bulletPoint;
            if(bulletPointsMap.containsKey(bulletPoint.parent_client_id)){
                List<BulletPointWrapper> list = bulletPointsMap.get(bulletPoint.parent_client_id);
                list.add(bp);
                sortList(list);
            } else {
                List<BulletPointWrapper> list = new ArrayList<>();
                list.add(bp);
                bulletPointsMap.put(bulletPoint.parent_client_id,list);
                sortList(list);
            }
        }
    }
    private void sortList(List<BulletPointWrapper> list){
        Collections.sort(list, new Comparator<BulletPointWrapper>() {
            @Override
            public int compare(BulletPointWrapper lhs, BulletPointWrapper rhs) {
                // Sorts by ascending position. For positions 1.5 and 2.0, 1.5 > 2.0 is false and
                // equals is false, giving -1, so 1.5 comes first.
                return lhs.bulletPoint.position.doubleValue() > rhs.bulletPoint.position.doubleValue() ? 1 : (lhs.bulletPoint.position.equals(rhs.bulletPoint.position) ? 0 : -1);
            }
        });
    }
}
