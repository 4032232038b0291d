/*
 * Drives the sticky note screen of one highlight through its three states in a single test. With
 * no note, the menu item reads Save, and saving sends the typed note to the server. With a note,
 * the item reads Delete, yet a changed note is still saved through it. Pressed with the note
 * untouched, it asks for confirmation and clears the note. HighlightTestSupport supplies the
 * highlighted tab, the data repository and the server's annotation list. The service's chrome
 * callback is pointed at the recorded tab, so the scripts sent after an add or a delete can be
 * checked, and every asynchronous save is polled before the screen is opened again.
 */
package com.garsalor.diigomodule.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.highlight.HighlightTestSupport;
import com.garsalor.diigomodule.ui.stickynote.StickyNoteActivity;

import org.chromium.chrome.browser.tab.Tab;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sticky note screen of a highlight: add, update and delete its note; the browser tab follows. */
public class StickyNoteJobsTest extends HighlightTestSupport {

    /**
     * Builds the intent from newIntent and sets the activity class on it explicitly; setup then
     * runs the whole lifecycle, so the views and the options menu exist before the test reads
     * them.
     */
    private static StickyNoteActivity open(String md5) {
        Intent intent = StickyNoteActivity.newIntent(md5).setClass(RuntimeEnvironment.getApplication(), StickyNoteActivity.class);
        return Robolectric.buildActivity(StickyNoteActivity.class, intent).setup().get();
    }

    /**
     * The note field's current text; the screen fills it from the stored annotation when it opens.
     */
    private static String note(StickyNoteActivity screen) {
        return ((EditText) screen.findViewById(R.id.annotation_note_et)).getText().toString();
    }

    @Test
    public void noteIsAddedUpdatedAndDeleted() throws Exception {
        String url = "https://rivers.example/note";
        RecordingTab tab = highlightedTab("stickynote1", url, "h1");
        // The link id of the stored page item; the server keeps the page's annotations under it,
        // and every server check below reads them by this id.
        int linkId = data().itemDataSource.loadLocalItem(url).getLink_id().intValue();
        // Only updateCurentTab does work here: it hands the page URL and annotation md5 to a Tab
        // built on the recorded tab's page, so scripts the screen sends arrive in
        // tab.lastScript().
        GarsalorServiceimpl.getInstance().setHandleChrome(new GarsalorServiceimpl.handleChrome() {
            @Override public void handClassName(Class<?> cls) { }
            @Override public void openGarsalorUrl(String url) { }
            @Override public void updateCurentTab(String pageUrl, String annMd5) { new Tab(tab.page).updateTab(pageUrl, annMd5); }
        });

        StickyNoteActivity add = open("h1");
        assertEquals("Rivers run", ((TextView) add.findViewById(R.id.annotation_tv)).getText().toString());
        assertEquals("Save", shadowOf(add).getOptionsMenu().findItem(R.id.save_sticky_note).getTitle().toString());
        ((EditText) add.findViewById(R.id.annotation_note_et)).setText("flows to the sea");
        shadowOf(add).clickMenuItem(R.id.save_sticky_note);
        // The screen closes itself after saving, but the server write and the tab script come
        // afterwards, so each of them is polled separately.
        TestEnv.waitFor(add::isFinishing);
        TestEnv.waitFor(() -> "flows to the sea".equals(serverAnnotations(linkId).get(0).getAsJsonObject().get("inline_comment").getAsString()));
        // The script must match exactly, including the md5 h1 and the colour yellow.
        TestEnv.waitFor(() -> "javascript:window.Garsalor.HighlighterApp.addAnnotationNote('placeholder',\"h1\",\"yellow\")".equals(tab.lastScript()));

        StickyNoteActivity update = open("h1");
        // Reopening fills the field from the saved note, and the same menu item now reads Delete.
        assertEquals("flows to the sea", note(update));
        assertEquals("Delete", shadowOf(update).getOptionsMenu().findItem(R.id.save_sticky_note).getTitle().toString());
        update.findViewById(R.id.annotation_note_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) update.findViewById(R.id.annotation_note_et)).setText("never full");
        // The text differs from the stored note, so pressing the item saves the new text instead
        // of deleting.
        shadowOf(update).clickMenuItem(R.id.save_sticky_note);
        TestEnv.waitFor(() -> "never full".equals(serverAnnotations(linkId).get(0).getAsJsonObject().get("inline_comment").getAsString()));

        StickyNoteActivity delete = open("h1");
        // The note is left unchanged, so pressing the item opens a confirmation dialog;
        // dialog_sure confirms the delete.
        shadowOf(delete).clickMenuItem(R.id.save_sticky_note);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        TestEnv.waitFor(delete::isFinishing);
        // A delete keeps the server annotation and sets its inline_comment to an empty string.
        TestEnv.waitFor(() -> serverAnnotations(linkId).get(0).getAsJsonObject().get("inline_comment").getAsString().isEmpty());
        TestEnv.waitFor(() -> "javascript:window.Garsalor.HighlighterApp.deleteAnnotationNote(\"h1\")".equals(tab.lastScript()));
        // The local annotation is cleared in the same way and is not removed.
        assertTrue(data().annotationDataSource.loadLocalAnnotation("h1").getInlineContent().isEmpty());
    }
}
