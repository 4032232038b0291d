/*
 * Removes one item from the server by its link id as a queued job. A non-OK response throws, and
 * the job retries until getRetryLimit is reached. When the job gives up, onCancel passes the link
 * id to recordDeleteItem.
 */
package com.garsalor.android.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.service.ItemService;

public class DeleteItemJob extends Job {
    private Integer link_id;
    public DeleteItemJob(Integer link_id){
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
       this.link_id=link_id;

    }
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if(Garsalor.getInstance().isLoginGarsalor(false)){
            // A link id of 0 or less skips the request, and the job finishes normally.
            if(link_id.intValue()>0) {
                Result result = ItemService.removeItem(Garsalor.getInstance().getDevice(), link_id.intValue());
                if (!result.code.equals("CODE_OK")) {
                    throw new Throwable("retry");
                }
            }
        }

    }
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // No login check is made here. The link id is passed as both the record id and the link
        // id.
        Garsalor.getInstance().getDataManager().itemDataSource.recordDeleteItem("item",link_id.longValue(),link_id.longValue());
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {



        // The branch is empty, so every throwable leads to the same RETRY.
        if(throwable instanceof Exception){
            // todo 这里需要处理  不同异常需要进行不同的retry
        }
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }
}
