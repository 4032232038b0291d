/*
 * Pairs the image screen's view and presenter: the view reports the pager position and shows the
 * star, share progress and share dialog, while the presenter holds the id list and runs star,
 * share and item lookups.
 */
package com.garsalor.diigomodule.ui.image;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.ArrayList;
import java.util.List;

public interface ImageContract {
    interface View extends IView {
        int getCurrentItem();

        void updateStarView(boolean stared);

        void showShareDialog(String link);

        void showShareProgress(boolean process);
    }

    interface Presenter extends IPresenter {
        void processIntent(ArrayList urls);

        List<String> getUrls();

        Item getCurrentItem();

        void updateCurrentUI();

        Integer markStared();

        void getShareLink();
    }
}
