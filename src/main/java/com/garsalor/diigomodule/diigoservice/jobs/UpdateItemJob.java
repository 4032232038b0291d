/*
 * Uploads the local edits of one bookmark or note, looked up by URL, to the server as a persisted,
 * network-bound job in the "user_localAction_group" queue group. onRun returns at once when the
 * user is not logged in. Otherwise it builds a network Item from the stored fields and, for notes,
 * swaps each linked URL inside the note text for that linked item's extra string. After a
 * "CODE_OK" reply it reloads the item, clears its action id and sync flag when the id still
 * matches this job's, and posts UpdateListItemEvent; any other code throws so the job is retried.
 * On cancel the item is passed to setItemCancel.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class UpdateItemJob extends Job {
	/**
	 * Marks the local change this job uploads. It must still equal the item's stored action id for
	 * the sync flag to be cleared.
	 */
	private long actionId = 0;
	private String url;
    public UpdateItemJob(String url,long actionId) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.actionId = actionId;
        this.url = url;
    }



    @Override
    public void onAdded() {

        
    }

    @Override
    public void onRun() throws Throwable {
    	if(!GarsalorServiceimpl.getInstance().isLoginGarsalor()){
    		return;
    	}
    	Item bookItem = Injection.provideDataRepository().itemDataSource.loadItemBy(url);
    	if(bookItem != null){
    		com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item item =
    				new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item();
    		// Null tags, description and note content are sent as empty strings; title and mode
    		// are sent as they are stored.
    		item.tags = bookItem.getTags() == null ? "" : bookItem.getTags();
    		item.link_id = bookItem.getLink_id().intValue();
    		item.updated_at_utc = bookItem.getUpdateTime();
    		item.item_type = bookItem.getItemType();
    		item.title = bookItem.getTitle();
    		item.mode = bookItem.getMode();
    		item.readed = bookItem.getStared();
    		item.desc = bookItem.getDescripton() == null ? "" : bookItem.getDescripton();
            item.note_content = bookItem.getNoteContent() == null ? "" : bookItem.getNoteContent();
            // getItemType() must not be null here, since equals is called on it.
            if(bookItem.getItemType().equals("note") && !TextUtils.isEmpty(bookItem.getExtraString())) {
                // Splits on commas with optional whitespace around them: "a , b,c" gives
                // ["a","b","c"]. Empty parts are skipped below.
                String[] itemUrls = bookItem.getExtraString().split("\\s*,\\s*");
                ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(itemUrls));
                for(String urlTmp:arrayList) {
                    if(!TextUtils.isEmpty(urlTmp)) {
                        Item tmpItem = Injection.provideDataRepository().itemDataSource.loadItemBy(urlTmp);
                        if(tmpItem != null && !TextUtils.isEmpty(tmpItem.getExtraString())) {
                            // Replaces every occurrence of the URL text in the note with the
                            // linked item's extra string. If the linked item is missing or has no
                            // extra string, its URL stays in the text unchanged.
                            item.note_content = item.note_content.replace(urlTmp,tmpItem.getExtraString());
                        }
                    }
                }

            }
    		
	        if(ItemService.updateBookmark(GarsalorServiceimpl.getInstance().getDevice(),  item).code.equals("CODE_OK")){
	        	// Reloaded by the stored item's URL after the request, to get the newest local
	        	// state.
	        	Item lastLocalItem= Injection.provideDataRepository().itemDataSource.loadItemBy(bookItem.getUrl());
	        	if(lastLocalItem != null){
	        		// A newer local edit carries a different action id, so in that case the item
	        		// stays marked for sync.
	        		if(lastLocalItem.getActionId().intValue() == actionId){
	        			lastLocalItem.setActionId(0);
                        lastLocalItem.setIsNeedSync(false);
                        Injection.provideDataRepository().itemDataSource.updateLocalItem(lastLocalItem,false);
	        		}
	        		// Posted for any reloaded item, whether or not its flags were cleared.
	        		EventBus.getDefault().post(new UpdateListItemEvent(lastLocalItem.getUrl()));

	        	}
	        }else{
	            throw new Throwable("retry");
	        }

	    }
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    	// When the user is logged out, cancellation leaves the item as it is.
    	if(!GarsalorServiceimpl.getInstance().isLoginGarsalor()){
    		return;
    	}
    	Item item = Injection.provideDataRepository().itemDataSource.loadItemBy(url);
    	if(item != null){
    		Injection.provideDataRepository().itemDataSource.setItemCancel(item);
    	}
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
