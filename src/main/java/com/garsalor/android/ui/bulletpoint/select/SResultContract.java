/*
 * Declares the view and presenter pair for keyword search results on the item picker screen.
 * Beyond the library contract, the view adds a network alert, a progress bar and a tip text. The
 * presenter adds keyword setting and clearing.
 */
package com.garsalor.android.ui.bulletpoint.select;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.util.List;

public interface SResultContract {
    interface View extends IView {
        void notifyDataSetChanged();

        void notifyItemRangeChanged(int startPosition, int size);

        void notifyItemChanged(int position);

        void setCanLoadMore(boolean isCan);

        void isLoadMore(boolean isLoading);

        /**
         * In SResultFragment this switches the scroll listener's own load-more flag.
         * setCanLoadMore sets the adapter's flag instead.
         */
        void setLoadMoreSwitchStatus(boolean isCan);

        void showNetWorkAlert();

        void showProgress(boolean isShown);

        void showTipMsg(boolean isShown);

        void showTipMsg(String tip);
    }

    interface Presenter extends IPresenter {
        List<Item> getLibraries();

        void setKeyWord(String keyWord);

        void clearResultContent();

        void fetchData();

        void loadMore();

        void onItemClick(int position);
    }
}
