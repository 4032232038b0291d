/*
 * Shows the help screen: a toolbar with an up button, a vertical list filled by HelpAdapter, and a
 * sync button. The views are set up first, and then a HelpPresenter is created with this activity
 * as its view. Tapping sync shows a progress dialog and asks the presenter to back up data. Two
 * seconds later it dismisses the dialog, hides the backup view and shows a toast. The pending
 * callback is kept in a field so onDestroy can remove it and dismiss the dialog.
 */
package com.garsalor.android.ui.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.HelpAdapter;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;

public class HelpActivity extends BaseActivity implements HelpContract.View {
    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;

    /**
     * Created once in setupOther and reused for every sync tap; onDestroy dismisses it before the
     * activity is torn down.
     */
    private ProgressDialog progressDialog;
    @IOC(click = true, id = R.id.sync_button)
    private AppCompatButton syncButton;
    @IOC(id = R.id.scroll_view)
    private NestedScrollView scrollView;
    @IOC(id = R.id.recycler_view)
    private RecyclerView recyclerView;
    @IOC(id = R.id.backup_view)
    private View backupView;

    private HelpContract.Presenter mPresenter;

    /**
     * Holds the delayed sync callback so onDestroy can cancel it; it stays null until the sync
     * button is first tapped.
     */
    private Runnable syncDoneRunnable;

    @Override
    protected int layoutResource() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        setupRecyclerView();
        setupOther();

        scrollView.setVisibility(View.VISIBLE);
        mPresenter = new HelpPresenter(this, (Garsalor) getApplication());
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

    private void setupOther() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Syncing...");
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, and the event is still passed on to the
                // superclass afterwards.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setBackupViewShown(boolean isBackup) {
        // GONE rather than INVISIBLE, so the backup view takes no layout space when hidden.
        if (isBackup) {
            backupView.setVisibility(View.VISIBLE);
        } else {
            backupView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_button:
                progressDialog.show();
                mPresenter.backupData();
                // The callback is stored in syncDoneRunnable as it is posted, so onDestroy can
                // cancel it if the activity goes away within the two seconds.
                backupView.postDelayed(syncDoneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setBackupViewShown(false);
                        toast("sync data success");
                    }
                }, 2000);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where sync was never tapped and nothing was posted.
        if (syncDoneRunnable != null) {
            backupView.removeCallbacks(syncDoneRunnable);
        }
        progressDialog.dismiss();
        super.onDestroy();
    }
}
