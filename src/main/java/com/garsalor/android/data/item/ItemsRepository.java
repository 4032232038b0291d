/*
 * Keeps the local database of items, their annotations and pending deletions in step with a remote
 * item service. Local edits are written through the DAOs, announced on EventBus, and turned into
 * background jobs, each stamped with the next value of the data manager's shared action counter.
 * Items the server has not assigned an id get negative link ids counting down from the lowest one
 * stored, and a negative link id makes the add path queue an add job instead of an update job.
 * Remote data arrives through action batches, search results and bulk item loads, and only
 * overwrites local rows flagged as needing sync or carrying no local action id. File share links
 * come from one cached unbound link that is bound to an item and then replaced.
 */
package com.garsalor.android.data.item;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.event.NotifyListEvent;
import com.garsalor.android.event.UpdateListItemEvent;
import com.garsalor.android.jobs.AddItemJob;
import com.garsalor.android.jobs.DeleteAnnotationJob;
import com.garsalor.android.jobs.DeleteItemJob;
import com.garsalor.android.jobs.ShareToOutlinerJob;
import com.garsalor.android.jobs.ShareToTeamJob;
import com.garsalor.android.jobs.UpdateItemJob;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Action;
import com.garsalor.rest.model.ItemList;
import com.garsalor.rest.model.ItemQuery;
import com.garsalor.rest.model.OutlinerNameList;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.ShareLink;
import com.garsalor.rest.model.TeamNameList;
import com.google.gson.Gson;

import dao.Annotation;
import dao.AnnotationDao;
import dao.DeleteItem;
import dao.DeleteItemDao;
import dao.Item;
import dao.ItemDao;
import dao.Team;

import de.greenrobot.dao.query.QueryBuilder;

import hugo.weaving.DebugLog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

public class ItemsRepository extends AbsDataSource implements ItemDataSource {
    /**
     * The three DAOs come from the application singleton's shared DAO session, fetched once in the
     * constructor; every query and write in this class goes through them.
     */
    private ItemDao itemDao;
    private AnnotationDao annotationDao;
    private DeleteItemDao deleteItemDao;
    /**
     * A share link created on the server but not yet bound to an item; item_id 0 means it is still
     * free, and getInitShareLink replaces it once it has been bound.
     */
    private ShareLink emptyShareLink;

    public ItemsRepository() {
        itemDao = Garsalor.getInstance().getDaoSession().getItemDao();
        annotationDao = Garsalor.getInstance().getDaoSession().getAnnotationDao();
        deleteItemDao = Garsalor.getInstance().getDaoSession().getDeleteItemDao();
    }

    @Override
    public int prepareActionId() {
        int maxItemId = 0;
        QueryBuilder itemQuery = itemDao.queryBuilder();
        itemQuery.orderDesc(ItemDao.Properties.ActionId);
        itemQuery.limit(1);
        List<Item> itemList = itemQuery.list();
        if (itemList.size() > 0) {
            Item item = itemList.get(0);
            if (item.getActionId() != null) {
                maxItemId = item.getActionId();
            }
        }

        QueryBuilder annQuery = annotationDao.queryBuilder();
        annQuery.orderDesc(AnnotationDao.Properties.ActionId);
        annQuery.limit(1);
        List<Annotation> annotationList = annQuery.list();
        if (annotationList.size() > 0) {
            Annotation annotation = annotationList.get(0);
            if (annotation.getActionId() > maxItemId) {
                maxItemId = annotation.getActionId();
            }
        }

        return maxItemId;
    }

    /**
     * Returns the lowest link id when it is negative, else 0; callers assign one less as a new
     * local id. Example: lowest stored id -3 gives -3, so the new item gets -4; if the lowest is
     * 57 the result is 0 and the new item gets -1.
     */
    public long prepareLocalItemId(){
        long localItemId = 0;
        QueryBuilder itemQuery = itemDao.queryBuilder();
        itemQuery.orderAsc(ItemDao.Properties.Link_id);
        itemQuery.limit(1);
        List<Item> itemList = itemQuery.list();
        if (itemList.size() > 0) {
            Item item = itemList.get(0);
            if(item.getLink_id() < 0){
                localItemId = item.getLink_id();
            }
        }
        return localItemId;
    }

    @Override
    public List<Item> loadItemsByPage(String item_type, int page, int pageSize) {
        QueryBuilder<Item> itemQuery = itemDao.queryBuilder();
        if(item_type.length() > 0) {
            switch (item_type) {
                case "image":
                    itemQuery.whereOr(ItemDao.Properties.ItemType.eq("image_attachment"), ItemDao.Properties.ItemType.eq("image"));
                    break;
                case "READ_NO":
                    // Selects items whose Stared flag is 0, excluding notes and both image kinds;
                    // getReadLaterCount uses the same condition.
                    itemQuery.where(ItemDao.Properties.Stared.eq(0), ItemDao.Properties.ItemType.notEq("note"), ItemDao.Properties.ItemType.notEq("image"),
                            ItemDao.Properties.ItemType.notEq("image_attachment"));
                    break;
                case "ANNOTATED_PAGE":
                    // Bookmarks qualify with one annotation, pdfs only with two or more.
                    itemQuery.whereOr(itemQuery.and(ItemDao.Properties.Ann_count.ge(1), ItemDao.Properties.ItemType.eq("bookmark")),
                            itemQuery.and(ItemDao.Properties.ItemType.eq("pdf"), ItemDao.Properties.Ann_count.ge(2)));
                    break;
                default:
                    itemQuery.where(ItemDao.Properties.ItemType.eq(item_type));
                    break;
            }
        }else{//all 不查询附图
            itemQuery.where(ItemDao.Properties.ItemType.notEq("image_attachment"));
        }
        itemQuery.orderDesc(ItemDao.Properties.UpdateTime);
        itemQuery.limit(pageSize);
        int offset = page * pageSize;
        itemQuery.offset(offset);
        List<Item> returnItems = itemQuery.list();

        return returnItems;
    }

    @Override
    public List<Item> loadRemoteItems(@NonNull ArrayList<Integer> ids) {
        List<Item> returnListItems = new ArrayList<>();
        if(ids.size() > 0) {
            ItemList items = com.garsalor.rest.service.ItemService.loadItems(getDevice(), ids);
            if (items.code.equals("CODE_OK")) {
                for (com.garsalor.rest.model.Item item : items.items) {
                    Item localItem = loadLocalItem(item.link_id);
                    if (localItem != null) {
                        if(localItem.getIsNeedSync() == null || localItem.getIsNeedSync() == true)
                        {
                            convertRemoteItem(item, localItem);
                            // convertRemoteItem has cleared IsNeedSync, so a later merge of the
                            // same id leaves this row alone until something flags it again.
                            itemDao.insertOrReplace(localItem);
                            convertAnnotation(item, localItem);
                        }
                        returnListItems.add(localItem);
                    }
                }
            }
        }
        return returnListItems;
    }

    @Override
    public Item loadLocalItem(@NonNull String url) {
        return itemDao.load(url);
    }

    @Override
    public Item loadLocalItem(@NonNull Integer localId) {
        if (localId != null) {
            QueryBuilder<Item> itemQuery = itemDao.queryBuilder();
            itemQuery.where(ItemDao.Properties.Link_id.eq(localId));
            List<Item> items = itemQuery.list();
            if (items.size() > 0) {
                return items.get(0);
            }
        }
        return null;
    }

    @Override
    public Item loadItemByExtra(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            QueryBuilder<Item> itemQuery = itemDao.queryBuilder();
            itemQuery.where(ItemDao.Properties.ExtraString.eq(extra));
            List<Item> items = itemQuery.list();
            if (items.size() > 0) {
                return items.get(0);
            }
        }
        return null;
    }

    /**
     * Replaces the item's annotations wholesale: every stored annotation of the item is deleted,
     * then each remote annotation is inserted under its remote id, tied to the item by url and to
     * the current user's id.
     */
    private void convertAnnotation(com.garsalor.rest.model.Item remoteItem, Item localItem) {
        for (Annotation ann : localItem.getAnnotaions()) {
            annotationDao.delete(ann);
        }
        // Clears greenDAO's cached to-many list so the next getAnnotaions reloads from the
        // database instead of returning the rows just deleted.
        localItem.resetAnnotaions();
        if (remoteItem.annotations != null && remoteItem.annotations.size() > 0) {
            for (com.garsalor.rest.model.Annotation oann : remoteItem.annotations) {
                int defaultId = 0;
                String iContent = oann.inline_comment;
                Annotation annotation = new Annotation(Long.valueOf(oann.id.longValue()), oann.ann_type, oann.extra, oann.content, oann.ann_md5, oann.created_at_utc, oann.updated_at_utc, iContent, Garsalor.getInstance().getUserId_2(), defaultId, false, localItem.getUrl());
                annotationDao.insertOrReplace(annotation);
            }
        }
    }

    /**
     * Copies remote metadata onto the entity without saving it; the remote readed value goes into
     * Stared, and IsNeedSync and IsSelect are cleared. Note content is copied only for notes.
     * Outliner and team lists become comma-joined strings, or an empty string when absent, so any
     * stale local list is overwritten.
     */
    private void convertRemoteItem(com.garsalor.rest.model.Item remoteItem, Item localItem) {
        localItem.setTitle(remoteItem.title);
        localItem.setDescripton(remoteItem.desc);
        localItem.setItemType(remoteItem.item_type);
        localItem.setUpdateTime(remoteItem.updated_at_utc);
        localItem.setCreateTime(remoteItem.created_at_utc);
        localItem.setTags(remoteItem.tags);
        localItem.setMode(remoteItem.mode);
        localItem.setStared(remoteItem.readed);
        localItem.setAnn_count(remoteItem.ann_count);
        localItem.setIsNeedSync(false);
        localItem.setUser_id(remoteItem.user_id);
        localItem.setIsSelect(false);
        if ("note".equals(remoteItem.item_type))
            localItem.setNoteContent(remoteItem.note_content);
        if (remoteItem.outliners != null && !ListUtil.isEmpty(remoteItem.outliners.outliners))
            localItem.setOutlinerIds(generateLocalOutlinerIdsData(remoteItem.outliners));
        else localItem.setOutlinerIds("");
        if (remoteItem.teams != null && !ListUtil.isEmpty(remoteItem.teams.teams))
            localItem.setGroupNames(generateLocalTeamsData(remoteItem.teams).toString());
        else localItem.setGroupNames("");
    }

    @NonNull
    private String generateLocalOutlinerIdsData(OutlinerNameList remoteOutliners) {
        StringBuilder connectOutliners = new StringBuilder();
        for (int i = 0 ; i < remoteOutliners.outliners.size(); i++) {
            OutlinerNameList.OutlinerName outliner = remoteOutliners.outliners.get(i);
            if (i == remoteOutliners.outliners.size() - 1)
                connectOutliners.append(outliner.outliner_id);
            else connectOutliners.append(outliner.outliner_id).append(",");
        }
        return connectOutliners.toString();
    }

    @NonNull
    private String generateLocalTeamsData(TeamNameList remoteTeams) {
        StringBuilder connectTeams = new StringBuilder();
        for (int i = 0 ; i < remoteTeams.teams.size(); i++) {
            TeamNameList.TeamName teamName = remoteTeams.teams.get(i);
            if (i == remoteTeams.teams.size() - 1)
                connectTeams.append(teamName.group_name);
            else connectTeams.append(teamName.group_name).append(",");
        }
        return connectTeams.toString();
    }

    @Override
    public Item generateLocalItem(String url, String itemType) {
        long maxId = prepareLocalItemId();
        Item item = null;
        if (!TextUtils.isEmpty(url))
            try {
                String saveurl = StringUtil.trimUrl(url);
                item = itemDao.load(saveurl);
                if (item == null) {
                    item = new Item(StringUtil.prepareUrl(saveurl));
                    if (itemType != null)
                        item.setItemType(itemType);
                    else
                        item.setItemType("bookmark");
                    item.setIsSelect(false);
                    item.setIsNeedSync(false);
                    item.setAnn_count(0);
                }
                // Also applies to a stored item whose id is already negative, which moves it below
                // the current lowest: with ids down to -5 it becomes -6.
                if (item.getLink_id() == null || item.getLink_id() < 0) {
                    item.setLink_id(maxId - 1);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        return item;
    }

    @Override
    public Item generateLocalNoteItem(int localId) {
        long maxId = prepareLocalItemId();
        Item item = null;
        if (localId > 0) {
            item = loadLocalItem(localId);
        }
        if (item == null) {
            item = new Item();
            item.setItemType("note");
            item.setIsSelect(false);
            item.setIsNeedSync(false);
            item.setAnn_count(0);
        }
        if (item.getLink_id() == null || item.getLink_id() < 0) {
            item.setLink_id(maxId - 1);
        }
        return item;
    }

    @Override
    public void addItem(String url, String title, String itemType, String filePath) {
        if (url != null) {
            long maxId = prepareLocalItemId();
            try {
                String saveurl = StringUtil.trimUrl(url);
                long now = TimeUtil.getUTCTime();
                Item item;
                // Lookup and key both pass through trimUrl and then prepareUrl, so repeated saves
                // of the same url reach the same row.
                if (itemDao.load(StringUtil.prepareUrl(saveurl)) == null) {
                    item = new Item(StringUtil.prepareUrl(saveurl));
                    item.setMode(GlobalValueUtil.getSaveMode() ? 2 : 0);
                    item.setAnn_count(0);
                    item.setStared(1);
                    item.setCreateTime(now);
                    item.setTitle(title);
                } else {
                    item = itemDao.load(StringUtil.prepareUrl(saveurl));
                }
                if (!TextUtils.isEmpty(itemType)) {
                    if ("note".equals(itemType) || "pdf".equals(itemType))
                        item.setMode(2);
                    item.setItemType(itemType);
                } else
                    item.setItemType("bookmark");
                // Items still without a server id get one below the lowest stored id, which later
                // selects AddItemJob.
                if (item.getLink_id() == null || item.getLink_id() < 0)
                    item.setLink_id(maxId - 1);
                item.setIsSelect(false);
                // The file path is kept so deleteItemRecord can remove that file when the item is
                // deleted.
                item.setPrepareuploadpath(filePath);
                item.setIsNeedSync(false);
                item.setUpdateTime(now);
                executeAddOrUpdateItem(item);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stamps the item with the next action id, persists it, posts NotifyListEvent, then queues a
     * job keyed by url and action id: AddItemJob for a negative link id, UpdateItemJob otherwise.
     * Negative-id items also get their creation time reset to now. The link id must be non-null,
     * since it is unboxed.
     */
    private void executeAddOrUpdateItem(Item item) {
        // Pre-increment on the shared counter: a counter at 41 gives the item 42 and leaves the
        // counter at 42.
        item.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);
        long now = TimeUtil.getUTCTime();
        if (item.getLink_id().intValue() < 0) {
            item.setCreateTime(now);
        }
        item.setUpdateTime(now);
        itemDao.insertOrReplace(item);
        EventBus.getDefault().post(new NotifyListEvent());
        if (item.getLink_id() < 0) {
            AddItemJob addItemJob = new AddItemJob(item.getUrl(), item.getActionId());
            Garsalor.getInstance().getJobManager().addJobInBackground(addItemJob);
        } else {
            UpdateItemJob updateItemJob = new UpdateItemJob(item.getUrl(), item.getActionId());
            Garsalor.getInstance().getJobManager().addJobInBackground(updateItemJob);
        }
    }

    @Override
    public void updateItem(Item item, boolean needSync) {
        if (needSync) {
            item.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);
            long now = TimeUtil.getUTCTime();
            item.setUpdateTime(now);
            executeAddOrUpdateItem(item);
            itemDao.update(item);
            EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
        } else {
            itemDao.update(item);
        }
    }

    @Override
    public void updateLocalItem(Item item, boolean isCreate) {
        if (item != null) {
            itemDao.update(item);
        }
    }

    @Override
    public void updateItem(Item item, boolean needSync, List<Long> outlinerIds, List<Team> selectedTeams) {
        if (needSync) {
            item.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);
            long now = TimeUtil.getUTCTime();
            item.setUpdateTime(now);
            executeAddOrUpdateItem(item);
            if (!ListUtil.isEmpty(outlinerIds)) {
                for (Long outliner_id : outlinerIds) {
                    if (item.getLink_id().intValue() > 0)
                        Garsalor.getInstance().getJobManager().addJobInBackground(new ShareToOutlinerJob(outliner_id.intValue(), item.getLink_id().intValue()));
                    // Appends to an existing list: "3" followed by ids 5 and 8 becomes "3,5,8".
                    if (TextUtils.isEmpty(item.getOutlinerIds())) {
                        item.setOutlinerIds(String.valueOf(outliner_id));
                    } else
                        item.setOutlinerIds(item.getOutlinerIds().concat(",").concat(String.valueOf(outliner_id)));
                }
            }
            if (!ListUtil.isEmpty(selectedTeams)) {
                ArrayList<String> names = new ArrayList<>();
                for (Team team : selectedTeams) {
                    names.add(team.getGroup_name());
                }
                // One ShareToTeamJob carries all selected names for an item the server already
                // knows.
                if (item.getLink_id().intValue() > 0)
                    Garsalor.getInstance().getJobManager().addJobInBackground(new ShareToTeamJob(names, item.getLink_id().intValue()));
                StringBuilder builder = new StringBuilder();
                int size = names.size();
                for (int i = 0; i < size; i++) {
                    if (i == size - 1)
                        builder.append(names.get(i));
                    else builder.append(names.get(i)).append(",");
                }
                // Existing names are kept and the new ones appended: "a" plus names b and c gives
                // "a,b,c".
                if (TextUtils.isEmpty(item.getGroupNames())) {
                    item.setGroupNames(builder.toString());
                } else
                    item.setGroupNames(item.getGroupNames().concat(",").concat(builder.toString()));
            }
            itemDao.update(item);
            EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
        } else itemDao.update(item);
    }

    @Override
    public void deleteItems(List<Item> items) {
        for (Item item : items) {
            Long localId = item.getLink_id();
            deleteItemRecord(item);
            DeleteItemJob deleteItemJob = new DeleteItemJob(localId.intValue());
            Garsalor.getInstance().getJobManager().addJobInBackground(deleteItemJob);
        }
    }

    @Override
    public void deleteItem(Item item) {
        // The link id is read before the row is removed; it must be non-null, since intValue
        // unboxes it.
        Long localId = item.getLink_id();
        deleteItemRecord(item);
        DeleteItemJob deleteItemJob = new DeleteItemJob(localId.intValue());
        Garsalor.getInstance().getJobManager().addJobInBackground(deleteItemJob);
        EventBus.getDefault().post(new NotifyListEvent());
    }

    /**
     * Deletes the item's annotations, its pending upload file if any, and the item row; queuing
     * the server delete is left to callers. A null item is ignored.
     */
    private void deleteItemRecord(Item item) {
        if (item != null) {
            for (Annotation ann : item.getAnnotaions()) {
                annotationDao.delete(ann);
            }
            if (!TextUtils.isEmpty(item.getPrepareuploadpath())) {
                FileUtil.removeFileAt(item.getPrepareuploadpath());
            }
            itemDao.delete(item);
        }
    }

    @Override
    public void handleActionData(List<Action> actions, String sessionId) {
        ArrayList<Item> insertList = new ArrayList<>();
        List<Item> updateList = new ArrayList<>();
        LogUtil.v("test1", TimeUtil.getUTCTime());
        if (sessionId.equals(Garsalor.getInstance().getSessionId())) {
            LogUtil.v("test1", actions.size());
            Item insertItem;
            Item localItem;
            for (Action action : actions) {
                localItem = loadLocalItem(action.link_id);
                if (action.cmd == 3) {
                    if (localItem != null)
                        deleteItemRecord(localItem);
                } else {
                    if (localItem == null) {
                        insertItem = new Item(action.url);
                        insertItem.setLink_id(action.link_id.longValue());
                        insertItem.setUpdateTime(action.updated_at_utc);
                        insertItem.setItemType(action.item_type);
                        insertItem.setActionId(0);
                        // Stubs get action id 0 and IsNeedSync true, so loadRemoteItems or
                        // searchItems will later fill in the full record.
                        insertItem.setIsNeedSync(true);
                        insertItem.setIsSelect(false);
                        insertItem.setTitle(action.title);
                        insertItem.setTags(action.tags);
                        insertItem.setDescripton(action.desc);
                        insertItem.setStared(action.readed);
                        insertItem.setMode(action.mode);
                        insertItem.setAnn_count(action.ann_count);
                        insertItem.setUser_id(action.user_id);
                        insertList.add(insertItem);
                    } else if (localItem.getActionId() == null || localItem.getActionId() == 0) {
                        localItem.setIsNeedSync(true);
                        localItem.setLink_id(action.link_id.longValue());
                        localItem.setTitle(action.title);
                        localItem.setItemType(action.item_type);
                        localItem.setIsSelect(false);
                        localItem.setStared(action.readed);
                        localItem.setMode(action.mode);
                        localItem.setTitle(action.title);
                        localItem.setTags(action.tags);
                        localItem.setAnn_count(action.ann_count);
                        localItem.setDescripton(action.desc);
                        localItem.setUpdateTime(action.updated_at_utc);
                        localItem.setUser_id(action.user_id);
                        updateList.add(localItem);
                    }
                }
            }
            // The user check that gates the writes looks at the first action only; deletions above
            // have already been applied regardless.
            Action action = actions.get(0);
            inertOrUpdateItem(insertList, updateList, action);
        }
    }

    /**
     * Writes inserts and updates in one transaction each, and only when the action's user id
     * equals the current user's id; otherwise both lists are dropped.
     */
    private void inertOrUpdateItem(ArrayList<Item> insertList, List<Item> updateList, Action action) {
        if (action != null && action.user_id.equals(Garsalor.getInstance().getUserId_2())) {
            if (insertList.size() > 0) {
                itemDao.insertOrReplaceInTx(insertList);
            }
            if (updateList.size() > 0) {
                itemDao.updateInTx(updateList);
            }
        }
    }

    /**
     * Requests a new unbound link when none is cached or the cached one is already bound (item_id
     * nonzero); a free cached link is kept.
     */
    private void getInitShareLink() {
        if (emptyShareLink == null || emptyShareLink.item_id != 0) {
            emptyShareLink = com.garsalor.rest.service.ItemService.createFileShareLink(getDevice());
        }
    }

    /**
     * With a free cached link, binds it to localId on the server and returns its url when the
     * reply is CODE_OK, else null. Setting item_id first marks the link used even if binding
     * fails, so getInitShareLink always replaces it. With no free link it fetches one and retries
     * once; if none is obtained the result is null.
     */
    private String getFileShareLink(Integer localId) {
        String returnLink = null;
        if (emptyShareLink != null && emptyShareLink.item_id == 0) {
            emptyShareLink.item_id = localId;
            returnLink = emptyShareLink.share_link;
            ShareLink sl = com.garsalor.rest.service.ItemService.bindFileShareLink(getDevice(), emptyShareLink);
            getInitShareLink();
            if (!sl.code.equals("CODE_OK")) {
                returnLink = null;
            }
        } else {
            getInitShareLink();
            if (emptyShareLink != null && emptyShareLink.item_id == 0)
                returnLink = getFileShareLink(localId);
        }
        return returnLink;
    }

    @Override
    public String getShareLink(Integer localId) {
        Item item = loadLocalItem(localId);
        if (item != null) {
            String shareLink = null;
            if (!TextUtils.isEmpty(item.getShareLink())) {
                shareLink = item.getShareLink();
            } else {
                if (!item.getItemType().equals("bookmark")) {
                    shareLink = getFileShareLink(localId);
                    if (shareLink != null) {
                        item.setShareLink(shareLink);
                        itemDao.update(item);
                    }
                } else {
                    try {
                        shareLink = com.garsalor.rest.service.ItemService.getAnnotatedLink();
                        Result result = com.garsalor.rest.service.ItemService.createAnnotatedLink(getDevice(), shareLink, item.getUrl());
                        if (result.code.equals("CODE_OK")) {
                            item.setShareLink(shareLink);
                            itemDao.update(item);
                        } else {
                            shareLink = null;
                        }
                    } catch (Exception e) {
                        shareLink = null;
                        e.printStackTrace();
                    }
                }

            }
            return shareLink;
        }
        return null;
    }


    @Override
    @DebugLog
    public List<Item> searchItems(String keyword, String filter, int page, int pageSize) {
        ItemQuery query = new ItemQuery();
        query.limit = pageSize;
        query.offset = page * pageSize;
        query.search_words = keyword;
        if (filter != null && filter.length() > 0)
            query.item_type = filter;
        ItemList itemList = com.garsalor.rest.service.SearchService.search_meta(getDevice(), query);
        List<Item> returnitems = new ArrayList<>();
        if (itemList.code.equals("CODE_OK")) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            Item insertItem;
            Item localItem;
            for (com.garsalor.rest.model.Item item : itemList.items) {
                localItem = loadLocalItem(item.link_id);
                if (localItem != null && !localItem.getIsNeedSync())
                    returnitems.add(localItem);
                else {
                    ids.add(item.link_id);
                    if (localItem == null) {
                        insertItem = new Item(item.url);
                        insertItem.setLink_id(item.link_id.longValue());
                        // New stubs get action id 0 and IsNeedSync true so that loadRemoteItems
                        // below overwrites them with full data, including annotations.
                        insertItem.setActionId(0);
                        insertItem.setIsNeedSync(true);
                        insertItem.setItemType(item.item_type);
                    } else insertItem = localItem;
                    insertItem.setTitle(item.title);
                    insertItem.setDescripton(item.desc);
                    insertItem.setUpdateTime(item.updated_at_utc);
                    insertItem.setCreateTime(item.created_at_utc);
                    insertItem.setTags(item.tags);
                    insertItem.setMode(item.mode);
                    insertItem.setStared(item.readed);
                    insertItem.setAnn_count(item.ann_count);
                    if ("note".equals(item.item_type))
                        insertItem.setNoteContent(item.note_content);
                    insertItem.setIsSelect(false);
                    insertItem.setUser_id(item.user_id);
                    returnitems.add(insertItem);
                }
            }

            // The save covers every returned item, including unchanged local ones, so the rows
            // exist before loadRemoteItems looks them up.
            if (!ListUtil.isEmpty(returnitems))
                itemDao.insertOrReplaceInTx(returnitems);

            // The merged items are written to the database; the returned list is not used here.
            loadRemoteItems(ids);
        }

        return returnitems;
    }


    /**
     * Tags are comma-separated: matches an item whose only tag is tag, or that has tag as its
     * first, last or a middle entry. Newest first.
     */
    @Override
    public List<Item> loadLocalItemsByTag(String tag) {
        QueryBuilder<Item> builder = itemDao.queryBuilder();
        // The tag goes into LIKE patterns as is, so % or _ in it act as wildcards. Example: Tags
        // "a,java,b" matches java only through the middle pattern "%,java,%".
        builder.where(ItemDao.Properties.Tags.isNotNull(),
                builder.or(ItemDao.Properties.Tags.like(tag),
                        ItemDao.Properties.Tags.like(tag.concat(",%")),
                        ItemDao.Properties.Tags.like("%,".concat(tag)),
                        ItemDao.Properties.Tags.like("%,".concat(tag).concat(",%"))))
                .orderDesc(ItemDao.Properties.UpdateTime);

        List<Item> resultItems = builder.list();
        return resultItems;
    }

    @Override
    public Observable<Item> getComplexItemByURLs(final String[] urls) {
        final List<String> list = new ArrayList<>();
        list.add(urls[0]);

        return Observable.create(
                new Observable.OnSubscribe<Item>() {
                    @Override
                    public void call(Subscriber<? super Item> subScriber) {
                        try {
                            Item itemOrigin = itemDao.load(urls[0]);
                            if (itemOrigin != null)
                                subScriber.onNext(itemOrigin);
                            else
                                subScriber.onNext(null);

                            subScriber.onCompleted();
                        } catch (Exception ex) {
                        }
                    }

                });
    }

    @Override
    public Observable<Item> getComplexItemByURL(final String url, final boolean getAnnotations) {

        return Observable.create(
                new Observable.OnSubscribe<Item>() {
                    @Override
                    public void call(Subscriber<? super Item> subScriber) {
                        try {
                            Item itemOrigin = itemDao.load(url);
                            if(ListUtil.isEmpty(itemOrigin.getAnnotaions()) && getAnnotations){
                                Long itemId = itemOrigin.getLink_id();
                                ArrayList<Integer> linkIds = new ArrayList<>();
                                linkIds.add(itemId.intValue());
                                // loadRemoteItems returns only items that have a local row, here
                                // just this one, so index 0 is it when the server returns it; an
                                // empty result throws and is reported via onError.
                                List<Item> items = loadRemoteItems(linkIds);
                                itemOrigin = items.get(0);
                            }

                            if (itemOrigin != null)
                                subScriber.onNext(itemOrigin);
                            else
                                subScriber.onNext(null);
                            subScriber.onCompleted();
                        } catch (Exception ex) {
                            subScriber.onError(ex);
                        }
                    }

                });
    }

    @Override
    public List<Integer> getLocalItemIds() {
        QueryBuilder<Item> itemQuery = itemDao.queryBuilder();
        itemQuery.orderAsc(ItemDao.Properties.UpdateTime);
        List<Item> localItems = itemQuery.list();
        List<Integer> itemIds = new ArrayList<>();
        for(Item item:localItems){
            if(item.getLink_id() > 0) itemIds.add(item.getLink_id().intValue());
        }
        return itemIds;
    }

    @Override
    public void setItemCancel(Item item) {
        if(item!=null){
            item.setIsJobCancel(true);
            itemDao.update(item);
        }
    }

    @Override
    public void recoverItem(Item item) {
        if(item != null){
            if(item.getLink_id() < 0){
                AddItemJob addItemJob = new AddItemJob(item.getUrl(), item.getActionId());
                Garsalor.getInstance().getJobManager().addJobInBackground(addItemJob);
            }else{
                UpdateItemJob updateItemJob = new UpdateItemJob(item.getUrl(), item.getActionId());
                Garsalor.getInstance().getJobManager().addJobInBackground(updateItemJob);
            }
            item.setIsJobCancel(false);
            itemDao.update(item);
            if(item.getAnnotaions().size() > 0){
                for(Annotation ann : item.getAnnotaions()){
                    Garsalor.getInstance().getDataManager().annotationDataSource.recoverAnnotation(ann);
                }
            }
        }
    }

    @Override
    public void recoverDeleteItem(DeleteItem object) {
        if(object != null && object.getServer_id() > 0){
            switch (object.getType()){
                case "item":
                    DeleteItemJob deleteItemJob = new DeleteItemJob(object.getServer_id().intValue());
                    Garsalor.getInstance().getJobManager().addJobInBackground(deleteItemJob);
                    break;
                case "annotation":
                    DeleteAnnotationJob deleteAnnotationJob = new DeleteAnnotationJob(object.getServer_id(), "", object.getLink_id());
                    Garsalor.getInstance().getJobManager().addJobInBackground(deleteAnnotationJob);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void recordDeleteItem(String type, Long server_id, Long link_id) {
        if(server_id > 0){
            DeleteItem deleteItem = new DeleteItem(server_id, link_id, type);
            deleteItemDao.insertOrReplace(deleteItem);
        }
    }

    @Override
    public void recoverAllFailedJob() {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        queryBuilder.where(ItemDao.Properties.IsJobCancel.eq(true));
        queryBuilder.and(ItemDao.Properties.IsJobCancel.eq(false),
                ItemDao.Properties.Link_id.lt(0));
        queryBuilder.orderAsc(ItemDao.Properties.UpdateTime);
        List<Item> recoverItems = queryBuilder.list();
        if(!ListUtil.isEmpty(recoverItems)){
            for(Item item : recoverItems){
                recoverItem(item);
                LogUtil.d("recover item:", new Gson().toJson(item));
            }
        }

        // Deletion records are replayed whether or not any items were recovered above.
        List<DeleteItem> deleteItems = deleteItemDao.loadAll();
        if(!ListUtil.isEmpty(deleteItems)){
            for (DeleteItem deleteItem : deleteItems){
                recoverDeleteItem(deleteItem);
                LogUtil.d("recover delete item:", new Gson().toJson(deleteItem));
            }
        }
    }

    @Override
    public int getReadLaterCount() {
        QueryBuilder<Item> itemQuery = itemDao.queryBuilder();
        itemQuery.where(ItemDao.Properties.Stared.eq(0),
                ItemDao.Properties.ItemType.notEq("note"),
                ItemDao.Properties.ItemType.notEq("image"),
                ItemDao.Properties.ItemType.notEq("image_attachment"));

        List<Item> readLater = itemQuery.build().list();
        return !ListUtil.isEmpty(readLater) ? readLater.size() : 0;
    }

    @Override
    public void clearData() {
        itemDao.deleteAll();
        deleteItemDao.deleteAll();
    }

}
