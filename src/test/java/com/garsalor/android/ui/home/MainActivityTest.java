/*
 * Robolectric tests of the home screen, run against the TestEnv server. Each test signs a user in
 * and usually seeds items through a second client of that user, so this device only learns of them
 * by syncing. It then starts MainActivity and polls with TestEnv.waitFor until the list, drawer or
 * server reaches the expected state. The tests cover the first-sync overlay and drawer lock, the
 * section switches, paging, pull to refresh, opening each item type, multi-select edit and delete,
 * and the order in which back presses act. The private helpers find a row by its title and tap the
 * clickable view inside it.
 */
package com.garsalor.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalor.android.Constants;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.image.ImageActivity;
import com.garsalor.android.ui.library.ImagesFragment;
import com.garsalor.android.ui.library.LibraryFragment;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.PDFActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.service.AnnotationService;
import com.garsalor.rest.service.ItemService;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import dao.PayPlan;
import dao.SyncpointDao;

import java.util.Arrays;

public class MainActivityTest extends HomeTestSupport {

    @Test
    public void drawerSwitchesTheListsAndShowsTheUser() throws Exception {
        // Items come from another client of the same user, so they reach this device only through
        // the sync.
        Device other = TestEnv.otherClient("drawer01");
        add(other, "http://example.com/later", "Read me later", "bookmark", 0);
        add(other, "http://example.com/doc.pdf", "A document", "pdf", 1);
        add(other, "http://example.com/note-1", "A note", "note", 1);
        // first login: the sync overlay and the drawer lock stay until the first sync arrives
        ConnectivityManager manager = (ConnectivityManager) Garsalor.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back once the offline first-login state has
        // been checked.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // With no active network the first sync cannot run, so the overlay and the drawer lock
        // below can be observed before they lift.
        connectivity.setActiveNetworkInfo(null);
        TestEnv.signIn("drawer01");
        final MainActivity main = startMain(true);
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_progress).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        connectivity.setActiveNetworkInfo(online);
        // With the network back, newSyncAction asks for the sync that the overlay and the lock are
        // waiting for.
        Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
        TestEnv.waitFor(() -> main.findViewById(R.id.sync_progress).getVisibility() == View.GONE);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("drawer01", ((TextView) main.findViewById(R.id.userName_tv)).getText().toString());
        assertEquals("drawer01@example.com", ((TextView) main.findViewById(R.id.email_tv)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.user_avatar)).getDrawable());
        // The default list shows all three seeded items, whatever their type.
        TestEnv.waitFor(() -> rows(main).size() == 3);

        main.findViewById(R.id.nav_pdf).performClick();
        later(300);
        // Both conditions are needed: until the switch lands, the old fragment may still be shown
        // with its three rows, which would pass a row-count check alone.
        TestEnv.waitFor(() -> shown(main).getArguments().getInt(LibraryFragment.ARGS_ITEMS_TYPE) == Constants.LIBRARY_TYPE_PDF && rows(main).size() == 1);
        assertEquals("A document", rows(main).get(0).getTitle());
        main.findViewById(R.id.nav_read_later).performClick();
        later(300);
        TestEnv.waitFor(() -> shown(main).getArguments().getInt(LibraryFragment.ARGS_ITEMS_TYPE) == Constants.LIBRARY_TYPE_READLATER && rows(main).size() == 1);
        assertEquals("Read me later", rows(main).get(0).getTitle());
        main.findViewById(R.id.nav_image).performClick();
        later(300);
        // The image section is a fragment of its own class, not a LibraryFragment with a type
        // argument, so only the class is checked.
        TestEnv.waitFor(() -> shown(main) instanceof ImagesFragment);

        drawer.openDrawer(GravityCompat.START, false);
        // The drawer's read-later counter reads 1, matching the single item added as a bookmark
        // with 0.
        TestEnv.waitFor(() -> ((TextView) main.findViewById(R.id.read_later_count_tv)).getText().toString().equals("1"));
        // The pay plan is stored per user under the server's id for that user, cast to long to
        // match the DAO key.
        PayPlan plan = Garsalor.getInstance().getDaoSession().getPayPlanDao().load((long) TestEnv.server().userId("drawer01"));
        assertEquals("Free", plan.getPremium_plan());
        // The plan must come from a load_premium_plan command sent during this test.
        assertTrue(sent("load_premium_plan") > 0);
    }

    @Test
    public void firstLoginOfAnEmptyLibraryLiftsTheOverlayAndShowsTheEmptyView() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) Garsalor.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The user signs in offline, so the overlay is still up when the activity starts.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestEnv.signIn("empty01");
        final MainActivity main = startMain(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_progress).getVisibility());
        shadowOf(manager).setActiveNetworkInfo(online);
        Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
        TestEnv.waitFor(() -> main.findViewById(R.id.sync_progress).getVisibility() == View.GONE);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        // After the sync the library is still empty, so the empty view replaces the list.
        TestEnv.waitFor(() -> main.findViewById(R.id.emptycontent).getVisibility() == View.VISIBLE);
        // The All list uses the generic wording, unlike the note list's wording_add_note checked
        // in the paging test.
        assertEquals(main.getString(R.string.wording_add_one_first), ((TextView) main.findViewById(R.id.empty_wording_textView)).getText().toString());
    }

    @Test
    public void listPagesByFiftyLoadsMoreAndCompletesRowsFromTheServer() throws Exception {
        Device other = TestEnv.otherClient("pager001");
        // Because the loop reassigns it on every pass, first ends up holding the id of Page 59,
        // the last one added; that is why the annotation checks below look at p59.
        int first = 0;
        for (int i = 0; i < 60; i++) first = add(other, "http://example.com/p" + i, "Page " + i, "bookmark", 1);
        com.garsalor.rest.model.Annotation ann = new com.garsalor.rest.model.Annotation();
        ann.link_id = first;
        ann.ann_md5 = "md5-pager";
        ann.content = "highlighted words";
        AnnotationService.createAnnotation(other, ann);
        TestEnv.signIn("pager001");
        final MainActivity main = startMain(false);
        // Only the first page of 50 out of 60 rows is loaded before any scrolling.
        TestEnv.waitFor(() -> rows(main).size() == 50);
        // the newest rows come first; rows the sync only outlined are completed by load_items
        assertEquals("Page 59", rows(main).get(0).getTitle());
        // The row must stop being marked as needing sync before its annotation is looked for.
        TestEnv.waitFor(() -> !local("http://example.com/p59").getIsNeedSync());
        TestEnv.waitFor(() -> {
            local("http://example.com/p59").resetAnnotaions(); // the to-many list is cached once read
            return local("http://example.com/p59").getAnnotaions().size() == 1;
        });

        final RecyclerView list = (RecyclerView) main.findViewById(R.id.library_rv);
        // A scroll far past the end reaches the bottom and loads the remaining 10 rows, giving 60.
        list.scrollBy(0, 100000);
        TestEnv.waitFor(() -> rows(main).size() == 60);

        // No notes were added, so the note section shows its own empty wording.
        main.findViewById(R.id.nav_note).performClick();
        later(300);
        TestEnv.waitFor(() -> main.findViewById(R.id.emptycontent).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.wording_add_note),
                ((TextView) main.findViewById(R.id.empty_wording_textView)).getText().toString());
    }

    @Test
    public void pullToRefreshBringsAnotherClientsChanges() throws Exception {
        Device other = TestEnv.otherClient("refresh01");
        int kept = add(other, "http://example.com/kept", "Kept", "bookmark", 1);
        int renamed = add(other, "http://example.com/renamed", "Old title", "bookmark", 1);
        int removed = add(other, "http://example.com/removed", "Removed", "bookmark", 1);
        TestEnv.signIn("refresh01");
        final MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 3);
        // The first sync is treated as complete only once the "news" tag is stored locally too.
        TestEnv.waitFor(() -> Garsalor.getInstance().getDaoSession().getTagDao().load("news") != null); // tag_cloud

        // One add, one rename and one removal on the other client: 3 + 1 - 1 keeps the list at 3
        // rows, so the count and the content are checked together.
        add(other, "http://example.com/added", "Added", "bookmark", 1);
        com.garsalor.rest.model.Item update = new com.garsalor.rest.model.Item();
        update.link_id = renamed;
        update.title = "New title";
        ItemService.updateBookmark(other, update);
        ItemService.removeItem(other, removed);
        Thread.sleep(1100); // syncs start at most once a second
        ((LibraryFragment) shown(main)).onRefresh();
        // Both the new row and the removal must land locally before the rename is checked.
        TestEnv.waitFor(() -> local("http://example.com/added") != null && local("http://example.com/removed") == null);
        TestEnv.waitFor(() -> "New title".equals(local("http://example.com/renamed").getTitle()) && rows(main).size() == 3);

        jobsDone();
        // a sync point the server does not know starts over from the ids held here (sync_init)
        SyncpointDao points = Garsalor.getInstance().getDaoSession().getSyncpointDao();
        dao.Syncpoint point = points.load((long) TestEnv.server().userId("refresh01"));
        point.setSyncpoint("sp-forgotten");
        points.update(point);
        // The only change made after that is a removal, which this device can learn only by
        // comparing the ids it holds.
        ItemService.removeItem(other, kept);
        Thread.sleep(1100); // syncs start at most once a second
        ((LibraryFragment) shown(main)).onRefresh();
        TestEnv.waitFor(() -> local("http://example.com/kept") == null);
        // The count covers the whole test, so this reset adds one sync_init to one sent earlier.
        assertEquals(2, sent("sync_init"));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A refresh with no active network shows the check_network snackbar instead of syncing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((LibraryFragment) shown(main)).onRefresh();
        later(500);
        TextView message = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.check_network), message.getText().toString());
    }

    /** The tappable view of the row at the position, after the list has laid out its changes. */
    private static View rowView(MainActivity main, int position) {
        later(50);
        boolean images = shown(main) instanceof ImagesFragment;
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(images ? R.id.images_recycler : R.id.library_rv);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(images ? R.id.item_image : R.id.library_item_view);
    }

    private static void tapRow(MainActivity main, int position) {
        rowView(main, position).performClick();
    }

    /**
     * Scans the current rows in order and returns the first whose title matches exactly. When no
     * row matches it throws an AssertionError carrying the title, which fails the test.
     */
    private static int position(MainActivity main, String title) {
        for (int i = 0; i < rows(main).size(); i++) if (title.equals(rows(main).get(i).getTitle())) return i;
        throw new AssertionError(title);
    }

    @Test
    public void openingAnItemStartsTheScreenOfItsType() throws Exception {
        Device other = TestEnv.otherClient("opener01");
        add(other, "http://example.com/article", "Article", "bookmark", 1);
        int note = add(other, "http://example.com/note-2", "Note", "note", 1);
        int image = add(other, "http://example.com/image-1.jpg", "Image", "image", 1);
        add(other, "http://example.com/paper.pdf", "Paper", "pdf", 1);
        TestEnv.signIn("opener01");
        final MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 4);

        // Rows are found by title because the tests do not rely on the list order of items with
        // the same type.
        tapRow(main, position(main, "Article"));
        // getNextStartedActivity removes the intent it returns, so each tap is checked against
        // only the activity that this tap started.
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("http://example.com/article", read.getStringExtra(ReadActivity.ARGS_ITEM));
        tapRow(main, position(main, "Note"));
        Intent noteIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        // Notes are opened by their link id, not by their url.
        assertEquals(note, noteIntent.getIntExtra(NoteActivity.ARGS_LINK_ID, 0));
        tapRow(main, position(main, "Image"));
        Intent imageIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), imageIntent.getComponent().getClassName());
        // Opened from the library list, the image viewer gets a list holding only the tapped
        // image's link id as a string.
        assertEquals(Arrays.asList(String.valueOf(image)), imageIntent.getStringArrayListExtra("urls"));
        tapRow(main, position(main, "Paper"));
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://example.com/paper.pdf", pdf.getStringExtra(PDFActivity.ARGS_ITEM));

        main.findViewById(R.id.nav_image).performClick();
        later(300);
        TestEnv.waitFor(() -> shown(main) instanceof ImagesFragment && rows(main).size() == 1);
        tapRow(main, 0);
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), all.getComponent().getClassName());
        // From the image grid the viewer opens at the tapped cell's index, here 0.
        assertEquals(0, all.getIntExtra("defaultIndex", -1));
    }

    @Test
    public void longPressSelectsItemsToEditOrDelete() throws Exception {
        Device other = TestEnv.otherClient("select01");
        int first = add(other, "http://example.com/first", "First", "bookmark", 1);
        int second = add(other, "http://example.com/second", "Second", "bookmark", 1);
        add(other, "http://example.com/third", "Third", "bookmark", 1);
        TestEnv.signIn("select01");
        final MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 3);
        // Both rows that will be deleted must finish syncing before selection starts.
        TestEnv.waitFor(() -> !local("http://example.com/first").getIsNeedSync() && !local("http://example.com/second").getIsNeedSync());
        rowView(main, position(main, "First")).performLongClick();
        assertTrue(main.isInActionMode);
        // The action mode is read by reflection so its menu actions can be fired directly.
        ActionMode mode = ReflectionHelpers.getField(main, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_select_edit, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("http://example.com/first", edit.getStringExtra(EditInfoActivity.ARGS_URL));
        // Choosing edit starts EditInfoActivity and also ends selection mode.
        assertFalse(main.isInActionMode);

        rowView(main, position(main, "First")).performLongClick();
        // In selection mode a plain tap adds the row, so two rows are selected and the count item
        // reads "2 selected".
        tapRow(main, position(main, "Second"));
        mode = ReflectionHelpers.getField(main, "mActionMode");
        assertEquals("2 selected", mode.getMenu().findItem(R.id.action_select_count).getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Delete asks for confirmation, and only the dialog's confirm button removes anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Deleting 2 of the 3 rows leaves 1, and the first row is also gone from local storage.
        TestEnv.waitFor(() -> rows(main).size() == 1);
        assertEquals(null, local("http://example.com/first"));
        // The deletions must also reach the server, where both items end up marked deleted.
        TestEnv.waitFor(() -> TestEnv.server().item(first).get("deleted").getAsBoolean()
                && TestEnv.server().item(second).get("deleted").getAsBoolean());
    }

    @Test
    public void backClosesTheFabMenuAndReturnsToAllBeforeLeaving() throws Exception {
        TestEnv.signIn("backer001");
        final MainActivity main = startMain(false);
        // The PDF section is chosen so that a later back press has a non-All section to leave.
        main.findViewById(R.id.nav_pdf).performClick();
        later(300);
        FloatingActionMenu fab = (FloatingActionMenu) shown(main).getView().findViewById(R.id.add_fab_menu);
        fab.open(false);
        later(500);
        assertTrue(main.isFabMenuOpen);
        // With the fab menu open, the first back press closes the menu and hides its button rather
        // than leaving the section.
        main.onBackPressed();
        later(1000);
        assertTrue(fab.isMenuButtonHidden());
        assertFalse(main.isFabMenuOpen);
        // the button comes back once the user has been to the drawer and back
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening the drawer and closing it with back brings the hidden fab button back.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        for (int frame = 0; frame < 40; frame++) { // the drawer slides shut frame by frame (Robolectric draws none)
            later(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(fab.isMenuButtonHidden());

        // The third back press switches the PDF section back to All instead of finishing the
        // activity.
        main.onBackPressed();
        later(300);
        assertEquals(Constants.LIBRARY_TYPE_ALL, shown(main).getArguments().getInt(LibraryFragment.ARGS_ITEMS_TYPE));
        assertFalse(main.isFinishing());
    }
}
