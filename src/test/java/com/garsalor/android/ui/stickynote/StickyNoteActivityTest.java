/*
 * Tests adding and deleting a sticky note, which is the inline comment of a highlight. A bookmark
 * is saved, a highlight is made through the page's ReaderBridge, and the test waits until the
 * local annotation has a server id. Clicking the highlight opens a dialog whose add-note action
 * starts StickyNoteActivity, where an empty note is refused and a typed note is saved. A second
 * reader then opens the note with click_note, and confirming on save deletes it. Each step is
 * checked three ways: the javascript sent to the page (via lastScript), the activity's finishing
 * state, and the server's inline_comment (via serverNote).
 */
package com.garsalor.android.ui.stickynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.android.ui.read.ReadTestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class StickyNoteActivityTest extends ReadTestSupport {

    /**
     * Each call builds a new reader for the URL; the test uses one reader to add the note and a
     * second to edit it.
     */
    private static ReadActivity reader(String url) {
        return Robolectric.buildActivity(ReadActivity.class, ReadActivity.newIntent(url, false)).setup().get();
    }

    /**
     * Checking the component before building means a wrong launch fails with a plain assertion
     * message.
     */
    private static StickyNoteActivity note(Intent intent) {
        assertEquals(StickyNoteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StickyNoteActivity.class, intent).setup().get();
    }

    @Test
    public void savesAndDeletesTheInlineComment() throws Exception {
        TestEnv.signIn("noter1");
        String url = TestEnv.page("/notes/rivers", ARTICLE);
        // The link id is kept so the server's annotations for this bookmark can be read later by
        // serverNote.
        int linkId = save(url, "Quiet rivers", "bookmark", "").getLink_id().intValue();
        ReadActivity first = reader(url);
        ReaderBridge page = page(first);
        // The highlight id comes from the bridge's MD5 of the selected words. The same id is used
        // to click the highlight and appears in both expected scripts.
        String id = page.MD5("never full");
        page.highlightSelectionCallback(highlight(id, "The sea is <b>never full</b>.", "pink", 80), "annotation_add");
        // It is not enough for the annotation to be stored locally; the wait also requires a
        // positive annotation id.
        TestEnv.waitFor(() -> data().annotationDataSource.loadLocalAnnotation(id) != null
                && data().annotationDataSource.loadLocalAnnotation(id).getAnnId() > 0);

        page.webClickItemType("click_highlight", id, "");
        // Runs the queued main-looper work so the highlight's dialog exists before getLatestDialog
        // is read.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_note_tv).performClick();
        // Moves the main looper's clock on by 100 ms so that work posted after the click, up to
        // that delay, has run before the started activity is taken.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        StickyNoteActivity adding = note(shadowOf(first).getNextStartedActivity());
        // The annotation text is shown without the <b> markup the highlight was made with.
        assertEquals("The sea is never full.", ((TextView) adding.findViewById(R.id.annotation_tv)).getText().toString());
        shadowOf(adding).clickMenuItem(R.id.save_sticky_note);
        assertEquals("sticky note can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());
        ((EditText) adding.findViewById(R.id.annotation_note_et)).setText("Ask about tides");
        shadowOf(adding).clickMenuItem(R.id.save_sticky_note);
        assertTrue(adding.isFinishing());
        // The saved note reaches the page as a javascript: URL whose arguments are the literal
        // 'placeholder', the highlight id and the highlight colour.
        assertEquals("javascript:window.Garsalor.HighlighterApp.addAnnotationNote('placeholder','" + id + "','pink');", lastScript(first));
        TestEnv.waitFor(() -> "Ask about tides".equals(serverNote(linkId)));

        ReadActivity second = reader(url);
        page(second).webClickItemType("click_note", id, "");
        StickyNoteActivity editing = note(shadowOf(second).getNextStartedActivity());
        // The edit screen comes up already filled with the note stored on the server earlier.
        assertEquals("Ask about tides", ((EditText) editing.findViewById(R.id.annotation_note_et)).getText().toString());
        // On the editing screen, the save action opens a confirm dialog, and confirming deletes
        // the note. The page then gets deleteAnnotationNote and the server's comment becomes an
        // empty string.
        shadowOf(editing).clickMenuItem(R.id.save_sticky_note);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(editing.isFinishing());
        assertEquals("javascript:window.Garsalor.HighlighterApp.deleteAnnotationNote('" + id + "');", lastScript(second));
        TestEnv.waitFor(() -> "".equals(serverNote(linkId)));
    }

    /**
     * Reads the first server annotation of the link and returns null when inline_comment is absent
     * or JSON null. This keeps null apart from the empty string that a deleted note leaves.
     */
    private static String serverNote(int linkId) {
        JsonObject annotation = serverAnnotations(linkId).get(0).getAsJsonObject();
        return annotation.has("inline_comment") && !annotation.get("inline_comment").isJsonNull()
                ? annotation.get("inline_comment").getAsString() : null;
    }
}
