/*
 * Shows one paged list of library items of the type passed in its arguments, and passes every
 * gesture and bus event to a LibraryPresenter, which owns the data and calls back through the
 * LibraryContract.View methods here. onCreateViewBase binds the views, creates the presenter,
 * gives it the arguments, builds the adapter over the presenter's own list object and then asks
 * for the first page, so the adapter and the presenter share one list. Swipe-to-refresh,
 * scroll-to-end paging, item clicks and the action-mode buttons each become a presenter call. The
 * presenter answers by toggling refresh, load-more flags and the empty view, and its subscriptions
 * are released in onDestroy.
 */
package com.garsalor.diigomodule.ui.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.DLinearLayoutManager;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;
import com.garsalor.diigobase.widget.recyclerview.OnScrollListener;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.event.FirstSyncEvent;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;
import com.garsalor.diigomodule.ui.home.CurrentFragment;
import com.garsalor.diigomodule.ui.home.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the contract's view, the target for refresh and endless-scroll callbacks, the card
 * touch callback and the CurrentFragment whose selection, action and volume-scroll methods are
 * implemented below.
 */
public class LibraryFragment extends BaseFragment<MainActivity> implements LibraryContract.View, SwipeRefreshLayout.OnRefreshListener,
        OnCardItemTouchCallBack, OnLoadMoreCallBack, CurrentFragment {
    /**
     * Bundle key for the int item-type code: newInstance writes it, and both processType in the
     * presenter and setupRecyclerView read it back.
     */
    public static final String ARGS_ITEMS_TYPE = "ARGS_ITEMS_TYPE";
    private LibraryAdapter mAdapter;
    private LibraryContract.Presenter mPresenter;
    /**
     * Calls loadMore on this fragment; the presenter steers its isLoading and isLoadFinish flags
     * through isLoadMore and isLoadMoreFinish.
     */
    private OnScrollListener endlessRecyclerViewScrollListener;
    private RecyclerView mRecyclerView;
    /**
     * Created on the first network alert and reused for every later one.
     */
    private Snackbar mSnackbar;
    private ScrollChildSwipeRefreshLayout mRefreshLayout;
    private View emptyContentView;
    private TextView emptyWordingTextView;

    /**
     * Stores the type code in the fragment arguments so that onCreateViewBase can read it through
     * getArguments().
     */
    public static LibraryFragment newInstance(int itemsType) {
        Bundle args = new Bundle();
        args.putInt(ARGS_ITEMS_TYPE, itemsType);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_library;
    }

    /**
     * Binds the view fields only when rootView exists; otherwise they stay null.
     */
    private void stepViews() {
        if (rootView != null) {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.library_rv);
            mRefreshLayout = (ScrollChildSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            emptyContentView = rootView.findViewById(R.id.emptycontent);
            emptyWordingTextView = (TextView) rootView.findViewById(R.id.empty_wording_textView);
        }
    }

    /**
     * Order matters: the presenter must get the type from processType before setupRecyclerView
     * builds the adapter over getLibraries() and checks the annotated flag. fetchData runs last,
     * so its result reaches an adapter and a refresh layout that are already wired.
     */
    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        stepViews();
        mPresenter = new LibraryPresenter(this);
        mPresenter.processType(getArguments());
        setupRecyclerView();
        setupSwipeRefreshView();
        mPresenter.fetchData();
    }

    private void setupSwipeRefreshView() {
        mRefreshLayout.setOnRefreshListener(this);
        // The RecyclerView is the child whose scroll state the refresh layout consults before it
        // allows a pull.
        mRefreshLayout.setScrollUpChild(mRecyclerView);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_clr));
    }

    private void setupRecyclerView() {
        endlessRecyclerViewScrollListener = new OnScrollListener(this);
        // Passes the presenter's list object itself; the presenter mutates it and then calls the
        // notify methods of this fragment.
        mAdapter = new LibraryAdapter(mActivity, mPresenter.getLibraries());
        // Only the annotated type shows highlights. Every type hides the time, and load-more stays
        // off until the presenter turns it on after a full page.
        if (Constants.LIBRARY_TYPE_ANNOTATED == getArguments().getInt(ARGS_ITEMS_TYPE)) {
            mAdapter.setShowHighlights(true);
        }
        mAdapter.setShowTime(false);
        mAdapter.setCardItemTouchCallBack(this);
        mAdapter.setLoadMore(false);
        // The adapter asks this callback for the activity's action-mode flag, which is read afresh
        // on each call.
        mAdapter.tagTouchCallBack = new LibraryAdapter.OnTagTouchCallBack() {
            @Override
            public Boolean getActionModeSatus() {
                return mActivity.isInActionMode;
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        DLinearLayoutManager mLayoutManager = new DLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
    }


    /**
     * The presenter uses the activity's action-mode flag to decide whether a click toggles
     * selection or opens the item.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        mPresenter.onItemClick(null, mActivity.isInActionMode, position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position) {
        mPresenter.onItemLongClick(mActivity.isInActionMode, position);
    }

    /**
     * Returns -1 for every id, so this callback never reports a selected index.
     */
    @Override
    public Integer getSelectIndex(Long id) {
        return -1;
    }

    @Override
    public void loadMore() {
        mPresenter.loadMore();
    }

    /**
     * Both the sync-finished event and the list-changed event are handled on the main thread and
     * reload from page 0, because notifyList clears the list and starts fetchData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void firstSyncEvent(FirstSyncEvent event) {
        mPresenter.notifyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyList(NotifyListEvent event) {
        mPresenter.notifyList();
    }

    /**
     * Lets the presenter choose between redrawing one matching row and reloading the whole list,
     * depending on the current type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItem(UpdateListItemEvent event) {
        mPresenter.processEvent(event);
    }

    /**
     * Starts the intent only when at least one activity resolves it. With no share target the call
     * does nothing, so no ActivityNotFoundException is raised.
     */
    private void showShareDialog(Intent intent) {
        PackageManager manager = mActivity.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0x10000);
        if (info.isEmpty()) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Swipe gesture: the presenter resets to page 0, starts a new sync and fetches.
     */
    @Override
    public void onRefresh() {
        mPresenter.refreshData();
    }

    private void tryDestoyWeb() {
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setRefreshEnabled(boolean status) {
        mRefreshLayout.setEnabled(status);
    }

    /**
     * Both changes are posted to the layout's queue instead of applied inline. Turning the spinner
     * off waits 1500 ms, so it stays visible for 1.5 seconds after the presenter reports that a
     * load has ended.
     */
    @Override
    public void setRefreshing(boolean status) {
        if (status) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                }
            });

        } else {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 1500);

        }
    }

    @Override
    public void isShowLoadMore(boolean status) {
        mAdapter.setLoadMore(status);
    }

    /**
     * Sets the scroll listener's flag directly; the presenter sets it to the opposite of whether
     * load-more is shown.
     */
    @Override
    public void isLoadMoreFinish(boolean isFinish) {
        endlessRecyclerViewScrollListener.isLoadFinish = isFinish;
    }

    /**
     * Set true by the presenter's loadMore, and false when a load succeeds or fails.
     */
    @Override
    public void isLoadMore(boolean status) {
        endlessRecyclerViewScrollListener.isLoading = status;
    }

    @Override
    public void showNoMoreItemsView(boolean status) {
        mAdapter.isNoMoreStatus = status;
    }

    /**
     * The wording changes only when the view is shown. A type not listed in the switch, such as
     * the all-items code that fetchData passes when hiding, leaves the previous text in place.
     */
    @Override
    public void setNoItemStatusView(boolean visibility, int type) {
        if (visibility) {
            switch (type) {
                case Constants.LIBRARY_TYPE_PDF:
                    emptyWordingTextView.setText(R.string.wording_add_pdf);
                    break;
                case Constants.LIBRARY_TYPE_IMAGE:
                case Constants.LIBRARY_TYPE_BOOKMARK:
                    emptyWordingTextView.setText(R.string.wording_add_one_first);
                    break;
                case Constants.LIBRARY_TYPE_READLATER:
                    emptyWordingTextView.setText(R.string.wording_read_later_one);
                    break;
                case Constants.LIBRARY_TYPE_ANNOTATED:
                    emptyWordingTextView.setText(R.string.wording_annotate_one);
                    break;
                case Constants.LIBRARY_TYPE_NOTE:
                    emptyWordingTextView.setText(R.string.wording_add_note);
                    break;
            }
            emptyContentView.setVisibility(View.VISIBLE);
        } else
            emptyContentView.setVisibility(View.GONE);
    }

    @Override
    public void setActionModeSelectCount(int selectCount) {
        mActivity.setSelectCount(selectCount);
    }

    @Override
    public void dismissSyncProgressBar() {
        mActivity.dismissSyncProgressBar();
    }

    /**
     * Builds a plain-text ACTION_SEND intent that carries the title and URL lines assembled by the
     * presenter.
     */
    @Override
    public void showShareDialog(String urls) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, urls);
        intent.setType("text/plain");
        showShareDialog(intent);
    }

    /**
     * Hands the URL to the service singleton, then exits the app through the activity stack
     * manager.
     */
    @Override
    public void openGarsalorUrl(String urlString) {
        GarsalorServiceimpl.getInstance().openUrl(urlString);
        ActivityStackManager.getInstance().exitAPP(getActivity());
    }

    @Override
    public void controlActionMode(boolean status) {
        if (status) {
            mActivity.startActionMode();
        } else {
            mActivity.cancelActionMode();
        }
    }

    /**
     * The dismiss action refers to the field, so it closes the same snackbar that is shown on each
     * call.
     */
    @Override
    public void showNetWorkAlert() {
        if (mSnackbar == null) {
            mSnackbar = mActivity.makeSnackbar();
            mSnackbar.setText(R.string.check_network);
            mSnackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar.dismiss();
                }
            });
        }
        mSnackbar.show();
    }

    @Override
    public void startLoadService(String urlString) {
    }

    /**
     * Stops the spinner at once instead of using the delayed post in setRefreshing. The null check
     * covers a pause that happens before the views were bound.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.destroyDrawingCache();
            mRefreshLayout.clearAnimation();
        }
    }


    /**
     * Releases the presenter's subscriptions and its single-thread executor before the base
     * teardown. The null check covers a destroy that happens before onCreateViewBase ran.
     */
    @Override
    public void onDestroy() {
        LogUtil.d("test", "onDestroy() fragment");
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void clearSelection() {
        mPresenter.clearSelect();
    }

    /**
     * Acts only while the fragment is visible. It scrolls by the list's height minus the selected
     * view's height; for example, a 1200 px list with a 200 px selected view scrolls 1000 px,
     * upward when the top key is pressed.
     */
    @Override
    public void volumeScrollAction(boolean isVolumeTop, int selectedViewHeight) {
        if (this.isVisible()) {
            int scrollAmount = mRecyclerView.getMeasuredHeight() - selectedViewHeight;
            if (isVolumeTop) {
                mRecyclerView.scrollBy(0, -scrollAmount);
            } else {
                mRecyclerView.scrollBy(0, scrollAmount);
            }
        }
    }

    /**
     * deleteItems collects the selected items from the presenter's records and clears them itself,
     * so it is called before action mode closes.
     */
    @Override
    public void deleteAction() {
        mPresenter.deleteItems();
        mActivity.cancelActionMode();
        controlActionMode(false);
    }

    /**
     * editItem opens the editor only when exactly one item is selected; action mode closes in
     * every case.
     */
    @Override
    public void editAction() {
        mPresenter.editItem();
        mActivity.cancelActionMode();
        controlActionMode(false);
    }

    @Override
    public void addItemAction() {

    }

    /**
     * shareItems builds the text and clears the selection before the share intent starts, then
     * action mode closes.
     */
    @Override
    public void shareItemAction() {
        mPresenter.shareItems();
        mActivity.cancelActionMode();
        controlActionMode(false);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    public boolean isUseIOC() {
        return false;
    }
}
