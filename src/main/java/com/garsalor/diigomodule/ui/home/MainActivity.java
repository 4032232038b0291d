/*
 * Runs the main screen: a navigation drawer whose entries swap a library, image or outliner
 * fragment into the main container, a toolbar menu for search, tags and adding notes, images or
 * bookmarks, and a contextual action mode for deleting, editing and sharing selected items. Drawer
 * clicks go through onClick into checkedNav, which restyles the entries, records the chosen one in
 * lastCheckItem and replaces the fragment. Later menu, key and action-mode events go to that
 * fragment only when it implements CurrentFragment. On a first login the drawer stays locked
 * behind a sync progress bar until a FirstSyncEvent arrives. Adding an image runs a permission
 * check, then a camera or gallery intent, then onActivityResult, which passes the file to the
 * presenter.
 */
package com.garsalor.diigomodule.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.android.base.glide.CircleTransform;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.PermissionUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;
import com.garsalor.diigomodule.ui.event.FirstSyncEvent;
import com.garsalor.diigomodule.ui.library.ImagesFragment;
import com.garsalor.diigomodule.ui.library.LibraryFragment;
import com.garsalor.diigomodule.ui.note.AddImageDialog;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.outliner.OutLinerListFragment;
import com.garsalor.diigomodule.ui.search.SearchActivity;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;
import com.garsalor.diigomodule.ui.tag.AllTagActivity;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MainContract.View, DrawerLayout.DrawerListener, GarsalorAlertDialog.AlertDialogCommitCallBack, AddImageDialog.AddImageCallBack, AddBookmarkDialog.AddBookmarkCallBack {

    /**
     * Intent extra and saved-state key for the first-login flag; onCreateBase reads it from the
     * saved bundle first and falls back to the launching intent.
     */
    public static final String ARGS_FIRST_LOGIN = "ARGS_FIRST_LOGIN";

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private View navView;
    private View syncProgressBar;
    private CoordinatorLayout mCoordinatorLayout;
    private WebView mEditor;

    private ImageView mAvatarIv;
    private TextView userNameTv;
    private TextView emailTv;

    private TextView navLibrary;
    private TextView navBookmark;
    private TextView navPdf;
    private TextView navImage;
    private TextView navAnnotated;
    private TextView navOutLiner;
    private TextView navNote;
    private TextView navReadLater;
    private TextView navSettings;
    private TextView readLaterCountTv;

    /**
     * The drawer entry that is currently selected. checkedNav compares against it to skip
     * redundant swaps, onOptionsItemSelected maps it to an item type, and onBackPressed uses it to
     * decide between returning to the library and exiting.
     */
    private TextView lastCheckItem;
    /**
     * Holds the displayed fragment only when it implements CurrentFragment, otherwise null, so
     * every forwarding call checks it first.
     */
    private CurrentFragment currentFragment;

    /**
     * True until the first fragment swap, which then runs at once instead of waiting for the
     * drawer to close.
     */
    private boolean firstShowContent = true;

    private GarsalorAlertDialog deleteItemAlertDialog;

    private ActionMode mActionMode;
    private ActionMode.Callback mCallback;
    /**
     * Set while the contextual action mode is shown; the fab and cancelActionMode read it to
     * decide whether to end selection.
     */
    public boolean isInActionMode = false;
    private android.view.MenuItem selectEditMenuItem;
    private android.view.MenuItem selectCountMenuItem;

    private boolean isFirstLogin = false;
    FloatingActionButton fab;
    /**
     * Only reset to false here, when a fragment is replaced; while it is true, onBackPressed does
     * nothing unless the drawer is open.
     */
    public boolean isFabMenuOpen = false;

    private MainContract.Presenter mPresenter;

    private AddImageDialog addImageDialog;
    private AddBookmarkDialog addBookmarkDialog;
    private ProgressDialog uploadImageProgress;

    /**
     * Request codes for the camera and gallery intents; currentAction also stores one of them so
     * that a granted permission can resume the right action.
     */
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_GALLERY = 11;

    /**
     * Builds the launch intent and stores the first-login flag under ARGS_FIRST_LOGIN, which
     * onCreateBase reads when there is no saved state.
     */
    public static Intent newIntent(BaseActivity context, boolean isFirstLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(ARGS_FIRST_LOGIN, isFirstLogin);
        return intent;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The transition override comes before super.onCreate, so the slide-in animation applies
        // to this activity's entry.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Views must be bound first, because the toolbar, drawer and nav entries are used by every
        // step below.
        stepViews();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation, the saved flag takes precedence over the intent extra. Because
        // dismissSyncProgressBar clears it, a finished sync is not shown again on rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARGS_FIRST_LOGIN)) {
            isFirstLogin = savedInstanceState.getBoolean(ARGS_FIRST_LOGIN);
        } else {
            isFirstLogin = getIntent().getBooleanExtra(ARGS_FIRST_LOGIN, false);
        }

        mPresenter = new MainPresenter(this);
        // A first login locks the drawer shut and shows the sync bar; both are undone by
        // dismissSyncProgressBar when FirstSyncEvent fires.
        if (isFirstLogin) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            syncProgressBar.setVisibility(View.VISIBLE);
            mPresenter.loadUserPayPlanInfo();
            mPresenter.checkLocalTagData();
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        getSupportActionBar().setTitle("All");
        toggle.syncState();
        // Selects the library entry through the normal click path. Because firstShowContent is
        // still true, the "All" library fragment is committed immediately instead of after a
        // delay.
        navLibrary.performClick();
        mDrawerLayout.requestLayout();
        mDrawerLayout.addDrawerListener(this);
        setupOther();
        showUserInfo();
        setupEditor();
    }


    // Loads the bundled help page, then releases the WebView shortly after.
    public void setupEditor() {
        mEditor = (WebView) findViewById(R.id.content_textView);
        mEditor.setWebViewClient(new WebViewClient());
        mEditor.loadUrl("file:///android_asset/html/garsalor_android_help.html");

        // The WebView is torn down 100 ms after loadUrl is issued, posted through the toolbar's
        // message queue.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyWeb();
            }
        }, 100);

    }

    /**
     * Removes child views before calling destroy; the null check covers a call made before
     * setupEditor has bound the view.
     */
    private void destroyWeb() {
        if (mEditor != null) {
            mEditor.removeAllViews(); mEditor.destroy();
        }
    }

    /**
     * Binds every view and registers this activity as the click listener for each drawer entry and
     * for the fab, so all of them arrive in onClick.
     */
    private void stepViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordingnator_layout);
        navView = findViewById(R.id.nav_view);
        syncProgressBar = findViewById(R.id.sync_progress);

        mAvatarIv = (ImageView) findViewById(R.id.user_avatar);
        userNameTv = (TextView) findViewById(R.id.userName_tv);
        emailTv = (TextView) findViewById(R.id.email_tv);

        navLibrary = (TextView) findViewById(R.id.nav_library);
        navLibrary.setOnClickListener(this);
        navBookmark = (TextView) findViewById(R.id.nav_bookmark);
        navBookmark.setOnClickListener(this);
        navPdf = (TextView) findViewById(R.id.nav_pdf);
        navPdf.setOnClickListener(this);
        navImage = (TextView) findViewById(R.id.nav_image);
        navImage.setOnClickListener(this);
        navNote = (TextView) findViewById(R.id.nav_note);
        navNote.setOnClickListener(this);
        kindle = (TextView) findViewById(R.id.kindle);
        kindle.setOnClickListener(this);
        navAnnotated = (TextView) findViewById(R.id.nav_annotated);
        navAnnotated.setOnClickListener(this);
        navReadLater = (TextView) findViewById(R.id.nav_read_later);
        navReadLater.setOnClickListener(this);
        navOutLiner = (TextView) findViewById(R.id.nav_outliner);
        navOutLiner.setOnClickListener(this);
        navSettings = (TextView) findViewById(R.id.nav_settings);
        navSettings.setOnClickListener(this);
        readLaterCountTv = (TextView) findViewById(R.id.read_later_count_tv);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    /**
     * Builds the dialogs once and reuses them. The delete dialog calls back onCommit, and the add
     * dialogs call back addImageFromCamera, addImageFromGallery or addBookmark.
     */
    private void setupOther() {
        deleteItemAlertDialog = new GarsalorAlertDialog(this);
        deleteItemAlertDialog.setTitleText("Are you sure?");
        deleteItemAlertDialog.setAlertMsg("You're deleting your item.");
        deleteItemAlertDialog.setCommitButtonText("DELETE");
        deleteItemAlertDialog.setAlertCommitCallBack(this);

        addImageDialog = new AddImageDialog(this);
        addImageDialog.setAddDialogCallback(this);
        addBookmarkDialog = new AddBookmarkDialog(this);
        addBookmarkDialog.setAddDialogCallback(this);

        uploadImageProgress = new ProgressDialog(this, R.style.Theme_LoginDialog);
        uploadImageProgress.setMessage("Uploading image...");
    }


    private TextView kindle;

    /**
     * Settings and the fab are handled here. Any other click is assumed to come from a drawer
     * TextView and is cast as such.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_settings) {
            mDrawerLayout.closeDrawer(Gravity.START);
            // Settings opens 200 ms after the drawer starts closing.
            mDrawerLayout.postDelayed(() -> startActivity(SettingsActivity.class, false), 200);
        } else if (id == R.id.fab) {
            // With a selection active, the fab clears the selection and ends action mode;
            // otherwise it exits the app through the activity stack manager.
            if (isInActionMode) {
                if (currentFragment != null) {
                    currentFragment.clearSelection();
                    cancelActionMode();
                }
            } else {
                ActivityStackManager.getInstance().exitAPP(this);
            }
        } else {
            TextView tv = (TextView) v;
            checkedNav(tv);
        }
    }


    private MenuItemImpl addNoteMenu, addImageMenu, addUrlMenu;
    private MenuItemImpl searchMenuItem, allTagMenuItem;
    private boolean isOutlinerTab;

    /**
     * Toolbar actions are hidden on the outliner tab and shown on all others. The null checks are
     * needed because the first call, from onCreateBase, can come before onCreateOptionsMenu has
     * stored the menu items.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void checkedNav(TextView tv) {
        if (tv == navOutLiner) {
            isOutlinerTab = true;
            if (searchMenuItem != null) { searchMenuItem.setVisible(false); }
            if (allTagMenuItem != null) { allTagMenuItem.setVisible(false); }
            if (addNoteMenu != null) { addNoteMenu.setVisible(false); }
            if (addImageMenu != null) { addImageMenu.setVisible(false); }
            if (addUrlMenu != null) { addUrlMenu.setVisible(false); }
        } else {
            isOutlinerTab = false;
            if (searchMenuItem != null) { searchMenuItem.setVisible(true); }
            if (allTagMenuItem != null) { allTagMenuItem.setVisible(true); }
            if (addNoteMenu != null) { addNoteMenu.setVisible(true); }
            if (addImageMenu != null) { addImageMenu.setVisible(true); }
            if (addUrlMenu != null) { addUrlMenu.setVisible(true); }
        }
        // Clicking the entry that is already selected only closes the drawer, with no restyle,
        // fragment swap or tracking event.
        if (lastCheckItem != tv) {
            setNavStatus(tv, true);
            if (lastCheckItem != null) {
                setNavStatus(lastCheckItem, false);
            }
            mDrawerLayout.closeDrawer(navView);
            if (firstShowContent) {
                replaceContentFragment(tv);
                firstShowContent = false;
            } else {
                // Later swaps wait 230 ms after the drawer starts closing. The lambda captures tv,
                // so the swap still uses the entry that was clicked.
                mDrawerLayout.postDelayed(() -> replaceContentFragment(tv), 230);
            }

            lastCheckItem = tv;
            mToolbar.setTitle(lastCheckItem.getText());

            // Sends a tracker action named after the entry's label, for example "Filter_" followed
            // by the library entry's text.
            TrackerUtil.sendAction("Filter_" + lastCheckItem.getText().toString());
        } else {
            mDrawerLayout.closeDrawer(navView);
        }
    }

    @Override
    public void setNavStatus(TextView tv, boolean isCheck) {
        int blue = getResources().getColor(R.color.blue_clr);
        int tbGray = getResources().getColor(R.color.black_clr);
        int tvColor, ivColor, bgColor;
        if (isCheck) {
            ivColor = blue;
            bgColor = getResources().getColor(R.color.navigete_pressed_clr);
            tvColor = blue;
        } else {
            ivColor = getResources().getColor(R.color.shuttle_gray_clr);
            tvColor = tbGray;
            bgColor = getResources().getColor(R.color.navigate_clr);
        }

        // Only these four entries have their left icon tinted.
        if (tv == navLibrary || tv == navOutLiner || tv == navAnnotated || tv == navReadLater) {
            Drawable drawable = tv.getCompoundDrawables()[0];
            if (drawable != null) {
                // The icon is cloned from its constant state and mutated before tinting, so the
                // tint does not carry over to other views that share the same drawable resource.
                Drawable.ConstantState state = drawable.getConstantState();
                if (state != null) {
                    drawable = state.newDrawable();
                }
                drawable = DrawableCompat.wrap(drawable).mutate();
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                DrawableCompat.setTint(drawable, ivColor);
            }
            TextViewCompat.setCompoundDrawablesRelative(tv, drawable, null, null, null);
        }
        // In night mode the text colour is left to the theme; the background is always set.
        if (!UIUtil.isNightMode(getApplicationContext())) {
            tv.setTextColor(tvColor);
        }
        tv.setBackgroundColor(bgColor);
    }

    /**
     * Maps each drawer entry to a fragment. Most entries open LibraryFragment with a type
     * constant; images and outliner have their own fragments, and settings matches nothing, so
     * nothing is replaced.
     */
    private void replaceContentFragment(TextView tv) {
        if (tv == navImage) {
            replacedCurrentFragment(ImagesFragment.newInstance());
        } else if (tv == navReadLater) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_READLATER));
        } else if (tv == navBookmark) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_BOOKMARK));
        } else if (tv == navPdf) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_PDF));
        } else if (tv == navLibrary) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_ALL));
        } else if (tv == navAnnotated) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_ANNOTATED));
        } else if (tv == navOutLiner) {
            replacedCurrentFragment(OutLinerListFragment.newInstance());
        } else if (tv == navNote) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_NOTE));
        } else if (tv == kindle) {
            replacedCurrentFragment(LibraryFragment.newInstance(Constants.LIBRARY_TYPE_KINDLE));
        }
    }

    private void replacedCurrentFragment(BaseFragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
        // commitAllowingStateLoss allows the commit even when the delayed swap from checkedNav
        // runs after the state has been saved.
        transaction.replace(R.id.main_container, newFragment).commitAllowingStateLoss();
        // Fragments that do not implement CurrentFragment null the reference, so key, menu and
        // action-mode calls become no-ops on that tab.
        if (newFragment instanceof CurrentFragment) {
            currentFragment = (CurrentFragment) newFragment;
        } else {
            currentFragment = null;
        }

        this.isFabMenuOpen = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean b = false;
        // In scroll mode both the press and the release of a volume key are consumed, so the
        // system volume does not change. The scroll runs only on ACTION_UP, giving one scroll per
        // press, with the toolbar height passed to the fragment.
        if (GlobalValueUtil.getScrollMode()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        if (currentFragment != null) {
                            currentFragment.volumeScrollAction(true, mToolbar.getMeasuredHeight());
                        }
                    }

                    b = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:

                    if (action == KeyEvent.ACTION_UP) {
                        if (currentFragment != null) {
                            currentFragment.volumeScrollAction(false, mToolbar.getMeasuredHeight());
                        }
                    }

                    b = true;
                    break;
                default:
                    break;
            }
            if (b) {
                return true;
            }
        }
        // Any other key, or any key outside scroll mode, falls through to the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void updateReadLaterCount(int count) {
        readLaterCountTv.setText(String.valueOf(count));
        // A zero count hides the badge; any other count shows it, for example 3 shows "3".
        readLaterCountTv.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. With the drawer closed and no fab menu open, it
        // returns to the library entry, and only from the library does it exit the app.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);

        } else {
            if (!isFabMenuOpen) {
                if (lastCheckItem != navLibrary) {
                    navLibrary.performClick();
                } else {
                    ActivityStackManager.getInstance().exitAPP(this);
                }
            }

        }

    }

    /**
     * Only acts while the bar is still visible, so repeated events are harmless. It unlocks the
     * drawer and clears isFirstLogin so that a later recreation does not restore the locked state.
     */
    public void dismissSyncProgressBar() {
        if (syncProgressBar.getVisibility() != View.GONE) {
            syncProgressBar.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            this.isFirstLogin = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARGS_FIRST_LOGIN, isFirstLogin);
    }

    /**
     * EventBus delivers this on the main thread, so touching views in dismissSyncProgressBar is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void firstSyncEvent(FirstSyncEvent event) {
        dismissSyncProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Stores the toolbar items so that checkedNav can toggle their visibility when the tab
        // changes.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchMenuItem = (MenuItemImpl) menu.findItem(R.id.action_search);
        allTagMenuItem = (MenuItemImpl) menu.findItem(R.id.action_all_tag);
        addImageMenu = (MenuItemImpl) menu.findItem(R.id.add_image);
        addNoteMenu = (MenuItemImpl) menu.findItem(R.id.add_note);
        addUrlMenu = (MenuItemImpl) menu.findItem(R.id.add_Url);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Converts the selected entry into the type string passed to search and the tag list. The
        // library entry, the outliner entry and no selection all give an empty string, and
        // read-later maps to "starred".
        String itemType = "";
        if (lastCheckItem == navImage) {
            itemType = "image";
        } else if (lastCheckItem == navBookmark) {
            itemType = "bookmark";
        } else if (lastCheckItem == navPdf) {
            itemType = "pdf";
        } else if (lastCheckItem == navReadLater) {
            itemType = "starred";
        } else if (lastCheckItem == navLibrary) {
            itemType = "";
        } else if (lastCheckItem == navAnnotated) {
            itemType = "annotated";
        } else if (lastCheckItem == kindle) {
            itemType = "kindle";
        } else if (lastCheckItem == navNote) {
            itemType = "note";
        }

        if (id == R.id.action_search) {
            TrackerUtil.sendAction(getString(R.string.tracker_action_search));
            SearchActivity.startActivity(itemType, this);
            overridePendingTransition(0, 0);
        } else if (id == R.id.action_all_tag) {
            Intent intent = new Intent(this, AllTagActivity.class);
            intent.putExtra("itemType", itemType);
            startActivity(intent, AllTagActivity.class, false);
        } else if (id == R.id.add_note) {
            Intent intent = NoteActivity.newIntent(null, true);
            startActivity(intent, NoteActivity.class, false);
        } else if (id == R.id.add_image) {
            addImageDialog.show();
        } else if (id == R.id.add_Url) {
            addBookmarkDialog.show();
        } else if (id == R.id.action_add) {
            if (isOutlinerTab && currentFragment != null) {
                currentFragment.addItemAction();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerSlide(@NonNull View view, float v) {

    }

    /**
     * Each time the drawer opens, the pay-plan info and the read-later count are reloaded through
     * the presenter.
     */
    @Override
    public void onDrawerOpened(@NonNull View view) {
        mPresenter.loadUserPayPlanInfo();
        mPresenter.updateReadLaterCount();
    }

    @Override
    public void onDrawerClosed(@NonNull View view) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    /**
     * The callback is created on the first call and reused after that. Starting action mode locks
     * the drawer shut until onDestroyActionMode unlocks it.
     */
    public void startActionMode() {
        if (mCallback == null) {
            mCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.menu_main_action_mode, menu);
                    selectCountMenuItem = menu.findItem(R.id.action_select_count);
                    selectEditMenuItem = menu.findItem(R.id.action_select_edit);
                    // The count item starts hidden; setSelectCount decides which of the edit and
                    // count items to show.
                    selectCountMenuItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    int id = item.getItemId();
                    if (id == R.id.action_delete) {
                        // Delete only opens the confirmation dialog; the deletion runs in onCommit
                        // if the user confirms.
                        deleteItemAlertDialog.show();
                    } else if (id == R.id.action_select_edit) {
                        if (currentFragment != null) {
                            currentFragment.editAction();
                        }
                    } else if (id == R.id.action_share) {
                        // share
                        if (currentFragment != null) {
                            currentFragment.shareItemAction();
                        }
                    }

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    isInActionMode = false;
                    if (currentFragment != null) {
                        currentFragment.clearSelection();
                    }
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            };
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mActionMode = mToolbar.startActionMode(mCallback);
        isInActionMode = true;

    }

    /**
     * Needs action mode to have been started, because the menu items are stored in
     * onCreateActionMode. With exactly one item selected, the note tab shows the count and every
     * other tab shows edit; with 3 selected, edit is hidden and the count reads "3 selected". A
     * count of 0 leaves visibility unchanged and only retitles the count item.
     */
    public void setSelectCount(int selectCount) {
        if (selectCount == 1) {
            boolean isNote = navNote.equals(lastCheckItem);
            selectEditMenuItem.setVisible(!isNote);
            selectCountMenuItem.setVisible(isNote);
        } else if (selectCount > 1) {
            selectEditMenuItem.setVisible(false);
            selectCountMenuItem.setVisible(true);
        }
        selectCountMenuItem.setTitle(String.valueOf(selectCount) + " selected");
    }

    /**
     * Clears the flag before finish, so that when onDestroyActionMode runs the activity state
     * already reads as out of action mode.
     */
    public void cancelActionMode() {
        if (mActionMode != null) {
            isInActionMode = false;
            mActionMode.finish();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Loads the stored user's avatar through Glide with a placeholder and a circle transform, and
     * fills in the name and email text.
     */
    private void showUserInfo() {
        GarsalorPreferences.UserInfo userInfo = GarsalorServiceimpl.getInstance().getUser();
        Glide.with(this)
                .load(avatar(userInfo.userName))
                .placeholder(R.drawable.ic_default_avatar)
                .transform(new CircleTransform(this))
                .into(mAvatarIv);
        userNameTv.setText(userInfo.userName);
        emailTv.setText(userInfo.email);
    }

    /**
     * Builds the avatar address from the user name with a "_96.jpg" suffix; an empty or null name
     * gives null.
     */
    public String avatar(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            String avatar = "https://resources.bookmarks.example/images/avatar/user/" + userName + "_96.jpg";
            return avatar;
        }
        return null;
    }

    @Override
    public void onCommit() {
        if (currentFragment != null) {
            currentFragment.deleteAction();
        }
    }

    /**
     * One request code is shared by the storage and camera permission requests; currentAction
     * tells the result handler which action to resume.
     */
    int STORAGE_PERMISSION_RC = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_RC) {
            // On a grant, the action stored in currentAction is retried: gallery when it equals
            // REQUEST_CODE_GALLERY, camera otherwise. A denial or an empty result only shows a
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentAction == REQUEST_CODE_GALLERY) {
                    choosePhoto();
                } else {
                    takePhoto();
                }
            } else {
                toast("No permission to read external storage.");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Returns a long snackbar with empty text attached to the coordinator layout; callers set the
     * text before showing it.
     */
    public Snackbar makeSnackbar() {
        return Snackbar.make(mCoordinatorLayout, "", Snackbar.LENGTH_LONG);
    }

    private int currentAction;

    private void choosePhoto() {
        currentAction = REQUEST_CODE_GALLERY;
        // The picker starts only when checkPermission returns false. Otherwise nothing happens
        // here, and a granted result re-enters through onRequestPermissionsResult.
        if (!PermissionUtil.checkPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_RC)) {
            // Start the image picker.
            addImageDialog.dismiss();
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePhoto() {
        currentAction = REQUEST_CODE_CAMERA;
        if (!PermissionUtil.checkPermission(MainActivity.this, Manifest.permission.CAMERA, STORAGE_PERMISSION_RC)) {
            addImageDialog.dismiss();
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into the presenter's temp file through the file provider.
            // onActivityResult reads the image back with getTempFile, so both calls must refer to
            // the same file.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            "com.garsalor.diigomodule.provider",
                            mPresenter.getTempFile()));
            startActivityForResult(takePhotoIntent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. A gallery result is turned into a file path
        // through FileUtil, and an empty path counts as a failure.
        if (resultCode == RESULT_OK) {
            uploadImageProgress.show();
            File imageFile = null;
            if (requestCode == REQUEST_CODE_GALLERY) {
                String path = FileUtil.getPath(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    imageFile = new File(path);
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                imageFile = mPresenter.getTempFile();
            }
            // When a file is found, it is handed to the presenter for upload and both the add
            // dialog and the progress dialog are closed; otherwise the progress dialog is closed
            // and a failure toast is shown.
            if (imageFile != null) {
                mPresenter.uploadImage(imageFile);
                addImageDialog.dismiss();
                uploadImageProgress.dismiss();
            }   else {
                uploadImageProgress.dismiss();
                toast(R.string.get_image_failed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addImageFromCamera() {
        takePhoto();
    }

    @Override
    public void addImageFromGallery() {
        choosePhoto();
    }

    @Override
    public void addBookmark(String url) {
        // The URL goes to the presenter as given, and the dialog is closed right away.
        mPresenter.addBookmark(url);
        addBookmarkDialog.dismiss();
    }

    @Override
    public boolean isUseIOC() {
        return false;
    }

}
