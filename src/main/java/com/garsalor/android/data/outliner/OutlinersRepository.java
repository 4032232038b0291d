/*
 * Keeps the local outliner table in step with the server and serves lists from it. getOutliners
 * makes a remote load only when a network is available and the last successful remote sync is more
 * than ten seconds old; otherwise it returns the local table, newest update first. A successful
 * remote load replaces the whole table and records the sync time. createOutliner posts a title and
 * inserts the new row under the id the server issued.
 */
package com.garsalor.android.data.outliner;

import android.support.annotation.NonNull;

import com.garsalor.android.Garsalor;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.rest.model.OutlinerList;
import com.garsalor.rest.model.Result4Create;
import com.garsalor.rest.service.OutlinerService;

import dao.Outliner;
import dao.OutlinerDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class OutlinersRepository extends AbsDataSource implements OutlinerDataSource {

    private OutlinerDao outlinerDao = Garsalor.getInstance().getDaoSession().getOutlinerDao();
    /**
     * Epoch millis of the last successful remote load. It starts at 0, so the first getOutliners
     * call with a network always goes remote.
     */
    private long outlinerSyncTime;

    @Override
    public Observable<Outliner> createOutliner(final String title) {
        // Nothing runs until subscription, and each subscriber triggers its own server create. On
        // a code other than CODE_OK, handleError gets the subscriber and nothing is stored.
        return Observable.create(new Observable.OnSubscribe<Outliner>() {
            @Override
            public void call(Subscriber<? super Outliner> subscriber) {
                Result4Create result = OutlinerService.create_outliner(getDevice(), title);
                if ("CODE_OK".equals(result.code)) {
                    Outliner newOutliner = new Outliner();
                    newOutliner.setId(result.link_id.longValue());
                    newOutliner.setTitle(title);
                    newOutliner.setUpdateTime(TimeUtil.getUTCTime());
                    newOutliner.setIsSelect(false);

                    outlinerDao.insert(newOutliner);
                    subscriber.onNext(newOutliner);
                    subscriber.onCompleted();
                } else {
                    handleError(subscriber, result.code);
                }
            }
        });
    }

    @Override
    public Observable<List<Outliner>> getOutliners() {
        Observable result;
        if (checkNetWork()) {
            // Example: after a sync at t=0, a call at t=5000 ms reads locally, while a call at
            // t=12000 ms reloads from the server.
            if (System.currentTimeMillis() - this.outlinerSyncTime > 10 * 1000L) {
                result = loadRemoteData();
            } else {
                result = loadLocalData();
            }
        } else {
            result = loadLocalData();
        }
        return result;
    }

    @Override
    public Observable<List<Outliner>> loadLocalData() {
        // The query runs when this method is called, not on subscription, and the list is empty
        // when the table is.
        QueryBuilder<Outliner> query = outlinerDao.queryBuilder().orderDesc(OutlinerDao.Properties.UpdateTime);
        List<Outliner> localOutliners = query.list();
        return Observable.just(localOutliners);
    }

    /**
     * Same query as loadLocalData without the Observable wrapper, used by the remote load's
     * failure path.
     */
    private List<Outliner> getLocalData() {
        QueryBuilder<Outliner> query = outlinerDao.queryBuilder().orderDesc(OutlinerDao.Properties.UpdateTime);
        List<Outliner> localOutliners = query.list();
        return localOutliners;
    }

    @Override
    public Observable<List<Outliner>> loadRemoteData() {
        return Observable.create(new Observable.OnSubscribe<List<Outliner>>() {
            @Override
            public void call(Subscriber<? super List<Outliner>> subscriber) {
                // Pages of 10 follow while each one comes back full, so the deleteAll below drops
                // only outliners the server no longer lists. A failed page fails the whole load.
                OutlinerList list = OutlinerService.loadMyOutliners(getDevice(), 0, 10);
                // Example with 25 outliners on the server: offsets 0, 10 and 20 return 10, 10 and
                // 5, and the short page of 5 ends the loop with list holding 25. With exactly 20
                // outliners, one extra call at offset 20 returns an empty page.
                OutlinerList page = list;
                while ("CODE_OK".equals(page.code) && page.outliners.size() == 10) {
                    // The next offset is the count gathered so far, taken from list and not from
                    // page.
                    page = OutlinerService.loadMyOutliners(getDevice(), list.outliners.size(), 10);
                    list.outliners.addAll(page.outliners);
                    list.code = page.code;
                }
                if ("CODE_OK".equals(list.code)) {
                    // The table is replaced only after every page has succeeded, and the new rows
                    // are inserted in one transaction.
                    outlinerDao.deleteAll();
                    List<Outliner> newData = new ArrayList<>();
                    for (com.garsalor.rest.model.Outliner outliner : list.outliners) {
                        Outliner daoOutliner = outlinerConverter(outliner);
                        newData.add(daoOutliner);
                    }
                    outlinerDao.insertOrReplaceInTx(newData);
                    subscriber.onNext(newData);
                    subscriber.onCompleted();

                    // Set after onCompleted, so only a successful load starts the ten-second
                    // window.
                    outlinerSyncTime = System.currentTimeMillis();
                } else {
                    // A failed remote load still completes normally, emitting the local rows
                    // instead of an error. The sync time stays unchanged, so the next call retries
                    // the server.
                    subscriber.onNext(getLocalData());
                    subscriber.onCompleted();
                }
            }

        });
    }

    @NonNull
    private Outliner outlinerConverter(com.garsalor.rest.model.Outliner outliner) {
        Outliner daoOutliner = new Outliner();
        // The server id becomes the primary key, and the server's updated_at_utc drives the local
        // ordering; every loaded row starts unselected.
        daoOutliner.setId(outliner.outliner_id.longValue());
        daoOutliner.setTitle(outliner.title);
        daoOutliner.setUpdateTime(outliner.updated_at_utc);
        daoOutliner.setIsSelect(false);
        return daoOutliner;
    }

    @Override
    public void clearData() {
        outlinerDao.deleteAll();
    }
}
