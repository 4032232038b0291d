/*
 * Fetches the tag cloud from the server and replaces the local tag store with it. It runs as a
 * low-priority persistent job in the same group as the upload jobs, so it never runs at the same
 * time as them.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TagList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.TagService;

public class RefreshTagJob extends Job {
    public RefreshTagJob() {
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy(Priority.USERACTIONGROUP));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        TagList tagList= TagService.tag_cloud(GarsalorServiceimpl.getInstance().getDevice());
        // No login check is made here. A non-OK code leaves the local tags untouched, and the job
        // still completes normally.
        if (tagList.code.equals("CODE_OK"))
             Injection.provideDataRepository().tagDataSource.refreshTag(tagList.tags);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
