/*
 * Holds the tag picker's data: the tags that came in through the intent, every known tag sorted
 * case-insensitively, and keyword suggestions, each with duplicate names removed. The view reads
 * these lists directly, so their contents change in place.
 */
package com.garsalor.android.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.ui.share.popupwindow.TagPopPresenter;
import com.garsalor.diigobase.util.ListUtil;

import dao.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectTagPresenter extends MPresenter<SelectTagContract.View, Garsalor> implements SelectTagContract.Presenter {

    private List<String> mTagList = new ArrayList<>();
    private List<String> allTags = new ArrayList<>();
    private List<String> suggestedTags = new ArrayList<>();

    public SelectTagPresenter(SelectTagContract.View view, Garsalor app) {
        super(view, app);
    }

    @Override
    public void processIntent(Intent intent) {
        // A null intent, an empty string or "no_tag" leaves the tag list empty.
        if (intent != null) {
            String tagData = intent.getStringExtra(SelectTagActivity.ARGS_TAGS);
            if (!TextUtils.isEmpty(tagData) && !"no_tag".equals(tagData)) {
                // Splits on commas and trims the spaces around them, matching the string
                // `NotePresenter` builds.
                mTagList = new ArrayList<>(Arrays.asList(tagData.split("\\s*,\\s*")));
            }
        }
        //加载标签 之前标签
        mView.setupTagView();
        //加载全部标签
        loadAllTags();
    }

    @Override
    public List<String> getTagList() {
        return mTagList;
    }

    @Override
    public boolean addTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            mTagList.add(tag);
            return true;
        }
        return false;
    }

    /*
   * 加载标签
   * */
    public void loadAllTags() {
        List<Tag> tags = mDataManager.tagDataSource.getTagCloud();
        for (Tag tag : tags) {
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
    public List<String> getSuggestedTags(String keyword) {
        List<Tag> tags = mDataManager.tagDataSource.getTagByKeyword(keyword);
        // Reuses one list that is cleared on each call, so a caller that kept the previous result
        // sees it change.
        suggestedTags.clear();
        for (Tag tag : tags) {
            if (!suggestedTags.contains(tag.getName())) {
                suggestedTags.add(tag.getName());
            }
        }
        return suggestedTags;
    }

    @Override
    public List<String> processTagList(List<String> tagList) {
        // Keeps the caller's list as the current tags, then returns a copy with duplicates removed
        // in first-seen order, or null when the list is empty.
        mTagList = tagList;
        if (ListUtil.isEmpty(tagList)) {
            return null;
        } else {
            List<String> temList = new ArrayList<>();
            for (String s : tagList) {
                if (!temList.contains(s)) {
                    temList.add(s);
                }
            }
            return temList;
        }
    }
}
