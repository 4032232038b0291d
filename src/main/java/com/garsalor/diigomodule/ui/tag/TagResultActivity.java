/*
 * Shows the locally stored items that carry one tag value, filtered by item type, in a vertical
 * list. Callers build the launching Intent with newIntent. onCreateBase reads the two extras,
 * creates the presenter, and wires the toolbar and list before it sets the keyword and fetches, so
 * the adapter already shares the presenter's list when results arrive. The presenter then drives
 * the screen through the View callbacks: progress, title count, empty view, list refresh and
 * opening a URL. Item taps go back to the presenter by position.
 */
package com.garsalor.diigomodule.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.OnCardItemTouchCallBack;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.android.base.widget.DEmptyView;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.library.LibraryAdapter;

public class TagResultActivity extends BaseActivity implements TagResultContract.View, OnCardItemTouchCallBack {

    private String tag;
    private String itemType;

    private TagResultContract.Presenter presenter;

    Toolbar toolbar;

    RecyclerView recyclerView;
    private LibraryAdapter adapter;

    ProgressBar progressBar;

    private DEmptyView emptyView;

    /**
     * The extra keys "tagValue" and "itemtype" must match the keys read in onCreateBase, otherwise
     * both values arrive there as null.
     */
    public static Intent newIntent(Context context, String tagValue, String itemType) {
        Intent intent = new Intent(context, TagResultActivity.class);
        intent.putExtra("tagValue", tagValue);
        intent.putExtra("itemtype", itemType);
        return intent;
    }

    /**
     * bind views
     */
    private void stepsViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.result_rv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (DEmptyView) findViewById(R.id.empty_view);
    }


    @Override
    protected int layoutResource() {
        return R.layout.activity_tag_result;
    }


    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {

        // Passing zero for both animations removes the enter transition; finish does the same for
        // the exit.
        this.overridePendingTransition(0, 0);

        // Must run first, because setupToolbar and setupRecyclerView dereference the bound view
        // fields.
        stepsViews ();

        /**get tag value */
        tag = this.getIntent().getStringExtra("tagValue");

        /**get item type */
        itemType = this.getIntent().getStringExtra("itemtype");

        /**init presenter */
        presenter = new TagResultPresenter(this, itemType);

        setupToolbar();

        // Must follow the presenter's creation, since the adapter is built on
        // presenter.getLibraries().
        setupRecyclerView();

        // The keyword has to be set before fetchData, because the background query reads it when
        // it runs.
        presenter.setKeyWord(tag);
        presenter.fetchData();
    }


    /**
     * setupRecyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL,false));
        // The adapter gets the presenter's own list, which the presenter later fills in place with
        // addAll before asking for a refresh.
        adapter = new LibraryAdapter(this, presenter.getLibraries());
        adapter.setCardItemTouchCallBack(this);
        recyclerView.setAdapter(adapter);

        // Reports action mode as off for every call, so tag touches on this screen are handled as
        // outside action mode.
        adapter.tagTouchCallBack = new LibraryAdapter.OnTagTouchCallBack() {
            @Override
            public Boolean getActionModeSatus() {
                return false;
            }
        };
    }

    /**
     * setupToolbar
     */
    private void setupToolbar() {
        // toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //返回键显示
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        emptyView.setMsg("");
    }

    /**
     * View接口
     */

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNetWorkAlert() {

    }

    @Override
    public void finish(){
        super.finish();
        // Called after super.finish so the closing transition is also suppressed, including when
        // the up arrow triggers finish.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void setTitleCount(int size){
        String titleString;
        // Chooses the wording by count, e.g. tag "java": 0 gives 'No result for "java" ', 1 gives
        // '1 result for "java"', 3 gives '3 results for "java"'.
        if(0 == size){
            titleString = String.format("No result for \"%s\" ",tag);
        }else if(1 == size){
            titleString = String.format("%d result for \"%s\"", size,tag);
        }else {
            titleString = String.format("%d results for \"%s\"", size,tag);
        }

        toolbar.setTitle(titleString);
    }

    @Override
    public void setEmptyViewShown(boolean isShow) {
        emptyView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void openGarsalorUrl(String linkUrl) {
        // Hands the URL to the service singleton, then calls exitAPP on the activity stack manager
        // with this activity.
        GarsalorServiceimpl.getInstance().openUrl(linkUrl);
        ActivityStackManager.getInstance().exitAPP(this);
    }

    @Override
    public void showProgress(boolean isShow) {
        progressBar.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void showNoMoreItemsView(boolean show) {
        //set status
        adapter.isNoMoreStatus = show;
    }

    @Override
    public void startLoadService(String LibraryUrl) {

    }

    /**
     * 返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the up arrow enabled in setupToolbar; after finish the call still falls
        // through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // The position is passed unchanged as an index into the presenter's list.
        presenter.onItemClick(position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int currentIndex) {

    }

    @Override
    public Integer getSelectIndex(Long id) {
        // Returns -1 for every id, so no item is reported as selected.
        return -1;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }
}
