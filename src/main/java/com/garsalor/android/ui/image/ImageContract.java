/*
 * Defines the two sides of the image viewer: the presenter owns the image id list and the star and
 * share actions, while the view reports the current page and shows their results.
 */
package com.garsalor.android.ui.image;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页中的图片
 */
public interface ImageContract {


    interface Presenter extends IPresenter {

        void processIntent(ArrayList urls);

        List<String> getUrls();

        Item getCurrentItem();

        void updateCurrentUI();

        Integer markStared();

        void getShareLink();
    }


    interface View extends IView {

        /**
         * Index of the page on screen; the presenter uses it as a position in getUrls.
         */
        int getCurrentItem();

        void updateStarView(boolean isStar);

        void showShareDialog(String garsalorLink);

        void showShareProgress(boolean isShown);

    }
}
