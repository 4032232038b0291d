/*
 * In-app browser: loads the URL from its intent in a WebView and keeps the toolbar, progress bar
 * and a bookmark menu icon in step with the page shown. Each page start reports the new URL to the
 * presenter, which looks up whether that page is saved and calls back updateBookmarkIcon; the save
 * menu item asks the presenter to store the current page. Back steps through the WebView history
 * before leaving, while the close icon finishes at once.
 */
package com.garsalor.android.ui.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.TextUtil;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.diigobase.common.IOC;

public class BrowserActivity extends DBaseActivity implements BrowserContract.View{

    private static final String EXTRA_URL = "EXTRA_URL";

    private BrowserPresenter browserPresenter;

    @IOC(id = R.id.toolbar) private Toolbar mToolbar;
    @IOC(id = R.id.read_webview) public WebView mWebView;
    @IOC(id = R.id.progressbar) private ProgressBar mProgressBar;

    private MenuItem saveMenu;

    /**
     * Tracks the page currently loading, updated on every page start, so the subtitle follows
     * links and redirects rather than the launch URL.
     */
    private String mUrl;

    public static Intent newIntent(String url) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /*
    * Overrides
    */

    @Override protected int layoutResource() {
        return R.layout.activity_webview;
    }

    @Override protected void onCreateBase(@Nullable Bundle savedInstanceState) {

        mUrl = getIntent().getStringExtra(EXTRA_URL);
        browserPresenter = new BrowserPresenter(this, (Garsalor) getApplication());

        setupToolbar(mUrl);

        // 配置WebView
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mUrl = url;
                // Every new page re-queries the bookmark state and resets the recorded title to ""
                // until onReceivedTitle supplies a non-empty one, so a save made before then
                // stores an empty title.
                browserPresenter.loadBookmarkInfo(url);
                browserPresenter.recordUrl(url);
                browserPresenter.recordTitle("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Moves the view back to the top once each page finishes loading.
                mWebView.scrollTo(0, 0);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again and sets its progress, so
                // the bar reappears for the next page load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (mProgressBar.getVisibility() == View.INVISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(!TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                    browserPresenter.recordTitle(title);
                }
                // Runs even when the title is empty, so each title event refreshes the subtitle
                // with the domain of the current URL.
                getSupportActionBar().setSubtitle(TextUtil.urlToDomain(mUrl));
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(mUrl);
    }

    private void setupToolbar(String url) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!TextUtils.isEmpty(url)) {
            if (url.length() > 26) {
                getSupportActionBar().setTitle(url.substring(0, 26).concat("..."));
            } else {
                getSupportActionBar().setTitle(url);
            }
        }
        // The up button shows a close icon; pressing it finishes the activity directly, skipping
        // the WebView history.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    @Override protected boolean isRegisterEvents() {
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        // saveMenu is assigned only here, and updateBookmarkIcon sets its icon.
        saveMenu = menu.findItem(R.id.save_to_bookmark);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save_to_bookmark:
                browserPresenter.saveCurrentPage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the superclass has run its own teardown.
        mWebView.destroy();
    }

    @Override
    public void updateBookmarkIcon(boolean saved){
        if(saved){
            saveMenu.setIcon(R.drawable.ic_saved);
        }else{
            saveMenu.setIcon(R.drawable.ic_save);
        }
    }


    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
