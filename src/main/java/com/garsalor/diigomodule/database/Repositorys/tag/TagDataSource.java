/*
 * Contract for the local tag cloud: making sure it has data, replacing or merging tags, keyword
 * search, ranked tag lists, and clearing.
 */
package com.garsalor.diigomodule.database.Repositorys.tag;

import com.garsalor.diigomodule.database.model.Tag;

import java.util.List;

public interface TagDataSource {

    // 在查询本地标签云时， 确保有可用数据，
    void checkLocalTagData();

    // 更新*本地*标签云
    void refreshTag(List<String> tags);

    // 尝试更新标签云
    void executeSyncTag();

    // 根据标签名搜索
    List<Tag> getTagByKeyword(String keyword);

    // 获取排序最前的5个tag
    List<Tag> getTop30Tags();

    /**
     * Returns the whole local tag cloud.
     */
    List<Tag> getTagCloud();

    // 插入或更新本地tag表
    void insertOrUpdate(List<String> tags);

    void clearData();

    void saveRecentTag(List<String> lastTag, List<String > notesTag);



}
