/*
 * Interface for loading, replacing, searching and syncing the locally stored tags.
 */
package com.garsalor.android.data.tag;

import dao.Tag;

import java.util.List;

public abstract interface TagDataSource {
    public void checkLocalTagData();
    public void refreshTag(List<String> listTags);

    List<Tag> getTagByKeyword(String key);

    List<Tag> getTop30Tags();

    List<Tag> getTagCloud();

    void executeSyncTag();

    void saveRecentTag(List<String> recents, List<String> needSaveTags);
}
