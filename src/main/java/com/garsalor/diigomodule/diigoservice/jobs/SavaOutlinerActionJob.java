/*
 * Uploads one outliner action to the server as a persisted, network-bound job in the
 * "user_localAction_group" queue group. onRun parses the stored JSON action text and stamps it
 * with the current action index from the bullet data source. It wraps the result in an
 * OutlinerAction with a creation time and sends it through OutlinerService. On a "CODE_OK" reply
 * it updates the local action's status when a positive local id was given, and stores the server's
 * action_id on the outliner. Every throwable from onRun is answered with a retry, up to the
 * default retry count.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerAction;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4CreateOutlinerAction;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;

import org.json.JSONException;
import org.json.JSONObject;

public class SavaOutlinerActionJob extends Job {
	

    /**
     * Holds the action as JSON object text and is parsed in onRun; text that is not a JSON object
     * raises a JSONException there, and nothing is sent.
     */
    private String actionData = "";
    private Integer outlinerId = 0;
    private Integer contributor_id = 0;

    /**
     * Id of the local action record. Only values above zero trigger the local status update after
     * a successful upload.
     */
    private Long actionId;
    public SavaOutlinerActionJob( String action_data,Integer outlinerId,Integer contributorId,Long actionId) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("user_localAction_group"));
        this.actionData = action_data;
        this.outlinerId = outlinerId;
        this.contributor_id = contributorId;
        this.actionId = actionId;
    }

    @Override
    public void onAdded() {
    	LogUtil.d("test", "SavaOutlinerActionJob");
    }

    
    @Override
    public void onRun() throws Throwable {
        // This local variable shadows the field and holds the creation time, getUTCTime() divided
        // by 1000: 1,700,000,000,500 gives 1,700,000,000 because integer division drops the
        // remainder. this.actionId still refers to the local record id.
        long actionId = TimeUtil.getUTCTime()/1000;
        try {
            JSONObject actionObj = new JSONObject(this.actionData);

            // The action index is read when the job runs, not when it was queued.
            actionObj.put("__actionIndex",Injection.provideDataRepository().bulletDataSource.getActionIndex());
            OutlinerAction action = new OutlinerAction();
            action.data = actionObj.toString();
            action.outliner_id = outlinerId;
            action.contributor_id = contributor_id;
            action.status = 1;
            action.created_at = actionId;
            Result4CreateOutlinerAction result = OutlinerService.save_outliner_action(
                    GarsalorServiceimpl.getInstance().getDevice(),action);
            // Only a "CODE_OK" reply touches local data. Any other code ends the run without
            // throwing, so the job is not retried.
            if("CODE_OK".equals(result.code)){
                if(this.actionId > 0)
                    Injection.provideDataRepository().bulletDataSource.updateActionStatus(this.actionId);
                Injection.provideDataRepository().outlinerDataSource.updateOutlinerActionId(result.action_id, outlinerId);
            }

        } catch (JSONException e) {

        }

        
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable raised inside onRun, such as one from the service call, reruns the job
        // until getRetryLimit is reached.
        return RetryConstraint.RETRY;
    }


    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
