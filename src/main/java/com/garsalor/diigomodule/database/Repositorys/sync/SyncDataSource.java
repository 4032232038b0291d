/*
 * Contract for starting a sync, saving and reading the sync point, and clearing stored sync data.
 */
package com.garsalor.diigomodule.database.Repositorys.sync;

public interface SyncDataSource {

    // 同步， 第一次进入APP 需要获取tags
    void newSyncAction();

    // 记录同步点
    void recordSyncpoint(String syncpoint , String sessionId);

    String getSyncpoint();

    void clearData();

}
