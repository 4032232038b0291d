/*
 * MVP contract for the bullet-point screen that pairs a presenter with its view. The presenter
 * handles the start intent, loading and refreshing data, the share link, and undo/redo actions
 * that are recorded and then synced. It also keeps temporary root nodes. The view exposes the
 * display hooks the presenter drives, such as the empty view, the progress bar and the share
 * dialog.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;

import org.json.JSONObject;

public interface BulletPointActivityContract {
    interface Presenter extends IPresenter {
        /*************** intent  *****************/
        void processIntent(int from);
        /************** api **********************/
        void loadData();
        /**
         * The flag decides whether a refresh indicator is shown while the data reloads.
         */
        void refreshData(boolean showRefresh);
        void loadShareLink();
        /************** OPTION menu **************/
        void redoAction();
        void undoAction();
        int getUndoManeagerStatus();
        void clearUndoManeager();
        /************** RECORD SNY actions **************/
        void recordUndoRedoAction( boolean isRedo, Integer aoId, String opType, JSONObject oldJsonObject,JSONObject newJsonObject, long targetID);
        void checkRefeshSoureStatus();
        void sycnActions();

        /************** UDPATE TEM NODE **************/
        String updateTemRoots(String rootConten,long targetId,boolean isRoot);
        /**
         * Temporary nodes are looked up by the same long id that updateTemRoots takes as its
         * target.
         */
        BulletPointNode getTemRootNode(long id);
        BulletPointNode getReloadTemNode();
    }
    interface View extends IView {
        void showTopBulletPoints();
        void updateOpntionMenu();
        /**
         * Lets the presenter read back the state of the option menu that updateOpntionMenu
         * redraws.
         */
        boolean getOptionMenuSatatus();
        void showEmptyView(boolean show);
        void showShareDialog(String link);
        void showProgressBar(boolean b);
    }
}
