/*
 * Declares the two halves of the outliner list screen. The Presenter owns the list data and the
 * selection state and is driven by user events. The View only renders what the Presenter tells it:
 * the empty view, the refresh spinner, action mode, the add dialog and the share sheet.
 */
package com.garsalor.diigomodule.ui.outliner;

import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.List;

public interface OutLinerContract {
    interface Presenter extends IPresenter{
        List<Outliner> getOutlinerList();
        /**
         * actionMode says whether the host is already in multi-select mode, which decides whether
         * a click toggles selection or opens the outliner.
         */
        void onItemClick(boolean actionMode,int position);
        void addOutliner(String title);
        void deleteOutliners();
        /**
         * Shares the selected outliners' share links, then clears the selection.
         */
        void shareOutliners();
        void clearSelect();
        void onItemLongClick(boolean actionMode,int position);
        void refreshData();
        void loadPrefixId();
        void loadData();
    }

    interface  View extends IView{
        void setNoItemStatusView(boolean isVisible);
        void notifyAdapter();
        void showAddDialog(boolean show);
        void dismissSyncProgressBar();
        void showNetWorkAlert();

        void setRefreshing(boolean show);
        void setRefreshEnabled(boolean enabled);

        void notifyItemChanged(int position);
        void startActivity(Long ouID,String ouTitle);
        void controlActionMode(boolean isStart);
        void showShareDialog(String text);
    }
}
