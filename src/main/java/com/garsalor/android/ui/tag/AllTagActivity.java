/*
 * Shows every stored tag in a vertical list with a letter side bar for jumping, as the view half
 * of TagContract. onCreateBase builds the TagPresenter first and wires the toolbar, list and side
 * bar to the presenter's lists. It asks the presenter to load only after that, because loading
 * pushes letters, the empty view state and an adapter refresh back through the View callbacks. A
 * side bar touch looks up the first list position for a letter, and a tapped row opens
 * TagResultActivity for that tag's name.
 */
package com.garsalor.android.ui.tag;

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
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.widget.DEmptyView;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.android.ui.tag.adapter.AllTagAdapter;
import com.garsalor.diigobase.adapter.BaseAdapter;
import com.garsalor.diigobase.common.IOC;

import dao.Tag;

import java.util.List;

public class AllTagActivity extends DBaseActivity implements OnQuickSideBarTouchListener, TagContract.View, BaseAdapter.OnItemClickListener {
    @IOC(id = R.id.toolbar)
    Toolbar toolbar;
    @IOC(id = R.id.quickSideBarTipsView)
    QuickSideBarTipsView quickSideBarTipsView;
    @IOC(id = R.id.quickSideBarView)
    QuickSideBarView quickSideBarView;
    @IOC(id = R.id.all_tag_recycler_view)
    RecyclerView recyclerView;
    @IOC(id = R.id.empty_view)
    DEmptyView emptyView;
    private LinearLayoutManager layoutManager;
    private AllTagAdapter adapter;
    private TagContract.Presenter presenter;

    @Override
    protected int layoutResource() {
        return R.layout.activity_all_tag;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // This must come first: setupRecyclerView and setupSidebar read the presenter's lists, and
        // loadAllTags calls notifyAdapter, which needs the adapter to exist already.
        presenter = new TagPresenter(this, (Garsalor) getApplicationContext());
        setupToolbar();
        setupRecyclerView();
        setupSidebar();
        presenter.loadAllTags();
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("All Tags");
        emptyView.setTitle("No tags found.");
        emptyView.setMsg("You have not added a tag yet.");
    }

    private void setupSidebar() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        // The letter list is still empty at this point; loadAllTags replaces it through setLetters
        // once the tags are sorted.
        quickSideBarView.setLetters(presenter.getIndexLetters());
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the presenter's own tag list object, the same one loadAllTags
        // appends to before it calls notifyAdapter.
        adapter = new AllTagAdapter(this, presenter.getTagList());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip bubble is placed 100 above the touch point.
        quickSideBarTipsView.setText(letter, position, y - 100);
        // The map holds the index of the first sorted tag for each letter, so Apple, art, Book
        // give A at 0 and B at 2, and touching B puts Book at the top with offset 0. Letters with
        // no entry leave the list where it is.
        if (presenter.getLetterMap().containsKey(letter)) {
            layoutManager.scrollToPositionWithOffset(presenter.getLetterMap().get(letter), 0);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLetters(List<String> indexLetters) {
        quickSideBarView.setLetters(indexLetters);
    }

    @Override
    public void setEmptyViewShown(boolean shown) {
        emptyView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The position indexes the presenter's tag list, and only the tag's name is passed on.
        startActivity(TagResultActivity.newIntent(this, presenter.getTagList().get(position).getName()));
    }
}
