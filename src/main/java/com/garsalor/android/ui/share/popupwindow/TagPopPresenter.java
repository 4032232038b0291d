/*
 * Holds the tag state behind the tag popup. setTagList seeds the chosen tags, asks the view to
 * draw them and then loads the tag cloud into allTags, sorted and without repeats.
 * getSuggestedTags answers keyword lookups, and processEditResult reads the view's final tags back
 * and drops repeats. allTags and suggestedTags each stay one list instance for the presenter's
 * life and are filled in place, so anyone holding them sees later changes.
 */
package com.garsalor.android.ui.share.popupwindow;

import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;

import dao.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagPopPresenter extends MPresenter<TagPopContract.View, Garsalor> implements TagPopContract.Presenter {
    private List<String> mTagList;
    private List<String> suggestedTags;
    private List<String> allTags;

    public TagPopPresenter(TagPopContract.View view, Garsalor app) {
        super(view, app);
        mTagList = new ArrayList<>();
        allTags = new ArrayList<>();
        suggestedTags = new ArrayList<>();
    }

    @Override
    public void setTagList(List<String> mTagList) {
        // The reference is stored as given and must be set before setupTagView, which reads it
        // back through getTagList.
        this.mTagList = mTagList;
        mView.setupTagView();
        loadAllTags();
    }

    @Override
    public List<String> getTagList() {
        return mTagList;
    }

    @Override
    public boolean addTag(String tagData) {
        // Null or empty text is refused. Repeats are accepted here and are only removed later, by
        // processEditResult.
        boolean isAdd = false;
        if (!TextUtils.isEmpty(tagData)) {
            mTagList.add(tagData);
            isAdd = true;
        }
        return isAdd;
    }

    /**
     * Orders plain tags case-insensitively and puts every tag starting with "#" after them. Two
     * "#" tags compare equal, so the stable sort keeps their incoming order; for example, [#b,
     * banana, Apple] sorts to [Apple, banana, #b].
     */
    public static final class CaseInsensitiveComparator implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 8576799808933029326L;
        private static final String PRE_FIX = "#";

        @Override
        public int compare(String str1, String str2) {
            if (str1.startsWith(PRE_FIX) && str2.startsWith(PRE_FIX)) {
                return 0;
            } else if (str1.startsWith(PRE_FIX)) {
                return 1;
            } else if (str2.startsWith(PRE_FIX)) {
                return -1;
            } else {
                return str1.toLowerCase().compareTo(str2.toLowerCase());
            }
        }
    }

    /**
     * Adds each cloud tag name not already present and never clears allTags first, so repeated
     * calls only grow the list before it is re-sorted and the view is refreshed.
     */
    public void loadAllTags() {
        List<Tag> allTagList = mDataManager.tagDataSource.getTagCloud();
        for (Tag tag : allTagList) {
            if (!allTags.contains(tag.getName())) {
                allTags.add(tag.getName());
            }
        }
        Collections.sort(allTags, new TagPopPresenter.CaseInsensitiveComparator());
        mView.notifyAdapter();
    }

    @Override
    public List<String> getAllTags() {
        return allTags;
    }

    @Override
    public List<String> getSuggestedTags(String keyWords) {
        List<Tag> tags = mDataManager.tagDataSource.getTagByKeyword(keyWords);
        suggestedTags.clear();
        for (Tag tag : tags) {
            if (!suggestedTags.contains(tag.getName())) {
                suggestedTags.add(tag.getName());
            }
        }
        return suggestedTags;
    }

    @Override
    public List<String> processEditResult() {
        // Replaces mTagList with the view's current tags and returns null when that list is empty.
        // Otherwise it returns a new list keeping first occurrences in order; for example, [a, b,
        // a] becomes [a, b].
        mTagList=mView.getTagResult();
        if (ListUtil.isEmpty(mTagList)) {
            return null;
        } else {
            List<String> tagList = new ArrayList<>();
            for (String tag : mTagList) {
                if (!tagList.contains(tag)) {
                    tagList.add(tag);
                }
            }

            return tagList;
        }
    }
}
