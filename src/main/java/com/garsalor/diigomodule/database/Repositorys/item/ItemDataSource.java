/*
 * Declares the contract for item storage. Items can be looked up by URL, id or extra value, and a
 * lookup either returns a stored Item directly or returns an Observable that may reach the remote
 * service. It also covers paged and filtered local queries, item creation, update and deletion
 * with or without sync, and bookkeeping for deleted items, unsynced counts, tag counts and failed
 * jobs.
 */
package com.garsalor.diigomodule.database.Repositorys.item;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.database.model.Team;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Action;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ItemDataSource {
    /**
     * 获取item
     */
    Observable<Item> getComplexItemByURL(String url, boolean refresh);

    /**
     * 当前下载图片中使用，只会取本地，析取使用，不会更新数据库,字段不全
     */
    Item loadLocalItem(String url);

    /**
     * 获取远程item，只获取远程item，不会获取本地item
     */

    Observable<Item> loadRemoteUrl(String url);

    /**
     * 只会加载本地信息
     *
     * @param isSelect  是否从选择列表进来的，如果从选择列表进来，就忽略当前tag，搜所所有
     */
    List<Item> loadLocalItemsByTag(String tag, String isSelect);

    /**
     * @param order_by 0：默认不排序，1：升序排列 2：降序排列
     */
    List<Item> searchItems(String keyWord, String filter, int pageNum, int pageSize, int order_by);

    /**
     * return local items by page
     */
    List<Item> loadItemsByPage(String tag, int pageNum, int pageSize);

    void handleActionData(List<Action> list, String tag);

    /**
     * The caller passes the ids of items deleted locally. The parameter is marked non-null, so
     * pass an empty list rather than null when there are none.
     */
    List<Item> loadRemoteItems(@NonNull ArrayList<Integer> deletedItemIds);

    /**
     * get items from  remote or local
     */
    Observable<Item> loadItemByUrl(String url);

    //return item_id order by create asc;
    List<Integer> getLocalItemIds();

    void addItem(String url, String title, String desc, String tags);

    void deleteItem(Item item);

    /**
     * 比如一次删除多个item
     */
    Observable<Boolean> deleteItems(List<Item> items);

    void setItemCancel(Item item);

    //sync item
    void updateItem(Item item, boolean sync);

    //do not sync
    void updateLocalItem(Item item, boolean sync);

    /**
     * Overload of updateItem that also carries the share groups, given both as numeric ids and as
     * Team objects.
     */
    void updateItem(Item item, boolean sync, List<Long> shareGroupIds, List<Team> shareTeamGroups);

    Item loadItemBy(String url);

    Item loadItemByExtra(String extra);

    /**
     * 生成本地items
     */
    Item generateLocalItem(String title, String url);

    Item generateLocalNoteItem(int mId);

    void clearData();

    void recordDeleteItem(String itemId, Long garsalorId, Long itemCreatedAtUtc);

    int getUnSyncItemCount();

    /**
     * 存储到diigo网站
     */
    Observable<Boolean> saveToGarsalor(String raw_url, String title, String desc, String raw_tags, String shareUrl);

    /**
     * Overload of loadLocalItem that looks up by numeric id instead of URL; the id is marked
     * non-null.
     */
    Item loadLocalItem(@NonNull Integer id);

    HashMap<String, Integer> getGennerTagCount();

    void recoverAllFailedJob();

    /**
     * Array form of getComplexItemByURL: takes several URLs and returns a single Observable of
     * Item for all of them.
     */
    Observable<Item> getComplexItemByURLs(String urls[]);

    String getShareLink(String url);
    String tryGetTitle(String url);
}
