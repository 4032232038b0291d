/*
 * Pairs the tag result screen with its presenter: setKeyWord has to run before fetchData,
 * getLibraries exposes the list the screen's adapter shows, and the View callbacks let the
 * presenter drive the progress bar, empty state, title count and list refreshes.
 */
package com.garsalor.android.ui.tag;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.util.List;

public interface TagResultContract {
    interface View extends IView {
        void notifyDataSetChanged();
        void startLoadService(String url);
        void showNetWorkAlert();
        void setTitleCount(int size);
        void setEmptyViewShown(boolean shown);
        void showProgress(boolean isShown);
        void showNoMoreItemsView(boolean isShown);
    }
    interface Presenter extends IPresenter {
        void setKeyWord(String keyWord);
        void fetchData();
        void onItemClick(int position);
        void loadMore();
        List<Item> getLibraries();
    }
}
