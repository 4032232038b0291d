package com.garsalor.diigomodule.database.Repositorys.outliner;

import com.garsalor.diigomodule.database.model.Outliner;

import io.reactivex.Observable;

import java.util.List;

public interface OutlinerDataSource {
    //get local outliners, and the network is available and the time span more than 10 seconds  then get remote
    Observable<List<Outliner>> getOutliners();

    Observable<List<Outliner>> loadLocalData();

    Observable<List<Outliner>> loadRemoteData();

    Observable<Outliner> createOutliner(String title);

    void clearData();

    Observable<String> getShareLink(Integer outlinerId);

    /**
     * Each call should hand out a new id. OutlinersRepository returns 0 when it has no stored
     * prefix.
     */
    long getClientId();

    Observable<Boolean> loadClientIdPre();

    /**
     * Works only on local data and pairs with getOutlinerMaxActionId.
     */
    void updateOutlinerActionId(Integer actionId, int outlinerId);
    //local
    Integer getOutlinerMaxActionId(int outlinerId);
}
