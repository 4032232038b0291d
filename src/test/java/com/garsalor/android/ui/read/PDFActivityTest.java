/*
 * Tests the PDF reader. openPdf signs in, syncs a pdf item whose file is PDF, and opens
 * PDFActivity. It waits until the web view has loaded the bundled viewer.html and the screen's own
 * load has finished. The tests then act as the page would by calling the ReaderBridge directly.
 * They check the last javascript: url, the clipboard, dialogs and the test server. item and url
 * are set by openPdf, so every test calls it first.
 */
package com.garsalor.android.ui.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.android.ui.annotation.AnnotationsActivity;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.android.ui.stickynote.StickyNoteActivity;
import com.google.gson.JsonObject;

import dao.Item;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PDFActivityTest extends ReadTestSupport {

    /**
     * These bytes are served as the item's file. The first test checks that the downloaded copy
     * matches them byte for byte.
     */
    static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes();

    private Item item;
    private String url;

    private PDFActivity openPdf(String user) throws Exception {
        TestEnv.signIn(user);
        // The url includes the user, so each test gets its own item.
        url = TestEnv.server().baseUrl() + "item/pdf/" + user;
        item = synced(url, "pdf", "paper.pdf", "application/pdf", PDF);
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, PDFActivity.newIntent(url)).setup().get();
        // lastScript can be null before anything loads, so the null check comes first.
        TestEnv.waitFor(() -> lastScript(activity) != null && lastScript(activity).contains("viewer.html"));
        // the screen's own load_items has stored the item's annotations
        TestEnv.waitFor(() -> !data().itemDataSource.loadLocalItem(url).getIsNeedSync());
        return activity;
    }

    private static String clip(Context context) {
        // Reads the text of the clipboard's first item. If nothing was copied, getPrimaryClip
        // returns null and the call throws.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The page's answer to highlightSelection: a highlight of the selected text on page 1. */
    private static String pdfHighlight(String id, String content) {
        // Only id and content change between calls. The rest is a fixed yellow highlight with one
        // rectangle on page index 0, type 9, in the shape the page sends.
        return "{\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"type\":9,\"extra\":{\"color\":\"yellow\","
                + "\"pageIndex\":0,\"rect\":[10,20,200,32],\"rects\":[[10,20,200,32]]}}";
    }

    @Test
    public void downloadsThePdfAndOpensItInTheViewer() throws Exception {
        PDFActivity activity = openPdf("pdfreader1");
        String file = FileUtil.getPDFFile(url).getAbsolutePath();
        assertEquals("file:///android_asset/pdf/viewer.html?file=file://" + file, lastScript(activity));
        assertArrayEquals(PDF, Files.readAllBytes(FileUtil.getPDFFile(url).toPath()));
        // The local item records the downloaded file's path as its prepareuploadpath.
        assertEquals(file, data().itemDataSource.loadLocalItem(url).getPrepareuploadpath());
        // Opening the asset throws if viewer.html is not bundled, so this line checks the asset
        // exists.
        activity.getAssets().open("pdf/viewer.html").close();
        assertTrue(TestEnv.server().commands().contains("load_src_link"));
    }

    @Test
    public void selectedTextIsHighlightedOrCopiedThroughThePage() throws Exception {
        PDFActivity activity = openPdf("pdfreader2");
        ReaderBridge page = page(activity);
        // The highlighter is reported ready before the menu action, which then sends its script to
        // the page.
        page.onHighlighterAppReady(url);
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_do_highlight));
        assertEquals("javascript:window.highlightSelection('yellow','highlightSelectionCallback')", lastScript(activity));
        // The highlight id is made with the bridge's own MD5, the same way the page would make it.
        String id = page.MD5("Results");
        page.highlightSelectionCallback(pdfHighlight(id, "Results hold"), "annotation_add");
        // Idling runs the main-thread update that sets the annotation count to 1.
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) activity.findViewById(R.id.annotation_count_textView)).getText().toString());
        TestEnv.waitFor(() -> serverAnnotations(item.getLink_id().intValue()).size() == 1);
        JsonObject saved = serverAnnotations(item.getLink_id().intValue()).get(0).getAsJsonObject();
        assertEquals("Results hold", saved.get("content").getAsString());

        activity.onMenuItemClick(new RoboMenuItem(R.id.action_do_copy));
        assertEquals("javascript:window.copySelection('highlightSelectionCallback')", lastScript(activity));
        // With the copy_text action, the callback's first argument is plain text rather than JSON,
        // and it goes to the clipboard.
        page.highlightSelectionCallback("the copied words", "copy_text");
        assertEquals("the copied words", clip(activity));
    }

    @Test
    public void tappedHighlightChangesColourCopiesTakesANoteAndIsDeleted() throws Exception {
        PDFActivity activity = openPdf("pdfreader3");
        ReaderBridge page = page(activity);
        String id = page.MD5("Method");
        page.highlightSelectionCallback(pdfHighlight(id, "Method <b>notes</b>"), "annotation_add");
        int linkId = item.getLink_id().intValue();
        // The local annotation gets a positive annId only after the server has stored it. The test
        // waits for that before tapping, because the later edits are checked on the server's
        // record.
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 1 && data().annotationDataSource.loadLocalAnnotation(id) != null
                && data().annotationDataSource.loadLocalAnnotation(id).getAnnId() > 0);

        // A click_highlight report carrying the id opens the highlight dialog for it.
        page.webClickItemType("click_highlight", id, "");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Add Note", ((TextView) dialog.findViewById(R.id.add_note_tv)).getText().toString());
        dialog.findViewById(R.id.blue_btn).performClick();
        assertEquals("javascript:window.changeHighlightColor('" + id + "','blue')", lastScript(activity));
        TestEnv.waitFor(() -> serverAnnotations(linkId).get(0).getAsJsonObject().get("extra").getAsString().contains("blue"));

        dialog.findViewById(R.id.copy_highlight_tv).performClick();
        // Copy removes the markup: "Method <b>notes</b>" becomes "Method notes".
        assertEquals("Method notes", clip(activity));

        page.webClickItemType("click_highlight", id, "");
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.add_note_tv).performClick();
        // A 100 ms idle lets the note screen's start be recorded before the intent is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickyNoteActivity.class.getName(), note.getComponent().getClassName());
        // The sticky note screen receives the highlight's id as its annotation argument.
        assertEquals(id, note.getStringExtra(StickyNoteActivity.ARGS_ANNOTATION));

        page.webClickItemType("click_highlight", id, "");
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.delete_highlight_tv).performClick();
        assertEquals("javascript:window.removeHighlight('" + id + "')", lastScript(activity));
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 0);
    }

    @Test
    public void toolbarSharesEditsListsAnnotationsAndMarksRead() throws Exception {
        PDFActivity activity = openPdf("pdfreader4");
        // One highlight gives the annotation list something to show.
        page(activity).highlightSelectionCallback(pdfHighlight(page(activity).MD5("a"), "Abstract"), "annotation_add");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.annotation_count_view).performClick();
        assertEquals(AnnotationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tag_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());

        activity.findViewById(R.id.share_button).performClick();
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(TestEnv.server().commands().contains("bind_share_link"));
        // The text that was shared is the link bind_share_link produced, and the same link is
        // stored on the local item.
        assertEquals(link, data().itemDataSource.loadLocalItem(url).getShareLink());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_button).getVisibility());
        activity.findViewById(R.id.star_button).performClick();
        // The star button closes the reader, and the server item's readed flag later becomes 1.
        assertTrue(activity.isFinishing());
        TestEnv.waitFor(() -> TestEnv.server().item(item.getLink_id().intValue()).get("readed").getAsInt() == 1);
    }
}
