package com.garsalor.android.ui.note;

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

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.richnote.RichEditor;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.android.ui.search.ServerItems;
import com.google.gson.JsonObject;


import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoteActivityTest extends AppTestBase {
    /**
     * This is the url handed to onPageFinished as the page that finished loading.
     */
    private static final String EDITOR_PAGE = "file:///android_asset/note/editor.html";


    private static NoteActivity open(Long linkId, boolean create) {
        // setClass gives the intent an explicit NoteActivity component built from the application
        // context before buildActivity uses it.
        Intent intent = NoteActivity.newIntent(linkId, create).setClass(Garsalor.getInstance(), NoteActivity.class);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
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

    /** What the page's script does: navigates to re-callback:// or re-state:// + encodeURIComponent(value). */
    private static void pageReports(NoteActivity note, String scheme, String value) throws Exception {
        // URLEncoder turns spaces into '+', whereas encodeURIComponent produces %20, so the
        // replace makes the url match what the page would send. For example, "<b>Hello</b> notes"
        // becomes %3Cb%3EHello%3C%2Fb%3E%20notes. A literal '+' in the value is encoded as %2B and
        // is left alone.
        String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        // The client has to claim these schemes by returning true, otherwise the web view would
        // try to load them as pages.
        assertTrue(page(note).shouldOverrideUrlLoading(editor(note), scheme + encoded));
    }

    private static String lastScript(NoteActivity note) {
        // Every editor command is sent as a javascript: url, so the last loaded url is the most
        // recent command.
        return shadowOf(editor(note)).getLastLoadedUrl();
    }

    /** A note saved through the app and uploaded (create_note); returns its link id. */
    private static long savedNote(String user, String title, String content) throws Exception {
        // A null link id together with create=true opens a blank new note.
        NoteActivity note = open(null, true);
        ((EditText) note.findViewById(R.id.note_title_et)).setText(title);
        // The note body reaches the app only through the page's callback, so it is reported before
        // save is tapped.
        pageReports(note, "re-callback://", content);
        note.findViewById(R.id.save_button).performClick();
        // The wait expects exactly one link for the user, so this helper assumes the account
        // starts with no items.
        TestEnv.waitFor(() -> TestEnv.server().linkIds(user).size() == 1);
        int linkId = TestEnv.server().linkIds(user).get(0);
        // The helper returns only once the local copy exists, so the note can then be opened by
        // its id with create=false.
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(linkId) != null);
        return linkId;
    }

    @Test
    public void writesAFormattedNoteWithTagsAndSavesIt() throws Exception {
        // The bookmark tagged "work" gives the user an existing tag. The test waits for it in the
        // local tag table, so SelectTagActivity has a first row to pick.
        new ServerItems("noter01").add("bookmark", "job board", "work");
        TestEnv.signIn("noter01");
        TestEnv.waitFor(() -> Garsalor.getInstance().getDaoSession().getTagDao().load("work") != null);
        NoteActivity note = open(null, true);
        // Setup already queued editor calls, and the simulated page load in open sent them, so a
        // javascript:RE. command is already there.
        assertTrue(lastScript(note).startsWith("javascript:RE."));

        note.findViewById(R.id.boldBtn).performClick();
        assertEquals("javascript:RE.setBold();", lastScript(note));
        pageReports(note, "re-callback://", "<b>Hello</b> notes");
        // A state report lists the active styles. BOLD being present is what marks the bold button
        // as selected.
        pageReports(note, "re-state://", "BOLD,FONTSIZE:3");
        assertTrue(note.findViewById(R.id.boldBtn).isSelected());
        note.findViewById(R.id.italicBtn).performClick();
        assertEquals("javascript:RE.setItalic();", lastScript(note));
        note.findViewById(R.id.size_button).performClick();
        assertEquals("javascript:RE.changeFontSize();", lastScript(note));
        // Each state report replaces the previous one: bold is missing, so its button is
        // deselected, while italic and the font size select their buttons.
        pageReports(note, "re-state://", "ITALIC,FONTSIZE:5");
        assertFalse(note.findViewById(R.id.boldBtn).isSelected());
        assertTrue(note.findViewById(R.id.italicBtn).isSelected());
        assertTrue(note.findViewById(R.id.size_button).isSelected());
        // Only the latest callback counts as the content, as the saved note_content below shows.
        pageReports(note, "re-callback://", "<b>Hello</b> <i><font size=\"5\">notes</font></i>");
        ((EditText) note.findViewById(R.id.note_title_et)).setText("My note");

        // tags: the "+ tag" chip opens SelectTagActivity; going back hands the tags over
        ViewGroup tags = (ViewGroup) note.findViewById(R.id.tag_flow);
        // The last child of the tag flow is the "+ tag" chip.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Intent select = shadowOf(note).getNextStartedActivity();
        SelectTagActivity selectTag = Robolectric.buildActivity(SelectTagActivity.class, select).setup().get();
        RecyclerView all = (RecyclerView) selectTag.findViewById(R.id.tag_list);
        // Until it is measured and laid out, the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        all.measure(0, 0);
        all.layout(0, 0, 1000, 1000);
        // The first row is the existing "work" tag. "ideas" is then typed in and added as a new
        // tag.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((DEditTag) selectTag.findViewById(R.id.edit_tag)).getInputView().setText("ideas");
        selectTag.findViewById(R.id.add_new_tag_tip).performClick();
        selectTag.onBackPressed();
        // The count is three: the two chosen tags plus the add chip.
        assertEquals(3, tags.getChildCount());

        note.findViewById(R.id.save_button).performClick();
        // Save closes the screen at once. The upload happens afterwards, which is why the server
        // is polled next.
        assertTrue(note.isFinishing());
        // The user has two links, the setup bookmark and the new note, and the note is the second
        // one.
        TestEnv.waitFor(() -> TestEnv.server().linkIds("noter01").size() == 2);
        JsonObject saved = TestEnv.server().item(TestEnv.server().linkIds("noter01").get(1));
        assertEquals("note", saved.get("item_type").getAsString());
        assertEquals("My note", saved.get("title").getAsString());
        assertEquals("<b>Hello</b> <i><font size=\"5\">notes</font></i>", saved.get("note_content").getAsString());
        // Tags are saved comma-joined, in the order they were chosen.
        assertEquals("work,ideas", saved.get("tags").getAsString());
    }

    @Test
    public void emptyNoteIsNotSaved() {
        TestEnv.signIn("noter02");
        NoteActivity note = open(null, true);
        note.findViewById(R.id.save_button).performClick();
        // The refusal is checked synchronously. No request reaches the server and the screen stays
        // open.
        assertEquals("Note content can't be empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
    }

    @Test
    public void insertsACompressedImageUploadedBeforeTheNote() throws Exception {
        TestEnv.signIn("noter03");
        // Storage permission is granted up front, so the gallery choice opens the picker straight
        // away instead of asking.
        shadowOf(Garsalor.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NoteActivity note = open(null, true);
        note.findViewById(R.id.photoBtn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.dialog_gallery_tv).performClick();
        // The picker is started for a result. Its intent is used later to deliver the chosen file
        // back to the screen.
        Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(note.getCacheDir(), "photo.jpg");
        // A 40×30 bitmap compressed to JPEG at quality 90 in the cache directory gives the picker
        // a real image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestEnv.waitFor(() -> lastScript(note).startsWith("javascript:RE.insertImage("));
        // The local address is the text between the first pair of single quotes in the insertImage
        // command. It is url-decoded so that it matches the src the page would write.
        String local = URLDecoder.decode(lastScript(note).split("'")[1], "UTF-8");
        pageReports(note, "re-callback://", "A photo: <img src=\"" + local + "\" alt=\"photo.jpg\">");
        note.findViewById(R.id.save_button).performClick();

        // The test waits for both uploads: the note itself (the user's second link) and an image
        // item stored under the local address.
        TestEnv.waitFor(() -> TestEnv.server().linkIds("noter03").size() == 2
                && TestEnv.server().itemByUrl("noter03", local) != null);
        JsonObject image = TestEnv.server().itemByUrl("noter03", local);
        assertEquals("image_attachment", image.get("item_type").getAsString());
        assertTrue(TestEnv.server().fileBytes(image.get("link_id").getAsInt()).length > 0);
        JsonObject saved = TestEnv.server().item(TestEnv.server().linkIds("noter03").get(1));
        assertEquals("note", saved.get("item_type").getAsString());
        String content = saved.get("note_content").getAsString();
        // The saved note no longer contains the local address but does contain a server address.
        // This shows the image was uploaded and its address swapped in before the note was sent.
        assertFalse(content, content.contains(local));
        assertTrue(content, content.contains(TestEnv.server().baseUrl()));
    }

    @Test
    public void editsThenDeletesASavedNoteAfterConfirmation() throws Exception {
        TestEnv.signIn("noter04");
        long linkId = savedNote("noter04", "Plan", "first draft");
        NoteActivity note = open(linkId, false);
        assertEquals("Plan", ((EditText) note.findViewById(R.id.note_title_et)).getText().toString());
        // Opened by id, the screen fills the title and the editor HTML from the stored note.
        assertEquals("first draft", editor(note).getHtml());
        pageReports(note, "re-callback://", "second draft");
        note.findViewById(R.id.save_button).performClick();
        // Saving an edit to an existing id changes that same server item's content instead of
        // adding a new link.
        TestEnv.waitFor(() -> "second draft".equals(TestEnv.server().item((int) linkId).get("note_content").getAsString()));

        NoteActivity again = open(linkId, false);
        // In this second opening the page reports no content. Save brings up a dialog, and
        // confirming it finishes the screen and marks the server item deleted.
        again.findViewById(R.id.save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(again.isFinishing());
        TestEnv.waitFor(() -> TestEnv.server().item((int) linkId).get("deleted").getAsBoolean());
    }

    @Test
    public void sharesALinkBoundToTheNote() throws Exception {
        TestEnv.signIn("noter05");
        long linkId = savedNote("noter05", "Shared", "to share");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registering a handler for text/plain ACTION_SEND gives the share chooser a target app.
        shadowOf(Garsalor.getInstance().getPackageManager()).addResolveInfoForIntent(send, mail);

        NoteActivity note = open(linkId, false);
        note.findViewById(R.id.share_button).performClick();
        // The share link is fetched from the server before anything starts, so the started intent
        // is awaited.
        TestEnv.waitFor(() -> shadowOf(note).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(note).getNextStartedActivity();
        // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT, and
        // that intent is addressed to the registered app's package.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        String link = target.getStringExtra(Intent.EXTRA_TEXT);
        // the link is bound to the note (bind_share_link): the server sends it on to the note
        HttpURLConnection open = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 status and its Location header stay readable.
        open.setInstanceFollowRedirects(false);
        assertEquals(302, open.getResponseCode());
        assertEquals(TestEnv.server().item((int) linkId).get("url").getAsString(), open.getHeaderField("Location"));
    }
}
