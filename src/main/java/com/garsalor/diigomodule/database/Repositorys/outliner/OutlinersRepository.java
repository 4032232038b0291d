/*
 * Keeps a local table of outliners in step with the remote outliner service and hands out
 * client-side ids. Each remote call runs synchronously inside Observable.create, so it runs on
 * whatever thread the subscriber schedules. On a CODE_OK reply the result goes through the
 * OutlinerDao; on other codes createOutliner, loadClientIdPre and getShareLink signal onError with
 * the server message, while loadRemoteData falls back to local rows. getOutliners chooses between
 * remote and local using outlinerSyncTime, which only a successful remote load sets. getClientId
 * returns 0 until loadClientIdPre has stored a positive prefix.
 */
package com.garsalor.diigomodule.database.Repositorys.outliner;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.database.greenDao.OutlinerDao;
import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.diigobaseUI.util.PreferencesUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ClientID;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerShareLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class OutlinersRepository implements OutlinerDataSource {
    private OutlinerDao outlinerDao;
    /**
     * Static, so every repository instance shares one counter; 0 means it has not yet been seeded
     * from the stored prefix.
     */
    private static long localClientId = 0;
    /**
     * Wall-clock millis of the last successful remote load. It starts at 0, so the first
     * getOutliners call with network goes remote.
     */
    private long outlinerSyncTime;


    public OutlinersRepository() {
        outlinerDao = GarsalorServiceimpl.getInstance().getDaoSession().getOutlinerDao();
    }

    @Override
    public Observable<Outliner> createOutliner(final String title) {
        return Observable.create(new ObservableOnSubscribe<Outliner>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void subscribe(@NonNull ObservableEmitter<Outliner> emitter) {
                // The link_id from the reply becomes the local primary key, so the stored row
                // carries the server's outliner id.
                Result4Create result4Create = OutlinerService.create_outliner(GarsalorServiceimpl.getInstance().getDevice(), title);
                if ("CODE_OK".equals(result4Create.code)) {
                    Outliner outliner = new Outliner();
                    outliner.setId(result4Create.link_id.longValue());
                    outliner.setTitle(title);
                    outliner.setUpdateTime(TimeUtil.getUTCTime());
                    outliner.setIsSelect(false);
                    outlinerDao.insert(outliner);
                    emitter.onNext(outliner);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(result4Create.msg));

                }
            }
        });
    }

    @Override
    public Integer getOutlinerMaxActionId(int outlinerId) {
        // Returns null, not 0, when the outliner has no local row; otherwise returns its stored
        // action id.
        Outliner outliner = outlinerDao.load((long) outlinerId);
        if (outliner != null) {
            return outliner.getAction_id();
        }
        return null;
    }


    @Override
    public void updateOutlinerActionId(Integer actionId, int outlinerId) {
        // Does nothing when no local row exists for the id, so an action id is kept only for
        // outliners already stored.
        Outliner outliner = outlinerDao.load((long) outlinerId);
        if (outliner != null) {
            outliner.setAction_id(actionId);
            outlinerDao.update(outliner);
        }
    }

    @Override
    public Observable<Boolean> loadClientIdPre() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                ClientID client_id = OutlinerService.load_client_id(GarsalorServiceimpl.getInstance().getDevice());
                if ("CODE_OK".equals(client_id.code)) {
                    // The old prefix must be read before saveLong overwrites it, or the change
                    // check below could never succeed.
                    long oldPrefix = new PreferencesUtil().getLong("client_id_prefix");
                    new PreferencesUtil().saveLong("client_id_prefix", client_id.client_id_prefix);
                    if (oldPrefix != client_id.client_id_prefix) {
                        // A new prefix restarts the counter, so getClientId builds ids from it.
                        localClientId = 0;
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(client_id.msg));
                }

            }
        });

    }

    @Override
    public long getClientId() {
        // Seeds lazily. With a stored prefix of 7 the first id is 7 * 10000000000 + 1 =
        // 70000000001, then 70000000002, so each prefix gets its own block of ids.
        if (localClientId == 0) {
            long client_id_prefix = new PreferencesUtil().getLong("client_id_prefix");
            if (client_id_prefix > 0) {
                localClientId = client_id_prefix * 10000000000l + 1;
            }
        }
        // Post-increment returns the current id and then advances the counter. With no positive
        // prefix stored, the counter stays 0 and every call returns 0.
        if (localClientId > 0) {
            return localClientId++;
        }
        return 0;
    }


    @Override
    public Observable<String> getShareLink(final Integer outlinerId) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                OutlinerShareLink result = OutlinerService.load_outliner_share_link(GarsalorServiceimpl.getInstance().getDevice(), outlinerId);
                if ("CODE_OK".equals(result.code)) {
                    emitter.onNext(result.share_link);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(result.msg));
                }
            }
        });
    }

    @Override
    public void clearData() {
        outlinerDao.deleteAll();
    }

    @Override
    public Observable<List<Outliner>> getOutliners() {
        if (NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext())) { //有网
            // Within 10 seconds of the last successful remote load, the local table is served
            // instead of calling the network again.
            if (System.currentTimeMillis() - this.outlinerSyncTime > 10000) {
                return loadRemoteData();
            } else {
                return loadLocalData();
            }
        } else {
            return loadLocalData();
        }
    }

    @Override
    public Observable<List<Outliner>> loadLocalData() {
        // Observable.just runs the query now, when loadLocalData is called, not at subscription,
        // so the list is a snapshot from call time.
        return Observable.just(outlinerDao.queryBuilder().orderDesc(OutlinerDao.Properties.UpdateTime).list());
    }

    private List<Outliner> getLocalData() {
        return outlinerDao.queryBuilder().orderDesc(OutlinerDao.Properties.UpdateTime).list();
    }

    @Override
    public Observable<List<Outliner>> loadRemoteData() {
        return Observable.create(new ObservableOnSubscribe<List<Outliner>>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Outliner>> emitter) {
                OutlinerList outlinerList = OutlinerService.loadMyOutliners(GarsalorServiceimpl.getInstance().getDevice(), 0, 40);
                // Pages follow while each one comes back full. A failed page fails the whole load.
                OutlinerList page = outlinerList;
                // Each request asks for 40 rows from an offset equal to the rows gathered so far.
                // Replies of 40, 40 and 12 mean offsets 0, 40 and 80, and 92 rows in all. The last
                // page's code is copied up so the check below sees it.
                while ("CODE_OK".equals(page.code) && page.outliners.size() == 40) {
                    page = OutlinerService.loadMyOutliners(GarsalorServiceimpl.getInstance().getDevice(), outlinerList.outliners.size(), 40);
                    outlinerList.outliners.addAll(page.outliners);
                    outlinerList.code = page.code;
                }
                // On a non-OK code no rows are touched, and the current local rows are emitted
                // instead of an error.
                if ("CODE_OK".equals(outlinerList.code)) {
                    // The table is cleared before inserting, so outliners the server no longer
                    // returns also disappear locally.
                    outlinerDao.deleteAll();
                    List<Outliner> result = new ArrayList<>();
                    for (com.garsalor.diigomodule.diigoservice.diigonetwork.model.Outliner n : outlinerList.outliners) {
                        result.add(outlinerConverter(n));
                    }
                    outlinerDao.insertOrReplaceInTx(result);
                    emitter.onNext(result);
                    emitter.onComplete();
                    // Set only on this success path, so after a failed load the next getOutliners
                    // call with network goes remote again.
                    outlinerSyncTime = System.currentTimeMillis();
                } else {
                    emitter.onNext(getLocalData());
                    emitter.onComplete();
                }
            }
        });
    }

    @NonNull
    private Outliner outlinerConverter(com.garsalor.diigomodule.diigoservice.diigonetwork.model.Outliner n) {
        Outliner outliner = new Outliner();
        outliner.setId(n.outliner_id.longValue());
        outliner.setTitle(n.title);
        outliner.setUpdateTime(n.updated_at_utc);
        outliner.setAction_id(n.max_saved_action_id);
        outliner.setIsSelect(false);
        return outliner;
    }

}
