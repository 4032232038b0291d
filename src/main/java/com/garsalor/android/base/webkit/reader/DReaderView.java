/*
 * Hosts a reader page in a web view and acts as the delegate of its own ReaderBridge. Each
 * constructor creates the bridge and registers it for page script, and the bridge's callbacks
 * arrive here. Most callbacks are passed on to a DReaderViewListener if one is set. Annotation
 * offsets are kept in a map that is built on first use, and clipboard copying and toasts are
 * handled here. Detaching from the window drops the listener and clears the offsets.
 */
package com.garsalor.android.base.webkit.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garsalor.android.base.webkit.DBridgeView;
import com.garsalor.diigobase.util.ToastUtil;

import java.util.HashMap;

public class DReaderView extends DBridgeView implements ReaderBridge.ReaderBridgeDelegate {


    /**
     * Created once per construction by setupView; getReaderBridge exposes it so callers can drive
     * the page's highlighter script.
     */
    private ReaderBridge mReaderBridge;
    private DReaderViewListener mReaderViewListener;
    /**
     * Maps an annotation key to the offset text the page reported; stays null until the first
     * addAnnOffset call.
     */
    private HashMap<String,String> annOffset;

    public DReaderView(Context context) {
        super(context);
        setupView();
    }

    public DReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public DReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * Each constructor calls this once, after super has finished, so the new bridge can already
     * use this view and its context through provideWebView.
     */
    private void setupView() {
        mReaderBridge = new ReaderBridge(this);
        addJsBridge(mReaderBridge);
    }

    public void setReaderViewListener(DReaderViewListener listener) {
        mReaderViewListener = listener;
    }

    public ReaderBridge getReaderBridge(){
        return mReaderBridge;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, callbacks meant for the listener are dropped until
        // setReaderViewListener is called again.
        mReaderViewListener = null;
        if(annOffset != null) {
            annOffset.clear();
        }
    }

    @Override
    public void webClickItemType(String actionType, String annMd5, String icId) {
        if (mReaderViewListener != null) {
            mReaderViewListener.webClickItemType(actionType, annMd5, icId);
        }
    }

    @Override
    public void addAnnOffset(String annMd5, String offset) {
        // A duplicate key overwrites the earlier offset; a null key is ignored, though the map is
        // still created.
        if(annOffset ==null) {
            annOffset = new HashMap<>();
        }
        if (annMd5 != null) {
            annOffset.put(annMd5,offset);
        }
    }

    /**
     * Returns null when no offset was ever recorded, when the key is null, or when the key is
     * unknown.
     */
    public String getOffsetAnn(String annMd5){
        if (annOffset != null && annMd5 !=null){
            return annOffset.get(annMd5);
        }else {
            return null;
        }
    }

    @Override
    public void onHighlighterAppReady(String url, boolean isCalledByJs) {
        if (mReaderViewListener != null) {
            mReaderViewListener.onHighlighterAppReady(url, true);
        }
    }

    @Override
    public void showToolbar(boolean shouldShown) {
        if (mReaderViewListener != null) {
            mReaderViewListener.showToolBar(shouldShown);
        }
    }

    @Override
    public void readabilityJsHandledResult(String contentArticle) {
        if (mReaderViewListener != null) {
            mReaderViewListener.readabilityJsHandledResult(contentArticle);
        }
    }

    @Override
    public void toast(String msg) {
        ToastUtil.toast(msg);
    }

    @Override
    public void addAnnotation(String retValue) {
        if (mReaderViewListener != null) {
            mReaderViewListener.addAnnotation(retValue);
        }
    }

    @Override
    public void copyToClipBoard(String retValue) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", retValue);
        clipboard.setPrimaryClip(clip);
        toast("Copied");
    }

    /**
     * The bridge posts and loads all of its JavaScript on this view.
     */
    @Override
    public WebView provideWebView() {

        return this;
    }

    public interface DReaderViewListener {

        void showToolBar(boolean shouldShown);

        void webClickItemType(String actionType, String annMd5, String icId);

        void readabilityJsHandledResult(String contentArticle);

        void addAnnotation(String retValue);

        void onHighlighterAppReady(String url, boolean isCalledByJs);

    }


}
