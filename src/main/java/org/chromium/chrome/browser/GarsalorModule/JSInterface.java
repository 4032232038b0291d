/*
 * Connects a Chromium tab's page script, the highlighter JavaScript, to the annotation store
 * behind Injection.provideDataRepository(). The page calls the @JavascriptInterface methods to
 * report new highlights, clicks, offsets and readiness; these save or load annotations on io
 * threads and return to the main thread. Calls back into the page are built as script strings and
 * passed to JSTabInterface.evaluateJs on the UI thread. The shared state is annKeys,
 * cacheAnnotations, annOffsets, currentAnnotation and jsStatus. The constructor registers this
 * object as a login observer, onHighlighterAppReady starts painting, and onDestroy cancels pending
 * work and unregisters.
 */
package org.chromium.chrome.browser.GarsalorModule;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.read.dialog.HighLightDialog;
import com.garsalor.diigomodule.ui.read.dialog.HighLightInterface;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.ThreadUtils;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.GarsalorModule.pagehighlight.HiglightPopFragment;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.components.dom_distiller.core.DomDistillerUrlUtils;
import org.chromium.content.browser.JavascriptInterface;
import org.chromium.content_public.browser.WebContents;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves four roles at once: the page bridge (JsBridge), the highlight source for the popup
 * fragment, the callback target of HighLightDialog, and an observer of the Garsalor login state.
 */
public class JSInterface implements JsBridge, HiglightPopFragment.HighlighsSource, HighLightInterface,
        GarsalorServiceimpl.GarsalorStatusObserver {

    /**
     * Built with the no-argument Handler, so it posts to the looper of the thread that constructs
     * this object; it carries only the delayed paint for distilled pages, and onDestroy removes
     * it.
     */
    private final Handler mHandler = new Handler();
    /**
     * One shared parser, used to turn highlight JSON from the page into
     * BookmarkInfo.AnnotationBean.
     */
    private static final Gson mGson = new Gson();
    /**
     * Action names arrive as the callback id of highlightSelectionCallback and are matched in
     * handlerHighlightAction.
     */
    private final static String ACTION_ADD_ANNOTATION = "annotation_add";
    private final static String ACTION_SAVE_BOOKMARK = "bm_saveBookmark";
    /**
     * Set in the constructor and nulled in onDestroy; many methods check it for null before use.
     */
    private JSTabInterface launchHandler;
    /**
     * Each Rx subscription is added here so that onDestroy can cancel any work still pending.
     */
    private CompositeDisposable disposables;
    private HighLightDialog mHighLightDialog;
    /**
     * Ids (annMD5) of the highlights this object has saved or painted in the page;
     * removeGarsalorStatus walks it to erase them. Every access holds the set's own lock, because
     * bridge calls and Rx callbacks may run on different threads.
     */
    private HashSet<String> annKeys = new HashSet<>();
    /**
     * Set true once the page reports the highlighter ready; handlerAnnotationsBy paints at once
     * only while it is true.
     */
    private boolean jsStatus = false;
    /**
     * Annotation picked by the latest page click; the dialog callbacks below act on it and do
     * nothing while it is null.
     */
    private Annotation currentAnnotation;
    /**
     * Annotations per url that arrived before the page could paint them; onHighlighterAppReady
     * reads the list, and paintAnnotations clears the whole map.
     */
    private HashMap<String, List<Annotation>> cacheAnnotations = new HashMap<>();
    /**
     * Offset string per annMD5 as reported by recordOffset; a second report for the same id
     * replaces the first.
     */
    private HashMap<String, String> annOffsets;

    @Override
    public void changeHighLightColor(String color) {
        if (currentAnnotation != null) {
            updateHighlightColor(currentAnnotation.getAnnMD5(), color);
            try {
                JSONObject extra = new JSONObject(currentAnnotation.getExtra());
                extra.put("color", color);
                currentAnnotation.setExtra(extra.toString());
                updateAnnotation(currentAnnotation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateAnnsList();
        }
    }

    @Override
    public void shareCurrentHighlight(String highLight) {
        // The shared text is the highlight, a newline, and the page url mapped back from a
        // distilled url, so a reader-mode share carries the article's own address.
        Intent share = new Intent (android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
        if (launchHandler != null) {
            share.putExtra(Intent.EXTRA_TEXT, highLight + "\n" + checkDistillUrl(launchHandler.getVisibleUrl()));
        } else {
            share.putExtra(Intent.EXTRA_TEXT, highLight);
        }
        launchHandler.launchGarsalorViewBy(share, null);
    }

    @Override
    public void deleteCurrentHighlight() {
        // Steps run in this order: remove from the page, forget the id in annKeys, delete from the
        // repository by annMD5, then refresh the tab's annotation count.
        if (currentAnnotation != null) {
            removeHighlight(currentAnnotation.getAnnMD5());
            synchronized (annKeys) {
                annKeys.remove(currentAnnotation.getAnnMD5());
            }
            Injection.provideDataRepository().
                    annotationDataSource.deleteAnnotation(currentAnnotation.getAnnMD5());
            updateAnnsList();
        }
    }

    @Override
    public Annotation getCurrentHighlight() {
        return currentAnnotation;
    }

    @Override
    public void showStickNoteView() {
        if (currentAnnotation != null) {
            launchStickNote(currentAnnotation.getAnnMD5());
        }
    }

    /**
     * Passes the annotation's annMD5 (or the id returned by an insert) to the tab, which opens the
     * note editor.
     */
    private void launchStickNote(String annID) {
        launchHandler.handleStickNote(annID);
    }

    @Override
    public Observable<List<Annotation>> getAnnotations() {
        String url = checkDistillUrl(launchHandler.getVisibleUrl());
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            return Injection.provideDataRepository().annotationDataSource
                    .loadAnnotationByUrl(url, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<List<Annotation>, ObservableSource<List<Annotation>>>() {
                        @Override
                        public ObservableSource<List<Annotation>> apply(List<Annotation> annotations) throws Exception {
                            sortAnnotations(annotations);
                            return Observable.just(annotations);
                        }
                    });
        }
        return Observable.empty();
    }

    // Orders annotations by their position in the page ("top", "location" or "pageIndex" plus rect).
    private void sortAnnotations(List<Annotation> annotations) {
        // Each side gets a primary key: "top" read as a long, or else the number before the first
        // "-" of "location" (so "120-340" gives 120), or else "pageIndex" with rect[1] as a
        // secondary key. With an equal primary key the larger rect[1] sorts first: pageIndex 2
        // with rect[1] 50 against pageIndex 2 with rect[1] 80 returns 1. Missing keys count as 0,
        // and any exception returns 0.
        Collections.sort(annotations, new Comparator<Annotation>() {
            @Override
            public int compare(Annotation lannotation, Annotation rannotation) {
                JSONObject lObject;
                JSONObject rObject;
                try {
                    lObject = parseExtra(lannotation.getExtra());
                    rObject = parseExtra(rannotation.getExtra());
                    float lt = 0;
                    double ll = 0;
                    float rt = 0;
                    double lr = 0;
                    if (!lObject.isNull("top")) {
                        lt = lObject.getLong("top");
                    } else if (!lObject.isNull("location")) {
                        lt = Float.valueOf(lObject.getString("location").split("-")[0]);
                    } else if (!lObject.isNull("pageIndex")){
                        lt = lObject.getLong("pageIndex");
                        JSONArray array = lObject.getJSONArray("rect");
                        ll = array.getDouble(1);
                    }

                    if (!rObject.isNull("top")) {
                        rt = rObject.getLong("top");
                    } else if (!rObject.isNull("location")) {
                        rt = Float.valueOf(rObject.getString("location").split("-")[0]);
                    } else if (!rObject.isNull("pageIndex")) {
                        rt = rObject.getLong("pageIndex");
                        JSONArray array = rObject.getJSONArray("rect");
                        lr = array.getDouble(1);
                    }

                    if (lt > rt)
                        return 1;
                    else if (lt == rt) {
                        if (ll > lr)
                            return -1;
                        else if (ll == lr)
                            return 0;
                        else return 1;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });
    }

    /**
     * Unparsable text yields an empty object, whose keys all read as null, so the comparator
     * treats that annotation as having key 0.
     */
    private static JSONObject parseExtra(String extra) {
        try {
            return new JSONObject(extra);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void selectAnnotatation(String uid) {
        if (uid != null) {
            String offset = annOffsets.get(uid);
            if (offset != null) {
                scroll2Highlight1(offset);
            }
        }
    }

    /**
     * Services that the hosting tab provides. getVisibleUrl may return a distilled url, which is
     * why callers here pass it through checkDistillUrl.
     */
    public interface JSTabInterface {

        ChromeActivity getChromeActivity();

        void evaluateJs(String script);

        void handleStickNote(String annID);

        void launchGarsalorViewBy(Intent bundle, Class<?> mcls);

        void launchGarsalorView(Class<?> mcls);

        String getVisibleUrl();

        void updateTab(String id, String garsalorStatus);

        boolean getGarsalorStatus();

        void updateTabGarsalorSatus(boolean garsalorStatus);

        String getTitle();

        void updateAnnotationsCount(int size);

        void scroll2View(String id);
    }

    /**
     * The dialog is created here only when the tab already has an activity; otherwise
     * getHighLightDialog creates it on first use. The observer registered here is removed again in
     * onDestroy.
     */
    public JSInterface(WebContents webContents, JSTabInterface tabInterface) {
        launchHandler = tabInterface;
        disposables = new CompositeDisposable();
        if (launchHandler.getChromeActivity() != null)
            mHighLightDialog = new HighLightDialog(launchHandler.getChromeActivity(), this);
        GarsalorServiceimpl.getInstance().addGarsalorObserver(this);
        annOffsets = new HashMap<>();
    }

    @JavascriptInterface
    public void highlightSelectionCallback(String json_result, String callbackid) {
        Log.d("highlightSelectionCallback", json_result + callbackid);
        handlerHighlightAction(callbackid, json_result);
    }

    @JavascriptInterface
    public void webClickItemType(String type, String id, String content) {
        Log.d("webClickItemType", type + " " + id + content);
        handlerClickAction(type, id, content);
    }

    @JavascriptInterface
    public void readabilityBack(String url) {
        Log.d("readabilityBack", url);
    }

    @JavascriptInterface
    public void recordOffset(String annMD5, String offset) {
        handlerOffset(annMD5, offset);
    }

    @JavascriptInterface
    public void toast(String message) {
        ThreadUtils.runOnUiThread(() -> ToastUtil.toast(message));
    }

    @JavascriptInterface
    public void hideTopbar() {

    }

    @JavascriptInterface
    public void showTopbar() {

    }

    @JavascriptInterface
    public void onHighlighterAppReady(String url) {
        Log.d("test", "onHighlighterAppReady " + url);
        setJsStatus(true);
        String visibleUrl = checkDistillUrl(url);
        List<Annotation> annotations = cacheAnnotations.get(visibleUrl);
        if (annotations != null && annotations.size() > 0) {
            Disposable disposable = Observable.timer(400, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        paintAnnotations(visibleUrl, annotations);
                    });
            disposables.add(disposable);
        } else {
            loadBookmarkInfo(visibleUrl);
        }
    }

    /**
     * Only false has a side effect: it also clears the tab's Garsalor flag. True just records that
     * the script is ready.
     */
    public void setJsStatus(boolean status) {
        jsStatus = status;
        if (!status) {
            setGarsalorStatus(false);
        }
    }

    public boolean jsStatus() {
        return jsStatus;
    }

    @Override
    public void handlerHighlightAction(String action, String info) {
        Log.d("test", action + " " + info);
        if (ACTION_ADD_ANNOTATION.equals(action)) {
            saveHighlight(info);
        } else if (ACTION_SAVE_BOOKMARK.equals(action)) {
            try {
                JSONObject object = new JSONObject(info).getJSONObject("annotation");
                if (object != null) {
                    saveHighlight(object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setGarsalorStatus(boolean status) {
        launchHandler.updateTabGarsalorSatus(status);
    }

    /**
     * The update is marked fire-and-forget: its result is discarded, and the subscription is kept
     * only so onDestroy can cancel it.
     */
    private void updateAnnotation(Annotation annotation) {
        Disposable update = Injection.provideDataRepository()
                .annotationDataSource.updateAnnotation(annotation, true)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(b -> {});
        disposables.add(update);
    }

    /**
     * Malformed JSON returns before any state changes. The id enters annKeys before the insert
     * finishes, so a sign-out during the insert still removes the highlight from the page. On
     * success the tab is flagged, a note editor opens when both the returned id and the bean's
     * sticknote are non-empty, and the count is refreshed; failures are only printed.
     */
    private void saveHighlight(String info) {
        BookmarkInfo.AnnotationBean selectinfo;
        try {
            selectinfo = mGson.fromJson(info, BookmarkInfo.AnnotationBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (selectinfo == null) {
            return;
        }
        synchronized (annKeys) {
            annKeys.add(selectinfo.id);
        }
        String url = checkDistillUrl(launchHandler.getVisibleUrl());
        Disposable insertDisposable = Injection.provideDataRepository().annotationDataSource
                .addAnnotationWith(selectinfo, launchHandler.getTitle(), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    setGarsalorStatus(true);
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(selectinfo.sticknote)) {
                        launchStickNote(s);
                    }
                    updateAnnsList();
                }, throwable -> {
                    throwable.printStackTrace();
                });
        disposables.add(insertDisposable);
    }

    /**
     * Creates the dialog on first use when the constructor had no activity to build it with.
     */
    HighLightDialog getHighLightDialog() {
        if (mHighLightDialog == null) {
            mHighLightDialog = new HighLightDialog(launchHandler.getChromeActivity(), this);
        }
        return mHighLightDialog;
    }

    @Override
    public void handlerClickAction(String type, String id, String content) {
        currentAnnotation = null;
        if (!TextUtils.isEmpty(id)) {
            currentAnnotation = Injection.provideDataRepository()
                    .annotationDataSource.loadLocalAnnotation(id);
            if ("click_highlight".equals(type)) {
                if (currentAnnotation != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        getHighLightDialog().showHighLight();
                        getHighLightDialog().updateAnnotation();
                    });
                }
            } else if ("click_note".equals(type)) {
                if (currentAnnotation != null) {
                    showStickNoteView();
                }
            }
        }
    }

    @Override
    public void handlerOffset(String annMD5, String offset) {
        annOffsets.put(annMD5, offset);
    }

    @Override
    public void tapGarsalorLogo() {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            launchHandler.launchGarsalorView(MainActivity.class);
        } else {
            launchHandler.launchGarsalorView(SigninActivity.class);
        }
    }

    /**
     * Brings forward the first running task whose base activity name contains the main screen's
     * class name, and launches the main screen only if no such task is found.
     */
    private void lauchMainGarsalorView() {
        ActivityManager manager = (ActivityManager)launchHandler.getChromeActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).baseActivity.toShortString().indexOf("com.garsalor.diigomodule.ui.home.MainActivity") > -1) {
                manager.moveTaskToFront(infos.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
        launchHandler.launchGarsalorView(MainActivity.class);
    }

    @Override
    public void launchLogin(boolean flag) {
        launchHandler.launchGarsalorViewBy(SigninActivity.newIntent(flag), SigninActivity.class);
    }

    @Override
    public void saveToGarsalor(String url, String title) {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra("ARGS_FROM_SHARE", false);
            intent.putExtra("ARGS_URL", url);
            intent.putExtra("ARGS_TITLE", title);
            launchHandler.launchGarsalorViewBy(intent, EditInfoActivity.class);
        } else {
            launchHandler.launchGarsalorView(SigninActivity.class);
        }
    }

    @Override
    public void openSettingUI() {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            launchHandler.launchGarsalorView(SettingsActivity.class);
        } else {
            launchHandler.launchGarsalorView(SigninActivity.class);
        }
    }

    @Override
    public void updateCurrentTabStatus(String url, String annId) {
        if (url.equals(launchHandler.getVisibleUrl())) {
            String visibleUrl = checkDistillUrl(launchHandler.getVisibleUrl());
            Disposable disposable = Injection.provideDataRepository().
                    itemDataSource.loadItemByUrl(visibleUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bookmark -> {
                        if (bookmark != null) {
                            setGarsalorStatus(true);
                        } else {
                            removeGarsalorStatus();
                        }
                    }, error -> removeGarsalorStatus()); // a page not in the library: no item to emit
            disposables.add(disposable);
            if (!TextUtils.isEmpty(annId)) {
                Disposable annDisposable = Injection.provideDataRepository().
                        annotationDataSource.loadAnnotaionBy(annId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(annotation -> {
                            if (annotation.getInlineContent() != null && annotation.getInlineContent().length() > 0) {
                                JSONObject extralJS = new JSONObject(annotation.getExtra());
                                addStickNote(annId, extralJS.getString("color"));
                            } else {
                                removeStickNote(annId);
                            }
                        });
                disposables.add(annDisposable);
            }
        }
    }

    /**
     * Distilled reader-mode urls map back to the article url, so annotations are stored and found
     * under one key whether or not reader mode is on.
     */
    private String checkDistillUrl(String url) {
        if (DomDistillerUrlUtils.isDistilledPage(url)) {
            return DomDistillerUrlUtils.getOriginalUrlFromDistillerUrl(url);
        }
        return url;
    }

    @Override
    public void loadBookmarkInfo(String url) {
        String visibleUrl = checkDistillUrl(url);
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            Disposable disposable = Injection.provideDataRepository().
                    itemDataSource.loadRemoteUrl(visibleUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bookmark -> {
                        if (bookmark != null) {
                            handlerAnnotationsBy(visibleUrl, bookmark.getAnnotaions());
                            setGarsalorStatus(true);
                        } else {
                            removeGarsalorStatus();
                        }
                    }, error -> {
                        removeGarsalorStatus();
                    });
            disposables.add(disposable);
        }
    }

    /**
     * Paints at once only if the url still matches the visible page and the script is ready. On a
     * distilled page painting waits 1600 ms on mHandler, which onDestroy cancels. Otherwise the
     * list is cached for onHighlighterAppReady. An empty or null list is neither painted nor
     * cached, but the count is still refreshed.
     */
    private void handlerAnnotationsBy(String url, List<Annotation> pageNotes) {
        Log.d("test", "handAnnotaionsBy " + launchHandler.getVisibleUrl());
        if (pageNotes != null && pageNotes.size() > 0) {
            if (launchHandler != null && checkDistillUrl(launchHandler.getVisibleUrl()).equals(url) && jsStatus) {
                if (DomDistillerUrlUtils.isDistilledPage(launchHandler.getVisibleUrl())) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paintAnnotations(url, pageNotes);
                        }
                    }, 1600);
                } else {
                    paintAnnotations(url, pageNotes);
                }
            } else {
                cacheAnnotations.put(url, pageNotes);
            }
        }
        updateAnnsList();
    }

    /**
     * The url is checked again because this runs after timers and delays, when the tab may show
     * another page.
     */
    private void paintAnnotations(String url, List<Annotation> pageNotes) {
        Log.d("test", "handleNetworkAnnotions " + url + pageNotes);
        if (url.equals(checkDistillUrl(launchHandler.getVisibleUrl()))) {
            try {
                // new JSONArray(pageNotes) has one element per list entry, so this test only asks
                // whether the list is non-empty.
                if (new JSONArray(pageNotes).length() > 0) {
                    for (Annotation annotation : pageNotes) {
                        JSONObject info = new JSONObject();
                        // Annotations whose extra text is four characters or shorter are skipped;
                        // an extra that fails to parse throws, which ends the loop for the
                        // remaining annotations.
                        if (annotation.getExtra().length() > 4) {
                            info.put("extra", new JSONObject(annotation.getExtra()));
                            info.put("content", annotation.getContent());
                            info.put("type", annotation.getType());
                            info.put("id", annotation.getAnnMD5());
                            info.put("longId", annotation.getAnnId());
                            if (annotation.getInlineContent() != null && annotation.getInlineContent().length() > 0) {
                                // Only the presence of a one-element comments array matters here:
                                // it tells the page that this annotation has a note.
                                JSONObject comment = new JSONObject();
                                JSONArray comments = new JSONArray();
                                comments.put(comment);
                                info.put("comments", comments);
                            }
                            paintHighlight(info.toString());
                            synchronized (annKeys) {
                                annKeys.add(annotation.getAnnMD5());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not painting succeeded and clears cached lists for every url,
                // not only this one.
                cacheAnnotations.clear();
            }
        }
    }

    @Override
    public void highlightSelection(String selectionInfo) {
        if (GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            String defaultColor = GarsalorPreferences.getDefaultColor();
            if (launchHandler != null) {
                String script = "javascript:window.Garsalor.HighlighterApp.highlightSelection"
                        + "(" + JSONObject.quote(defaultColor) + ",'highlightSelectionCallback'"
                        + "," + JSONObject.quote(selectionInfo) + ")";
                launchHandler.evaluateJs(script);
            }
        } else {
            GarsalorServiceimpl.getInstance().setContext(ContextUtils.getApplicationContext());
            launchHandler.launchGarsalorView(SigninActivity.class);
        }
    }

    /**
     * Paints a highlight in the page.
     *
     * @param info highlight as JSON
     */
    @Override
    public void paintHighlight(String info) {
        if (launchHandler != null) {
            LogUtil.d("test", info);
            ThreadUtils.runOnUiThread(() -> {
                // info goes in unquoted because it is already a JSON object text, built in
                // paintAnnotations, that the page reads as an object literal.
                String script = "window.Garsalor.HighlighterApp.paintHighlight(" + info + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void removeHighlight(String uid) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                // The id is quoted so that any character in it stays inside the string argument.
                String script = "javascript:window.Garsalor.HighlighterApp.deleteAnnotation"
                        + "(" + JSONObject.quote(uid) + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void addStickNote(String annId, String color) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                // Id and color go in as format arguments after quoting, so neither can change the
                // format pattern.
                String script = String.format("javascript:window.Garsalor.HighlighterApp.addAnnotationNote"
                        + "('" + "placeholder" + "'"
                        + ",%s,%s)", JSONObject.quote(annId), JSONObject.quote(color));
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void removeStickNote(String annotationId) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                String script = "javascript:window.Garsalor.HighlighterApp.deleteAnnotationNote"
                        + "(" + JSONObject.quote(annotationId) + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void scroll2Highlight(String uid) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                // Scrolls by highlight id, whereas scroll2Highlight1 passes the offset string that
                // recordOffset stored.
                String script = "javascript:" + "window.Garsalor.HighlighterApp.scroll2Visiable"
                        + "(" + JSONObject.quote(uid) + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    public void scroll2Highlight1(String uid) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                // Receives the offset from annOffsets, not a highlight id, when called from
                // selectAnnotatation.
                String script = "javascript:" + "window.Garsalor.HighlighterApp.scroll2Top"
                        + "(" + JSONObject.quote(uid) + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void updateHighlightColor(String annMD5, String color) {
        if (launchHandler != null) {
            ThreadUtils.runOnUiThread(() -> {
                // Changes only the page rendering; changeHighLightColor handles the stored color.
                String script = "javascript:" + "window.Garsalor.HighlighterApp.changeHighlightColor"
                        + "(" + JSONObject.quote(annMD5) + "," + JSONObject.quote(color) + ")";
                launchHandler.evaluateJs(script);
            });
        }
    }

    @Override
    public void updateAnnsList() {
        String visibleUrl = checkDistillUrl(launchHandler.getVisibleUrl());
        Disposable disposable = Injection.provideDataRepository().itemDataSource
                .loadItemByUrl(visibleUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
                    if (item != null) {
                        if (launchHandler != null)
                            launchHandler.updateAnnotationsCount(item.getAnnotaions() != null ? item.getAnnotaions().size() : 0);
                    } else {
                        if (launchHandler != null)
                            launchHandler.updateAnnotationsCount(0);
                    }
                }, error -> { // a page not in the library: no item to emit
                    if (launchHandler != null)
                        launchHandler.updateAnnotationsCount(0);
                });
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        Log.d("test", "onDestroy()");
        if (disposables != null) {
            disposables.clear();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (launchHandler != null) {
            launchHandler = null;
        }
        if (mHighLightDialog != null) {
            mHighLightDialog = null;
        }
        cacheAnnotations.clear();
        synchronized (annKeys) {
            annKeys.clear();
        }
        GarsalorServiceimpl.getInstance().removeGarsalorObserver(this);
    }

    @Override
    public void updateSignStatus() {
        if (!GarsalorServiceimpl.getInstance().isLoginGarsalor()) {
            removeGarsalorStatus();
        }
    }

    /**
     * Erases each tracked highlight from the page but keeps the ids in annKeys, then clears the
     * tab flag.
     */
    private void removeGarsalorStatus() {
        synchronized (annKeys) {
            if (annKeys.size() > 0) {
                for (String annMD5 : annKeys) {
                    removeHighlight(annMD5);
                }
            }
        }
        setGarsalorStatus(false);
    }

    @Override
    public void updateTabStatus() {
        if (!GarsalorServiceimpl.getInstance().isLoginGarsalor()) return;
        if (launchHandler != null) {
            loadBookmarkInfo(launchHandler.getVisibleUrl());
        }
    }
}
