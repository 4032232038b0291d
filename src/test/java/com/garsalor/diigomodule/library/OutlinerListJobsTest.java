/*
 * These tests cover the outliner list screen reached from the drawer: listing the user's outliners
 * from the server, adding one through a dialog, listing more than one page of 40, and showing a
 * row's update day in the default time zone. outliners reads the list held by the visible
 * fragment's presenter. Rows are laid out by hand before their view holders are read.
 */
package com.garsalor.diigomodule.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;
import com.garsalor.diigomodule.ui.bulletpoint.BulletPointsActivity;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.outliner.OutLinerContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;

public class OutlinerListJobsTest extends LibraryTestSupport {

    /**
     * This reads the private mPresenter field of whatever fragment is shown. It only works after
     * the outliner drawer entry has been opened.
     */
    private static List<Outliner> outliners(MainActivity main) {
        OutLinerContract.Presenter presenter = ReflectionHelpers.getField(shown(main), "mPresenter");
        return presenter.getOutlinerList();
    }

    @Test
    public void listsTheUsersOutlinersAddsOneAndOpensIt() throws Exception {
        // The outliner is made by another client, and its link id is kept to check the extra in
        // the open intent.
        int trips = OutlinerService.create_outliner(otherClient("outline1"), "Trips").link_id;
        signIn("outline1");
        MainActivity main = startMain(false);
        main.findViewById(R.id.nav_outliner).performClick();
        later(300);
        TestEnv.waitFor(() -> outliners(main).size() == 1);
        assertEquals("Trips", outliners(main).get(0).getTitle());
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.emptycontent).getVisibility());
        // the prefix of the ids of bullets made here
        TestEnv.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("client_id_prefix", 0) > 0);

        shadowOf(main).clickMenuItem(R.id.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_add).performClick();
        // An empty title is refused with a toast, and the dialog stays open for another try.
        assertEquals("title can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_title_et)).setText("Books");
        dialog.findViewById(R.id.dialog_add).performClick();
        assertTrue(!dialog.isShowing());
        TestEnv.waitFor(() -> outliners(main).size() == 2);
        // The new outliner is listed first, ahead of Trips. The server holds it under the same id
        // with the same title.
        Outliner books = outliners(main).get(0);
        assertEquals("Books", books.getTitle());
        assertEquals("Books", TestEnv.server().outliner(books.getId().intValue()).get("title").getAsString());

        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.outliner_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        // Because Books is at position 0, Trips is the row at adapter position 1.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Trips", ((TextView) row.findViewById(R.id.outliner_title_tv)).getText().toString());
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BulletPointsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(trips, open.getIntExtra(BulletPointsActivity.ARGS_OUTLINER_ID, 0));
    }

    @Test
    public void outlinersBeyondTheFirstPageOfFortyAreListedToo() throws Exception {
        Device other = otherClient("outline3");
        // With 41 outliners, the list goes one past a first page of 40. The wait passes only once
        // the later page has been loaded too.
        for (int i = 0; i < 41; i++) OutlinerService.create_outliner(other, "Outliner " + i);
        signIn("outline3");
        MainActivity main = startMain(false);
        main.findViewById(R.id.nav_outliner).performClick();
        later(300);
        TestEnv.waitFor(() -> outliners(main).size() == 41);
    }

    @Test
    public void westOfUtcAnOutlinersRowShowsTheLocalDayOfItsUpdate() throws Exception {
        OutlinerService.create_outliner(otherClient("hawaii01"), "Islands");
        signIn("hawaii01");
        MainActivity main = startMain(false);
        main.findViewById(R.id.nav_outliner).performClick();
        later(300);
        TestEnv.waitFor(() -> outliners(main).size() == 1);
        // The default zone is saved and restored in the finally block, so the zone change does not
        // reach other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            outliners(main).get(0).setUpdateTime(1488369600000L); // 2017-03-01T12:00Z, 02:00 in Honolulu
            RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.outliner_recycler);
            // notifyDataSetChanged rebinds the row, so the changed update time is formatted in the
            // new default zone, as a short month, a two-digit day and the year.
            list.getAdapter().notifyDataSetChanged();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 10000);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Mar 01, 2017", ((TextView) row.findViewById(R.id.outliner_time_tv)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
