/*
 * Lists every tag alphabetically with a letter sidebar for jumping between sections, and opens a
 * tag's results when it is clicked. onCreateBase creates TagPresenter first, because the adapter
 * is built from the presenter's tag list. It then starts loadAllTags and a tag sync through the
 * data repository. The presenter fills that same list in place and calls back notifyAdapter,
 * setLetters and setEmptyViewShown. The sidebar looks up scroll positions in the presenter's
 * letter map. The itemType extra from the launching intent is passed on unchanged to
 * TagResultActivity.
 */
package com.garsalor.diigomodule.ui.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseAdapter;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.android.base.widget.DEmptyView;
import com.garsalor.diigomodule.ui.tag.adapter.AllTagAdapter;

import java.util.List;

public class AllTagActivity extends BaseActivity implements OnQuickSideBarTouchListener, TagContract.View, BaseAdapter.OnItemClickListener {
    QuickSideBarTipsView quickSideBarTipsView;
    QuickSideBarView quickSideBarView;
    DEmptyView emptyView;
    RecyclerView recyclerView;
    Toolbar toolbar;

    private LinearLayoutManager layoutManager;
    private TagContract.Presenter presenter;
    private AllTagAdapter adapter;
    /**
     * Read from the "itemType" intent extra; it is null if the caller did not set it, and is
     * forwarded as it is.
     */
    public String itemType;

    @Override
    protected int layoutResource() {
        return R.layout.activity_all_tag;
    }

    private void stepViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.all_tag_recycler_view);
        quickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        emptyView = (DEmptyView) findViewById(R.id.empty_view);
        quickSideBarTipsView = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);
    }

    @Override
    public boolean isUseIOC() {
        return false;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(0,0);
        stepViews();
        itemType = getIntent().getStringExtra("itemType");
        // Must come before setupRecyclerView, which hands presenter.getTagList() to the adapter.
        presenter = new TagPresenter(this);
        setupToolbar();
        setupRecyclerView();
        setupSidebar();
        // Loading starts only after the adapter and sidebar exist, since its result updates both.
        presenter.loadAllTags();
        Injection.provideDataRepository().tagDataSource.executeSyncTag();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        getSupportActionBar().setTitle("All Tags");
        emptyView.setTitle("No tags found.");
        emptyView.setMsg("You have not added a tag yet.");
    }

    private void setupSidebar() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AllTagAdapter(this, presenter.getTagList());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip bubble is placed 100 above the touch's y coordinate.
        quickSideBarTipsView.setText(letter, position, y - 100);
        if (presenter.getLetterMap().containsKey(letter)) {
            // Scrolls the first tag of that letter to the top with offset 0; letters without an
            // entry leave the list where it is. Example: with the map {A=0, B=2}, touching B
            // brings position 2 to the top.
            layoutManager.scrollToPositionWithOffset(presenter.getLetterMap().get(letter), 0);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void notifyAdapter() {
        // A plain refresh is enough because the presenter adds to the list object it handed out
        // instead of replacing it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLetters(List<String> letters) {
        quickSideBarView.setLetters(letters);
    }

    @Override
    public void setEmptyViewShown(boolean showEmpty) {
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        TrackerUtil.sendAction("click taglist");
        // position indexes the same sorted list the adapter shows.
        startActivity(TagResultActivity.newIntent(this, presenter.getTagList().get(position).getName(), itemType));
    }
}
