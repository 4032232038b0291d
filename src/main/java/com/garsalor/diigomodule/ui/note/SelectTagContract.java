/*
 * Defines the tag picker's view and presenter. The presenter parses the incoming tags, supplies
 * the full and keyword-filtered tag lists and dedupes the final selection, while the view shows
 * tags and reports the editor's current list.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Intent;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.List;

public interface SelectTagContract {

    interface View extends IView {
        void setupTagView();

        void notifyAdapter();

        List<String> getTagResult();
    }

    interface Presenter extends IPresenter {
        void processIntent(Intent intent);

        List<String> getTagList();

        boolean addTag(String s);

        List<String> processTagList(List<String> tagList);

        List<String> getAllTags();

        List<String> getSuggestedTags(String mTag);
    }
}
