/*
 * Backs the note editor screen by loading a locally stored note item by link id, keeping its tags
 * and newly inserted image URLs, and writing content, title, tags and image list back to that item
 * on save. Note images are served from a local temp file, from a related item's file, or
 * downloaded over the network; a download also starts a background copy to the temp file so the
 * next lookup finds it locally. Tags travel as one comma-joined string (`currentTags`) plus a
 * parsed list (`mTagList`). `processIntent` must run first, because `save`, `getShareLink`,
 * `deleteNote` and `getLinkId` depend on the `item` and `linkId` it sets.
 */
package com.garsalor.android.ui.note;

import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.glide.OKHttpManager;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.rest.service.ItemService;

import dao.Item;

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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NotePresenter extends MPresenter<NoteContract.View, Garsalor> implements NoteContract.Presenter {
    /**
     * Local note item; stays null until `processIntent` finds one or `save` generates one.
     */
    private Item item;
    /**
     * Link id from the intent; 0 means no link was passed.
     */
    private int linkId;
    //用于接收存入Item的extraString字段中。
    //该变量每次赋值前需做判空处理,（防止insertImageList被置空）
    private List<String> insertImageList = new ArrayList<>();
    //属于数组中逗号的标志
    private String comma = ",";
    /**
     * Read from the intent extra, defaulting to true when the extra is absent.
     */
    private boolean isFromCreate = true;
    private List<String> mTagList = new ArrayList<>();
    /**
     * Camera or picker target file on external storage, named once when the presenter is built.
     */
    private File tempFile;
    //记录当前添加的标签
    private String currentTags;

    public NotePresenter(NoteContract.View view, Garsalor app) {
        super(view, app);
        tempFile = new File(Environment.getExternalStorageDirectory(), filterPhotoFileName());
    }

    /**
     * Builds a name of the form "IMG_" plus year, month and day, an underscore, hour, minute and
     * second, then ".jpg"; the quoted IMG in the pattern is copied literally.
     */
    private String filterPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void processIntent(Intent intent) {
        // Both extras have defaults, so a bare intent opens as a new note with no link.
        isFromCreate = intent.getBooleanExtra("ARGS_FROM_CREATE", true);
        linkId = intent.getIntExtra("ARGS_LINK_ID", 0);
        // With a link id, the note is looked up locally; if nothing is found, `item` stays null
        // and the tag view is not set up here.
        if (linkId != 0) {
            //在线且本地有笔记
            item = mDataManager.itemDataSource.loadLocalItem(linkId);
            if (item != null) {
                //加载之前的tag
                if (item.getTags() != null && !"no_tag".equals(item.getTags()) && item.getTags().length() > 0) {
                    // The regex also trims spaces around commas, so "a , b,c" becomes [a, b, c];
                    // the list is copied into an ArrayList so it can grow later.
                    mTagList = new ArrayList<>(Arrays.asList(item.getTags().split("\\s*,\\s*")));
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
        // Only pushes content when a note was loaded and has non-empty content, so a new note
        // keeps the editor's own state.
        if (item != null && !TextUtils.isEmpty(item.getNoteContent())) {
            mView.updateNoteContent(item.getNoteContent());
        }
    }

    /**
     * 获取笔记中图片
     */
    @Override
    public InputStream getGarsalorImageStream(String url) {
        // Step 1 looks for a temp file keyed by the image URL; if the file exists but cannot be
        // opened, the method returns null without trying the network.
        File imageFile = FileUtil.getTemImageFile(url);
        //1.首先在本地获取
        if (FileUtil.isFileExists(imageFile)) {
            try {
                return new FileInputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            //2.该图片本地没有保存，则查看是否有关联的item,至于item里面是否保存着路径，再考虑加载
            Item imageItem = Garsalor.getInstance().getDataManager().itemDataSource.loadItemByExtra(url);
            if (imageItem != null) {
                File itemImageFile = FileUtil.getTemImageFile(imageItem.getUrl());
                if (FileUtil.isFileExists(itemImageFile)) {
                    try {
                        return new FileInputStream(itemImageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            //3.如果前两个步骤都没有成功，从网络获取,并在网络获得后在子线程保存图片
            SrcLink srcLink = ItemService.loadSrcLink(Garsalor.getInstance().getDevice(), url);
            String sourceUrl = srcLink.url;
            if (!TextUtils.isEmpty(sourceUrl)) {
                try {
                    //因为是同步的操作，所以使用原生okhttp
                    Request imageRequest = new Request.Builder().url(sourceUrl).get().build();
                    Call mFetchStreamCall = OKHttpManager.getClient().newCall(imageRequest);
                    Response response = mFetchStreamCall.execute();
                    if (response.code() == 200) {
                        //流交给调用方读取，这里不要调用response.close()
                        InputStream stream = response.body().byteStream();
                        // Starts a second, independent download in the background that writes the
                        // temp file, so step 1 succeeds next time; the stream returned here is not
                        // used for that copy.
                        saveGarsalorImage(url);
                        return stream;
                    }
                    // Any status other than 200 closes the response and falls through to return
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
    public boolean addTag(String tag) {
        return false;
    }

    @Override
    public void recordInsertImage(String imageUrl) {
        // Recreates the list if it was nulled so later `save` calls can still read its size; empty
        // URLs are ignored.
        if (insertImageList == null)
            insertImageList = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl))
            insertImageList.add(imageUrl);

    }

    @Override
    public String itemType() {
        return null;
    }

    @Override
    public void save() {
        // `checkNote` returns null after showing a toast when the editor is empty, so nothing
        // below runs and the screen stays open.
        final String s = checkNote();
        if (!TextUtils.isEmpty(s)) {
            // A missing item here means an online note with no local copy yet, so a local note
            // item is generated for the same link id.
            if (item == null) {//没有笔记，在线的情况下
                item = mDataManager.itemDataSource.generateLocalNoteItem(linkId);
            }
            if (item != null) {
                //update noteContent
                item.setNoteContent(mView.getNoteContent());
                //update title using check title
                item.setTitle(checkTitle(mView.getNoteContent()));

                //update tag 保存成功后，记录最新的内容,防止activity销毁重建后数据混乱
                item.setTags(currentTags);
                // A new item without a URL gets one from a freshly generated note model for the
                // current user.
                if (TextUtils.isEmpty(item.getUrl())) {
                    item.setUrl(com.garsalor.rest.model.Item.GenerateNote(mGarsalor.getUserId_2()).url);
                }

                //beacuse of if not save, the note have not changed to markable item and then not show in note tab,
                //so need manually set stared as true, keep the value of this item.
                item.setStared(1);
            }
            /*
             * 笔记中用到的图片的url全部存进extraString字段中
             * */

            if (insertImageList.size() > 0) {
                // Appends the new image URLs to any existing list, so existing "u1" plus inserted
                // [u2, u3] becomes "u1,u2,u3".
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(item.getExtraString())) {
                    builder.append(item.getExtraString()).append(comma);
                }
                int size = insertImageList.size();

                //insertImageList记录着之前需保存的Image url,由于是只添加图片，所以insertImageList不为空
                for (int i = 0; i < size; i++) {
                    if (i != size - 1)
                        builder.append(insertImageList.get(i)).append(comma);
                    else
                        builder.append(insertImageList.get(i));

                }
                item.setExtraString(builder.toString());
            }

            // The item is persisted first, then other screens are notified through the event bus,
            // then the screen closes.
            mDataManager.itemDataSource.updateItem(item, true);
            //notify other fragments update
            EventBus.getDefault().post(new UpdateItemEvent(item));
            mView.finishActivity(true);
        }
    }

    /**
     * An explicit title wins; otherwise the HTML content, with "<br>" removed, is turned into
     * plain text and cut to 15 characters, so "<p>Shopping list for weekend</p>" gives "Shopping
     * list f", and empty text gives "untitle".
     */
    private String checkTitle(String noteContent) {
        String title;
        //if title is empty,use content first 15 characters as title
        //if smaller sure use content whole as title
        if (TextUtils.isEmpty(mView.getTitleText())) {
            String contentText = noteContent.replace("<br>", "");
            title = Html.fromHtml(contentText).toString();

            if (TextUtils.isEmpty(title)) {
                title = "untitle";
            } else if (title.length() > 15) {
                title = title.substring(0, 15);
            }
        } else {
            title = mView.getTitleText();
        }
        return title;
    }

    private String checkNote() {
        String note = mView.getNoteContent();
        if (TextUtils.isEmpty(note)) {
            mView.toast("Note content can't be empty.");
            // TO-DO:Note的文件相对应的Item是否应删除
            note = null;
        }
        return note;
    }

    @Override
    public List<String> loadTagCloud() {
        return null;
    }

    @Override
    public List<String> getTagCloud() {
        return null;
    }

    @Override
    public void deleteNote() {
        // Does nothing when no local note was loaded.
        if (item != null) {
            mDataManager.itemDataSource.deleteItem(item);
            mView.finishActivity(true);
        }
    }

    @Override
    public void getShareLink() {
        // The progress indicator is shown before the work starts and hidden in both result
        // callbacks.
        mView.showShareProgress(true);
        addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs on the IO scheduler and reads `item`'s link id, so a note must be loaded
                // first; an empty link is signalled as an error so the failure toast appears.
                String link = mDataManager.itemDataSource.getShareLink(item.getLink_id().intValue());
                if (TextUtils.isEmpty(link)) {
                    subscriber.onError(new Throwable());
                } else {
                    subscriber.onNext(link);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String shareLink) {
                        mView.showShareProgress(false);
                        mView.showShareDialog(shareLink);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.toast("Share link generation failed, try again later");
                        mView.showShareProgress(false);
                    }
                }));
    }

    /**
     * 子线程中保存
     */
    @Override
    public void saveGarsalorImage(final String url) {
        // Downloads on the IO scheduler and never emits, so both subscriber callbacks stay empty;
        // failures are only printed.
        addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (!TextUtils.isEmpty(url)) {
                    SrcLink srcLink = ItemService.loadSrcLink(Garsalor.getInstance().getDevice(), url);
                    // The file is keyed by the original URL, not the resolved source URL, because
                    // that is the key `getGarsalorImageStream` checks in step 1.
                    String soureUrl = srcLink.url;
                    if (!TextUtils.isEmpty(soureUrl)) {
                        //本地路径
                        File imageFile = FileUtil.getTemImageFile(url);
                        //远程获取IO流  一般用于图片 耗时
                        Request imageRequest = new Request.Builder().url(soureUrl).get().build();
                        Call call = OKHttpManager.getClient().newCall(imageRequest);

                        try {
                            Response response = call.execute();
                            if (response.code() == 200) {
                                InputStream inputStream = response.body().byteStream();
                                // The whole body is buffered in memory in 2024-byte reads before
                                // any file is opened, so a failed read leaves no partial file
                                // behind.
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[2024];
                                int len;
                                //读取网络Ｉ／Ｏ流保存到内存中
                                try {
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        outStream.write(buffer, 0, len);
                                    }
                                    outStream.flush();
                                    outStream.close();
                                    //保存进内存的数据拷贝到文件，再将其放进文件流中
                                    FileOutputStream fileStream = new FileOutputStream(imageFile);
                                    try {
                                        outStream.writeTo(fileStream);
                                    } finally {
                                        fileStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The response is closed whether or not the status was 200.
                            response.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));

    }

    @Override
    public String getSourceLink(String url) {
        SrcLink srcLink = ItemService.loadSrcLink(Garsalor.getInstance().getDevice(), url);
        // Turns an empty resolved URL into null so callers can test with a simple null check.
        return !TextUtils.isEmpty(srcLink.url) ? srcLink.url : null;
    }

    @Override
    public int getLinkId() {
        // Returns -1 when no local note is loaded, even if a link id came in with the intent.
        return item == null ? -1 : linkId;
    }


    @Override
    public String getCurrentTags() {
        return currentTags;
    }

    @Override
    public void setTagList(List<String> tags) {
        // Clears and refills the same list instead of replacing it, so references handed out by
        // `getTagList` stay current.
        mTagList.clear();
        if (!ListUtil.isEmpty(tags)) {
            mTagList.addAll(tags);
        }
        //保存tag的字符串
        currentTags = generateTagData(tags);
        //update tags view
        mView.setupTagView();
    }


    @Override
    public File getTempFile() {
        return tempFile;
    }

    /*
    * 将选中的图片保存到本地临时文件，登记为图片附件并插入笔记中
    * */
    @Override
    public void uploadImage(File file) {
        String fileName = file.getName();
        // A new image model for the current user provides the URL that keys the temp file, the
        // stored item and the inserted image.
        com.garsalor.rest.model.Item temItem = com.garsalor.rest.model.Item.GenerateImage(Garsalor.getInstance().getUserId_2());
        File temImageFile = FileUtil.getTemImageFile(temItem.url);
        if (temImageFile != null) {
            // If the copy fails, no item is stored and nothing is inserted into the note.
            boolean result = FileUtil.saveFile(file, temImageFile);
            if (result) {
                // Registers the copy as an "image_attachment" item that points at the local path,
                // so `getGarsalorImageStream` can later find it by URL.
                mDataManager.itemDataSource.addItem(temItem.url, fileName, "image_attachment", temImageFile.getPath());
                mView.insertImage(temItem.url, fileName);
            }
        }
    }

    /*
    * 生成tag数组字符串，
    * 没有标签时统一以"no_tag"处理
    */
    private String generateTagData(List<String> tags) {
        // Joins tags with plain commas and no spaces, so [a, b] gives "a,b"; the split in
        // `processIntent` reads the same format back.
        StringBuilder builder = new StringBuilder();
        if (!ListUtil.isEmpty(tags)) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                if (i != size - 1)
                    builder.append(tags.get(i)).append(comma);
                else
                    builder.append(tags.get(i));

            }

        } else
            //没有数据使用
            builder.append("no_tag");
        return builder.toString();
    }


}
