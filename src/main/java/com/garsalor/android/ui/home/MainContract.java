/*
 * Declares the home screen's MVP contract: MainActivity implements View for nav highlighting and
 * the read-later badge, and MainPresenter implements Presenter for plan, tag and item data.
 */
package com.garsalor.android.ui.home;

import android.widget.TextView;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

public interface MainContract {

    interface View extends IView {
        void checkedNav(TextView mNav);

        void setNavStatus(TextView navTv, boolean check);

        void updateReadLaterCount(int readLaterCount);
    }

    interface Presenter extends IPresenter {
        void loadUserPayPlanInfo();

        void checkLocalTagData();

        void updateReadLaterCount();

        void undoMarkAsRead(Item lastItem);
    }
}
