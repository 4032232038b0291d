/*
 * Loads the tag cloud, gives each tag an index letter, sorts the tags and records where each
 * letter's group starts, then reports the result to the View. The tag list, letter map and letter
 * list are handed out as the same objects held here, so callers see their contents once
 * loadAllTags has filled them.
 */
package com.garsalor.android.ui.tag;

import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.diigobase.util.ListUtil;

import dao.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TagPresenter extends MPresenter<TagContract.View, Garsalor> implements TagContract.Presenter {
    private List<String> indexLetters = new ArrayList<>();
    private HashMap<String, Integer> letters = new HashMap<>();
    private List<Tag> allTags = new ArrayList<>();
    private int letterIndexPos = 0;
    /**
     * This letter goes to tags whose first character StringUtil.checkAbc rejects, and the
     * comparator sorts such tags last.
     */
    public static final String PRE_FIX = "#";

    public TagPresenter(TagContract.View view, Garsalor app) {
        super(view, app);
    }

    @Override
    public void loadAllTags() {
        List<Tag> result =  mDataManager.tagDataSource.getTagCloud();
        if (!ListUtil.isEmpty(result)) {
            for (Tag tag : result) {
                // A non-empty letter already stored on the tag is kept; otherwise the letter is
                // the upper-cased first character of the name.
                if (TextUtils.isEmpty(tag.getLetter())) {
                    String letter = tag.getName().substring(0, 1).toUpperCase();
                    if (StringUtil.checkAbc(letter)) {
                        tag.setLetter(letter);
                    } else {
                        tag.setLetter(PRE_FIX);
                    }
                }
            }
            Collections.sort(result, new CaseInsensitiveComparator());
            // letterIndexPos counts every tag, so the value stored for a letter is the index of
            // its first tag in sorted order. For example, zoo, Apple, 42x sort to Apple, zoo, 42x,
            // which gives A at 0, Z at 1, # at 2 and index letters A, Z, #.
            for (Tag tag : result) {
                if (!letters.containsKey(tag.getLetter())) {
                    letters.put(tag.getLetter(), letterIndexPos);
                    indexLetters.add(tag.getLetter());
                }
                letterIndexPos ++;
            }
            mView.setLetters(indexLetters);
            allTags.addAll(result);
            mView.setEmptyViewShown(false);
            mView.notifyAdapter();
        } else {
            // An empty cloud adds nothing and triggers no refresh.
            mView.setEmptyViewShown(true);
        }
    }

    @Override
    public List<Tag> getTagList() {
        return allTags;
    }

    @Override
    public HashMap<String, Integer> getLetterMap() {
        return letters;
    }

    @Override
    public List<String> getIndexLetters() {
        return indexLetters;
    }

    public final static class CaseInsensitiveComparator implements Comparator<Tag>,
            Serializable
    {
        private static final long serialVersionUID = 8575799808933029326L;

        @Override
        public int compare(Tag o1, Tag o2) {
            String tagValue1 = o1.getLetter();
            String tagValue2 = o2.getLetter();
            // Tags lettered # compare equal to each other and after all others, and because
            // Collections.sort is stable they keep the order getTagCloud gave. All other tags are
            // ordered by their whole lower-cased name, not by their letter.
            if (tagValue1.startsWith(PRE_FIX) && tagValue2.startsWith(PRE_FIX)) {
                return 0;
            } else if (tagValue1.startsWith(PRE_FIX)) {
                return 1;
            } else if (tagValue2.startsWith(PRE_FIX)) {
                return -1;
            } else {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        }
    }
}
