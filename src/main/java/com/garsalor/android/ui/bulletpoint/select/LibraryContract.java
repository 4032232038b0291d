/*
 * Declares the view and presenter pair for the library list on the item picker screen. The
 * presenter owns the item list and pages through it. The view forwards change notices and
 * load-more flags to its adapter and scroll listener.
 */
package com.garsalor.android.ui.bulletpoint.select;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.util.List;

public interface LibraryContract {
    interface View extends IView {

        void notifyDataSetChanged();

        void notifyItemRangeChanged(int startPosition, int size);

        void notifyItemChanged(int position);

        void setCanLoadMore(boolean isCan);

        /**
         * Sets whether a page load is in progress. It does not report that state.
         */
        void isLoadMore(boolean isLoading);

    }

    interface Presenter extends IPresenter {
        List<Item> getLibraries();

        void fetchData();

        void loadMore();

        void onItemClick(int position);
    }
}
