/*
 * Runs the home screen: a navigation drawer whose text items each swap an images, outliner or
 * typed library fragment into the content container, plus a toolbar menu, a multi-select action
 * mode and a first-sync progress overlay. onCreateBase creates a MainPresenter, restores the
 * first-login flag and clicks the library item so content appears at once. Taps travel from
 * onClick to checkedNav, which recolours the items, toggles the menu items and replaces the
 * fragment. Fragments and this activity talk over EventBus: it posts FAB, selection, edit, delete
 * and permission events and listens for first-sync and mark-as-read events.
 */
package com.garsalor.android.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.CircleTransform;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.base.util.UserUtil;
import com.garsalor.android.event.ClearSelectEvent;
import com.garsalor.android.event.DeleteItemsEvent;
import com.garsalor.android.event.EditItemEvent;
import com.garsalor.android.event.FABHideEvent;
import com.garsalor.android.event.FABShowEvent;
import com.garsalor.android.event.FirstSyncEvent;
import com.garsalor.android.event.MarkAsReadEvent;
import com.garsalor.android.event.PermissionsResultEvent;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.android.ui.library.ImagesFragment;
import com.garsalor.android.ui.library.LibraryFragment;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.android.ui.outliner.OutLinerListFragment;
import com.garsalor.android.ui.search.SearchActivity;
import com.garsalor.android.ui.settings.SettingsActivity;
import com.garsalor.android.ui.tag.AllTagActivity;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for MainPresenter, as the commit callback of the delete confirmation dialog and
 * as the drawer listener registered in onCreateBase.
 */
public class MainActivity extends DBaseActivity implements MainContract.View, BaseAlertDialog.AlertDialogCommitCallBack, DrawerLayout.DrawerListener {

    /**
     * Used both as the Intent extra written by newIntent and as the saved-state key, so the
     * first-login flag survives recreation.
     */
    public static final String ARGS_FIRST_LOGIN = "ARGS_FIRST_LOGIN";

    @IOC(id = R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    /**
     * The nav TextViews are compared by reference in checkedNav, replaceContentFragment,
     * setNavStatus, onBackPressed and onOptionsItemSelected to decide what is shown.
     */
    @IOC(click = true, id = R.id.nav_image)
    private TextView navImage;
    @IOC(click = true, id = R.id.nav_read_later)
    private TextView navReadLater;
    @IOC(click = true, id = R.id.nav_bookmark)
    private TextView navBookmark;
    @IOC(click = true, id = R.id.nav_pdf)
    private TextView navPdf;
    @IOC(click = true, id = R.id.nav_library)
    private TextView navLibrary;
    @IOC(click = true, id = R.id.nav_annotated)
    private TextView navAnnotated;
    @IOC(click = true, id = R.id.nav_outliner)
    private TextView navOutLiner;
    @IOC(click = true, id = R.id.nav_note)
    private TextView navNote;
    @IOC(click = true, id = R.id.nav_settings)
    private TextView navSettings;
    @IOC(click = true, id = R.id.fab)
    private FloatingActionButton fabBtn;

    @IOC(id = R.id.sync_progress)
    private View syncProgressBar;
    @IOC(id = R.id.read_later_count_tv)
    private TextView readLaterCountTv;
    @IOC(id = R.id.user_avatar)
    private ImageView mAvatarIv;
    @IOC(id = R.id.email_tv)
    private TextView emailTv;
    @IOC(id = R.id.userName_tv)
    private TextView userNameTv;

    @IOC(id = R.id.coordingnator_layout)
    private CoordinatorLayout mCoordinatorLayout;

    @IOC(id = R.id.nav_view)
    private View navView;

    /**
     * Assigned in onCreateOptionsMenu and may still be null when checkedNav first runs from
     * onCreateBase, hence the null checks there.
     */
    private MenuItemImpl searchMenuItem;
    private MenuItemImpl allTagMenuItem;

    /**
     * Stays true until the first fragment is shown; that first swap is immediate, and later swaps
     * are delayed.
     */
    private boolean firstShowContent = true;
    /**
     * The nav item whose content is shown; null before the first selection. It is used to skip
     * reselects, pick the search type and decide what Back does.
     */
    private TextView lastCheckItem;

    private MainContract.Presenter mPresenter;

    private ActionMode mActionMode;
    /**
     * Set by startActionMode and cleared by cancelActionMode or onDestroyActionMode.
     */
    public boolean isInActionMode = false;
    /**
     * Created on the first startActionMode call and reused for every later action mode.
     */
    private ActionMode.Callback mCallback;
    /**
     * Assigned in onCreateActionMode; setSelectCount dereferences them, so it must only run after
     * an action mode has been created.
     */
    private MenuItem selectCountMenuItem;
    private MenuItem selectEditMenuItem;

    private BaseAlertDialog deleteItemAlertDialog;

    /**
     * True while the first sync after login runs; the drawer stays locked and the overlay visible
     * until dismissSyncProgressBar clears it.
     */
    private boolean isFirstLogin = false;

    /**
     * Cleared whenever a content fragment is replaced; onBackPressed checks it to close the FAB
     * menu before anything else.
     */
    public boolean isFabMenuOpen = false;

    private Snackbar undoMarkAsRead;

    /**
     * The isFirstTimeLaungh value becomes isFirstLogin in onCreateBase, unless saved state
     * overrides it.
     */
    public static Intent newIntent(BaseActivity baseActivity, boolean isFirstTimeLaungh) {
        Intent intent = new Intent(baseActivity, MainActivity.class);
        intent.putExtra(ARGS_FIRST_LOGIN, isFirstTimeLaungh);
        return intent;
    }

    /**
     * True while the outliner list is shown; set in checkedNav.
     */
    private boolean isOutlinerTab;

    @Override
    protected int layoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Makes the toolbar the support action bar, so getSupportActionBar() below refers to it.
        setSupportActionBar(mToolbar);
        // Saved state wins over the intent extra, so once a sync has finished and the flag was
        // saved as false, recreation does not lock the drawer again.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARGS_FIRST_LOGIN)) {
            isFirstLogin = savedInstanceState.getBoolean(ARGS_FIRST_LOGIN);
        } else {
            isFirstLogin = getIntent().getBooleanExtra(ARGS_FIRST_LOGIN, false);
        }
        mPresenter = new MainPresenter(this, (Garsalor) getApplication());

        if (isFirstLogin) { //如果初次登录，加载数据库数据
            // The drawer stays locked closed until a FirstSyncEvent reaches
            // dismissSyncProgressBar.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            syncProgressBar.setVisibility(View.VISIBLE);
            mPresenter.loadUserPayPlanInfo();
            mPresenter.checkLocalTagData();
        }

        // syncState draws the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        getSupportActionBar().setTitle("All");
        toggle.syncState();
        // Goes through the same click path as a user tap, so checkedNav shows the library at once
        // while firstShowContent is still true.
        navLibrary.performClick();
        mDrawerLayout.requestLayout();
        mDrawerLayout.addDrawerListener(this);
        setupOther();
        showUserInfo();
    }

    /**
     * Built once; confirming calls onCommit, which posts DeleteItemsEvent.
     */
    private void setupOther() {
        deleteItemAlertDialog = new BaseAlertDialog(this);
        deleteItemAlertDialog.setTitleText("Are you sure?");
        deleteItemAlertDialog.setAlertMsg("You're deleting your item.");
        deleteItemAlertDialog.setCommitButtonText("DELETE");
        deleteItemAlertDialog.setAlertCommitCallBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_settings:
                // Closes the drawer first and opens settings 200 ms later so the close animation
                // can run.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(SettingsActivity.class, false);
                    }
                }, 200);
                break;
            // The FAB click is received but does nothing here.
            case R.id.fab:
                break;
            // Any other clicked view is treated as a nav item and cast to TextView.
            default:
                checkedNav((TextView) v);
                break;
        }
    }


    /**
     * Search and all-tag menu items are hidden on the outliner and shown for every other item.
     * Reselecting the current item only closes the drawer.
     */
    @Override
    public void checkedNav(final TextView navTv) {
        //check outliner tab status
        if (navTv == navOutLiner) {
            isOutlinerTab = true;
            if (searchMenuItem != null)
                searchMenuItem.setVisible(false);
            if (allTagMenuItem != null)
                allTagMenuItem.setVisible(false);
        } else {
            isOutlinerTab = false;
            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
            if (allTagMenuItem != null)
                allTagMenuItem.setVisible(true);
        }

        //check the content fragment
        if (lastCheckItem != navTv) {
            //nav check status
            setNavStatus(navTv, true);
            // Null only on the very first selection, when there is nothing to unhighlight.
            if (lastCheckItem != null)
                setNavStatus(lastCheckItem, false);
            mDrawerLayout.closeDrawer(navView);

            if (firstShowContent) {//第一次显示数据（无论哪条数据）
                replaceContentFragment(navTv);
                firstShowContent = false;
            } else {//已经显示过数据
                // Later swaps run 230 ms after the drawer starts closing, so the replacement
                // happens after the close animation.
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replaceContentFragment(navTv);
                    }
                }, 230);
            }
            // Updated right away, before the delayed replace runs, so a second tap on the same
            // item within 230 ms counts as a reselect.
            lastCheckItem = navTv;
            mToolbar.setTitle(navTv.getText());

            // For example, an item labelled "PDF" sends "Filter_PDF".
            TrackerUtil.sendAction("Filter_".concat(navTv.getText().toString()));

        } else {
            mDrawerLayout.closeDrawer(navView);
        }
    }

    /**
     * Images and outliner get their own fragments and the other items a LibraryFragment with a
     * type constant. The settings item has no branch, so passing it changes nothing.
     */
    private void replaceContentFragment(TextView item) {
        if (item == navImage) {
            replacedCurrentFragment(ImagesFragment.newInstance());
        } else if (item == navReadLater) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_READLATER));
        } else if (item == navBookmark) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_BOOKMARK));
        } else if (item == navPdf) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_PDF));
        } else if (item == navLibrary) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_ALL));
        } else if (item == navAnnotated) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_ANNOTATED));
        } else if (item == navOutLiner) {
            replacedCurrentFragment(OutLinerListFragment.newInstance());
        } else if (item == navNote) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_NOTE));
        }
    }

    /**
     * commitAllowingStateLoss lets a delayed replace run even after state was saved, at the risk
     * that the transaction is not restored. isFabMenuOpen is reset because the new fragment starts
     * with its menu closed.
     */
    private void replacedCurrentFragment(BaseFragment baseFragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, baseFragment).commitAllowingStateLoss();
        isFabMenuOpen = false;
    }

    /**
     * Selected items get blue for both icon and text; unselected items get a gray icon and a
     * separate text colour.
     */
    @Override
    public void setNavStatus(TextView navTv, boolean check) {
        int resColor, resTextColor;
        if (check) {
            resColor = getResources().getColor(R.color.blue_clr);
            resTextColor = resColor;
        } else {
            resColor = getResources().getColor(R.color.shuttle_gray_clr);
            resTextColor = getResources().getColor(R.color.arsenic_clr);
        }

        // Only these four items have their icons tinted; the others only change text colour.
        if (navTv == navLibrary || navTv == navOutLiner || navTv == navAnnotated || navTv == navReadLater) {
            Drawable mIcon = navTv.getCompoundDrawables()[0];
            if (mIcon != null) {
                // Copying through the constant state and then mutating keeps the tint from
                // reaching other views that share the same drawable.
                Drawable.ConstantState state = mIcon.getConstantState();
                if (state != null) {
                    mIcon = state.newDrawable();
                }
                mIcon = DrawableCompat.wrap(mIcon).mutate();
                // Bounds are set by hand because setCompoundDrawablesRelative uses the drawable's
                // existing bounds rather than its intrinsic size.
                mIcon.setBounds(0, 0, mIcon.getMinimumWidth(), mIcon.getMinimumHeight());
                DrawableCompat.setTint(mIcon, resColor);
            }
            // Puts the icon back in the start slot; with no left icon, null is set.
            TextViewCompat.setCompoundDrawablesRelative(navTv, mIcon, null, null, null);
        }

        navTv.setTextColor(resTextColor);
    }

    @Override
    public void updateReadLaterCount(int readLaterCount) {
        readLaterCountTv.setText(String.valueOf(readLaterCount));
        // A count of 0 hides the badge; 3 shows "3".
        readLaterCountTv.setVisibility(readLaterCount == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    /**
     * Back closes the drawer if open, else closes the FAB menu through FABHideEvent, else returns
     * to the library, and exits the app only from the library.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (isFabMenuOpen) {
                EventBus.getDefault().post(new FABHideEvent());
            } else {
                if (lastCheckItem != navLibrary) {
                    navLibrary.performClick();
                } else {
                    ActivityStackManager.getInstance().exitAPP(this);
                }
            }
        }
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void firstSyncEvent(FirstSyncEvent firstSyncEvent) {
        dismissSyncProgressBar();
    }

    public void dismissSyncProgressBar() {
        // The visibility check makes any call after the first dismissal a no-op.
        if (syncProgressBar.getVisibility() != View.GONE) {
            syncProgressBar.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            isFirstLogin = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity keep the drawer locked only while the first sync is still
        // pending.
        outState.putBoolean(ARGS_FIRST_LOGIN, isFirstLogin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so checkedNav can show or hide them per nav item.
        searchMenuItem = (MenuItemImpl) menu.findItem(R.id.action_search);
        allTagMenuItem = (MenuItemImpl) menu.findItem(R.id.action_all_tag);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search type follows the current nav item; the library maps to an empty type, and any
        // item not listed, including notes, maps to "note".
        if (id == R.id.action_search) {
            TrackerUtil.sendAction(getString(R.string.tracker_action_search));
            String searchType;
            if (lastCheckItem == navImage) {
                searchType = "image";
            } else if (lastCheckItem == navBookmark) {
                searchType = "bookmark";
            } else if (lastCheckItem == navPdf) {
                searchType = "pdf";
            } else if (lastCheckItem == navReadLater) {
                searchType = "starred";
            } else if (lastCheckItem == navLibrary) {
                searchType = "";
            } else if (lastCheckItem == navAnnotated) {
                searchType = "annotated";
            } else {
                searchType = "note";
            }
            SearchActivity.startActivity(searchType, this);
            // Zero enter and exit animations for the switch to search.
            overridePendingTransition(0, 0);

        } else if (id == R.id.action_all_tag) {
            startActivity(AllTagActivity.class, false);
        }
        // Falls through to the superclass for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer is locked closed for as long as the action mode lasts.
     */
    public void startActionMode() {
        if (mCallback == null) {
            mCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.action_menu, menu);
                    selectCountMenuItem = menu.findItem(R.id.action_select_count);
                    selectEditMenuItem = menu.findItem(R.id.action_select_edit);
                    // Hidden at first; setSelectCount decides its visibility from the selection
                    // count.
                    selectCountMenuItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            // Delete asks for confirmation first; the delete event is posted only
                            // from onCommit.
                            deleteItemAlertDialog.show();
                            break;
                        case R.id.action_select_edit:
                            EventBus.getDefault().post(new EditItemEvent());
                            break;
                    }
                    return true;
                }

                // Runs whenever the mode ends, including its close button, so fragments get
                // ClearSelectEvent and the drawer is unlocked in every case.
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    isInActionMode = false;
                    EventBus.getDefault().post(new ClearSelectEvent());
                }
            };
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mActionMode = mToolbar.startActionMode(mCallback);
        isInActionMode = true;
    }

    /**
     * With 1 selected on the note list, edit is hidden and the count shown; 1 elsewhere shows edit
     * and hides the count; more than 1 hides edit and shows the count. For 0, visibility is
     * unchanged and only the title updates, to "0 selected".
     */
    public void setSelectCount(int selectCount) {
        if (selectCount == 1) {
            boolean isNotepage = navNote.equals(lastCheckItem);
            //edit button
            selectEditMenuItem.setVisible(isNotepage ? false : true);
            //count button
            selectCountMenuItem.setVisible(isNotepage);
        } else if (selectCount > 1) {
            //edit button
            selectEditMenuItem.setVisible(false);
            //count button
            selectCountMenuItem.setVisible(true);
        }
        //update count
        selectCountMenuItem.setTitle(String.valueOf(selectCount).concat(" selected"));

    }

    /**
     * Does nothing until an action mode has been started; finish() also leads to
     * onDestroyActionMode.
     */
    public void cancelActionMode() {
        if (mActionMode != null) {
            isInActionMode = false;
            mActionMode.finish();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The avatar loads through Glide with a placeholder and a circular transform; userName and
     * email are read straight from loginUser.
     */
    private void showUserInfo() {
        LoginUser loginUser = UserUtil.loginUser();
        Glide.with(this).load(UserUtil.avatar()).placeholder(R.drawable.ic_default_avatar).transform(new CircleTransform(this)).into(mAvatarIv);
        userNameTv.setText(loginUser.userName);
        emailTv.setText(loginUser.email);
    }

    /**
     * The delete dialog was confirmed; fragments subscribed to DeleteItemsEvent perform the
     * deletion.
     */
    @Override
    public void onCommit() {
        EventBus.getDefault().post(new DeleteItemsEvent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebroadcasts the result so subscribers on EventBus can react to it.
        EventBus.getDefault().post(new PermissionsResultEvent(requestCode, permissions, grantResults));
    }

    /**
     * Starts with empty text and a long duration; callers set the text and may change the
     * duration, as onReceiveMarkAsReadEvent does.
     */
    public Snackbar makeSnackbar() {
        return Snackbar.make(mCoordinatorLayout, "", Snackbar.LENGTH_LONG);
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * Refreshes on every opening; the presenter limits the plan request to one per ten seconds.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        // loadUserPayPlanInfo
        mPresenter.loadUserPayPlanInfo();
        mPresenter.updateReadLaterCount();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // A FAB menu button that Back hid comes back when the user returns to the list.
        EventBus.getDefault().post(new FABShowEvent());
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMarkAsReadEvent(MarkAsReadEvent markAsReadEvent) {
        // Duration is shortened from the long default that makeSnackbar sets.
        undoMarkAsRead = makeSnackbar().setText("Item has been marked as read.").setDuration(Snackbar.LENGTH_SHORT);
        undoMarkAsRead.show();
    }
}
