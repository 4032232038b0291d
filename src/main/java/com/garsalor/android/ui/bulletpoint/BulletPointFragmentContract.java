/*
 * Defines the roles for one level of the bullet tree: the presenter holds that level's bullets,
 * which are set from outside through setBulletPoints, and the view redraws them through
 * notifyAdapter.
 */
package com.garsalor.android.ui.bulletpoint;

import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.util.List;

public interface BulletPointFragmentContract {
    interface View extends IView{
        void notifyAdapter();
    }

    interface Presenter extends IPresenter{
        void processIntent(long outLinerId, long parentBulletId);

        void loadData();

        List<BulletPointWrapper> getBulletPoints();

        void setBulletPoints(List<BulletPointWrapper> bulletPoints);
    }
}
