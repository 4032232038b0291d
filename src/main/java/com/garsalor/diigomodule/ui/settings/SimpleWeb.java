/*
 * WebView subclass that can be inflated from XML, with scroll bars hidden and JavaScript enabled.
 * It starts out showing a one-space page loaded through loadData. The two-argument constructor
 * delegates with the platform webViewStyle attribute, so the standard WebView theme still applies.
 */
package com.garsalor.diigomodule.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SimpleWeb extends WebView {

    private static final String SETUP_HTML = "file:///android_asset/note/editor.html";

    public SimpleWeb(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SimpleWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.loadData(" ","html","utf-8");

    }

}
