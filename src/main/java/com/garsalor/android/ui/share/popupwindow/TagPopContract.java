/*
 * Pairs the presenter and view roles for the tag-picking popup. The presenter keeps the chosen
 * tags, the full tag list and keyword suggestions, while the view rebuilds its tag chips,
 * refreshes its list and reports the tags the user ended up with.
 */
package com.garsalor.android.ui.share.popupwindow;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.util.List;

public interface TagPopContract {
    interface Presenter extends IPresenter{
        void setTagList(List<String> mTagList);
        List<String> getTagList();
        boolean addTag(String tagData);

    /**
     * get all tags, kept in a separate list
     */
    List<String> getAllTags();

    /**
     * get suggested tags matching the keyword
     */
    List<String> getSuggestedTags(String keyword);

        List<String> processEditResult();

    }

    interface View extends IView {
        void setupTagView();

        void notifyAdapter();

        List<String> getTagResult();

    }
}
