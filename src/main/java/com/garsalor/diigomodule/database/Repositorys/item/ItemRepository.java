/*
 * Keeps Item records in the local greenDAO database in step with a remote bookmarking service and
 * answers the app's list, tag and search queries over them. Local changes go through
 * executeAddOrUpdateItem, which stamps the next action id from the shared data repository, writes
 * the row, posts a list refresh event and queues an add or update job. Server changes arrive as
 * Action batches in handleActionData and as full records through loadRemoteItems. A negative
 * link_id marks an item the server does not know yet, and a non-zero action id marks a local
 * change still waiting to be uploaded. Deletions, cancelled jobs and file share links are handled
 * by queuing background jobs and by reusing one prefetched blank share link.
 */
package com.garsalor.diigomodule.database.Repositorys.item;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimeUtils;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.AnnotationDao;
import com.garsalor.diigomodule.database.greenDao.DaoSession;
import com.garsalor.diigomodule.database.greenDao.DeleteItemDao;
import com.garsalor.diigomodule.database.greenDao.ItemDao;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.DeleteItem;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.database.model.Team;
import com.garsalor.diigomodule.diigobaseUI.glide.OKHttpManager;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Action;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ItemList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerNameList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ShareLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TeamNameList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.diigoservice.jobs.AddItemJob;
import com.garsalor.diigomodule.diigoservice.jobs.DeleteAnnotationJob;
import com.garsalor.diigomodule.diigoservice.jobs.DeleteItemJob;
import com.garsalor.diigomodule.diigoservice.jobs.ShareToOutlinerJob;
import com.garsalor.diigomodule.diigoservice.jobs.ShareToTeamJob;
import com.garsalor.diigomodule.diigoservice.jobs.UpdateItemJob;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ItemRepository implements ItemDataSource {

    private ItemDao itemDao;
    private AnnotationDao annotationDao;
    private DeleteItemDao deleteItemDao;
    /**
     * Blank share link fetched in advance. An item_id of 0 means it is still unbound and can be
     * given to the next file item; any other value means it is used and a new one must be
     * requested.
     */
    private ShareLink emptyShareLink;
    /**
     * Sent as the Accept header of the page request in tryGetTitle.
     */
    private final String acceptType = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    /**
     * Browser-style User-Agent header for the same page request.
     */
    private final String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";

    public ItemRepository() {
        // The service singleton must already hold a DaoSession. All three DAOs come from it, so
        // item, annotation and deletion writes go to the same database.
        DaoSession daoSession = GarsalorServiceimpl.getInstance().getDaoSession();
        this.itemDao = daoSession.getItemDao();
        this.annotationDao = daoSession.getAnnotationDao();
        this.deleteItemDao = daoSession.getDeleteItemDao();
    }

    @Override
    public Observable<Item> loadItemByUrl(String url)
    {
       // The lookup runs on each subscription. The url is the Item primary key, so this is a
       // direct key load.
       return Observable.create(new ObservableOnSubscribe<Item>() {
            @Override
            public void subscribe(ObservableEmitter<Item> e) throws Exception {
                e.onNext(itemDao.load(url));
                e.onComplete();
            }
        });
    }

    @Override
    public Observable<Item> loadRemoteUrl(String url) {
        // This lookup runs when the Observable is built, not when it is subscribed, so the emitted
        // item reflects the database at call time.
        final Item item = itemDao.load(url);

        return Observable.create(new ObservableOnSubscribe<Item>() {
            @Override
            public void subscribe(ObservableEmitter<Item> e) throws Exception {
                if(item==null)
                {
                    // An unknown url ends the stream with an error whose message is "empty".
                    e.onError(new Throwable("empty"));
                    e.onComplete();
                }
                else
                {
                    // Items created from server actions carry only summary fields and IsNeedSync
                    // true. The full record is fetched by link id and stored by loadRemoteItems,
                    // and the first returned item is emitted in place of the local copy.
                    if(item.getIsNeedSync())//需要和服务器同步
                    {
                        Long linkId = item.getLink_id();
                        ArrayList<Integer> remotIds = new ArrayList<>();
                        remotIds.add(linkId.intValue());
                        List<Item> items = loadRemoteItems(remotIds);
                        e.onNext(items.get(0));
                        e.onComplete();
                    }
                    else
                    {
                        e.onNext(item);
                        e.onComplete();
                    }
                }
            }
        });
    }

    @Override
    public Item loadLocalItem(final String url)
    {
        // Empty or null urls return null without touching the database.
        return TextUtils.isEmpty(url)?null: itemDao.load(url);
    }

    @Override
    public Item loadLocalItem(@NonNull Integer id) {
        if (id == null)
        {
            return null;
        }
        // Link ids are not the key, so this runs a query and returns the first match, or null when
        // there is none.
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        queryBuilder = queryBuilder.where(ItemDao.Properties.Link_id.eq(id));
        List<Item> items = queryBuilder.list();
        if (items.size() > 0)
        {
            return items.get(0);
        } else
        {
            return null;
        }
    }



    @Override
    public Item loadItemByExtra(String extra) {
        if (TextUtils.isEmpty(extra)) return null;
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        // Same first-match lookup as by link id, but on the ExtraString column.
        queryBuilder = queryBuilder.where(ItemDao.Properties.ExtraString.eq(extra));
        List<Item> items = queryBuilder.list();
        if (items.size() > 0)
        {
            return items.get(0);
        } else
        {
            return null;
        }
    }

    @Override
    public Item generateLocalNoteItem(int link_id) {
        // Example: if the smallest stored link id is -3, prepareLocalItemId returns -3 and a new
        // note gets -4. With no negative ids it returns 0 and the note gets -1.
        long max_link_id = prepareLocalItemId();
        Item item = null;
        // A positive link_id reuses the stored note with that id. Zero or a negative id always
        // starts from a fresh note.
        if (link_id > 0) {
            item = loadLocalItem(link_id);
        }
        if (item == null) {
            item = new Item();
            item.setItemType("note");
            item.setIsSelect(false);
            item.setIsNeedSync(false);
            item.setAnn_count(0);
        }
        // Only an item without a server id gets the new negative id, so an existing synced note
        // keeps its link id. The item is returned unsaved.
        if (item.getLink_id() == null || item.getLink_id() < 0)
            item.setLink_id(max_link_id - 1);
        return item;
    }

    /**
     * Returns the lowest link id when it is negative, otherwise 0. Callers that subtract one
     * therefore get an id below every local-only item.
     */
    public long prepareLocalItemId() {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        queryBuilder = queryBuilder.orderAsc(ItemDao.Properties.Link_id);
        queryBuilder = queryBuilder.limit(1);
        List<Item> items = queryBuilder.list();
        if (items.size() > 0) {
            Item item = items.get(0);
            return item.getLink_id() < 0 ? item.getLink_id() : 0;
        } else {
            return 0;
        }
    }

    @Override
    public Observable<Boolean> saveToGarsalor(final String url, final String title, final String itemType, final String extra, final String path) {
        // Same steps as addItem, but run on the io scheduler; it emits true once the item has been
        // written and its job queued.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                if (url == null) return;
                long timeUTC = TimeUtil.getUTCTime();
                Item item;
                // A new url gets default fields and the given title. An existing item keeps its
                // title and creation time, and only its type, upload path and sync fields are
                // refreshed below.
                if (itemDao.load(url) == null) {
                    item = new Item();
                    item.setUrl(url);
                    item.setMode(2);
                    item.setAnn_count(0);
                    item.setStared(1);
                    item.setCreateTime(timeUTC);
                    item.setTitle(title);
                } else {
                    item = itemDao.load(url);
                }

                if (!TextUtils.isEmpty(itemType)) {
                    // Notes and pdfs are set to mode 2, even when the item already exists. An
                    // empty type falls back to bookmark.
                    if ("note".equals(itemType)||"pdf".equals(itemType))
                        item.setMode(2);
                    item.setItemType(itemType);

                } else {
                    item.setItemType("bookmark");
                }

                // Any item the server has not assigned an id to is set to -1. This makes
                // executeAddOrUpdateItem queue an AddItemJob rather than an UpdateItemJob.
                if (item.getLink_id() == null || item.getLink_id() < 0) {
                    item.setLink_id(-1L);
                }
                item.setIsSelect(false);
                item.setPrepareuploadpath(path);
                item.setIsNeedSync(false);
                item.setUpdateTime(timeUTC);

                // Stamps the action id and timestamps, writes the row, posts the refresh event and
                // queues the sync job.
                executeAddOrUpdateItem(item);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<Item> loadItemsByPage(String tag, int pageIndex, int pageSize) {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();

        // Special tags select by type, Stared value or annotation count. Any other non-empty tag
        // is matched as an item type, and an empty tag lists everything except image attachments.
        if (tag.length() > 0) {
            switch (tag) {
                case "image":
                    queryBuilder.whereOr(ItemDao.Properties.ItemType.eq("image_attachment"), ItemDao.Properties.ItemType.eq("image"));
                    break;
                case "READ_NO":
                    queryBuilder.where(ItemDao.Properties.Stared.eq(0), ItemDao.Properties.ItemType.notEq("note"), ItemDao.Properties.ItemType.notEq("image"), ItemDao.Properties.ItemType.notEq("image_attachment"));
                    break;
                case "ANNOTATED_PAGE":
                    // Bookmarks need at least one annotation, and pdfs need at least two.
                    queryBuilder.whereOr(
                            queryBuilder.and(ItemDao.Properties.Ann_count.ge(1),ItemDao.Properties.ItemType.eq("bookmark")),
                            queryBuilder.and(ItemDao.Properties.ItemType.eq("pdf"),ItemDao.Properties.Ann_count.ge(2)));
                    break;
                default:
                    queryBuilder.where(ItemDao.Properties.ItemType.eq(tag));
                    break;
            }

        } else
            queryBuilder.where(ItemDao.Properties.ItemType.notEq("image_attachment"));

        // Newest first. For example, pageIndex 2 with pageSize 20 skips 40 rows and returns rows
        // 41 to 60.
        queryBuilder = queryBuilder.orderDesc(ItemDao.Properties.UpdateTime);
        queryBuilder = queryBuilder.limit(pageSize);
        queryBuilder = queryBuilder.offset(pageIndex * pageSize);
        List<Item> items = queryBuilder.list();
        return items;
    }

    @Override
    public Observable<Boolean> deleteItems(final List<Item> items) {
        // No scheduler is set, so the deletes run on whichever thread subscribes.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                for (Item item : items) {
                    // The link id is read before the record is removed. Each item gets a
                    // DeleteItemJob with that id, whatever its sign.
                    Long linkId = item.getLink_id();
                    deleteItemRecord(item);
                    DeleteItemJob deleteItemJob = new DeleteItemJob(linkId.intValue());
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(deleteItemJob);
                }
                e.onNext(true);
                e.onComplete();
            }
        });
    }

    @Override
    public void deleteItem(Item item) {
        // deleteItemRecord ignores null. The delete job is queued only when a link id exists, and
        // the list refresh event is posted in every case.
        deleteItemRecord(item);
        if (item != null && item.getLink_id() != null) {
            Long linkId = item.getLink_id();
            DeleteItemJob deleteItemJob = new DeleteItemJob(linkId.intValue());
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(deleteItemJob);
        }
        EventBus.getDefault().post(new NotifyListEvent());
    }

    @Override
    public Item generateLocalItem(String url, String type) {
        // Returns the stored item for the url, or a new unsaved one. The type argument only
        // applies to new items and falls back to bookmark when null.
        if (TextUtils.isEmpty(url)) return null;
        Item item = itemDao.load(url);
        if (item == null) {
            item = new Item();
            item.setUrl(url);
            if (type != null)
                item.setItemType(type);
            else
                item.setItemType("bookmark");
            item.setIsSelect(false);
            item.setIsNeedSync(false);
            item.setAnn_count(0);
        }
        // -1 marks the item as not yet on the server.
        if (item.getLink_id() == null || item.getLink_id() < 0)
            item.setLink_id(-1L);
        return item;
    }

    @Override
    public List<Item> loadLocalItemsByTag(String tag, String type) {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        // Matches a tag list that equals tag, starts with "tag,", ends with ",tag" or contains
        // ",tag,".
        queryBuilder.where(ItemDao.Properties.Tags.isNotNull(),
                queryBuilder.or(ItemDao.Properties.Tags.like(tag), ItemDao.Properties.Tags.like(tag + ",%"), ItemDao.Properties.Tags.like("%," + tag), ItemDao.Properties.Tags.like("%," + tag + ",%")));

        // Type filters are added after ordering. greenDAO ANDs every where clause, so the type
        // condition narrows the tag match.
        queryBuilder = queryBuilder.orderDesc(ItemDao.Properties.UpdateTime);

        // Plain item types filter on ItemType. "starred" and "annotated" reuse the READ_NO and
        // ANNOTATED_PAGE conditions of loadItemsByPage, and any other type adds no filter.
        if (!TextUtils.isEmpty(type) && (
                type.equals("bookmark")
                        ||type.equals("pdf")
                        ||type.equals("image")
                        ||type.equals("note"))
                )
            queryBuilder.where(ItemDao.Properties.ItemType.eq(type));
        if (!TextUtils.isEmpty(type) && type.equals("starred")) {
            queryBuilder.where(ItemDao.Properties.Stared.eq(0), ItemDao.Properties.ItemType.notEq("note"), ItemDao.Properties.ItemType.notEq("image"), ItemDao.Properties.ItemType.notEq("image_attachment"));
        } else if (!TextUtils.isEmpty(type) && type.equals("annotated")) {

            queryBuilder.whereOr(
                    queryBuilder.and(ItemDao.Properties.Ann_count.ge(1),ItemDao.Properties.ItemType.eq("bookmark")),
                    queryBuilder.and(ItemDao.Properties.ItemType.eq("pdf"),ItemDao.Properties.Ann_count.ge(2)));
        }

        return queryBuilder.list();
    }

    @Override
    public Observable<Item> getComplexItemByURLs(final String[] urls) {
        // Only the first url of the array is looked up.
        String str = urls[0];
        ArrayList<String> request_urls = new ArrayList<>();
        request_urls.add(str);
        return Observable.create(new ObservableOnSubscribe<Item>() {
            @Override
            public void subscribe(ObservableEmitter<Item> e) {

                try {
                    // Emits the stored item, or null when the url is unknown.
                    Item item = itemDao.load(urls[0]);
                    if (item != null) {

                        e.onNext(item);
                    } else {
                        e.onNext(null);
                    }
                    e.onComplete();
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public Observable<Item> getComplexItemByURL(final String url, final boolean isAnnRequest) {
        return Observable.create(new ObservableOnSubscribe<Item>() {
            @Override
            public void subscribe(ObservableEmitter<Item> e) {
                try {
                    Item item = itemDao.load(url);
                    // When annotations are requested and none are stored locally, the item is
                    // refreshed from the server by its link id. The first returned item then
                    // replaces the local copy.
                    if (ListUtil.isEmpty(item.getAnnotaions()) && isAnnRequest) {
                        Long linkId = item.getLink_id();
                        ArrayList<Integer> remotIds = new ArrayList<>();
                        remotIds.add(linkId.intValue());
                        List<Item> items = loadRemoteItems(remotIds);
                        item = items.get(0);
                    }
                    if (item != null) {
                        e.onNext(item);
                    } else {
                        e.onNext(null);
                    }
                    e.onComplete();

                } catch (Exception ex) {
                    // Any failure, including an unknown url, reaches the subscriber as an error.
                    e.onError(ex);

                }

            }
        });

    }

    @Override
    public void handleActionData(List<Action> actions, String userId) {
        // Applies a batch of server actions to the local table. Each action is matched by link id:
        // command 3 removes the local record, unknown ids become new items, and known items are
        // overwritten only when they have no pending local action.
        ArrayList<Item> newItems = new ArrayList<>();
        List<Item> oldItems = new ArrayList<>();
        Log.v("test1", TimeUtils.getTimeZoneDatabaseVersion());
        // Actions are applied only when userId matches the current session id; otherwise the whole
        // batch is ignored.
        if (userId.equals(GarsalorServiceimpl.getInstance().getSessionId())) {
            Log.v("test1", "handleActionData " + actions.size());
            for (Action action : actions) {
                Item item = loadLocalItem(action.link_id);
                if (action.cmd == 3) {
                    if (item != null) {
                        deleteItemRecord(item);
                    }
                    continue;
                }
                // New rows get action id 0 so they count as synced. They also get IsNeedSync true,
                // so loadRemoteUrl later fetches the full record.
                if (item == null) {
                    item = new Item();
                    item.setUrl(action.url);
                    item.setLink_id((long) action.link_id);
                    item.setUpdateTime(action.updated_at_utc);
                    item.setItemType(action.item_type);
                    item.setActionId(0);
                    item.setIsNeedSync(true);
                    item.setIsSelect(false);
                    item.setTitle(action.title);
                    item.setTags(action.tags);
                    item.setDescripton(action.desc);
                    item.setStared(action.readed);
                    item.setMode(action.mode);
                    item.setAnn_count(action.ann_count);
                    item.setUser_id(action.user_id);
                    newItems.add(item);
                } else {
                    // A non-zero action id means a local change is still waiting to be uploaded.
                    // Such items are left untouched so the server copy does not overwrite that
                    // change.
                    if (item.getActionId() == null || item.getActionId() == 0) {
                        item.setIsNeedSync(true);
                        item.setLink_id(action.link_id.longValue());
                        item.setTitle(action.title);
                        item.setItemType(action.item_type);
                        item.setIsSelect(false);
                        item.setStared(action.readed);
                        item.setMode(action.mode);
                        item.setTitle(action.title);
                        item.setTags(action.tags);
                        item.setAnn_count(action.ann_count);
                        item.setDescripton(action.desc);
                        item.setUpdateTime(action.updated_at_utc);
                        item.setUser_id(action.user_id);
                        oldItems.add(item);
                    }
                }
            }
            // Deletes have already been written at this point. New and changed items are stored in
            // bulk, gated on the user of the first action in the batch.
            inertOrUpdateItem(newItems, oldItems, actions.get(0));
        }
    }


    @Override
    public void addItem(String url, String title, String itemType, String path) {
        // Synchronous counterpart of saveToGarsalor, with the same field rules.
        if (url == null) return;
        long timeUTC = TimeUtil.getUTCTime();
        Item item;
        if (itemDao.load(url) == null) {
            item = new Item();
            item.setUrl(url);
            item.setMode(2);
            item.setAnn_count(0);
            item.setStared(1);
            item.setCreateTime(timeUTC);
            item.setTitle(title);
        } else {
            item = itemDao.load(url);
        }

        if (!TextUtils.isEmpty(itemType)) {
            if ("note".equals(itemType)||"pdf".equals(itemType))
                item.setMode(2);
            item.setItemType(itemType);

        } else {
            item.setItemType("bookmark");
        }

        if (item.getLink_id() == null || item.getLink_id() < 0) {
            item.setLink_id(-1L);
        }
        item.setIsSelect(false);
        item.setPrepareuploadpath(path);
        item.setIsNeedSync(false);
        item.setUpdateTime(timeUTC);

        executeAddOrUpdateItem(item);
    }

    @Override
    public void updateItem(Item item,boolean isLocal) {
        // A local edit stamps a fresh action id and time and goes through the sync path. Otherwise
        // the row is written as is and no job is queued.
        if(isLocal){
            item.setActionId(++Injection.provideDataRepository().actionMaxId);
            item.setUpdateTime(TimeUtil.getUTCTime());
            executeAddOrUpdateItem(item);
            itemDao.update(item);
            // Lets lists that show this url redraw that single row.
            EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
        }else{
            itemDao.update(item);
        }
    }

    @Override
    public void updateItem(Item item, boolean isSync, List<Long> outlinerIds, List<Team> teams) {
        // Only the sync path records new outliner and team shares. Without sync, the item is just
        // written.
        if(isSync)
        {
            item.setActionId(++Injection.provideDataRepository().actionMaxId);
            item.setUpdateTime(TimeUtil.getUTCTime());
            // The item is saved and its job queued before the share fields below change. The final
            // update then stores those fields.
            executeAddOrUpdateItem(item);
            if(!ListUtil.isEmpty(outlinerIds))
            {
                for(Long outlinerId:outlinerIds)
                {
                    // Share jobs need a server id, so items with a zero or negative link id only
                    // record the share locally.
                    if(item.getLink_id().intValue()>0)
                        GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(new ShareToOutlinerJob(outlinerId.intValue(),item.getLink_id().intValue()));
                    // Ids are appended comma-separated. For example, a stored "5" with new ids 7
                    // and 9 becomes "5,7,9".
                    if(TextUtils.isEmpty(item.getOutlinerIds()))
                        item.setOutlinerIds(outlinerId+"");
                    else
                        item.setOutlinerIds(item.getOutlinerIds().concat(",").concat(outlinerId+""));
                }
            }
            if(!ListUtil.isEmpty(teams))
            {
                ArrayList<String> teamNames = new ArrayList<>();
                for(Team team:teams)
                    teamNames.add(team.getGroup_name());
                // All the teams go to the server in a single job.
                if(item.getLink_id().intValue()>0)
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(new ShareToTeamJob(teamNames,item.getLink_id().intValue()));
                StringBuilder buffer = new StringBuilder();
                final int count = teamNames.size();
                // Joins the names with commas and no trailing comma, so [a, b] gives "a,b". The
                // result is then appended to any existing group names.
                for (int i = 0; i < count; i++) {
                    if(i==count-1)
                        buffer.append(teamNames.get(i));
                    else
                    {
                        buffer.append(teamNames.get(i));
                        buffer.append(",");
                    }
                }
                if(TextUtils.isEmpty(item.getGroupNames()))
                    item.setGroupNames(buffer.toString());
                else
                    item.setGroupNames(item.getGroupNames().concat(",").concat(buffer.toString()));
            }
            itemDao.update(item);
            EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
        }
        else
        {
            itemDao.update(item);
        }
    }

    @Override
    public String getShareLink(String url) {
        // Bookmarks share their own url. Other items use a stored share link, or get one from the
        // server and cache it on the row. Returns null for unknown urls or when no link could be
        // bound.
        Item item = loadItemBy(url);
        if (item != null) {
            if (TextUtils.isEmpty(item.getShareLink())) {
                if (item.getItemType().equals("bookmark")) return item.getUrl();
                String link_url = getFileShareLink(item.getLink_id().intValue());

                // A failed bind is not cached, so the next call tries again.
                if (link_url != null) {
                    item.setShareLink(link_url);
                    itemDao.update(item);
                }
                return link_url;

            } else {
                if (item.getItemType().equals("bookmark")) return item.getUrl();
                return item.getShareLink();
            }
        }
        return null;
    }

    @Override
    public List<Item> searchItems(String tag, String type, int modeFilter, int pageIndex, int pageSize) {
        // Builds a raw SQL query from a space-separated search string. Words starting with # match
        // tags; other words match annotation text, title, tags, description or note content. The
        // type and mode filters are then ANDed on.
        List<String> tagsList = new ArrayList<>();
        List<String> keysList = new ArrayList<>();
        String[] strs = tag.split(" ");
        List<Object> params = new ArrayList<>();
        for (String str : strs) {
            if (TextUtils.isEmpty(str)) continue;
            if (str.startsWith("#")) {
                tagsList.add(str);
            } else {
                keysList.add(str);
            }
        }

        // Lists every Item column explicitly for Query.internalCreate. DISTINCT removes the
        // repeated rows the annotation join produces when an item has several matching
        // annotations.
        String sql = "SELECT DISTINCT T.\"URL\",T.\"URL_MD5\",T.\"ITEM_TYPE\",T.\"TAGS\",T.\"TITLE\",T.\"DESCRIPTON\",T.\"PREPAREUPLOADPATH\",T.\"NOTE_CONTENT\",T.\"OUTLINER_IDS\",T.\"GROUP_NAMES\",T.\"SHARE_LINK\",T.\"EXTRA_STRING\",T.\"LINK_ID\",T.\"UPDATE_TIME\",T.\"CREATE_TIME\",T.\"MODE\",T.\"STARED\",T.\"ANN_COUNT\",T.\"USER_ID\",T.\"ACTION_ID\",T.\"READ_PROGRESS\",T.\"IS_SELECT\",T.\"IS_NEED_SYNC\",T.\"IS_JOB_CANCEL\" FROM \"ITEM\" T ";

        if (keysList.size() > 0) {
            // The annotation join is added only for keyword searches, since only their clauses
            // reference J1.
            sql += " left JOIN ANNOTATION J1 ON T.\"URL\"=J1.\"URL\"";
        }

        sql += " WHERE ";
        boolean isAddParen = false;
        // Several keywords are ORed, so they are wrapped in parentheses. This keeps the later AND
        // clauses applying to the whole keyword group.
        if (keysList.size() > 1) {
            sql += " ( ";
            isAddParen = true;
        }
        boolean isFirst = true;
        for (String key : keysList) {
            sql += (isFirst == true ? " " : " OR ") + " (J1.\"CONTENT\" LIKE ? OR (T.\"TITLE\" LIKE ? OR T.\"TAGS\" LIKE ? OR T.\"DESCRIPTON\" LIKE ? OR T.\"NOTE_CONTENT\" LIKE ?))";
            // Adds one bound parameter for each LIKE placeholder, which is five per keyword.
            for (int i = 5; i > 0; i--)
                params.add("%".concat(key).concat("%"));
            isFirst = false;
        }
        if (isAddParen)
            sql += " ) ";

        if (!TextUtils.isEmpty(type) && (
                type.equals("bookmark")
                        ||type.equals("pdf")
                        ||type.equals("image")
                        ||type.equals("note"))
                ) {
            // isFirst records whether any condition has been written yet, and so chooses between
            // no connective and AND.
            sql += (isFirst == true ? " " : " AND ") + " T.\"ITEM_TYPE\"=? ";
            params.add(type);
            isFirst = false;
        }


        for (String s : tagsList) {
            String key = s.substring(1);
            // The tag must be the whole tag list or its first entry. For example, "#work" binds
            // "work" and "work,%".
            sql += (isFirst == true ? " " : " AND ") + " ( T.\"TAGS\" LIKE ? OR T.\"TAGS\" LIKE ?) ";
            params.add(key);
            params.add(key.concat(",%"));
            isFirst = false;
        }

        // With no conditions, a tautology keeps the WHERE valid so the mode filter can still start
        // with AND.
        if (isFirst)
            sql += " 1=1 ";
        if (modeFilter == 1) {
            sql += " AND (T.\"ITEM_TYPE\"= 'bookmark' OR (T.\"ITEM_TYPE\"= 'pdf' AND T.\"ANN_COUNT\">=2))";
        } else if (modeFilter == 2) {
            sql += " AND T.\"STARED\"= 0";
        }

        // Example: "#work foo bar" with type pdf and modeFilter 2 gives (foo clause OR bar clause)
        // AND type AND tag AND Stared = 0. It binds ten keyword patterns, then "pdf", "work",
        // "work,%", pageSize and pageIndex*pageSize, in that order.
        sql += " ORDER BY T.'UPDATE_TIME' DESC LIMIT ? OFFSET ?";
        params.add(pageSize);
        params.add(pageIndex * pageSize);
        Query<Item> itemQuery = Query.internalCreate(itemDao, sql, params.toArray());
        List<Item> items = itemQuery.list();

        return items;
    }

    @Override
    public List<Integer> getLocalItemIds() {
        // Returns only ids the server knows, which are the positive ones, oldest update first.
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        queryBuilder = queryBuilder.orderAsc(ItemDao.Properties.UpdateTime);
        List<Item> items = queryBuilder.list();
        List<Integer> linkIds = new ArrayList<>();
        for (Item item : items) {
            if (item.getLink_id() > 0)
                linkIds.add(item.getLink_id().intValue());
        }
        return linkIds;
    }

    private void convertAnnotation(com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item remoteItem, Item item) {
        // Local annotations are deleted and the cached list is reset before the server set is
        // inserted. The item ends up with exactly the remote annotations, or none when the server
        // sends none.
        List<Annotation> annotationList = item.getAnnotaions();
        for (Annotation annotation : annotationList) {
            annotationDao.delete(annotation);
        }
        item.resetAnnotaions();
        if (remoteItem.annotations == null || remoteItem.annotations.size() <= 0) return;
        for (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation annotation : remoteItem.annotations) {
            String inlineComment = annotation.inline_comment;
            // Each remote annotation is tied to the item's url and the signed-in user id, and is
            // then linked to the item object.
            Annotation annotation1 = new Annotation(annotation.ann_md5,
                    annotation.content,
                    annotation.extra,
                    inlineComment,
                    item.getUrl(),
                    annotation.id.longValue(),
                    annotation.ann_type,
                    annotation.created_at_utc,
                    annotation.updated_at_utc,
                    GarsalorServiceimpl.getInstance().getUserId(),
                    0,
                    false);
            annotation1.setItem(item);

            annotationDao.insertOrReplace(annotation1);
        }
    }

    @NonNull
    private String generateLocalOutlinerIdsData(OutlinerNameList outlinerNameList) {
        String outlinerData;
        StringBuilder buffer = new StringBuilder();
        // Joins outliner ids with commas, so ids 3 and 8 give "3,8". An empty list gives an empty
        // string.
        for (int i = 0; i < outlinerNameList.outliners.size(); i++) {
            OutlinerNameList.OutlinerName teamName = outlinerNameList.outliners.get(i);
            if (i == outlinerNameList.outliners.size() - 1)
                buffer.append(teamName.outliner_id);
            else {
                buffer.append(teamName.outliner_id);
                buffer.append(",");
            }
        }
        outlinerData = buffer.toString();
        return outlinerData;
    }

    @NonNull
    private String generateLocalTeamsData(TeamNameList teamNameList) {
        String groupData;
        StringBuilder buffer = new StringBuilder();
        // Joins team names in the same comma format that updateItem appends to.
        for (int i = 0; i < teamNameList.teams.size(); i++) {
            TeamNameList.TeamName teamName = teamNameList.teams.get(i);
            if (i == teamNameList.teams.size() - 1)
                buffer.append(teamName.group_name);
            else {
                buffer.append(teamName.group_name);
                buffer.append(",");
            }
        }
        groupData = buffer.toString();
        return groupData;
    }

    private void convertRemoteItem(com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item remoteItem, Item item) {
        // Copies the server fields onto the local item and clears IsNeedSync. Note content is
        // taken only for notes, and the outliner and group strings are rebuilt or cleared.
        item.setTitle(remoteItem.title);
        item.setDescripton(remoteItem.desc);
        item.setItemType(remoteItem.item_type);
        item.setUpdateTime(remoteItem.updated_at_utc);
        item.setCreateTime(remoteItem.created_at_utc);
        item.setTags(remoteItem.tags);
        item.setMode(remoteItem.mode);
        item.setStared(remoteItem.readed);
        item.setAnn_count(remoteItem.ann_count);

        item.setIsNeedSync(false);
        item.setUser_id(remoteItem.user_id);
        item.setIsSelect(false);
        if("note".equals(remoteItem.item_type))
            item.setNoteContent(remoteItem.note_content);
        if(remoteItem.outliners!=null&& remoteItem.outliners.outliners!=null)
            item.setOutlinerIds(generateLocalOutlinerIdsData(remoteItem.outliners));
        else
            item.setOutlinerIds("");
        if(remoteItem.teams!=null&& remoteItem.teams.teams!=null)
            item.setGroupNames(generateLocalTeamsData(remoteItem.teams));
        else
            item.setGroupNames("");
    }

    @Override
    public List<Item> loadRemoteItems(@NonNull ArrayList<Integer> linkIds) {
        List<Item> localItems = new ArrayList<>();
        if(linkIds.size()>0)
        {
            // One network call fetches every requested link id. Any code other than CODE_OK yields
            // an empty list.
            ItemList itemList = ItemService.loadItems(GarsalorServiceimpl.getInstance().getDevice(), linkIds);
            if (itemList.code.equals("CODE_OK")) {
                /**save the result sets to local data
                 * first need check whether the sync action is finished
                 * */
                for (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item remoteItem : itemList.items) {
                    if (remoteItem != null) {
                        // Remote items are matched to local rows by url. Items with no local row
                        // are skipped and are not returned.
                        Item item = itemDao.load(remoteItem.url);
                        if (item != null) {
                            // Only rows still waiting for sync are overwritten, together with
                            // their annotations. Other rows are returned as stored.
                            if (item.getIsNeedSync() == null || item.getIsNeedSync()) {
                                //如果有新的action产生的话，不存储数据
                                convertRemoteItem(remoteItem,item);
                                itemDao.insertOrReplace(item);
                                //保存annotation
                                convertAnnotation(remoteItem,item);
                            }
                            // Example: requesting ids 10 and 11 when only the url of 10 is stored
                            // returns a single item.
                            localItems.add(item);
                        }
                    }
                }
            }
        }
       return localItems;
    }

    //恢复同步失败的数据
    public void recoverItem(Item item) {

        if (item != null) {
            // A negative link id means the add never reached the server, so the add is queued
            // again. Otherwise the update is resent with the stored action id.
            if (item.getLink_id() < 0) {
                //如果有http new添加任务失败
                AddItemJob job = new AddItemJob(item.getUrl(), item.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
            } else {
                UpdateItemJob job = new UpdateItemJob(item.getUrl(), item.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
            }
            //恢复数据
            item.setIsJobCancel(false);
            itemDao.update(item);

            // Each annotation of the item is replayed through the annotation data source.
            if (item.getAnnotaions().size() > 0) {
                for (Annotation annotation : item.getAnnotaions()) {
                    Injection.provideDataRepository().annotationDataSource.recoverAnnotation(annotation);
                }
            }
        }
    }

    private void recoverDeleteItem(DeleteItem item) {
        // Only deletions with a server id are replayed. The record is removed after its job is
        // queued, and also when the type is unknown.
        if (item != null && item.getServer_id() > 0) {
            String tag = item.getType();
            switch (tag) {
                case "item":
                    DeleteItemJob job = new DeleteItemJob(item.getServer_id().intValue());
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
                    break;
                case "annotation":
                    // Annotation deletes carry the server id and the owning item's link id, with
                    // an empty string as the second argument.
                    DeleteAnnotationJob deleteAnnotationJob = new DeleteAnnotationJob(item.getServer_id(), "", item.getLink_id());
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(deleteAnnotationJob);
                    break;
                default:
                    break;
            }
            deleteItemDao.delete(item);
        }
    }


    @Override
    public void setItemCancel(final Item item) {
        if (item != null) {
            // Marks the item so that recoverAllFailedJob queues it again.
            item.setIsJobCancel(true);
            itemDao.update(item);
        }
    }

    @Override
    public void recoverAllFailedJob() {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        // Cancelled items and items never added to the server are replayed oldest update first.
        // The recorded server deletions follow.
        queryBuilder.whereOr(ItemDao.Properties.IsJobCancel.eq(true), ItemDao.Properties.Link_id.lt(0));
        queryBuilder.orderAsc(ItemDao.Properties.UpdateTime);
        List<Item> items = queryBuilder.list();
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                recoverItem(item);
            }
        }
        List<DeleteItem> deleteItems = deleteItemDao.loadAll();
        if (deleteItems != null) {
            for (DeleteItem item : deleteItems) {
                recoverDeleteItem(item);
            }
        }
    }

    @Override
    public int getUnSyncItemCount() {
        QueryBuilder<Item> queryBuilder = itemDao.queryBuilder();
        // Items created from server actions have action id 0, so only rows with a pending local
        // change are counted.
        queryBuilder.where(ItemDao.Properties.ActionId.notEq(0));
        List<Item> uncompleteItems = queryBuilder.list();
        if (ListUtil.isEmpty(uncompleteItems))
            return 0;
        return uncompleteItems.size();
    }

    @Override
    public HashMap<String, Integer> getGennerTagCount() {
        List<String> tagsList = new ArrayList<>();
        HashMap<String, Integer> tagCountHashMap = new HashMap<String, Integer>();
        // Counts how many items carry each tag across the whole table. Tags are split on commas
        // with surrounding whitespace dropped, so "a, b" and "b" give a=1 and b=2.
        List<Item> items = itemDao.loadAll();
        if (items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (!TextUtils.isEmpty(item.getTags()))
                    tagsList.addAll(Arrays.asList(item.getTags().split("\\s*,\\s*")));
            }
        }
        if (tagsList.size() > 0) {
            for (int i = 0; i < tagsList.size(); i++) {
                String mapKey = tagsList.get(i);
                if (!tagCountHashMap.containsKey(mapKey)) {
                    tagCountHashMap.put(mapKey, 1);
                } else {
                    int mapValue = tagCountHashMap.get(mapKey);
                    tagCountHashMap.put(mapKey, mapValue + 1);
                }
            }
        }
        return tagCountHashMap;
    }

    @Override
    public void clearData() {
      // Removes all items; annotations and pending deletion records stay.
      itemDao.deleteAll();
    }

    private void executeAddOrUpdateItem(Item item) {

        // actionMaxId is shared state on the data repository. Each local change takes the next
        // value, so each queued job carries a distinct action id.
        item.setActionId(++Injection.provideDataRepository().actionMaxId);
        long timeUTC = TimeUtil.getUTCTime();
        // Items without a server id also get a fresh creation time.
        if (item.getLink_id().intValue() < 0)
            item.setCreateTime(timeUTC);
        item.setUpdateTime(timeUTC);
        itemDao.insertOrReplace(item);
        EventBus.getDefault().post(new NotifyListEvent());
        // A negative link id queues an AddItemJob, and any other id an UpdateItemJob. Both jobs
        // identify the item by url and action id.
        if (item.getLink_id() < 0) {
            AddItemJob addItemJob = new AddItemJob(item.getUrl(), item.getActionId());
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(addItemJob);
        } else {
            UpdateItemJob updateItemJob = new UpdateItemJob(item.getUrl(), item.getActionId());
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(updateItemJob);
        }
    }

    private void inertOrUpdateItem(ArrayList<Item> newItems,List<Item> updateItems,Action action) {
        // Writes happen only when the action belongs to the signed-in user. Each list is written
        // in one transaction.
        if(action!=null&&action.user_id.equals(GarsalorServiceimpl.getInstance().getUserId()))
        {
            if(newItems.size()>0)
                itemDao.insertOrReplaceInTx(newItems);
            if(updateItems.size()>0)
                itemDao.updateInTx(updateItems);
        }
    }

    private void getInitShareLink() {
        // Fetches a new blank share link only when none is cached or the cached one is already
        // bound.
        if (emptyShareLink == null || emptyShareLink.item_id != 0) {
            emptyShareLink = ItemService.createFileShareLink(GarsalorServiceimpl.getInstance().getDevice());
        }
    }

    private String getFileShareLink(Integer linkId) {

        String link_url = null;
        // With no usable cached link, one is fetched and the method retries once that link is
        // blank. If the fetch gives nothing or a bound link, the result is null.
        if (emptyShareLink == null || emptyShareLink.item_id != 0) {
            //create a share link
            getInitShareLink();
            if (emptyShareLink != null && emptyShareLink.item_id == 0)
                return getFileShareLink(linkId);
        } else {
            // Binds the cached blank link to this item, then prefetches the next blank link. The
            // bound url is returned only when the server answered CODE_OK.
            emptyShareLink.item_id = linkId;
            link_url = emptyShareLink.share_link;
            ShareLink shareLink = ItemService.bindFileShareLink(GarsalorServiceimpl.getInstance().getDevice(), emptyShareLink);
            getInitShareLink();
            if (shareLink.code.equals("CODE_OK")) {
                return link_url;
            }
        }
        return null;
    }

    @Override
    public String tryGetTitle(String url) {
        // Fallback returned when the fetch fails before any title is found.
        String str = "untitled";
        try {

            Response response = OKHttpManager.getClient().newCall(
                    new Request.Builder()
                            .addHeader("User-Agent", userAgent)
                            .addHeader("Accept", acceptType)
                            .url(url).build()).execute();
            // Line breaks and tabs are removed so that the title regex, which does not match
            // across lines, can find titles split over several lines.
            String content = response.body().string().replace("\n", "").replace("\r", "").replace("\t", "");
            str = StringUtil.getTitle(content);
            if (!TextUtils.isEmpty(str)) {
                url = str;
            } else {
                // The regex fallback scans at most the first 8000 characters.
                int max_length = 8000;
                if (content.length() <= max_length) {
                    max_length = content.length();
                }
                content = content.substring(0, max_length);
                // Captures the text between the title tags, ignoring case.
                Pattern pattern = Pattern.compile("<title.*>(.+?)</title>", Pattern.CASE_INSENSITIVE);// 匹配的模式
                Matcher m = pattern.matcher(content);
                if (m.find() && m.group(1) != null) {
                    str = m.group(1);
                }
                if (!TextUtils.isEmpty(str)) {
                    url = str;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the current value of str, initially "untitled", is returned instead of
            // the url.
            url = str;
        }
        // without a title the url itself is returned
        return Html.fromHtml(url).toString();
    }

    private void deleteItemRecord(Item item) {
        if (item != null) {
            // Annotations are deleted before the item, so none are left pointing at a missing url.
            for (Annotation annotation : item.getAnnotaions()) {
                annotationDao.delete(annotation);
            }
            itemDao.delete(item);
        }
    }

    @Override
    public Item loadItemBy(String url) {
        // Plain primary-key lookup by url.
        return itemDao.load(url);
    }

    @Override
    public void updateLocalItem(Item item, boolean isNeedSync) {
          // Writes the item as is, without queuing any job; null is ignored.
          if(item!=null)
          {
              itemDao.update(item);
          }
    }

    @Override
    public void recordDeleteItem(String type, Long serverId, Long localId) {

        // Only deletions with a positive server id are recorded, which matches the replay rule in
        // recoverDeleteItem. serverId must not be null.
        if (serverId > 0) {
            DeleteItem deleteItem = new DeleteItem(serverId, localId, type);
            deleteItemDao.insertOrReplace(deleteItem);
        }

    }

}
