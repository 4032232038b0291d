/*
 * Shows one category of library items, chosen by an int argument, in a paginated pull-to-refresh
 * list, and lets the user add a webpage, an image or a note from a floating action menu. The
 * fragment is the view side of LibraryContract: LibraryPresenter owns the item list that the
 * adapter displays, and calls back into the fragment for list notifications, refresh and loading
 * flags, the empty state and action mode. Taps, refresh, load-more and EventBus events are
 * forwarded to the presenter. Adding an image goes from a storage permission check to a camera or
 * gallery intent, then onActivityResult, then presenter.uploadImage. The presenter must exist
 * before the list is set up.
 */
package com.garsalor.android.ui.library;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.LibraryAdapter;
import com.garsalor.android.adapter.OnCardItemTouchCallBack;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.widget.ItemDecoration;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.android.event.ClearSelectEvent;
import com.garsalor.android.event.DeleteItemsEvent;
import com.garsalor.android.event.EditItemEvent;
import com.garsalor.android.event.FABHideEvent;
import com.garsalor.android.event.FABShowEvent;
import com.garsalor.android.event.FirstSyncEvent;
import com.garsalor.android.event.NotifyListEvent;
import com.garsalor.android.event.PermissionsResultEvent;
import com.garsalor.android.event.UpdateListItemEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.DLinearLayoutManager;
import com.garsalor.diigobase.widget.recyclerview.DividerItemDecoration;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;
import com.garsalor.diigobase.widget.recyclerview.OnScrollListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends BaseFragment<MainActivity> implements
        LibraryContract.View,
        SwipeRefreshLayout.OnRefreshListener,
        OnCardItemTouchCallBack,
        OnLoadMoreCallBack,
        AddBookmarkDialog.AddBookmarkCallBack,
        AddImageDialog.AddImageCallBack {

    private LibraryContract.Presenter mPresenter;

    private LibraryAdapter mAdapter;

    /**
     * Argument key for the library type; newInstance writes it and the presenter reads it in
     * processType.
     */
    public static final String ARGS_ITEMS_TYPE = "ARGS_ITEMS_TYPE";

    /**
     * The two REQUEST_CODE values serve both as activity request codes and as the pending action
     * stored in currentAction while a permission request is outstanding.
     */
    public static final int REQUEST_CODE_CAMERA = 10;

    public static final int REQUEST_CODE_GALLERY = 11;

    @IOC(id = R.id.refresh_layout)
    private ScrollChildSwipeRefreshLayout mRefreshLayout;

    @IOC(id = R.id.library_rv)
    private RecyclerView mRecyclerView;

    private OnScrollListener mScrollListener;

    @IOC(id = R.id.emptycontent)
    private View emptyContentView;

    @IOC(id = R.id.empty_wording_textView)
    private TextView emptyWordingTextView;

    @IOC(id = R.id.add_fab_menu)
    private FloatingActionMenu fabMenuView;

    @IOC(click = true, id = R.id.fab_btn_webpage)
    private FloatingActionButton fabWebpage;

    @IOC(click = true, id = R.id.fab_btn_image)
    private FloatingActionButton fabImage;

    @IOC(click = true, id = R.id.fab_btn_note)
    private FloatingActionButton fabNote;

    private AddBookmarkDialog addBookmarkDialog;

    private AddImageDialog addImageDialog;

    /**
     * Shown while onActivityResult resolves the picked or captured image, and dismissed on both
     * the success and the failure path.
     */
    private ProgressDialog uploadImageProgress;

    /**
     * Matched against PermissionsResultEvent.requestCode, so only the storage request started by
     * checkPermission is handled here.
     */
    int STORAGE_PERMISSION_RC = 1;

    /**
     * Holds REQUEST_CODE_GALLERY or REQUEST_CODE_CAMERA from the attempt that triggered a
     * permission request, so the same action can be retried once the permission is granted.
     */
    private int currentAction;

    /**
     * The type goes into the arguments Bundle instead of a field, so it is kept when the system
     * re-creates the fragment.
     */
    public static LibraryFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARGS_ITEMS_TYPE, type);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_library;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        // The presenter is built before setupRecyclerView because the adapter is given
        // mPresenter.getLibraries(), and processType must run before fetchData so the first load
        // uses the right type.
        setupFAB();
        mPresenter = new LibraryPresenter(this, (Garsalor) mActivity.getApplication());
        mPresenter.processType(getArguments());
        setupRecyclerView();
        setupSwipeRefreshView();
        mPresenter.fetchData();
        setupDialog();
    }

    /**
     * Closes the menu on an outside tap, and mirrors its open or closed state into
     * MainActivity.isFabMenuOpen.
     */
    private void setupFAB() {
        fabMenuView.setClosedOnTouchOutside(true);
        fabMenuView.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(final boolean opened) {
                // The toggle can fire after the fragment has lost its activity, so the state is
                // only written while one is attached.
                if (LibraryFragment.this.mActivity != null) {
                    ((MainActivity) LibraryFragment.this.mActivity).isFabMenuOpen = opened;
                }
            }
        });
    }

    private void setupDialog() {
        addBookmarkDialog = new AddBookmarkDialog(mActivity);
        addImageDialog = new AddImageDialog(mActivity);
        addBookmarkDialog.setAddDialogCallback(this);
        addImageDialog.setAddDialogCallback(this);
        uploadImageProgress = new ProgressDialog(mActivity);
        uploadImageProgress.setMessage("Uploading image...");
    }

    /**
     * Pull-to-refresh calls onRefresh. setScrollUpChild lets the layout check whether the
     * RecyclerView can still scroll up before it starts a refresh.
     */
    private void setupSwipeRefreshView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setScrollUpChild(mRecyclerView);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_clr));
        // The spinner is turned on in a posted runnable, so it shows for the first fetchData call,
        // which starts before the layout has been measured.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * The adapter wraps the presenter's list, so the presenter changes the data and then calls a
     * notify method here. The OnScrollListener calls back loadMore when the list nears its end.
     */
    private void setupRecyclerView() {
        mScrollListener = new OnScrollListener(this);
        mAdapter = new LibraryAdapter(mActivity, mPresenter.getLibraries());
        mAdapter.setCardItemTouchCallBack(this);
        mRecyclerView.setAdapter(mAdapter);
        final LinearLayoutManager layoutManager = new DLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Block touches while refreshing or loading more items
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so neither scrolling nor item taps reach the
                // list while either flag is set.
                return mRefreshLayout.isRefreshing() || mScrollListener.isLoading;
            }
        });
        final DividerItemDecoration itemDecoration = new ItemDecoration(mActivity, 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_btn_webpage:
                fabMenuView.close(true);
                addBookmarkDialog.show();
                break;
            case R.id.fab_btn_image:
                fabMenuView.close(true);
                addImageDialog.show();
                break;
            case R.id.fab_btn_note:
                fabMenuView.close(true);
                // The note screen is opened with a null argument and true, as a new note rather
                // than one tied to an existing item.
                startActivity(NoteActivity.newIntent(null, true), NoteActivity.class, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // Action mode state lives on MainActivity, so the presenter can decide whether a tap opens
        // the item or toggles its selection.
        mPresenter.onItemClick(null, ((MainActivity) mActivity).isInActionMode, position);
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position) {
        mPresenter.onItemLongClick(((MainActivity) mActivity).isInActionMode, position);
    }

    @Override
    public void loadMore() {
        mPresenter.loadMore();
    }

    /**
     * Leaving selection brings the FAB menu back, which controlActionMode(true) had hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSelect(final ClearSelectEvent event) {
        mPresenter.clearSelect();
        fabMenuView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hideFABEvent(final FABHideEvent event) {
        fabMenuView.hideMenuButton(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFAB(final FABShowEvent event) {
        fabMenuView.showMenuButton(true);
    }

    /**
     * A first sync and a plain list notification both trigger the same presenter reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void firstSyncEvent(final FirstSyncEvent event) {
        mPresenter.notifyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyList(final NotifyListEvent event) {
        mPresenter.notifyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItem(final UpdateListItemEvent event) {
        mPresenter.processEvent(event);
    }

    /**
     * The presenter acts on the current selection, then action mode is closed and the FAB menu is
     * shown again through controlActionMode(false).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteItems(final DeleteItemsEvent event) {
        mPresenter.deleteItems();
        mActivity.cancelActionMode();
        controlActionMode(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editItem(final EditItemEvent event) {
        mPresenter.editItem();
        mActivity.cancelActionMode();
        controlActionMode(false);
    }

    /**
     * The presenter is unsubscribed here and again in onDestroy, and is only set to null in
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.unSubscribe();
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshData();
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The range is passed to the adapter as newly inserted items, starting at startPosition with
     * size entries.
     */
    @Override
    public void notifyItemRangeChanged(int startPosition, int size) {
        mAdapter.notifyItemRangeInserted(startPosition, size);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    /**
     * Turning the spinner on is only posted, but turning it off waits 1500 ms. For example, a
     * refresh that finishes in 200 ms still leaves the spinner visible for about 1.5 s.
     */
    @Override
    public void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(refreshing);
                }
            }, 1500L);
        }
    }

    @Override
    public void isShowLoadMore(boolean isShown) {
        mAdapter.setLoadMore(isShown);
    }

    /**
     * isLoadFinish and isLoading are read by the scroll listener when deciding whether to call
     * loadMore. isLoading also blocks touches on the list.
     */
    @Override
    public void isLoadMoreFinish(boolean isFinish) {
        mScrollListener.isLoadFinish = isFinish;
    }

    @Override
    public void isLoadMore(boolean isLoading) {
        mScrollListener.isLoading = isLoading;
    }

    /**
     * The flag is written straight into the adapter without a notify call, so it takes effect on
     * the adapter's next bind.
     */
    @Override
    public void showNoMoreItemsView(boolean isShown) {
        mAdapter.isNoMoreStatus = isShown;
    }

    /**
     * Bookmark and image libraries share one message. An unknown type keeps whatever text was set
     * last but still shows the empty view.
     */
    @Override
    public void setNoItemStatusView(boolean status, int type) {
        if (status) {
            switch (type) {
                case Constants.LIBRARY_TYPE_BOOKMARK:
                    emptyWordingTextView.setText(R.string.wording_add_one_first);
                    break;
                case Constants.LIBRARY_TYPE_PDF:
                    emptyWordingTextView.setText(R.string.wording_add_pdf);
                    break;
                case Constants.LIBRARY_TYPE_IMAGE:
                    emptyWordingTextView.setText(R.string.wording_add_one_first);
                    break;
                case Constants.LIBRARY_TYPE_NOTE:
                    emptyWordingTextView.setText(R.string.wording_add_note);
                    break;
                case Constants.LIBRARY_TYPE_READLATER:
                    emptyWordingTextView.setText(R.string.wording_read_later_one);
                    break;
                case Constants.LIBRARY_TYPE_ANNOTATED:
                    emptyWordingTextView.setText(R.string.wording_annotate_one);
                    break;
                default:
                    break;
            }
            emptyContentView.setVisibility(View.VISIBLE);
        } else {
            emptyContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionModeSelectCount(int count) {
        mActivity.setSelectCount(count);
    }

    @Override
    public void dismissSyncProgressBar() {
        mActivity.dismissSyncProgressBar();
    }

    /**
     * The FAB menu is hidden while items are selected and restored when action mode ends.
     */
    @Override
    public void controlActionMode(boolean isOpen) {
        if (isOpen) {
            mActivity.startActionMode();
            fabMenuView.setVisibility(View.GONE);
        } else {
            mActivity.cancelActionMode();
            fabMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts LoadContentService with no extras, so the url parameter does not reach the service.
     */
    @Override
    public void startLoadService(String url) {
        Intent service = new Intent(mActivity, LoadContentService.class);
        mActivity.startService(service);
    }

    /**
     * The snackbar is created once, on first use, and reused on later calls; its OK action only
     * dismisses it.
     */
    @Override
    public void showNetWorkAlert() {
        if (mSnackbar == null) {
            mSnackbar = mActivity.makeSnackbar();
            mSnackbar.setText(R.string.check_network);
            mSnackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar.dismiss();
                }
            });
        }
        mSnackbar.show();
    }

    private Snackbar mSnackbar;

    /**
     * Stops the refresh spinner and its animation when the fragment leaves the foreground, so a
     * refresh still running does not keep animating in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.destroyDrawingCache();
            mRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
        mPresenter = null;
    }

    /**
     * Opens the system picker for any image type. If storage permission is missing, the picker is
     * not opened yet: the intent is recorded in currentAction and onRequestPermissionsResult calls
     * this method again once permission is granted.
     */
    private void choosePhoto() {
        if (checkPermission()) {
            currentAction = REQUEST_CODE_GALLERY;
        } else {
            addImageDialog.dismiss();
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Mirrors choosePhoto, but launches the camera. The image dialog is only dismissed once an
     * intent is actually started.
     */
    private void takePhoto() {
        if (checkPermission()) {
            currentAction = REQUEST_CODE_CAMERA;
        } else {
            addImageDialog.dismiss();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to the presenter's temp file. The returned Intent
            // carries no data for this case, which is why onActivityResult reads getTempFile
            // instead.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPresenter.getTempFile()));
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }

    }

    /**
     * Requests the storage permission if it is missing.
     *
     * @return true if the permission had to be requested
     */
    private boolean checkPermission() {
        boolean needsPermission = (ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        if (needsPermission) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        }
        return needsPermission;
    }

    /**
     * Permission results reach the fragment as an EventBus event. On a grant, the stored action is
     * replayed, and any value other than the gallery code, including the initial 0, leads to
     * takePhoto.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestPermissionsResult(PermissionsResultEvent event) {
        if (event.requestCode == STORAGE_PERMISSION_RC) {
            // An empty grantResults array counts as a denial, as it does when the request is
            // interrupted.
            if (event.grantResults.length > 0 && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    /**
     * Only RESULT_OK is handled, so a cancelled picker or camera leaves the image dialog open and
     * shows no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            uploadImageProgress.show();
            File file = null;
            if (requestCode == REQUEST_CODE_GALLERY) {
                Uri galleryUri = data.getData();
                // The content Uri from the gallery is turned into a file path. A null or empty
                // path leaves file null and ends in the get_image_failed toast.
                String path = FileUtil.getPath(mActivity, galleryUri);
                if (!TextUtils.isEmpty(path))
                    file = new File(path);
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                file = mPresenter.getTempFile();
            }
            // The progress dialog is dismissed as soon as uploadImage returns, so it covers only
            // the file lookup, not the upload if the presenter runs it asynchronously.
            if (file != null) {
                mPresenter.uploadImage(file);
                addImageDialog.dismiss();
                uploadImageProgress.dismiss();
            } else {
                uploadImageProgress.dismiss();
                toast(R.string.get_image_failed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The bookmark dialog closes right after handing the url to the presenter, whatever the
     * outcome.
     */
    @Override
    public void addBookmark(String url) {
        mPresenter.addBookmark(url);
        addBookmarkDialog.dismiss();
    }

    /**
     * Both image callbacks from AddImageDialog go through the permission-checking paths above.
     */
    @Override
    public void addImageFromCamera() {
        takePhoto();
    }

    @Override
    public void addImageFromGallery() {
        choosePhoto();
    }

}
