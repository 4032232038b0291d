/*
 * Uploads one locally stored annotation to the server as a queued job and writes the server's id
 * back into the local record. onRun looks the annotation up by its md5 on every run, so each
 * attempt sends the current local content. A non-OK response throws, and shouldReRunOnThrowable
 * always asks for a retry until getRetryLimit is reached. When the job gives up, onCancel marks
 * the local annotation cancelled. All local-action jobs share the group "user_localAction_group",
 * so the queue runs them one at a time.
 */
package com.garsalor.android.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Result4Create;
import com.garsalor.rest.service.AnnotationService;

import dao.Annotation;
import dao.Item;

public class AddAnnotationJob extends Job {
    /**
     * Id of the local action that queued this job. It is compared with the annotation's current
     * action id before that id is cleared.
     */
    private long actionId;
    private String annMd5;
    public AddAnnotationJob(String annMd5,long actionId) {
        // The job waits for a network connection and is persisted, so it survives app restarts;
        // its fields are saved along with it.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.actionId=actionId;
        this.annMd5=annMd5;
    }

    @Override
    public void onAdded() {
    }

    // called on a background thread
    @Override
    public void onRun() throws Throwable {
        // When the user is not logged in, the job returns normally, so it counts as done and is
        // not retried.
        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annMd5);
            if(annotation!=null) {
                Item item = annotation.getItem();
                com.garsalor.rest.model.Annotation mAnnotation = new com.garsalor.rest.model.Annotation();
                mAnnotation.content = annotation.getContent();
                mAnnotation.extra = annotation.getExtra();
                mAnnotation.ann_md5 = annotation.getAnnMD5();
                mAnnotation.ann_type = annotation.getType();
                mAnnotation.created_at_utc = annotation.getCreatetime();
                // A link id of 0 or less means the parent item has no server id yet, so the
                // annotation is cancelled instead of sent.
                mAnnotation.link_id = item.getLink_id().intValue();
                if (item.getLink_id().intValue() > 0) {

                    Result4Create result4Create = AnnotationService.createAnnotation(Garsalor.getInstance().getDevice(), mAnnotation);
                    LogUtil.v("AddAnnotationJob", result4Create.to_json());
                    if (result4Create.code.equals("CODE_OK")) {
                        // The record is reloaded rather than reusing annotation, so any changes
                        // saved during the request are kept.
                        Annotation localAnnotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annotation.getAnnMD5());
                        if (localAnnotation != null) {
                            localAnnotation.setAnnId(result4Create.link_id.longValue());
                            // The action id is cleared only if no newer action has replaced it.
                            // For example, a job queued with action 7 leaves an annotation now at
                            // action 9 unchanged.
                            if(localAnnotation.getActionId().intValue()==actionId){
                                localAnnotation.setActionId(0);
                            }
                            Garsalor.getInstance().getDataManager().annotationDataSource.updateLocalAnnotation(localAnnotation);
                        }

                    } else {
                        // Any code other than CODE_OK makes the queue run the job again.
                        throw new Throwable("retry");
                    }
                } else {
                    Garsalor.getInstance().getDataManager().annotationDataSource.setAnnotationCancel(annotation);
                }
            }
        }
    }

    /**
     * Runs when the queue gives up on the job. The local annotation is marked cancelled only while
     * the user is logged in.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            Annotation annotation = Garsalor.getInstance().getDataManager().annotationDataSource.loadLocalAnnotation(annMd5);
            if(annotation!=null) {
                Garsalor.getInstance().getDataManager().annotationDataSource.setAnnotationCancel(annotation);
            }
        }
    }

    // 在调用 onRun()的时候 发生异常 才会去调用它
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        // Every failure asks for a retry; the number of runs is capped by getRetryLimit.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }

}
