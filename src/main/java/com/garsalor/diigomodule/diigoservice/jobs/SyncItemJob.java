/*
 * Pulls item changes from the server page by page and applies them to the local database, tied to
 * the session that queued the job. onRun loads the stored sync point, or a single space when none
 * is stored, and calls sync_action. sync_action fetches the actions since that point, applies
 * them, records the new point and recurses until a page comes back empty. A "CODE_SYNC_BROKE"
 * reply switches to sync_Init_Action, which sends all local item ids to get a fresh sync point and
 * then resumes the loop. Each step first checks that the service's session id still equals the one
 * given at creation and stops otherwise, so a change of session ends the chain.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ActionList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.event.FirstSyncEvent;
import com.garsalor.diigomodule.ui.event.SyncErrorEvent;

import org.greenrobot.eventbus.EventBus;

public class SyncItemJob extends Job {
	
    /**
     * Server cursor for the next sync request. It is rewritten after every successful page and
     * after a re-init.
     */
    private String sync_point ;

    /**
     * Kept as a field rather than a local so its value carries across the recursive sync_action
     * calls.
     */
    private boolean firtSync = true;
    private boolean refreshAllTag = false;
    
    private String sessionId;
    public SyncItemJob(String sessionId) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.sessionId = sessionId;
    }

    
    @Override
    public void onRun() throws Throwable {
    	String sync_point = Injection.provideDataRepository().syncDataSource.getSyncpoint();
    	if(sync_point != null && !sync_point.isEmpty()){
    		this.sync_point = sync_point;
    	}else{
    		// A single space stands for "no sync point yet" when the stored value is null or
    		// empty, and is sent to the server as it is.
    		this.sync_point = " ";    	
    	}
    	sync_action();
    }
    
    private void sync_Init_Action(){
    	// Skips the re-init when the session changed after the job was queued.
    	if(!sessionId.equals(GarsalorServiceimpl.getInstance().getSessionId()))
    		return;
        // Sends every local item id so the server can answer with a sync point that matches what
        // this device already holds.
        ActionList actions = ItemService.sync_init(GarsalorServiceimpl.getInstance().getDevice(),
                Injection.provideDataRepository()
                .itemDataSource
                .getLocalItemIds());
        // Any other code ends the job without an error event or a retry.
        if(actions.code.equals("CODE_OK")){

            Injection.provideDataRepository().syncDataSource.recordSyncpoint(actions.sync_point,sessionId);
            this.sync_point = actions.sync_point;

            // The point is recorded before resuming, so a later run starts from the re-init point
            // even if this run stops partway.
            sync_action();

        }
    }

    private void sync_action(){
    	if(!sessionId.equals(GarsalorServiceimpl.getInstance().getSessionId()))
    		return;
        ActionList actionList = null;
        actionList = getSyncData();
        // Checked again after the network call because the session may change while the request is
        // in flight; in that case the fetched actions are dropped unapplied.
        if(!sessionId.equals(GarsalorServiceimpl.getInstance().getSessionId()))
    		return;
        if(actionList.code.equals("CODE_OK")){
        	sync_point = actionList.sync_point;
        	// A non-empty page is applied and its point saved, then the method recurses for the
        	// next page, so the call depth grows with the number of pages.
        	if(actionList.actions.size() > 0){
        		refreshAllTag = true;
        		Injection.provideDataRepository().itemDataSource.handleActionData(actionList.actions,sessionId);
        		// The point is recorded after the actions are applied, so a stop between the two
        		// steps makes the next run fetch the same page again rather than skip it.
        		Injection.provideDataRepository().syncDataSource.recordSyncpoint(actionList.sync_point,sessionId);
        		
        		// Posted once per job run, after the first page that had actions, or below when
        		// the sync catches up with none.
        		if(firtSync){
        			EventBus.getDefault().post(new FirstSyncEvent());
        			firtSync = false;
        		}
                sync_action();
            }else{
            	// An empty page means the client has caught up: save the point, queue a
            	// RefreshTagJob, update the tab status and call recoverAllFailedJob for items and
            	// annotations.
            	Injection.provideDataRepository().syncDataSource.recordSyncpoint(actionList.sync_point,sessionId);
        		if(firtSync){
        			EventBus.getDefault().post(new FirstSyncEvent());
        			firtSync = false;
        		}
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(new RefreshTagJob());
                GarsalorServiceimpl.getInstance().updateTabsStatus();

                Injection.provideDataRepository().itemDataSource.recoverAllFailedJob();
                Injection.provideDataRepository().annotationDataSource.recoverAllFailedJob();
            }
        }else if(actionList.code.equals("CODE_SYNC_BROKE")){
        	// Actions sent along with a broken sync are still applied before the re-init, but no
        	// sync point is recorded for them.
        	if(actionList.actions.size() > 0){
        		Injection.provideDataRepository().itemDataSource.handleActionData(actionList.actions,sessionId);
        		if(firtSync){
        			EventBus.getDefault().post(new FirstSyncEvent());
        			firtSync = false;
        		}
            }
        	sync_Init_Action();
        }else{
            // Any other code posts SyncErrorEvent and ends the run without throwing.
            EventBus.getDefault().post(new SyncErrorEvent());
        }
    }




    private ActionList getSyncData(){
        // The request uses the sync_point field, so each caller must set that field first, as
        // onRun and both branches of sync_action do.
        ActionList actionList = ItemService.
        		sync(GarsalorServiceimpl.getInstance().getDevice(),this.sync_point);
        return actionList;
    }

    @Override
    public void onAdded() {

        
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(
            @NonNull Throwable throwable,
            int runCount,
            int maxRunCount) {
        return null;
    }

}
