/*
 * Uploads one locally stored annotation, found by its MD5 key, as a background job. The job needs
 * network, survives restarts, and shares the user-action group with the item and annotation jobs,
 * so they run one at a time. onRun copies the local record into a network Annotation and posts it
 * only if its item already has a positive server link_id. On success it writes the returned id
 * back and clears the action id, unless a newer action has replaced it. A non-OK reply throws to
 * trigger a retry, and onCancel marks the annotation cancelled once the queue gives up.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.AnnotationService;

public class AddAnnotationJob extends Job {
    /**
     * Key used to reload the annotation at run time, so the upload carries the local content as it
     * is when the job runs, not when it was queued.
     */
    private String annMd5;
    /**
     * Action id current when the job was queued. It is compared after success to tell whether a
     * later local action has superseded this one.
     */
    private long actionId;


    public AddAnnotationJob(String annMd5, long actionId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(Priority.USERACTIONGROUP));
        this.actionId = actionId;
        this.annMd5 = annMd5;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // When not logged in, the job returns normally, so the queue counts it as done and does
        // not retry.
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            Annotation localAnnotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
            if (localAnnotation != null) {
                Item item = localAnnotation.getItem();
                com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation annotation = new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation();
                annotation.content = localAnnotation.getContent();
                annotation.extra = localAnnotation.getExtra();
                annotation.ann_md5 = localAnnotation.getAnnMD5();
                annotation.ann_type = localAnnotation.getType();
                annotation.created_at_utc = localAnnotation.getCreatetime();
                annotation.link_id = item.getLink_id().intValue();

                //如果item没有link_id，直接cancel；如果有link_id，拿上linkid调api

                if (item.getLink_id().intValue() > 0) {
                    // The reply's link_id field carries the new server id for this annotation.
                    Result4Create result_create = AnnotationService.createAnnotation(GarsalorServiceimpl.getInstance().getDevice(), annotation);
                    if (result_create.code.equals("CODE_OK")) {
                        // Reloads rather than reusing localAnnotation, so changes made locally
                        // during the network call, such as a newer action id, are seen before
                        // writing back.
                        Annotation rtAnnotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(localAnnotation.getAnnMD5());
                        if (rtAnnotation != null) {
                            rtAnnotation.setAnnId(result_create.link_id.longValue());
                            //如果前后还是同一个操作，清除赋值为0；否则不修改
                            if (rtAnnotation.getActionId().intValue() == actionId)
                                rtAnnotation.setActionId(0);
                            Injection.provideDataRepository().annotationDataSource.updateLocalAnnotation(rtAnnotation, false);
                        }
                    } else {  //结果不成功，需要retry
                        // Any code other than CODE_OK throws, so the queue reruns the job up to
                        // DEFAULT_JOB_RETRY_COUNT times.
                        throw new Throwable("retry");
                    }
                } else {
                    //标记为cancel
                    Injection.provideDataRepository().annotationDataSource.setAnnotationCancel(localAnnotation);
                }
            }
        }
    }

    /**
     * Runs when the queue gives up, for example after five failed runs. It flags the local
     * annotation cancelled, but only while logged in.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            Annotation localAnnotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
            if (localAnnotation != null) {
                Injection.provideDataRepository().annotationDataSource.setAnnotationCancel(localAnnotation);
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable, including the deliberate retry one, asks for a rerun; getRetryLimit
        // caps how many.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
