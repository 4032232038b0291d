/*
 * Pushes a locally edited annotation to the server as a queued background job, then clears the
 * annotation's pending-action marker unless a newer local edit has replaced it. The job holds only
 * the annotation's md5 key and the action id it was queued for. onRun reloads the annotation,
 * copies its fields into a REST model and calls the update service, throwing on any non-OK code so
 * the queue runs it again. shouldReRunOnThrowable asks for a retry on every failure up to
 * getRetryLimit, and onCancel marks the local annotation as cancelled once the queue cancels the
 * job.
 */
package com.garsalor.android.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.service.AnnotationService;

import dao.Annotation;
import dao.Item;

public class UpdateAnnotationJob extends Job {
    /**
     * Action id of the local change this job was queued for; after a successful upload only a
     * stored annotation still carrying this id has its marker cleared.
     */
    private long actionId;
    private String annMd5;

    public UpdateAnnotationJob(String annMd5, long actionId) {
        // Persisted jobs survive app restarts, and sharing the "user_localAction_group" group with
        // the item job makes the queue run these sync jobs one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));

        this.annMd5 = annMd5;
        this.actionId = actionId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // When not logged in the job returns normally, so the queue treats it as finished and does
        // not retry it.
        if (!Garsalor.getInstance().isLoginGarsalor(false))
            return;

        Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annMd5);
        // A missing local annotation means nothing is sent and the job ends without error.
        if (annotation != null) {
            Item item = annotation.getItem();
            com.garsalor.rest.model.Annotation mAnnotation = new com.garsalor.rest.model.Annotation();
            mAnnotation.extra = annotation.getExtra();
            mAnnotation.updated_at_utc = annotation.getUpdateTime();
            mAnnotation.link_id = item.getLink_id().intValue();
            mAnnotation.id = annotation.getAnnId().intValue();
            // A null inline comment is sent as an empty string.
            mAnnotation.inline_comment = annotation.getInlineContent() != null ? annotation.getInlineContent() : "";

            Result result = AnnotationService.updateAnnotation(Garsalor.getInstance().getDevice(), mAnnotation);
            LogUtil.v("UpdateAnnotationJob", result.to_json());
            if (!result.code.equals("CODE_OK")) {
                // Any throwable from onRun goes to shouldReRunOnThrowable, which always asks for
                // another run.
                throw new Throwable("retry");
            } else {
                // The annotation is reloaded because a local edit may have happened during the
                // request: if this job carries action id 5 and the stored annotation now has 6,
                // the marker is left alone so the job for 6 still syncs.
                annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annMd5);
                if (annotation != null && annotation.getActionId().intValue() == actionId) {
                    annotation.setActionId(0);
                    Garsalor.getInstance().getDataManager().annotationDataSource.updateLocalAnnotation(annotation);
                }
            }
        }
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (!Garsalor.getInstance().isLoginGarsalor(false))
            return;
        // Runs when the queue cancels the job, such as after the retry limit; the login check
        // mirrors onRun.
        Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annMd5);
        if (annotation != null) {
            Garsalor.getInstance().getDataManager().annotationDataSource.setAnnotationCancel(annotation);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Unconditional retry; the number of runs is bounded only by getRetryLimit.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }
}
