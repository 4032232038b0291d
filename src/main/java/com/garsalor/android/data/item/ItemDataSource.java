/*
 * Declares the item operations. Only the lookups by one URL or several URLs return Observables;
 * every other call, from counting, paged search and local or remote loads to creating, updating,
 * cancelling, deleting and recovering items or failed jobs and handling server actions, returns
 * its result synchronously.
 */
package com.garsalor.android.data.item;

import android.support.annotation.NonNull;

import com.garsalor.rest.model.Action;

import dao.DeleteItem;
import dao.Item;
import dao.Team;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public interface ItemDataSource {

    Observable<Item> getComplexItemByURLs(String[] urls) ;

    int getReadLaterCount();

    List<Item> searchItems(String tag, String keyword, int page, int pageSize);

    List<Item> loadItemsByPage(String keyword, int page, int pageSize);

    List<Item> loadLocalItemsByTag(String text);

    Item generateLocalItem(String url, String title) ;

    List<Item> loadRemoteItems(@NonNull ArrayList<Integer> itemIds);

    /**
     * Overloaded: one form takes a numeric item id and the other a URL string, and both declare
     * their argument non-null.
     */
    Item loadLocalItem(@NonNull Integer itemId);

    Item loadLocalItem(@NonNull String url);

    Item loadItemByExtra(String extra) ;

    String getShareLink(Integer itemId) ;

    int prepareActionId() ;

    /**
     * Overloaded with a four-argument form that also takes a list of removed member ids and the
     * original teams.
     */
    void updateItem(Item item, boolean isDelete) ;

    void updateLocalItem(Item item, boolean isDelete);

    void setItemCancel(Item item) ;

    List<Integer> getLocalItemIds() ;

    void recordDeleteItem(String actionId, Long itemId, Long timestamp) ;

    void recoverDeleteItem(DeleteItem deleteItem) ;
    void recoverItem(Item item);
    void recoverAllFailedJob();
    void deleteItem(Item item);
    void deleteItems(List<Item> deleteItems);
    Item generateLocalNoteItem(int part_index);

    Observable<Item> getComplexItemByURL(String url, boolean needRemote);
    void addItem(String url, String title, String tags, String note);
    void updateItem(Item item, boolean update, List<Long> deleteMember, List<Team> originTeam);

    void handleActionData(List<Action> actions, String cancelIds);

}
