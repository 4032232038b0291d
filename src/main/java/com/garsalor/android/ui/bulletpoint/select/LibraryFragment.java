/*
 * Shows the user's library items in SelectBMActivity's content frame and lets one item be picked
 * for an outliner. It creates a LibraryPresenter with the outliner id from the activity's intent,
 * defaulting to 0. It then builds an adapter over the presenter's own list object, so the
 * presenter's notify calls redraw what it changed. Scrolling near the end calls loadMore. A click
 * hands the position to the presenter and closes the screen.
 */
package com.garsalor.android.ui.bulletpoint.select;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.SelectBMAdapter;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.InfiniteScrollListener;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;

public class LibraryFragment extends BaseFragment<SelectBMActivity> implements OnLoadMoreCallBack, LibraryContract.View, BaseAdapter.OnItemClickListener {

    @IOC(id = R.id.sresult_rv)
    private RecyclerView mRecyclerView;
    private SelectBMAdapter mAdapter;
    private InfiniteScrollListener mScrollListener;

    private LibraryPresenter mPresenter;

    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_bm_list;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // The presenter must exist before setupRecyclerView, because the adapter is built on
        // getLibraries().
        mPresenter = new LibraryPresenter(this, (Garsalor) mActivity.getApplication(), mActivity.getIntent().getLongExtra(SelectBMActivity.ARGS_OUTLINER_ID, 0));
        setupRecyclerView();
        // The first fetch starts only after the adapter is attached, so its notifications reach a
        // live adapter.
        mPresenter.fetchData();
    }

    @Override
    protected boolean isRegisterEvents() {
        // Returns false, so this fragment is not set up for events; only SResultFragment listens
        // for search posts.
        return false;
    }

    private void setupRecyclerView() {
        mAdapter = new SelectBMAdapter(mActivity, mPresenter.getLibraries());
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mScrollListener = new InfiniteScrollListener(layoutManager, this);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }


    @Override
    public void onItemClick(View itemView, int position) {
        mPresenter.onItemClick(position);
        // The presenter's update runs synchronously first. Then the whole picker activity closes.
        mActivity.finish();
    }

    @Override
    public void loadMore() {
        mPresenter.loadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the presenter's subscriptions when the view is torn down.
        mPresenter.unSubscribe();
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
    public void isLoadMore(boolean isLoading) {
        // Passes the loading flag to the scroll listener. The presenter sets it true before
        // requesting another page and false once a result or error arrives.
        mScrollListener.isLoadData(isLoading);
    }
}
