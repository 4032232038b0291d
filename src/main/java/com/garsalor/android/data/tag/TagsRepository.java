/*
 * Keeps the tag list in a local greenDAO table and answers tag queries from that table.
 * checkLocalTagData fetches the tag cloud on an io thread only when the table is empty, then
 * passes the names to refreshTag, which replaces the whole table. executeSyncTag instead queues a
 * RefreshTagJob at most once a minute. getTagByKeyword, getTop30Tags and getTagCloud all leave out
 * the name "no_tag".
 */
package com.garsalor.android.data.tag;

import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.jobs.RefreshTagJob;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.rest.model.TagList;
import com.garsalor.rest.service.TagService;

import dao.Tag;
import dao.TagDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TagsRepository extends AbsDataSource implements TagDataSource {
    private TagDao tagDao;
    /**
     * Zero at start, so the first executeSyncTag call always queues the job; each later call needs
     * a gap of more than 60000 ms.
     */
    private long tagSyncTime;

    public TagsRepository() {
        tagDao = Garsalor.getInstance().getDaoSession().getTagDao();
    }

    @Override
    public void clearData() {
        tagDao.deleteAll();
    }

    @Override
    public void checkLocalTagData() {
        if (ListUtil.isEmpty(tagDao.loadAll())) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    TagList tagList = TagService.tag_cloud(Garsalor.getInstance().getDevice());
                    // A code other than "CODE_OK" writes nothing, so the table stays empty.
                    if (tagList.code.equals("CODE_OK")) {
                        refreshTag(tagList.tags);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The table stays empty, so the next check requests the tag cloud again.
                        }
                    });
        }
    }

    @Override
    public void refreshTag(List<String> listTags) {
        // Deleting first makes this a full replacement, not a merge: names absent from listTags
        // are gone afterwards.
        tagDao.deleteAll();
        List<Tag> tagList=new ArrayList<>();
        for (String tagValue : listTags) {
            Tag tag=new Tag(tagValue);
            // Each name must be non-empty for substring(0,1). "java" gives the candidate letter
            // "J"; a first character that StringUtil.checkAbc rejects files the tag under "#".
            String letter=tagValue.substring(0,1).toUpperCase();
            if (StringUtil.checkAbc(letter)) {
                tag.setLetter(letter);
            } else {
                tag.setLetter("#");
            }
            tagList.add(tag);
        }
        // Writes the whole batch in one transaction.
        tagDao.insertOrReplaceInTx(tagList);

    }

    @Override
    public void executeSyncTag() {
        if(System.currentTimeMillis()-tagSyncTime>1000*60){
            tagSyncTime=System.currentTimeMillis();
            RefreshTagJob refreshTagJob=new RefreshTagJob();
            Garsalor.getInstance().getJobManager().addJobInBackground(refreshTagJob);
        }
    }

    @Override
    public List<Tag> getTagByKeyword(final String key) {
        // A null or empty key returns a new empty list without querying.
        if (!TextUtils.isEmpty(key)) {
            QueryBuilder<Tag> queryBuilder = tagDao.queryBuilder();
            // Matches the key anywhere in the name; a "%" or "_" inside key acts as a LIKE
            // wildcard.
            queryBuilder.where(TagDao.Properties.Name.like("%" + key + "%"));
            queryBuilder.where(TagDao.Properties.Name.notEq("no_tag"));
            List<Tag> list = queryBuilder.list();
            // tags starting with the keyword come first
            Collections.sort(list, new Comparator<Tag>() {
                @Override
                public int compare(Tag lhs, Tag rhs) {
                    // Only the startsWith flag is compared, and Collections.sort is stable, so
                    // query order is kept inside each group; for key "an", [banana, android, and]
                    // becomes [android, and, banana].
                    if (!lhs.getName().startsWith(key) && rhs.getName().startsWith(key)) {
                        return 1;
                    } else if (lhs.getName().startsWith(key) == rhs.getName().startsWith(key)) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            return list;
        } else {
            return new ArrayList<>();
        }

    }

    @Override
    public List<Tag> getTop30Tags() {
        // Returns at most five tags, highest Count first.
        QueryBuilder<Tag> queryBuilder = tagDao.queryBuilder().limit(5).where(TagDao.Properties.Name.notEq("no_tag")).
                orderDesc(TagDao.Properties.Count);
        return queryBuilder.list();
    }

    @Override
    public List<Tag> getTagCloud() {
        // Sorted by name in descending order, so names starting with Z come before names starting
        // with A.
        QueryBuilder<Tag> queryBuilder = tagDao.queryBuilder().where(TagDao.Properties.Name.notEq("no_tag"))
                .orderDesc(TagDao.Properties.Name);
        return queryBuilder.list();
    }

    @Override
    public void saveRecentTag(List<String> recents, List<String> needSaveTags) {

    }
}
