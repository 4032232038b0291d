/*
 * Uploads one locally saved item to the server as a queued job, records the returned link id
 * locally and queues follow-up share jobs. onRun reloads the item by url, copies its fields into a
 * REST model and chooses the create call by item type: bookmark, note, or image file.
 * dealwithcallback then handles the response for each uploaded type. It writes the link id back,
 * queues a ShareToOutlinerJob per outliner id and one ShareToTeamJob, and stores a permanent link
 * for image attachments. A non-OK response throws. While the user is logged in,
 * shouldReRunOnThrowable retries after 3 seconds; onCancel marks the item cancelled.
 */
package com.garsalor.android.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Result4Create;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.rest.service.ItemService;
import com.google.gson.Gson;

import dao.Item;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddItemJob extends Job {
    /**
     * Key used to load the local item, in onRun, onCancel and shouldReRunOnThrowable.
     */
    private String url;
    private long actionId;
    /**
     * Set only when an untitled bookmark gets a fetched title. dealwithcallback copies it onto its
     * freshly loaded item, because the setTitle call in onRun changes only the in-memory copy.
     */
    private String title;

    public AddItemJob(String url, long actionId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("user_localAction_group"));
        this.actionId = actionId;
        this.url = url;
    }

    @Override
    public void onAdded() {
    }

    // called on a background thread
    @Override
    public void onRun() throws Throwable {
        LogUtil.v("test", "AddItemJob");
        if (Garsalor.getInstance().isLoginGarsalor(false)) {

            Item localItem = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
            if (localItem != null) {
                com.garsalor.rest.model.Item item = new com.garsalor.rest.model.Item();
                item.created_at_utc = localItem.getCreateTime();
                item.item_type = localItem.getItemType();
                item.title = localItem.getTitle();
                // When no mode is stored, 2 is sent.
                if(localItem.getMode()!=null) {
                    item.mode = localItem.getMode();
                }else {
                    item.mode = 2;
                }
                // Every type sends 1 here, except notes, which replace it with their starred flag
                // below.
                item.readed = 1;
                item.note_content = localItem.getNoteContent() != null ? localItem.getNoteContent() : "";
                item.tags = localItem.getTags() != null ? localItem.getTags() : "";
                // A description is sent for bookmarks and images, but not for notes or image
                // attachments.
                if (!localItem.getItemType().equals("note") && !localItem.getItemType().equals("image_attachment")) {
                    item.desc = localItem.getDescripton();
                }
                Result4Create result4Create;
                List<String> images = null;
                switch (localItem.getItemType()) {
                    case "bookmark":
                        item.url = localItem.getUrl();
                        // An empty title is filled from readContentSource for the url before the
                        // bookmark is created.
                        if (TextUtils.isEmpty(localItem.getTitle())) {
                            title = Garsalor.getInstance().getDataManager().readContentSource.tryGetTitle(localItem.getUrl());
                            item.title = title;
                            localItem.setTitle(title);
                        }
                        result4Create = ItemService.createBookmark(Garsalor.getInstance().getDevice(), item);
                        dealwithcallback(result4Create, localItem);
                        break;
                    case "note":
                        item.readed = localItem.getStared();
                        item.note_content = localItem.getNoteContent() != null ? localItem.getNoteContent() : "";
                        item.url = localItem.getUrl();

                        // replace local image references in the note with their uploaded urls
                        if (!TextUtils.isEmpty(localItem.getExtraString())) {
                            // The extra string is a comma list with optional spaces, so "a.jpg ,
                            // b.jpg" gives ["a.jpg", "b.jpg"]. Each entry is the url of a local
                            // image item whose extra string holds its uploaded link.
                            images = new ArrayList<>(Arrays.asList(localItem.getExtraString().split("\\s*,\\s*")));
                            for (String imageUrl : images) {
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    Item imageItem = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(imageUrl);
                                    if (imageItem != null) {
                                        if (!TextUtils.isEmpty(imageItem.getExtraString())) {
                                            // Every occurrence of the local reference is replaced.
                                            // An image item with an empty extra string leaves its
                                            // reference unchanged in the note.
                                            item.note_content = item.note_content.replace(imageUrl, imageItem.getExtraString());
                                        }
                                    }
                                }
                            }
                        }
                        result4Create = ItemService.createNote(Garsalor.getInstance().getDevice(), item);
                        dealwithcallback(result4Create, localItem);
                        break;
                    case "image_attachment":
                    case "image":
                        item.url = localItem.getUrl();
                        // If the file at the prepared path is missing, FileInputStream throws
                        // FileNotFoundException, and the job takes the retry path.
                        String temFilePath = localItem.getPrepareuploadpath();
                        File file = new File(temFilePath);
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            FileChannel readChannel = inputStream.getChannel();
                            long contentSize = readChannel.size();

                            // Only files larger than 0 and smaller than 31457280 bytes are
                            // uploaded. Otherwise the job ends normally, with no upload and no
                            // local update.
                            if (contentSize < 31457280 && contentSize > 0) {
                                // The whole file goes into one buffer; the int cast cannot
                                // overflow because of the size check above.
                                ByteBuffer reader = ByteBuffer.allocate((int) contentSize);
                                readChannel.read(reader);
                                // flip sets the limit to the bytes read and the position to 0, so
                                // createFile reads the data from the start.
                                reader.flip();
                                result4Create = ItemService.createFile(Garsalor.getInstance().getDevice(), item, localItem.getTitle(), "image/jpg", reader);
                                LogUtil.v("Result4Create", result4Create.code + result4Create.to_json());
                                dealwithcallback(result4Create, localItem);
                            }
                        } finally {
                            // Closing the stream also closes the channel obtained from it.
                            inputStream.close();
                        }
                        break;
                    // Pdf items and unknown types send nothing, and the job completes.
                    case "pdf":
                        break;
                }


            }
        }
    }

    /**
     * Handles a create response. On CODE_OK it reloads the item by url and stores the link id, the
     * fetched title, and a cleared action id if no newer action has replaced it. It then queues
     * the share jobs. Any other code throws so the job reruns.
     */
    private void dealwithcallback(Result4Create result4Create, Item i) throws Throwable {
        if (result4Create.code.equals("CODE_OK")) {
            Item item1 = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(i.getUrl());
            item1.setLink_id(result4Create.link_id.longValue());
            if (!TextUtils.isEmpty(title)) {
                item1.setTitle(title);
            }
            // Example: a job queued for action 7 clears the action id and sync flag only if the
            // item is still at action 7.
            if (item1.getActionId().intValue() == actionId) {
                item1.setActionId(0);
                item1.setIsNeedSync(false);
            }

            Garsalor.getInstance().getDataManager().itemDataSource.updateLocalItem(item1, true);

            // Outliner shares need the link id, so they are queued only after it has been saved.
            if (!TextUtils.isEmpty(item1.getOutlinerIds())) {

                List<String> outlinerIds = Arrays.asList(item1.getOutlinerIds().split("\\s*,\\s*"));
                if (outlinerIds.size() > 0) {
                    for (String outliner : outlinerIds) {
                        try {
                            // A non-numeric entry throws NumberFormatException, which is caught so
                            // the other ids are still queued. For example, "12, x, 7" queues jobs
                            // for 12 and 7.
                            Integer outlinerid = Integer.valueOf(outliner);
                            Garsalor.getInstance().getJobManager().addJobInBackground(new ShareToOutlinerJob(outlinerid, item1.getLink_id().intValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(item1.getGroupNames())) {

                // All group names go into a single ShareToTeamJob.
                List<String> groupNames = Arrays.asList(item1.getGroupNames().split("\\s*,\\s*"));
                LogUtil.d("item.getGroup names", i.getGroupNames());
                if (!ListUtil.isEmpty(groupNames)) {
                    Garsalor.getInstance().getJobManager().addJobInBackground(new ShareToTeamJob(groupNames, item1.getLink_id().intValue()));
                }
            }
            // Image attachments get a permanent link, which is saved in the extra string. The note
            // upload later uses it to replace local image references.
            if (item1.getItemType().equals("image_attachment")) {
                SrcLink srcLink = ItemService.load_permanent_link(Garsalor.getInstance().getDevice(), String.valueOf(item1.getLink_id()));
                if (!TextUtils.isEmpty(srcLink.url)) {
                    item1.setExtraString(srcLink.url);
                }
                // A second save is needed because the extra string changed after the first update.
                Garsalor.getInstance().getDataManager().itemDataSource.updateLocalItem(item1, true);
            }
        } else {
            LogUtil.d("result", new Gson().toJson(result4Create));

            // The throw sends the job to shouldReRunOnThrowable.
            throw new Throwable("retry");
        }
    }

    /**
     * When retries end or are refused, the local item is marked cancelled, but only while the user
     * is logged in.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtil.v("test", "onCancel");
        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
            if (item != null) {
                Garsalor.getInstance().getDataManager().itemDataSource.setItemCancel(item);
            }
        }
    }

    // 在调用 onRun()的时候 发生异常 才会去调用它
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {

        // By default the job retries after 3 seconds. Image items drop to Priority.LOW, so
        // higher-priority jobs are picked before them.
        RetryConstraint retryConstraint = new RetryConstraint(true);
        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            retryConstraint.setNewDelayInMs(3000L);
            Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
            if (item != null && "image".equals(item.getItemType())) {
                retryConstraint.setNewPriority(Priority.LOW);
            }
        } else {
            // When the user is logged out, no retry is made. onCancel then also finds the user
            // logged out and leaves the local item as it is.
            retryConstraint.setRetry(false);
        }

        return retryConstraint;

    }

    @Override
    protected int getRetryLimit() {
        return Config.DEFAULT_JOB_RETRY_COUNT;
    }
}
