/*
 * Drives a reading screen that shows a saved page or PDF and its highlights. processJumpIntent
 * resolves the Item from the launch extra, first as a URL and then as a numeric link id, and
 * fetches remote annotation data when the item needs sync. Once the page script reports ready, the
 * stored annotations are painted into the page; clicks reported by the page set
 * currentAnnotationMd5 and currentAnnotation, which the delete, colour and inline-comment actions
 * then act on. Blocking work runs on the RxJava io scheduler and results return on the main
 * thread, and most streams are registered through addSubscription so that unSubscribe can end them
 * together with any PDF download.
 */
package com.garsalor.diigomodule.ui.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.SrcLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.event.InlineCommentEvent;
import com.garsalor.diigomodule.ui.event.NotifyListEvent;
import com.garsalor.diigomodule.ui.event.RepaintedAnnsEvent;
import com.garsalor.diigomodule.ui.event.UpdateItemEvent;
import com.garsalor.diigomodule.ui.stickynote.StickyNoteActivity;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadPresenter extends MPresenter<ReadContract.View> implements ReadContract.Presenter {

    /**
     * Filled by paintHighlight with the MD5 id of every annotation it sees, including ones it
     * skips for short extra data, and by addAnnotationToServer as soon as an annotation is added.
     * repaintAllAnnotations removes each id from the page before painting again, and
     * paintHighlight clears the set first so it only reflects the latest paint.
     */
    private HashSet<String> annKeys = new HashSet<>();//用于判断是否有标注在网页内

    /**
     * Loaded from the local store on a click_highlight or click_note event and may be null if no
     * stored record matches. changeHighlightColor and updateInlineComment read it without a null
     * check, so a highlight click must come before them.
     */
    private Annotation currentAnnotation;//当前点击的annotation，存在删除。

    private Gson mGson = new Gson();

    /**
     * Starts as the intent extra and is replaced by the item's real URL when that extra was a link
     * id. It keys the readability cache file and the item reload in updateInlineComment.
     */
    private String originUrl = null;

    /**
     * Id that the page script uses for the clicked annotation. A blank click sets it to null, and
     * it is passed back to the page for delete, colour and sticky-note updates.
     */
    public String currentAnnotationMd5;//当前标注

    private Item mItem;

    /**
     * Set only when a PDF download is actually started, so unSubscribe checks it for null before
     * pausing.
     */
    private BaseDownloadTask downloadTask;

    /**
     * Reset to false when dealWithCurrentUrl starts and set to true once its load ends, whether it
     * succeeded or failed.
     */
    private boolean isDownLoadFinish = false;

    public ReadPresenter(ReadContract.View mView) {
        super(mView);
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public void processJumpIntent(Intent intent) {
        // The "item" extra can hold a page URL or a numeric link id in string form, so both
        // lookups below start from this one value.
        String url = intent.getStringExtra("item");
        originUrl = url;
        Item item = mDataManager.itemDataSource.loadItemBy(StringUtil.trimUrl(url));
        //判断是否有item
        if (item != null) {
            mItem = item;
            if (mItem.getIsNeedSync()) {
                // Remote data is fetched asynchronously; handleBookmarkInfo later reloads the
                // local item and paints its annotations.
                loadBookmarkInfo(mItem.getLink_id().intValue());
            }

        } else {
            try {
                // A non-numeric extra such as a URL throws NumberFormatException here, which the
                // empty catch swallows, so mItem is left unchanged and later calls must cope with
                // it being null.
                Integer link_id = Integer.valueOf(url);
                if (link_id != null) {
                    Item loadItem = mDataManager.itemDataSource.loadLocalItem(link_id);
                    if (loadItem != null) {
                        mItem = loadItem;
                        // Switches originUrl from the numeric id to the item's URL, so readability
                        // caching and reloads by URL use the real address.
                        originUrl = loadItem.getUrl();
                        if (mItem.getIsNeedSync()) {
                            loadBookmarkInfo(mItem.getLink_id().intValue());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * 当webview 开始加载url 时候，重置js插入状态
     */
    private boolean isJsHasCalled = false;
    /**
     * Each new page load makes getGarsalorJsInsertStatus report that the script can be inserted
     * again.
     */
    @Override
    public void beginLoadUrl() {
        isJsHasCalled = false;
    }

    /**
     * 判断js是否可以插入
     * @return
     */
    @Override
    public boolean getGarsalorJsInsertStatus() {
        // Returns true until onHighlighterAppReady sets the flag, and again after beginLoadUrl
        // clears it for the next page.
        return !isJsHasCalled;
    }

    public String getOriginUrl() {
        return originUrl;
    }


    /**
     * js 插入成功之后，延迟加载标注
     *
     * @param html
     * @param isFile
     */
    @SuppressLint("CheckResult")
    public void onHighlighterAppReady(String html, boolean isFile) {
        // Blocks another script insertion for this page until beginLoadUrl runs again.
        isJsHasCalled = true;
        //webview 加载标注
        mView.webViewSetBookmarkSaved(true);
        mView.updatePageSetting();//读取页面设置，通知前端
        // Highlights are scheduled only when the page HTML is non-empty and the item has
        // annotations; otherwise nothing is painted and the annotation count is not updated here.
        if (!TextUtils.isEmpty(html) && mItem != null && !ListUtil.isEmpty(mItem.getAnnotaions())) {
            //页面加载成功后，添加标注，不能立马调用，延迟200ms ,确保页面完成加载
            addSubscription(Observable.just(new Object())
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            // Passing mItem itself always satisfies the URL match in
                            // handleBookmarkInfo, so this reloads the stored item and paints its
                            // annotations.
                            handleBookmarkInfo(mItem);
                        }
                    }));
        }


    }

    /**
     * 获取webView 的处理结果，如果正文为空，显示空内容
     *
     * @param json 通过js 获取的正文和标题
     */
    public void readbilityJsHandledResult(String json) {
        // Results of 10 characters or fewer, for example "{}" or "null", are treated as empty
        // without being parsed.
        if (!TextUtils.isEmpty(json) && json.length() > 10) {
            try {
                JSONObject object = new JSONObject(json);
                // getString throws JSONException when "content" is missing, which ends in the
                // catch below and leads to the same empty display.
                String content = object.getString("content");
                if (!TextUtils.isEmpty(content)) {
                    String title = object.optString("title");
                    if (TextUtils.isEmpty(title)) {
                        // Uses the stored item title when the script gives none; this assumes
                        // mItem was resolved.
                        title = mItem.getTitle();
                    }
                    // The extracted text is cached in a file derived from the original URL, not
                    // from the title.
                    File file = FileUtil.getReadbilityFile(getOriginUrl());
                    dealJSReadability(title, originUrl, content, file);
                } else {
                    // Every failure path hands empty content to dealJSReadability, so the view
                    // always gets an update, if only an empty one.
                    dealJSReadability("", "", "", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dealJSReadability("", "", "", null);
            }
        } else {
            dealJSReadability("", "", "", null);
        }
    }

    /**
     * 处理提取的正文和标题，用于显示。
     *
     * @param content
     */
    @SuppressLint("CheckResult")
    private void dealJSReadability(String title, String url, final String content, final File readabilityfile) {

        // Empty content skips the background step and updates the view straight away with an empty
        // string on the calling thread.
        if (!TextUtils.isEmpty(content)) {
            addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // A failed write is only logged and the content is still emitted, so the
                    // display does not depend on the cache file being saved.
                    if (readabilityfile != null) {
                        try {
                            FileWriter writer = new FileWriter(readabilityfile);
                            try {
                                writer.write(content);
                            } finally {
                                // Closing in finally releases the file handle even when write
                                // throws.
                                writer.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    emitter.onNext(content);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    // Runs on the main thread because of observeOn, so the view can be touched
                    // directly.
                    mView.updateReadabilityContent(s, mItem.getItemType());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    mView.updateReadabilityContent("", mItem.getItemType());
                }
            }));
        } else {
            mView.updateReadabilityContent("", mItem.getItemType());
        }
    }

    @Override
    public void webClickItemType(String type, String pageAnnFileId, String pageSeting) {

        // The type strings come from the page script. click_blank clears the selection,
        // click_highlight opens the highlight dialog only when the annotation exists locally, and
        // click_note opens the sticky-note screen.
        switch (type) {
            case "click_blank":
                //不是点击标注，清除当前MD5
                currentAnnotationMd5 = null;
                mView.dismissHighlightDialog();
                break;
            case "click_highlight":
                // 设置对话框高亮
                if (!TextUtils.isEmpty(pageAnnFileId)) {
                    currentAnnotationMd5 = pageAnnFileId;
                    // Looked up by the page id, so a null result means the page shows an
                    // annotation the local store no longer has, and no dialog is shown.
                    currentAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(currentAnnotationMd5);
                    if (currentAnnotation != null)
                        mView.showHighlightDialog();
                }
                break;
            case "click_note":
                if (!TextUtils.isEmpty(pageAnnFileId)) {
                    currentAnnotationMd5 = pageAnnFileId;
                    currentAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(currentAnnotationMd5);
                    // Opens the sticky-note screen even if the lookup above returned null, because
                    // the screen receives the page id rather than the loaded annotation.
                    mView.startActivity(StickyNoteActivity.newIntent(pageAnnFileId), StickyNoteActivity.class, false);
                }

                break;
            default:
                break;
        }
    }


    @Override
    @SuppressLint("CheckResult")
    public void dealWithCurrentUrl(final String url) {
        isDownLoadFinish = false;
        // Loads content on the io thread through getCurrentUrlContent, which for non-bookmark
        // items is the cached PDF path or an empty string. The handle is kept so the timer below
        // can cancel it.
        final Disposable downLoadScription = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String content = getCurrentUrlContent(url);
                    emitter.onNext(content);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // The content is passed to the view as-is, whether it is a file path or an empty
                // string.
                mView.updateReadabilityContent(s,mItem.getItemType());
                isDownLoadFinish = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mItem != null) {
                    mView.updateReadabilityContent("", mItem.getItemType());
                }
                isDownLoadFinish = true;
            }
        });
        // Reads mItem without a null check, so an item must be resolved before this method is
        // called.
        if ("bookmark".equals(mItem.getItemType())) {
            //30秒仍未加载完成则取消并显示空内容
            addSubscription(Observable.just(new Object())
                    .delay(30, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            // The subscription reports itself disposed once it has completed or
                            // failed, so the 30-second timer only cancels a load that is still
                            // running and then shows empty content.
                            if (!downLoadScription.isDisposed()) {
                                downLoadScription.dispose();
                                if (mItem != null) {
                                    mView.updateReadabilityContent("", mItem.getItemType());
                                }
                            }
                        }
                    }));
        }
        // Registered last, so unSubscribe disposes both the load and the timer.
        addSubscription(downLoadScription);
    }

    /**
     * 加载pdf 内容
     *
     * @param url
     */
    @Override
    @SuppressLint("CheckResult")
    public void loadPdfContent(final String url) {
        // A non-empty result means a local copy exists and is recorded on the item, so the
        // download branch is skipped.
        String pdffilepath = loadPdfContent(url, mItem);
        // Same file that the helper checks, so a completed download is found on the next call.
        final File pdfFile = FileUtil.getPDFFile(url);
        if (TextUtils.isEmpty(pdffilepath)) {
            //下载
            mView.setProgressShown(false);
            mView.setDownloadProgressShown(true);
            addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // Asks the service for the item's source link by link id; any response other
                    // than "CODE_OK", or none at all, becomes an error and the view is given empty
                    // content.
                    SrcLink link = ItemService.loadSrcLink(GarsalorServiceimpl.getInstance().getDevice(), String.valueOf(mItem.getLink_id()));
                    if (link != null && "CODE_OK".equals(link.code)) {
                        emitter.onNext(link.url);
                    } else {
                        emitter.onError(new Throwable());
                    }
                    // Called after onError too; the RxJava emitter ignores calls made after a
                    // terminal event, so this has no effect on the error path.
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    // Downloads to the PDF file path; pending and progress both forward byte
                    // counts so the progress bar moves from the start.
                    downloadTask = FileDownloader.getImpl().create(s).setPath(pdfFile.getPath()).setListener(new FileDownloadListener() {

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            mView.updateDownloadProgress(soFarBytes, totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            mView.updateDownloadProgress(soFarBytes, totalBytes);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            mView.setDownloadProgressShown(false);
                            mView.updateReadabilityContent(pdfFile.getAbsolutePath(),mItem.getItemType());
                            // Stores the file path on the item and saves it locally; this is the
                            // non-empty path that loadPdfContent(url, item) needs in order to
                            // reuse the file later.
                            mItem.setPrepareuploadpath(pdfFile.getAbsolutePath());
                            mDataManager.itemDataSource.updateLocalItem(mItem, false);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            mView.setDownloadProgressShown(false);
                            mView.updateReadabilityContent("",mItem.getItemType());
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    });
                    // The task is kept in a field so unSubscribe can pause it, since it is not an
                    // Rx subscription.
                    downloadTask.start();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    mView.setDownloadProgressShown(false);
                    mView.updateReadabilityContent("",mItem.getItemType());
                }
            }));
        } else {
            // A cached PDF is shown at once, with no progress bar and no network call.
            mView.updateReadabilityContent(pdffilepath,mItem.getItemType());
        }

    }

    private String getCurrentUrlContent(final String url) throws Exception {
        String content = "";
        // Bookmark items always yield an empty string here; every other type returns the cached
        // PDF path or an empty string when none exists.
        if (mItem.getItemType().equals("bookmark")) {


        } else {
            //直接加载
            content = loadPdfContent(url, mItem);
        }
        return content;
    }

    /**
     * 加载PDF
     *
     * @param item
     */
    private String loadPdfContent(String url, Item item) {
        // Both checks must pass: the file FileUtil maps the URL to must exist and the item's
        // prepare-upload path must be non-empty. For example, an existing file with an empty
        // stored path gives "". The file's own absolute path is returned, not the stored one.
        File pdfDir = FileUtil.getPDFFile(url);
        String path = item.getPrepareuploadpath();
        String filepath = "";
        if (FileUtil.isFileExists(pdfDir) && !TextUtils.isEmpty(path)) {
            filepath = pdfDir.getAbsolutePath();
        } else {
            filepath = "";
        }
        return filepath;
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadBookmarkInfo(final Integer linkid) {
        // The remote loader takes a list of ids, so the single id is wrapped in a one-element
        // list.
        final ArrayList<Integer> link_ids = new ArrayList<>();
        link_ids.add(linkid);
        addSubscription(Observable.create(new ObservableOnSubscribe<Item>() {
            @Override
            public void subscribe(ObservableEmitter<Item> emitter) {
                List<Item> items = mDataManager.itemDataSource.loadRemoteItems(link_ids);
                // When the remote call returns no items, nothing is emitted and the stream never
                // completes, so the screen keeps its current annotations.
                if (!ListUtil.isEmpty(items)) {
                    emitter.onNext(items.get(0));
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Item>() {
            @Override
            public void accept(Item item) {
                handleBookmarkInfo(item);
            }
        }));

    }

    /**
     * 加载标注相关内容
     *
     * @param item
     */
    private void handleBookmarkInfo(Item item) {

        //仅当item链接与当前item一致时，重新读取本地item并绘制标注
        if (item != null && item.getUrl().equals(mItem.getUrl())) {
            // Reloads the stored item by URL instead of using the passed object and resets its
            // annotation list before painting. The count shown below, though, comes from the
            // passed item.
            mItem = mDataManager.itemDataSource.loadItemBy(item.getUrl());
            mItem.resetAnnotaions();
            mView.updateAnnotationCount(item.getAnnotaions().size());
            paintHighlight(mItem);
        } else {
            // A null item or one for a different URL shows a count of zero and paints nothing.
            mView.updateAnnotationCount(0);
        }
    }

    /**
     * 标注加载到网页上
     *
     * @param item
     */
    private void paintHighlight(Item item) {
        //每一次加载，清空现在的标注记录
        annKeys.clear();
        // The branch depends on mItem's type, but the annotations come from the argument.
        // Bookmarks send one script call per annotation; other types send every annotation at once
        // as a single JSON array.
        if (mItem.getItemType().equals("bookmark")) {
            if (item.getAnnotaions() != null && !item.getAnnotaions().isEmpty()) {
                List<Annotation> bookmarkinfos = item.getAnnotaions();
                for (Annotation ann : bookmarkinfos) {
                    annKeys.add(ann.getAnnMD5());
                    JSONObject object = new JSONObject();
                    try {
                        // Annotations whose extra string has 4 characters or fewer are skipped but
                        // stay in annKeys. Extra data that is not valid JSON throws, is logged,
                        // and the loop goes on with the next one.
                        if (ann.getExtra().length() > 4) {
                            object.put("extra", new JSONObject(ann.getExtra()));
                            object.put("content", ann.getContent());
                            object.put("type", ann.getType());
                            object.put("id", ann.getAnnMD5());
                            object.put("longId", ann.getAnnId());
                            // When inline text exists, "comments" holds one empty object that only
                            // marks its presence; the comment text itself is not sent to the page.
                            if (ann.getInlineContent() != null && ann.getInlineContent().length() > 0) {
                                JSONObject inlineJson = new JSONObject();
                                JSONArray array = new JSONArray();
                                array.put(inlineJson);
                                object.put("comments", array);
                            }
                            String returnvalue = object.toString();
                            //逐条标注上网页
                            mView.webViewPaintHighLight(returnvalue);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (item.getAnnotaions() != null && !item.getAnnotaions().isEmpty()) {
                JSONArray jsonarray = new JSONArray();
                List<Annotation> bookmarkinfos = item.getAnnotaions();
                for (Annotation ann : bookmarkinfos) {
                    JSONObject object = new JSONObject();
                    annKeys.add(ann.getAnnMD5());
                    try {
                        if (ann.getExtra().length() > 4) {
                            object.put("extra", new JSONObject(ann.getExtra()));
                            object.put("content", ann.getContent());
                            object.put("type", ann.getType());
                            object.put("id", ann.getAnnMD5());
                            object.put("longId", ann.getAnnId());
                            if (ann.getInlineContent() != null && ann.getInlineContent().length() > 0) {
                                JSONObject inlineJson = new JSONObject();
                                JSONArray array = new JSONArray();
                                array.put(inlineJson);
                                object.put("comments", array);
                            }
                            jsonarray.put(object);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent even if every annotation was skipped, in which case the page receives "[]".
                String returnvalue = jsonarray.toString();
                //所有标注一次性标注上网页
                mView.webViewPaintHighLight(returnvalue);
            }
        }


    }

    /**
     * 添加标注
     *
     * @param annconent
     */
    @Override
    public void addAnnotation(String annconent) {
        // Parses the page's JSON into the bean with Gson and then follows the same path as a
        // direct server add.
        BookmarkInfo.AnnotationBean annotation = mGson.fromJson(annconent, BookmarkInfo.AnnotationBean.class);
        addAnnotationToServer(annotation);
    }

    @Override
    public void deleteItem() {
        mDataManager.itemDataSource.deleteItem(mItem);
        // Posts the event on the default EventBus after the delete, so subscribers act on the
        // item's removal.
        EventBus.getDefault().post(new NotifyListEvent());
    }

    /**
     * 重新把标注渲染
     *
     * @param event
     */
    @Override
    public void repaintAllAnnotations(RepaintedAnnsEvent event) {
        String loadUrl = event.loadPageUrl;
        // Events for other pages are ignored. The count is refreshed before painting, and
        // paintHighlight rebuilds annKeys from the reset item.
        if (loadUrl.equals(mItem.getUrl())) {
            for (String id : annKeys) {
                mView.deleteJsAnnotation(id);
            }
            updateAnnotationNumber();
            paintHighlight(getItem());
        }
    }


    /**
     * 添加标注，完成后更新标注数
     */
    @SuppressLint("CheckResult")
    @Override
    public void addAnnotationToServer(final BookmarkInfo.AnnotationBean annotation) {

        // Not passed to addSubscription, so unSubscribe does not cancel it. The count is updated
        // only after the data source reports a result.
        mDataManager.annotationDataSource.addAnnotation(annotation, mItem.getUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        updateAnnotationNumber();
                    }
                });
        // Runs straight away rather than after the save, so a repaint that happens before the save
        // finishes still removes this id from the page.
        annKeys.add(annotation.id);
    }


    /**
     * 当标注发生更新时，调用
     *
     * @param annotation
     */
    @SuppressLint("CheckResult")
    @Override
    public void updateAnnotation(Annotation annotation) {
        // The Boolean result is not used, and the stream is not registered with addSubscription.
        mDataManager.annotationDataSource.updateAnnotation(annotation, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });

    }

    /**
     * 更新标注数字
     */
    private void updateAnnotationNumber() {
        if (mItem != null) {
            //更新本地的annotation关系后，需要reset
            mItem.resetAnnotaions();
            // The reset comes first so the count reflects local add or delete changes instead of
            // the previously loaded list.
            mView.updateAnnotationCount(mItem.getAnnotaions().size());
        }
    }

    /**
     * 本地删除标注 并且js 页面删除标注
     */
    @Override
    public void deleteAnnotation() {
        // The dialog is closed and the mark removed from the page before the local delete, then
        // the count is recomputed from the reset annotation list. currentAnnotationMd5 keeps its
        // value afterwards.
        mView.dismissHighlightDialog();
        mView.deleteJsAnnotation(currentAnnotationMd5);
        mDataManager.annotationDataSource.deleteAnnotation(currentAnnotationMd5);
        updateAnnotationNumber();
    }

    @Override
    public Annotation getAnnotationByMd5(long id) {
        Annotation annotation = null;
        List<Annotation> bookmarkInfos = mItem.getAnnotaions();
        for (Annotation ann : bookmarkInfos) {
            if (ann.getAnnId() == id) {
                annotation = ann;
                break;
            }
        }
        return annotation;
    }


    @Override
    public Annotation getCurrentAnnotation() {
        return currentAnnotation;
    }

    /**
     * 修改高亮色
     *
     * @param color
     */
    @Override
    public void changeHighlightColor(String color) {
        // The page is recoloured first, then "color" is merged into the stored extra JSON; for
        // example {"color":"yellow"} with "red" becomes {"color":"red"}. If extra does not parse,
        // only the page colour changes.
        mView.updateHighlightColor(currentAnnotationMd5, color);
        try {
            JSONObject extra = new JSONObject(currentAnnotation.getExtra());
            extra.put("color", color);
            currentAnnotation.setExtra(extra.toString());
            updateAnnotation(currentAnnotation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加 InlineComment 事件处理
     *
     * @param event
     */
    @Override
    public void updateInlineComment(InlineCommentEvent event) {
        // Acts only when the event is for the selected annotation: a null comment removes the
        // page's sticky-note marker, and otherwise a marker is added using the colour stored in
        // extra.
        if (event.annId == currentAnnotation.getAnnId().longValue()) {
            if (event.comment == null) {
                //标注删除精简版的 InlineComment
                mView.deleteJsStickNote(currentAnnotationMd5);
            } else {
                JSONObject extra;
                try {
                    extra = new JSONObject(currentAnnotation.getExtra());
                    mView.addJsStickNote(currentAnnotationMd5, extra.getString("color"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reloaded whatever the event, so mItem picks up the stored comment changes; it keeps the
        // old item when no local match exists.
        Item itemLocal = mDataManager.itemDataSource.loadItemBy(originUrl);
        if (itemLocal != null) {
            mItem = itemLocal;
        }
    }

    /**
     * 设置星标显示状态
     */
    @Override
    public void setupStarred() {
        if (mItem != null) {
            // The view gets true when the stored value equals 0 and false otherwise, the same
            // mapping updateStar uses.
            if (mItem.getStared().equals(0)) {
                mView.updateStarView(true);
            } else {
                mView.updateStarView(false);
            }
        }
    }

    /**
     * item 更新后刷新星标显示
     *
     * @param updateEvent
     */
    @Override
    public void updateStar(UpdateItemEvent updateEvent) {
        if (updateEvent.item != null) {
            mView.updateStarView(updateEvent.item.getStared().equals(0));
        }
    }


    /**
     * 切换星标并保存
     */
    @Override
    public void markStared() {
        if (mItem != null) {
            if (mItem.getStared().equals(0)) {
                // Any non-zero value, not just 1, toggles to 0; only 0 becomes 1.
                mItem.setStared(1);
            } else {
                mItem.setStared(0);
            }
            mDataManager.itemDataSource.updateItem(mItem, true);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void getShareLink(final String showTitle) {
        mView.showShareProgress(true);

        addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // An empty link is turned into an error, which shows the failure toast; the
                // onComplete after onError is ignored by the emitter.
                String shareLink = mDataManager.itemDataSource.getShareLink(mItem.getUrl());
                if (TextUtils.isEmpty(shareLink)) {
                    emitter.onError(new Throwable());
                } else {
                    emitter.onNext(shareLink);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String link) {
                mView.showShareProgress(false);
                // An empty title argument falls back to the item's stored title.
                if (TextUtils.isEmpty(showTitle)) {
                    mView.showShareDialog(link, mItem.getTitle());
                } else {
                    mView.showShareDialog(link, showTitle);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                mView.toast("Share link generation failed, try again later");
                mView.showShareProgress(false);
            }
        }));
    }

    @Override
    public String getItemType() {
        // Returns null when no item was resolved, so callers can test it without reaching into
        // mItem.
        if (mItem != null) {
            return mItem.getItemType();
        } else {
            return null;
        }
    }

    public Item getItem() {
        return mItem;
    }

    public void saveReadProgress(float y) {
        if (mItem != null) {
            // Leaves the value as it is; the cast below truncates toward zero, so a position of
            // 123.7 is stored as 123.
            y = (y == 0.0f) ? 0 : y;
            mItem.setReadProgress((int) y);
            mDataManager.itemDataSource.updateLocalItem(mItem, false);
        }
    }

    public int getReadProgress() {
        if (mItem != null) {
            // A missing stored value reads as 0, the same as having no item.
            return mItem.getReadProgress() == null ? 0 : mItem.getReadProgress();
        }
        return 0;
    }

    @Override
    public void unSubscribe() {
        // After the base class cleanup, any started PDF download is paused as well, because
        // FileDownloader tasks are not Rx subscriptions.
        super.unSubscribe();
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    public boolean isPremiumPlan() {
        // Always returns true; it does not look at the item or the account.
        return true;
    }

}
