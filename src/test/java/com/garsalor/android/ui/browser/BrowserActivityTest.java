/*
 * Tests the in-app browser on a page served locally by TestEnv. The toolbar takes the page's title
 * and host, and the save menu item saves the page as a bookmark on the server. A later visit to
 * the same url shows the page as already saved.
 */
package com.garsalor.android.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.read.ReadTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BrowserActivityTest extends ReadTestSupport {

    /** Opens the browser and lets the WebView report the page as its engine does. */
    private static BrowserActivity browse(String url, String title) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.newIntent(url)).setup().get();
        WebView web = browser.findViewById(R.id.read_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView runs no page engine, so the client callbacks are invoked by hand;
        // progress 100 is what the test expects to hide the progress bar.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return browser;
    }

    private static int saveIcon(BrowserActivity browser) {
        // Runs pending main-thread work, such as a menu refresh, before the icon's source drawable
        // is read.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.save_to_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void loadsAPageAndSavesItAsABookmark() throws Exception {
        TestEnv.signIn("browser1");
        String url = TestEnv.page("/browse/rivers", ARTICLE);
        BrowserActivity browser = browse(url, "Quiet rivers");
        assertEquals("Quiet rivers", browser.getSupportActionBar().getTitle());
        // The subtitle is the host part of the page's url.
        assertEquals("127.0.0.1", browser.getSupportActionBar().getSubtitle());
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.ic_save, saveIcon(browser));

        shadowOf(browser).clickMenuItem(R.id.save_to_bookmark);
        assertEquals("Save to garsalor successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_saved, saveIcon(browser));
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("browser1", url) != null);
        assertEquals("Quiet rivers", TestEnv.server().itemByUrl("browser1", url).get("title").getAsString());

        BrowserActivity again = browse(url, "Quiet rivers");
        // Whether the url is already saved is learned asynchronously, so the icon is polled; the
        // second save then only reports the page as already saved.
        TestEnv.waitFor(() -> saveIcon(again) == R.drawable.ic_saved);
        shadowOf(again).clickMenuItem(R.id.save_to_bookmark);
        assertEquals("It has been saved in garsalor", ShadowToast.getTextOfLatestToast());
    }
}
