/*
 * Keeps the local greenDAO tag table in step with the server's tag cloud and answers tag queries
 * from it. checkLocalTagData fetches the cloud on an RxJava io thread, only when the table is
 * empty, and hands the names to refreshTag. refreshTag, again on an io thread, replaces the whole
 * table in one transaction and then overwrites counts with those from the item data source.
 * generateTagList turns names into new Tag rows with count 1 and an index letter. Queries skip the
 * name "no_tag"; keyword search puts prefix matches first and returns at most ten tags.
 */
package com.garsalor.diigomodule.database.Repositorys.tag;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.TagDao;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TagList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.TagService;
import com.garsalor.diigomodule.diigoservice.jobs.RefreshTagJob;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class TagsRepository implements TagDataSource {

    private TagDao tagDao;
    /**
     * Time of the last accepted executeSyncTag call. It starts at 0, so the first call goes
     * through.
     */
    private long tagSyncTime;

    public TagsRepository() {
        tagDao = GarsalorServiceimpl.getInstance().getDaoSession().getTagDao();
    }

    @SuppressLint("CheckResult")
    @Override
    public void checkLocalTagData() {
        // The fetch happens only when the table holds no rows at all.
        List<Tag> localTag = tagDao.loadAll();
        if (ListUtil.isEmpty(localTag)) {
            Observable<Object> observable = Observable.create(
                new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        // The network call runs inside subscribe, so it executes on the io
                        // scheduler chosen below, not on the caller's thread.
                        TagList tagLists = TagService.tag_cloud(GarsalorServiceimpl.getInstance().getDevice());
                        // Any code other than CODE_OK leaves the table untouched. refreshTag
                        // starts its own asynchronous work, so this emitter completes before the
                        // table is filled.
                        if (tagLists.code.equals("CODE_OK")) {
                            refreshTag(tagLists.tags);
                        }
                        e.onNext("");
                        e.onComplete();
                    }
                }
            );
            // The empty consumer only subscribes, which starts the chain. The emitted value
            // carries nothing.
            observable.subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {

                }
            });
        }
    }

    @Override
    public void refreshTag(final List<String> listTags) {
        Observable<Boolean> observable = Observable.create(
            new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    // 先删除所有， 再重新插入
                    // One transaction, so that no reader sees the table empty in between.
                    tagDao.getSession().runInTx(() -> {
                        // deleteAll runs first, so generateTagList finds no existing rows and
                        // builds a Tag for every non-empty name.
                        tagDao.deleteAll();
                        tagDao.insertOrReplaceInTx(generateTagList(listTags));

                        // 同时， 增量更新， 保证标签计数的正确性
                        final HashMap<String, Integer> map = Injection.provideDataRepository().itemDataSource.getGennerTagCount();
                        if (map.size() > 0) {
                            List tags = new ArrayList();
                            for (String tagName : map.keySet()) {
                                Tag tag = tagDao.load(tagName);
                                // A name in the map that has no row, because the server list
                                // lacked it, is skipped rather than inserted.
                                if (tag != null) {
                                    tag.setCount(map.get(tagName));
                                    tags.add(tag);
                                }

                            }
                            tagDao.updateInTx(tags);
                        }
                    });
                    e.onNext(true);
                    e.onComplete();
                }
            }
        );
        // Both subscribeOn and observeOn use io, so refreshTag returns at once and the transaction
        // runs later on a background thread.
        observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });
    }

    /**
     * Builds a Tag for each non-empty name that has no row yet, with count 1. Its letter is the
     * uppercased first character when StringUtil.checkAbc accepts it, otherwise "#"; for example,
     * "java" yields the candidate "J". Names that already have a row are skipped, so their counts
     * are never reset here.
     */
    @NonNull
    private List<Tag> generateTagList(List<String> listTags) {
        List<Tag> tags = new ArrayList<>();
        for (String name : listTags) {
            Tag tag = tagDao.load(name);
            if (!TextUtils.isEmpty(name) && tag == null) {
                Tag newTag = new Tag();
                newTag.setName(name);
                newTag.setCount(1);
                // The empty check above guarantees at least one character for substring(0, 1).
                String firstWord = name.substring(0, 1).toUpperCase();
                if (StringUtil.checkAbc(firstWord)) {
                    newTag.setLetter(firstWord);
                } else {
                    newTag.setLetter("#");
                }
                tags.add(newTag);
            }
        }
        return tags;
    }

    @Override
    public void executeSyncTag() {
        // Allows at most one job per minute. A call 30 seconds after the last accepted one is
        // dropped.
        if (System.currentTimeMillis() - tagSyncTime > 60 * 1000) {
            tagSyncTime = System.currentTimeMillis();
            RefreshTagJob job = new RefreshTagJob();
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
        }
    }

    // 以关键字开头的标签排在前面，其次按计数降序
    @Override
    public List<Tag> getTagByKeyword(final String key) {

        if (!TextUtils.isEmpty(key)) {
            QueryBuilder<Tag> queryBuilder = tagDao.queryBuilder();

            // The name is matched anywhere through SQL LIKE, so a "%" or "_" inside the key acts
            // as a wildcard.
            queryBuilder.where(TagDao.Properties.Name.like("%" +key + "%"));
            queryBuilder.where(TagDao.Properties.Name.notEq("no_tag"));
            queryBuilder.orderDesc(TagDao.Properties.Count);
            List<Tag> list = queryBuilder.list();
            // The in-memory sort puts names starting with the key first. Ties are broken by count,
            // highest first, with null counts last. For example, key "an" over android(3),
            // banana(9) and angular(5) gives angular, android, banana. Collections.sort is stable,
            // so tags that compare equal keep the query's order.
            Collections.sort(list, new Comparator<Tag>() {
                @Override
                public int compare(Tag o1, Tag o2) {
                    LogUtil.d("test", o1.getName() + o1.getCount() + o2.getName() + o2.getCount());
                    if (!o1.getName().startsWith(key) && o2.getName().startsWith(key) ) {
                        return 1;
                    } else if ((o1.getName().startsWith(key) && !o2.getName().startsWith(key))) {
                        return -1;
                    } else {
                        if (o1.getCount() != null && o2.getCount() != null) {
                            if (o1.getCount() > o2.getCount()) {
                                return -1;
                            } else if (o1.getCount().intValue() == o2.getCount().intValue()) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else if (o1.getCount() != null) {
                            return -1;
                        } else if (o2.getCount() != null) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            // subList returns a view of the first ten entries of the sorted list.
            if (list.size() > 10) {
                return list.subList(0,10);
            } else {
                return list;
            }

        } else {
            // A null or empty key returns an empty list without querying.
            return new ArrayList<>();
        }
    }

    @Override
    public List<Tag> getTop30Tags() {
        QueryBuilder<Tag> queryBuilder = tagDao.queryBuilder();
        // limit(5) caps the result at five tags, highest count first, with "no_tag" left out.
        queryBuilder.limit(5).where(TagDao.Properties.Name.notEq("no_tag")).orderDesc(TagDao.Properties.Count);
        return queryBuilder.list();
    }

    @Override
    public void saveRecentTag(List<String> lastTag, List<String> notesTag) {

    }


    @Override
    public List<Tag> getTagCloud() {
        // checkLocalTagData is asynchronous. On an empty table this call returns an empty list,
        // and the fetched cloud shows up only on a later call.
        checkLocalTagData();
        return tagDao.queryBuilder().where(TagDao.Properties.Name.notEq("no_tag")).orderDesc(TagDao.Properties.Count).list();
    }

    @Override
    public void insertOrUpdate(List<String> tags) {
        // Only names without a row are inserted. Existing tags keep their counts, and unlike
        // refreshTag nothing is deleted.
        tagDao.insertOrReplaceInTx(generateTagList(tags));
    }


    @Override
    public void clearData() {
        tagDao.deleteAll();
    }
}
