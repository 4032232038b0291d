/*
 * Pairs the outliner list screen with its presenter. View lists the calls the presenter makes back
 * into the screen, and Presenter lists what the screen forwards to it, such as clicks, refreshes
 * and new titles.
 */
package com.garsalor.android.ui.outliner;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Outliner;

import java.util.List;

public interface OutLinerContract {
    interface View extends IView {
        void notifyAdapter();

        void setRefreshing(boolean isRefresh);

        void showNetWorkAlert();

        void showAddDialog(boolean isShown);

        void setRefreshEnabled(boolean isEnable);

        void controlActionMode(boolean isOpen);

        void notifyItemChanged(int position);

        void setNoItemStatusView(boolean isShow);

        void startActivity(Long id, String title);

        void dismissSyncProgressBar();
    }

    interface Presenter extends IPresenter {


        List<Outliner> getOutlinerList();

        void loadData();

        void addOutliner(String title);

        void refreshData();

        void clearSelect();

        /**
         * The caller says whether selection mode is already on, and from that the presenter
         * decides how the item at position is handled.
         */
        void onItemLongClick(boolean isInActionMode, int position);

        void onItemClick(boolean isInActionMode, int position);

        void deleteOutliners();
    }
}
