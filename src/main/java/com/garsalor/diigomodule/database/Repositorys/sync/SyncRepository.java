/*
 * Queues background jobs on the service's job manager to refresh tags and sync items, and keeps
 * one sync-point row per user in a greenDAO table keyed by the current user id. The time of the
 * last accepted sync and the first-load flag live on the instance. Because of that, the tag
 * refresh is queued once per repository instance, and calls that arrive too close together are
 * dropped.
 */
package com.garsalor.diigomodule.database.Repositorys.sync;

import com.garsalor.diigomodule.database.greenDao.SyncpointDao;
import com.garsalor.diigomodule.database.model.Syncpoint;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.jobs.RefreshTagJob;
import com.garsalor.diigomodule.diigoservice.jobs.SyncItemJob;

public class SyncRepository implements SyncDataSource {

    /**
     * Time of the last accepted newSyncAction call. It starts at 0, so the first call always
     * passes the five-second check.
     */
    private long lastSyncTime;
    private boolean isFirstLoadTag = true;

    private SyncpointDao syncpointDao;

    public SyncRepository () {
        syncpointDao = GarsalorServiceimpl.getInstance().getDaoSession().getSyncpointDao();
    }

    @Override
    public void newSyncAction() {
        // give two actions 5s interval
        if (System.currentTimeMillis() - lastSyncTime > 5 * 1000 ) {
            lastSyncTime = System.currentTimeMillis();
            // The tag refresh is queued only on the first accepted call of this instance. Later
            // accepted calls queue only the item sync.
            if (isFirstLoadTag) {
                isFirstLoadTag = false;
                RefreshTagJob job = new RefreshTagJob();
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
            }

            // The job receives the session id current at the moment of the call.
            SyncItemJob job = new SyncItemJob(GarsalorServiceimpl.getInstance().getSessionId());
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
        }
    }

    @Override
    public void recordSyncpoint(String syncpoint, String sessionId) {
        // Looks up the row stored under the current user id. An existing row gets its sync point
        // overwritten; otherwise a new row with that id is inserted.
        Syncpoint exist = syncpointDao.load((long)GarsalorServiceimpl.getInstance().getUserId().intValue());
        if (exist != null) {
            exist.setSyncpoint(syncpoint);
            syncpointDao.update(exist);
        } else {
            Syncpoint point = new Syncpoint();
            point.setId(GarsalorServiceimpl.getInstance().getUserId().longValue());
            point.setSyncpoint(syncpoint);
            syncpointDao.insertOrReplace(point);
        }

    }

    @Override
    public String getSyncpoint() {
        // Returns null when the current user has no stored sync point.
        Syncpoint point = syncpointDao.load(GarsalorServiceimpl.getInstance().getUserId().longValue());
        if (point != null) {
            return point.getSyncpoint();
        }
        return null;
    }

    @Override
    public void clearData() {
        // Deletes the sync points of every user, not only the current one.
        syncpointDao.deleteAll();
    }
}
