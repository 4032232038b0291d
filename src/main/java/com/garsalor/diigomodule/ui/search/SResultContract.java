/*
 * Pairs the search-results presenter and view. The presenter owns the result list, paging, search
 * keyword and type, and the selected link ids; it drives the view through callbacks that refresh
 * rows and toggle progress, empty tips, alerts and load-more state.
 */
package com.garsalor.diigomodule.ui.search;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;
import com.garsalor.diigomodule.ui.event.ReadbilityForSearchEvent;

import java.util.List;

public interface SResultContract {

    interface Presenter extends IPresenter {
        void fetchData();

        List<Item> getLibraries();

        void setKeyWord(String keyWord) ;

        void loadMore();

        void onItemClick(int position);


        void clearResultContent();


        void setSearchType(String searchType);

        void unSubscribe();

        void notifyList();

        /**
         * Link ids selected in add-to-outliner mode, in the order they were picked.
         */
        List<Long> getSelectItems();

        void processEvent(ReadbilityForSearchEvent event);
    }

    interface View extends IView {

        void notifyDataSetChanged();

        /**
         * In SResultFragment this toggles the adapter's load-more footer, while setLoadMoreStatus
         * arms or disarms the scroll trigger.
         */
        void setCanLoadMore(boolean b);

        void disableLoadMore();

        boolean getLoadMoreState();

        void setLoadMoreStatus(boolean dispose);

        void showNetWorkAlert();

        void showProgress(boolean b);

        void showTipMsg(boolean show);

        void showNoMoreItemsView(boolean b);

        boolean isAddToOutliner();

        void showAlertView(boolean b);

        void notifyItemRangeChanged(int startPos, int size);

        void notifyItemChanged(int position);

        List<Long> getSelectItems();

        void startLoadService(String requestType);

        void openGarsalorUrl(String url);
    }
}
