/*
 * Shows search results of one item type in a RecyclerView. newInstance records the type, and
 * onCreateViewBase builds an SResultPresenter and a LibraryAdapter that shares the presenter's
 * result list. Search screen events on the main thread reset, run or clear the search. The
 * infinite scroll listener asks for more pages through loadMore. The View methods map the
 * presenter's calls onto the adapter, the scroll listener, the progress bar, the tip view and a
 * snackbar.
 */
package com.garsalor.android.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.LibraryAdapter;
import com.garsalor.android.adapter.OnCardItemTouchCallBack;
import com.garsalor.android.base.widget.ItemDecoration;
import com.garsalor.android.event.ClearSearchEvent;
import com.garsalor.android.event.ResetSearchEvent;
import com.garsalor.android.event.SearchEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.DividerItemDecoration;
import com.garsalor.diigobase.widget.recyclerview.InfiniteScrollListener;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SResultFragment extends
        BaseFragment<SearchActivity> implements
        SResultContract.View,  OnCardItemTouchCallBack, OnLoadMoreCallBack
{


    @IOC(id = R.id.progressbar)
    private ProgressBar mProgress;
    @IOC(id = R.id.sresult_rv)
    private RecyclerView mRecyclerView;
    @IOC(id = R.id.emptycontent)
    private View warningView;
    @IOC(id = R.id.empty_wording_textView)
    private TextView warningTv;

    private SResultContract.Presenter mPresenter;

    private InfiniteScrollListener mScrollListener;

    private LibraryAdapter mAdapter;
    /**
     * Empty unless set by newInstance, and handed to the presenter when the view is created.
     */
    private String itemType;
    /**
     * Cached so repeated alerts reuse one snackbar. Retry clears it so the next alert builds a new
     * one.
     */
    private Snackbar mSnackbar;

    public SResultFragment()
    {
        itemType = "";
    }

    public static SResultFragment newInstance(String itemType)
    {
        SResultFragment SResultFragment = new SResultFragment();
        SResultFragment.itemType = itemType;
        return SResultFragment;
    }


    @Override
    protected int layoutResource()
    {
        return R.layout.fragment_sresult;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState)
    {
        // A new presenter is made each time the view is created. The adapter receives the
        // presenter's list itself, so the notify methods below show the presenter's changes.
        mPresenter = new SResultPresenter(itemType, this, (Garsalor) mActivity
                .getApplication());
        mAdapter = new LibraryAdapter(mActivity, mPresenter.getLibraries());
        mAdapter.setCardItemTouchCallBack(this);
        // The adapter's load-more stays off until the presenter enables it through setCanLoadMore.
        mAdapter.setLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration itemDecoration = new ItemDecoration(mActivity,
                LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        // The listener calls back into loadMore here through OnLoadMoreCallBack.
        mScrollListener = new InfiniteScrollListener(layoutManager, this);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }


    @Override
    protected boolean isRegisterEvents()
    {
        return true;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position)
    {
        mPresenter.onItemClick(position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position)
    {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetSearch(ResetSearchEvent resetSearchEvent)
    {
        // Old results are cleared and the tip hidden before the new type is set, so the next
        // search starts from an empty list.
        mPresenter.clearResultContent();
        showTipMsg(false);
        mPresenter.setSearchType(resetSearchEvent.searchType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchContent(SearchEvent searchEvent)
    {
        // The keyword must be set first because fetchData searches with it.
        mPresenter.setKeyWord(searchEvent.keyWord);
        mPresenter.fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSearchContent(ClearSearchEvent event)
    {

        mPresenter.clearResultContent();
        showTipMsg(false);
    }

    @Override
    public void loadMore()
    {
        mPresenter.loadMore();
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // onDestroy calls unSubscribe as well, so it may run twice when both lifecycle steps
        // happen. The presenter's unSubscribe has to handle a second call.
        mPresenter.unSubscribe();
    }

    @Override
    public void notifyDataSetChanged()
    {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemRangeChanged(int startPosition, int size)
    {
        mAdapter.notifyItemRangeChanged(startPosition, size);
    }

    @Override
    public void notifyItemChanged(int position)
    {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setCanLoadMore(boolean isCan)
    {
        mAdapter.setLoadMore(isCan);
    }

    @Override
    public void disableLoadMore()
    {
        mAdapter.loadMoreFinish();
    }

    @Override
    public boolean getLoadMoreState()
    {
        return mAdapter.getLoadMoreStatus();
    }

    @Override
    public void setLoadMoreStatus(boolean isCan)
    {
        mScrollListener.setCanLoadMore(isCan);
    }

    @Override
    public void startLoadService(String url)
    {
        mActivity.startService(new Intent(mActivity,
                LoadContentService.class));
    }

    /**
     * Creates the snackbar only once and shows the same instance on later calls. Retry drops the
     * cached snackbar and fetches again with the keyword the presenter already holds.
     */
    @Override
    public void showNetWorkAlert()
    {
        if (mSnackbar == null)
        {
            mSnackbar = mActivity.makeSnackbar();
            mSnackbar.setText("Check your connection and try again.");
            mSnackbar.setAction("Retry", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mSnackbar = null;
                    mPresenter.fetchData();
                }
            });
        }
        mSnackbar.show();
    }

    @Override
    public void showProgress(boolean isShown)
    {
        if (isShown)
        {
            mProgress.setVisibility(View.VISIBLE);
        }
        else
        {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTipMsg(boolean isShown)
    {
        if (isShown)
        {
            warningView.setVisibility(View.VISIBLE);
            // Whenever the tip is shown it uses the fixed wording_add_one_first text.
            warningTv.setText(R.string.wording_add_one_first);
        }
        else
        {
            warningView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoMoreItemsView(boolean isShown)
    {
        // Only sets the adapter's flag and does not notify the adapter.
        mAdapter.isNoMoreStatus = isShown;
    }

    @Override
    public void onDestroy()
    {
        mPresenter.unSubscribe();
        super.onDestroy();
    }

}
