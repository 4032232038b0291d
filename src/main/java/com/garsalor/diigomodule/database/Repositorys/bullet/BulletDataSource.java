/*
 * Declares the contract for reading an outliner's bullets from local storage or from the server,
 * replaying server actions, recording local edits as actions, and tracking action status. The
 * fetch and sync methods return RxJava Observables, while loadLocalDataList returns the stored
 * rows directly.
 */
package com.garsalor.diigomodule.database.Repositorys.bullet;

import com.garsalor.diigomodule.database.model.BulletPoint;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointWrapper;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONObject;

public interface BulletDataSource {
    Observable<List<BulletPoint>> getBullets(Integer outlinerId, boolean remote);

    Observable<Boolean> syncActions(int outlinerId);

    Observable<Boolean> dealLocalActions();

    Observable<List<BulletPoint>> loadRemoteData(Integer outlinerId);

    Observable<List<BulletPointWrapper>> loadLocalData(Integer outlinerId);

    List<BulletPoint> loadLocalDataList(Integer outlinerId);

    Integer getActionIndex();

    void updateActionStatus(long actionId);

    void recordLocalAction(int outlinerId, String type, JSONObject data, JSONObject prevData);

    void clearData();
}
