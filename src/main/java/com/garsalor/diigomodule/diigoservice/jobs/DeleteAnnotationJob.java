/*
 * Removes one annotation from the server as a persistent job that needs network and runs in the
 * shared user-action group. The annotation is named by annId when that is positive; otherwise its
 * MD5 key loads the local row that supplies the server id. link_id names the owning item. A non-OK
 * reply throws so the queue reruns the job. When the job is cancelled, onCancel records the
 * pending delete through recordDeleteItem with the best id it can find.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.AnnotationService;

public class DeleteAnnotationJob extends Job {

    private Long annId;
    private String annmd5;
    private long link_id;


    public DeleteAnnotationJob(long annId, String annmd5, long link_id) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(Priority.USERACTIONGROUP));
        this.link_id = link_id;
        this.annId = annId;
        this.annmd5 = annmd5;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            // A positive annId is the server id and is sent directly. Zero or negative means the
            // id was unknown when the job was queued, so it is looked up by annmd5 at run time.
            if (annId.intValue() > 0) {
                if (!AnnotationService.removeAnnotation(GarsalorServiceimpl.getInstance().getDevice(), (int) link_id, annId.intValue()).code.equals("CODE_OK")) {
                    throw new Throwable("retry");
                }
            } else {
                //没有annId时，按annmd5从本地查出annotation再删除
                if (!TextUtils.isEmpty(annmd5)) {
                    Annotation dbLocalAnn = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annmd5);
                    // With no local row there is nothing to delete and the job finishes without a
                    // request.
                    if (dbLocalAnn != null) {
                        if (!AnnotationService.removeAnnotation(GarsalorServiceimpl.getInstance().getDevice(), (int) link_id, dbLocalAnn.getAnnId().intValue()).code.equals("CODE_OK")) {
                            throw new Throwable("retry");
                        }
                    }
                }

            }

        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Unlike onRun, this runs whether or not the user is logged in, and falls back to the
        // queued annId when no row is found.
        Long recordId = annId;
        if (annId.intValue() <= 0 && !TextUtils.isEmpty(annmd5)) {
            Annotation dbLocalAnn = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annmd5);
            if (dbLocalAnn != null) {
                recordId = dbLocalAnn.getAnnId();
            }
        }
        Injection.provideDataRepository().itemDataSource.recordDeleteItem("annotation", recordId, link_id);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
