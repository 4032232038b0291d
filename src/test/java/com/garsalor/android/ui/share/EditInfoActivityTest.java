/*
 * Tests the item edit screen. savedBookmark adds a bookmark through the app's item store and waits
 * until the upload gives it a server link id; open points the intent at EditInfoActivity and runs
 * its lifecycle. The first test changes title, description, two flags and tags through the tag
 * popup, saves from the menu, and checks the UpdateItemEvent posted on EventBus and the fields the
 * server then holds. The second test picks an outliner and a team in choice dialogs through choose
 * and checks that saving shares the item to both on the server.
 */
package com.garsalor.android.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.android.ui.search.ServerItems;
import com.google.gson.JsonObject;

import dao.Item;
import dao.Outliner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class EditInfoActivityTest extends AppTestBase {


    public static class Events {
        public final List<UpdateItemEvent> updates = new ArrayList<>();

        @Subscribe
        public void on(UpdateItemEvent event) {
            updates.add(event);
        }
    }

    /** A bookmark saved through the app and uploaded (create_bookmark); returns its url. */
    static String savedBookmark(String path, String title) throws Exception {
        // A null path is passed; the wait needs both a local row and a link id above 0, which
        // appears only once the server has accepted the upload.
        final String url = TestEnv.server().baseUrl() + path;
        Garsalor.getInstance().getDataManager().itemDataSource.addItem(url, title, "bookmark", null);
        TestEnv.waitFor(() -> {
            Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
            return item != null && item.getLink_id() > 0;
        });
        return url;
    }

    static EditInfoActivity open(Intent intent) {
        // setClass sets the target component whatever the intent carried.
        intent.setClass(Garsalor.getInstance(), EditInfoActivity.class);
        return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
    }

    @Test
    public void editsTitleDescriptionFlagsAndTagsThenUpdatesTheItem() throws Exception {
        // The server item tagged "travel" reaches the local tag table through the sign-in sync,
        // which gives the tag popup its one row.
        new ServerItems("editor01").add("bookmark", "trip notes", "travel");
        TestEnv.signIn("editor01");
        TestEnv.waitFor(() -> Garsalor.getInstance().getDaoSession().getTagDao().load("travel") != null);
        String url = savedBookmark("page/edit", "Old title");
        Events events = new Events();
        // Registered before the activity opens and removed in finally, so a failing assertion
        // leaves no subscriber behind for later tests.
        EventBus.getDefault().register(events);
        try {
            final EditInfoActivity activity = open(EditInfoActivity.newIntent(url, false));
            assertEquals("Old title", ((EditText) activity.findViewById(R.id.title_et)).getText().toString());
            ((EditText) activity.findViewById(R.id.title_et)).setText("New title");
            ((EditText) activity.findViewById(R.id.description_et)).setText("About it");
            ((TextView) activity.findViewById(R.id.mode_checkbox)).performClick();
            ((TextView) activity.findViewById(R.id.read_later_checkbox)).performClick();

            // the tag popup lists local tags; pick a suggested one, add a new one, close with the arrow
            activity.findViewById(R.id.edit_tag_click_view).performClick();
            // The popup is the activity's private tagsPopWindow field, read by reflection; 150 ms
            // of looper time runs the posted work before checking it shows.
            final PopupWindow pop = ReflectionHelpers.getField(activity, "tagsPopWindow");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertTrue(pop.isShowing());
            View content = pop.getContentView();
            RecyclerView list = content.findViewById(R.id.tag_list);
            assertEquals(1, list.getAdapter().getItemCount());
            EditText input = ((DEditTag) content.findViewById(R.id.edit_tag)).getInputView();
            // "tra" filters the local tags to "travel"; the list is laid out so row 0 has a view
            // holder to read and click.
            input.setText("tra");
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            assertEquals("travel", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.tag_text_view)).getText().toString());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // "trip" matches no local tag, so the add-new tip shows; clicking it adds "trip", and
            // the arrow closes the popup with travel and trip, sent as "travel,trip".
            input.setText("trip");
            assertEquals(View.VISIBLE, content.findViewById(R.id.add_new_tag_tip).getVisibility());
            content.findViewById(R.id.add_new_tag_tip).performClick();
            content.findViewById(R.id.input_arrow).performClick();
            assertEquals(2, ((DEditTag) activity.findViewById(R.id.edit_tag)).getTagList().size());

            // Saving finishes the activity and posts exactly one update event, whose item's link
            // id is used to read the server copy.
            shadowOf(activity).clickMenuItem(R.id.save_bookmark_info);
            assertTrue(activity.isFinishing());
            assertEquals(1, events.updates.size());
            int linkId = events.updates.get(0).item.getLink_id().intValue();
            // The server update is asynchronous; the title is waited on first, then the other
            // fields are read from the same server item.
            TestEnv.waitFor(() -> "New title".equals(TestEnv.server().item(linkId).get("title").getAsString()));
            JsonObject onServer = TestEnv.server().item(linkId);
            assertEquals("About it", onServer.get("desc").getAsString());
            assertEquals("travel,trip", onServer.get("tags").getAsString());
            assertEquals(0, onServer.get("mode").getAsInt());
            assertEquals(0, onServer.get("readed").getAsInt());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** Ticks row 0 of a choice dialog opened by the row and confirms it. */
    static void choose(EditInfoActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.parent_view).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work from the confirm so the row's label is updated before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesTheItemToAnOutlinerAndATeamOnSave() throws Exception {
        TestEnv.signIn("sharer01");
        // The team exists on the server only, while the outliner is created through the app;
        // toBlocking().first() blocks until the creation emits.
        TestEnv.server().addTeam("sharer01", "team_a", "Team A");
        Outliner outliner = Garsalor.getInstance().getDataManager().outlinerDataSource.createOutliner("Reading list")
                .toBlocking().first();
        String url = savedBookmark("page/share", "Shared page");
        EditInfoActivity activity = open(EditInfoActivity.newIntent(url, false));
        EditInfoPresenter presenter = ReflectionHelpers.getField(activity, "mPresenter");
        // choose always picks row 0, so it waits until the presenter has loaded exactly one
        // outliner and one team.
        TestEnv.waitFor(() -> presenter.getOutlinerList().size() == 1 && presenter.getTeamList().size() == 1);

        choose(activity, R.id.share_to_outliner_textview);
        assertEquals("Reading list", ((TextView) activity.findViewById(R.id.share_to_outliner_textview)).getText().toString());
        choose(activity, R.id.share_to_group_textview);
        assertEquals("Team A", ((TextView) activity.findViewById(R.id.share_to_group_textview)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.save_bookmark_info);
        // No events are collected here, so the link id comes from the server's record for this
        // user and url.
        int linkId = TestEnv.server().itemByUrl("sharer01", url).get("link_id").getAsInt();
        // Sharing reaches the server asynchronously, so it waits until both the teams and
        // outliners arrays hold one entry.
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).getAsJsonObject("teams").getAsJsonArray("teams").size() == 1
                && TestEnv.server().item(linkId).getAsJsonObject("outliners").getAsJsonArray("outliners").size() == 1);
        assertEquals(outliner.getId().intValue(), TestEnv.server().item(linkId).getAsJsonObject("outliners")
                .getAsJsonArray("outliners").get(0).getAsJsonObject().get("outliner_id").getAsInt());
        assertEquals("team_a", TestEnv.server().item(linkId).getAsJsonObject("teams")
                .getAsJsonArray("teams").get(0).getAsJsonObject().get("group_name").getAsString());
    }
}
