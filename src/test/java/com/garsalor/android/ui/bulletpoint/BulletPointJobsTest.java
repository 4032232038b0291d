/*
 * Drives the outliner screen under Robolectric against a server reached through the REST services.
 * Helpers seed bullets from a second device, open the activity, find the top fragment and read its
 * recycler rows. The tests check level-by-level navigation, reuse of stored rows, pull to refresh,
 * the load error toast, and where inline links lead. Each test signs in its own user and seeds its
 * outliner from the other device before the screen opens, so the first load sees the seeded tree.
 * Rows are read by forcing a measure and layout of the recycler so view holders exist for the
 * positions asked.
 */
package com.garsalor.android.ui.bulletpoint;

import static com.garsalor.android.ui.outliner.OutlinerJobsTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.browser.BrowserActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.android.ui.read.ReadPresenter;
import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Item;
import com.garsalor.rest.service.ItemService;
import com.garsalor.rest.service.OutlinerService;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BulletPointJobsTest extends AppTestBase {

    /** Adds a bullet on the server as another device's editor saves it (save_outliner_action). */
    public static void addBullet(Device d, int outlinerId, long id, long parent, int index, String content) throws Exception {
        // The op is one create operation in JSON. Content goes through Gson so quotes and markup,
        // such as the anchor tag in the links test, stay a valid JSON string, while the ids and
        // index go in as bare numbers. A parent of 0 puts the bullet at the top level, as the
        // tests' level-0 rows show.
        String op = "{\"type\":\"create\",\"data\":{\"bullet_client_id\":" + id + ",\"parent_client_id\":" + parent
                + ",\"index\":" + index + ",\"content\":" + new com.google.gson.Gson().toJson(content) + "}}";
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("outliner_id", outlinerId);
        // The data argument is itself a JSON string that wraps an array of ops, so the op is
        // nested inside a data field before it is posted.
        args.put("data", "{\"data\":[" + op + "]}");
        HTTPRestClient.post(d, "save_outliner_action", args);
    }

    public static BulletPointsActivity open(int outlinerId, String title) throws Exception {
        final BulletPointsActivity activity = Robolectric.buildActivity(BulletPointsActivity.class,
                BulletPointsActivity.newIntent(RuntimeEnvironment.getApplication(), outlinerId, title)).setup().get();
        // setup() can return before any fragment is present, so this waits until top() finds one;
        // callers can then read rows at once.
        TestEnv.waitFor(() -> top(activity) != null);
        return activity;
    }

    public static BulletPointsFragment top(BulletPointsActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the deepest level shown. Opening a bullet adds a new
        // fragment, which is how the navigation test sees level1 replace level0 and later sees
        // level0 return. Returns null while no fragment has been added yet.
        return fragments.isEmpty() ? null : (BulletPointsFragment) fragments.get(fragments.size() - 1);
    }

    /** The bullet row's shown text (the last row is the list's footer). */
    public static TextView row(BulletPointsFragment fragment, int position) {
        return (TextView) item(fragment, position).findViewById(R.id.bullet_content);
    }

    private static View item(BulletPointsFragment fragment, int position) {
        RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.bullet_point_recycler);
        // Under Robolectric the recycler has no size until it is measured, so it is measured and
        // laid out at 480 by 2000 pixels. Without this, findViewHolderForAdapterPosition has no
        // bound holder to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(BulletPointsFragment fragment) {
        // The adapter's count minus one, because its last item is the footer; an outliner with two
        // top bullets gives 3 - 1 = 2.
        return ((RecyclerView) fragment.getView().findViewById(R.id.bullet_point_recycler)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void treeLoadsLevelByLevelFromServerThenLocalRowsAndRefreshes() throws Exception {
        TestEnv.signIn("bullets1");
        Device other = TestEnv.otherClient("bullets1");
        int id = OutlinerService.create_outliner(other, "Trip").link_id;
        // Seeds a tree with 11 and 14 at the top (indexes 0 and 1) and 12 and 13 under 11. Level 0
        // therefore shows two rows, and the first row's child count reads 2.
        addBullet(other, id, 11, 0, 0, "Day one");
        addBullet(other, id, 12, 11, 0, "Museum");
        addBullet(other, id, 13, 11, 1, "Lunch");
        addBullet(other, id, 14, 0, 1, "Packing");

        // The server keeps counting across tests, so this takes a baseline; later asserts compare
        // against loads + 1 and loads + 2.
        int loads = count("load_outliners");
        BulletPointsActivity activity = open(id, "Trip");
        BulletPointsFragment level0 = top(activity);
        assertEquals(2, rows(level0));
        assertEquals("Day one", row(level0, 0).getText().toString());
        assertEquals("2", ((TextView) item(level0, 0).findViewById(R.id.child_count_tv)).getText().toString());
        assertEquals(loads + 1, count("load_outliners"));

        // Clicking a row opens its children as a new top fragment; the wait ends once top() is no
        // longer level0.
        row(level0, 0).performClick();
        TestEnv.waitFor(() -> top(activity) != level0);
        BulletPointsFragment level1 = top(activity);
        assertEquals("Day one", ((TextView) level1.getView().findViewById(R.id.parent_title_tv)).getText().toString());
        assertEquals(2, rows(level1));
        assertEquals("Lunch", row(level1, 1).getText().toString());
        // Clicking the parent title goes back a level. The looper is idled one second so posted
        // transitions run before the test waits for level0 to be on top again.
        level1.getView().findViewById(R.id.parent_title_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestEnv.waitFor(() -> top(activity) == level0);

        // opened again: the stored rows, no server call
        BulletPointsFragment again = top(open(id, "Trip"));
        assertEquals(2, rows(again));
        assertEquals(loads + 1, count("load_outliners"));

        // pull to refresh asks the server
        addBullet(other, id, 15, 0, 2, "Tickets");
        again.onRefresh();
        // Bullet 15 at index 2 becomes the third top row, and the refresh adds exactly one
        // load_outliners call.
        TestEnv.waitFor(() -> rows(again) == 3);
        assertEquals("Tickets", row(again, 2).getText().toString());
        assertEquals(loads + 2, count("load_outliners"));
    }

    @Test
    public void anOutlinerTheServerCannotLoadShowsTheLoadError() throws Exception {
        TestEnv.signIn("bullets3");
        // Outliner 9999 was never created for this user, so the load fails; the test only waits
        // for the error toast.
        Robolectric.buildActivity(BulletPointsActivity.class,
                BulletPointsActivity.newIntent(RuntimeEnvironment.getApplication(), 9999, "Gone")).setup();
        TestEnv.waitFor(() -> "can't load data, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clickSpan(TextView tv, String text) {
        Spanned s = (Spanned) tv.getText();
        // Finds the first clickable span whose covered text contains the given text and runs its
        // onClick with the row as the view, as a tap would. If no span matches, it fails and
        // reports the row's whole text.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(text)) {
                span.onClick(tv);
                return;
            }
        }
        throw new AssertionError("no link " + text + " in " + s);
    }

    @Test
    public void linksOpenTheLibraryItemOrTheBrowser() throws Exception {
        TestEnv.signIn("bullets2");
        Device other = TestEnv.otherClient("bullets2");
        int id = OutlinerService.create_outliner(other, "Sources").link_id;
        final String mine = TestEnv.page("/bullets2/mine", "<html><title>Mine</title></html>");
        // The page is added from this device, and the test waits until it has a server link id, so
        // the share below points at an item this device holds locally.
        Garsalor.getInstance().getDataManager().itemDataSource.addItem(mine, "My page", "bookmark", "");
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(mine).getLink_id() > 0);
        int myLink = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(mine).getLink_id().intValue();
        OutlinerService.share_to_outliner(other, id, myLink);
        Item notHere = new Item();
        notHere.url = TestEnv.server().baseUrl() + "page/not-here";
        notHere.title = "Not here";
        notHere.item_type = "bookmark";
        notHere.tags = "";
        // This bookmark is created only from the other device, so this device has no local copy of
        // it.
        OutlinerService.share_to_outliner(other, id, ItemService.createBookmark(other, notHere).link_id);
        String elsewhere = TestEnv.server().baseUrl() + "page/elsewhere";
        // A bullet at index 1 whose content carries an HTML anchor. Together with the two shared
        // items this makes three top rows; the clicks below expect the shared items at rows 0 and
        // 2.
        addBullet(other, id, 21, 0, 1, "See <a href=\"" + elsewhere + "\">this page</a> too");

        BulletPointsActivity activity = open(id, "Sources");
        BulletPointsFragment level0 = top(activity);
        assertEquals(3, rows(level0));
        clickSpan(row(level0, 0), "My page");
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The locally held item opens the reader, keyed by its link id as a string. Building the
        // reader then checks that its presenter resolved that id to the local page's URL.
        assertEquals(String.valueOf(myLink), read.getStringExtra(ReadActivity.ARGS_ITEM));
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        assertEquals(mine, ((ReadPresenter) ReflectionHelpers.getField(reader, "mPresenter")).getItem().getUrl());

        // an item this device doesn't hold opens its page in the browser
        clickSpan(row(level0, 2), "Not here");
        assertEquals(notHere.url, shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_URL"));

        clickSpan(row(level0, 1), "this page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // A plain link in bullet text opens the browser screen, with the href passed as EXTRA_URL.
        assertEquals(elsewhere, browser.getStringExtra("EXTRA_URL"));
    }
}
