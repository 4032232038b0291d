/*
 * Tests that play a web page's highlighter script against JSInterface. Each test calls its methods
 * as the page would and checks what reaches the RecordingTab: scripts to evaluate, saved state,
 * highlight count, launched screens and sticky-note requests. Server effects are checked through
 * TestEnv.waitFor because uploads are asynchronous. Dialogs and fragments are shown on the
 * ChromeActivity that highlightedTab creates, and ShadowLooper idles run their posted UI work.
 * Each test uses its own user and its own URL suffix, so server items do not collide.
 */
package com.garsalor.diigomodule.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.google.gson.JsonObject;

import org.chromium.chrome.browser.GarsalorModule.JSInterface;
import org.chromium.chrome.browser.GarsalorModule.pagehighlight.HiglightPopFragment;
import org.chromium.chrome.browser.GarsalorModule.pagehighlight.StickNotePopFragement;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.chrome.browser.tab.Tab;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Highlighting in a browser page: the page's script calls JSInterface; the tab records the answers. */
public class PageHighlightJobsTest extends HighlightTestSupport {

    private static final String PAGE = "https://rivers.example/quiet";

    @Test
    public void selectionIsHighlightedAndSavedWhenSignedIn() throws Exception {
        RecordingTab tab = new RecordingTab(PAGE + "/1");
        JSInterface page = new JSInterface(null, tab);
        page.highlightSelection("{\"text\":\"Rivers run\"}");
        // Signed out, a selection opens SigninActivity and sends no script to the page.
        assertEquals(SigninActivity.class, tab.screens.get(0));
        assertTrue(tab.scripts.isEmpty());

        signIn("highlight1");
        page.highlightSelection("{\"text\":\"Rivers run\"}");
        // Signed in, the module calls the page's highlighter with the default colour yellow, the
        // callback name, and the selection JSON escaped as a string.
        assertEquals("javascript:window.Garsalor.HighlighterApp.highlightSelection(\"yellow\",'highlightSelectionCallback',"
                + "\"{\\\"text\\\":\\\"Rivers run\\\"}\")", tab.lastScript());
        page.highlightSelectionCallback(highlight("a1", "Rivers run", "yellow", 40), "annotation_add");
        // After the local save the tab is told it holds one highlight and is saved.
        TestEnv.waitFor(() -> tab.count == 1 && Boolean.TRUE.equals(tab.saved));
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("highlight1", PAGE + "/1") != null
                && serverAnnotations(TestEnv.server().itemByUrl("highlight1", PAGE + "/1").get("link_id").getAsInt()).size() == 1);
        JsonObject saved = TestEnv.server().itemByUrl("highlight1", PAGE + "/1");
        assertEquals("Quiet rivers", saved.get("title").getAsString());
        JsonObject ann = serverAnnotations(saved.get("link_id").getAsInt()).get(0).getAsJsonObject();
        assertEquals("Rivers run", ann.get("content").getAsString());
        // The server stores extra as a string, so the offset is checked by substring.
        assertTrue(ann.get("extra").getAsString().contains("\"top\":40"));
    }

    @Test
    public void readyPageIsRepaintedWithTheHighlightsSavedElsewhere() throws Exception {
        // Seeded before signing in, so the sign-in sync brings the item and its green highlight
        // down.
        int linkId = savedElsewhere("highlight2", PAGE + "/2", "b1", "The sea", "{\"color\":\"green\",\"top\":80,\"index\":0}");
        signIn("highlight2");
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(PAGE + "/2") != null);
        RecordingTab tab = new RecordingTab(PAGE + "/2");
        JSInterface page = new JSInterface(null, tab);
        // A ready page makes the module reload items (the load_items command) and paint each
        // stored highlight. Unlike the other calls, this script has no "javascript:" prefix, and
        // longId carries the server's annotation id.
        page.onHighlighterAppReady(PAGE + "/2");
        TestEnv.waitFor(() -> tab.lastScript() != null);
        assertTrue(TestEnv.server().commands().contains("load_items"));
        assertEquals("window.Garsalor.HighlighterApp.paintHighlight({\"extra\":{\"color\":\"green\",\"top\":80,\"index\":0},"
                + "\"content\":\"The sea\",\"type\":0,\"id\":\"b1\",\"longId\":" + serverAnnotations(linkId).get(0)
                .getAsJsonObject().get("id").getAsInt() + "})", tab.lastScript());
        assertEquals(Boolean.TRUE, tab.saved);
        TestEnv.waitFor(() -> tab.count == 1);

        // A URL not in the library gets a FALSE saved report and no paint script; the wait on
        // non-null saved shows that the report arrived.
        RecordingTab unsaved = new RecordingTab(PAGE + "/unsaved");
        new JSInterface(null, unsaved).onHighlighterAppReady(PAGE + "/unsaved");
        TestEnv.waitFor(() -> unsaved.saved != null);
        assertEquals(Boolean.FALSE, unsaved.saved);
        assertTrue(unsaved.scripts.isEmpty());
    }

    @Test
    public void pageNotInTheLibraryClearsTheTabsSavedStateAndCount() throws Exception {
        RecordingTab tab = highlightedTab("highlight7", PAGE + "/7", "h1");
        TestEnv.waitFor(() -> tab.count == 1 && Boolean.TRUE.equals(tab.saved));
        // Changing the URL and then refreshing status and list resets count to 0 and saved to
        // false.
        tab.url = PAGE + "/not-saved";
        tab.page.updateCurrentTabStatus(tab.url, null);
        tab.page.updateAnnsList();
        TestEnv.waitFor(() -> tab.count == 0 && Boolean.FALSE.equals(tab.saved));
    }

    private static Dialog tap(JSInterface page, String type, String id) {
        page.webClickItemType(type, id, "");
        // The action dialog appears through posted work, so the looper is idled before reading the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappedHighlightChangesColourCopiesSharesTakesANoteAndIsDeleted() throws Exception {
        RecordingTab tab = highlightedTab("highlight3", PAGE + "/3", "c1");
        int linkId = data().itemDataSource.loadLocalItem(PAGE + "/3").getLink_id().intValue();
        Dialog dialog = tap(tab.page, "click_highlight", "c1");
        assertTrue(dialog.isShowing());
        assertEquals("Add Note", ((TextView) dialog.findViewById(R.id.add_note_tv)).getText().toString());
        // Choosing blue recolours the page and the server copy, and blue becomes the colour for
        // the next selection.
        dialog.findViewById(R.id.blue_btn).performClick();
        assertEquals("javascript:window.Garsalor.HighlighterApp.changeHighlightColor(\"c1\",\"blue\")", tab.lastScript());
        TestEnv.waitFor(() -> serverAnnotations(linkId).get(0).getAsJsonObject().get("extra").getAsString().contains("blue"));
        tab.page.highlightSelection("next");
        assertTrue(tab.lastScript().contains("highlightSelection(\"blue\","));

        // The same dialog is still showing after the colour change; copy puts the highlight's text
        // on the clipboard.
        dialog.findViewById(R.id.copy_highlight_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) tab.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Rivers run", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(tab.page, "click_highlight", "c1").findViewById(R.id.share_highlight_tv).performClick();
        Intent share = tab.intents.get(tab.intents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the highlight text, a newline, then the page URL.
        assertEquals("Rivers run\n" + PAGE + "/3", share.getStringExtra(Intent.EXTRA_TEXT));

        // Both the dialog's Add Note and the page's click_note hand the highlight id to
        // handleStickNote, giving two entries.
        tap(tab.page, "click_highlight", "c1").findViewById(R.id.add_note_tv).performClick();
        tab.page.webClickItemType("click_note", "c1", "");
        assertEquals(Arrays.asList("c1", "c1"), tab.stickNotes);

        // Deleting removes the highlight from the page and the server and drops the count to 0.
        tap(tab.page, "click_highlight", "c1").findViewById(R.id.delete_highlight_tv).performClick();
        assertTrue(tab.scripts.contains("javascript:window.Garsalor.HighlighterApp.deleteAnnotation(\"c1\")"));
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 0 && tab.count == 0);
    }

    @Test
    public void stickyNotePopupSavesTheNoteAndUpdatesTheTab() throws Exception {
        RecordingTab tab = highlightedTab("highlight4", PAGE + "/4", "d1");
        int linkId = data().itemDataSource.loadLocalItem(PAGE + "/4").getLink_id().intValue();
        StickNotePopFragement note = StickNotePopFragement.newInstene("d1");
        // The Tab is stored in the test's field so that it stays reachable while the fragment
        // refers to it.
        tab.browserTab = new Tab(tab.page);
        note.setTab(tab.browserTab);
        note.show(tab.activity.getSupportFragmentManager(), "note");
        ShadowLooper.idleMainLooper();
        View view = note.getView();
        assertEquals("Rivers run", ((TextView) view.findViewById(R.id.annotation_tv)).getText().toString());
        ((EditText) view.findViewById(R.id.annotation_note_et)).setText("flows on");
        // Cancel with unsaved text asks to discard while the note stays open; dismissing that
        // dialog keeps the note.
        view.findViewById(R.id.cancel_btn).performClick();
        Dialog discard = ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing() && note.isAdded());
        discard.dismiss();

        // Done closes the note, stores the text as the annotation's inline content, sends
        // addAnnotationNote to the page and uploads it as inline_comment.
        view.findViewById(R.id.done_btn).performClick();
        TestEnv.waitFor(() -> !note.isAdded());
        assertEquals("flows on", data().annotationDataSource.loadLocalAnnotation("d1").getInlineContent());
        TestEnv.waitFor(() -> "javascript:window.Garsalor.HighlighterApp.addAnnotationNote('placeholder',\"d1\",\"yellow\")"
                .equals(tab.lastScript()));
        // String.valueOf plus quote stripping compares the value whether it arrives as a JSON
        // string or not; a missing value reads "null".
        TestEnv.waitFor(() -> "flows on".equals(String.valueOf(serverAnnotations(linkId).get(0).getAsJsonObject().get("inline_comment")).replace("\"", "")));
    }

    @Test
    public void highlightsListPopupListsThePageInOrderAndScrollsToOne() throws Exception {
        RecordingTab tab = highlightedTab("highlight5", PAGE + "/5", "e3");
        // e1 is added after e3 but at offset 10, above e3's top 40, so the list showing e1 first
        // proves it is sorted by position rather than by insertion.
        tab.page.highlightSelectionCallback(highlight("e1", "Rivers", "pink", 10), "annotation_add");
        tab.page.recordOffset("e1", "10");
        TestEnv.waitFor(() -> data().annotationDataSource.loadLocalAnnotation("e1") != null);
        HiglightPopFragment list = HiglightPopFragment.newInstance();
        list.setAnnSource(tab.page);
        list.show(tab.activity.getSupportFragmentManager(), "highlights");
        ShadowLooper.idleMainLooper();
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Rows load asynchronously; two rows mean both highlights are listed.
        TestEnv.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Rivers", ((TextView) rows.getChildAt(0).findViewById(R.id.item_annotation_tv)).getText().toString());
        assertEquals("Rivers run", ((TextView) rows.getChildAt(1).findViewById(R.id.item_annotation_tv)).getText().toString());
        // Tapping a row scrolls the page to that highlight's recorded offset and, after idling,
        // dismisses the list.
        rows.getChildAt(0).performClick();
        assertEquals("javascript:window.Garsalor.HighlighterApp.scroll2Top(\"10\")", tab.lastScript());
        ShadowLooper.idleMainLooper();
        assertTrue(!list.isAdded());

        // clearData ends the session, so a list opened afterwards shows no rows.
        GarsalorServiceimpl.getInstance().clearData();
        HiglightPopFragment signedOut = HiglightPopFragment.newInstance();
        signedOut.setAnnSource(tab.page);
        signedOut.show(tab.activity.getSupportFragmentManager(), "highlights");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildCount());
    }

    @Test
    public void tabIsRepaintedOnSignInAndClearedOnSignOut() throws Exception {
        savedElsewhere("highlight6", PAGE + "/6", "f1", "The sea", "{\"color\":\"green\",\"top\":80,\"index\":0}");
        RecordingTab tab = new RecordingTab(PAGE + "/6");
        JSInterface page = new JSInterface(null, tab);
        page.onHighlighterAppReady(PAGE + "/6");
        // Before sign-in, a ready page gets no script at all.
        assertTrue(tab.scripts.isEmpty());

        signIn("highlight6");
        // Signing in repaints the already open tab without another ready call.
        TestEnv.waitFor(() -> tab.lastScript() != null && tab.lastScript().contains("paintHighlight"));
        assertEquals(Boolean.TRUE, tab.saved);

        GarsalorServiceimpl.getInstance().clearData();
        // clearData at once removes the painted highlight and marks the tab unsaved, which is why
        // no wait is used here.
        assertEquals("javascript:window.Garsalor.HighlighterApp.deleteAnnotation(\"f1\")", tab.lastScript());
        assertEquals(Boolean.FALSE, tab.saved);
    }
}
