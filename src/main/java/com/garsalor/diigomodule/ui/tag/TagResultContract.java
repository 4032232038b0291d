/*
 * Pairs the tag-result screen with its presenter: View lists the UI calls the presenter makes, and
 * Presenter lists the calls the activity makes. getLibraries exposes the list the adapter
 * displays, and onItemClick takes an index into that same list.
 */
package com.garsalor.diigomodule.ui.tag;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.List;

public interface TagResultContract {

    interface View extends IView{

        void notifyDataSetChanged();

        void showNetWorkAlert();

        void setTitleCount(int size);

        void setEmptyViewShown(boolean isShow);

        void openGarsalorUrl(String linkUrl);

        void startLoadService(String LibraryUrl);

        void showProgress(boolean isShow);

        void showNoMoreItemsView(boolean show);
    }

    interface Presenter extends IPresenter{

        void fetchData();

        void setKeyWord(String tag);

        void loadMore ();

        List<Item> getLibraries();

        void onItemClick(int position);
    }
}
