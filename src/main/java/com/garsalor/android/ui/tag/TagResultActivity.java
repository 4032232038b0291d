/*
 * Lists the locally stored items that carry one tag, as the view half of TagResultContract.
 * Callers start it through newIntent, which puts the tag under the tagValue extra that
 * onCreateBase reads back. onCreateBase creates the presenter, builds the list on the presenter's
 * item list, hands over the tag and then starts the fetch. The presenter answers through the View
 * callbacks, which toggle the progress bar and empty view, set the toolbar title and refresh the
 * adapter. Row taps go back to the presenter by position.
 */
package com.garsalor.android.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.LibraryAdapter;
import com.garsalor.android.adapter.OnCardItemTouchCallBack;
import com.garsalor.android.base.widget.DEmptyView;
import com.garsalor.android.base.widget.ItemDecoration;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.DividerItemDecoration;

public class TagResultActivity extends DBaseActivity implements TagResultContract.View, OnCardItemTouchCallBack {

    @IOC(id = R.id.toolbar)
    Toolbar toolbar;
    @IOC(id = R.id.result_rv)
    RecyclerView recyclerView;
    @IOC(id = R.id.empty_view)
    private DEmptyView emptyView;
    private String tag;
    private TagResultContract.Presenter presenter;
    private LibraryAdapter adapter;
    @IOC(id = R.id.progressbar)
    ProgressBar progressBar;

    public static Intent newIntent(Context context, String tagValue) {
        Intent i = new Intent(context, TagResultActivity.class);
        // This key must match the one onCreateBase reads.
        i.putExtra("tagValue", tagValue);
        return i;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_tag_result;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        presenter = new TagResultPresenter(this, (Garsalor) getApplicationContext());
        setupToolbar();
        setupRecyclerView();
        tag = getIntent().getStringExtra("tagValue");
        // The keyword is set before fetchData because the query reads the stored keyword.
        presenter.setKeyWord(tag);
        presenter.fetchData();

    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new ItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter receives the presenter's own item list, which the presenter appends to
        // before it calls notifyDataSetChanged.
        adapter = new LibraryAdapter(this, presenter.getLibraries());
        adapter.setCardItemTouchCallBack(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView.setMsg("");
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startLoadService(String url) {

    }

    @Override
    public void showNetWorkAlert() {

    }

    @Override
    public void setTitleCount(int size) {
        String displayTitle ;
        // The title uses the tag read in onCreateBase. For tag java, 0 gives No result for "java",
        // 1 gives 1 result for "java" and 3 gives 3 results for "java".
        if (size == 0) {
            displayTitle = String.format("No result for \"%s\" ", tag);
        } else if (size == 1) {
            displayTitle = String.format("%d result for \"%s\"", size, tag);
        } else {
            displayTitle = String.format("%d results for \"%s\"", size, tag);
        }

        toolbar.setTitle(displayTitle);
    }

    @Override
    public void setEmptyViewShown(boolean shown) {
        emptyView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress(boolean isShown) {
        progressBar.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoMoreItemsView(boolean isShown) {
        // No refresh happens here; the presenter calls notifyDataSetChanged right after setting
        // the flag.
        adapter.isNoMoreStatus = isShown;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // The position indexes the presenter's item list, which backs the adapter.
        presenter.onItemClick(position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen, and the item is still passed to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
