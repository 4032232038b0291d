/*
 * MVP contract for the in-app browser: the view reports page URLs, titles and save requests, and
 * the presenter answers with the bookmark state for the icon.
 */
package com.garsalor.android.ui.browser;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

public interface BrowserContract {

    interface Presenter extends IPresenter {
        void loadBookmarkInfo(String url);

        void recordUrl(String url);

        void recordTitle(String title);

        void saveCurrentPage();
    }

    interface View extends IView {
        void updateBookmarkIcon(boolean saved);
    }

}
