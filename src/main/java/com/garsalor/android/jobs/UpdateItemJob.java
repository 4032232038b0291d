/*
 * Sends a locally changed bookmark item to the server through the job queue, with the same
 * persistence, network requirement, group and retry policy as the annotation job. onRun loads the
 * item by its URL and copies its fields into a REST item, substituting empty strings for null text
 * fields. For note items it also rewrites image references in the note body before calling
 * updateBookmark. A non-OK result throws so the queue retries. Success clears the action id and
 * sync flag only if the stored item still carries this job's action id. onCancel marks the item
 * cancelled when the queue cancels the job.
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
import com.garsalor.rest.service.ItemService;

import dao.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateItemJob extends Job {
    /**
     * Action id of the local change this job was queued for, compared after upload so a newer
     * pending change is not cleared.
     */
    private long actionId;
    private String url;

    public UpdateItemJob(String url, long actionId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));

        this.actionId = actionId;
        this.url = url;
    }

    @Override
    public void onAdded() {
        LogUtil.v("test", "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        // Not logged in, or no local item for the URL: the job finishes without contacting the
        // server and without a retry.
        if (!Garsalor.getInstance().isLoginGarsalor(false))
            return;
        Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
        if (item == null)
            return;
        com.garsalor.rest.model.Item mItem = new com.garsalor.rest.model.Item();
        mItem.tags = item.getTags() != null ? item.getTags() : "";
        mItem.link_id = item.getLink_id().intValue();
        mItem.updated_at_utc = item.getUpdateTime();
        mItem.item_type = item.getItemType();
        mItem.title = item.getTitle();
        mItem.mode = item.getMode();
        mItem.readed = item.getStared();
        mItem.desc = item.getDescripton() != null ? item.getDescripton() : "";
        mItem.note_content = item.getNoteContent() != null ? item.getNoteContent() : "";
        // For notes, the extra string is a comma-separated list of image URLs; the regex also
        // strips whitespace around commas, so "a.png , b.png" yields "a.png" and "b.png".
        if (item.getItemType().equals("note") && !TextUtils.isEmpty(item.getExtraString())) {
            List<String> images = new ArrayList<String>(Arrays.asList(item.getExtraString().split("\\s*,\\s*")));
            for (String imageUrl : images) {
                // Empty entries, such as the leading one produced by ",a.png", are skipped.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Item imageItem = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(imageUrl);
                    if (imageItem != null && !TextUtils.isEmpty(imageItem.getExtraString())) {
                        // Every occurrence of the image URL in the note body is replaced by the
                        // extra string of the image's own local item, but only when that item
                        // exists and its extra string is non-empty.
                        mItem.note_content = mItem.note_content.replace(imageUrl, imageItem.getExtraString());
                    }
                }
            }
        }

        Result result = ItemService.updateBookmark(Garsalor.getInstance().getDevice(), mItem);
        LogUtil.v("test23", result.msg + result.code + actionId + "utc:" + item.getUpdateTime());
        if (!result.code.equals("CODE_OK")) {
            // Throwing sends control to shouldReRunOnThrowable, which always requests another run
            // up to getRetryLimit.
            throw new Throwable("retry");
        } else {
            // The item is reloaded because a newer local edit may have changed its action id while
            // the request was running. In that case the sync flags stay set for the later job.
            Item localItem = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(item.getUrl());
            if (localItem != null) {
                LogUtil.v("test24", result.code + actionId + localItem.getActionId());
                if (localItem.getActionId().intValue() == actionId) {
                    localItem.setActionId(0);
                    localItem.setIsNeedSync(false);
                    Garsalor.getInstance().getDataManager().itemDataSource.updateLocalItem(localItem,false);
                }
            }
        }
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (!Garsalor.getInstance().isLoginGarsalor(false))
            return;
        // Runs when the queue cancels the job, for example after the retry limit is reached.
        Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
        if (item != null) {
            Garsalor.getInstance().getDataManager().itemDataSource.setItemCancel(item);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }
}
