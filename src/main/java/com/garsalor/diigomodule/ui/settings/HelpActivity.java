/*
 * Builds a help screen from the layout that layoutResource names. It finds the toolbar, scroll
 * view and list, gives the toolbar an Up arrow and a fixed title, and fills the list through
 * HelpAdapter. It then shows the scroll view, and the Up arrow returns through onBackPressed.
 */
package com.garsalor.diigomodule.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garsalor.android.adapter.HelpAdapter;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;

/**
 * Help screen: the questions and answers of the help_title / help_content arrays.
 */
public class HelpActivity extends BaseActivity {
    private Toolbar mToolbar;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;

    @Override
    protected int layoutResource() {
        return R.layout.activity_help;
    }

    private void stepViews() {
        mToolbar = findViewById(R.id.toolbar);
        scrollView = findViewById(R.id.scroll_view);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Must run first, because the two setup calls below use the fields it fills and would fail
        // on null views otherwise.
        stepViews();
        setupToolbar();
        setupRecyclerView();

        // Shown only after the list has its layout manager and adapter.
        scrollView.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Help");
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new HelpAdapter(this));
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow acts like Back.
            onBackPressed();
        }
        // Home also falls through here after onBackPressed, so every item's result comes from the
        // base class.
        return super.onOptionsItemSelected(item);
    }
}
