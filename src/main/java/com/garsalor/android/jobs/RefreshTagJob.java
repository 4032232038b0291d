/*
 * Fetches the server's tag cloud and passes its tags to refreshTag for the local tag store. The
 * job runs at low priority in the shared local-action group, after pending MID jobs.
 */
package com.garsalor.android.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Garsalor;
import com.garsalor.rest.model.TagList;
import com.garsalor.rest.service.TagService;

public class RefreshTagJob extends Job {

    public RefreshTagJob() {
        // Priority.LOW lets item and annotation jobs queued at MID be picked first.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy("user_localAction_group"));

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Unlike most jobs here, this one makes no login check before calling the server.
        TagList tagList = TagService.tag_cloud(Garsalor.getInstance().getDevice());
        // A non-OK code throws nothing, so the job simply ends and is not retried.
        if (tagList.code.equals("CODE_OK")) {
            Garsalor.getInstance().getDataManager().tagDataSource.refreshTag(tagList.tags);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // getRetryLimit is not overridden here, so the library's default limit applies to any
        // rerun.
        return null;
    }


}
