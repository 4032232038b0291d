/*
 * Tests tag syncing and the two tag screens. The first test checks that executeSyncTag rebuilds
 * TagDao from the server's item tags, dropping a tag kept only locally and giving each tag an
 * index letter. The second checks that AllTagActivity lists tags in letter order, hides a repeated
 * letter, opens TagResultActivity for a clicked tag, and scrolls when the QuickSideBarView is
 * touched. The last two check that TagResultActivity counts only items whose tag matches exactly,
 * starts LoadContentService, opens NoteActivity for a note, and shows an empty view when nothing
 * matches. laidOut forces a layout so that rows can be read by position.
 */
package com.garsalor.android.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.note.NoteActivity;
import com.garsalor.android.ui.search.ServerItems;

import dao.Tag;
import dao.TagDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class TagJobsTest extends AppTestBase {


    /**
     * A RecyclerView creates view holders only after measure and layout. Both are called here by
     * hand in a 1000 by 300 box, so that findViewHolderForAdapterPosition returns rows.
     */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        return list;
    }

    @Test
    public void refreshesTheTagCloudWithIndexLetters() throws Exception {
        // The first item brings two tags, apple and Books, which the sign-in sync stores.
        ServerItems saved = new ServerItems("tagger01").add("bookmark", "one", "apple,Books");
        TestEnv.signIn("tagger01");
        TagDao tags = Garsalor.getInstance().getDaoSession().getTagDao();
        TestEnv.waitFor(() -> tags.count() == 2);
        // The tag "gone" exists only locally, so the next sync must remove it.
        tags.insert(new Tag("gone"));
        // The second item repeats apple and adds 2020. After the sync the set is apple, Books and
        // 2020: three tags, with the repeat counted once.
        saved.add("bookmark", "two", "apple,2020");
        Garsalor.getInstance().getDataManager().tagDataSource.executeSyncTag();
        TestEnv.waitFor(() -> tags.count() == 3 && tags.load("gone") == null);
        // Each tag's letter is the upper-cased first letter, and a tag starting with a digit gets
        // "#".
        assertEquals("A", tags.load("apple").getLetter());
        assertEquals("B", tags.load("Books").getLetter());
        assertEquals("#", tags.load("2020").getLetter());
    }

    @Test
    public void listsAllTagsWithALetterIndexAndOpensATagsResults() {
        TagDao tags = Garsalor.getInstance().getDaoSession().getTagDao();
        for (String name : new String[]{"art", "Books", "apple", "2020", "bikes"}) tags.insert(new Tag(name));
        AllTagActivity activity = Robolectric.buildActivity(AllTagActivity.class).setup().get();
        RecyclerView list = laidOut(activity.getWindow().getDecorView(), R.id.all_tag_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        // The expected order runs by letter regardless of case (apple, art, bikes, Books), with
        // the "#" group of 2020 last.
        String[] order = {"apple", "art", "bikes", "Books", "2020"};
        for (int i = 0; i < order.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(order[i], ((TextView) row.findViewById(R.id.tag_name_tv)).getText().toString());
        }
        // Row 1 (art) shares the letter A with row 0, so its index letter is made INVISIBLE, which
        // keeps the row's spacing.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.index_letter_tv).getVisibility());

        // Row 3 holds Books, whose exact name must reach TagResultActivity as tagValue.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Books", next.getStringExtra("tagValue"));

        // letters A, B, #: sliding to the second one scrolls to the first tag under B
        QuickSideBarView bar = (QuickSideBarView) activity.findViewById(R.id.quickSideBarView);
        // A touch at y = 24 is halfway down a 48-pixel bar, which with the three letters A, B and
        // # lands on the second one, B.
        bar.layout(0, 0, 20, 48);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 24, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quickSideBarTipsView).getVisibility());
        // After the scroll, the list is laid out again at an exact 60-pixel height so the layout
        // manager reports the new position. The first visible row is then 2, bikes, the first tag
        // under B.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 60);
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // Lifting the finger hides the tips view that touching down had shown.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 24, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quickSideBarTipsView).getVisibility());
    }

    @Test
    public void tagResultsListLocalItemsOfTheTagAndOpenThem() throws Exception {
        // Two items are tagged art (one bookmark, one note) and one is tagged artistic.
        new ServerItems("tagger02").add("bookmark", "reading", "books,art").add("note", "notes on art", "art")
                .add("bookmark", "other", "artistic");
        TestEnv.signIn("tagger02");
        // Waiting for the artistic item and a count of three tags (books, art, artistic) makes
        // sure the sync has finished before the screen opens.
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItemsByTag("artistic").size() == 1
                && Garsalor.getInstance().getDaoSession().getTagDao().count() == 3);

        TagResultActivity activity = Robolectric.buildActivity(TagResultActivity.class,
                TagResultActivity.newIntent(Garsalor.getInstance(), "art")).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The title is set only once the results load, so it is polled until it mentions "result".
        TestEnv.waitFor(() -> String.valueOf(toolbar.getTitle()).contains("result"));
        assertEquals("2 results for \"art\"", toolbar.getTitle().toString());
        // Opening the results starts LoadContentService, which here is given one URL out of the
        // two results.
        Intent service = shadowOf(Garsalor.getInstance()).getNextStartedService();
        assertEquals(LoadContentService.class.getName(), service.getComponent().getClassName());
        List<String> urls = service.getStringArrayListExtra("ARGS_ITEMS");
        assertEquals(1, urls.size());

        RecyclerView list = laidOut(activity.getWindow().getDecorView(), R.id.result_rv);
        // The test does not fix the order of the results, so it asks the presenter which of the
        // first two positions holds the note.
        int note = "note".equals(((TagResultPresenter) ReflectionHelpers.getField(activity, "presenter"))
                .getLibraries().get(0).getItemType()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(note).itemView.performClick();
        assertEquals(NoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A tag with no items gives a "No result" title and a visible empty view.
        TagResultActivity none = Robolectric.buildActivity(TagResultActivity.class,
                TagResultActivity.newIntent(Garsalor.getInstance(), "missing")).setup().get();
        TestEnv.waitFor(() -> String.valueOf(((Toolbar) none.findViewById(R.id.toolbar)).getTitle()).contains("result"));
        assertTrue(((Toolbar) none.findViewById(R.id.toolbar)).getTitle().toString().startsWith("No result for \"missing\""));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aTagsResultsLeaveOutItemsWhoseTagOnlyStartsWithIt() throws Exception {
        // The second item is tagged artistic, which starts with "art" but must not count as art.
        new ServerItems("tagger03").add("bookmark", "reading", "books,art").add("bookmark", "other", "books,artistic");
        TestEnv.signIn("tagger03");
        // Both items carry books, so seeing two under books means both are stored locally.
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItemsByTag("books").size() == 2);

        TagResultActivity activity = Robolectric.buildActivity(TagResultActivity.class,
                TagResultActivity.newIntent(Garsalor.getInstance(), "art")).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        TestEnv.waitFor(() -> String.valueOf(toolbar.getTitle()).contains("result"));
        // Only the item tagged art exactly is counted, and the presenter's single library is
        // "reading".
        assertEquals("1 result for \"art\"", toolbar.getTitle().toString());
        assertEquals("reading", ((TagResultPresenter) ReflectionHelpers.getField(activity, "presenter"))
                .getLibraries().get(0).getTitle());
    }
}
