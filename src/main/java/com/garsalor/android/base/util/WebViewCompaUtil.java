package com.garsalor.android.base.util;

import android.webkit.WebView;

public class WebViewCompaUtil {

    /**
     * Shows or hides the on-screen zoom buttons; pinch zoom is not affected.
     */
    public static void setDisplayZoomControl(WebView webView, boolean isShown) {
        webView.getSettings().setDisplayZoomControls(isShown);
    }
}
