/*
 * Drives the note editor screen: it loads an existing local item by link id, feeds its title, note
 * HTML and tags to the view, and on save writes the edited content, a derived title, tags and
 * inserted image references back to the local item store. Tags travel as a comma-joined string,
 * with "no_tag" meaning none; processIntent parses that string and setTagList rebuilds it. Images
 * arrive in two ways. A picked file is copied into local storage under a newly generated item url.
 * A remote image is looked up locally first, then downloaded through its source link and cached to
 * disk. Share links and image caching run on an io thread and report back on the main thread
 * through subscriptions registered with addSubscription.
 */
package com.garsalor.diigomodule.ui.note;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.glide.OKHttpManager;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.SrcLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.event.UpdateItemEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class NotePresenter extends MPresenter<NoteContract.View> implements NoteContract.Presenter {

    /**
     * Local item being edited; null for a brand-new note until save() generates one.
     */
    private Item item;

    /**
     * Link id from the intent; 0 means no existing item was passed.
     */
    private int linkId;

    /**
     * Tag names shown by the view; processIntent replaces it with the parsed tags, while
     * setTagList clears and refills the same object.
     */
    private List<String> mTagList = new ArrayList<>();

    /**
     * Sources of images inserted during this editing session, appended to the item's extra string
     * on save.
     */
    private List<String> insertImageList = new ArrayList<>();

    /**
     * Comma-joined tags to store on the item; "no_tag" after the list is set empty, null if never
     * loaded or set.
     */
    private String currentTags;

    private String comma = ",";

    /**
     * Defaults to true when the intent carries no flag.
     */
    private boolean isFromCreate = true;

    private File tempFile;

    public NotePresenter(NoteContract.View view) {
        super(view);

        // The photo target is fixed at construction: an IMG_ prefix, date-time digits and .jpg at
        // the external storage root. Every photo taken through this presenter instance therefore
        // shares one path.
        tempFile = new File(Environment.getExternalStorageDirectory(), filterPhotoFileName());
    }

    // file name for a new photo, based on the current time
    private String filterPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text; the underscore and digits after it come from the
        // pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void processIntent(Intent intent) {
        isFromCreate = intent.getBooleanExtra("ARGS_FROM_CREATE", true);
        linkId = intent.getIntExtra("ARGS_LINK_ID", 0);
        // Only a non-zero id triggers a local lookup; if no item is found, the view gets neither
        // tag setup nor a title.
        if (linkId != 0) {
            item = mDataManager.itemDataSource.loadLocalItem(linkId);

            if (null != item) {

                // Tags stay unset when absent, empty or the "no_tag" marker; the split drops
                // spaces around commas, so "work , home" becomes ["work", "home"].
                if (item.getTags() != null && !"no_tag".equals(item.getTags()) && item.getTags().length() > 0) {
                    mTagList = new ArrayList<>(Arrays.asList(item.getTags().split("\\s*,\\s*")));
                    // Keeping the stored string lets isUpdateTag report no change if the tags are
                    // never edited.
                    currentTags = item.getTags();
                }
                mView.setupTagView();
                mView.setTitleText(item.getTitle());
            }
        } else {
            mView.setupTagView();
        }
    }

    @Override
    public void updateNoteContent() {
        // Content is pushed only when an item was loaded and has note text; a new note keeps the
        // editor empty.
        if (null != item && !TextUtils.isEmpty(item.getNoteContent())) {
            mView.updateNoteContent(item.getNoteContent());
        }
    }

    /**
     * Looks for the image in three places, in order: the cached file for this url, then the cached
     * file of a local item whose extra field matches the url, then a download through the source
     * link. Returns null when all three fail.
     */
    @Override
    public InputStream getGarsalorImageStream(final String itemUrl) {
        // check local file first
        final File temImageFile = FileUtil.getTemImageFile(itemUrl);

        if (FileUtil.isFileExists(temImageFile)) {
            try {
                InputStream is = new FileInputStream(temImageFile);
                return is;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // check local uri img exists
            Item temItem = Injection.provideDataRepository().itemDataSource.loadItemByExtra(itemUrl);
            if (temItem != null) {
                File file = FileUtil.getTemImageFile(temItem.getUrl());
                if (FileUtil.isFileExists(file)) {
                    try {
                        InputStream is = new FileInputStream(file);
                        return is;
                    } catch (FileNotFoundException fe) {
                        fe.printStackTrace();
                    }
                }
            }

            // if there are no local img file , load in network
            SrcLink srcLink = ItemService.loadSrcLink(GarsalorServiceimpl.getInstance().getDevice(), itemUrl);
            if (!TextUtils.isEmpty(srcLink.url)) {
                try {
                    // execute() is synchronous, so this call blocks the calling thread until the
                    // response arrives.
                    Request request = new Request.Builder().url(srcLink.url).get().build();
                    Response response = OKHttpManager.getClient().newCall(request).execute();
                    if (response.code() == 200) {
                        // The body stream is returned open; the caller reads and closes it.
                        InputStream is = response.body().byteStream();

                        // save image in local disk
                        saveGarsalorImage(itemUrl);
                        return is;
                    }
                    // Reached only for non-200 codes; the method then falls through to return
                    // null.
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isFromCreate() {
        return isFromCreate;
    }

    @Override
    public List<String> getTagList() {
        return mTagList;
    }

    @Override
    public void recordInsertImage(String src) {
        if (null == insertImageList) {
            insertImageList = new ArrayList<>();
        }
        // Empty sources are ignored; duplicates are kept.
        if (!TextUtils.isEmpty(src)) {
            insertImageList.add(src);
        }
    }

    @Override
    public void save() {
        // check
        String noteContent = checkNote();

        // An empty editor aborts the save after checkNote's toast, leaving the screen open.
        if (!TextUtils.isEmpty(noteContent)) {
            // check update tag
            boolean isUpdateTag = isUpdateTag();
            if (null == item) {
                // Created here only on the first save of a note that had no item, using the
                // current linkId.
                item = mDataManager.itemDataSource.generateLocalNoteItem(linkId);
            }
            if (null != item) {
                item.setNoteContent(mView.getNoteContent());
                // The title comes from the title field or, if that is blank, from the note text
                // (see checkTitle).
                item.setTitle(checkTitle(mView.getNoteContent()));

                if (isUpdateTag) {
                    // insert or update tag source
                    mDataManager.tagDataSource.insertOrUpdate(mTagList);
                }
                // Stored even when unchanged; null when tags were never loaded or set.
                item.setTags(currentTags);

                // A note without a url gets one from Item.GenerateNote for the current user id.
                if (TextUtils.isEmpty(item.getUrl())) {
                    com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item garsalorItem = com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item.GenerateNote(GarsalorServiceimpl.getInstance().getUserId());
                    item.setUrl(garsalorItem.url);
                }
                // Every saved note is marked starred (1).
                item.setStared(1);
            }
            // update insert images
            if (insertImageList.size() > 0) {
                StringBuilder insertSb = new StringBuilder();
                // New sources go after any existing extra string: existing "a.png" plus inserted
                // [b.png, c.png] gives "a.png,b.png,c.png".
                if (!TextUtils.isEmpty(item.getExtraString())) {
                    insertSb.append(item.getExtraString());
                    insertSb.append(comma);
                }
                int size = insertImageList.size();
                for (int i = 0; i < size; i++) {
                    // A comma goes between entries only, never after the last one.
                    if (i != (size - 1)) {
                        insertSb.append(insertImageList.get(i));
                        insertSb.append(comma);
                    } else {
                        insertSb.append(insertImageList.get(i));
                    }
                }
                item.setExtraString(insertSb.toString());
            }
            // saved to local
            mDataManager.itemDataSource.updateItem(item, true);

            // The update event is posted before the screen closes with a positive result.
            EventBus.getDefault().post(new UpdateItemEvent(item));
            mView.finishActivity(true);
        }
    }

    //if tags has changed
    private boolean isUpdateTag() {
        // If the item is new
        if (null == item) {
            // With no item yet, any tags that were set count as a change.
            return !TextUtils.isEmpty(currentTags);
        } else {
            // When both are present, a change means the strings differ. "a,b" vs "a" is true and
            // "a,b" vs "a,b" is false; order matters, so "b,a" vs "a,b" is also true.
            if (!TextUtils.isEmpty(currentTags) && !TextUtils.isEmpty(item.getTags())) {
                return !currentTags.equals(item.getTags());
            } else if (TextUtils.isEmpty(currentTags)) {
                // Tags cleared or never set count as a change only if the item had tags.
                return !TextUtils.isEmpty(item.getTags());
            } else {
                // Reached only when the item has no tags but new tags exist, so this always
                // returns true.
                return !TextUtils.isEmpty(currentTags);
            }
        }
    }

    // check title
    private String checkTitle(String noteContent) {
        // An explicit title wins; otherwise the note HTML is reduced to plain text.
        if (TextUtils.isEmpty(mView.getTitleText())) {
            String regex = "<br>";
            // Removing <br> before Html.fromHtml keeps line breaks from turning into newlines in
            // the title.
            noteContent = noteContent.replace(regex, "");
            String str = Html.fromHtml(noteContent).toString();

            if (TextUtils.isEmpty(str)) {
                // Text that renders empty falls back to "untitle".
                return "untitle";
            }

            // Longer text is cut to 15 characters: "Hello world, this is a note" becomes "Hello
            // world, th".
            if (str.length() > 15) {
                return str.substring(0, 15);
            } else {
                return str;
            }
        } else {
            return mView.getTitleText();
        }
    }

    // check content of note
    private String checkNote() {
        String noteContent = mView.getNoteContent();
        if (TextUtils.isEmpty(noteContent)) {
            mView.toast("Note content can't be empty.");
            // save() treats this null as the signal to abort.
            return null;
        }
        return noteContent;
    }

    @Override
    public void deleteNote() {
        // Without a loaded or saved item there is nothing to delete, and the screen stays open.
        if (null != item) {
            mDataManager.itemDataSource.deleteItem(item);
            // inform activity the result
            mView.finishActivity(true);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void getShareLink() {
        // Progress is turned on here and turned off in both the success and the error handler.
        mView.showShareProgress(true);
        addSubscription(
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // Runs on an io thread and reads the current item's url, so it relies on
                        // item being set.
                        String rst = mDataManager.itemDataSource.getShareLink(item.getUrl());
                        if (TextUtils.isEmpty(rst)) {
                            // An empty result becomes an error, so the error handler shows the
                            // retry toast.
                            emitter.onError(new Throwable());
                        } else {
                            emitter.onNext(rst);
                            emitter.onComplete();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String rst) {
                                mView.showShareProgress(false);
                                mView.showShareDialog(rst);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mView.toast("Share link generation failed, try again later");
                                mView.showShareProgress(false);
                            }
                        }));

    }

    /**
     * Downloads the image behind url through its source link and writes it to url's cached file on
     * an io thread. Failures are printed and otherwise ignored, and the subscriber does nothing
     * with the result.
     */
    @SuppressLint("CheckResult")
    @Override
    public void saveGarsalorImage(final String url) {
        addSubscription(
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        if (!TextUtils.isEmpty(url)) {
                            SrcLink srcLink = ItemService.loadSrcLink(GarsalorServiceimpl.getInstance().getDevice(), url);
                            // Nothing is fetched when the url is empty or has no source link, but
                            // the stream still completes.
                            if (!TextUtils.isEmpty(srcLink.url)) {
                                // save in local
                                final File saveImageFile = FileUtil.getTemImageFile(url);

                                Request request = new Request.Builder().url(srcLink.url).get().build();
                                Call call = OKHttpManager.getClient().newCall(request);
                                try {
                                    Response response = call.execute();
                                    if (response.code() == 200) {
                                        InputStream is = response.body().byteStream();
                                        // save image in local disk
                                        int len = 0;
                                        byte buffer[] = new byte[2024];
                                        // The whole body is buffered in memory first, so the file
                                        // is written only after a complete read.
                                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                        try {
                                            while ((len = is.read(buffer)) != -1) {
                                                bao.write(buffer, 0, len);
                                            }
                                            bao.flush();
                                            // Closing a ByteArrayOutputStream has no effect, so
                                            // writeTo below still has the bytes.
                                            bao.close();
                                            FileOutputStream fos = new FileOutputStream(saveImageFile);
                                            try {
                                                bao.writeTo(fos);
                                            } finally {
                                                fos.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Closes the response for 200 and for every other code.
                                    response.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        // A placeholder value is emitted so the chain completes; the consumers
                        // below ignore it.
                        emitter.onNext(" ");
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String value) {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        }));
    }

    @Override
    public String getSourceLink(String itemUrl) {
        // Calls the service on the caller's thread and maps an empty source url to null.
        SrcLink srcLink = ItemService.loadSrcLink(GarsalorServiceimpl.getInstance().getDevice(), itemUrl);
        if (!TextUtils.isEmpty(srcLink.url)) {
            return srcLink.url;
        }
        return null;
    }

    @Override
    public int getLinkId() {
        // Returns -1 while no item is loaded or generated; otherwise it returns the intent's link
        // id, which is 0 for a note generated without one.
        if (null == item) {
            return -1;
        } else {
            return linkId;
        }
    }

    @Override
    public String itemType() {
        return null;
    }

    @Override
    public String getCurrentTags() {
        return currentTags;
    }

    @Override
    public void setTagList(List<String> tags) {
        // Clears and refills the same list object, so a reference obtained from getTagList sees
        // the new tags.
        mTagList.clear();
        if (!ListUtil.isEmpty(tags)) {
            mTagList.addAll(tags);
        }
        // Built from the argument, so an empty or null list stores "no_tag".
        currentTags = generateTagData(tags);
        mView.setupTagView();
    }

    @Override
    public File getTempFile() {
        return tempFile;
    }

    @Override
    public void uploadImage(File file) {
        String fileName = file.getName();

        // generate note item
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item garsalorItem = com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item.GenerateImage(GarsalorServiceimpl.getInstance().getUserId());

        // save as image
        File saveImageFile = FileUtil.getTemImageFile(garsalorItem.url);
        // The picked file is copied under a path keyed by the new image url. Only if the copy
        // succeeds is a local image_attachment item recorded and the image inserted into the
        // editor, so a failed copy changes nothing.
        if (null != saveImageFile && FileUtil.saveFile(file, saveImageFile)) {
            mDataManager.itemDataSource.addItem(garsalorItem.url, fileName, "image_attachment", saveImageFile.getPath());
            mView.insertImage(garsalorItem.url, fileName);
        }
    }

    @Override
    public List<String> getTagCloud() {
        return null;
    }

    @Override
    public List<String> loadTagCloud() {
        return null;
    }

    /**
     * Joins tags with commas, so ["work", "home"] becomes "work,home"; a null or empty list
     * becomes "no_tag", the marker processIntent skips when parsing.
     */
    private String generateTagData(List<String> tagList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!ListUtil.isEmpty(tagList)) {
            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                // remove last ","
                if (i != (size - 1)) {
                    stringBuilder.append(tagList.get(i));
                    stringBuilder.append(comma);
                } else {
                    stringBuilder.append(tagList.get(i));
                }
            }
        } else {
            stringBuilder.append("no_tag");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean addTag(String s) {
        return false;
    }
}
