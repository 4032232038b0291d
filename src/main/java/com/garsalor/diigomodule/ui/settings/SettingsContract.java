/*
 * Pairs SettingsActivity with SettingsPresenter: the presenter answers premium and unsynced-item
 * queries and performs sign-out clearing, then drives the view's two callbacks.
 */
package com.garsalor.diigomodule.ui.settings;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

public interface SettingsContract {

    interface View extends IView {
        void goLoginActivity();

        void postShutdownIntent();
    }

    interface Presenter extends IPresenter {
        void clearData();

        boolean isPremium();

        boolean isHaveUnSyncItem();
    }
}
