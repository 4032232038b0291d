/*
 * Pairs the settings view, which can stop the content service and open the launch screen, with a
 * presenter that clears data and reports premium status.
 */
package com.garsalor.android.ui.settings;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

public interface SettingsContract {
    interface View extends IView {
        void goLaunchActivity();

        void postShutdownIntent();
    }

    interface Presenter extends IPresenter {
        void clearData();

        boolean isPremium();
    }
}
