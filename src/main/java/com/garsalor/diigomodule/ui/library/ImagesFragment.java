/*
 * Shows the image section of the library as a three-column grid with pull-to-refresh, paging and a
 * selection action mode. It creates a LibraryPresenter, which owns the item list, and then acts as
 * that presenter's view. The presenter calls back to notify adapter changes, toggle refreshing,
 * set paging flags on the scroll listener, and show empty or network states. Taps and long presses
 * go from ImageAdapter through this fragment to the presenter together with MainActivity's
 * action-mode flag. Delete, edit and share commands from the activity run on the presenter and
 * then end the action mode.
 */
package com.garsalor.diigomodule.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.GridItemDecoration;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;
import com.garsalor.diigobase.widget.recyclerview.OnScrollListener;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.home.CurrentFragment;
import com.garsalor.diigomodule.ui.home.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagesFragment extends BaseFragment<MainActivity> implements LibraryContract.View, OnLoadMoreCallBack
        , OnCardItemTouchCallBack
        , SwipeRefreshLayout.OnRefreshListener,CurrentFragment{
    private RecyclerView mGridView;
    private ImageAdapter mAdapter;
    private LibraryContract.Presenter mPresenter;
    private ScrollChildSwipeRefreshLayout mRefreshLayout;
    private View emptyContentView;
    private TextView emptyWordingTextView;

    private OnScrollListener mScrollListener;
    private Snackbar mSnackbar;

    /**
     * The arguments tag the list with the image library type; onCreateViewBase hands them to the
     * presenter through processType.
     */
    public static ImagesFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("ARGS_ITEMS_TYPE",
                Constants.LIBRARY_TYPE_IMAGE);
        ImagesFragment fragment = new ImagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_images;
    }

    private void stepViews() {
        if(null != rootView){
            mGridView = (RecyclerView) rootView.findViewById(R.id.images_recycler);
            mRefreshLayout = (ScrollChildSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            emptyContentView = rootView.findViewById(R.id.emptycontent);
            emptyWordingTextView = (TextView) rootView.findViewById(R.id.empty_wording_textView);
        }
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // The order matters: views must be found first, and the presenter must exist before
        // setupRecyclerView asks it for the list. fetchData runs last, so results land in an
        // adapter that is already attached.
        stepViews();
        mPresenter = new LibraryPresenter(this);
        mPresenter.processType(getArguments());

        setupRecyclerView();
        setupSwipeRefreshView();

        mPresenter.fetchData();
    }

    private void setupSwipeRefreshView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setScrollUpChild(mGridView);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_clr));
    }

    private void setupRecyclerView() {
        final GridLayoutManager mManager = new GridLayoutManager(mActivity,3);
        // For example, 7 images followed by a type-2 row fill rows of 3, 3 and 1 cells. The type-2
        // row needs all 3 spans, so it does not fit beside the last image and sits alone on the
        // next row.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer spans the whole row
                if (mAdapter.getItemViewType(position) == 2) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mGridView.setLayoutManager(mManager);
        mGridView.addItemDecoration(new GridItemDecoration(mActivity,3, 4, true));
        mGridView.getScrollState();
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while a refresh is running consumes the touch, so the grid cannot
                // be scrolled until refreshing stops.
                boolean disallowIntercept = mRefreshLayout.isRefreshing();
                return disallowIntercept;
            }
        });
        // The adapter is given the presenter's list itself, so the presenter's changes plus the
        // notify methods below are how the grid updates.
        mAdapter = new ImageAdapter(mActivity,mPresenter.getLibraries());
        mAdapter.setOnItemTouchCallBack(this);
        mGridView.setAdapter(mAdapter);
        // The scroll listener is given this fragment as its load-more callback. Its isLoading and
        // isLoadFinish flags are set by the presenter through isLoadMore and isLoadMoreFinish.
        mScrollListener = new OnScrollListener(this);
        mGridView.addOnScrollListener(mScrollListener);
        mGridView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemClick(BaseViewHolder holder,int position) {
        // The whole cell view, the activity's action-mode flag and the bound position are passed
        // to the presenter.
        mPresenter.onItemClick(holder.get(R.id.image_item_view), ((MainActivity)mActivity).isInActionMode, position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder,int position) {
        mPresenter.onItemLongClick(((MainActivity)mActivity).isInActionMode, position);
    }

    @Override
    public Integer getSelectIndex(Long link_id) {
        // Returns -1 for any link id.
        return -1;
    }

    @Override
    public void loadMore() {
        mPresenter.loadMore();
    }

    /**
     * Runs on the main thread when a NotifyListEvent is posted; registration depends on
     * isRegisterEvents returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyList(NotifyListEvent event) {
        mPresenter.notifyList();
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshData();
    }


    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeChanged(positionStart,itemCount);
    }

    @Override
    public void notifyItemChanged(int arg0) {
        mAdapter.notifyItemChanged(arg0);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // The change is applied one second later, for both true and false.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        },1000);
    }

    @Override
    public void isShowLoadMore(boolean isShow) {
        mAdapter.setLoadMore(isShow);
    }

    @Override
    public void isLoadMoreFinish(boolean isLoadFinish) {
        mScrollListener.isLoadFinish = isLoadFinish;
    }

    @Override
    public void isLoadMore(boolean isLoading) {
        mScrollListener.isLoading = isLoading;
    }

    @Override
    public void setNoItemStatusView(boolean isShow, int modeType) {
        // modeType has no effect here; the empty view always shows the same wording.
        if(isShow){
            emptyContentView.setVisibility(View.VISIBLE);
            emptyWordingTextView.setText(R.string.wording_add_one_first);
        }else{
            emptyContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionModeSelectCount(int count) {
        mActivity.setSelectCount(count);
    }

    @Override
    public void dismissSyncProgressBar() {
        mActivity.dismissSyncProgressBar();
    }

    @Override
    public void controlActionMode(boolean isEdit) {
        if(isEdit){
            mActivity.startActionMode();
        }else{
            mActivity.cancelActionMode();
        }
    }

    @Override
    public void showNetWorkAlert() {

        // The Snackbar is built on the first alert and reused on later ones.
        if(null == mSnackbar){
            mSnackbar = mActivity.makeSnackbar();
            mSnackbar.setText(R.string.check_network);
            mSnackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        mSnackbar.show();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner at once, rather than through the delayed setRefreshing path.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.destroyDrawingCache();
            mRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the presenter field is null, so no presenter call may follow destroy.
        mPresenter.unSubscribe();
        mPresenter = null;
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    public void clearSelection() {
        mPresenter.clearSelect();
    }

    @Override
    public void volumeScrollAction(boolean isDown,int direction) {
        // Runs only with the scroll mode on and the fragment visible. The step is the grid's
        // measured height minus direction: with a height of 1200 and a direction of 100, a
        // non-down press scrolls by +1100 and a down press by -1100.
        if(GlobalValueUtil.getScrollMode() && isVisible()){
            int noVisableHeight = mGridView.getMeasuredHeight();
            int h = (noVisableHeight - direction);
            if(!isDown){
                mGridView.scrollBy(0,h);
            }else{
                mGridView.scrollBy(0,-h);
            }

        }
    }

    @Override
    public void deleteAction() {
        // The presenter acts on the current selection before the action mode is cancelled.
        mPresenter.deleteItems();
        ((MainActivity)mActivity).cancelActionMode();
    }

    @Override
    public void editAction() {
        // Edit and share end the action mode twice, once directly and once through
        // controlActionMode(false).
        mPresenter.editItem();
        ((MainActivity)mActivity).cancelActionMode();
        controlActionMode(false);
    }

    @Override
    public void shareItemAction() {
        mPresenter.shareItems();
        ((MainActivity)mActivity).cancelActionMode();
        controlActionMode(false);
    }

    @Override
    public void addItemAction() {

    }

    @Override
    public void showNoMoreItemsView(boolean isShow) {

    }

    @Override
    public void openGarsalorUrl(String payloadUrl) {

    }

    @Override
    public void startLoadService(String callTag) {

    }

    @Override
    public void showShareDialog(String payloadUrl) {
        // A plain-text send intent carries the URL in EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, payloadUrl);
        intent.setType("text/plain");
        // As the library list does: nothing happens when no app takes the text.
        if (!mActivity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            startActivity(intent);
        }
    }
}
