/*
 * Shows the outliners in a swipe-to-refresh list, forwards user input to an OutLinerListPresenter
 * and carries out that presenter's display calls. The presenter is built first and owns the list
 * the adapter is given, so the presenter changes the items and the fragment only redraws them. The
 * floating button opens a dialog whose titles come back through addOutliner, taps go through
 * onItemClick, swipes go through onRefresh, and bus events clear the selection or delete items.
 * The floating button is hidden and shown along with the activity's action mode.
 */
package com.garsalor.android.ui.outliner;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.OutlinerListAdapter;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.widget.ItemDecoration;
import com.garsalor.android.event.ClearSelectEvent;
import com.garsalor.android.event.DeleteItemsEvent;
import com.garsalor.android.ui.bulletpoint.BulletPointsActivity;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.DividerItemDecoration;
import com.github.clans.fab.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutLinerListFragment extends BaseFragment<MainActivity> implements OutLinerContract.View, BaseAdapter.OnItemLongClickListener, AddOutLinerDialog.AddOutlinerCallBack, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.OnItemClickListener {

    @IOC(id = R.id.outliner_recycler)
    private RecyclerView mRecyclerView;
    @IOC(click = true, id = R.id.fab_btn_outliner)
    private FloatingActionButton fabOutliner;
    @IOC(id = R.id.outliner_refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @IOC(id = R.id.emptycontent)
    private View emptyContentView;
    @IOC(id = R.id.empty_wording_textView)
    private TextView emptyWordingTextView;
    private OutlinerListAdapter mAdapter;
    private OutLinerContract.Presenter mPresenter;
    private AddOutLinerDialog mDialog;

    public static OutLinerListFragment newInstance() {
        OutLinerListFragment fragment = new OutLinerListFragment();
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_outliner;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // This must run before setupRecyclerView, which reads the presenter's list to build the
        // adapter; with the order swapped, mPresenter would still be null there.
        mPresenter = new OutLinerListPresenter(this, (Garsalor) mActivity.getApplication());
        setupRefreshLayout();
        setupRecyclerView();
        mPresenter.loadData();
        mDialog = new AddOutLinerDialog(mActivity);
        mDialog.setAddDialogCallback(this);
    }

    private void setupRefreshLayout() {
        // Posted rather than set directly so the spinner is switched on after the current setup
        // finishes; the load callbacks switch it off again.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(ColorUtil.getColor(R.color.blue_clr));
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayout.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new ItemDecoration(getContext(), 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter receives the presenter's own list instance, which the presenter fills and
        // clears in place before asking for a redraw.
        mAdapter = new OutlinerListAdapter(mActivity, mPresenter.getOutlinerList());
        mAdapter.setItemClickListener(this);
        mAdapter.setItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fab_btn_outliner:
                mDialog.show();
                break;

        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The activity's isInActionMode flag tells the presenter whether a tap toggles selection
        // or opens the item.
        mPresenter.onItemClick(((MainActivity) mActivity).isInActionMode, position);
    }

    @Override
    public void onItemLongClick(View itemView, int position) {

    }

    /**
     * Delivered on the main thread because it touches views; besides clearing the selected items,
     * it brings back the floating button that controlActionMode(true) hid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSelect(ClearSelectEvent event) {
        mPresenter.clearSelect();
        fabOutliner.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteOutliners(DeleteItemsEvent event) {
        // Forwarded to the presenter, which holds the list and the selected positions.
        mPresenter.deleteOutliners();
    }


    @Override
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        mRefreshLayout.setRefreshing(isRefresh);
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshData();
    }

    @Override
    public void addOutliner(String title) {
        mPresenter.addOutliner(title);
    }

    @Override
    public void showNetWorkAlert() {

    }

    /**
     * The presenter calls this with false once it has accepted a non-empty title, which closes the
     * dialog before the outliner is created.
     */
    @Override
    public void showAddDialog(boolean isShown) {
        if(isShown){
            mDialog.show();
        }else{
            mDialog.dismiss();
        }
    }

    @Override
    public void setRefreshEnabled(boolean isEnable) {
        mRefreshLayout.setEnabled(isEnable);
    }

    @Override
    public void controlActionMode(boolean isOpen) {
        if(isOpen){
            mActivity.startActionMode();
            fabOutliner.setVisibility(View.GONE);
        }else {
            mActivity.cancelActionMode();
            fabOutliner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setNoItemStatusView(boolean isShow) {
        if(isShow){
            emptyWordingTextView.setText(R.string.wording_add_outliner);
            emptyContentView.setVisibility(View.VISIBLE);
        }else {
            emptyContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivity(Long id, String title) {
        // Opens the bullet points screen for the tapped outliner, identified by its id and title.
        startActivity(BulletPointsActivity.newIntent(mActivity,id,title));
    }

    @Override
    public void dismissSyncProgressBar() {
        mActivity.dismissSyncProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded against a missing layout view; when the fragment pauses, this stops the refresh
        // spinner and its animation.
        if(mRefreshLayout!=null){
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.destroyDrawingCache();
            mRefreshLayout.clearAnimation();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands teardown to the presenter, which registers each load and create it starts through
        // addSubscription.
        mPresenter.unSubscribe();
    }
}
