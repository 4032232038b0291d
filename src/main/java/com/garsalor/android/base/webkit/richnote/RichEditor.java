package com.garsalor.android.base.webkit.richnote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The note body editor: a WebView showing assets/note/editor.html, an HTML page with one
 * contenteditable area, driven through the page's global object RE.
 *
 * Contract with note/editor.html
 *
 * Java to page, run as loadUrl("javascript:RE.fn(args);") once the page has finished loading
 * (earlier calls wait in a queue). Text arguments are URL-encoded (UTF-8, a space as '+'); the page
 * reads them with decodeURIComponent(arg.replace(/\+/g, '%20')). Numbers are CSS pixels.
 *   RE.setHtml(text)           replace the whole content; this is no user edit, so no re-callback
 *   RE.setPlaceholder(text)    grey hint shown while the content is empty
 *   RE.setBaseFontSize(n)      base font size of the content, in px
 *   RE.setPaddingTop(n), RE.setPaddingBottom(n)   space above/below the content, in px
 *   RE.setContentHeight(n)     minimum height of the editable area, in px
 *   RE.focus()                 focus the content and put the caret at its end
 *   RE.setBold(), RE.setItalic()   toggle bold/italic at the caret or on the selection
 *   RE.changeFontSize()        toggle the font size at the caret or on the selection between
 *                              size 3 (normal) and size 5 (large), as execCommand('fontSize') sizes
 *   RE.insertImage(url, alt)   insert &lt;img src=url alt=alt&gt; at the caret
 *
 * Page to Java, by navigating to a URL (e.g. window.location.href = ...); shoulOverraideUrl answers
 * these and the load is cancelled:
 *   re-callback://ENCODED   after every change of the content made by the user or by setBold,
 *                           setItalic, changeFontSize and insertImage; ENCODED is
 *                           encodeURIComponent(innerHTML of the content)
 *   re-state://STATE        whenever the caret or selection moves or a command ran; STATE lists
 *                           the active decorations at the caret, comma separated, from BOLD and
 *                           ITALIC, followed by FONTSIZE:n with n =
 *                           document.queryCommandValue('fontSize'), e.g. "BOLD,FONTSIZE:5" or
 *                           "FONTSIZE:3"
 */
public class RichEditor extends ObservableWebView implements RichEditorClient.EditorInterFace {

    public enum Type {
        BOLD,
        ITALIC
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    private static final String EDITOR_URL = "file:///android_asset/note/editor.html";
    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String STATE_SCHEME = "re-state://";

    private boolean isReady = false;
    private final List<String> pendingScripts = new ArrayList<>();
    private String mContents;
    private int contentPaddingTop;
    private int contentPaddingBottom;
    private OnTextChangeListener mTextChangeListener;
    private OnDecorationStateListener mDecorationStateListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        getSettings().setJavaScriptEnabled(true);
        RichEditorClient client = new RichEditorClient();
        client.interFace = this;
        setWebViewClient(client);
        loadUrl(EDITOR_URL);
    }

    @Override
    public void updateFinishUrl(String url) {
        if (EDITOR_URL.equals(url)) {
            isReady = true;
            for (String script : pendingScripts) {
                loadUrl("javascript:" + script);
            }
            pendingScripts.clear();
        }
    }

    /**
     * 1 for the page's callbacks (handled here), -1 for anything else (default loading).
     */
    @Override
    public int shoulOverraideUrl(String url) {
        if (url == null) {
            return -1;
        }
        if (url.startsWith(CALLBACK_SCHEME)) {
            mContents = decode(url.substring(CALLBACK_SCHEME.length()));
            if (mTextChangeListener != null) {
                mTextChangeListener.onTextChange(mContents);
            }
            return 1;
        }
        if (url.startsWith(STATE_SCHEME)) {
            String state = decode(url.substring(STATE_SCHEME.length()));
            List<Type> types = new ArrayList<>();
            for (String name : state.toUpperCase().split(",")) {
                for (Type type : Type.values()) {
                    if (type.name().equals(name.trim())) {
                        types.add(type);
                    }
                }
            }
            if (mDecorationStateListener != null) {
                mDecorationStateListener.onStateChangeListener(state, types);
            }
            return 1;
        }
        return -1;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        mDecorationStateListener = listener;
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder('" + encode(placeholder) + "');");
    }

    /**
     * @param size base font size in CSS px
     */
    public void setEditorFontSize(int size) {
        exec("RE.setBaseFontSize(" + size + ");");
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.focus();");
    }

    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        mContents = contents;
        exec("RE.setHtml('" + encode(contents) + "');");
    }

    /**
     * The content as last set or last reported by the page; null before either.
     */
    public String getHtml() {
        return mContents;
    }

    public void insertImage(String url, String alt) {
        exec("RE.insertImage('" + encode(url) + "', '" + encode(alt) + "');");
    }

    public void setBold() {
        exec("RE.setBold();");
    }

    public void setItalic() {
        exec("RE.setItalic();");
    }

    public void changeFontSize() {
        exec("RE.changeFontSize();");
    }

    public void setContentPaddingTop(int px) {
        contentPaddingTop = px;
        exec("RE.setPaddingTop(" + px + ");");
    }

    public void setContentPaddingBottom(int px) {
        contentPaddingBottom = px;
        exec("RE.setPaddingBottom(" + px + ");");
    }

    public void setContentHeight(int px) {
        exec("RE.setContentHeight(" + px + ");");
    }

    public int provideContentPaddingTop() {
        return contentPaddingTop;
    }

    public int provideContentPaddingBottom() {
        return contentPaddingBottom;
    }

    private void exec(String script) {
        if (isReady) {
            loadUrl("javascript:" + script);
        } else {
            pendingScripts.add(script);
        }
    }

    private static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
