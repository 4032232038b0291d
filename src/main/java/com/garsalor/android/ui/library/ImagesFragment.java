/*
 * Shows the library's image items in a three-column grid and acts as the LibraryContract.View that
 * a LibraryPresenter drives through notify, refresh and load-more calls, while user actions go the
 * other way into the presenter. The floating menu opens a note screen or one of two dialogs. The
 * image dialog leads through a storage permission check to a gallery or camera intent, and the
 * result comes back in onActivityResult as a file for uploadImage. EventBus events switch action
 * mode, FAB visibility, deletion and editing. The adapter is built from the list returned by
 * getLibraries.
 */
package com.garsalor.android.ui.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.ImageAdapter;
import com.garsalor.android.adapter.OnCardItemTouchCallBack;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.widget.ScrollChildSwipeRefreshLayout;
import com.garsalor.android.event.ClearSelectEvent;
import com.garsalor.android.event.DeleteItemsEvent;
import com.garsalor.android.event.EditItemEvent;
import com.garsalor.android.event.FABHideEvent;
import com.garsalor.android.event.FABShowEvent;
import com.garsalor.android.event.NotifyListEvent;
import com.garsalor.android.event.PermissionsResultEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigobase.widget.recyclerview.GridItemDecoration;
import com.garsalor.diigobase.widget.recyclerview.OnLoadMoreCallBack;
import com.garsalor.diigobase.widget.recyclerview.OnScrollListener;
import com.garsalor.diigobase.widget.recyclerview.OnScrollStateChangeCallback;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagesFragment extends BaseFragment<MainActivity>
    implements
        LibraryContract.View,
        AddBookmarkDialog.AddBookmarkCallBack,
        AddImageDialog.AddImageCallBack,
        OnLoadMoreCallBack,
        OnCardItemTouchCallBack,
        SwipeRefreshLayout.OnRefreshListener, OnScrollStateChangeCallback {
  /**
   * 10 and 11 serve both as startActivityForResult request codes and as the currentAction marker
   * that tells a permission result which picker to resume.
   */
  public static final int REQUEST_CODE_CAMERA = 0x0000000a;
  public static final int REQUEST_CODE_GALLERY = 0x0000000b;
  @IOC(id = R.id.empty_wording_textView) private TextView emptyWordingTextView;
  @IOC(id = R.id.emptycontent) private View emptyContentView;
  @IOC(id = R.id.images_recycler) private RecyclerView mGridView;
  @IOC(id = R.id.refresh_layout) private ScrollChildSwipeRefreshLayout mRefreshLayout;
  @IOC(id = R.id.add_fab_menu) private FloatingActionMenu fabMenuView;
  @IOC(id = R.id.fab_btn_note, click = true) private FloatingActionButton fabNote;
  @IOC(id = R.id.fab_btn_webpage, click = true) private FloatingActionButton fabWebpage;
  @IOC(id = R.id.fab_btn_image, click = true) private FloatingActionButton fabImage;
  private OnScrollListener mScrollListener;
  private ImageAdapter mAdapter;
  private LibraryContract.Presenter mPresenter;
  private AddBookmarkDialog addBookmarkDialog;
  private AddImageDialog addImageDialog;
  private Snackbar mSnackbar;
  /**
   * Request code for the storage permission prompt; onRequestPermissionsResult ignores results
   * that carry any other code.
   */
  int STORAGE_PERMISSION_RC = 1;
  /**
   * Set only when a pick had to wait for permission. It starts at 0, and any value other than
   * REQUEST_CODE_GALLERY resumes the camera path.
   */
  private int currentAction;

  public static ImagesFragment newInstance() {
    Bundle bundle = new Bundle();
    // processType reads this bundle, so the key and value must match what the presenter expects
    // for the image list.
    bundle.putInt("ARGS_ITEMS_TYPE", Constants.LIBRARY_TYPE_IMAGE);
    ImagesFragment fragment = new ImagesFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected int layoutResource() {
    return R.layout.fragment_images;
  }

  @Override
  public void onScrollStateChange(int state) {
    if (state == RecyclerView.SCROLL_STATE_IDLE) {
      //停止滚动,恢复请求
      Glide.with(this).resumeRequests();
    } else {
      //滚动时,暂停请求
      Glide.with(this).pauseRequests();
    }
  }

  @Override
  protected void onCreateViewBase(Bundle savedInstanceState) {
    // The presenter must exist before setupRecyclerView, which builds the adapter from
    // mPresenter.getLibraries(). processType must also run before fetchData so the first load uses
    // the item type from the arguments.
    mPresenter = new LibraryPresenter(this, (Garsalor) mActivity.getApplication());
    mPresenter.processType(getArguments());
    setupRecyclerView();
    setupSwipeRefreshView();
    mPresenter.fetchData();
    setupFAB();
    setupDialog();
  }

  private void setupDialog() {
    addBookmarkDialog = new AddBookmarkDialog(mActivity);
    addImageDialog = new AddImageDialog(mActivity);
    // The fragment receives the results of both dialogs through addBookmark, addImageFromCamera
    // and addImageFromGallery.
    addBookmarkDialog.setAddDialogCallback(this);
    addImageDialog.setAddDialogCallback(this);
  }

  private void setupFAB() {
    fabMenuView.setClosedOnTouchOutside(true);
  }

  private void setupSwipeRefreshView() {
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setScrollUpChild(mGridView);
    mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_clr));
    // Posted rather than called directly so the spinner is turned on after the layout has been
    // attached. It covers the fetchData call that follows and stays on until setRefreshing(false)
    // runs.
    mRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        mRefreshLayout.setRefreshing(true);
      }
    });
  }

  private void setupRecyclerView() {
    GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Items of view type 2 take all three spans and fill a row alone, while every other item
        // takes one span, giving three per row. mAdapter is assigned further down this method,
        // before the grid first lays out.
        return mAdapter.getItemViewType(position) == 2 ? 3 : 1;
      }
    });
    mGridView.setLayoutManager(layoutManager);
    mGridView.addItemDecoration(
        new GridItemDecoration(mActivity, 3, 4, true));
    mGridView.getScrollState();
    mGridView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch while a refresh runs, which keeps the grid from
        // handling touches itself, such as scrolling, until the refresh ends.
        return mRefreshLayout.isRefreshing(); //If it is refreshing then intercept the touch event .
      }
    });
    mAdapter = new ImageAdapter(mActivity, mPresenter.getLibraries());
    mAdapter.setOnItemTouchCallBack(this);
    mGridView.setAdapter(mAdapter);
    // Built with this fragment as its callback target. The presenter steers it through isLoadMore
    // and isLoadMoreFinish, which set its isLoading and isLoadFinish flags.
    mScrollListener = new OnScrollListener(this);
    mGridView.addOnScrollListener(mScrollListener);
    mGridView.setItemAnimator(new DefaultItemAnimator());
  }

  @Override
  protected boolean isRegisterEvents() {
    // The @Subscribe handlers below depend on this returning true.
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab_btn_webpage:
        // Each button closes the menu with animation before opening its dialog or screen.
        fabMenuView.close(true);
        addBookmarkDialog.show();

        break;
      case R.id.fab_btn_image:
        fabMenuView.close(true);
        addImageDialog.show();
        break;
      case R.id.fab_btn_note:
        fabMenuView.close(true);
        startActivity(NoteActivity.newIntent(null, true), NoteActivity.class, false);
        break;
    }
  }

  @Override
  public void onItemClick(BaseViewHolder holder, int position) {
    View imageView = holder.get(R.id.image_item_view);
    // Passes the tapped item's image view and whether the activity is in action mode, leaving the
    // choice of what a tap does to the presenter.
    mPresenter.onItemClick(imageView, ((MainActivity) mActivity).isInActionMode, position);
  }

  @Override
  public void onItemLongClick(BaseViewHolder holder, int position) {
    mPresenter.onItemLongClick(((MainActivity) mActivity).isInActionMode, position);
  }

  @Override
  public void loadMore() {
    mPresenter.loadMore();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void clearSelect(ClearSelectEvent event) {
    mPresenter.clearSelect();
    // Clearing the selection also brings back the FAB menu that controlActionMode(true) hid.
    fabMenuView.setVisibility(View.VISIBLE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void hideFABEvent(FABHideEvent event) {
    fabMenuView.hideMenuButton(true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showFAB(FABShowEvent event) {
    fabMenuView.showMenuButton(true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void notifyList(NotifyListEvent event) {
    mPresenter.notifyList();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void deleteItems(DeleteItemsEvent event) {
    mPresenter.deleteItems();
    mActivity.cancelActionMode();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void editItem(EditItemEvent event) {
    mPresenter.editItem();
    mActivity.cancelActionMode();
    // controlActionMode(false) also makes the FAB menu visible again, which cancelActionMode alone
    // does not.
    controlActionMode(false);
  }

  @Override
  public void onRefresh() {
    mPresenter.refreshData();
  }

  @Override
  public void notifyDataSetChanged() {
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void notifyItemRangeChanged(int startPosition, int size) {
    mAdapter.notifyItemRangeChanged(startPosition, size);
  }

  @Override
  public void notifyItemChanged(int position) {
    mAdapter.notifyItemChanged(position);
  }

  @Override
  public void setRefreshEnabled(boolean enabled) {
    mRefreshLayout.setEnabled(enabled);
  }

  @Override
  public void setRefreshing(final boolean refreshing) {
    // The change is applied 1000 ms later, not at once, so the spinner keeps its previous state
    // for a second after each call.
    mRefreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        mRefreshLayout.setRefreshing(refreshing);
      }
    }, 1000);
  }

  @Override
  public void isShowLoadMore(boolean isShown) {
    mAdapter.setLoadMore(isShown);
  }

  @Override
  public void isLoadMoreFinish(boolean isFinish) {
    mScrollListener.isLoadFinish = isFinish;
  }

  @Override
  public void isLoadMore(boolean isLoading) {
    mScrollListener.isLoading = isLoading;
  }

  @Override
  public void showNoMoreItemsView(boolean isShown) {

  }

  @Override
  public void setNoItemStatusView(boolean status, int type) {
    if (status) {
      emptyContentView.setVisibility(View.VISIBLE);
      emptyWordingTextView.setText(R.string.wording_add_one_first);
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

  @Override
  public void controlActionMode(boolean isOpen) {
    if (isOpen) {
      mActivity.startActionMode();
      // INVISIBLE hides the menu but keeps its layout space while items are being selected.
      fabMenuView.setVisibility(View.INVISIBLE);
    } else {
      mActivity.cancelActionMode();
      fabMenuView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void startLoadService(String url) {
    mActivity.startService(new Intent(mActivity, LoadContentService.class));
  }

  @Override
  public void showNetWorkAlert() {
    // The Snackbar is built on the first alert and reused, so later alerts show the same instance
    // again with its text already set.
    if (mSnackbar == null) {
      mSnackbar = mActivity.makeSnackbar();
      mSnackbar.setText(R.string.check_network);
      mSnackbar.setAction("OK", new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });
    }
    mSnackbar.show();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mRefreshLayout != null) {
      // Stops the spinner at once on pause; the null check skips this when the layout field was
      // never set.
      mRefreshLayout.setRefreshing(false);
      mRefreshLayout.destroyDrawingCache();
      mRefreshLayout.clearAnimation();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mPresenter.unSubscribe();
    // mPresenter is null after this, so nothing that uses it, such as an event handler or a dialog
    // callback, may run afterwards.
    mPresenter = null;
  }

  private void choosePhoto() {
    // checkPermission returning true means access is missing and a prompt was raised. In that case
    // the wanted action is recorded, the dialog stays open and onRequestPermissionsResult calls
    // this method again. Otherwise the dialog closes and the picker starts.
    if (checkPermission()) {
      currentAction = REQUEST_CODE_GALLERY;
    } else {
      addImageDialog.dismiss();
      Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
      galleryIntent.setType("image/*");
      startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }
  }

  private void takePhoto() {
    if (checkPermission()) {
      currentAction = REQUEST_CODE_CAMERA;
    } else {
      addImageDialog.dismiss();
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera writes into the presenter's temp file, and onActivityResult reads the image
      // back from getTempFile(), so both calls must refer to the same file.
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPresenter.getTempFile()));
      startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
  }

  /**
   * @return True: permission check is fail.
   */
  private boolean checkPermission() {
    // Starts as failed and flips to false only when READ_EXTERNAL_STORAGE is already granted. For
    // example, a granted permission gives false and the caller launches its intent, while a
    // missing one raises the system prompt and gives true.
    boolean checkFail = true;
    if (ActivityCompat.checkSelfPermission(
        mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_RC);
    } else {
      checkFail = false;
    }
    return checkFail;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRequestPermissionsResult(PermissionsResultEvent event) {
    if (event.requestCode == STORAGE_PERMISSION_RC) {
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


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed pickers fall straight through to super.
    if (resultCode == Activity.RESULT_OK) {
      File file = null;
      if (requestCode == REQUEST_CODE_GALLERY) {
        Uri uri = data.getData();
        // The picked content Uri is turned into a file path; a null or empty path leaves file null
        // and ends in the failure toast.
        String uriPath = FileUtil.getPath(mActivity, uri);
        if (!TextUtils.isEmpty(uriPath)) {
          file = new File(uriPath);
        }
      } else if (requestCode == REQUEST_CODE_CAMERA) {
        file = mPresenter.getTempFile();
      }
      if (file != null) {
        mPresenter.uploadImage(file);
        // The dialog closes only on success; on failure it stays open for another try.
        addImageDialog.dismiss();
      } else {
        toast(R.string.get_image_failed);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void addBookmark(String url) {
    // The URL goes to the presenter unchecked, and AddBookmarkDialog clears its field after this
    // returns.
    mPresenter.addBookmark(url);
    addBookmarkDialog.dismiss();
  }

  @Override
  public void addImageFromCamera() {
    takePhoto();
  }

  @Override
  public void addImageFromGallery() {
    choosePhoto();
  }
}
