/*
 * Shows a local PDF in a web view and relays reading actions between the page's scripts and a
 * ReadPresenter. On creation the presenter reads the launch intent, then the toolbar and web view
 * are set up, and the page is either restored from saved state or requested through the presenter,
 * whose later call to updateReadabilityContent loads a bundled viewer page with the file path.
 * Highlight, copy, sticky-note and scroll requests reach the page as javascript: URL loads, while
 * page events come back through the reader view listener. The app bar slides in and out with a
 * short animation, and two flags drop requests that arrive while one is running.
 */
package com.garsalor.android.ui.read;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.base.util.WebViewCompaUtil;
import com.garsalor.android.base.webkit.reader.DReaderView;
import com.garsalor.android.event.InlineCommentEvent;
import com.garsalor.android.event.MarkAsReadEvent;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.android.ui.annotation.AnnotationsActivity;
import com.garsalor.android.ui.read.dialog.HighLightDialog;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PDFActivity extends BaseActivity implements ReadContract.View, MenuItem.OnMenuItemClickListener {
    /**
     * Extra key under which newIntent stores the URL string.
     */
    public static final String ARGS_ITEM = "item";

    @IOC(id = R.id.read_webview) DReaderView contentWebView;
    /**
     * The five fields marked with click are exactly the ids that onClick switches on.
     */
    @IOC(id = R.id.annotation_count_textView) private TextView annotationCountTv;
    @IOC(id = R.id.toolbar) private Toolbar mToolbar;
    @IOC(id = R.id.read_progress) private SmoothProgressBar loadProgress;
    @IOC(id = R.id.emptycontent) private View emptyContentView;
    @IOC(id = R.id.share_progress) private ProgressBar shareProgressBar;
    @IOC(id = R.id.appbar_layout) private View appbarLayout;
    @IOC(click = true, id = R.id.retry_btn) private Button retryBtn;
    @IOC(click = true, id = R.id.star_button) private AppCompatImageButton starButton;
    @IOC(click = true, id = R.id.share_button) private AppCompatImageButton shareButton;
    @IOC(click = true, id = R.id.tag_button) private AppCompatImageButton tagButton;
    @IOC(click = true, id = R.id.annotation_count_view) private View annotationCountView;

    private ReadPresenter mPresenter;
    private HighLightDialog mHighLightDialog;
    /**
     * Text-selection action mode currently open, or null when there is none; onActionModeStarted
     * only acts while it is null and onActionModeFinished clears it.
     */
    private ActionMode mActionMode;

    /**
     * Whether the app bar is meant to be on screen; starts true and flips as soon as an animation
     * is requested, so a second request in the same direction does nothing.
     */
    private boolean isShowing = true;
    /**
     * False from the start of a toolbar animation until 100 ms after its end;
     * shouldShowNavigationBar ignores show or hide requests while it is false.
     */
    private boolean isCanControlToolbar = true;

    public static Intent newIntent(String url) {
        // The returned intent names no target component, so the caller must set the activity class
        // before starting it.
        Intent intent = new Intent();
        intent.putExtra(ARGS_ITEM, url);
        return intent;
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // The dialog takes the presenter, so this must run after onCreateBase has created
        // mPresenter.
        mHighLightDialog = new HighLightDialog(this, this, mPresenter);

        tagButton.setImageResource(R.drawable.ic_edit_info_black);
    }

    private void setupWebView() {
        // Page callbacks are forwarded to the presenter, except the toolbar request, which goes
        // through shouldShowNavigationBar and its animation guard.
        contentWebView.setReaderViewListener(new DReaderView.DReaderViewListener() {
            @Override
            public void webClickItemType(String itemType, String originUrl, String itemTitle) {
                mPresenter.webClickItemType(itemType, originUrl, itemTitle);
            }

            @Override
            public void readabilityJsHandledResult(String content) {
                mPresenter.readbilityJsHandledResult(content);
            }

            @Override
            public void onHighlighterAppReady(String url, boolean isAllPerpared) {
                mPresenter.onHighlighterAppReady(url, true);
            }

            @Override
            public void addAnnotation(String preAnnotation) {
                mPresenter.addAnnotation(preAnnotation);
            }

            @Override
            public void showToolBar( boolean status) {
                shouldShowNavigationBar(status);
            }
        });

        WebSettings webSetting = contentWebView.getSettings();
        // JavaScript is required because the viewer is an HTML page and every page command below
        // is sent as a javascript: URL; wide viewport plus overview mode fit the page to the
        // screen width.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        // Cached copies are used whenever present, even if expired, and the network is used only
        // when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setAllowFileAccess(true);
        // These two setters exist only from API 16 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSetting.setAllowFileAccessFromFileURLs(true);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        webSetting.setDomStorageEnabled(true);
        WebViewCompaUtil.setDisplayZoomControl(contentWebView, false);
        // for android 4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // The call is static and applies to every WebView in the process, and it only runs for
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSetting.setAppCacheEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        contentWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Only starts the request: the presenter later calls updateReadabilityContent, which hides the
     * progress bar again. Used on first creation and by the retry button.
     */
    private void loadHtmlData() {
        String contentUrl = mPresenter.getOriginUrl();
        mPresenter.dealWithCurrentUrl(contentUrl);
        loadProgress.setVisibility(View.VISIBLE);
        emptyContentView.setVisibility(View.GONE);
    }



    @Override
    protected int layoutResource() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // The presenter is created first because the intent handling, the highlight dialog and
        // loadHtmlData all depend on it.
        mPresenter = new ReadPresenter(this, (Garsalor) getApplication());
        mPresenter.processJumpIntent(getIntent());

        setupToolbar();
        setupWebView();

        // On recreation the web view restores the state stored by onSaveInstanceState instead of
        // requesting the file again.
        if (savedInstanceState != null) {
            contentWebView.restoreState(savedInstanceState);
            LogUtil.d("restore instance state","");
        } else {
            loadHtmlData();
        }

        mPresenter.setupStarred();
        // The tag button is forced visible regardless of its layout state.
        tagButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        contentWebView.saveState(outState);
    }

    @Override
    protected boolean isRegisterEvents() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInlineComment(InlineCommentEvent event) {
        mPresenter.updateInlineComment(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateItemStar(UpdateItemEvent event) {
        mPresenter.updateStar(event);
    }

    @Override
    public void webViewSetUrlId(final String urlId) {
    }

    @Override
    public void webViewPaintHighLight(String jscontent) {
        // Posted to the UI thread because WebView methods must be called on the thread that owns
        // the view; runOnUiThread runs at once if already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // jscontent is pasted in as a raw JavaScript expression, so it must already be
                // valid script such as a JSON object literal.
                contentWebView.loadUrl("javascript:window.setupGarsalorAnnotations(" + jscontent + ")");
            }
        });

    }

    @Override
    public void webViewSetBookmarkSaved(boolean saved) {

    }

    @Override
    public void updateAnnotationLongId(String annMd5, final String annId) {
    }

    @Override
    public void updateHighlightColor(String annMd5, final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values go inside single quotes, for example annMd5 "ab12" and color "red"
                // give javascript:window.changeHighlightColor('ab12','red').
                String cmd = String.format("javascript:window.changeHighlightColor('%s','%s')", annMd5, color);
                contentWebView.loadUrl(cmd);
            }
        });
    }

    @Override
    public void highLightSelect(final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page is given the callback name as a string; copySelectAction passes the
                // same name, so the page reports both actions through one callback.
                contentWebView.loadUrl("javascript:window.highlightSelection('" + color + "','highlightSelectionCallback')");
            }
        });
    }

    @Override
    public void copySelectAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentWebView.loadUrl("javascript:window.copySelection('highlightSelectionCallback')");
            }
        });
    }

    @Override
    public void writeClipBoard(String contentCopy) {
        android.content.ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with a fixed label, and a toast confirms the copy after the clip
        // is set.
        android.content.ClipData clip = ClipData.newPlainText("Copied Text", contentCopy);
        clipboard.setPrimaryClip(clip);
        toast("Copied");
    }

    @Override
    public void unselectHighlight(String annId) {

    }

    @Override
    public void deleteJsAnnotation(String annMd5) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String cmd = String.format("javascript:window.removeHighlight('%s')", annMd5);
                contentWebView.loadUrl(cmd);
            }
        });
    }


    @Override
    public void addJsStickNote(String annMd5, final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String cmd = String.format("javascript:window.addStickynote('%s','%s')", annMd5, color);
                contentWebView.loadUrl(cmd);
            }
        });
    }

    @Override
    public void updateStickNote(String annId, String text) {

    }

    @Override
    public void deleteJsStickNote(String annMd5) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String cmd = String.format("javascript:window.removeStickynote('%s')", annMd5);
                contentWebView.loadUrl(cmd);
            }
        });
    }

    @Override
    public void showHighlightDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown before its annotation content is refreshed.
                mHighLightDialog.showHighLight();
                mHighLightDialog.updateAnnotation();
            }
        });
    }

    @Override
    public void dismissHighlightDialog() {
        mHighLightDialog.dismiss();
    }

    @Override
    public void updateAnnotationCount(final int annotationCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A count of 3 shows "3"; zero or less clears the text and uses INVISIBLE, which
                // keeps the layout space, and onClick then refuses to open the annotations list.
                if (annotationCount > 0) {
                    annotationCountTv.setText(String.valueOf(annotationCount));
                    annotationCountView.setVisibility(View.VISIBLE);
                } else {
                    annotationCountTv.setText("");
                    annotationCountView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void setBgColor(String color) {
    }

    @Override
    public void setContentFont(String fontFamily) {
    }

    @Override
    public void shouldShowNavigationBar(boolean isShow) {
        // Requests arriving during an animation or in the 100 ms after it are dropped, not queued.
        if (isCanControlToolbar) {
            if (isShow) {
                showToolbar();
            } else {
                hideToolbar();
            }
        }
    }

    @Override
    public void setFontSize(boolean isBigger) {
    }

    @Override
    public void scrollToAnnotation(final String annmd5) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String cmd = String.format("javascript:window.scrollToHighlight('%s')", annmd5);
                contentWebView.loadUrl(cmd);
            }
        });
    }

    @Override
    public void updateReadabilityContent(String url, String itemTitle) {
        if (!TextUtils.isEmpty(url)) {
            String formatUrl = String.format("file:///android_asset/pdf/viewer.html?file=file://%s", url);
            contentWebView.loadUrl(formatUrl);
            emptyContentView.setVisibility(View.GONE);
        } else {
            emptyContentView.setVisibility(View.VISIBLE);
        }

        // The progress bar fades out in both branches, whether a file was loaded or the empty view
        // is shown.
        loadProgress.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        loadProgress.setVisibility(View.GONE);
    }

    @Override
    public void loadUrlResponse(String url) {
    }

    @Override
    public void showShareDialog(final String garsalorLink) {
        // Sends the link as plain text with a fixed subject and starts the send intent directly,
        // without a chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, garsalorLink);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
        startActivity(shareIntent);
    }

    @Override
    public void showShareProgress(boolean isShow) {
    }

    @Override
    public void updatePageSetting() {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Only the first selection mode is handled until onActionModeFinished clears mActionMode;
        // any open highlight dialog is closed first.
        if (mActionMode == null) {
            dismissHighlightDialog();
            mActionMode = mode;

            Menu menu = mode.getMenu();
            // The system's own selection items are removed and replaced by those of
            // highlight_action_menu.
            menu.clear();

            getMenuInflater().inflate(R.menu.highlight_action_menu, menu);

            // The inflated items are copied out and the menu cleared, so addMenuItem can re-add
            // them with the same ids, a fixed order and this activity as their click listener.
            List<MenuItem> list = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                list.add(menu.getItem(i));
            }
            menu.clear();

            for (int i = 0, size = list.size(); i < size; i++) {
                addMenuItem(menu, list.get(i), i, true);
            }

            // show toolbar
            mToolbar.setVisibility(View.VISIBLE);
            // The superclass is only told about the mode in this branch.
            super.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Clearing the field lets the next text selection install the custom menu again.
        mActionMode = null;

    }

    private void addMenuItem(Menu menu, MenuItem menuItem, int sort, boolean addClick) {
        // The sort argument becomes the item order, so items keep their position from the inflated
        // menu.
        MenuItem item = menu.add(menuItem.getGroupId(), menuItem.getItemId(), sort, menuItem.getTitle());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (addClick) {
            item.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void updateStarView(boolean isStar) {
        // The star button is visible only while isStar is true.
        starButton.setVisibility(isStar ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.retry_btn:
                loadHtmlData();
                break;
            case R.id.star_button:
                mPresenter.markStared();
                // Marking records a tracker action, posts a MarkAsReadEvent with the presenter's
                // item and then closes this screen.
                TrackerUtil.sendAction(getString(R.string.tracker_action_mark_as_read));
                EventBus.getDefault().post(new MarkAsReadEvent(mPresenter.getItem()));
                finish();
                break;
            case R.id.share_button:
                mPresenter.getShareLink();
                break;
            case R.id.tag_button:
                startActivity(EditInfoActivity.newIntent(mPresenter.getOriginUrl(), false), EditInfoActivity.class, false);
                break;
            case R.id.annotation_count_view:
                // The click is ignored while the count view is invisible, which
                // updateAnnotationCount sets when there are no annotations.
                if (annotationCountView.getVisibility() == View.VISIBLE) {
                    startActivity(AnnotationsActivity.newIntent(mPresenter.getOriginUrl(), getRequestedOrientation()), AnnotationsActivity.class, false);
                    // AnnotationsActivity receives this activity through a static setter right
                    // after being started.
                    AnnotationsActivity.setiReadView(this);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity but the item is still passed on to the superclass.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_do_highlight:
                // Highlighting from the selection menu always uses yellow.
                highLightSelect("yellow");
                break;
            case R.id.action_do_copy:
                copySelectAction();
                break;
        }

        // Either action ends the selection mode, and returning true marks the click as handled.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        return true;
    }

    private void hideToolbar() {
        if (isShowing) {
            // With a 56 px toolbar the app bar moves to translation -56, fully above the screen
            // edge.
            moveToolbar(-mToolbar.getHeight());
            isShowing = false;
        }
    }

    private void showToolbar() {
        if (!isShowing) {
            moveToolbar(0);
            isShowing = true;
        }
    }

    private void moveToolbar(final float toTranslationY) {
        // Nothing is animated when the app bar is already at the target.
        if (ViewCompat.getTranslationY(appbarLayout) != toTranslationY) {
            // The animation starts from the current translation, so a reversal mid-way continues
            // from where the bar is; it lasts 200 ms and slows toward the end.
            ValueAnimator animator = ValueAnimator.ofFloat(ViewCompat.getTranslationY(appbarLayout), toTranslationY).setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (Float) animation.getAnimatedValue();
                    ViewCompat.setTranslationY(appbarLayout, translationY);
                    // The progress bar moves with the app bar so both stay aligned.
                    ViewCompat.setTranslationY(loadProgress, translationY);

                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // Any non-zero target hides the status bar with the fullscreen flag; a target
                    // of 0 shows it again.
                    isCanControlToolbar = false;
                    final int visiblity = toTranslationY != 0 ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE;
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(visiblity);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Control is given back only 100 ms after the end, so the flag stays false
                    // briefly after the bar stops.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCanControlToolbar = true;
                        }
                    }, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first, then the web view stops loading, drops its child views
        // and is destroyed before the superclass teardown.
        mPresenter.unSubscribe();

        if (contentWebView != null) {
            contentWebView.setDestroyBridgesWhenDetachedFromWindow(true);
            contentWebView.stopLoading();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
        super.onDestroy();
    }
}
