package com.garsalor.diigomodule.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.richnote.RichEditor;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.note.SelectTagActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

public class NoteJobsTest extends LibraryTestSupport {
    /**
     * This asset url is passed to onPageFinished to report that the editor page has loaded.
     */
    private static final String EDITOR_PAGE = "file:///android_asset/note/editor.html";

    /**
     * Passing null with create set to true opens a new note. Passing a link id with false opens a
     * saved one.
     */
    private static NoteActivity open(Long linkId, boolean create) {
        NoteActivity note = start(NoteActivity.class, NoteActivity.newIntent(linkId, create));
        // the page has loaded: RichEditor runs the calls it queued
        page(note).onPageFinished(editor(note), EDITOR_PAGE);
        return note;
    }

    private static RichEditor editor(NoteActivity note) {
        return (RichEditor) note.findViewById(R.id.content_textView);
    }

    private static WebViewClient page(NoteActivity note) {
        return shadowOf(editor(note)).getWebViewClient();
    }

    /** What the page's script does after a change: navigates to re-callback://encodeURIComponent(html). */
    private static void pageReports(NoteActivity note, String scheme, String value) throws Exception {
        // URLEncoder encodes a space as "+", but encodeURIComponent gives %20, so each "+" is
        // swapped. For example, "first draft" becomes "first%20draft". A literal "+" has already
        // become %2B, so the swap leaves it alone.
        String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        // The client must consume the url and return true, not let the WebView load it.
        assertTrue(page(note).shouldOverrideUrlLoading(editor(note), scheme + encoded));
    }

    private static String lastScript(NoteActivity note) {
        // The activity sends its editor commands as javascript: urls, so the last loaded url is
        // the last command sent.
        return shadowOf(editor(note)).getLastLoadedUrl();
    }

    /** A note written and saved here, uploaded with create_note; returns its link id. */
    private static long savedNote(String user, String title, String content) throws Exception {
        // The wait below expects this user to have exactly one link id on the server. It therefore
        // assumes nothing else was saved for the user before.
        NoteActivity note = open(null, true);
        ((EditText) note.findViewById(R.id.note_title_et)).setText(title);
        pageReports(note, "re-callback://", content);
        note.findViewById(R.id.save_button).performClick();
        TestEnv.waitFor(() -> TestEnv.server().linkIds(user).size() == 1);
        int linkId = TestEnv.server().linkIds(user).get(0);
        TestEnv.waitFor(() -> Injection.provideDataRepository().itemDataSource.loadLocalItem(linkId) != null);
        return linkId;
    }

    @Test
    public void writesAFormattedNoteWithTagsAndSavesIt() throws Exception {
        add(otherClient("noter011"), "http://example.com/job", "job board", "bookmark", 1, "work");
        signIn("noter011");
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getDaoSession().getTagDao().load("work") != null);
        NoteActivity note = open(null, true);
        // The bold button sends only a script. Its selected state comes back through the re-state
        // report, and the report "BOLD,FONTSIZE:3" is what marks the button selected.
        note.findViewById(R.id.boldBtn).performClick();
        assertEquals("javascript:RE.setBold();", lastScript(note));
        pageReports(note, "re-callback://", "<b>Hello</b> notes");
        pageReports(note, "re-state://", "BOLD,FONTSIZE:3");
        assertTrue(note.findViewById(R.id.boldBtn).isSelected());
        ((EditText) note.findViewById(R.id.note_title_et)).setText("My note");

        // tags: the "+ tag" chip opens SelectTagActivity; going back hands the tags over
        ViewGroup tags = (ViewGroup) note.findViewById(R.id.tag_flow);
        // The last chip in tag_flow is the add-tag chip.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        SelectTagActivity selectTag = start(SelectTagActivity.class, shadowOf(note).getNextStartedActivity());
        RecyclerView all = (RecyclerView) selectTag.findViewById(R.id.tag_list);
        all.measure(0, 0);
        all.layout(0, 0, 1000, 1000);
        // This selects the first listed tag, "work", which synced from the seeded bookmark, and
        // then adds the new tag "ideas".
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((DEditTag) selectTag.findViewById(R.id.edit_tag)).getInputView().setText("ideas");
        selectTag.findViewById(R.id.add_new_tag_tip).performClick();
        selectTag.onBackPressed();
        // Three children means the two chosen tags plus the add-tag chip.
        assertEquals(3, tags.getChildCount());

        note.findViewById(R.id.save_button).performClick();
        assertTrue(note.isFinishing());
        // The seeded bookmark is the user's first link id, so the saved note is the second. Tags
        // are stored in the order they were chosen.
        TestEnv.waitFor(() -> TestEnv.server().linkIds("noter011").size() == 2);
        JsonObject saved = TestEnv.server().item(TestEnv.server().linkIds("noter011").get(1));
        assertEquals("note", saved.get("item_type").getAsString());
        assertEquals("My note", saved.get("title").getAsString());
        assertEquals("<b>Hello</b> notes", saved.get("note_content").getAsString());
        assertEquals("work,ideas", saved.get("tags").getAsString());
        assertEquals("Note content can't be empty.", emptyNoteRefused());
    }

    /**
     * This opens a new note with a title but no content report. The save is refused, the activity
     * stays open, and the method returns the toast text.
     */
    private static String emptyNoteRefused() {
        NoteActivity empty = open(null, true);
        ((EditText) empty.findViewById(R.id.note_title_et)).setText("Only a title");
        empty.findViewById(R.id.save_button).performClick();
        assertFalse(empty.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void insertsACompressedImageUploadedBeforeTheNote() throws Exception {
        signIn("noter012");
        // The storage permission is granted first, so the gallery choice opens the picker
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NoteActivity note = open(null, true);
        note.findViewById(R.id.photoBtn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.dialog_gallery_tv).performClick();
        Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(note.getCacheDir(), "photo.jpg");
        // A real 40x30 JPEG is written, so the activity gets an image it can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the image goes up first under its local url (the editor may take focus after inserting it)
        TestEnv.waitFor(() -> TestEnv.server().linkIds("noter012").size() == 1);
        // The image is uploaded first. The server records it under the local url the editor uses.
        String local = TestEnv.server().item(TestEnv.server().linkIds("noter012").get(0)).get("url").getAsString();
        // The editor then reports HTML that points at that local url.
        pageReports(note, "re-callback://", "A photo: <img src=\"" + local + "\" alt=\"photo.jpg\">");
        note.findViewById(R.id.save_button).performClick();

        // The test waits for both the note and the attachment. The note is the user's second link
        // id.
        TestEnv.waitFor(() -> TestEnv.server().linkIds("noter012").size() == 2
                && TestEnv.server().itemByUrl("noter012", local) != null);
        JsonObject image = TestEnv.server().itemByUrl("noter012", local);
        assertEquals("image_attachment", image.get("item_type").getAsString());
        assertTrue(TestEnv.server().fileBytes(image.get("link_id").getAsInt()).length > 0);
        JsonObject saved = TestEnv.server().item(TestEnv.server().linkIds("noter012").get(1));
        assertEquals("note", saved.get("item_type").getAsString());
        String content = saved.get("note_content").getAsString();
        // The saved note must no longer hold the local url but a url on the server's base, so the
        // reference was rewritten during save.
        assertFalse(content, content.contains(local));
        assertTrue(content, content.contains(TestEnv.server().baseUrl()));
    }

    @Test
    public void editsSharesThenDeletesASavedNote() throws Exception {
        signIn("noter013");
        // Reopening with create set to false fills the title and the editor from the saved item.
        long linkId = savedNote("noter013", "Plan", "first draft");
        NoteActivity note = open(linkId, false);
        assertEquals("Plan", ((EditText) note.findViewById(R.id.note_title_et)).getText().toString());
        assertEquals("first draft", editor(note).getHtml());
        pageReports(note, "re-callback://", "second draft");
        note.findViewById(R.id.save_button).performClick();
        TestEnv.waitFor(() -> "second draft".equals(TestEnv.server().item((int) linkId).get("note_content").getAsString()));

        // A resolver is registered for text/plain ACTION_SEND so the chooser has a target.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        NoteActivity again = open(linkId, false);
        again.findViewById(R.id.share_button).performClick();
        // The share intent starts asynchronously. peek waits for it without consuming it, and then
        // get reads it.
        TestEnv.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The chooser wraps the target intent in EXTRA_INTENT. Its text is the share link of the
        // local item.
        Intent target = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        assertEquals(Injection.provideDataRepository().itemDataSource.loadLocalItem((int) linkId).getShareLink(),
                target.getStringExtra(Intent.EXTRA_TEXT));

        // On this reopened note, the save button leads to a confirmation dialog. Confirming
        // finishes the activity, and the server marks the item deleted.
        again.findViewById(R.id.save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(again.isFinishing());
        TestEnv.waitFor(() -> TestEnv.server().item((int) linkId).get("deleted").getAsBoolean());
    }
}
