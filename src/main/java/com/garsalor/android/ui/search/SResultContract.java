/*
 * Model-view-presenter contract for the search result list. The presenter owns the keyword, the
 * search type, the result list and paging. The view turns the presenter's calls into list
 * refreshes, load-more state, progress, tip and network alert changes.
 */
package com.garsalor.android.ui.search;

import com.garsalor.android.event.ReadbilityForSearchEvent;
import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Item;

import java.util.List;

public interface SResultContract
{
    interface Presenter extends IPresenter
    {
        void setKeyWord(String keyWord);

        void fetchData();

        void onItemClick(int index);

        /**
         * The fragment builds its LibraryAdapter on this list. The presenter must change it in
         * place and then call one of the view's notify methods.
         */
        List<Item> getLibraries();

        void clearResultContent();

        void processEvent(final ReadbilityForSearchEvent event);

        void loadMore();

        void setSearchType(String searchType);

        @Override
        void unSubscribe();
    }

    interface View extends IView
    {
        void notifyDataSetChanged();

        void notifyItemRangeChanged(int startPosition, int sisze);

        void notifyItemChanged(int position);

        void setCanLoadMore(boolean isCan);

        void disableLoadMore();

        boolean getLoadMoreState();

        /**
         * Separate from setCanLoadMore: this one controls whether scrolling triggers loadMore,
         * while setCanLoadMore controls the adapter's load-more state.
         */
        void setLoadMoreStatus(boolean isCan);

        void startLoadService(String url);

        void showNetWorkAlert();

        void showProgress(boolean isShown);

        void showTipMsg(boolean isShown);

        void showNoMoreItemsView(boolean isShown);
    }
}
