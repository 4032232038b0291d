/*
 * Hosts the outliner list screen as the MVP view: it builds the views, hands user events to
 * OutLinerListPresenter and carries out the presenter's rendering calls. onCreateViewBase wires
 * things in a fixed order: first the presenter, because the adapter is built over the presenter's
 * own list, then the views, the refresh layout and the recycler, then the loads, then the add
 * dialog. Since the recycler shows the presenter's list object itself, the presenter edits it and
 * only asks this fragment to notify. Selection state lives in the presenter; the fragment passes
 * MainActivity's isInActionMode with each click and starts or ends action mode on request.
 */
package com.garsalor.diigomodule.ui.outliner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.service.OutlinerActionService;
import com.garsalor.diigomodule.ui.bulletpoint.BulletPointsActivity;
import com.garsalor.diigomodule.ui.home.CurrentFragment;
import com.garsalor.diigomodule.ui.home.MainActivity;

public class OutLinerListFragment extends BaseFragment<MainActivity> implements OutLinerContract.View, BaseAdapter.OnItemLongClickListener, AddOutLinerDialog.AddOutlinerCallBack, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.OnItemClickListener, CurrentFragment {
    private RecyclerView mRecyclerView;
    private ScrollChildSwipeRefreshLayout mRefreshLayout;
    private OutlinerListAdapter mAdapter;
    private OutLinerContract.Presenter mPresenter;
    private View emptyContentView;
    private TextView emptyWordingTextView;
    /**
     * Created once per view creation and reused; its callback is this fragment, so adds and
     * dismisses come back through addOutliner and cancelAdd.
     */
    private AddOutLinerDialog mDialog;

    public static OutLinerListFragment newInstance() {
        return new OutLinerListFragment();
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_outliner;
    }

    private void stepViews() {
        mRefreshLayout = rootView.findViewById(R.id.outliner_refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.outliner_recycler);
        emptyContentView = rootView.findViewById(R.id.emptycontent);
        emptyWordingTextView = rootView.findViewById(R.id.empty_wording_textView);
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        mPresenter = new OutLinerListPresenter(this);
        stepViews();
        setupRefreshLayout();
        setupRecyclerView();
        // The load starts only after the adapter exists, because its result calls notifyAdapter on
        // mAdapter.
        mPresenter.loadData();
        mPresenter.loadPrefixId();
        mDialog = new AddOutLinerDialog(mActivity);
        mDialog.setAddDialogCallback(this);
        processLocalActions();
    }

    void processLocalActions() {
        // Starts OutlinerActionService with the context held by GarsalorServiceimpl, once each time
        // the view is created.
        Intent intent = OutlinerActionService.newIntent(GarsalorServiceimpl.getInstance().getContext());
        GarsalorServiceimpl.getInstance().getContext().startService(intent);
    }

    private void setupRefreshLayout() {
        // Posted to the view's queue rather than called directly, so the spinner shows once the
        // layout is running; the first loadData result or error turns it off.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setScrollUpChild(mRecyclerView);
        mRefreshLayout.setColorSchemeColors(ColorUtil.getColor(R.color.blue_clr));
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new OutlinerListAdapter(mActivity, mPresenter.getOutlinerList());
        mAdapter.setItemClickListener(this);
        mAdapter.setItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void volumeScrollAction(boolean isSelect, int position) {

    }

    @Override
    public void clearSelection() {
        mPresenter.clearSelect();
    }

    @Override
    public void addItemAction() {
        showAddDialog(true);
    }

    @Override
    public void shareItemAction() {
        // The presenter reads the selected positions, so this comes before action mode ends.
        mPresenter.shareOutliners();
        controlActionMode(false);
    }

    @Override
    public void deleteAction() {

    }

    @Override
    public void editAction() {

    }

    @Override
    public void onItemClick(View view, int position) {
        // isInActionMode is read at the moment of the click, so the presenter learns whether
        // multi-select is active without keeping its own copy.
        mPresenter.onItemClick(((MainActivity)mActivity).isInActionMode,position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        mPresenter.onItemLongClick(((MainActivity)mActivity).isInActionMode, position);
    }

    @Override
    public void showNetWorkAlert() {

    }

    @Override
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean isShow) {
        mRefreshLayout.setRefreshing(isShow);
    }

    @Override
    public void cancelAdd() {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list through the same path as the first load.
        mPresenter.refreshData();
    }

    @Override
    public void addOutliner(String title) {
        mPresenter.addOutliner(title);
    }

    @Override
    public void showAddDialog(boolean isShow) {
        // Hiding goes through AddOutLinerDialog.dismiss, which clears the title field and calls
        // back cancelAdd here.
        if (isShow) {
            mDialog.show();
        } else {
            mDialog.dismiss();
        }
    }

    @Override
    public void controlActionMode(boolean isConfirm) {
        if (isConfirm) {
            // MainActivity owns action mode; the presenter asks for it on the first long click and
            // ends it when the last selected item is clicked off.
            mActivity.startActionMode();
        } else {
            mActivity.cancelActionMode();
        }
    }

    @Override
    public void setRefreshEnabled(boolean isEnabled) {
        mRefreshLayout.setEnabled(isEnabled);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setNoItemStatusView(boolean isVisible) {
        if (isVisible) {
            emptyWordingTextView.setText(R.string.wording_add_outliner);
            emptyContentView.setVisibility(View.VISIBLE);
        } else {
            emptyContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivity(Long ouID, String ouTitle) {
        // Opens the bullet points of the tapped outliner. This overload belongs to the contract
        // and calls the fragment's own startActivity(Intent).
        startActivity(BulletPointsActivity.newIntent(mActivity,ouID.intValue(),ouTitle));
    }

    @Override
    public void showShareDialog(String text) {
        // Hands the text to whatever app accepts a plain-text ACTION_SEND; no chooser is wrapped
        // around it.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(sendIntent);
    }

    @Override
    public void dismissSyncProgressBar() {
        mActivity.dismissSyncProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before the view was created; stopping the
        // spinner here keeps it from still running when the screen comes back.
        if (mRefreshLayout != null){
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.destroyDrawingCache();
            mRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter registers each data call through addSubscription; unSubscribe is called
        // here before the fragment is torn down.
        if (mPresenter != null){
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }
}
