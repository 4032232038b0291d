/*
 * Pairs the tag list screen with its presenter: the presenter loads and indexes tags and exposes
 * its lists, and it calls back into the View to refresh rows, side bar letters and the empty
 * state.
 */
package com.garsalor.android.ui.tag;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Tag;

import java.util.HashMap;
import java.util.List;

public interface TagContract {
    interface View extends IView {
        void notifyAdapter();
        void setLetters(List<String> indexLetters);
        void setEmptyViewShown(boolean shown);
    }

    interface Presenter extends IPresenter {
        void loadAllTags();
        List<Tag> getTagList();
        HashMap<String, Integer> getLetterMap();
        List<String> getIndexLetters();
    }
}
