/*
 * Pairs the help screen's view, which toggles the backup view, with a presenter that checks for
 * old data and backs it up.
 */
package com.garsalor.android.ui.settings;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

public interface HelpContract {
    interface View extends IView {
        void setBackupViewShown(boolean isBackup);
    }

    interface Presenter extends IPresenter {
        void checkOldData();

        void backupData();
    }
}
