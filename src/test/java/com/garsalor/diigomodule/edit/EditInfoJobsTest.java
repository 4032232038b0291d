/*
 * Robolectric tests that drive the bookmark edit screen end to end against the test server.
 * Another client first seeds items, outliners or teams; the user signs in; the activity is started
 * from an intent. The test then fills its fields, ticks boxes and answers its dialogs, and saves
 * through the options menu. Saving is asynchronous, so server state is read only after
 * TestEnv.waitFor sees the expected change. Waits for local sync come before start, because the
 * prefilled fields and tag suggestions are read from what has already reached the device.
 */
package com.garsalor.diigomodule.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.editPage.AnnotationActionActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoPresenter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EditInfoJobsTest extends LibraryTestSupport {

    /**
     * Casts without checking, so an id whose view is not an EditText fails with a
     * ClassCastException.
     */
    private static EditText field(EditInfoActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void editsAnItemWithSuggestedTagsAndUpdatesIt() throws Exception {
        Device other = otherClient("editor11");
        int linkId = add(other, "http://example.com/edit", "Old title", "bookmark", 1, "news");
        // Two items tagged travel and one tagged tropics make travel the more used of the two tags
        // matching "tr", which the suggestion order asserted below relies on.
        add(other, "http://example.com/t1", "One", "bookmark", 1, "travel");
        add(other, "http://example.com/t2", "Two", "bookmark", 1, "travel,tropics");
        signIn("editor11");
        // Waits for the last-added tag and the edited item to be local; without this the screen
        // could open with empty fields or no suggestions.
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getDaoSession().getTagDao().load("tropics") != null
                && local("http://example.com/edit") != null);
        EditInfoActivity activity = start(EditInfoActivity.class, EditInfoActivity.newIntent("http://example.com/edit", false));
        assertEquals("Old title", field(activity, R.id.title_et).getText().toString());
        assertEquals("news", field(activity, R.id.tag_et).getText().toString());
        // Title, description and the two checkbox toggles are all checked on the server after
        // saving: the texts verbatim, the toggles as mode 2 and readed 0.
        field(activity, R.id.title_et).setText("New title");
        field(activity, R.id.description_et).setText("About it");
        ((CheckBox) activity.findViewById(R.id.mode_checkbox)).performClick();
        ((CheckBox) activity.findViewById(R.id.read_later_checkbox)).performClick();

        // the word being typed gets the matching tags, the most used first
        field(activity, R.id.tag_et).setText("news tr");
        // The suggest bar's first child is the row holding one view per suggested tag, so its
        // child count is the number of matches.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.suggest_bar)).getChildAt(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggest_bar).getVisibility());
        // Only "tr" is matched, not "news": travel and tropics give exactly two entries.
        assertEquals(2, bar.getChildCount());
        assertEquals("travel", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(0).performClick();
        // Picking a suggestion replaces the partial word and adds a space, so "news tr" becomes
        // "news travel ".
        assertEquals("news travel ", field(activity, R.id.tag_et).getText().toString());

        // The save action is invoked with a fake menu item rather than through the toolbar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_bookmark_info));
        // The activity finishes at once while the upload continues, hence the wait on the server
        // title before reading the other fields.
        assertTrue(activity.isFinishing());
        TestEnv.waitFor(() -> "New title".equals(TestEnv.server().item(linkId).get("title").getAsString()));
        JsonObject onServer = TestEnv.server().item(linkId);
        assertEquals("About it", onServer.get("desc").getAsString());
        // The space-separated field text "news travel " reaches the server as the comma list
        // "news,travel".
        assertEquals("news,travel", onServer.get("tags").getAsString());
        assertEquals(2, onServer.get("mode").getAsInt());
        assertEquals(0, onServer.get("readed").getAsInt());
    }

    /** Ticks row 0 of the choice dialog the row opens and confirms it. */
    private static void choose(EditInfoActivity activity, int rowId) {
        // Opening the row shows an AlertDialog whose custom area holds the choice ListView as its
        // first child.
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Row 0 is built straight from the adapter, with no recycled view, and its parent_view is
        // clicked to tick it.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.parent_view).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work that writes the choice into the row's text
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkSharedFromAnotherAppIsSavedWithItsTitleToAnOutlinerAndATeam() throws Exception {
        // The outliner's link_id is the id later compared with outliner_id on the saved item.
        int outliner = OutlinerService.create_outliner(otherClient("sharer11"), "Reading list").link_id;
        TestEnv.server().addTeam("sharer11", "team_a", "Team A");
        signIn("sharer11");
        String url = TestEnv.page("/shared", "<html><head><title>Shared page</title></head><body>x</body></html>");
        // The shared text has words before the link; the screen still finds the URL, since the
        // next screen receives exactly url.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look: " + url);
        EditInfoActivity activity = start(EditInfoActivity.class, send);
        // The presenter is read from the private field mPresenter, so that the test can wait for
        // its outliner and team lists to load.
        EditInfoPresenter presenter = ReflectionHelpers.getField(activity, "mPresenter");
        // The title comes from the page's title element, fetched asynchronously, so the test waits
        // for it.
        TestEnv.waitFor(() -> "Shared page".equals(field(activity, R.id.title_et).getText().toString()));
        // the defaults of the settings: private, not read later
        assertTrue(((CheckBox) activity.findViewById(R.id.mode_checkbox)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.read_later_checkbox)).isChecked());
        // choose always ticks row 0, so exactly one outliner and one team must be loaded first;
        // otherwise row 0 could be missing.
        TestEnv.waitFor(() -> presenter.getOutlinerList().size() == 1 && presenter.getTeamList().size() == 1);
        choose(activity, R.id.share_to_outliner_textview);
        // startsWith allows extra text after the chosen name in the row.
        assertTrue(((TextView) activity.findViewById(R.id.share_to_outliner_textview)).getText().toString().startsWith("Reading list"));
        choose(activity, R.id.share_to_group_textview);
        assertTrue(((TextView) activity.findViewById(R.id.share_to_group_textview)).getText().toString().startsWith("Team A"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_bookmark_info));
        // Saving a shared link opens AnnotationActionActivity with the URL instead of only
        // finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotationActionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("sharer11", url) != null);
        // The item is new, so its link id is found by URL once the server has it.
        int linkId = TestEnv.server().itemByUrl("sharer11", url).get("link_id").getAsInt();
        // The team and outliner attachments arrive after the item itself, so the test waits until
        // both lists hold one entry.
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).getAsJsonObject("teams").getAsJsonArray("teams").size() == 1
                && TestEnv.server().item(linkId).getAsJsonObject("outliners").getAsJsonArray("outliners").size() == 1);
        JsonObject saved = TestEnv.server().item(linkId);
        assertEquals("Shared page", saved.get("title").getAsString());
        // Mode 2 matches the private box left checked by default, the same value the first test
        // reaches after its toggle.
        assertEquals(2, saved.get("mode").getAsInt());
        assertEquals(outliner, saved.getAsJsonObject("outliners").getAsJsonArray("outliners").get(0)
                .getAsJsonObject().get("outliner_id").getAsInt());
        assertEquals("team_a", saved.getAsJsonObject("teams").getAsJsonArray("teams").get(0)
                .getAsJsonObject().get("group_name").getAsString());
    }

    @Test
    public void aNewLinkCanBeDiscardedAndTextWithoutALinkIsRefused() throws Exception {
        signIn("discard1");
        String url = TestEnv.page("/discarded", "<html><head><title>Discarded</title></head></html>");
        EditInfoActivity activity = start(EditInfoActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
        // For a new shared link, the home button asks "Discard?" instead of finishing.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Discard?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textView)).getText().toString());
        assertFalse(activity.isFinishing());
        // Confirming finishes the screen without starting the next one and leaves nothing saved
        // locally.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(local(url));

        // Text with no link is refused with a toast, and the activity finishes right away.
        EditInfoActivity refused = start(EditInfoActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words"));
        assertEquals("you shared is not a url link", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
