/*
 * These Robolectric tests drive the home MainActivity from start to finish. Items are seeded on
 * the test server from a second client, the user signs in, and the tests wait until sync has
 * filled the local database and the visible library fragment. Each test then works through the UI
 * with drawer entries, row taps, long presses, option menu items and dialogs. It checks the
 * intents that were started and the state on the server and in the local database. Loading and
 * sync finish asynchronously, so checks poll with TestEnv.waitFor, and later(...) runs between UI
 * steps. rowView and position find a row by its title and lay out the list by hand, so that its
 * view holders can be read.
 */
package com.garsalor.diigomodule.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.EditText;
import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.AnnotationService;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.image.ImageActivity;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.read.PDFActivity;
import com.garsalor.diigomodule.ui.tag.TagResultActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.PayPlan;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.library.ImagesFragment;
import com.garsalor.diigomodule.ui.library.LibraryFragment;
import com.garsalor.diigomodule.ui.outliner.OutLinerListFragment;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test signs in under its own user name. The exact row counts asserted below depend on only
 * that user's seeded items being listed.
 */
public class MainActivityJobsTest extends LibraryTestSupport {

    /**
     * Reads the items-type argument the visible fragment was created with. Drawer switches are
     * detected by comparing it with the Constants LIBRARY_TYPE values, or with a raw number.
     */
    private static int listType(MainActivity main) {
        return shown(main).getArguments().getInt(LibraryFragment.ARGS_ITEMS_TYPE);
    }

    @Test
    public void drawerSwitchesListsCountsReadLaterLoadsThePlanAndOpensSettings() throws Exception {
        // Three items of different types are seeded, so the PDF and read-later filters below each
        // match exactly one row. Only the first item is given 0 as the fifth argument of add, and
        // that is the item later found in read later.
        Device other = otherClient("drawer11");
        add(other, "http://example.com/later", "Read me later", "bookmark", 0, "news");
        add(other, "http://example.com/doc.pdf", "A document", "pdf", 1, "news");
        add(other, "http://example.com/note-1", "A note", "note", 1, "");
        signIn("drawer11");
        MainActivity main = startMain(true);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // first login: the sync overlay and the drawer lock stay until the synced rows are listed
        TestEnv.waitFor(() -> main.findViewById(R.id.sync_progress).getVisibility() == View.GONE);
        // The drawer lock is checked only after the sync overlay has gone, because the lock lasts
        // as long as the overlay.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("drawer11@example.com", ((TextView) main.findViewById(R.id.email_tv)).getText().toString());
        // The default list shows every seeded item, so all three rows must appear before any
        // filter is tried.
        TestEnv.waitFor(() -> rows(main).size() == 3);

        main.findViewById(R.id.nav_pdf).performClick();
        // Each drawer click is followed by later(300) before the new fragment is read. Then the
        // list type and row count are polled together, because the fragment's query can finish
        // after the switch.
        later(300);
        TestEnv.waitFor(() -> listType(main) == Constants.LIBRARY_TYPE_PDF && rows(main).size() == 1);
        assertEquals("A document", rows(main).get(0).getTitle());
        main.findViewById(R.id.nav_read_later).performClick();
        later(300);
        TestEnv.waitFor(() -> listType(main) == Constants.LIBRARY_TYPE_READLATER && rows(main).size() == 1);
        assertEquals("Read me later", rows(main).get(0).getTitle());
        main.findViewById(R.id.nav_image).performClick();
        later(300);
        // The image and outliner entries swap in fragment classes other than LibraryFragment, so
        // these steps check only the class and not listType.
        assertTrue(shown(main) instanceof ImagesFragment);
        main.findViewById(R.id.nav_outliner).performClick();
        later(300);
        assertTrue(shown(main) instanceof OutLinerListFragment);

        // Both the read-later count and the pay plan are polled, because they arrive
        // asynchronously. The count is 1 because only "Read me later" is seeded as a read-later
        // item.
        drawer.openDrawer(GravityCompat.START, false);
        TestEnv.waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.read_later_count_tv)).getText().toString()));
        // The pay plan row is keyed by the server's numeric user id for this account, cast to long
        // for the DAO's primary key.
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getDaoSession().getPayPlanDao()
                .load((long) TestEnv.server().userId("drawer11")) != null);
        PayPlan plan = GarsalorServiceimpl.getInstance().getDaoSession().getPayPlanDao().load((long) TestEnv.server().userId("drawer11"));
        assertEquals("Free", plan.getPremium_plan());

        main.findViewById(R.id.nav_settings).performClick();
        later(300);
        // Settings is a separate activity, so it is checked through the next intent that main
        // started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsPagesByFiftyCompletesRowsAndPullToRefreshSyncs() throws Exception {
        // There are 60 bookmarks, one page of 50 plus 10 more. first is overwritten on every pass,
        // so it ends as the link id of Page 59, the newest item. The annotation and the later
        // removal both target that page.
        Device other = otherClient("pager011");
        int first = 0;
        for (int i = 0; i < 60; i++) first = add(other, "http://example.com/p" + i, "Page " + i, "bookmark", 1, "news");
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation ann =
                new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation();
        ann.link_id = first;
        ann.ann_md5 = "md5-pager";
        ann.content = "highlighted words";
        AnnotationService.createAnnotation(other, ann);
        signIn("pager011");
        MainActivity main = startMain(false);
        // Only the first page of 50 is listed at first, newest first, so Page 59 is the top row.
        TestEnv.waitFor(() -> rows(main).size() == 50);
        assertTrue(TestEnv.server().commands().contains("sync_init"));
        assertEquals("Page 59", rows(main).get(0).getTitle());
        // rows the sync only outlined are completed by load_items
        TestEnv.waitFor(() -> !local("http://example.com/p59").getIsNeedSync());
        TestEnv.waitFor(() -> {
            local("http://example.com/p59").resetAnnotaions(); // the to-many list is cached once read
            return local("http://example.com/p59").getAnnotaions().size() == 1;
        });
        // The "news" tag must also arrive in the local tag table before the test moves on to
        // paging.
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getDaoSession().getTagDao().load("news") != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.library_rv);
        // Scrolling far beyond the end loads the next page, which brings the count to 50 + 10 =
        // 60.
        list.scrollBy(0, 100000);
        TestEnv.waitFor(() -> rows(main).size() == 60);

        // These two server-side changes happen after the first sync. A new item is added, and Page
        // 59 is removed.
        add(other, "http://example.com/added", "Added", "bookmark", 1, "");
        ItemService.removeItem(other, first);
        Thread.sleep(5100); // syncs start at most once in five seconds
        ((LibraryFragment) shown(main)).onRefresh();
        // Both changes must reach the local database, and "Added" then becomes the newest row at
        // the top of the list.
        TestEnv.waitFor(() -> local("http://example.com/added") != null && local("http://example.com/p59") == null);
        TestEnv.waitFor(() -> !rows(main).isEmpty() && "Added".equals(rows(main).get(0).getTitle()));
        assertTrue(TestEnv.server().commands().contains("sync"));
    }

    @Test
    public void aHighlightMadeElsewhereWithoutExtraShowsItsTextWithTheYellowBar() throws Exception {
        // The annotation has content but no colour data. The row is expected to fall back to the
        // yellow highlight colour.
        Device other = otherClient("plainhl1");
        int link = add(other, "http://example.com/quoted", "Quoted", "bookmark", 1, "");
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation ann =
                new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation();
        ann.link_id = link;
        ann.ann_md5 = "md5-plain";
        ann.content = "words without a colour"; // no extra: the stand-in stores none
        AnnotationService.createAnnotation(other, ann);
        signIn("plainhl1");
        MainActivity main = startMain(false);
        TestEnv.waitFor(() -> {
            local("http://example.com/quoted").resetAnnotaions();
            return local("http://example.com/quoted").getAnnotaions().size() == 1;
        });
        main.findViewById(R.id.nav_annotated).performClick();
        later(300);
        // The annotated list is recognised by its raw items-type argument 107, not by a named
        // constant.
        TestEnv.waitFor(() -> listType(main) == 107 && rows(main).size() == 1);
        // child0 inside highlight_area is the view for the item's first highlight.
        View highlight = rowView(main, 0).findViewById(R.id.highlight_area).findViewById(R.id.child0);
        assertEquals(View.VISIBLE, highlight.getVisibility());
        assertEquals("words without a colour", ((TextView) highlight.findViewById(R.id.content)).getText().toString());
        // The colour view's background is expected to be a plain ColorDrawable, so its colour can
        // be compared with the highlight_yellow resource.
        assertEquals(main.getResources().getColor(R.color.highlight_yellow),
                ((ColorDrawable) highlight.findViewById(R.id.color).getBackground()).getColor());
    }

    /** The tappable view of the row at the position, after the list has laid out its changes. */
    static View rowView(MainActivity main, int position) {
        // later(50) lets pending adapter updates run first. The list is then measured and laid out
        // into a tall 1000x10000 box, so view holders are bound for rows further down. Without
        // this, findViewHolderForAdapterPosition can return null.
        later(50);
        // The images fragment uses its own list id and row view id. The same lookup therefore
        // works on both the image grid and the library list.
        boolean images = shown(main) instanceof ImagesFragment;
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(images ? R.id.images_recycler : R.id.library_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(images ? R.id.item_image : R.id.library_item_view);
    }

    /**
     * Searches the current rows in order and returns the index of the first row whose title
     * matches. If no title matches, it throws an AssertionError that names the title, so the test
     * fails with a readable message.
     */
    static int position(MainActivity main, String title) {
        for (int i = 0; i < rows(main).size(); i++) if (title.equals(rows(main).get(i).getTitle())) return i;
        throw new AssertionError(title);
    }

    @Test
    public void openingAnItemStartsItsScreenAndABookmarkGoesToTheBrowser() throws Exception {
        // Four items of four types are seeded, and each one opens a different screen. The note and
        // image link ids are kept to check the intent extras.
        Device other = otherClient("opener11");
        add(other, "http://example.com/article", "Article", "bookmark", 1, "travel");
        int note = add(other, "http://example.com/note-2", "Note", "note", 1, "");
        int image = add(other, "http://example.com/image-1.jpg", "Image", "image", 1, "");
        add(other, "http://example.com/paper.pdf", "Paper", "pdf", 1, "");
        signIn("opener11");
        MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 4);

        rowView(main, position(main, "Note")).performClick();
        // The note screen gets the item's link id under ARGS_LINK_ID.
        Intent noteIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        assertEquals(note, noteIntent.getIntExtra(NoteActivity.ARGS_LINK_ID, 0));
        rowView(main, position(main, "Image")).performClick();
        Intent imageIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), imageIntent.getComponent().getClassName());
        // The image screen gets a one-element "urls" list, and that element is the link id as a
        // string.
        assertEquals(Arrays.asList(String.valueOf(image)), imageIntent.getStringArrayListExtra("urls"));
        rowView(main, position(main, "Paper")).performClick();
        assertEquals(PDFActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The Article row's first tag chip opens TagResultActivity, separately from a tap on the
        // row itself.
        ViewGroup tags = (ViewGroup) rowView(main, position(main, "Article")).findViewById(R.id.library_tag_fl);
        tags.getChildAt(0).performClick();
        Intent tagIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TagResultActivity.class.getName(), tagIntent.getComponent().getClassName());

        // a bookmark is opened by the browser, and the module's screens close
        rowView(main, position(main, "Article")).performClick();
        // This ACTION_VIEW intent is read from the application's shadow, not from main's.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/article", browser.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void longPressSelectsItemsToEditShareOrDelete() throws Exception {
        Device other = otherClient("select11");
        int first = add(other, "http://example.com/first", "First", "bookmark", 1, "");
        int second = add(other, "http://example.com/second", "Second", "bookmark", 1, "");
        add(other, "http://example.com/third", "Third", "bookmark", 1, "");
        signIn("select11");
        MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 3);
        // A long press enters action mode. The mode object is read from the private mActionMode
        // field so its menu can be driven directly.
        rowView(main, position(main, "First")).performLongClick();
        assertTrue(main.isInActionMode);
        ActionMode mode = ReflectionHelpers.getField(main, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_select_edit, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("http://example.com/first", edit.getStringExtra(EditInfoActivity.ARGS_URL));
        // Choosing edit also ends action mode, so the next long press starts a new mode.
        assertFalse(main.isInActionMode);

        // A resolver is registered for text/plain ACTION_SEND so the share action has a target.
        // The shared text is the title, a newline, the url and a final newline.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, mail);
        rowView(main, position(main, "Second")).performLongClick();
        ((ActionMode) ReflectionHelpers.getField(main, "mActionMode")).getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals("Second\nhttp://example.com/second\n", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // A long press on First and then a tap on Second selects both, so the mode's count item
        // reads "2 selected".
        rowView(main, position(main, "First")).performLongClick();
        rowView(main, position(main, "Second")).performClick();
        mode = ReflectionHelpers.getField(main, "mActionMode");
        assertEquals("2 selected", mode.getMenu().findItem(R.id.action_select_count).getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // After the confirm dialog, only Third stays in the list. First is gone from the local
        // database, and both items are marked deleted on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        TestEnv.waitFor(() -> rows(main).size() == 1);
        assertNull(local("http://example.com/first"));
        TestEnv.waitFor(() -> TestEnv.server().item(first).get("deleted").getAsBoolean()
                && TestEnv.server().item(second).get("deleted").getAsBoolean());
    }

    @Test
    public void addsABookmarkByUrlWithThePagesTitleAndOpensANewNote() throws Exception {
        signIn("adder011");
        MainActivity main = startMain(false);
        // TestEnv.page serves this HTML and returns its url. The bookmark's title is expected to
        // come from the page's title element.
        String url = TestEnv.page("/recipes", "<html><head><title>Bread recipes</title></head><body>Flour</body></html>");
        shadowOf(main).clickMenuItem(R.id.add_Url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_url_et)).setText(url);
        dialog.findViewById(R.id.dialog_add).performClick();
        TestEnv.waitFor(() -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));
        // A link id above zero means the local row has been given the id the server assigned to
        // the upload.
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("adder011", url) != null && local(url).getLink_id() > 0);
        assertEquals("Bread recipes", TestEnv.server().itemByUrl("adder011", url).get("title").getAsString());
        assertEquals("Bread recipes", local(url).getTitle());

        // add_note starts a new note, flagged through ARGS_FROM_CREATE.
        shadowOf(main).clickMenuItem(R.id.add_note);
        Intent note = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertTrue(note.getBooleanExtra(NoteActivity.ARGS_FROM_CREATE, false));
    }

    /**
     * Returns the first local item of type image, or null if there is none. The camera half of the
     * test deletes all items before the gallery half, so this finds the newly added image.
     */
    private static Item onlyImage() {
        for (Item item : GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().loadAll())
            if ("image".equals(item.getItemType())) return item;
        return null;
    }

    @Test
    public void addsImagesFromCameraAndGallery() throws Exception {
        signIn("imager11");
        MainActivity main = startMain(false);
        shadowOf(main).clickMenuItem(R.id.add_image);
        // Choosing the camera from the add-image dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_tv).performClick();
        // the camera permission is asked first; the camera opens once it is granted
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After granting, the permission result is delivered by hand with request code 1, and that
        // call starts the capture intent.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The presenter's temp file is the path the capture writes to. The test writes 8 bytes
        // there itself, as the camera would.
        File photo = (File) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(main, "mPresenter"), "getTempFile");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        out.close();
        // The camera result has no data intent, so the image is read from the temp file.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> onlyImage() != null && onlyImage().getLink_id() > 0);
        // The server must hold exactly the 8 written bytes. The item is titled with the temp
        // file's name.
        assertEquals(8, TestEnv.server().fileBytes(onlyImage().getLink_id().intValue()).length);
        assertEquals(photo.getName(), onlyImage().getTitle());

        // Local items are cleared so that onlyImage finds the gallery image and not the camera
        // one.
        GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().deleteAll();
        // The storage permission is granted up front, so the gallery opens without a permission
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(main.getCacheDir(), "picked.jpg");
        out = new FileOutputStream(picked);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(main).clickMenuItem(R.id.add_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_tv).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked file comes back as a file uri. The item is titled with the file's name, and
        // the server stores its 5 bytes.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestEnv.waitFor(() -> onlyImage() != null && onlyImage().getLink_id() > 0);
        assertEquals("picked.jpg", onlyImage().getTitle());
        assertEquals(5, TestEnv.server().fileBytes(onlyImage().getLink_id().intValue()).length);
    }
}
