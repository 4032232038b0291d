/*
 * Drives the search screen under Robolectric against the test server: items are put on the server
 * from another client, the app signs in and syncs, and each test then types a query and checks the
 * presenter's result list, paging, type tabs, tag suggestions or the offline message. The open
 * helper starts the activity and returns only after opening has sent one more tag_cloud command,
 * so the local tags are refreshed before the test goes on. count tallies a command in the server's
 * log so a test can compare before and after an action, and results lays the list out at a fixed
 * size so view holders exist to be clicked.
 */
package com.garsalor.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.read.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SearchActivityTest extends AppTestBase {


    /**
     * The type extra selects the starting filter ("" in two tests, "bookmark" in one); the
     * tag_cloud count is taken before the build so commands sent by the sign-in sync cannot
     * satisfy the wait.
     */
    private static SearchActivity open(String type) throws Exception {
        Intent intent = new Intent(Garsalor.getInstance(), SearchActivity.class).putExtra(SearchActivity.ARGS_ITEM_TYPE, type);
        int clouds = count("tag_cloud");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Runs 200 ms of posted main-thread work from creation before waiting on the background
        // tag refresh.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // opening refreshes the local tags (RefreshTagJob)
        TestEnv.waitFor(() -> count("tag_cloud") > clouds);
        return activity;
    }

    /**
     * Counts exact matches over the whole command log, so only the difference between two counts
     * says what one action sent.
     */
    private static int count(String cmd) {
        int n = 0;
        for (String command : TestEnv.server().commands()) if (cmd.equals(command)) n++;
        return n;
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out; without this pass
     * findViewHolderForAdapterPosition returns null. It is called again after each scroll or tab
     * change so rows at the new positions get bound.
     */
    private static RecyclerView results(SearchActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.sresult_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void searchesTheServerPageByPageAndPerTypeThenOpensResults() throws Exception {
        // The note exists before sign-in, so the sign-in sync brings it into the local store,
        // which the wait just below confirms.
        ServerItems saved = new ServerItems("seeker01").add("note", "garden plan", "");
        TestEnv.signIn("seeker01");
        String local = TestEnv.server().baseUrl() + "page/garden-plan";
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(local) != null);
        // saved elsewhere after this device's sync: known to the server only
        for (int i = 0; i < 51; i++) saved.add("bookmark", "garden page " + i, "");
        // The 51 bookmarks go to the server after that wait, so with the note 52 items match
        // "garden" and none of the bookmarks is local yet.
        final SearchActivity activity = open("");
        ((SearchView) activity.findViewById(R.id.search_input_et)).setQuery("garden", true);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.sresult_rv);
        // Waits for at least 50 rows; the exact check on the presenter below shows one page holds
        // 50 of the 52 matches.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() >= 50);
        // The presenter is the fragment's private mPresenter, read by reflection to see the full
        // result list.
        SResultPresenter presenter = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.search_content), "mPresenter");
        assertEquals(50, presenter.getLibraries().size());
        // results are kept in the local store (search_meta, then load_items for the details)
        assertTrue(Garsalor.getInstance().getDataManager().itemDataSource
                .loadLocalItem(presenter.getLibraries().get(0).getUrl()) != null);

        // scrolling to the end asks for the next page
        RecyclerView shown = results(activity);
        // Scrolls to the last row of the first page, lays out again, then fires dispatchOnScrolled
        // by reflection with dy 10 to drive the scroll listener that asks for the next page; the
        // wait expects 50 + 2 = 52.
        shown.scrollToPosition(49);
        results(activity);
        ReflectionHelpers.callInstanceMethod(shown, "dispatchOnScrolled", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 10));
        TestEnv.waitFor(() -> presenter.getLibraries().size() == 52);

        // the Note tab searches notes only; a note result opens the note screen
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Tab 4 filters to notes; of the 52 matches only "garden plan" is a note.
        TestEnv.waitFor(() -> presenter.getLibraries().size() == 1);
        assertEquals("garden plan", presenter.getLibraries().get(0).getTitle());
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent rather than launching the screen, so the check
        // reads its component.
        assertEquals(NoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 shows 50 results, one full page of the 51 bookmarks.
        TestEnv.waitFor(() -> presenter.getLibraries().size() == 50);
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // ServerItems builds each url as "page/" plus the title with spaces turned to dashes, so
        // "garden page 0" becomes "page/garden-page-0".
        assertTrue(read.getStringExtra(ReadActivity.ARGS_ITEM).contains("garden-page"));
    }

    @Test
    public void suggestsLocalTagsAndSearchesAPickedOne() throws Exception {
        // Three distinct tags (cooking, cookies, travel) give the local tag count of 3 waited for
        // below.
        new ServerItems("seeker02").add("bookmark", "cooking tips", "cooking,cookies").add("bookmark", "trip", "travel");
        TestEnv.signIn("seeker02");
        SearchActivity activity = open("bookmark");
        Thread.sleep(200);
        TestEnv.waitFor(() -> Garsalor.getInstance().getDaoSession().getTagDao().count() == 3);
        SearchView search = (SearchView) activity.findViewById(R.id.search_input_et);
        // With submit false only the suggestions filter; "cook" is a prefix of two of the three
        // tags, hence 2 rows.
        search.setQuery("cook", false);
        ListView suggestions = (ListView) activity.findViewById(R.id.suggestion_recycler);
        assertEquals(2, suggestions.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row to read and click.
        TextView first = (TextView) suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.suggestion_item_textView);
        String picked = first.getText().toString();
        assertTrue(picked, picked.startsWith("cook"));
        // Clicking a suggestion copies its text into the query and runs the search, so at least
        // one result must arrive.
        first.performClick();
        assertEquals(picked, search.getQuery().toString());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.sresult_rv);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void offlineSearchShowsTheConnectionMessage() throws Exception {
        TestEnv.signIn("seeker03");
        SearchActivity activity = open("");
        ConnectivityManager cm = (ConnectivityManager) Garsalor.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read by the app as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Taken before the query so the final check proves no search_meta request went out
        // offline.
        int searches = count("search_meta");
        ((SearchView) activity.findViewById(R.id.search_input_et)).setQuery("anything", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The snackbar's text view is found by the support design library's id in the decor view.
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Check your connection and try again.", text.getText().toString());
        assertEquals(searches, count("search_meta"));
    }
}
