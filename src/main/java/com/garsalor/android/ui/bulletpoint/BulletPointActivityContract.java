/*
 * Declares the two roles of the screen that shows one outliner's bullet points. The presenter
 * loads the bullets and groups them by parent, and the view switches the progress bar and the
 * empty state and shows the top level.
 */
package com.garsalor.android.ui.bulletpoint;

import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.util.List;

public interface BulletPointActivityContract {
    interface View extends IView{
        void showTopBulletPoints();

        void showProgressBar(boolean isShown);

        void showEmptyView(boolean isEmpty);
    }

    interface Presenter extends IPresenter{

        void processIntent(long outLinerId);

        void loadData();

        /**
         * Returns the children of the given parent id; the activity asks with 0 for the level it
         * shows first.
         */
        List<BulletPointWrapper> getBulletPoints(long parentId);

        void refreshData();
    }
}
