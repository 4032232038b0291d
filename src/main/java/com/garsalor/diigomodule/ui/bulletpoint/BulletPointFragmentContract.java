/*
 * Declares the MVP pair for the bullet-point screen: the presenter holds a root tree node, adds
 * bullets for chosen items and records local actions, while the view refreshes its adapter and
 * records the same actions for undo.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;

import org.json.JSONObject;

public interface BulletPointFragmentContract {

    interface Presenter extends IPresenter{

        void processIntent(int outlinerid, long forcusbulletid);

        BulletPointNode getRootTreeNode();

        void setTemRootTreeNode(BulletPointNode rootTreeNode);

        void resetStatus();

        void dealAddGarsalorItem(long[] itemIds);

        long getLocalCilentId();

        /**
         * The undo object and handle id may be null and 0, which is what the presenter passes when
         * it creates bullets.
         */
        void processLocalData(Integer outlinerID, String action, JSONObject data , JSONObject undo, long handleBulletPointIDlong);
    }

    interface View extends IView{

        void notifyAdapter();

        void recordUndoAction(Integer outlinerID, String action, JSONObject data, JSONObject undo, long handleBulletPointIDlong);
    }
}
