/*
 * Keeps the outliner list and the current multi-select state for the list screen, loads and
 * changes them through mDataManager.outlinerDataSource, and tells the view what to redraw. Each
 * data call runs on the io scheduler, delivers its result on the main thread and is registered
 * with addSubscription. outlinerList is the same object the adapter displays, so every change is
 * followed by notifyAdapter or notifyItemChanged. mSelectRecords holds the positions of the
 * selected items and must stay in step with each item's isSelect flag; adding an item at the top
 * shifts those positions, and clearSelect resets both.
 */
package com.garsalor.diigomodule.ui.outliner;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OutLinerListPresenter extends MPresenter<OutLinerContract.View> implements OutLinerContract.Presenter {
    /**
     * Never replaced, only cleared and refilled, because the adapter holds this reference.
     */
    private List<Outliner> outlinerList = new ArrayList<>(5);
    /**
     * Positions into outlinerList, in the order the items were selected; shareOutliners writes its
     * lines in this order.
     */
    private List<Integer> mSelectRecords = new ArrayList<>();

    public OutLinerListPresenter(OutLinerContract.View resource) {
        super(resource);
    }

    @Override
    public void loadData() {
        // The empty view is hidden while loading and is shown again only if the result is empty or
        // the load fails.
        mView.setNoItemStatusView(false);
        addSubscription(mDataManager.outlinerDataSource.getOutliners()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Outliner>>() {
            @Override
            public void accept(List<Outliner> gtLocals) {
                OutLinerContract.View view = mView;
                view.setRefreshing(false);
                // An empty or null result clears the previously loaded items and shows the
                // empty view.
                if (!ListUtil.isEmpty(gtLocals)) {
                    outlinerList.clear();
                    outlinerList.addAll(gtLocals);
                    mView.notifyAdapter();
                } else {
                    outlinerList.clear();
                    mView.notifyAdapter();
                    mView.setNoItemStatusView(true);
                }
                // The error branch dismisses the sync progress bar as well.
                mView.dismissSyncProgressBar();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                mView.setNoItemStatusView(true);
                mView.toast(throwable.getMessage());
                mView.setRefreshing(false);
                mView.dismissSyncProgressBar();
            }
        }));
    }

    @Override
    public void loadPrefixId() {
        // Both consumers do nothing, so neither outcome reaches the view.
        addSubscription(mDataManager.outlinerDataSource.loadClientIdPre().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
    }

    @Override
    public List<Outliner> getOutlinerList() {
        return this.outlinerList;
    }

    @Override
    @SuppressLint("CheckResult")
    public void addOutliner(String title) {
        // An empty or null title is refused with a toast, and the dialog stays open with what was
        // typed.
        if (TextUtils.isEmpty(title)) {
            mView.toast("title can't be empty");
        } else {
            // The dialog closes before the create call returns, so a failed create only shows a
            // toast.
            mView.showAddDialog(false);
            addSubscription(mDataManager.outlinerDataSource.createOutliner(title).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Outliner>() {
                        @Override
                        public void accept(Outliner outliner) {
                            // New outliners go to the top. Any stored positions in mSelectRecords
                            // are shifted by one to match.
                            outlinerList.add(0, outliner);
                            // For example, selected positions [0, 2] become [1, 3] and still point
                            // at the same outliners.
                            for (int i = 0; i < mSelectRecords.size(); i++) {
                                mSelectRecords.set(i, mSelectRecords.get(i) + 1);
                            }
                            mView.setNoItemStatusView(false);
                            mView.notifyAdapter();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            mView.toast(throwable.getMessage());
                        }
                    }));
        }
    }

    @Override
    public void deleteOutliners() {

    }

    @Override
    public void shareOutliners() {
        // The selected outliners are taken before clearSelect drops their positions. Each one's
        // share link is loaded in turn, and all are shared at once as "title\nlink\n" lines.
        final List<Outliner> selected = new ArrayList<>();
        for (Integer position : mSelectRecords) {
            selected.add(outlinerList.get(position));
        }
        clearSelect();
        List<Observable<String>> links = new ArrayList<>();
        // concat subscribes to the link calls one after another, so shareLinks comes back in the
        // same order as selected, and toList waits for all of them.
        for (Outliner outliner : selected) {
            links.add(mDataManager.outlinerDataSource.getShareLink(outliner.getId().intValue()));
        }
        addSubscription(Observable.concat(links).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> shareLinks) {
                        // With two selected outliners A and B whose links are la and lb, the text
                        // becomes A, newline, la, newline, B, newline, lb, newline.
                        String text = "";
                        for (int i = 0; i < shareLinks.size(); i++) {
                            text = text + selected.get(i).getTitle() + "\n" + shareLinks.get(i) + "\n";
                        }
                        mView.showShareDialog(text);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure in any link call drops the whole share, and the selection has
                        // already been cleared by then.
                        mView.toast(throwable.getMessage());
                    }
                }));
    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void clearSelect() {
        // Unflags each recorded item before forgetting the positions, then turns pull-to-refresh
        // back on after onItemLongClick turned it off.
        int size = mSelectRecords.size();
        for (int i = 0; i < size; i++) {
            outlinerList.get(mSelectRecords.get(i)).setIsSelect(false);
        }
        mSelectRecords.clear();
        mView.notifyAdapter();
        mView.setRefreshEnabled(true);
    }

    @Override
    public void onItemLongClick(boolean actionMode, int position) {
        // A long click while already in action mode does nothing. Otherwise the pressed item
        // becomes the first selection, and refresh is disabled while positions are recorded,
        // because loadData would replace the items they point at.
        if (!actionMode) {
            mSelectRecords.add(position);
            outlinerList.get(position).setIsSelect(true);
            mView.setRefreshEnabled(false);
            mView.controlActionMode(true);
            mView.notifyAdapter();
        }
    }

    @Override
    public void onItemClick(boolean actionMode, int position) {
        Outliner outliner = outlinerList.get(position);
        if (actionMode) {
            if (outliner.getIsSelect()) {
                outliner.setIsSelect(false);
                // Boxing makes remove drop the matching value rather than the entry at index
                // position; when no selection remains, action mode is asked to end.
                mSelectRecords.remove(Integer.valueOf(position));
                if (mSelectRecords.size() == 0) {
                    mView.controlActionMode(false);
                }
            } else {
                outliner.setIsSelect(true);
                mSelectRecords.add(position);
            }
            // Only this row is redrawn, since just one flag changed.
            mView.notifyItemChanged(position);
        } else {
            // Outside action mode, a click opens the outliner with its id and title.
            mView.startActivity(outliner.getId(), outliner.getTitle());
        }

    }
}
