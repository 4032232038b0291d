/*
 * Deletes one annotation on the server as a queued job. It uses the known server id when that id
 * is positive; otherwise it loads the local annotation by md5 to get the id. A non-OK response
 * throws, and the job retries until getRetryLimit is reached. If the job gives up, onCancel
 * resolves the id the same way and passes it with the link id to recordDeleteItem.
 */
package com.garsalor.android.jobs;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.service.AnnotationService;

import dao.Annotation;

public class DeleteAnnotationJob extends Job {
    /**
     * Server id of the annotation; 0 or less means it was not known when the job was queued.
     */
    private Long annId;

    private long link_id;
    private String annmd5;

    public DeleteAnnotationJob(long annId, String annMd5, long link_id) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.link_id = link_id;
        this.annId = annId;
        this.annmd5 = annMd5;
    }

    @Override
    public void onAdded() {

    }


    // called on a background thread
    @Override
    public void onRun() throws Throwable {


        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            // A positive id is sent directly, without any local lookup.
            if (annId.intValue() > 0) {
                Result result = AnnotationService.removeAnnotation(Garsalor.getInstance().getDevice(), (int) link_id, annId.intValue());
                LogUtil.v("DeleteAnnotationJob", result.to_json());
                if (!result.code.equals("CODE_OK")) {
                    throw new Throwable("retry");
                }
            } else if (!TextUtils.isEmpty(annmd5)) {

                Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annmd5);
                // If no local annotation has this md5, no request is made and the job succeeds.
                if (annotation != null) {

                    Result result = AnnotationService.removeAnnotation(Garsalor.getInstance().getDevice(), (int) link_id, annotation.getAnnId().intValue());
                    LogUtil.v("DeleteAnnotationJob2", result.to_json());
                    if (!result.code.equals("CODE_OK")) {
                        throw new Throwable("retry");
                    }
                }
            }

        }


    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every failure is retried, up to getRetryLimit.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Resolved like onRun. Example: with annId 0 and a local annotation whose id is 42, 42 is
        // recorded; with no local annotation, 0 is recorded.
        Long recordId = annId;
        if (annId.intValue() <= 0 && !TextUtils.isEmpty(annmd5)) {
            Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annmd5);
            if (annotation != null) {
                recordId = annotation.getAnnId();
            }
        }
        // Unlike onRun, this runs without a login check.
        Garsalor.getInstance().getDataManager().itemDataSource.recordDeleteItem("annotation", recordId, link_id);
    }


}
