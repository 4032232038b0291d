/*
 * Deletes one item on the server by its link_id as a persistent job that needs network and runs in
 * the shared user-action group. A non-OK reply throws so the queue retries. On cancel, the
 * deletion is recorded locally through recordDeleteItem, with link_id as both id arguments,
 * whatever the login state.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;

public class DeleteItemJob extends Job {
    private Integer link_id;


    public DeleteItemJob(Integer link_id) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(Priority.USERACTIONGROUP));

        this.link_id = link_id;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {

            // Zero or negative ids are never sent; the job then ends without a request.
            if (link_id > 0) {
                if (!ItemService.removeItem(GarsalorServiceimpl.getInstance().getDevice(), link_id.intValue()).code.equals("CODE_OK")) {
                    throw new Throwable("retry");
                }


            }

        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Injection.provideDataRepository().itemDataSource.recordDeleteItem("item", link_id.longValue(), link_id.longValue());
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
