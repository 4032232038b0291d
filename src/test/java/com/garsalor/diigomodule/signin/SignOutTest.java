/*
 * Tests that signing out leaves no user data, whether it starts from the module's settings
 * activity or from the browser's settings page. signedInWithData puts sign-in state in five
 * places: the "user" preferences, the service singleton's user, the item database, an offline PDF
 * file, and the save-mode and download settings. Each test then opens its screen, clicks logout
 * and confirms in the latest dialog. assertSignedOutAndCleared then checks each of those places is
 * empty. The offline field is set by the helper and read by the assertion, so signedInWithData
 * must run first in every test.
 */
package com.garsalor.diigomodule.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.preferences.GarsalorSettingPreference;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Sign-out from the module's settings screen and from the browser's settings page. */
public class SignOutTest extends ModuleTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private File offline;

    /** Signs in as the module's sign-in does and leaves data of the user on the device. */
    private void signedInWithData(String name) throws Exception {
        // The device's user_id and access_token feed both the cached preferences and the service's
        // in-memory user, so the two agree.
        Device device = LibraryTestSupport.otherClient(name);
        // commit() writes synchronously, so these keys are on disk before any screen is built.
        app.getSharedPreferences("user", 0).edit().putInt("userid", device.user_id)
                .putString("accesstoken", device.access_token).putString("username", name)
                .putString("email", name + "@example.com").commit();
        // Gives the service a current user, so the later check that getUser() returns null shows
        // sign-out removed it.
        GarsalorServiceimpl.getInstance().updateUserInfo(name, name + "@example.com", device.user_id, device.access_token);
        Item item = new Item();
        item.setUrl("https://kept.example/page");
        // One stored row makes the item count start at 1, so the later count of 0 proves the table
        // was emptied.
        GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().insert(item);
        offline = FileUtil.getPDFFile("https://kept.example/doc.pdf");
        // createNewFile returns false if the file already exists, so a file left behind by an
        // earlier run fails here rather than hiding a missed delete.
        assertTrue(offline.createNewFile());
        // Writes a save-mode value, so the save-mode preferences are not empty before sign-out.
        GlobalValueUtil.setSaveMode(false);
        // This download preference is checked only in the settings-activity test.
        app.getSharedPreferences("download_setting", 0).edit().putBoolean("wifi", true).commit();
    }

    private void assertSignedOutAndCleared() {
        // getAll().size() == 0 requires every key in the file to be gone, not just userid.
        assertEquals(0, app.getSharedPreferences("user", 0).getAll().size());
        assertNull(GarsalorServiceimpl.getInstance().getUser());
        assertEquals(0, GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().count());
        assertFalse(offline.exists());
        assertEquals(0, app.getSharedPreferences(GlobalValueUtil.SP_NAME_SAVE_MODE, 0).getAll().size());
    }

    @Test
    public void signOutFromTheModulesSettingsClearsEverything() throws Exception {
        signedInWithData("leaver01");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.view_logout).performClick();
        // The logout click opens a confirmation dialog; sign-out runs only after its dialog_sure
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertSignedOutAndCleared();
        assertEquals(0, app.getSharedPreferences("download_setting", 0).getAll().size());
        // The settings screen is expected to close itself once sign-out completes.
        assertTrue(settings.isFinishing());
    }

    /**
     * Walks every adapter row, casting each item to Preference and clicking each row whose key
     * matches. No match means no click and no error; matching rows get a freshly built row view
     * for performItemClick.
     */
    private static void click(ListView list, String key) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
            }
        }
    }

    @Test
    public void browserSettingsPageShowsTheUserAndSignsOut() throws Exception {
        signedInWithData("leaver02");
        // A plain activity hosts the preference fragment; setup() brings it to resumed so a
        // fragment can be added.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GarsalorSettingPreference page = new GarsalorSettingPreference();
        // commitNow adds the fragment synchronously, so page.getView() on the next line is not
        // null.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(android.R.id.list);
        // Row 0 is built as the user header, showing the name and email seeded by
        // signedInWithData.
        View userRow = list.getAdapter().getView(0, null, list);
        assertEquals("leaver02", ((TextView) userRow.findViewById(R.id.d_user_name)).getText().toString());
        assertEquals("leaver02@example.com", ((TextView) userRow.findViewById(R.id.d_email)).getText().toString());
        // Turns save mode on during the session, so the later check shows sign-out clears a value
        // set after sign-in.
        click(list, "private_default");
        assertTrue(GlobalValueUtil.getSaveMode());
        click(list, "logout");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertSignedOutAndCleared();
        // Sign-out from the browser page finishes its hosting activity.
        assertTrue(host.isFinishing());
    }
}
