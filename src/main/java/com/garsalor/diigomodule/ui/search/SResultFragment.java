/*
 * Displays search results in a RecyclerView and serves as the view half of the search screen.
 * onCreateViewBase builds an SResultPresenter from the type, filter and outliner flag set by
 * newInstance, hands the adapter the presenter's list and wires an infinite-scroll listener whose
 * loadMore goes to the presenter. The host activity drives searches through the SearchInterface
 * methods, and the presenter answers through the contract callbacks that refresh the adapter and
 * toggle progress, tips and load-more state. A NotifyListEvent from the event bus reloads the
 * first page.
 */
package com.garsalor.diigomodule.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.InfiniteScrollListener;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.library.LibraryAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SResultFragment extends BaseFragment<SearchActivity> implements SResultContract.View,
        OnCardItemTouchCallBack, OnLoadMoreCallBack, SearchInterface {

    private RecyclerView mRecyclerView;
    private LibraryAdapter mAdapter;
    private SResultContract.Presenter mPresenter;
    private InfiniteScrollListener mScrollListener;
    private Snackbar mSnackbar;
    private TextView warningTv;
    private View warningView;
    private ProgressBar mProgress;
    private AppCompatTextView alertView;


      /**
       * Implemented by the host activity; onAttach keeps it only when the context implements it,
       * so the keyboard hiding below is skipped otherwise.
       */
      interface UpdateActivity {
        void hideKeyboard();
    }

    UpdateActivity updateActivity;

    /**
     * Set by newInstance and read once in onCreateViewBase to build the presenter, so they must be
     * assigned before the view is created.
     */
    private String itemType = "";

    private int fillterType = 0;

    /**
     * When true, item taps toggle selection instead of opening the item.
     */
    private boolean isAddToOutliner = false;

    public static SResultFragment newInstance(String type, int fillterType,
                                              boolean isAddToOutliner) {
        SResultFragment fragment = new SResultFragment();
        fragment.itemType = type;
        fragment.fillterType = fillterType;
        fragment.isAddToOutliner = isAddToOutliner;
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_sresult;
    }

    private void stepViews() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.sresult_rv);
        warningTv = (TextView) rootView.findViewById(R.id.empty_wording_textView);
        warningView = rootView.findViewById(R.id.emptycontent);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progressbar);
        alertView = (AppCompatTextView) rootView.findViewById(R.id.message_view);

    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        stepViews();
        // The presenter is created here, so the methods below that call mPresenter without a null
        // check expect the view to exist already.
        mPresenter = new SResultPresenter(itemType, fillterType, this);
        mAdapter = new LibraryAdapter(mActivity, mPresenter.getLibraries(),
                isAddToOutliner);

        mAdapter.setCardItemTouchCallBack(this);
        // The footer starts off; the presenter turns it on after a full page arrives.
        mAdapter.setLoadMore(false);
        mAdapter.setShowTime(true);
        mRecyclerView.setAdapter(mAdapter);
        // Reports action mode as always off to the adapter's tag handling.
        mAdapter.tagTouchCallBack = new LibraryAdapter.OnTagTouchCallBack() {
            @Override
            public Boolean getActionModeSatus() {
                return false;
            }
        };

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // This fragment is the OnLoadMoreCallBack, so loadMore below is where scrolling asks for
        // the next page.
        mScrollListener = new InfiniteScrollListener(mLayoutManager, this);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls of more than 4 pixels either way hide the keyboard, so dy of -5
                // hides it and dy of 3 does not.
                if (Math.abs(dy) > 4) {
                    if (updateActivity!=null) {
                        updateActivity.hideKeyboard();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        mPresenter.onItemClick(position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position) {

    }

    /**
     * Returns the 1-based position in the selection, or -1 if not selected: with selection [7,
     * 12], link id 12 gives 2.
     */
    @Override
    public Integer getSelectIndex(Long linkId) {
        List<Long> list = mPresenter.getSelectItems();
        return list.contains(linkId) ? (list.indexOf(linkId) + 1) : -1;
    }

    @Override
    public void startLoadService(String requestType) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UpdateActivity) {
            updateActivity = (UpdateActivity) context;
        }
    }

    /**
     * Delivered on the main thread; the presenter clears the list and fetches the first page again
     * with the same keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyList(NotifyListEvent event) {
        mPresenter.notifyList();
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
    public void notifyItemRangeChanged(int startPos, int size) {
        mAdapter.notifyItemRangeChanged(startPos, size);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setCanLoadMore(boolean b) {
        mAdapter.setLoadMore(b);
    }

    @Override
    public void disableLoadMore() {
        mAdapter.loadMoreFinish();
    }

    @Override
    public boolean getLoadMoreState() {
        return mAdapter.getLoadMoreStatus();
    }

    /**
     * Arms or disarms the scroll trigger; the presenter disarms it during a page load and on the
     * last page.
     */
    @Override
    public void setLoadMoreStatus(boolean canLoadMore) {
        mScrollListener.setCanLoadMore(canLoadMore);
    }

    /**
     * The snackbar is built once and reused; Retry clears the field so the next alert builds a
     * fresh one, then fetches the same page again.
     */
    public void showNetWorkAlert() {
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
    public void showProgress(boolean b) {
        if (b) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTipMsg(boolean show) {
        if (show) {
            warningView.setVisibility(View.VISIBLE);
            warningTv.setText(R.string.wording_add_one_first);
        } else {
            warningView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoMoreItemsView(boolean b) {
        // Sets the adapter's no-more flag without notifying; it shows on the adapter's next
        // refresh.
        mAdapter.isNoMoreStatus = b;
    }

    @Override
    public boolean isAddToOutliner() {
        return isAddToOutliner;
    }

    @Override
    public void showAlertView(boolean b) {
        if (b) {
            alertView.setVisibility(View.VISIBLE);
        } else {
            alertView.setVisibility(View.GONE);
        }
    }

    @Override
    public List<Long> getSelectItems() {
        return mPresenter.getSelectItems();
    }

    @Override
    public void openGarsalorUrl(String url) {
        GarsalorServiceimpl.getInstance().openUrl(url);
        ActivityStackManager.getInstance().exitAPP(getActivity());
    }

    @Override
    public void onDestroy() {
        // Null check covers a fragment destroyed before onCreateViewBase created the presenter;
        // unSubscribe runs before the base teardown.
        if (mPresenter!=null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void clearSearchList() {
        // Clearing only resets when results exist; the empty-result tip is hidden either way.
        mPresenter.clearResultContent();
        this.showTipMsg(false);
    }

    @Override
    public void searchKeyWord(String keyword) {
        // setKeyWord resets to the first page before the fetch, so a new keyword replaces the old
        // results instead of appending.
        mPresenter.setKeyWord(keyword);
        mPresenter.fetchData();
    }

    @Override
    public void resetSearchType(String searchType) {
        // Changes the type without fetching; the next searchKeyWord uses it on a cleared list.
        mPresenter.clearResultContent();
        this.showTipMsg(false);
        mPresenter.setSearchType(searchType);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }
}
