/*
 * Tests the outliner list screen against the test server's command log. openOutliners starts
 * MainActivity and taps the outliner drawer entry. list and title read the fragment's
 * RecyclerView, and count tallies how many times a named command reached the server. The tests
 * check that the list goes to the server at most once in ten seconds and otherwise shows local
 * data, that more than ten outliners all appear, and that adding one requires a title, creates it
 * on the server and lists it first.
 */
package com.garsalor.android.ui.outliner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.bulletpoint.BulletPointsActivity;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.service.OutlinerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OutlinerJobsTest extends AppTestBase {

    /**
     * Exact-match count over the whole command log. Tests take a count before acting and compare
     * against it, so commands logged earlier do not affect the result.
     */
    public static int count(String cmd) {
        int n = 0;
        for (String c : TestEnv.server().commands()) if (c.equals(cmd)) n++;
        return n;
    }

    private static OutLinerListFragment openOutliners() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_outliner).performClick();
        // The fragment is looked up in main_container only after this idle, once the drawer has
        // closed and the screen has been swapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(230)); // the drawer closes first
        return (OutLinerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static RecyclerView list(OutLinerListFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.outliner_recycler);
    }

    private static String title(RecyclerView rv, int position) {
        // Measure and layout create the view holders. findViewHolderForAdapterPosition returns
        // null for a position that has not been laid out, and the cast then fails.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.outliner_title_tv)).getText().toString();
    }

    @Test
    public void listLoadsFromServerAtMostEveryTenSecondsElseLocal() throws Exception {
        TestEnv.signIn("olister1");
        // Outliners created through a second client exist only on the server, so the first open
        // has to load them from there.
        Device other = TestEnv.otherClient("olister1");
        OutlinerService.create_outliner(other, "Trip plans");
        OutlinerService.create_outliner(other, "Reading list");
        int loads = count("load_my_outliners");
        OutLinerListFragment fragment = openOutliners();
        final RecyclerView rv = list(fragment);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Newest first: "Reading list", created second, is at position 0.
        assertEquals("Reading list", title(rv, 0));
        // Opening the list costs exactly one load_my_outliners.
        assertEquals(loads + 1, count("load_my_outliners"));

        OutlinerService.create_outliner(other, "Recipes");
        // A refresh within ten seconds of the last sync serves local data: "Recipes" does not
        // appear and the load count does not change.
        fragment.onRefresh();
        TestEnv.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) fragment.getView().findViewById(R.id.outliner_refresh_layout)).isRefreshing());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(loads + 1, count("load_my_outliners"));

        // ten seconds later the next refresh asks the server again
        Object repository = Garsalor.getInstance().getDataManager().outlinerDataSource;
        // Moving the last sync time back by 10001 ms, just over ten seconds, makes the next
        // refresh ask the server again.
        ReflectionHelpers.setField(repository, "outlinerSyncTime", System.currentTimeMillis() - 10001);
        fragment.onRefresh();
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Recipes", title(rv, 0));
        assertEquals(loads + 2, count("load_my_outliners"));

        // a tap opens its bullet points
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The fragment starts the screen through its activity, so the started intent is read from
        // the activity's shadow.
        Intent bullets = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(BulletPointsActivity.class.getName(), bullets.getComponent().getClassName());
        assertEquals("Recipes", bullets.getStringExtra(BulletPointsActivity.ARGS_OUTLINER_NAME));
    }

    @Test
    public void outlinersBeyondTheFirstPageOfTenAreListedToo() throws Exception {
        TestEnv.signIn("olister2");
        Device other = TestEnv.otherClient("olister2");
        // Eleven outliners are more than one page of ten, so the wait for 11 rows passes only if
        // the second page is fetched as well.
        for (int i = 0; i < 11; i++) OutlinerService.create_outliner(other, "Outliner " + i);
        final RecyclerView rv = list(openOutliners());
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void addOutlinerCreatesItOnTheServerAndListsItFirst() throws Exception {
        TestEnv.signIn("oadder1");
        OutlinerService.create_outliner(TestEnv.otherClient("oadder1"), "Older one");
        OutLinerListFragment fragment = openOutliners();
        final RecyclerView rv = list(fragment);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        int creates = count("create_outliner");
        fragment.getView().findViewById(R.id.fab_btn_outliner).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With an empty title, the dialog stays open, a toast is shown and create_outliner is not
        // sent.
        dialog.findViewById(R.id.dialog_add).performClick();
        assertEquals("title can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(creates, count("create_outliner"));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_title_et)).setText("Groceries");
        dialog.findViewById(R.id.dialog_add).performClick();
        assertFalse(dialog.isShowing());
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Groceries", title(rv, 0));
        // The local row's id is used as the server outliner id, which shows the local row keeps
        // the id the server gave it.
        dao.Outliner row = Garsalor.getInstance().getDaoSession().getOutlinerDao().queryBuilder()
                .where(dao.OutlinerDao.Properties.Title.eq("Groceries")).unique();
        assertEquals("Groceries", TestEnv.server().outliner(row.getId().intValue()).get("title").getAsString());
        assertEquals(creates + 1, count("create_outliner"));
    }
}
