/*
 * Contract between the tag picker screen and its presenter: the view shows tags and refreshes the
 * list, and the presenter holds the chosen tags, loads all or matching tags, and removes
 * duplicates.
 */
package com.garsalor.android.ui.note;

import android.content.Intent;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.util.List;

/**
 * 目前仅支持添加tag
 */
public interface SelectTagContract {

    interface View extends IView {
        void setupTagView();

        void notifyAdapter();

        List<String> getTagResult();

    }

    interface Presenter extends IPresenter {
        void processIntent(Intent intent);

        List<String> getTagList();

        boolean addTag(String tag);

        List<String> getAllTags();

        List<String> getSuggestedTags(String tag);

        List<String> processTagList(List<String> tagList);
    }
}
