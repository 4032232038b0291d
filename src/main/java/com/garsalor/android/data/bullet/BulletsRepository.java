/*
 * Serves the bullet points of one outliner from a local greenDAO table, and refreshes that table
 * from the server when forced or when nothing is cached. Each stored row keeps the full server
 * bullet as Gson JSON in its content column, alongside a few plain columns such as the outliner id
 * used for lookups. Local reads parse that JSON back and wrap each bullet in a BulletPointWrapper.
 * A successful remote load replaces every stored bullet of that outliner with the server's set.
 */
package com.garsalor.android.data.bullet;

import android.support.annotation.NonNull;

import com.garsalor.android.Garsalor;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.rest.model.OutlinerList;
import com.garsalor.rest.service.OutlinerService;
import com.google.gson.Gson;

import dao.BulletPoint;
import dao.BulletPointDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class BulletsRepository extends AbsDataSource implements BulletDataSource {
    /**
     * Taken once per repository instance from the application's DAO session; every read and write
     * below goes through it.
     */
    private BulletPointDao bulletPointDao = Garsalor.getInstance().getDaoSession().getBulletPointDao();


    @Override
    public void clearData() {
        // Deletes the bullets of every outliner, not just one.
        bulletPointDao.deleteAll();
    }

    @Override
    public Observable<List<BulletPointWrapper>> getBullets(Long id, boolean isForce) {
        // Raw Observable type, so each branch's result is returned unchecked.
        Observable result;
        if (isForce) {
            result = loadRemoteData(id);
        } else {
            // The cache check queries the database right away, at call time; only the remote
            // branch defers work until subscription. An outliner whose cached list is empty goes
            // to the server on every call, because empty and never-loaded look the same here.
            List<BulletPointWrapper> resultData = loadLocalDataList(id);
            if (ListUtil.isEmpty(resultData)) {
                result = loadRemoteData(id);
            } else {
                result = Observable.just(resultData);
            }
        }
        return result;
    }


    @Override
    public Observable<List<BulletPointWrapper>> loadLocalData(Long id) {
        // Runs the same query and parsing as loadLocalDataList at call time, not on subscription.
        // The Observable just replays the finished list, which is empty when nothing is stored for
        // the id.
        List<BulletPointWrapper> resultData = new ArrayList<>();
        Gson mGson = new Gson();
        QueryBuilder<BulletPoint> queryBuilder = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(id));
        List<BulletPoint> localData = queryBuilder.list();
        for(BulletPoint temp : localData){
            com.garsalor.rest.model.BulletPoint bulletPoint = mGson.fromJson(temp.getContent(), com.garsalor.rest.model.BulletPoint.class);
            BulletPointWrapper bulletPointLocal = new BulletPointWrapper(bulletPoint);
            resultData.add(bulletPointLocal);
        }
        return Observable.just(resultData);
    }

    @Override
    public List<BulletPointWrapper> loadLocalDataList(Long outlinerId) {
        QueryBuilder<BulletPoint> queryBuilder = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(outlinerId));
        List<BulletPointWrapper> resultData = new ArrayList<>();
        List<BulletPoint> localData = queryBuilder.list();
        Gson mGson = new Gson();
        for(BulletPoint temp : localData){
            com.garsalor.rest.model.BulletPoint bulletPoint = mGson.fromJson(temp.getContent(), com.garsalor.rest.model.BulletPoint.class);
            BulletPointWrapper bulletPointLocal = new BulletPointWrapper(bulletPoint);
            resultData.add(bulletPointLocal);
        }
        return resultData;
    }


    @Override
    public Observable<List<BulletPointWrapper>> loadRemoteData(final Long outLinerId) {
        return Observable.create(new Observable.OnSubscribe<List<BulletPointWrapper>>() {
            @Override
            public void call(Subscriber<? super List<BulletPointWrapper>> subscriber) {
                // The service takes a list of int ids, so the single Long id is narrowed with
                // intValue.
                ArrayList<Integer> outlinerIds = new ArrayList<Integer>(1);
                outlinerIds.add(outLinerId.intValue());
                OutlinerList list = OutlinerService.loadOutliners(getDevice(), outlinerIds);
                if ("CODE_OK".equals(list.code)) {

                    List<BulletPointWrapper> resultData = new ArrayList<>();
                    List<BulletPoint> tempBulletPoint = new ArrayList<>();
                    // Old rows for this outliner are dropped before the new set is inserted, so
                    // bullets the server no longer returns do not survive. This happens only on
                    // CODE_OK, so the cache stays intact after a failure.
                    deleteLocalData(outLinerId);
                    // Only the first outliner of the response is read, the one requested.
                    for(com.garsalor.rest.model.BulletPoint temp : list.outliners.get(0).bulletPoints) {
                        BulletPoint bulletPoint = bulletPointConverter(temp);
                        tempBulletPoint.add(bulletPoint);
                        resultData.add(new BulletPointWrapper(temp));
                    }
                    // Written in one transaction; insertOrReplace keys on the server bullet id
                    // that the converter sets as the row id.
                    bulletPointDao.insertOrReplaceInTx(tempBulletPoint);
                    subscriber.onNext(resultData);
                    subscriber.onCompleted();
                } else {
                    // A non-OK code goes to handleError together with the subscriber; nothing is
                    // emitted here and the cached rows stay as they were.
                    handleError(subscriber, list.code);
                }
            }
        });
    }

    private void deleteLocalData(Long outLinerId) {
        QueryBuilder<BulletPoint> queryBuilder = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(outLinerId));
        List<BulletPoint> localData = queryBuilder.list();
        bulletPointDao.deleteInTx(localData);
    }

    @NonNull
    private BulletPoint bulletPointConverter(com.garsalor.rest.model.BulletPoint temp) {
        Gson mGson = new Gson();
        BulletPoint bulletPoint = new BulletPoint();
        bulletPoint.setId(temp.bullet_server_id);
        bulletPoint.setOutlinerId(temp.outliner_id.longValue());
        bulletPoint.setContent(mGson.toJson(temp));
        bulletPoint.setParentId(temp.parent_client_id);
        bulletPoint.setDesc(temp.desc);
        bulletPoint.setPosition(temp.position);
        bulletPoint.setUpdated_at_utc(temp.updated_at_utc);
        bulletPoint.setCreated_at_utc(temp.created_at_utc);
        bulletPoint.setContributor_id(temp.contributor_id);
        return bulletPoint;
    }

}
