/*
 * Displays a PDF inside a WebView by loading a bundled asset viewer page, and lets the user
 * highlight, copy, share, star and tag the item. The activity is the View half of ReadContract. It
 * forwards clicks, reader-bridge callbacks and EventBus events to a ReadPresenter, and the
 * presenter calls back into View methods, most of which run a JavaScript function in the page. The
 * presenter is created and handed the launch intent before the toolbar and WebView are set up and
 * content is requested. WebView state is saved with the instance state, so a recreated activity
 * restores the page instead of fetching the content again. While text is selected, the system
 * action menu is replaced with highlight and copy actions.
 */
package com.garsalor.diigomodule.ui.read;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.android.base.webkit.reader.DReaderView;
import com.garsalor.diigomodule.diigobaseUI.util.AnimUtils;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TrackerUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.DDownloadProgressView;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.event.InlineCommentEvent;
import com.garsalor.diigomodule.ui.event.MarkAsReadEvent;
import com.garsalor.diigomodule.ui.event.RepaintedAnnsEvent;
import com.garsalor.diigomodule.ui.event.UpdateItemEvent;
import com.garsalor.diigomodule.ui.read.dialog.HighLightDialog;
import com.garsalor.diigomodule.ui.read.dialog.HighLightInterface;
import com.garsalor.diigomodule.ui.stickynote.StickyNoteActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PDFActivity extends BaseActivity implements ReadContract.View,
        MenuItem.OnMenuItemClickListener, HighLightInterface {

    /**
     * Extra key under which newIntent stores the item id.
     */
    public static final String ARGS_ITEM = "item";

    private Toolbar mToolbar;
    /**
     * Reader WebView. Its listener bridges page events to the presenter, and every JavaScript call
     * made by this class goes through its loadUrl.
     */
    DReaderView contentWebView;
    private View emptyContentView;
    private Button retryBtn;
    private View appbarLayout;
    /**
     * Non-null while a text-selection action mode is active. onActionModeStarted customizes a mode
     * only when this is null, and onActionModeFinished clears it so the next selection is
     * customized again.
     */
    private ActionMode mActionMode;
    private HighLightDialog mHighLightDialog;
    private View annotationCountView;
    private TextView annotationCountTv;
    private AppCompatImageButton starButton;
    private AppCompatImageButton shareButton;
    private AppCompatImageButton tagButton;
    private ProgressBar shareProgressBar;
    private DDownloadProgressView downloadProgressView;

    private ReadPresenter mPresenter;

    /**
     * The intent carries only the item id and has no target component set here, so the caller must
     * supply the destination class.
     */
    public static Intent newIntent(String itemId) {
        Intent intent = new Intent();
        intent.putExtra(ARGS_ITEM, itemId);
        return intent;
    }

    /**
     * Binds the layout views and routes the retry, annotation-count, star, share and tag clicks to
     * onClick. This must run first in onCreateBase, because every later setup step reads these
     * fields.
     */
    private void stepViews() {

        contentWebView = findViewById(R.id.read_webview);
        appbarLayout = findViewById(R.id.appbar_layout);
        emptyContentView = findViewById(R.id.emptycontent);
        retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(this::onClick);
        mToolbar = findViewById(R.id.toolbar);
        annotationCountView = findViewById(R.id.annotation_count_view);
        annotationCountView.setOnClickListener(this::onClick);
        annotationCountTv = findViewById(R.id.annotation_count_textView);
        starButton = findViewById(R.id.star_button);
        starButton.setOnClickListener(this::onClick);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this::onClick);
        shareProgressBar = findViewById(R.id.share_progress);
        tagButton = findViewById(R.id.tag_button);
        tagButton.setOnClickListener(this::onClick);
        downloadProgressView =  findViewById(R.id.download_view);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        stepViews();
        // The presenter receives the launch intent before loadHtmlData runs, and loadHtmlData asks
        // the presenter for the origin URL.
        mPresenter = new ReadPresenter(this);
        mPresenter.processJumpIntent(getIntent());
        setupToolbar();
        setupWebView();
        // After recreation the saved WebView history is restored and no new load is started. On a
        // fresh start the PDF content is requested from the presenter.
        if (savedInstanceState != null) {
            contentWebView.restoreState(savedInstanceState);
            LogUtil.d("restore instance state", "");
        } else {
            loadHtmlData();
        }
        mPresenter.setupStarred();
        tagButton.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setTitle(null);
        mHighLightDialog = new HighLightDialog(this, this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // Each callback from the page is handed straight to the presenter, except showToolBar,
        // which calls this activity's shouldShowNavigationBar.
        contentWebView.setReaderViewListener(new DReaderView.DReaderViewListener() {
            @Override
            public void webClickItemType(String type, String itemId, String value) {
                mPresenter.webClickItemType(type, itemId, value);
            }

            @Override
            public void readabilityJsHandledResult(String result) {
                mPresenter.readbilityJsHandledResult(result);
            }

            @Override
            public void onHighlighterAppReady(String value, boolean result) {
                mPresenter.onHighlighterAppReady(value, true);
            }

            @Override
            public void addAnnotation(String jsonStr) {
                mPresenter.addAnnotation(jsonStr);
            }

            @Override
            public void showToolBar(boolean isShow) {
                PDFActivity.this.shouldShowNavigationBar(isShow);
            }
        });

        WebSettings settings = contentWebView.getSettings();
        // Remote debugging of web contents is enabled only when the app is built with the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        // The mixed-content mode setting exists only on Lollipop and newer, so older devices keep
        // their default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressShown(false);
            }
        });
    }

    @Override
    public void setProgressShown(boolean shown) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Requests the PDF for the presenter's origin URL and hides the empty view. The retry button
     * also calls this, so a failed load can be started again.
     */
    private void loadHtmlData() {
        String urlStr = mPresenter.getOriginUrl();
        mPresenter.loadPdfContent(urlStr);
        emptyContentView.setVisibility(View.GONE);
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_pdf;
    }

    /**
     * Saves the WebView's back/forward state into the same bundle that onCreateBase later passes
     * to restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        contentWebView.saveState(outState);
    }

    /**
     * The EventBus subscribers run on the main thread, and each one only passes its event on to
     * the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInlineComment(InlineCommentEvent event) {
        mPresenter.updateInlineComment(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItemStar(UpdateItemEvent event) {
        mPresenter.updateStar(event);
    }

    /**
     * anns is placed into the script unquoted, so it must already be a valid JavaScript
     * expression, such as a JSON array of annotations.
     */
    @Override
    public void webViewPaintHighLight(String anns) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentWebView.loadUrl("javascript:window.setupGarsalorAnnotations(" + anns + ")");
            }
        });
    }

    @Override
    public void showShareProgress(boolean isShow) {

    }

    @Override
    public void webViewSetUrlId(String id) {

    }

    /**
     * The id and color are each wrapped in single quotes. For example, id "a1" and color "red"
     * produce javascript:window.changeHighlightColor('a1','red').
     */
    @Override
    public void updateHighlightColor(String anId, String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsContent = String.format("javascript:window.changeHighlightColor('%s','%s')", anId, color);
                contentWebView.loadUrl(jsContent);
            }
        });
    }

    @Override
    public void updateStickNote(String anId, String noteStr) {
    }

    @Override
    public void updateAnnotationLongId(String anId, String anLongId) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItem(RepaintedAnnsEvent event) {
        mPresenter.repaintAllAnnotations(event);
    }

    /**
     * Asks the page to highlight the current selection in the given color. The page then reports
     * the result through the JavaScript callback named highlightSelectionCallback.
     */
    @Override
    public void highLightSelect(final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:window.highlightSelection('");
                sb.append(color);
                sb.append("','");
                sb.append("highlightSelectionCallback");
                sb.append("')");
                contentWebView.loadUrl(sb.toString());
            }
        });
    }

    /**
     * Copies the selection in the page and passes the same callback name that highlighting uses.
     */
    @Override
    public void copySelectAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:window.copySelection('");
                sb.append("highlightSelectionCallback");
                sb.append("')");
                contentWebView.loadUrl(sb.toString());
            }
        });
    }

    @Override
    public void unselectHighlight(String anId) {
    }

    @Override
    public void updatePageSetting() {
    }

    @Override
    public void webViewSetBookmarkSaved(boolean isOn) {
    }

    @Override
    public void deleteJsAnnotation(String anId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsContent = String.format("javascript:window.removeHighlight('%s')", anId);
                contentWebView.loadUrl(jsContent);
            }
        });
    }

    @Override
    public void addJsStickNote(String anId, String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsContent = String.format("javascript:window.addStickynote('%s','%s')", anId,color);
                contentWebView.loadUrl(jsContent);
            }
        });
    }

    @Override
    public void deleteJsStickNote(String anId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsContent = String.format("javascript:window.removeStickynote('%s')", anId);
                contentWebView.loadUrl(jsContent);
            }
        });
    }

    @Override
    public void showHighlightDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHighLightDialog.showHighLight();
                mHighLightDialog.updateAnnotation();
            }
        });
    }

    @Override
    public void dismissHighlightDialog() {
        mHighLightDialog.dismiss();
    }

    /**
     * A count of zero or less clears the text and makes the badge INVISIBLE, which keeps its
     * layout space. onClick ignores taps on the badge while it is hidden.
     */
    @Override
    public void updateAnnotationCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    annotationCountTv.setText(String.valueOf(count));
                    annotationCountView.setVisibility(View.VISIBLE);
                } else {
                    annotationCountTv.setText("");
                    annotationCountView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void scrollToAnnotation(String anId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String contentStr = String.format("javascript:window.scrollToHighlight('%s')", anId);
                contentWebView.loadUrl(contentStr);
            }
        });
    }

    @Override
    public void updateReadabilityContent(String url, String googleCacheView) {
        if (!TextUtils.isEmpty(url)) {
            String localUrl = String.format("file:///android_asset/pdf/viewer.html?file=file://%s", url);
            contentWebView.loadUrl(localUrl);
            emptyContentView.setVisibility(View.GONE);
        } else {
            emptyContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shared text is title followed directly by content, with no separator added between them.
     */
    @Override
    public void showShareDialog(String content, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
        filterShareResult(shareIntent, title + content);
    }

    /**
     * Builds one explicit ACTION_SEND intent per matching share activity. Activities whose package
     * name contains the literal in the check below are skipped. When no target remains, a toast is
     * shown and nothing is started.
     */
    private void filterShareResult(Intent intent, String url) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> intentList = new ArrayList<>();
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (!resolveInfo.activityInfo.packageName.contains("garsalor")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
                    shareIntent.setPackage(activityInfo.packageName);
                    shareIntent.setClassName(activityInfo.packageName, resolveInfo.activityInfo.name);
                    intentList.add(shareIntent);
                }
            }
        }
        if (intentList.isEmpty()) {
            toast("Can not find the share application.");
            return;
        }
        // The first target becomes the chooser's main intent and the rest are added as initial
        // intents. For example, three matching apps give one main intent plus two initial intents.
        Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Share to");
        if (chooserIntent == null) {
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        try {
            // A target can disappear between the query and the launch, so
            // ActivityNotFoundException gets the same toast as the empty case.
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            toast("Can not find the share application.");
        }
    }

    /**
     * The label shows the integer percentage, truncated. For example, count 3 and total 12 give
     * 0.25 × 100 = 25, which reads "Downloading 25% ...".
     */
    @Override
    public void updateDownloadProgress(int count, int total) {
        downloadProgressView.setProgress(count, total);
        downloadProgressView.setProgressLabel("Downloading " + (int) ((1.0d * count / (total * 1.0d)) * 100) + "% ...");
    }

    @Override
    public void setDownloadProgressShown(boolean isShown) {
        AnimUtils.executeShowOrHideView(downloadProgressView, isShown);
    }

    /**
     * Only the first mode of a selection is customized. The highlight dialog is closed first so it
     * does not overlap the selection menu.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (mActionMode == null) {
            dismissHighlightDialog();
            mActionMode = mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Replace the system selection menu with the annotation actions
                Menu menu = mode.getMenu();
                menu.clear();
                getMenuInflater().inflate(R.menu.menu_read_annotation_action, menu);
                // The inflated items are copied out before the menu is cleared again, so they can
                // be re-added with an explicit order, the always-show flag and this activity as
                // their click listener.
                List<MenuItem> menuItemList = new ArrayList<>();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    menuItemList.add(menuItem);
                }
                menu.clear();
                int length = menuItemList.size();
                int index = 0;
                for (; index < length; index++) {
                    MenuItem menuItem = menuItemList.get(index);
                    addMenuItem(menu, menuItem, index, true);
                }
            }
            // Keeps the toolbar visible while the action mode is shown.
            mToolbar.setVisibility(View.VISIBLE);
            super.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mActionMode = null;
    }

    /**
     * order becomes the item's sort order within the menu. useOrder only decides whether this
     * activity handles the item's clicks.
     */
    private void addMenuItem(Menu menu, MenuItem menuItem, int order, boolean useOrder) {
        final MenuItem item = menu.add(menuItem.getGroupId(), menuItem.getItemId(), order, menuItem.getTitle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (useOrder) {
            item.setOnMenuItemClickListener(this);
        }
    }

    /**
     * The star button is shown only for a starred item and is removed from layout otherwise.
     */
    @Override
    public void updateStarView(boolean isStared) {
        starButton.setVisibility(isStared ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.annotation_count_view) {
            // The annotations screen opens only while the count badge is visible, that is, when
            // the count is above zero.
            if (annotationCountView.getVisibility() == View.VISIBLE) {
                Intent intent = AnnotationsActivity.newIntent(mPresenter.getOriginUrl(), this.getRequestedOrientation());
                startActivity(intent, AnnotationsActivity.class, false);
            }
        } else if (viewId == R.id.share_button) {
            mPresenter.getShareLink(mPresenter.getItem().getTitle());
        } else if (viewId == R.id.star_button) {
            // Tapping the star marks the item through the presenter, records a mark-as-read
            // action, posts a MarkAsReadEvent with the current item, and then closes the reader.
            mPresenter.markStared();
            TrackerUtil.sendAction(getString(R.string.tracker_action_mark_as_read));
            EventBus.getDefault().post(new MarkAsReadEvent(mPresenter.getItem()));
            finish();
        } else if (viewId == R.id.tag_button) {
            Intent intent = EditInfoActivity.newIntent(mPresenter.getOriginUrl(), false);
            startActivity(intent, EditInfoActivity.class, false);
        } else if (viewId == R.id.retry_btn) {
            loadHtmlData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlight always uses yellow. After either action, the active selection mode is finished so
     * the custom menu goes away.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_do_highlight) {
            highLightSelect("yellow");
        } else if (itemId == R.id.action_do_copy) {
            copySelectAction();
        }
        if (mActionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mActionMode.finish();
        }
        return true;
    }

    /**
     * The presenter is unsubscribed first. The WebView is then stopped, emptied and destroyed
     * before the superclass teardown runs.
     */
    @Override
    protected void onDestroy() {
        mPresenter.unSubscribe();
        if (contentWebView != null) {
            contentWebView.setDestroyBridgesWhenDetachedFromWindow(true);
            contentWebView.stopLoading();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Passing 0 for both animations turns off the exit transition on every close, including the
     * close after starring.
     */
    @Override
    public void finish() {
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void changeHighLightColor(String color) {
        mPresenter.changeHighlightColor(color);
    }

    /**
     * The dialog is closed before the presenter starts building the share link for the given
     * annotation.
     */
    @Override
    public void shareCurrentHighlight(String annMd5) {
        dismissHighlightDialog();
        mPresenter.getShareLink(annMd5);
    }

    @Override
    public void deleteCurrentHighlight() {
        mPresenter.deleteAnnotation();
        dismissHighlightDialog();
    }

    @Override
    public Annotation getCurrentHighlight() {
        return mPresenter.getCurrentAnnotation();
    }

    /**
     * The annotation's MD5 is read right away, before the dialog is dismissed. The sticky-note
     * screen is then opened 50 ms later through a Handler on the calling thread's looper.
     */
    @Override
    public void showStickNoteView() {
        Handler handler = new Handler();
        final String md5 = mPresenter.getCurrentAnnotation().getAnnMD5();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = StickyNoteActivity.newIntent(md5);
                startActivity(intent, StickyNoteActivity.class, false);
            }
        }, 50);
        dismissHighlightDialog();
    }

    @Override
    public void shouldShowNavigationBar(boolean isShow) {
    }
}
