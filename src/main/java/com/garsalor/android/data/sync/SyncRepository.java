/*
 * Starts background sync jobs and stores the sync point for the current user in a local greenDAO
 * table keyed by user id. newSyncAction queues a SyncItemJob for the current session at most once
 * per second, and only when checkNetWork passes. The first call it accepts also queues a
 * RefreshTagJob. recordSyncpoint writes the point only for the session that is still current,
 * getSyncpoint reads it back under the same key, and clearData empties the table.
 */
package com.garsalor.android.data.sync;

import com.garsalor.android.Garsalor;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.jobs.RefreshTagJob;
import com.garsalor.android.jobs.SyncItemJob;
import com.garsalor.diigobase.util.LogUtil;

import dao.Syncpoint;
import dao.SyncpointDao;

public class SyncRepository extends AbsDataSource implements SyncDataSource {

    private SyncpointDao syncpointDao;
    /**
     * Set to false by the first accepted newSyncAction, so each instance queues the tag refresh
     * only once.
     */
    private boolean isFirstLoadTag = true;
    private long lastSyncTime;

    public SyncRepository() {
        syncpointDao=Garsalor.getInstance().getDaoSession().getSyncpointDao();
    }

    @Override
    public void newSyncAction() {

        // lastSyncTime starts at zero, so the first call passes the gap check; a call 400 ms after
        // an accepted one is dropped.
        if (checkNetWork() && (System.currentTimeMillis()-lastSyncTime>1000)) {
           lastSyncTime=System.currentTimeMillis();
           if(isFirstLoadTag){
               isFirstLoadTag=false;
               RefreshTagJob refreshTagJob=new RefreshTagJob();
               Garsalor.getInstance().getJobManager().addJobInBackground(refreshTagJob);
           }
           SyncItemJob syncItemJob=new SyncItemJob(Garsalor.getInstance().getSessionId());
           Garsalor.getInstance().getJobManager().addJobInBackground(syncItemJob);
        }

    }

    @Override
    public void recordSyncpoint(String syncpoint, String sessionId) {
        // A sync point tagged with an earlier session id is ignored; sessionId must be non-null
        // here.
        if(sessionId.equals(Garsalor.getInstance().getSessionId())){
           // The row id is the user id's int value widened to long, which is the same key
           // getSyncpoint loads.
           Syncpoint syncPoint= syncpointDao.load((long) Garsalor.getInstance().getUserId_2().intValue());
            if(syncPoint!=null){
                syncPoint.setSyncpoint(syncpoint);
                syncpointDao.update(syncPoint);
            }else{
                syncPoint=new Syncpoint(Long.valueOf(Garsalor.getInstance().getUserId_2().intValue()));
                syncPoint.setSyncpoint(syncpoint);
                syncpointDao.insertOrReplace(syncPoint);
            }
        }
    }

    @Override
    public String getSyncpoint() {
        String point=null;
        // Returns null when no row exists yet for this user.
        Syncpoint pointEntity =syncpointDao.load((long) Garsalor.getInstance().getUserId_2().intValue());
        if (null!=pointEntity) {
            LogUtil.v("test", pointEntity.getSyncpoint() + pointEntity.getId());
            point=pointEntity.getSyncpoint();
        }
        return point;
    }

    @Override
    public void clearData() {
        syncpointDao.deleteAll();
    }
}
