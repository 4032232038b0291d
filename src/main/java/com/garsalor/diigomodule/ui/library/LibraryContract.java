/*
 * Sets the MVP contract for the library screen: the presenter refreshes, pages, selects, deletes,
 * shares and edits items. It owns the item list and handles click and long-click events. The view
 * shows refresh, empty, network and load-more states and receives adapter change notices. It also
 * runs action mode and its selected count, and shows share dialogs.
 */
package com.garsalor.diigomodule.ui.library;

import android.os.Bundle;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;

import java.util.List;

/**
 * Library contract for mvp pattern
 */

public interface LibraryContract {
    interface View extends IView {
        void setRefreshing(boolean isRefreshing);

        void setRefreshEnabled(boolean enable);

        void openGarsalorUrl(String url);

        /**
         * The empty state depends on network availability and the current filter status.
         */
        void setNoItemStatusView(boolean hadNetWork, int filterViewStatus);

        void showNetWorkAlert();

        void startLoadService(String accept);

        void showNoMoreItemsView(boolean show);

        void notifyItemChanged(int position);

        void notifyDataSetChanged();

        /**
         * Mirrors the RecyclerView range notice, so the presenter can refresh a run of rows
         * without a full reload.
         */
        void notifyItemRangeChanged(int positionStart, int itemCount);

        void isLoadMore(boolean isLoadMore);

        void isShowLoadMore(boolean showLoadMore);

        void isLoadMoreFinish(boolean hadMoreItems);

        void controlActionMode(boolean isAddAction);

        void setActionModeSelectCount(int count);

        void showShareDialog(String url);

        void dismissSyncProgressBar();
    }

    interface Presenter extends IPresenter {
        /**
         * Refresh data
         */
        void refreshData();

        /**
         * Fetch data
         */
        void fetchData();

        /**
         * Clear selection list
         */
        void clearSelect();

        /**
         * Delete all selected items
         */
        void deleteItems();

        /**
         * Share all selected items
         */
        void shareItems();

        void loadMore();

        /**
         * The parameter is written as android.view.View because the nested View interface hides
         * the Android class inside this contract.
         */
        void onItemClick(android.view.View view, boolean isLoginSuccess, int position);

        void onItemLongClick(boolean isRefreshSuccess, int position);

        void processEvent(UpdateListItemEvent event);

        List<Item> getLibraries();

        void processType(Bundle bundle);

        void notifyList();

        @Override
        void unSubscribe();

        void editItem();
    }
}
