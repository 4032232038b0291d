/*
 * Declares the two sides of the library screen. View is what a presenter may ask of the screen,
 * and Presenter is what the screen calls on user actions and lifecycle steps. ImagesFragment
 * implements View and creates a LibraryPresenter as its Presenter.
 */
package com.garsalor.android.ui.library;

import android.os.Bundle;

import com.garsalor.android.event.UpdateListItemEvent;
import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.io.File;
import java.util.List;

public interface LibraryContract {
  interface View extends IView {
    void notifyDataSetChanged();

    /**
     * Positions and sizes are adapter positions, which ImagesFragment passes straight to its
     * RecyclerView adapter.
     */
    void notifyItemRangeChanged(int startPosition, int size);

    void notifyItemChanged(int position);

    void setRefreshEnabled(boolean isEnabled);

    void setRefreshing(boolean isRefreshing);

    void isShowLoadMore(boolean isShow);

    void isLoadMoreFinish(boolean isFinish);

    /**
     * isLoadMore and isLoadMoreFinish set the loading and finished flags of the grid's scroll
     * listener in ImagesFragment.
     */
    void isLoadMore(boolean isLoadMore);

    void showNoMoreItemsView(boolean isShowNoMoreItemsView);

    void setNoItemStatusView(boolean status, int type);

    void setActionModeSelectCount(int count);

    void dismissSyncProgressBar();

    void controlActionMode(boolean isOpen);

    void startLoadService(String url);

    void showNetWorkAlert();
  }

  interface Presenter extends IPresenter {
    void processType(Bundle arguments);

    void fetchData();

    void loadMore();

    void addBookmark(String link);

    void uploadImage(File file);

    File getTempFile();

    void refreshData();

    void clearSelect();

    /**
     * isOnEdit carries whether the activity is in action mode, and v is the tapped item's image
     * view.
     */
    void onItemClick(android.view.View v, boolean isOnEdit, int position);

    void onItemLongClick(boolean isOnEdit, int position);

    void editItem();

    void deleteItems();

    void processEvent(UpdateListItemEvent event);

    List<Item> getLibraries();

    void notifyList();

    @Override
    void unSubscribe();
  }
}
