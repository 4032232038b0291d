/*
 * Interface for starting a sync and for saving and reading the sync point of the current user.
 */
package com.garsalor.android.data.sync;

public abstract interface SyncDataSource {

    public void newSyncAction();

    public void recordSyncpoint(String syncpoint, String sessionId) ;

    public String getSyncpoint();

}
