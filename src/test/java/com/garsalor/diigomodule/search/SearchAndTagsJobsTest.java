/*
 * Robolectric tests for searching the synced library and browsing by tag. library() gives another
 * client 57 items: 55 "cooking" bookmarks, one note tagged "plants,cooking" and one "plants"
 * bookmark. It then signs in and waits until sync has filled both the item table and the tag
 * table. The tests drive SearchActivity, AllTagActivity and TagResultActivity through their views.
 * They read result counts from each screen's presenter, which they reach by reflection. Tapping a
 * result row is expected to open NoteActivity for the one note.
 */
package com.garsalor.diigomodule.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.note.NoteActivity;
import com.garsalor.diigomodule.ui.search.SearchActivity;
import com.garsalor.diigomodule.ui.search.SResultContract;
import com.garsalor.diigomodule.ui.tag.AllTagActivity;
import com.garsalor.diigomodule.ui.tag.TagContract;
import com.garsalor.diigomodule.ui.tag.TagResultActivity;
import com.garsalor.diigomodule.ui.tag.TagResultContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SearchAndTagsJobsTest extends LibraryTestSupport {

    /** Items of another client, synced here, with their tags in the tag table. */
    private static void library(String user) throws Exception {
        Device other = otherClient(user);
        // 55 items so that a "cooking" search fills a first page of 50 and needs a second page for
        // the rest.
        for (int i = 0; i < 55; i++) add(other, "http://example.com/r" + i, "Recipe " + i, "bookmark", 1, "cooking");
        add(other, "http://example.com/garden", "Garden notes", "note", 1, "plants,cooking");
        add(other, "http://example.com/roses", "Roses", "bookmark", 1, "plants");
        signIn(user);
        // Waits for both the last item added and the "plants" tag row, so items and tags are both
        // in place before any screen opens.
        TestEnv.waitFor(() -> local("http://example.com/roses") != null
                && GarsalorServiceimpl.getInstance().getDaoSession().getTagDao().load("plants") != null);
    }

    private static List<Item> results(SearchActivity search) {
        Fragment fragment = search.getSupportFragmentManager().findFragmentById(R.id.search_content);
        // The presenter is the private mPresenter field of the fragment hosted in search_content.
        SResultContract.Presenter presenter = ReflectionHelpers.getField(fragment, "mPresenter");
        return presenter.getLibraries();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out. A 10000 px tall layout
        // binds enough rows that the holder asked for is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.library_item_view);
    }

    @Test
    public void searchSuggestsTagsFindsLocalItemsPagesAndFiltersByType() throws Exception {
        library("finder11");
        MainActivity main = startMain(false);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // An empty item type starts the search across all types.
        assertEquals("", intent.getStringExtra(SearchActivity.ARGS_ITEM_TYPE));
        SearchActivity search = start(SearchActivity.class, intent);
        later(200);

        SearchView input = (SearchView) search.findViewById(R.id.search_input_et);
        // Only the "plants" tag begins with "pla", so there is one suggestion.
        input.setQuery("pla", false);
        ListView suggestions = (ListView) search.findViewById(R.id.suggestion_recycler);
        assertEquals(1, suggestions.getAdapter().getCount());
        View suggestion = suggestions.getAdapter().getView(0, null, suggestions);
        // Choosing the suggestion lists the two items tagged "plants": the note and the roses
        // bookmark.
        suggestion.findViewById(R.id.suggestion_item_textView).performClick();
        TestEnv.waitFor(() -> results(search).size() == 2);

        input.setQuery("cooking", true);
        // Submitting "cooking" matches 56 items, but the first page holds 50.
        TestEnv.waitFor(() -> results(search).size() == 50);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.sresult_rv);
        // Scrolling past the end loads the next page: 50 + 6 = 56.
        list.scrollBy(0, 100000);
        TestEnv.waitFor(() -> results(search).size() == 56);

        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // The tab at index 4 leaves a single "cooking" result, the note, and its row opens
        // NoteActivity.
        TestEnv.waitFor(() -> results(search).size() == 1);
        row(list, 0).performClick();
        Intent note = shadowOf(search).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());

        input.setQuery("nothing-like-this", true);
        TestEnv.waitFor(() -> results(search).isEmpty());
        // A query with no matches shows the empty-content view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptycontent).getVisibility());
    }

    @Test
    public void allTagsListsTheCloudAndATagShowsItsItems() throws Exception {
        library("tagger11");
        MainActivity main = startMain(false);
        // Switching to the notes section makes the all-tags screen receive item type "note".
        main.findViewById(R.id.nav_note).performClick();
        later(300);
        shadowOf(main).clickMenuItem(R.id.action_all_tag);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("note", intent.getStringExtra("itemType"));
        AllTagActivity tags = start(AllTagActivity.class, intent);
        TagContract.Presenter tagPresenter = ReflectionHelpers.getField(tags, "presenter");
        // The tag list has two entries, "cooking" and "plants", and it is built after a tag_cloud
        // request to the server.
        TestEnv.waitFor(() -> tagPresenter.getTagList().size() == 2);
        assertEquals("cooking", tagPresenter.getTagList().get(0).getName());
        assertTrue(TestEnv.server().commands().contains("tag_cloud"));
        RecyclerView list = (RecyclerView) tags.findViewById(R.id.all_tag_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        // Position 1 is "plants", which is passed on as tagValue.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent result = shadowOf(tags).getNextStartedActivity();
        assertEquals(TagResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("plants", result.getStringExtra("tagValue"));

        TagResultActivity found = start(TagResultActivity.class, result);
        TagResultContract.Presenter presenter = ReflectionHelpers.getField(found, "presenter");
        // "plants" limited to notes matches only the one note, and the toolbar title gives that
        // count.
        TestEnv.waitFor(() -> presenter.getLibraries().size() == 1);
        assertEquals("1 result for \"plants\"", ((Toolbar) found.findViewById(R.id.toolbar)).getTitle().toString());
        row((RecyclerView) found.findViewById(R.id.result_rv), 0).performClick();
        assertEquals(NoteActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

        // An empty item type lists "plants" across all types, which is the note and the roses
        // bookmark.
        TagResultActivity all = start(TagResultActivity.class, TagResultActivity.newIntent(RuntimeEnvironment.getApplication(), "plants", ""));
        TagResultContract.Presenter allPresenter = ReflectionHelpers.getField(all, "presenter");
        TestEnv.waitFor(() -> allPresenter.getLibraries().size() == 2);
    }
}
