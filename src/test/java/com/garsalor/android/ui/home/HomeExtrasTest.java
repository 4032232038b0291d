/*
 * Covers three home-screen behaviours: offering a copied link for saving when the main screen
 * resumes, the snackbar after a mark-as-read event, and prefetching the readable text of listed
 * bookmarks only after the user's plan is paid. It builds on HomeTestSupport to start
 * MainActivity, advance the main looper, wait for queued jobs and read the shown list. Each test
 * signs in its own user, so server data is not shared between tests.
 */
package com.garsalor.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.event.MarkAsReadEvent;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.extra.TipsDialog;
import com.garsalor.android.ui.library.LibraryFragment;
import com.garsalor.rest.model.Device;
import com.garsalor.stub.server.TestBilling;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class HomeExtrasTest extends HomeTestSupport {

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) Garsalor.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with plain text; the tests then resume the main screen to have
        // it read.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void offersToSaveACopiedLinkOnResume() throws Exception {
        TestEnv.signIn("copier01");
        String url = TestEnv.page("/copied", "<html><head><title>Copied page</title></head><body>text</body></html>");
        copy("have a look: " + url);
        // The controller is kept, not just the activity, so that pause and resume can be replayed
        // below.
        ActivityController<MainActivity> controller = startMainController(false);
        final TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // The dialog shows the URL alone, even though the clip also held the words before it.
        assertEquals(url, ((TextView) tips.findViewById(R.id.link_tv)).getText().toString());
        // The page title arrives in the background, so the test waits for the dialog's title field
        // before pressing add.
        TestEnv.waitFor(() -> "Copied page".equals(ReflectionHelpers.getField(tips, "title")));
        tips.findViewById(R.id.webpage_add).performClick();
        assertFalse(tips.isShowing());
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("copier01", url) != null);
        assertEquals("Copied page", TestEnv.server().itemByUrl("copier01", url).get("title").getAsString());

        // the same link is not offered twice; a new one goes away by itself after some seconds
        controller.pause().resume();
        assertFalse(tips.isShowing());
        copy(TestEnv.page("/second", "<html><title>Second</title></html>"));
        controller.pause().resume();
        assertTrue(tips.isShowing());
        // KEEP_ALIVE is in seconds, and the looper is run one second past it, converted to
        // milliseconds, so the dialog's timer has fired.
        later((TipsDialog.KEEP_ALIVE + 1) * 1000);
        assertFalse(tips.isShowing());

        // or by a sideways swipe
        copy(TestEnv.page("/third", "<html><title>Third</title></html>"));
        controller.pause().resume();
        assertTrue(tips.isShowing());
        View root = tips.findViewById(R.id.link_tv).getRootView();
        long t = SystemClock.uptimeMillis();
        // A drag from x 10 to x 900 at nearly the same height over 100 ms makes a sideways swipe.
        // The dialog is expected to close and leave its root view moved right, which is a positive
        // translation.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 12, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, 12, 0));
        later(1000);
        assertFalse(tips.isShowing());
        assertTrue(((View) ReflectionHelpers.getField(tips, "rootView")).getTranslationX() > 0);
    }

    @Test
    public void markAsReadShowsTheSnackbar() throws Exception {
        TestEnv.signIn("reader01");
        MainActivity main = startMain(false);
        // Posting the event straight on the default bus, with an item built from a URL alone, is
        // enough to raise the snackbar; half a second of looper time lets it show.
        EventBus.getDefault().post(new MarkAsReadEvent(new dao.Item("http://example.com/read")));
        later(500);
        assertEquals("Item has been marked as read.",
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void paidPlansPrefetchReadableTextOfTheListedBookmarks() throws Exception {
        String url = TestEnv.page("/long-read", "<html><head><title>Long read</title></head><body><p>"
                + "A long story told in many words for the reader to keep.</p></body></html>");
        Device other = TestEnv.otherClient("premium1");
        // Added from the other client before sign-in; the local wait below makes sure the item has
        // arrived before the screen starts.
        add(other, url, "Long read", "bookmark", 1);
        TestEnv.signIn("premium1");
        TestEnv.waitFor(() -> local(url) != null);
        final MainActivity main = startMain(false);
        TestEnv.waitFor(() -> rows(main).size() == 1);
        // The list load's jobs must finish before the check that no service started, or a late
        // prefetch could go unseen.
        jobsDone();
        later(100);
        // the stand-in answers unpaid: nothing is fetched ahead
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());

        // Marks the user paid on the server. The test then opens the drawer and waits until the
        // locally stored plan reads Standard before refreshing.
        TestBilling.setPaid(TestEnv.server(), "premium1", "Standard");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        TestEnv.waitFor(() -> "Standard".equals(Garsalor.getInstance().getDataManager().payPlanDataSource.loadLocalData().getPremium_plan()));
        Thread.sleep(1100); // syncs start at most once a second
        ((LibraryFragment) shown(main)).onRefresh();
        // After the plan is paid, the refresh starts LoadContentService with the listed bookmark's
        // URL first in ARGS_ITEMS.
        TestEnv.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
        Intent prefetch = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(LoadContentService.class.getName(), prefetch.getComponent().getClassName());
        assertEquals(url, prefetch.getStringArrayListExtra(LoadContentService.ARGS_ITEMS).get(0));

        // The started service is run by hand, with flags 0 and start id 1. It then stores readable
        // content whose title is the page's title.
        Robolectric.buildService(LoadContentService.class, prefetch).create().startCommand(0, 1);
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().readContentSource.getReadbility(url) != null);
        assertEquals("Long read", Garsalor.getInstance().getDataManager().readContentSource.getReadbility(url).getTitle());
    }
}
