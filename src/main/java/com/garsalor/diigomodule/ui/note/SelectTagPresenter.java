/*
 * Holds the tag picker's state, all read from the tag data source: the tags chosen so far, the
 * sorted list of every stored tag, and a reused list of keyword matches. processIntent must run
 * first; it parses the incoming comma string, asks the view to show it, then loads all tags.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectTagPresenter extends MPresenter<SelectTagContract.View> implements SelectTagContract.Presenter {

    private List<String> mTagList = new ArrayList<>();

    private List<String> allTags = new ArrayList<>();

    private List<String> suggestedTags = new ArrayList<>();

    public SelectTagPresenter(SelectTagContract.View view) {
        super(view);
    }

    @Override
    public void processIntent(Intent intent) {
        if (null != intent) {
            String tags = intent.getStringExtra(SelectTagActivity.ARGS_TAGS);
            // Empty input or the "no_tag" marker leaves the list empty; otherwise spaces around
            // commas are dropped.
            if (!TextUtils.isEmpty(tags) && !"no_tag".equals(tags)) {
                mTagList = new ArrayList<>(Arrays.asList(tags.split("\\s*,\\s*")));
            }
        }

        mView.setupTagView();

        loadAllTags();
    }

    @Override
    public List<String> getTagList() {
        return mTagList;
    }

    @Override
    public boolean addTag(String s) {
        if (!TextUtils.isEmpty(s)) {
            // There is no duplicate check here; processTagList removes repeats at the end.
            mTagList.add(s);
            return true;
        } else {
            return false;
        }
    }

    public void loadAllTags() {
        List<Tag> tags = mDataManager.tagDataSource.getTagCloud();
        for (Tag tag : tags) {
            // Tag names are deduplicated while copying.
            if (!allTags.contains(tag.getName())) {
                allTags.add(tag.getName());
            }
        }
        Collections.sort(allTags, new CaseInsensitiveComparator());
        mView.notifyAdapter();
    }

    @Override
    public List<String> getAllTags() {
        return allTags;
    }

    @Override
    public List<String> getSuggestedTags(String mTag) {
        List<Tag> queryTag = mDataManager.tagDataSource.getTagByKeyword(mTag);
        // The same list object is cleared and refilled on each call, so a list returned earlier
        // changes too.
        suggestedTags.clear();
        for (Tag tag : queryTag) {
            if (!suggestedTags.contains(tag.getName())) {
                suggestedTags.add(tag.getName());
            }
        }
        return suggestedTags;
    }

    @Override
    public List<String> processTagList(List<String> tagList) {
        // Keeps the final editor list as the current selection.
        mTagList = tagList;

        if (ListUtil.isEmpty(tagList)) {
            // An empty selection is reported as null, not as an empty list.
            return null;
        }

        List<String> rst = new ArrayList<>();
        // Duplicates are dropped in first-seen order: ["a", "b", "a"] gives ["a", "b"].
        for (String str : tagList) {
            if (!rst.contains(str)) {
                rst.add(str);
            }
        }
        return rst;
    }

    /**
     * Orders tags case-insensitively and places every tag starting with "#" after the rest. Such
     * tags compare equal to each other, so the stable Collections.sort keeps their original order.
     * Example: ["#x", "Beta", "alpha"] sorts to ["alpha", "Beta", "#x"].
     */
    public static final class CaseInsensitiveComparator implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 8576799808933029326L;
        private static final String PRE_FIX = "#";

        @Override
        public int compare(String obj1, String obj2) {
            if (obj1.startsWith(PRE_FIX) && obj2.startsWith(PRE_FIX)) {
                return 0;
            }
            if (obj1.startsWith(PRE_FIX)) {
                return 1;
            }
            if (obj2.startsWith(PRE_FIX)) {
                return -1;
            }
            return obj1.toLowerCase().compareTo(obj2.toLowerCase());
        }
    }

}
