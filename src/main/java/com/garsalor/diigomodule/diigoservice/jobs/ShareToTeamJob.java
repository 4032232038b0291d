/*
 * Shares one link with a list of groups, given by name, through TeamService. It runs as a
 * persisted, network-bound job in the "user_localAction_group" queue group, so the queue runs it
 * one at a time with that group's other jobs. A reply code other than "CODE_OK" is logged and
 * thrown, and every throwable is retried until the default retry limit.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.TeamService;

import java.util.List;

public class ShareToTeamJob extends Job {
	/**
	 * Passed unchanged to TeamService.shareToTeam; the job keeps the same list reference it was
	 * given.
	 */
	private List<String> groupNames;
	private Integer linkId = 0;
    public ShareToTeamJob(
            List<String> group_names,
    		Integer link_id
            ) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        
        this.groupNames = group_names;
        this.linkId = link_id;
    }



    
    @Override
    public void onRun() throws Throwable {
        Result result = TeamService.shareToTeam(GarsalorServiceimpl.getInstance().getDevice(),
                groupNames,linkId);
        // A null result means no log and no throw, so the job finishes as done.
        if(result != null){
	        if(!"CODE_OK".equals(result.code)){
	        	LogUtil.d("share to team", result.to_json());
	            throw new Throwable("retry");
	        }else{
	        	LogUtil.d("share to team", "---ok--");
	        }
        }
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(
            @NonNull Throwable throwable,
            int runCount,
            int maxRunCount) {
        // Retries whatever throwable was raised, including the "retry" Throwable thrown by onRun.
        return RetryConstraint.RETRY;
    }

    @Override
    public void onAdded() {
        
    }

    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
