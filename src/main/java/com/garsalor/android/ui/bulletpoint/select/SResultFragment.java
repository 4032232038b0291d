/*
 * Shows keyword search results in SelectBMActivity's result frame and lets one item be picked for
 * the outliner. It builds an SResultPresenter and an adapter over the presenter's list, the same
 * way LibraryFragment does. It receives SearchEvent and ClearSearchEvent from the activity's
 * search box. A search resets the presenter and then fetches the first page. Scrolling loads more
 * pages, and a click updates the item and closes the screen. Network, progress and tip views are
 * shown only when the presenter asks for them.
 */
package com.garsalor.android.ui.bulletpoint.select;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.SelectBMAdapter;
import com.garsalor.android.event.ClearSearchEvent;
import com.garsalor.android.event.SearchEvent;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.InfiniteScrollListener;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;

import org.greenrobot.eventbus.Subscribe;

public class SResultFragment extends BaseFragment<SelectBMActivity> implements SResultContract.View, BaseAdapter.OnItemClickListener, OnLoadMoreCallBack {

    @IOC(id = R.id.sresult_rv)
    private RecyclerView mRecyclerView;
    @IOC(id = R.id.progressbar)
    private ProgressBar mProgress;
    @IOC(id = R.id.warning_tv)
    private TextView warningTv;
    private SelectBMAdapter mAdapter;
    private InfiniteScrollListener mScrollListener;
    private Snackbar mSnackbar;

    private SResultContract.Presenter mPresenter;

    public static SResultFragment newInstance() {
        SResultFragment fragment = new SResultFragment();
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_sresult;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // The presenter must be created before the adapter, which wraps the presenter's list.
        mPresenter = new SResultPresenter(this, (Garsalor) mActivity.getApplication(), mActivity.getIntent().getLongExtra(SelectBMActivity.ARGS_OUTLINER_ID, 0));
        mAdapter = new SelectBMAdapter(mActivity, mPresenter.getLibraries());
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mScrollListener = new InfiniteScrollListener(layoutManager, this);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    protected boolean isRegisterEvents() {
        // Returns true, unlike LibraryFragment. The @Subscribe handlers below depend on this
        // fragment receiving the activity's posts.
        return true;
    }

    @Subscribe
    public void searchContent(SearchEvent searchEvent) {
        // setKeyWord resets the page, flags and list before fetchData runs, so each search starts
        // again at the first page.
        mPresenter.setKeyWord(searchEvent.keyWord);
        mPresenter.fetchData();
    }

    @Subscribe
    public void clearSearchContent(ClearSearchEvent clearSearchEvent) {
        // Empties the list only. It does not change the page index, which is reset by the next
        // setKeyWord.
        mPresenter.clearResultContent();
    }


    @Override
    public void loadMore() {
        mPresenter.loadMore();
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemRangeChanged(int startPosition, int size) {
        mAdapter.notifyItemRangeChanged(startPosition, size);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setCanLoadMore(boolean isCan) {
        mAdapter.setLoadMore(isCan);
    }

    @Override
    public void setLoadMoreSwitchStatus(boolean isCan) {
        // Sets the scroll listener's switch, which is separate from the adapter flag set in
        // setCanLoadMore.
        mScrollListener.setCanLoadMore(isCan);
    }

    @Override
    public void isLoadMore(boolean isLoading) {
        mScrollListener.isLoadData(isLoading);
    }

    @Override
    public void showNetWorkAlert() {
        // One snackbar is kept and shown again on repeated alerts. Pressing Retry clears the
        // field, so the next alert builds a new one. Retry then fetches again with the current
        // keyword and page.
        if (mSnackbar == null) {
            mSnackbar = mActivity.makeSnackbar();
            mSnackbar.setText("Check your connection and try again.");
            mSnackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar = null;
                    mPresenter.fetchData();
                }
            });
        }
        mSnackbar.show();
    }

    @Override
    public void showProgress(boolean isShown) {
        if (isShown) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTipMsg(boolean isShown) {
        if (isShown) {
            warningTv.setVisibility(View.VISIBLE);
        } else {
            warningTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTipMsg(String msg) {
        warningTv.setVisibility(View.VISIBLE);
        warningTv.setText(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the presenter's subscriptions when the view is destroyed.
        mPresenter.unSubscribe();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        mPresenter.onItemClick(position);
        // Closes the picker after the presenter has updated the chosen item.
        mActivity.finish();
    }
}
