package com.garsalor.diigomodule.diigobaseUI.reader;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;

/**
 * The reading WebView (the PDF viewer page). The page's scripts call back into Java through the
 * object registered as window.GarsalorJava:
 *   highlightSelectionCallback(retValue, cmd)   result of highlightSelection/copySelection; cmd
 *                                               "annotation_add" hands retValue (the annotation
 *                                               JSON) to addAnnotation, "copy_text" copies retValue
 *                                               to the clipboard
 *   webClickItemType(actionType, annMd5, icId)  a highlight or note in the page was tapped
 *   readabilityBack(contentArticle)             the article content the readability script made
 *   onHighlighterAppReady(url)                  the page's highlighter is ready for annotations
 *   hideTopbar(), showTopbar()                  the page asks to hide or show the toolbar
 * Calls arrive on the WebView's JavaScript thread and are handed on there; only the toolbar
 * callbacks and the copy are posted to the view's thread.
 */
public class DReaderView extends WebView {

    public static final String BRIDGE_NAME = "GarsalorJava";
    public static final String ACTION_ADD_ANNOTATION = "annotation_add";
    public static final String ACTION_COPY = "copy_text";

    public interface DReaderViewListener {

        void showToolBar(boolean shouldShown);

        void webClickItemType(String actionType, String annMd5, String icId);

        void readabilityJsHandledResult(String contentArticle);

        void addAnnotation(String retValue);

        void onHighlighterAppReady(String url, boolean isCalledByJs);
    }

    private DReaderViewListener mReaderViewListener;
    private boolean isDestroyBridges;

    public DReaderView(Context context) {
        super(context);
        setupView();
    }

    public DReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public DReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void setupView() {
        if (isInEditMode()) {
            return;
        }
        addJavascriptInterface(new ReaderBridge(), BRIDGE_NAME);
    }

    public void setReaderViewListener(DReaderViewListener listener) {
        mReaderViewListener = listener;
    }

    /**
     * With true, the page loses its Java bridge and the listener once the view leaves its window.
     * Default false.
     */
    public void setDestroyBridgesWhenDetachedFromWindow(boolean isDestroyBridges) {
        this.isDestroyBridges = isDestroyBridges;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isDestroyBridges) {
            removeJavascriptInterface(BRIDGE_NAME);
            mReaderViewListener = null;
        }
    }

    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
            ToastUtil.toast("Copied");
        }
    }

    private class ReaderBridge {

        @JavascriptInterface
        public void highlightSelectionCallback(final String retValue, String cmd) {
            DReaderViewListener listener = mReaderViewListener;
            if (ACTION_ADD_ANNOTATION.equals(cmd)) {
                if (listener != null) {
                    listener.addAnnotation(retValue);
                }
            } else if (ACTION_COPY.equals(cmd)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        copyToClipBoard(retValue);
                    }
                });
            }
        }

        @JavascriptInterface
        public void webClickItemType(String actionType, String annMd5, String icId) {
            DReaderViewListener listener = mReaderViewListener;
            if (listener != null) {
                listener.webClickItemType(actionType, annMd5, icId);
            }
        }

        @JavascriptInterface
        public void readabilityBack(String contentArticle) {
            DReaderViewListener listener = mReaderViewListener;
            if (listener != null) {
                listener.readabilityJsHandledResult(contentArticle);
            }
        }

        @JavascriptInterface
        public void onHighlighterAppReady(String url) {
            DReaderViewListener listener = mReaderViewListener;
            if (listener != null) {
                listener.onHighlighterAppReady(url, true);
            }
        }

        @JavascriptInterface
        public void hideTopbar() {
            postToolBar(false);
        }

        @JavascriptInterface
        public void showTopbar() {
            postToolBar(true);
        }

        private void postToolBar(final boolean shown) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mReaderViewListener != null) {
                        mReaderViewListener.showToolBar(shown);
                    }
                }
            });
        }
    }
}
