/*
 * Exercises the outliner screens end to end against the test server. A user is signed in with
 * another registered device's credentials, bullets are created on the server through
 * save_outliner_action as that device would create them, the outliner list is stored locally, and
 * BulletPointsActivity is opened. Helpers read the screen (top fragment, laid-out rows, shown
 * text) and the server (its bullet tree, command counts, a bullet by content). Gestures such as
 * swipes and drags are driven through the fragment's ItemTouchHelper callback, which is fetched by
 * reflection. Most effects reach the server asynchronously, so results are polled with
 * TestEnv.waitFor.
 */
package com.garsalor.diigomodule.bulletpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.OutlinerActionDao;
import com.garsalor.diigomodule.database.model.BulletPoint;
import com.garsalor.diigomodule.database.model.OutlinerAction;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;
import com.garsalor.diigomodule.diigoservice.service.OutlinerActionService;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.bulletpoint.BulletPointsActivity;
import com.garsalor.diigomodule.ui.bulletpoint.BulletPointsFragment;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.search.SearchActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Outliner editing in the browser module: BulletPointsActivity and its levels against the server stand-in. */
public class ModuleBulletPointJobsTest extends ModuleTestBase {

    /** Signs the user in as the module's sign-in does; returns the user's other device. */
    static Device signIn(String name) {
        // The other device's user id and access token become this app's own login: they are
        // written under the keys of the "user" preferences, and commit writes them synchronously
        // so later reads see them.
        Device other = LibraryTestSupport.otherClient(name);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putInt("userid", other.user_id)
                .putString("accesstoken", other.access_token).putString("username", name).commit();
        GarsalorServiceimpl.getInstance().updateUserInfo(name, name + "@example.com", other.user_id, other.access_token);
        return other;
    }

    /** Another device's editor saves a collapsed bullet (save_outliner_action). */
    static void addBullet(Device d, int outlinerId, long id, long parent, int index, String content) throws Exception {
        // Content goes through Gson, so quotes and HTML tags are JSON-escaped. For example,
        // addBullet(d, 7, 12, 11, 0, "Museum") sends
        // {"bullet_client_id":12,"parent_client_id":11,"index":0,"expand":false,"content":"Museum"}.
        // The tests use parent 0 for top-level bullets.
        saveOp(d, outlinerId, "create", "{\"bullet_client_id\":" + id + ",\"parent_client_id\":" + parent
                + ",\"index\":" + index + ",\"expand\":false,\"content\":" + new Gson().toJson(content) + "}");
    }

    static void saveOp(Device d, int outlinerId, String type, String data) throws Exception {
        HashMap<String, Object> act = new HashMap<String, Object>();
        act.put("outliner_id", outlinerId);
        // Wraps a single operation in a data array, as {"data":[{"type":type,"data":data}]}; data
        // is concatenated unescaped, so it must already be valid JSON.
        act.put("data", "{\"data\":[{\"type\":\"" + type + "\",\"data\":" + data + "}]}");
        // Posted with the other device's credentials, so the server records the action as coming
        // from that device.
        HTTPRestClient.post(d, "save_outliner_action", act);
    }

    /** What the outliner list does before one is opened: its outliners stored, the client id prefix loaded. */
    static void listOutliners() {
        // blockingFirst waits for the first emission of each load, so the outliners are stored,
        // and then the client id prefix is loaded, before the caller opens an outliner.
        Injection.provideDataRepository().outlinerDataSource.loadRemoteData().blockingFirst();
        Injection.provideDataRepository().outlinerDataSource.loadClientIdPre().blockingFirst();
    }

    static void typeAndLeave(TextView field, String text) {
        // Focus is taken before the text changes and cleared afterwards, the way a user types into
        // a row and leaves it; the edit tests expect the change on the server after this.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /** A swipe of the row past 80dp, released (right indents, left outdents), as ItemTouchHelper draws it. */
    static void swipe(BulletPointsFragment fragment, int position, boolean right) {
        RecyclerView rv = list(fragment);
        // Both the fragment's itemTouchHelper field and ItemTouchHelper's private mCallback are
        // looked up by name at run time, so renaming either one breaks these helpers only when the
        // tests run.
        ItemTouchHelper.Callback helper = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "itemTouchHelper"), "mCallback");
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Called before the gesture, as ItemTouchHelper itself does before it starts one.
        helper.getMovementFlags(rv, holder);
        // A dX of 400 or -400 px is well past 80dp at Robolectric's default mdpi density, where
        // 80dp is 80 px. isCurrentlyActive false means the finger has been lifted.
        helper.onChildDraw(new Canvas(), rv, holder, right ? 400 : -400, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
    }

    /** The outliner's last action id as stored in the module's database. */
    static int storedActionId(int outlinerId) {
        // Raw SQL on the OUTLINER table by id; it returns -1 when no row matches.
        Cursor c = GarsalorServiceimpl.getInstance().getDaoSession().getDatabase().rawQuery("SELECT ACTION_ID FROM OUTLINER WHERE ID = ?", new String[] {String.valueOf(outlinerId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            // Closed in finally, so the cursor is released even if reading it throws.
            c.close();
        }
    }

    /**
     * Returns the first server bullet whose content equals the given text exactly, or null when
     * none matches.
     */
    static JsonObject serverBullet(int outlinerId, String content) {
        for (JsonElement e : TestEnv.server().outliner(outlinerId).getAsJsonArray("bulletPoints"))
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /**
     * Counts how often the server received the command since it started; tests compare the count
     * before and after an action rather than its absolute value.
     */
    static int count(String cmd) {
        int n = 0;
        for (String c : TestEnv.server().commands()) if (c.equals(cmd)) n++;
        return n;
    }

    static BulletPointsActivity open(int outlinerId, String title) throws Exception {
        final BulletPointsActivity activity = Robolectric.buildActivity(BulletPointsActivity.class,
                BulletPointsActivity.newIntent(RuntimeEnvironment.getApplication(), outlinerId, title)).setup().get();
        // Waits because the top fragment and its view arrive only after setup returns.
        TestEnv.waitFor(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    static BulletPointsFragment top(BulletPointsActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the deepest level opened; the result is null before
        // the first one is attached, and the cast expects every fragment to be a
        // BulletPointsFragment.
        return fragments.isEmpty() ? null : (BulletPointsFragment) fragments.get(fragments.size() - 1);
    }

    static RecyclerView list(BulletPointsFragment fragment) {
        // Called on every access because rows change between reads and the list has to be laid out
        // again.
        return lay((RecyclerView) fragment.getView().findViewById(R.id.bullet_point_recycler));
    }

    static RecyclerView lay(RecyclerView rv) {
        // Robolectric gives views no size on its own; an exact 480x2000 measure and layout creates
        // view holders for the rows, which fit within that height in these tests.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    static View item(BulletPointsFragment fragment, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView row(BulletPointsFragment fragment, int position) {
        return (TextView) item(fragment, position).findViewById(R.id.bullet_content);
    }

    static int rows(BulletPointsFragment fragment) {
        // Counts the flat rows, including children shown under an expanded parent, as in
        // Mon|Tue|Gym|Wed.
        return list(fragment).getAdapter().getItemCount();
    }

    /** The server's bullets of the outliner, "content@parentContent" in tree order. */
    static String serverTree(int outlinerId) {
        // Each bullet appears in server order, followed by "@" and the content of any bullet whose
        // client id equals its parent id. For example, Alpha one (11, parent 0), Gamma (parent 11)
        // and Beta (parent 0) give "Alpha one, Gamma@Alpha one, Beta". An empty bullet leaves
        // nothing after its ", ".
        StringBuilder sb = new StringBuilder();
        JsonArray bullets = TestEnv.server().outliner(outlinerId).getAsJsonArray("bulletPoints");
        for (JsonElement e : bullets) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(e.getAsJsonObject().get("content").getAsString());
            long parent = e.getAsJsonObject().get("parent_client_id").getAsLong();
            for (JsonElement p : bullets)
                if (p.getAsJsonObject().get("bullet_client_id").getAsLong() == parent)
                    sb.append('@').append(p.getAsJsonObject().get("content").getAsString());
        }
        return sb.toString();
    }

    @Test
    public void anOutlinerOpensFromTheListLevelByLevelFromServerThenLocalRows() throws Exception {
        Device other = signIn("bpopen1");
        // Trip is built as Day one (11), with Museum (12) and Lunch (13) under it, followed by
        // Packing (14) at the top level.
        int id = OutlinerService.create_outliner(other, "Trip").link_id;
        addBullet(other, id, 11, 0, 0, "Day one");
        addBullet(other, id, 12, 11, 0, "Museum");
        addBullet(other, id, 13, 11, 1, "Lunch");
        addBullet(other, id, 14, 0, 1, "Packing");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_outliner).performClick();
        // Advances the main looper by 300 ms so the work posted after the navigation click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final RecyclerView outliners = (RecyclerView) main.findViewById(R.id.outliner_recycler);
        // Trip is the user's only outliner.
        TestEnv.waitFor(() -> outliners.getAdapter().getItemCount() == 1);
        // the list starts the background action service; a run drops the actions already saved (status 2)
        Intent service;
        // Drains the started-service queue until the intent for OutlinerActionService turns up;
        // Robolectric only records service starts and does not run them.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!new ComponentName(RuntimeEnvironment.getApplication(), OutlinerActionService.class).equals(service.getComponent()));
        final OutlinerActionDao actions = GarsalorServiceimpl.getInstance().getDaoSession().getOutlinerActionDao();
        // Action 501 has status 2 and action 502 has status 1; after one run of the service, only
        // 501 is gone.
        actions.insert(new OutlinerAction(501L, id, other.user_id, 2, "{}"));
        actions.insert(new OutlinerAction(502L, id, other.user_id, 1, "{}"));
        // The service is created and started by hand, with the recorded intent.
        Robolectric.buildService(OutlinerActionService.class, service).create().startCommand(0, 1);
        TestEnv.waitFor(() -> actions.load(501L) == null);
        assertNotNull(actions.load(502L));

        // Tapping the single row starts BulletPointsActivity; the recorded intent is then used to
        // build that activity.
        lay(outliners).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BulletPointsActivity.class.getName(), opened.getComponent().getClassName());

        // Taken before the outliner opens, so the check below shows that the first opening costs
        // exactly one load_outliners call.
        int loads = count("load_outliners");
        final BulletPointsActivity activity = Robolectric.buildActivity(BulletPointsActivity.class, opened).setup().get();
        TestEnv.waitFor(() -> top(activity) != null && top(activity).getView() != null);
        final BulletPointsFragment level0 = top(activity);
        assertEquals("Trip", activity.getSupportActionBar().getTitle());
        // Only the two top-level bullets appear, because the children were created collapsed; Day
        // one's child count reads 2.
        assertEquals(2, rows(level0));
        assertEquals("Day one", row(level0, 0).getText().toString());
        assertEquals("Packing", row(level0, 1).getText().toString());
        assertEquals("2", ((TextView) item(level0, 0).findViewById(R.id.child_count_tv)).getText().toString());
        assertEquals(loads + 1, count("load_outliners"));

        // the count opens the next level
        item(level0, 0).findViewById(R.id.child_count_tv).performClick();
        // A new fragment is pushed for Day one's children, and the action bar title follows that
        // parent bullet.
        TestEnv.waitFor(() -> top(activity) != level0 && top(activity).getView() != null);
        BulletPointsFragment level1 = top(activity);
        assertEquals("Day one", activity.getSupportActionBar().getTitle());
        assertEquals(2, rows(level1));
        assertEquals("Lunch", row(level1, 1).getText().toString());
        // Back pops the child level and restores the outliner's title.
        activity.onBackPressed();
        TestEnv.waitFor(() -> top(activity) == level0);
        assertEquals("Trip", activity.getSupportActionBar().getTitle());

        // opened again: the stored rows, no server call
        BulletPointsFragment again = top(open(id, "Trip"));
        // The second opening reads the stored rows, so the load_outliners count stays the same.
        assertEquals(2, rows(again));
        assertEquals(loads + 1, count("load_outliners"));
    }

    @Test
    public void editsApplyToTheTreeAndTheLocalRowsAndAreSavedToTheServer() throws Exception {
        Device other = signIn("bpedit1");
        final int id = OutlinerService.create_outliner(other, "Plan").link_id;
        addBullet(other, id, 11, 0, 0, "Alpha");
        addBullet(other, id, 12, 0, 1, "Beta");
        // An edit operation gives Beta the description "note", so its des_note field is shown.
        saveOp(other, id, "edit", "{\"bullet_client_id\":12,\"description\":\"note\"}");
        // Stores the outliners and the id prefix, as the list screen does, before the outliner is
        // opened.
        listOutliners();
        final BulletPointsActivity activity = open(id, "Plan");
        final BulletPointsFragment level = top(activity);
        TextView note = (TextView) item(level, 1).findViewById(R.id.des_note);
        assertEquals(View.VISIBLE, note.getVisibility());

        // text and description, edited in place
        typeAndLeave(row(level, 0), "Alpha one");
        // The description is committed the same way as the content; the wait needs both Beta's
        // desc and the renamed Alpha on the server.
        typeAndLeave((TextView) item(level, 1).findViewById(R.id.des_note), "note two");
        TestEnv.waitFor(() -> "note two".equals(serverBullet(id, "Beta").get("desc").getAsString())
                && serverBullet(id, "Alpha one") != null);

        // Enter at the end adds a bullet after it; typed into, it is saved
        row(level, 0).requestFocus();
        ((android.widget.EditText) row(level, 0)).setSelection(9);
        // The tests send IME_ACTION_PREVIOUS as the row's Enter. Position 9 is the end of "Alpha
        // one" (9 characters), so an empty bullet is inserted after it.
        row(level, 0).onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        // Lets the posted insertion run; the list grows from 2 rows to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3, rows(level));
        // Names the new bullet at row 1 and saves it.
        typeAndLeave(row(level, 1), "Gamma");
        // a right swipe indents it under the bullet before, a left one outdents it
        swipe(level, 1, true);
        // point_level shown on Gamma marks it as indented under Alpha one.
        assertEquals(View.VISIBLE, item(level, 1).findViewById(R.id.point_level).getVisibility());
        // Gamma now has parent 11, which is Alpha one.
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha one, Gamma@Alpha one, Beta"));
        swipe(level, 1, false);
        // A left swipe returns Gamma to the top level and hides the indicator again.
        assertEquals(View.GONE, item(level, 1).findViewById(R.id.point_level).getVisibility());
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha one, Gamma, Beta"));
        // Indented again, so collapsing Alpha one below hides Gamma.
        swipe(level, 1, true);
        // the expand button collapses the parent
        item(level, 0).findViewById(R.id.action_type).performClick();
        // Gamma is hidden, leaving Alpha one and Beta.
        assertEquals(2, rows(level));
        // The collapse is saved on the server as expand false.
        TestEnv.waitFor(() -> !serverBullet(id, "Alpha one").get("expand").getAsBoolean());

        // Enter at Beta's end, then DEL on the empty bullet deletes it
        row(level, 1).requestFocus();
        ((android.widget.EditText) row(level, 1)).setSelection(4);
        // Position 4 is the end of "Beta", so an empty bullet is added as row 2.
        row(level, 1).onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3, rows(level));
        // DEL on the empty bullet removes it, and the list drops back to 2 rows.
        row(level, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, rows(level));

        // The empty bullet's create and delete cancel out on the server.
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha one, Gamma@Alpha one, Beta"));
        // the local rows hold the same tree, and the outliner keeps the server's last action id
        List<BulletPoint> local = Injection.provideDataRepository().bulletDataSource.loadLocalDataList(id);
        assertEquals(3, local.size());
        // Gamma's parent id is 11, Alpha one's client id; the other two bullets keep parent 0.
        for (BulletPoint b : local) assertEquals("Gamma".equals(b.getContent()) ? 11L : 0L, (long) b.getParentId());
        // The local outliner's ACTION_ID has to reach the server's max_saved_action_id.
        TestEnv.waitFor(() -> storedActionId(id) == TestEnv.server().outliner(id).get("max_saved_action_id").getAsInt());
    }

    static android.view.MenuItem menu(BulletPointsActivity activity, int id) {
        // Idles first so pending menu invalidations rebuild the toolbar menu; findItem returns
        // null for an id that is absent. In these tests, ids 1 and 2 are undo and redo, 3 is Done,
        // 4 adds items from search and 5 shares.
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static String shown(BulletPointsFragment level) {
        StringBuilder sb = new StringBuilder();
        // Row texts joined by "|", as in "Alpha| one|Beta".
        for (int i = 0; i < rows(level); i++) sb.append(i == 0 ? "" : "|").append(row(level, i).getText());
        return sb.toString();
    }

    @Test
    public void undoAndRedoFromTheMenuRevertEditsAndSplitsAndAreSavedToo() throws Exception {
        Device other = signIn("bpundo1");
        final int id = OutlinerService.create_outliner(other, "Notes").link_id;
        addBullet(other, id, 11, 0, 0, "Alpha");
        addBullet(other, id, 12, 0, 1, "Beta");
        listOutliners();
        final BulletPointsActivity activity = open(id, "Notes");
        final BulletPointsFragment level = top(activity);
        // No undo item exists before anything is edited.
        assertEquals(null, menu(activity, 1));

        // The rename is committed first, so the split below works on "Alpha one".
        typeAndLeave(row(level, 0), "Alpha one");
        // Enter inside the text splits the bullet: one edit and one create, undone and redone together
        row(level, 0).requestFocus();
        ((android.widget.EditText) row(level, 0)).setSelection(5);
        // Position 5 splits "Alpha one" into "Alpha" and " one", with the leading space kept in
        // the new bullet.
        row(level, 0).onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Alpha| one|Beta", shown(level));
        assertTrue(menu(activity, 1).isEnabled());
        // Nothing has been undone yet, so redo is disabled.
        assertTrue(!menu(activity, 2).isEnabled());

        // The first undo reverts the split (an edit and a create) as one step; the second undo
        // reverts the rename.
        shadowOf(activity).clickMenuItem(1);
        assertEquals("Alpha one|Beta", shown(level));
        shadowOf(activity).clickMenuItem(1);
        assertEquals("Alpha|Beta", shown(level));
        assertTrue(!menu(activity, 1).isEnabled());
        assertTrue(menu(activity, 2).isEnabled());
        // Undo is saved to the server as well.
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha, Beta"));

        // Redo replays the rename, then the split.
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Alpha one|Beta", shown(level));
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Alpha| one|Beta", shown(level));
        // " one" keeps its leading space, so two spaces follow the comma.
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha,  one, Beta"));

        // an indent is undone back to its old place
        swipe(level, 2, true);
        // The right swipe indents Beta, at row 2, under " one".
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha,  one, Beta@ one"));
        // Undo returns Beta to the top level, on the screen and on the server.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(View.GONE, item(level, 2).findViewById(R.id.point_level).getVisibility());
        TestEnv.waitFor(() -> serverTree(id).equals("Alpha,  one, Beta"));

        // Done ends the history: the menu offers adding items and sharing again
        shadowOf(activity).clickMenuItem(3);
        // Done clears the history, so undo is gone and the share item (5) is back, while the rows
        // stay as they were.
        assertEquals(null, menu(activity, 1));
        assertNotNull(menu(activity, 5));
        assertEquals("Alpha| one|Beta", shown(level));
    }

    @Test
    public void enterAtTheEndOfABulletKeepsTheTextAfterItsLinkOnScreenAndOnTheServer() throws Exception {
        Device other = signIn("bplinkend1");
        final int id = OutlinerService.create_outliner(other, "Reading").link_id;
        // The shown text "Read A today" is 12 characters long, so position 12 below is the row's
        // end.
        addBullet(other, id, 11, 0, 0, "Read <a href=\"http://e/a\">A</a> today");
        listOutliners();
        BulletPointsFragment level = top(open(id, "Reading"));
        assertEquals("Read A today", shown(level));

        // Enter at the row's end: the bullet keeps all its text, an empty one follows
        row(level, 0).requestFocus();
        ((android.widget.EditText) row(level, 0)).setSelection(12);
        row(level, 0).onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Read A today|", shown(level));
        // The empty bullet has reached the server.
        TestEnv.waitFor(() -> TestEnv.server().outliner(id).getAsJsonArray("bulletPoints").size() == 2);
        // On saving, the anchor is rewritten with extra attributes and the link text is kept; the
        // trailing ", " is the empty bullet.
        assertEquals("Read <a target=\"_blank\" rel=\"nofollow\" class=\"link\" href=\"http://e/a\" data-url=\"http://e/a\">A</a> today, ",
                serverTree(id));
    }

    @Test
    public void libraryItemsChosenInSearchAreAddedAsLinksThatOpenInTheBrowser() throws Exception {
        Device other = signIn("bpadd1");
        final int id = OutlinerService.create_outliner(other, "Reading").link_id;
        addBullet(other, id, 11, 0, 0, "Intro");
        // A page on the test server, so the later ACTION_VIEW intent can be compared with this
        // URL.
        final String url = TestEnv.server().baseUrl() + "page/garden";
        Injection.provideDataRepository().itemDataSource.addItem(url, "Garden notes", "bookmark", "");
        // Waits until the server has given the item a link id.
        TestEnv.waitFor(() -> Injection.provideDataRepository().itemDataSource.loadLocalItem(url).getLink_id() > 0);
        listOutliners();
        BulletPointsActivity activity = open(id, "Reading");
        BulletPointsFragment level = top(activity);

        // Menu item 4 starts SearchActivity for a result.
        shadowOf(activity).clickMenuItem(4);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), pick.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
        search.onQueryTextSubmit("Garden");
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.sresult_rv);
        TestEnv.waitFor(() -> found.getAdapter().getItemCount() > 0);
        // A measure of 0 by 0 is UNSPECIFIED in both directions; layout then gives the list
        // 480x800, so row 0 gets a view holder.
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the result selects it, and item 2 of the search menu returns the selection as
        // the activity's result.
        shadowOf(search).clickMenuItem(2);
        // Robolectric does not deliver activity results by itself, so the search result is handed
        // to the outliner screen here.
        shadowOf(activity).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        assertEquals(2, rows(level));
        TextView link = row(level, 1);
        // The link bullet shows the item's title; trim drops any surrounding whitespace.
        assertEquals("Garden notes", link.getText().toString().trim());
        TestEnv.waitFor(() -> TestEnv.server().outliner(id).getAsJsonArray("bulletPoints").size() == 2);
        // The saved content carries a garsalorItemFlag marker and the item's link id.
        assertTrue(serverTree(id).contains("garsalorItemFlag"));
        assertTrue(serverTree(id).contains(String.valueOf(Injection.provideDataRepository().itemDataSource.loadLocalItem(url).getLink_id())));

        // the link opens the item's page in the browser
        Spanned text = (Spanned) link.getText();
        // Clicking the link's first ClickableSpan opens the item's URL with ACTION_VIEW.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void outlinersAreSharedByTheirShareLinksFromTheListAndFromTheirScreen() throws Exception {
        Device other = signIn("bpshare1");
        // The list shows Recipes first; the shared text below depends on that order.
        OutlinerService.create_outliner(other, "Trip");
        int recipes = OutlinerService.create_outliner(other, "Recipes").link_id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_outliner).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final RecyclerView outliners = (RecyclerView) main.findViewById(R.id.outliner_recycler);
        TestEnv.waitFor(() -> outliners.getAdapter().getItemCount() == 2);

        // a long press selects and starts action mode; a tap adds the other one
        lay(outliners).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press selects the first outliner and starts action mode.
        assertTrue(main.isInActionMode);
        lay(outliners).findViewHolderForAdapterPosition(1).itemView.performClick();
        int links = count("load_outliner_share_link");
        // The action mode callback and the mode are private fields, read by reflection so the
        // share item can be clicked directly.
        android.view.ActionMode.Callback actions = ReflectionHelpers.getField(main, "mCallback");
        actions.onActionItemClicked((android.view.ActionMode) ReflectionHelpers.getField(main, "mActionMode"), new RoboMenuItem(R.id.action_share));
        assertTrue(!main.isInActionMode);
        // The share links are loaded from the server before the share intent starts.
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each selected outliner contributes its title line and then a baseUrl + "outliner/" +
        // word-character link line, with Recipes before Trip.
        assertTrue(text, text.matches("Recipes\n" + TestEnv.server().baseUrl() + "outliner/\\w+\nTrip\n" + TestEnv.server().baseUrl() + "outliner/\\w+\n"));
        // One load_outliner_share_link call is made for each selected outliner.
        assertEquals(links + 2, count("load_outliner_share_link"));

        // the outliner's own screen shares the same link
        BulletPointsActivity activity = open(recipes, "Recipes");
        // Item 5 shares this outliner alone: the subject is its title and the text is its link,
        // which matches the start of the list's text.
        shadowOf(activity).clickMenuItem(5);
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("Recipes", again.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text.startsWith("Recipes\n" + again.getStringExtra(Intent.EXTRA_TEXT) + "\n"));
    }

    @Test
    public void aBulletDraggedAboveAnotherMovesThereButNotIntoItsOwnChildren() throws Exception {
        Device other = signIn("bpdrag1");
        final int id = OutlinerService.create_outliner(other, "Week").link_id;
        addBullet(other, id, 11, 0, 0, "Mon");
        addBullet(other, id, 12, 0, 1, "Tue");
        addBullet(other, id, 13, 12, 0, "Gym");
        // Expands Tue, so Gym is shown under it and the list has four rows.
        saveOp(other, id, "edit", "{\"bullet_client_id\":12,\"expand\":1}");
        addBullet(other, id, 14, 0, 2, "Wed");
        listOutliners();
        BulletPointsFragment level = top(open(id, "Week"));
        assertEquals("Mon|Tue|Gym|Wed", shown(level));

        // as ItemTouchHelper drives the helper: a long press lifts Wed, it is moved over Mon and let go
        RecyclerView rv = list(level);
        // The same reflective callback that swipe uses, driven here through a long-press drag.
        ItemTouchHelper.Callback helper = ReflectionHelpers.getField(ReflectionHelpers.getField(level, "itemTouchHelper"), "mCallback");
        RecyclerView.ViewHolder wed = rv.findViewHolderForAdapterPosition(3);
        helper.getMovementFlags(rv, wed);
        assertTrue(helper.canDropOver(rv, wed, rv.findViewHolderForAdapterPosition(0)));
        // onMove moves Wed from row 3 to row 0, and clearView ends the drag so the move is
        // applied.
        helper.onMove(rv, wed, rv.findViewHolderForAdapterPosition(0));
        helper.clearView(rv, wed);
        assertEquals("Wed|Mon|Tue|Gym", shown(level));
        // Wed becomes the first top-level bullet, and Gym stays under Tue.
        TestEnv.waitFor(() -> serverTree(id).equals("Wed, Mon, Tue, Gym@Tue"));

        // Tue can't be dropped onto its own child
        rv = list(level);
        // After the move, Tue is at row 2 and its child Gym at row 3.
        RecyclerView.ViewHolder tue = rv.findViewHolderForAdapterPosition(2);
        helper.getMovementFlags(rv, tue);
        // Gym is Tue's own child, so dropping Tue onto it is refused.
        assertTrue(!helper.canDropOver(rv, tue, rv.findViewHolderForAdapterPosition(3)));
        // The drag ends without any move.
        helper.clearView(rv, tue);
    }

    @Test
    public void anotherDevicesChangesArriveWithTheNextEditAndShowOnceEditingIsDone() throws Exception {
        Device other = signIn("bpsync1");
        final int id = OutlinerService.create_outliner(other, "Shared").link_id;
        addBullet(other, id, 11, 0, 0, "Mine");
        listOutliners();
        BulletPointsActivity activity = open(id, "Shared");
        BulletPointsFragment level = top(activity);
        // Added after the screen opened, so the screen does not show it yet.
        addBullet(other, id, 12, 0, 1, "Theirs");

        int news = count("load_new_actions");
        typeAndLeave(row(level, 0), "Mine too");
        // Saving the edit makes exactly one load_new_actions call, which also brings Theirs into
        // the local rows.
        TestEnv.waitFor(() -> count("load_new_actions") == news + 1
                && Injection.provideDataRepository().bulletDataSource.loadLocalDataList(id).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // While editing goes on, the screen keeps its own rows, so Theirs is not shown.
        assertEquals("Mine too", shown(level));
        // Done ends editing and shows the stored rows, the other device's bullet with them
        shadowOf(activity).clickMenuItem(3);
        // After Done, the screen reloads its rows from the local store, and Theirs appears.
        TestEnv.waitFor(() -> rows(level) == 2);
        assertEquals("Mine too|Theirs", shown(level));
    }

    @Test
    public void theStoredActionIdPassesAFetchedActionThatIsNotReplayed() throws Exception {
        Device other = signIn("bpsync2");
        final int id = OutlinerService.create_outliner(other, "Shared").link_id;
        addBullet(other, id, 11, 0, 0, "Mine");
        listOutliners();
        BulletPointsActivity activity = open(id, "Shared");
        addBullet(other, id, 12, 0, 1, "Theirs");
        HashMap<String, Object> act = new HashMap<String, Object>();
        act.put("outliner_id", id);
        act.put("status", 2);
        act.put("data", "{\"data\":[{\"type\":\"edit\",\"data\":{\"bullet_client_id\":12,\"content\":\"Theirs 2\"}}]}");
        // The status 2 edit is posted directly, and its action id is read from the server's reply.
        int last = new Gson().fromJson(HTTPRestClient.post(other, "save_outliner_action", act), JsonObject.class).get("action_id").getAsInt();
        GarsalorServiceimpl.getInstance().getJobManager().stop(); // this device's edit below stays unsent

        typeAndLeave(row(top(activity), 0), "Mine too");
        // Theirs reaches the local rows, and the stored action id has to advance to the id of the
        // status 2 action.
        TestEnv.waitFor(() -> Injection.provideDataRepository().bulletDataSource.loadLocalDataList(id).size() == 2);
        TestEnv.waitFor(() -> storedActionId(id) == last);
    }

    @Test
    public void anEmptyOutlinerStartsWithOneEmptyBulletAndOneTheServerCannotLoadShowsTheError() throws Exception {
        Device other = signIn("bpempty1");
        final int id = OutlinerService.create_outliner(other, "Fresh").link_id;
        listOutliners();
        BulletPointsActivity activity = open(id, "Fresh");
        // A new outliner opens with one empty row, and emptycontent stays hidden.
        assertEquals(1, rows(top(activity)));
        assertEquals("", row(top(activity), 0).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptycontent).getVisibility());
        // The empty bullet is created on the server too.
        TestEnv.waitFor(() -> TestEnv.server().outliner(id).getAsJsonArray("bulletPoints").size() == 1);

        // No outliner has id 9999, so loading it fails and the screen shows the error toast.
        Robolectric.buildActivity(BulletPointsActivity.class,
                BulletPointsActivity.newIntent(RuntimeEnvironment.getApplication(), 9999, "Gone")).setup();
        TestEnv.waitFor(() -> "can't load data, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
