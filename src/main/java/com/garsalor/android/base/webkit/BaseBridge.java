package com.garsalor.android.base.webkit;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * A collection of Utility functions that provide the essential JavascriptInterface to child
 * classes(Actual Bridge).
 */
public class BaseBridge {

    public interface BaseBridgeDelegate {
        WebView provideWebView();

    }

    private BaseBridgeDelegate mDelegate;

    public BaseBridge(BaseBridgeDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Post a callback to the main-thread.
     *
     * @param run A Runnable.
     */
    public final void postCallback(final Runnable run) {
        // The delegate is null after destroy(), so every call after that does nothing.
        if (mDelegate != null) { // in case
            mDelegate.provideWebView().post(run);
        }
    }

    /**
     * Call this method to run a javascript function in the JS side. The function should accept
     * arguments separated by a comma as String type.
     *
     * @param function  The javascript function with namespace. for example  'Garsalor.updateColor'
     * @param argv      The arguments of the function. In String type.
     */
    public final void runJavaScript(String function, String... argv) {
        if (mDelegate != null) { // in case
            WebView webView = mDelegate.provideWebView();
            // The JavaScript URL is built later on the WebView's thread, so argv is read when the
            // Runnable runs, not when this method is called.
            webView.post(new JSRunnable(argv, function, webView));
        }
    }

    public final void runJavaScriptContent(final String jsContent) {
        if (mDelegate != null) { // in case
            final WebView webView = mDelegate.provideWebView();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsContent);
                }
            });
        }
    }

    /**
     * Calls loadUrl on the calling thread, so the caller must already be on the WebView's thread.
     * jsContent must carry its own "javascript:" prefix.
     */
    public final void runJavaScriptNotPost(String jsContent) {
        if (mDelegate != null) { // in case
            WebView webView = mDelegate.provideWebView();
            webView.loadUrl(jsContent);
        }
    }

    /**
     * Invoked when the bridges are destroyed as the DBridgeView detaches from its window.
     */
    public final void destroy() {
        // Only this class's delegate is cleared. Subclasses that keep their own delegate reference
        // still hold it.
        mDelegate = null;
    }

    class JSRunnable implements Runnable {
        final String[] argv;
        final String function;
        final WebView webView;

        JSRunnable(String[] argv, String function, WebView webView) {
            this.argv = argv;
            this.function = function;
            this.webView = webView;
        }

        @Override
        public void run() {
            // Each argument becomes a quoted literal. For example, ("a.b", "x", "y") gives
            // "javascript:a.b('x','y');". With no arguments, join returns "" and the call still
            // passes one empty string: "a.b('');". A null element is sent as the text "null".
            String[] quoted = new String[argv.length];
            for (int i = 0; i < argv.length; i++) {
                quoted[i] = escapeJsString(String.valueOf(argv[i]));
            }
            String executeJs = "javascript:" + function + "('" + TextUtils.join("','", quoted) + "');";
            webView.loadUrl(executeJs);
        }
    }

    /**
     * Encodes a value for use inside a single-quoted javascript string literal of a javascript: URL.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == '-' || c == '_' || c == '#') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

}
