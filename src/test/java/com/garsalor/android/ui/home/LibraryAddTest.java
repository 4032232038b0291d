/*
 * Tests the home screen's add buttons: adding a bookmark by URL with the page's fetched title,
 * adding images from camera and gallery with a size limit on upload, and opening a new empty note.
 * Dialogs are reached through ShadowDialog's latest dialog. Activities the screen starts are read
 * from its shadow, and their results are fed back with receiveResult.
 */
package com.garsalor.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.library.LibraryContract;
import com.garsalor.android.ui.note.NoteActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import dao.Item;

public class LibraryAddTest extends HomeTestSupport {

    private static void addByUrl(MainActivity main, String url) {
        main.findViewById(R.id.fab_btn_webpage).performClick();
        // The button opens the URL dialog, which is then the latest dialog; the text set into it
        // is submitted with its add button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_url_et)).setText(url);
        dialog.findViewById(R.id.dialog_add).performClick();
    }

    @Test
    public void addsABookmarkByUrlWithThePagesTitle() throws Exception {
        TestEnv.signIn("adder001");
        final MainActivity main = startMain(false);
        String url = TestEnv.page("/recipes", "<html><head><title>Bread recipes</title></head><body>Flour</body></html>");
        addByUrl(main, url);
        // the title is fetched in the background while the save waits 200 ms
        LibraryContract.Presenter presenter = ReflectionHelpers.getField(shown(main), "mPresenter");
        // The looper then runs 250 ms, longer than the 200 ms the save waits, so the toast has
        // been shown before it is read.
        TestEnv.waitFor(() -> ReflectionHelpers.getField(presenter, "bookmarkTitle") != null);
        later(250);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("adder001", url) != null && local(url).getLink_id() > 0);
        JsonObject saved = TestEnv.server().itemByUrl("adder001", url);
        assertEquals("Bread recipes", saved.get("title").getAsString());
        // The local row holds the same link id the server assigned.
        assertEquals(saved.get("link_id").getAsLong(), (long) local(url).getLink_id());

        // An empty URL is rejected with a toast.
        addByUrl(main, "");
        assertEquals("bookmark url can't be empty", ShadowToast.getTextOfLatestToast());
    }

    private static Item onlyImage() {
        List<Item> items = Garsalor.getInstance().getDaoSession().getItemDao().loadAll();
        // Returns the first stored item of type image, or null while there is none. The test keeps
        // at most one by clearing the table between its two cases.
        for (Item item : items) if ("image".equals(item.getItemType())) return item;
        return null;
    }

    @Test
    public void addsImagesFromCameraAndGalleryUnderTheSizeLimit() throws Exception {
        TestEnv.signIn("imager01");
        final MainActivity main = startMain(false);
        main.findViewById(R.id.fab_btn_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_tv).performClick();
        // the storage permission is asked first; the camera opens once it is granted
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After the permission is granted on the shadow application, the result is delivered by
        // calling onRequestPermissionsResult directly.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's EXTRA_OUTPUT names the file to write. The test writes 8 bytes there
        // itself and reports RESULT_OK with no data.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> onlyImage() != null && onlyImage().getLink_id() > 0);
        // The server's file for the item holds the same 8 bytes, and the item's title is the
        // photo's file name.
        assertEquals(8, TestEnv.server().fileBytes(onlyImage().getLink_id().intValue()).length);
        assertEquals(photo.getName(), onlyImage().getTitle());
        // Lets the upload jobs end before the table is cleared for the next case.
        jobsDone();

        // a picture of 30 MiB or more is kept here but never sent
        Garsalor.getInstance().getDaoSession().getItemDao().deleteAll();
        File big = new File(main.getCacheDir(), "big.jpg");
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        // setLength makes a file of exactly 30 * 1024 * 1024 bytes without writing its content.
        sparse.setLength(30 * 1024 * 1024);
        sparse.close();
        main.findViewById(R.id.fab_btn_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_tv).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        TestEnv.waitFor(() -> onlyImage() != null);
        jobsDone();
        // The item stays with a link id below 0, and the server still lists one link for the user,
        // the camera photo's.
        assertTrue(onlyImage().getLink_id() < 0);
        assertEquals(1, TestEnv.server().linkIds("imager01").size());
    }

    @Test
    public void newNoteOpensAnEmptyNote() throws Exception {
        TestEnv.signIn("noter001");
        MainActivity main = startMain(false);
        main.findViewById(R.id.fab_btn_note).performClick();
        Intent note = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        // The note screen is told it comes from create, and no link id is passed.
        assertTrue(note.getBooleanExtra(NoteActivity.ARGS_FROM_CREATE, false));
        assertFalse(note.hasExtra(NoteActivity.ARGS_LINK_ID));
    }
}
