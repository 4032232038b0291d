/*
 * Shares one uploaded item, given by its server link id, to one outliner as a queued job.
 * AddItemJob queues one such job per outliner id after a successful create. A non-OK code throws
 * and is always retried until getRetryLimit is reached; a null result ends the job without error.
 */
package com.garsalor.android.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.service.OutlinerService;

public class ShareToOutlinerJob extends Job {

    private Integer outlinerId;
    /**
     * Server link id of the item, so the item must have been created first.
     */
    private Integer linkId;

    public ShareToOutlinerJob(Integer outlinerId, Integer linkId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.outlinerId = outlinerId;
        this.linkId = linkId;
    }

    @Override
    public void onAdded() {

    }

    // called on a background thread
    @Override
    public void onRun() throws Throwable {
        // No login check is made before this call.
        Result result = OutlinerService.share_to_outliner(Garsalor.getInstance().getDevice(), outlinerId, linkId);
        // A null result counts as done: nothing is thrown and nothing is retried.
        if (result != null) {
            if (!"CODE_OK".equals(result.code)) {
                LogUtil.d("share to outliner", result.to_json());
                throw new Throwable("retry");
            }
            LogUtil.d("share to outliner", "---ok--");
        }
    }

    /**
     * Nothing is undone locally when the job gives up, so a failed share is only logged on earlier
     * runs.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


    // 在调用 onRun()的时候 发生异常 才会去调用它
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every failure is retried, up to getRetryLimit.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }

}
