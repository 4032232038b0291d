/*
 * Pushes the local edits of one annotation, found by its MD5 key, to the server as a persisted,
 * network-bound job in the "user_localAction_group" queue group. onRun does nothing when the user
 * is not logged in. Otherwise it copies the local annotation's extra data, update time, link id,
 * id and inline comment into a network Annotation and sends it. On success it clears the local
 * pending action id only if that id still equals the one the job was created with; on failure it
 * throws to get a retry. When the job is cancelled, the local annotation is passed to
 * setAnnotationCancel.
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
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.AnnotationService;

public class UpdateAnnotationJob extends Job {
	private String annMd5;
	/**
	 * Marks the local change this job uploads. It is compared after the upload to tell whether a
	 * newer edit arrived in the meantime.
	 */
	private long actionId;
    public UpdateAnnotationJob(String annMd5,long actionId) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.actionId = actionId;
        this.annMd5 = annMd5;
    }



    @Override
    public void onAdded() {

        
    }

    @Override
    public void onRun() throws Throwable {
    	if(!GarsalorServiceimpl.getInstance().isLoginGarsalor()){
    		return;
    	}
    	Annotation localAnnotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
    	// If no local annotation is found, the job ends as done without sending a request.
    	if(localAnnotation != null){
    		Item _item = localAnnotation.getItem();
    		com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation netAnn = 
    				new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation();
    		netAnn.extra = localAnnotation.getExtra();
    		netAnn.updated_at_utc = localAnnotation.getUpdateTime();
    		// getItem() is used without a null check, so the annotation must already have its item
    		// attached.
    		netAnn.link_id = _item.getLink_id().intValue();
    		netAnn.id = localAnnotation.getAnnId().intValue();
    		// A null inline comment is sent as an empty string.
    		netAnn.inline_comment = localAnnotation.getInlineContent() == null ? "" : localAnnotation.getInlineContent();
    		
            if(AnnotationService.updateAnnotation(GarsalorServiceimpl.getInstance().getDevice(),  netAnn).code.equals("CODE_OK")){
            	// Reloaded after the request because the annotation may have been edited while it
            	// was in flight. Example: a job created with actionId 5, then a new edit sets the
            	// stored id to 6; the check fails and the id is left for the later change.
            	Annotation localAnn = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
            	if(localAnn != null && localAnn.getActionId().intValue() == actionId){
            		localAnn.setActionId(0);
            		Injection.provideDataRepository().annotationDataSource.updateLocalAnnotation(localAnn,false);
            	}
            }else{
                throw new Throwable("retry");
            }
    	}
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    	// When the user is not logged in, the cancelled annotation is left untouched.
    	if(!GarsalorServiceimpl.getInstance().isLoginGarsalor()){
    		return;
    	}
    	Annotation localAnnotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
    	if(localAnnotation != null)
    		Injection.provideDataRepository().annotationDataSource.setAnnotationCancel(localAnnotation);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(
            Throwable throwable,
            int runCount,
            int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
