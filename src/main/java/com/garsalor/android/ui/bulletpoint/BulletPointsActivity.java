/*
 * Hosts the bullet tree for one outliner, whose id and title arrive through the intent built by
 * newIntent. onCreateBase creates the activity presenter, gives it the outliner id and starts the
 * load. When the load ends, the presenter calls showTopBulletPoints, which stacks a fragment for
 * parent 0. Each deeper level is pushed as another back-stacked fragment into the same container.
 * The fragments reach this activity's public presenter to read their children.
 */
package com.garsalor.android.ui.bulletpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;

public class BulletPointsActivity extends BaseActivity implements BulletPointActivityContract.View {
    public static final String ARGS_OUTLINER_ID = "ARGS_OUTLINER_ID";
    public static final String ARGS_OUTLINER_NAME = "ARGS_OUTLINER_NAME";

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;

    @IOC(id = R.id.progressbar)
    private ProgressBar progressBar;

    @IOC(id = R.id.emptycontent)
    private View emptyView;

    /**
     * Public so that the fragments can read the shared index and start refreshes on it.
     */
    public BulletPointActivityContract.Presenter mPresenter;

    public static Intent newIntent(Context context , long outlinerId , String outlinerTitle){
        Intent intent = new Intent(context, BulletPointsActivity.class);
        intent.putExtra(ARGS_OUTLINER_ID,outlinerId);
        intent.putExtra(ARGS_OUTLINER_NAME,outlinerTitle);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_outliner;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        mPresenter = new BulletPointActivityPresenter(this,(Garsalor)getApplication());
        // If the id extra is missing, the id falls back to 0.
        mPresenter.processIntent(getIntent().getLongExtra(ARGS_OUTLINER_ID,0));
        mPresenter.loadData();
        setupToolbar();
    }
    private void setupToolbar(){
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        String title = getIntent().getStringExtra(ARGS_OUTLINER_NAME);
        // A title longer than 40 characters keeps its first 40 and gains "...", so a 50-character
        // title becomes 43 characters.
        if(title.length() > 40){
            title = title.substring(0,40).concat("...");
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the whole activity, not just the current level.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showTopBulletPoints() {
        // The top level has parent id 0 and no title, so its fragment hides its title bar.
        addChildFragment(0,null);
    }

    @Override
    public void showProgressBar(boolean isShown) {
        if(isShown) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView(boolean isEmpty) {
        if(isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showChildBulletPoints(long parentId,String title){
        addChildFragment(parentId,title);
    }
    private void addChildFragment(long parentId,String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each level is added on top of the previous one instead of replacing it, so the lower
        // levels stay in place underneath.
        transaction.add(R.id.outliner_content, BulletPointsFragment.newInstance(getIntent().getLongExtra(ARGS_OUTLINER_ID,0),parentId, title));
        // Putting every level on the back stack lets back navigation remove one level at a time.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // When only the top-level fragment is left, popping it would leave the container empty, so
        // the activity finishes instead.
        if(manager.getBackStackEntryCount() == 1){
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
