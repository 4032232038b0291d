/*
 * Keeps the outliner list and the positions of selected items for the list screen, and drives that
 * screen through its View calls. Loading and creating run on observables from the data manager's
 * outliner source, and each subscription is registered with addSubscription. The list is changed
 * only in place and never replaced, because the screen's adapter was given this same instance. The
 * indexes in mSelectRecords must stay in step with that list.
 */
package com.garsalor.android.ui.outliner;

import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.diigobase.util.ListUtil;

import dao.Outliner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OutLinerListPresenter extends MPresenter<OutLinerContract.View, Garsalor> implements OutLinerContract.Presenter {

    private List<Outliner> outlinerList;
    /**
     * Indexes into outlinerList of the items currently marked selected; clearSelect uses them to
     * unmark each one.
     */
    private List<Integer> mSelectRecords = new ArrayList<>();

    public OutLinerListPresenter(OutLinerContract.View view, Garsalor application) {
        super(view, application);
        outlinerList = new ArrayList<>(5);
    }

    @Override
    public void loadData() {
        // Hides the empty view before loading so an earlier empty state does not stay over new
        // results.
        mView.setNoItemStatusView(false);
        Subscription subscription = mDataManager.outlinerDataSource.getOutliners()
                .compose(RxUtil.<List<Outliner>>normalSchedulers())
                .subscribe(new Action1<List<Outliner>>() {
                    @Override
                    public void call(List<Outliner> outliners) {
                        // Success and error both stop the spinner and dismiss the sync progress
                        // bar, so every finished load clears them.
                        mView.setRefreshing(false);
                        // An empty result clears outlinerList and shows the empty view.
                        if (!ListUtil.isEmpty(outliners)) {
                            outlinerList.clear();
                            outlinerList.addAll(outliners);
                            mView.notifyAdapter();
                        } else {
                            outlinerList.clear();
                            mView.notifyAdapter();
                            mView.setNoItemStatusView(true);
                        }
                        mView.dismissSyncProgressBar();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load shows the empty view and the error text but leaves
                        // whatever items the list already held.
                        mView.setNoItemStatusView(true);
                        mView.toast(throwable.getMessage());
                        mView.setRefreshing(false);
                        mView.dismissSyncProgressBar();
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public List<Outliner> getOutlinerList() {
        return this.outlinerList;
    }

    @Override
    public void addOutliner(String title) {
        // An empty or null title is rejected with a toast and the dialog stays open; otherwise the
        // dialog is closed before the create request starts.
        if (TextUtils.isEmpty(title)) {
            mView.toast("title can't be empty");
            return;
        }
        mView.showAddDialog(false);
        Subscription subscription = mDataManager.outlinerDataSource.createOutliner(title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Outliner>() {
                    @Override
                    public void call(Outliner outliner) {
                        // New outliners go to the top, so every stored selection index moves down
                        // by one: selected positions [0, 2] become [1, 3] and still point at the
                        // same items.
                        outlinerList.add(0, outliner);
                        for (int i = 0; i < mSelectRecords.size(); i++) {
                            mSelectRecords.set(i, mSelectRecords.get(i) + 1);
                        }
                        mView.setNoItemStatusView(false);
                        mView.notifyAdapter();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.toast(throwable.getMessage());
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void clearSelect() {
        int size = mSelectRecords.size();
        for (int i = 0; i < size; i++) {
            outlinerList.get(mSelectRecords.get(i)).setIsSelect(false);
        }
        mSelectRecords.clear();
        mView.notifyAdapter();
        mView.setRefreshEnabled(true);
    }

    @Override
    public void onItemLongClick(boolean isInActionMode, int position) {
        // Selection starts only when none is active; a long click during selection changes
        // nothing.
        if (!isInActionMode) {
            mSelectRecords.add(position);
            outlinerList.get(position).setIsSelect(true);
            mView.setRefreshEnabled(false);
            mView.controlActionMode(true);
            mView.notifyAdapter();
        }
    }

    @Override
    public void onItemClick(boolean isInActionMode, int position) {
        Outliner outliner = outlinerList.get(position);
        if (isInActionMode) {
            if (outliner.getIsSelect()) {
                outliner.setIsSelect(false);
                // The cast makes remove drop the value position rather than the element at that
                // index: with records [1, 3], removing 3 leaves [1], whereas remove(3) by index
                // would be out of range.
                mSelectRecords.remove((Integer) position);
                if (mSelectRecords.size() == 0) {
                    mView.controlActionMode(false);
                }
            } else {
                outliner.setIsSelect(true);
                mSelectRecords.add(position);
            }
            mView.notifyItemChanged(position);
        } else {
            mView.startActivity(outliner.getId(), outliner.getTitle());
        }
    }

    @Override
    public void deleteOutliners() {

    }

}
