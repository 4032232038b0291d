/*
 * Robolectric tests that drive the module's PDF reader from first download to marking the item
 * read. openPdf uploads a PDF through another client of the same user, signs in so sync stores the
 * item locally, then starts PDFActivity and waits until the web view has loaded the viewer page.
 * The tests act as the viewer's page script by calling the ReaderBridge registered as
 * "GarsalorJava" directly. They read the activity's replies as the last url loaded into the shadow
 * web view. Results are checked on the test server, mostly through serverAnnotations(linkId), and
 * in the local data sources. bindDownloadService runs before each test so the download that
 * opening the PDF starts has a bound service.
 */
package com.garsalor.diigomodule.pdf;

import static com.garsalor.diigomodule.library.LibraryTestSupport.otherClient;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.highlight.HighlightTestSupport;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.read.PDFActivity;
import com.garsalor.diigomodule.ui.stickynote.StickyNoteActivity;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The module's PDF reading view: tree A's DReaderView on assets pdf/viewer.html, driven as its page script does. */
public class PdfReadingJobsTest extends HighlightTestSupport {

    /**
     * Item url of the PDF that openPdf creates. It ends in the user name, so each test's item has
     * its own server path.
     */
    private String url;
    /**
     * Server link id returned when the PDF was uploaded. The tests use it to look up this item's
     * annotations and its record on the server.
     */
    private int linkId;

    /** The system binds FileDownloader's download service (its own process) for the module; Robolectric leaves it to the test. */
    @Before
    public void bindDownloadService() {
        // Names the separate-process download service. The intent's component is the key the
        // shadow application matches when the module later calls bindService.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // Creates the service inside the test process and keeps the binder its onBind returns, so
        // a later bind reaches a live service.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // From here on, any bindService for this component is answered with that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // In its own process the service's message receiver would not replace the browser's one.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** A PDF another client of the user uploaded, brought in by the sign-in's sync, opened and downloaded. */
    private PDFActivity openPdf(String user) throws Exception {
        url = TestEnv.server().baseUrl() + "item/pdf/" + user;
        // readed starts at 0, so toolbarListsAnnotationsEditsSharesAndMarksRead can see the star
        // button change it to 1 on the server.
        Item file = new Item();
        file.url = url;
        file.item_type = "pdf";
        file.title = "paper.pdf";
        file.readed = 0;
        // The upload goes through a different client, so the signed-in client learns of the PDF
        // only through sync. The same bytes are compared after the download.
        linkId = ItemService.createFile(otherClient(user), file, "paper.pdf", "application/pdf", ByteBuffer.wrap(SharedPdfJobsTest.PDF)).link_id;
        signIn(user);
        // Waits until sync has stored the item locally under this url before the activity is
        // started for it.
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(url) != null);
        // setClass pins the component so Robolectric builds PDFActivity with the extras that
        // newIntent set.
        Intent open = PDFActivity.newIntent(url).setClass(RuntimeEnvironment.getApplication(), PDFActivity.class);
        // setup() runs create, start and resume before the test goes on.
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        // Each poll through lastScript also idles the main looper, so the download and the posted
        // load of viewer.html advance while waiting.
        TestEnv.waitFor(() -> lastScript(activity) != null && lastScript(activity).contains("viewer.html"));
        return activity;
    }

    /**
     * Shadow of the reader web view. It exposes the last loaded url and the JavaScript interfaces
     * the activity added.
     */
    private static ShadowWebView web(PDFActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.read_webview));
    }

    private static ReaderBridge page(PDFActivity activity) {
        // The object the activity registered for the page. Calling its methods stands in for the
        // script's calls into Java.
        return (ReaderBridge) web(activity).getJavascriptInterface("GarsalorJava");
    }

    /** The last url (a javascript: call or a page) the viewer loaded, once the posted calls due within 50 ms have run. */
    private static String lastScript(PDFActivity activity) {
        // Runs main-looper tasks due within 50 ms first, so a load that was just posted counts as
        // the last url instead of the one before it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return web(activity).getLastLoadedUrl();
    }

    /** The viewer's answer to highlightSelection: the selected text on page 1. */
    private static String pdfHighlight(String id, String content) {
        // id is also the local annotation key (loadLocalAnnotation("p3")), and type 9 comes back
        // as the server annotation's ann_type. Both arguments are spliced in without escaping, so
        // callers pass text with no quotes or backslashes.
        return "{\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"type\":9,\"extra\":{\"color\":\"yellow\","
                + "\"pageIndex\":0,\"rect\":[10,20,200,32],\"rects\":[[10,20,200,32]]}}";
    }

    private static String clip(Context context) {
        // Reads the first item of the primary clip. If nothing was copied, this throws rather than
        // returning null.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pdfIsDownloadedAndShownInTheViewer() throws Exception {
        PDFActivity activity = openPdf("pdfread1");
        // The server must have received a load_src_link command while the PDF was being opened.
        assertTrue(TestEnv.server().commands().contains("load_src_link"));
        String file = FileUtil.getPDFFile(url).getAbsolutePath();
        assertEquals("file:///android_asset/pdf/viewer.html?file=file://" + file, lastScript(activity));
        assertArrayEquals(SharedPdfJobsTest.PDF, Files.readAllBytes(FileUtil.getPDFFile(url).toPath()));
        // The local item records where the downloaded copy lives.
        assertEquals(file, data().itemDataSource.loadLocalItem(url).getPrepareuploadpath());
        // open() throws if the asset is not packaged, so the page the viewer url names must exist.
        activity.getAssets().open("pdf/viewer.html").close();
    }

    @Test
    public void selectedTextIsHighlightedOrCopiedThroughTheViewer() throws Exception {
        PDFActivity activity = openPdf("pdfread2");
        ReaderBridge page = page(activity);
        // Reports the viewer ready for this url before any menu action, as the page script would
        // once it has loaded.
        page.onHighlighterAppReady(url);
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_do_highlight));
        // The activity asks the page to highlight the selection in yellow and names the bridge
        // method the answer must come back through.
        assertEquals("javascript:window.highlightSelection('yellow','highlightSelectionCallback')", lastScript(activity));
        // Answers as the page would, with the highlight JSON and the "annotation_add" action.
        page.highlightSelectionCallback(pdfHighlight("p1", "Results hold"), "annotation_add");
        // The toolbar count reads "1" once the highlight is stored, and the server copy arrives
        // separately.
        TestEnv.waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.annotation_count_textView)).getText().toString()));
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 1);
        JsonObject saved = serverAnnotations(linkId).get(0).getAsJsonObject();
        assertEquals("Results hold", saved.get("content").getAsString());
        assertEquals(9, saved.get("ann_type").getAsInt());

        // Copying reuses the same callback name. The answer carries plain text and the "copy_text"
        // action instead of JSON.
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_do_copy));
        assertEquals("javascript:window.copySelection('highlightSelectionCallback')", lastScript(activity));
        page.highlightSelectionCallback("the copied words", "copy_text");
        // For "copy_text", the text the page returns becomes the clipboard's first item.
        assertEquals("the copied words", clip(activity));
    }

    @Test
    public void tappedHighlightChangesColourTakesANoteAndIsDeleted() throws Exception {
        PDFActivity activity = openPdf("pdfread3");
        ReaderBridge page = page(activity);
        // The content holds markup, so a highlight is stored even when its text contains tags.
        page.highlightSelectionCallback(pdfHighlight("p3", "Method <b>notes</b>"), "annotation_add");
        // Waits until the server holds the highlight and the local row has a positive server ann
        // id, before the colour change is checked on that server copy.
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 1 && data().annotationDataSource.loadLocalAnnotation("p3").getAnnId() > 0);

        // A tap on highlight p3 reported by the page opens the highlight action dialog.
        page.webClickItemType("click_highlight", "p3", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.blue_btn).performClick();
        // The new colour is sent back to the page for that highlight id.
        assertEquals("javascript:window.changeHighlightColor('p3','blue')", lastScript(activity));
        // The colour travels inside the annotation's extra string on the server.
        TestEnv.waitFor(() -> serverAnnotations(linkId).get(0).getAsJsonObject().get("extra").getAsString().contains("blue"));

        dialog.findViewById(R.id.add_note_tv).performClick();
        // Lets posted work run before reading which activity was started.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickyNoteActivity.class.getName(), note.getComponent().getClassName());
        StickyNoteActivity sticky = Robolectric.buildActivity(StickyNoteActivity.class, note).setup().get();
        ((EditText) sticky.findViewById(R.id.annotation_note_et)).setText("check the method");
        // Saving the note is done through the sticky note screen's menu.
        shadowOf(sticky).clickMenuItem(R.id.save_sticky_note);
        // After the save, the page is asked to draw the note marker for p3 in the highlight's
        // current colour, which is now blue.
        TestEnv.waitFor(() -> "javascript:window.addStickynote('p3','blue')".equals(lastScript(activity)));
        // The note text is stored as the annotation's inline_comment.
        TestEnv.waitFor(() -> "check the method".equals(serverAnnotations(linkId).get(0).getAsJsonObject().get("inline_comment").getAsString()));
        // A tap on the note marker opens the note screen again.
        page.webClickItemType("click_note", "p3", "");
        assertEquals(StickyNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        page.webClickItemType("click_highlight", "p3", "");
        // Deleting from the dialog tells the page to remove p3 and removes the annotation from the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_highlight_tv).performClick();
        assertEquals("javascript:window.removeHighlight('p3')", lastScript(activity));
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 0);
        // With no annotations left, the count view is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.annotation_count_view).getVisibility());
    }

    @Test
    public void toolbarListsAnnotationsEditsSharesAndMarksRead() throws Exception {
        // Registers an app that can take the share. sharingWithNoAppToTakeItSaysSoAndStartsNothing
        // leaves this out and gets a toast instead.
        installApp("com.example.mail", "0102");
        PDFActivity activity = openPdf("pdfread4");
        page(activity).highlightSelectionCallback(pdfHighlight("p4", "Abstract"), "annotation_add");
        TestEnv.waitFor(() -> activity.findViewById(R.id.annotation_count_view).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.annotation_count_view).performClick();
        Intent annotations = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotationsActivity.class.getName(), annotations.getComponent().getClassName());
        // The annotation list and the edit screen both receive the item url as their only shown
        // extra.
        assertEquals(url, annotations.getStringExtra(AnnotationsActivity.ARGS_ITEM));
        activity.findViewById(R.id.tag_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(url, edit.getStringExtra(EditInfoActivity.ARGS_URL));

        activity.findViewById(R.id.share_button).performClick();
        // The chooser starts only after the share link has been bound on the server, so the test
        // polls for it.
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = data().itemDataSource.loadLocalItem(url).getShareLink();
        assertTrue(TestEnv.server().commands().contains("bind_share_link"));
        // The shared text ends with the share link that was stored locally for the item.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_button).getVisibility());
        // The star button finishes the reader and sets the server's readed flag from 0 to 1.
        activity.findViewById(R.id.star_button).performClick();
        assertTrue(activity.isFinishing());
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).get("readed").getAsInt() == 1);
    }

    @Test
    public void sharingWithNoAppToTakeItSaysSoAndStartsNothing() throws Exception {
        PDFActivity activity = openPdf("pdfread5");
        activity.findViewById(R.id.share_button).performClick();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can not find the share application.", ShadowToast.getTextOfLatestToast());
        // No activity is started when nothing resolves the share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
