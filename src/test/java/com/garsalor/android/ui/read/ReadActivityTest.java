/*
 * Tests the article reader ReadActivity on pages served by the test environment. open builds the
 * screen and waits until its web view has loaded something, either HTML data with a base url or a
 * plain url. The tests cover readability text versus the raw page, a text file for paying users,
 * hiding the toolbar through bridge calls, adding a highlight and repainting it on the next visit,
 * saving reading progress on pause and restoring it, the appearance dialog, and the toolbar
 * actions. pageTallerBy and laidOutPage give the web view a content height to scroll through.
 */
package com.garsalor.android.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.android.base.widget.theme.ThemedViewHelper;
import com.garsalor.android.ui.annotation.AnnotationsActivity;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.stub.server.TestBilling;
import com.google.gson.JsonObject;

import dao.Item;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class ReadActivityTest extends ReadTestSupport {

    /**
     * Returns the controller rather than the activity, so a test can pause the screen later.
     */
    static ActivityController<ReadActivity> open(String url) throws Exception {
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, ReadActivity.newIntent(url, false)).setup();
        ShadowWebView web = web(reader.get());
        // Either kind of load counts, because the reader shows text as data with a base url and
        // shows a saved file by its url.
        TestEnv.waitFor(() -> web.getLastLoadDataWithBaseURL() != null || web.getLastLoadedUrl() != null);
        return reader;
    }

    @Test
    public void showsTheReadabilityTextOfABookmark() throws Exception {
        TestEnv.signIn("reader1");
        String url = TestEnv.page("/read/rivers", ARTICLE);
        Item item = save(url, "Quiet rivers", "bookmark", "");
        ShadowWebView web = web(open(url).get());
        String page = web.getLastLoadDataWithBaseURL().data;
        // The base url is the article's url, so the generated reader page is tied to the original
        // address.
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.contains("<h1>Quiet rivers</h1>"));
        assertTrue(page.contains("Rivers run quietly to the sea."));
        assertFalse(page.contains("Site menu"));
        assertTrue(TestEnv.server().commands().contains("load_src_link"));

        // a bullet's link hands the link id instead of the url
        ShadowWebView byId = web(open(String.valueOf(item.getLink_id())).get());
        assertEquals(url, byId.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(page, byId.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void outOfTextModeThePageItselfIsShown() throws Exception {
        TestEnv.signIn("reader8");
        // With text mode switched off, the raw page HTML is loaded unchanged under its own url.
        GlobalValueUtil.setReadMode(false);
        String url = TestEnv.page("/read/rivers8", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ShadowWebView web = web(open(url).get());
        assertEquals(ARTICLE, web.getLastLoadDataWithBaseURL().data);
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void pageScrollHidesAndShowsTheToolbar() throws Exception {
        TestEnv.signIn("reader9");
        String url = TestEnv.page("/read/rivers9", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ReadActivity activity = open(url).get();
        View bar = activity.findViewById(R.id.appbar_layout);
        page(activity).hideTopbar();
        // A 400 ms idle lets the hide animation finish.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(bar.getTranslationY() < 0);
        // When hidden, the bar is shifted up by exactly the toolbar's height. The delta is 0, so
        // the offsets must match exactly.
        assertEquals(-activity.findViewById(R.id.toolbar).getHeight(), bar.getTranslationY(), 0);
        page(activity).showTopbar();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, bar.getTranslationY(), 0);
    }

    @Test
    public void premiumUsersReadTheTextSavedToAFile() throws Exception {
        TestEnv.signIn("reader7");
        TestBilling.setPaid(TestEnv.server(), "reader7", "Standard");
        // getUserPlan(true) is awaited with toBlocking, so the paid plan is known locally before
        // the reader opens.
        data().payPlanDataSource.getUserPlan(true).toBlocking().first();
        String url = TestEnv.page("/read/rivers7", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ShadowWebView web = web(open(url).get());
        assertEquals("file://" + FileUtil.getReadbilityFile(url).getAbsolutePath(), web.getLastLoadedUrl());
        assertTrue(new String(java.nio.file.Files.readAllBytes(FileUtil.getReadbilityFile(url).toPath()), "UTF-8")
                .contains("Rivers run quietly to the sea."));
    }

    @Test
    public void withoutReadabilityTextThePageIsShownAndThePageScriptsTextTaken() throws Exception {
        TestEnv.signIn("reader2");
        String url = TestEnv.page("/read/pictures", "<html><head><title>Pictures</title></head><body><img src=\"a.png\"></body></html>");
        save(url, "Pictures", "bookmark", "");
        ReadActivity activity = open(url).get();
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("<img src=\"a.png\">"));
        // readabilityBack hands over JSON with a title and content. The reader wraps these in its
        // own page, with the title as an h1.
        page(activity).readabilityBack("{\"title\":\"Pictures\",\"content\":\"<p>A picture of a river.</p>\"}");
        TestEnv.waitFor(() -> web(activity).getLastLoadDataWithBaseURL().data.contains("<h1>Pictures</h1>"));
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("A picture of a river."));
    }

    @Test
    public void readabilityTextWithoutATitleIsShownUnderTheItemsOwnTitle() throws Exception {
        TestEnv.signIn("reader10");
        String url = TestEnv.page("/read/pictures10", "<html><head><title>Pictures</title></head><body><img src=\"a.png\"></body></html>");
        save(url, "River pictures", "bookmark", "");
        ReadActivity activity = open(url).get();
        // With no title in the JSON, the item's own title "River pictures" is used rather than the
        // page's "Pictures".
        page(activity).readabilityBack("{\"content\":\"<p>A picture of a river.</p>\"}");
        TestEnv.waitFor(() -> web(activity).getLastLoadDataWithBaseURL().data.contains("A picture of a river."));
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("<h1>River pictures</h1>"));
    }

    @Test
    public void highlightsAreAddedThroughTheBridgeAndPaintedOnTheNextVisit() throws Exception {
        TestEnv.signIn("reader3");
        String url = TestEnv.page("/read/rivers3", ARTICLE);
        Item item = save(url, "Quiet rivers", "bookmark", "");
        ReadActivity activity = open(url).get();
        ReaderBridge page = page(activity);
        // Readiness is reported first, so the highlight menu action sends its script.
        page.onHighlighterAppReady(url);
        ShadowLooper.idleMainLooper();
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_do_highlight));
        assertEquals("javascript:window.Garsalor.HighlighterApp.highlightSelection('yellow','highlightSelectionCallback')", lastScript(activity));
        // The id is made with the bridge's own MD5, so it has the same form as an id the page
        // would make.
        String id = page.MD5(url + "|Rivers run quietly");
        page.highlightSelectionCallback(highlight(id, "Rivers run quietly", "green", 120), "annotation_add");
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) activity.findViewById(R.id.annotation_count_textView)).getText().toString());
        TestEnv.waitFor(() -> serverAnnotations(item.getLink_id().intValue()).size() == 1);
        JsonObject saved = serverAnnotations(item.getLink_id().intValue()).get(0).getAsJsonObject();
        assertEquals("Rivers run quietly", saved.get("content").getAsString());

        ReadActivity again = open(url).get();
        // On the next visit, the ready call makes the reader send paintHighlight with the stored
        // highlight's id and text.
        page(again).onHighlighterAppReady(url);
        String paint = lastScript(again);
        assertTrue(paint.startsWith("javascript:window.Garsalor.HighlighterApp.paintHighlight('"));
        assertTrue(paint.contains(id) && paint.contains("Rivers run quietly"));
    }

    /** The page engine reports a laid-out page this many pixels taller than the view. */
    static void pageTallerBy(WebView web, int extra) {
        // The real provider is kept so that every call other than the two overridden ones is
        // forwarded to it.
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        // The height is computed once, here. With a view 800 px tall and extra 1000,
        // getContentHeight reports 1800.
        int height = web.getHeight() + extra;
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) ->
                        "getContentHeight".equals(method.getName()) ? height
                                : "getScale".equals(method.getName()) ? 1f : method.invoke(engine, args)));
    }

    static WebView laidOutPage(ReadActivity activity, String url) {
        WebView web = activity.findViewById(R.id.read_webview);
        // 1000 extra pixels gives room to scroll to 400.
        pageTallerBy(web, 1000);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The finish callback and a single draw into a 10×10 bitmap stand in for a real load and
        // frame. Idling then runs whatever they posted.
        web.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        return web;
    }

    @Test
    public void readingProgressIsSavedAndRestored() throws Exception {
        TestEnv.signIn("reader4");
        String url = TestEnv.page("/read/rivers4", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ActivityController<ReadActivity> reader = open(url);
        WebView web = laidOutPage(reader.get(), url);
        assertEquals(0, web.getScrollY());
        web.scrollTo(0, 400);
        reader.pause();
        // The scrollable range is content minus view, which is 1000 px, so a scroll of 400 is
        // saved as 400/1000 = 40 percent when the screen pauses.
        assertEquals(40, (int) data().itemDataSource.loadLocalItem(url).getReadProgress());

        WebView again = laidOutPage(open(url).get(), url);
        // With the same heights, restoring 40 percent of 1000 puts the page back at 400.
        assertEquals(400, again.getScrollY());
    }

    @Test
    public void appearanceDialogSetsBackgroundFontAndSize() throws Exception {
        TestEnv.signIn("reader5");
        String url = TestEnv.page("/read/rivers5", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ReadActivity activity = open(url).get();
        shadowOf(activity).clickMenuItem(R.id.action_page_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.blackbg).performClick();
        dialog.findViewById(R.id.serif).performClick();
        dialog.findViewById(R.id.bigbtn).performClick();
        // bigbtn raises the font size to 19 and sends setFont to the page.
        assertEquals("javascript:window.setFont('19');", lastScript(activity));
        SharedPreferences setting = activity.getSharedPreferences("pageSetting", Context.MODE_PRIVATE);
        assertEquals("black", setting.getString("defaultBgColor", null));
        assertEquals("Serif", setting.getString("defaultFont", null));
        assertEquals(19, setting.getInt("fontSize", 0));
        // The toolbar is painted with the reading background colour chosen for "black".
        assertEquals(ThemedViewHelper.getReadBgColorByStrValue("black"),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        dialog.findViewById(R.id.smallbtn).performClick();
        dialog.findViewById(R.id.smallbtn).performClick();
        // Each smallbtn tap lowers the size by one: 19, then 18, then 17.
        assertEquals(17, setting.getInt("fontSize", 0));
    }

    @Test
    public void toolbarMarksReadSharesEditsAndListsAnnotations() throws Exception {
        TestEnv.signIn("reader6");
        String url = TestEnv.page("/read/rivers6", ARTICLE);
        Item item = save(url, "Quiet rivers", "bookmark", "");
        item.setStared(0);
        // The item is saved locally as not starred before opening, and the test later expects the
        // star button to be visible.
        data().itemDataSource.updateLocalItem(item, false);
        ReadActivity activity = open(url).get();
        // With a highlight on the item, sharing is expected to send create_annotated_link, where
        // the PDF reader test expects bind_share_link.
        page(activity).highlightSelectionCallback(highlight(page(activity).MD5("x"), "The sea", "yellow", 300), "annotation_add");
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.annotation_count_view).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotationsActivity.class.getName(), list.getComponent().getClassName());
        // The annotation list receives the item's url as its ARGS_ITEM.
        assertEquals(url, list.getStringExtra(AnnotationsActivity.ARGS_ITEM));

        activity.findViewById(R.id.tag_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());

        activity.findViewById(R.id.share_button).performClick();
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(data().itemDataSource.loadLocalItem(url).getShareLink(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(TestEnv.server().commands().contains("create_annotated_link"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_button).getVisibility());
        activity.findViewById(R.id.star_button).performClick();
        // The star button closes the reader, and the server item's readed flag later becomes 1.
        assertTrue(activity.isFinishing());
        TestEnv.waitFor(() -> TestEnv.server().item(item.getLink_id().intValue()).get("readed").getAsInt() == 1);
    }
}
