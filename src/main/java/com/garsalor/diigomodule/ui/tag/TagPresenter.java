/*
 * Loads the tag cloud off the main thread, gives each tag a section letter, sorts the tags and
 * records where each letter's section starts. The view gets the ordered letters for its sidebar.
 * getLetterMap maps each letter to the adapter position of its first tag, and getTagList returns
 * the list the adapter displays. An empty result or an error only shows the empty view.
 */
package com.garsalor.diigomodule.ui.tag;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to user actions from the user interface ({@link AllTagActivity}),
 * retrieves the data and updates the UI as required.
 */

public class TagPresenter extends MPresenter<TagContract.View> implements TagContract.Presenter {
    public static final String PRE_FIX = "#";
    /**
     * Section letters in the order they first appear in the sorted tags.
     */
    private List<String> indexLetters = new ArrayList<>();
    /**
     * Maps each letter to the position of its first tag in allTags.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    private List<Tag> allTags = new ArrayList<>();
    /**
     * Running position while the sorted tags are scanned; it counts every tag, not just section
     * starts.
     */
    private int letterIndexPos = 0;

    public TagPresenter(TagContract.View mView) {
        super(mView);
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadAllTags() {
        Observable.create(new ObservableOnSubscribe<List<Tag>>() {

            @Override
            public void subscribe(ObservableEmitter<List<Tag>> e) {
                // getTagCloud runs on the io scheduler and is emitted once; the consumer below
                // runs on the main thread.
                e.onNext(mDataManager.tagDataSource.getTagCloud());
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> tagList) {
                        if (!ListUtil.isEmpty(tagList)) {
                            for (Tag tag: tagList) {
                                if (TextUtils.isEmpty(tag.getLetter())) {
                                    // A tag with no stored letter takes the upper-cased first
                                    // character of its name when StringUtil.checkAbc accepts it,
                                    // and the "#" bucket otherwise.
                                    String pre = tag.getName().substring(0, 1).toUpperCase();
                                    if (StringUtil.checkAbc(pre)) {
                                        tag.setLetter(pre);
                                    } else {
                                        tag.setLetter(PRE_FIX);
                                    }
                                }
                            }

                            /**Collections排序**/
                            Collections.sort(tagList, new CaseInsensitiveComparator());

                            // For letters taken from the first character, sorting by lower-cased
                            // name keeps each letter's tags together, so only the first tag of
                            // each letter creates a map entry. Example: apple, Banana, berry and
                            // 1abc (if 1abc falls into "#") give A=0, B=1, #=3 and the sidebar
                            // letters [A, B, #].
                            for (Tag tag : tagList) {
                                if (!letters.containsKey(tag.getLetter())) {
                                    letters.put(tag.getLetter(), letterIndexPos);
                                    indexLetters.add(tag.getLetter());
                                }
                                letterIndexPos++;
                            }
                            mView.setLetters(indexLetters);
                            // Added to the existing list object rather than replacing it, because
                            // the adapter was built around that object.
                            allTags.addAll(tagList);

                            mView.setEmptyViewShown(false);
                            mView.notifyAdapter();
                        } else {
                            mView.setEmptyViewShown(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Load errors are treated like an empty result.
                        mView.setEmptyViewShown(true);
                    }
                });
    }

    /**
     * 不区分大小写的比较器
     */
    public static final class CaseInsensitiveComparator
            implements Comparator<Tag>, Serializable {
        private static final long serialVersionUID = 8575799808933029326L;

        public int compare(Tag o1, Tag o2) {
            String s1 = o1.getLetter();
            String s2 = o2.getLetter();
            // Tags in the "#" bucket sort after every other tag and tie among themselves;
            // Collections.sort is stable, so they keep their loaded order. All other tags compare
            // by lower-cased full name, not by letter.
            if (s1.startsWith(PRE_FIX) && s2.startsWith(PRE_FIX)) {
                return 0;
            } else if (s1.startsWith(PRE_FIX)) {
                return 1;
            } else if (s2.startsWith(PRE_FIX)) {
                return -1;
            }
            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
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
}
