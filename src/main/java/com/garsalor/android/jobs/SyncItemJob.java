/*
 * Pulls server-side changes in batches, starting from the stored sync point. It applies each batch
 * to local items and records the new sync point, stopping when a batch comes back empty.
 * sync_action calls itself after each non-empty batch. On CODE_SYNC_BROKE it applies any returned
 * actions, then sync_Init_Action sends the local item ids to get a fresh sync point and resumes.
 * Each step first checks that sessionId still equals the app's current session, so a job from an
 * earlier session stops instead of writing data.
 */
package com.garsalor.android.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Garsalor;
import com.garsalor.android.event.FirstSyncEvent;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.ActionList;
import com.garsalor.rest.service.ItemService;

import org.greenrobot.eventbus.EventBus;

public class SyncItemJob extends Job {
    /**
     * Token sent with each sync request; every successful response replaces it.
     */
    private String sync_point;
    /**
     * Lets FirstSyncEvent go out once per job, after the first batch that holds actions, or when
     * the sync completes with none.
     */
    private boolean firtSync=true;
    /**
     * Session this job was queued for; every network step is skipped once it stops matching the
     * current session.
     */
    private String sessionId;

    public SyncItemJob(String sessionId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.sessionId=sessionId;
    }

    @Override
    public void onAdded() {

    }

    // called on a background thread
    @Override
    public void onRun() throws Throwable {
        String syncpoint = Garsalor.getInstance().getDataManager().syncDataSource.getSyncpoint();
        if (syncpoint != null && !syncpoint.isEmpty()) {
            sync_point = syncpoint;
        }else {
            // A null or empty stored point becomes a single space, and that is what the first
            // request sends.
            sync_point=" ";
        }
        sync_action();
    }

    /**
     * Restarts sync after a broken sync point. It records the point returned for the local item
     * ids, then continues the batch loop. Any code other than CODE_OK stops the job without an
     * error.
     */
    private void sync_Init_Action(){

        if(sessionId.equals(Garsalor.getInstance().getSessionId())){
            ActionList actionList = ItemService.sync_init(Garsalor.getInstance().getDevice(),Garsalor.getInstance().getDataManager().itemDataSource.getLocalItemIds());
            if (actionList.code.equals("CODE_OK")) {
                Garsalor.getInstance().getDataManager().syncDataSource.recordSyncpoint(actionList.sync_point, sessionId);
                sync_point = actionList.sync_point;
                sync_action();
            }
        }

    }

    private void sync_action() {
        if(sessionId.equals(Garsalor.getInstance().getSessionId())){
            // getSyncData reads the sync_point field, so the field must be set before this call.
            ActionList actionList=getSyncData();

            // Checked again after the request, because the session can change while the request is
            // running.
            if(sessionId.equals(Garsalor.getInstance().getSessionId())){
                if (actionList.code.equals("CODE_OK")) {

                    sync_point=actionList.sync_point;
                    // Example: a batch of 3 actions is applied and recorded, then the loop
                    // recurses; a following empty batch only records the point and stops.
                    if (actionList.actions.size() > 0) {
                        Garsalor.getInstance().getDataManager().itemDataSource.handleActionData(actionList.actions,sessionId);
                        // The point is recorded after the actions are applied, so if
                        // handleActionData throws, the previous point stays stored.
                        Garsalor.getInstance().getDataManager().syncDataSource.recordSyncpoint(actionList.sync_point,sessionId);
                            if(firtSync) {
                                EventBus.getDefault().post(new FirstSyncEvent());
                                firtSync = false;
                            }
                        sync_action();
                    }else {
                        Garsalor.getInstance().getDataManager().syncDataSource.recordSyncpoint(actionList.sync_point,sessionId);
                        if(firtSync) {
                            EventBus.getDefault().post(new FirstSyncEvent());
                            firtSync = false;
                        }
                    }
                }else if (actionList.code.equals("CODE_SYNC_BROKE")) {
                    if (actionList.actions.size() > 0) {
                        Garsalor.getInstance().getDataManager().itemDataSource.handleActionData(actionList.actions,sessionId);
                            if(firtSync) {
                                EventBus.getDefault().post(new FirstSyncEvent());
                                firtSync = false;
                            }

                    }
                    // sync_Init_Action calls back into sync_action, so a later CODE_SYNC_BROKE
                    // repeats this cycle.
                    sync_Init_Action();
                }
            }
        }


    }

    private ActionList getSyncData() {
       // Sends the current sync_point field; this is the only place that does.
       return ItemService.sync(Garsalor.getInstance().getDevice(),sync_point);

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

        // Only logs; no local state is reset.
        LogUtil.v("test", "onCancel");
    }

    // 在调用 onRun()的时候 发生异常 才会去调用它
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        LogUtil.v("test", "shouldReRunOnThrowable" + throwable);
        // getRetryLimit is not overridden here, so any rerun is limited by the library default.
        return null;

    }
}
