/*
 * Checks that the bookmark picker, started from the outliner's floating button, adds the chosen
 * item to the outliner on the server. It does this once from the library list and once from a
 * search result. openPicker builds the picker from the intent the outliner started, pick taps the
 * first result in a given frame and expects the picker to finish, and refreshed waits for the
 * server to hold the bullets before a pull to refresh shows them.
 */
package com.garsalor.android.ui.bulletpoint;

import static com.garsalor.android.ui.bulletpoint.BulletPointJobsTest.open;
import static com.garsalor.android.ui.bulletpoint.BulletPointJobsTest.row;
import static com.garsalor.android.ui.bulletpoint.BulletPointJobsTest.rows;
import static com.garsalor.android.ui.bulletpoint.BulletPointJobsTest.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.adapter.SelectBMAdapter;
import com.garsalor.android.data.item.ItemDataSource;
import com.garsalor.android.ui.bulletpoint.select.SelectBMActivity;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Item;
import com.garsalor.rest.service.ItemService;
import com.garsalor.rest.service.OutlinerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectBookmarkJobsTest extends AppTestBase {

    private static SelectBMActivity openPicker(BulletPointsActivity outliner) {
        top(outliner).getView().findViewById(R.id.fab_btn_bp).performClick();
        // The intent the outliner started is read from its shadow and used to build the picker,
        // since Robolectric does not start that activity by itself.
        return Robolectric.buildActivity(SelectBMActivity.class, shadowOf(outliner).getNextStartedActivity()).setup().get();
    }

    private static void pick(SelectBMActivity picker, int frame) throws Exception {
        final RecyclerView rv = (RecyclerView) picker.findViewById(frame).findViewById(R.id.sresult_rv);
        // Waits for a real result. While more is loading, the adapter counts one extra loading
        // row, so the count must then exceed 1; otherwise it must exceed 0.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() > (((SelectBMAdapter) rv.getAdapter()).isLoadMore ? 1 : 0));
        // Measured and laid out so that a view holder exists for position 0 before it is clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking finishes the picker; whether the item was added is checked later through the
        // server.
        assertTrue(picker.isFinishing());
    }

    /** The outliner's top bullets after a pull to refresh, once the server holds n of them. */
    private static String refreshed(final BulletPointsActivity outliner, final int id, final int n) throws Exception {
        // The server is checked first and the refresh comes after, because a refresh issued
        // earlier could load the old list. The text returned is row n - 1; with n of 1 that is the
        // only row.
        TestEnv.waitFor(() -> TestEnv.server().outliner(id).getAsJsonArray("bulletPoints").size() == n);
        top(outliner).onRefresh();
        TestEnv.waitFor(() -> rows(top(outliner)) == n);
        return row(top(outliner), n - 1).getText().toString();
    }

    @Test
    public void pickingFromTheLibraryAddsTheBookmarkToTheOutliner() throws Exception {
        TestEnv.signIn("picker1");
        int id = OutlinerService.create_outliner(TestEnv.otherClient("picker1"), "Picks").link_id;
        final String url = TestEnv.page("/picker1/a", "<html><title>A</title></html>");
        final ItemDataSource items = Garsalor.getInstance().getDataManager().itemDataSource;
        items.addItem(url, "Picked page", "bookmark", "");
        // Waits until the item has a server link id before the outliner and picker open.
        TestEnv.waitFor(() -> items.loadLocalItem(url).getLink_id() > 0);

        BulletPointsActivity outliner = open(id, "Picks");
        pick(openPicker(outliner), R.id.content_frame);
        assertTrue(refreshed(outliner, id, 1).contains("Picked page"));
    }

    @Test
    public void pickingASearchResultAddsItToTheOutliner() throws Exception {
        TestEnv.signIn("picker2");
        Device other = TestEnv.otherClient("picker2");
        int id = OutlinerService.create_outliner(other, "Found").link_id;
        Item item = new Item();
        item.url = TestEnv.server().baseUrl() + "page/zebra";
        item.title = "Zebra facts";
        item.item_type = "bookmark";
        item.mode = 0;
        item.readed = 1;
        item.tags = "";
        // Created only from the other device, so it is reached through the search below and not
        // through the library frame.
        ItemService.createBookmark(other, item);

        BulletPointsActivity outliner = open(id, "Found");
        SelectBMActivity picker = openPicker(outliner);
        ((SearchView) picker.findViewById(R.id.search_input_et)).setQuery("Zebra", true);
        // Results of the submitted query are picked from sresult_frame, while the library test
        // uses content_frame.
        pick(picker, R.id.sresult_frame);
        assertTrue(refreshed(outliner, id, 1).contains("Zebra facts"));
    }
}
