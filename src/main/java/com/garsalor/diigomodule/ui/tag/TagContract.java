package com.garsalor.diigomodule.ui.tag;

import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.HashMap;
import java.util.List;

/**
 * Defines the contract between the tags view and the user actions for viewing those tags.
 */
public interface TagContract {

    interface View extends IView {
        void notifyAdapter();

        /**
         * Letters in the order their first tag appears in the sorted list.
         */
        void setLetters(List<String> indexLetters);

        void setEmptyViewShown(boolean show);
    }

    interface Presenter extends IPresenter {
        List<String> getIndexLetters();

        /**
         * Maps each letter to the list position of its first tag.
         */
        HashMap<String, Integer> getLetterMap();

        List<Tag> getTagList();

        void loadAllTags();
    }
}
