/*
 * Uploads one locally created item, found by its URL, as a persistent job that needs network and
 * runs in the shared user-action group. onRun acts only on items whose link_id is below zero. It
 * builds a network Item from the local row and dispatches on the item type. Notes get references
 * to other items replaced before createNote. Images and PDFs are read whole from their prepared
 * upload path and sent through createFile. Bookmarks get a fetched title when theirs is missing.
 * dealwithcallback then stores the server link_id, clears the pending flags, notifies the list
 * through EventBus and queues follow-up share jobs. Failure replies throw so the queue retries.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.SrcLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddItemJob extends Job {
    /**
     * Key used to reload the item in onRun, in onCancel and when deciding a retry.
     */
    private String url;
    private long actionId;
    /**
     * Set only in the bookmark branch. dealwithcallback writes it onto the freshly reloaded row
     * when it is non-empty.
     */
    private String title;


    public AddItemJob(String url, long actionId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(Priority.USERACTIONGROUP));
        this.actionId = actionId;
        this.url = url;

    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {

            Item item = Injection.provideDataRepository().itemDataSource.loadItemBy(url);
            // Only items with a negative link_id are uploaded. A missing row, or one that already
            // has a server id, ends the job without a request.
            if (item != null && item.getLink_id() < 0) {
                com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item srvItem = new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item();
                srvItem.created_at_utc = item.getCreateTime();
                srvItem.item_type = item.getItemType();
                srvItem.title = item.getTitle();
                if (item.getMode() != null)
                    srvItem.mode = item.getMode();
                else
                    srvItem.mode = 2;

                // Defaults for every type: readed is 1, and null note text or tags become empty
                // strings. The note and bookmark branches replace readed with the starred flag.
                srvItem.readed = 1;
                srvItem.note_content = item.getNoteContent() != null ? item.getNoteContent() : "";
                srvItem.tags = item.getTags() != null ? item.getTags() : "";
                // Notes and image attachments send no description, so desc keeps the network
                // model's default.
                if (!item.getItemType().equals("note") && !item.getItemType().equals("image_attachment")) {
                    srvItem.desc = item.getDescripton();
                }

                // An item type that matches no case ends the job without uploading or flagging the
                // item.
                switch (item.getItemType()) {
                    case "note":
                    {
                        srvItem.readed = item.getStared();
                        srvItem.note_content = item.getNoteContent() != null ? item.getNoteContent() : "";
                        srvItem.url = item.getUrl();
                        //用关联item的extraString替换笔记内容中的引用
                        if (!TextUtils.isEmpty(item.getExtraString())) {
                            // Splits extraString on commas with surrounding whitespace: for
                            // example, "u1 , u2" gives u1 and u2. Each piece is loaded as an item
                            // key, and if that item has its own extraString, every occurrence of
                            // the piece in the note text is replaced by it.
                            ArrayList<String> urls = new ArrayList<String>(Arrays.asList(item.getExtraString().split("\\s*,\\s*")));
                            for (String rdoc : urls) {
                                if (!TextUtils.isEmpty(rdoc)) {
                                    Item rdocItem = Injection.provideDataRepository().itemDataSource.loadItemBy(rdoc);
                                    if (rdocItem != null && !TextUtils.isEmpty(rdocItem.getExtraString())) {
                                srvItem.note_content = srvItem.note_content.replace(rdoc, rdocItem.getExtraString());
                                    }
                                }
                            }
                        }
                        Result4Create result_note = ItemService.createNote(GarsalorServiceimpl.getInstance().getDevice(), srvItem);
                        dealwithcallback(result_note,item);
                        break;
                    }
                    case "image":
                    case "image_attachment":
                    {
                        srvItem.url = item.getUrl();
                        String localPath =item.getPrepareuploadpath();
                        // A missing file makes FileInputStream throw out of onRun, which the queue
                        // treats like any failure and reruns.
                        File file = new File(localPath);
                        FileInputStream fis =
                                new FileInputStream(file);
                        FileChannel fc = fis.getChannel();
                        long fsize = fc.size();
                        //在30M内
                        if ((fsize < Priority.UPLOADFILESIZE) && (fsize > 0)) {
                            // The whole file goes into one heap buffer. The size check keeps it
                            // between 1 byte and just under 30 MB, so the int cast cannot
                            // overflow.
                            ByteBuffer byteBuffer = ByteBuffer.allocate((int) fsize);
                            fc.read(byteBuffer);
                            ((Buffer) byteBuffer).flip();
                            // The MIME type is fixed as image/jpg for both image and
                            // image_attachment, whatever the file's real format.
                            Result4Create result_create = ItemService.createFile(GarsalorServiceimpl.getInstance().getDevice(), srvItem, item.getTitle(), "image/jpg", byteBuffer);
                            fc.close();
                            dealwithcallback(result_create,item);
                        } else {
                            // Files of zero bytes or of 30 MB and more are skipped. The job then
                            // completes without uploading and without retrying.
                            fc.close();
                        }
                        break;
                    }
                    case "pdf":
                    {
                        srvItem.url = item.getUrl();
                        String localPath = item.getPrepareuploadpath();
                        File file = new File(localPath);
                        FileInputStream fis =
                                new FileInputStream(file);
                        FileChannel fc = fis.getChannel();
                        long fsize = fc.size();
                        //在30M内
                        if ((fsize < Priority.UPLOADFILESIZE) && (fsize > 0)) {
                            // Same size rule and single-buffer read as the image branch, sent with
                            // the PDF MIME type.
                            ByteBuffer byteBuffer = ByteBuffer.allocate((int) fsize);
                            fc.read(byteBuffer);
                            ((Buffer) byteBuffer).flip();
                            Result4Create result_create = ItemService.createFile(GarsalorServiceimpl.getInstance().getDevice(), srvItem, item.getTitle(), "application/pdf", byteBuffer);
                            fc.close();
                            dealwithcallback(result_create,item);
                        } else {
                            fc.close();
                        }
                        break;
                    }
                    case "bookmark":
                    {
                        srvItem.readed = item.getStared();
                        srvItem.url = item.getUrl();

                        // A title counts as missing when it is empty, the literal untitled, or
                        // equal to the URL. For example, a bookmark titled with its own URL
                        // triggers tryGetTitle, which falls back to the URL if nothing is found.
                        if (TextUtils.isEmpty(item.getTitle()) || "untitled".equals(item.getTitle()) || item.getUrl().equals(item.getTitle())) {
                            title = Injection.provideDataRepository().itemDataSource.tryGetTitle(item.getUrl());
                            if (TextUtils.isEmpty(title)) {
                                //那么如果无法获取到title，那么就还用url作为title。
                                title = item.getUrl();
                            }
                            srvItem.title = title;
                            item.setTitle(title);
                        }
                        Result4Create result_create = ItemService.createBookmark(GarsalorServiceimpl.getInstance().getDevice(), srvItem);
                        dealwithcallback(result_create,item);
                    }

                }

            }

        }
    }


    /**
     * On CODE_OK this reloads the row by URL, so edits made during the upload are kept, then
     * stores the server link_id and fetched title. It clears actionId and the need-sync flag,
     * saves the row and posts an UpdateListItemEvent. It then queues one ShareToOutlinerJob per
     * outliner id and one ShareToTeamJob for all group names. Any other code throws, so the queue
     * reruns the whole of onRun, including the upload.
     */
    private void dealwithcallback( Result4Create result_create,Item item) throws Throwable{
        if (result_create.code.equals("CODE_OK")) {

            //从数据库重新读取item
            Item dbitem = Injection.provideDataRepository().itemDataSource.loadItemBy(item.getUrl());
            dbitem.setLink_id(result_create.link_id.longValue());
            if (!TextUtils.isEmpty(title))
                dbitem.setTitle(title);


            dbitem.setActionId(0); //需要清零
            dbitem.setIsNeedSync(false);

            Injection.provideDataRepository().itemDataSource.updateLocalItem(dbitem, true);

            //通知列表更新该item
            EventBus.getDefault().post(new UpdateListItemEvent(dbitem.getUrl()));

            if (!TextUtils.isEmpty(dbitem.getOutlinerIds())) {   //get outliner ids from database
                // Outliner ids are stored as one comma-separated string: for example, "12, 34"
                // queues two jobs for the new link_id.
                List<String> list = Arrays.asList(dbitem.getOutlinerIds().split("\\s*,\\s*"));
                if (list.size() > 0) {
                    for (String linerIdStr : list) {

                        try {
                            // A non-numeric piece throws NumberFormatException, which is printed
                            // and skipped so the remaining ids are still queued.
                            Integer linerId = Integer.valueOf(linerIdStr);
                            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(new ShareToOutlinerJob(linerId, dbitem.getLink_id().intValue()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(dbitem.getGroupNames())) {
                List<String> list = Arrays.asList(dbitem.getGroupNames().split("\\s*,\\s*"));
                LogUtil.d("item.getGroup names", item.getGroupNames());

                if (!ListUtil.isEmpty(list)) {
                    Integer id = dbitem.getLink_id().intValue();
                    // All group names go into a single ShareToTeamJob carrying the new link_id.
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(new ShareToTeamJob(list, id));
                }
            }
            // Image attachments also fetch a permanent link and keep it in extraString, then save
            // the row a second time. This is the value the note branch substitutes for references
            // to this item's URL.
            if (dbitem.getItemType().equals("image_attachment")) {
                SrcLink rtlink = ItemService.load_permanent_link(GarsalorServiceimpl.getInstance().getDevice(), String.valueOf(dbitem.getLink_id()));
                if (!TextUtils.isEmpty(rtlink.url)) {
                    dbitem.setExtraString(rtlink.url);
                }
                Injection.provideDataRepository().itemDataSource.updateLocalItem(dbitem, true);
            }


        } else {  //结果不成功，需要retry
            throw new Throwable("retry");
        }
    }


    /**
     * Flags the item cancelled when the queue gives up on it, but only while logged in.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            Item item = Injection.provideDataRepository().itemDataSource.loadItemBy(url);
            if (item != null) {
                Injection.provideDataRepository().itemDataSource.setItemCancel(item);
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // While logged in, failures are retried after 3 seconds, and an image upload drops to LOW
        // priority for its reruns. Once logged out, retrying stops, and onCancel then finds no
        // login and leaves the item unflagged.
        RetryConstraint constraint = new RetryConstraint(true);
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            constraint.setNewDelayInMs(3000L);
            Item item = Injection.provideDataRepository().itemDataSource.loadItemBy(url);
            if (item != null && "image".equals(item.getItemType()))
                constraint.setNewPriority(Priority.LOW);
        } else {
            constraint.setRetry(false);
        }


        return constraint;
    }


    @Override
    protected int getRetryLimit() {
        return Priority.DEFAULT_JOB_RETRY_COUNT;
    }
}
