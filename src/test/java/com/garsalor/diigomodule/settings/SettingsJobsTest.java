/*
 * Robolectric tests for SettingsActivity. Tapping a row toggles that row's checkbox and the
 * matching value in GlobalValueUtil. A link saved next through EditInfoActivity starts from the
 * private and read-later defaults set there. The read mode row appears only after the user's plan
 * has been refreshed as paid. Help, rate, feedback and default-browser rows start intents whose
 * targets depend on which apps resolve them. resolves() fakes those apps by adding ResolveInfo
 * entries to the shadow package manager.
 */
package com.garsalor.diigomodule.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.settings.HelpActivity;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;
import com.garsalor.stub.server.TestBilling;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsJobsTest extends LibraryTestSupport {

    private static boolean checked(SettingsActivity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void savingDefaultsAreKeptAndTextReadModeIsForPaidPlansOnly() throws Exception {
        signIn("setter11");
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // A new user starts with private mode on and read-later off.
        assertTrue(checked(settings, R.id.cb_private_mode));
        assertFalse(checked(settings, R.id.cb_readlater_mode));
        // Taps go to the row views, not to the checkboxes, and each tap flips both settings.
        settings.findViewById(R.id.view_private_mode).performClick();
        settings.findViewById(R.id.view_readlater_mode).performClick();
        assertFalse(GlobalValueUtil.getSaveMode());
        assertTrue(GlobalValueUtil.getReadlaterMode());
        // a link saved next takes them
        String url = TestEnv.page("/defaults", "<html><title>Defaults</title></html>");
        // The edit screen for a new link starts from the stored defaults: not private, and read
        // later.
        EditInfoActivity edit = start(EditInfoActivity.class, EditInfoActivity.newIntent(url, false));
        assertFalse(((CheckBox) edit.findViewById(R.id.mode_checkbox)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.read_later_checkbox)).isChecked());

        // the stand-in answers unpaid: no read mode
        assertEquals(View.GONE, settings.findViewById(R.id.view_read_mode).getVisibility());
        // Marks the user's plan as paid on the test server.
        TestBilling.setPaid(TestEnv.server(), "setter11", "Standard");
        // Forces a fresh plan lookup and blocks until it is done, so the settings screen started
        // next sees the paid plan.
        Injection.provideDataRepository().payPlanDataSource.getUserPlan(true).blockingSubscribe();
        SettingsActivity paid = start(SettingsActivity.class, new Intent());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.view_read_mode).getVisibility());
        // For the paid plan, read mode starts checked, and one tap turns both the checkbox and the
        // stored value off.
        assertTrue(checked(paid, R.id.cb_read_mode));
        paid.findViewById(R.id.view_read_mode).performClick();
        assertFalse(checked(paid, R.id.cb_read_mode));
        assertFalse(GlobalValueUtil.getReadMode());
    }

    private static void resolves(Intent intent, String packageName, String label) {
        // Fake app whose activity resolves the given intent. The label is set on both the
        // ResolveInfo and its ApplicationInfo, so reading the label either way gives the same
        // name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        info.nonLocalizedLabel = label;
        // Only intents equal to this one resolve to the fake app, so the test must build the same
        // action and data as the screen does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void helpRateFeedbackAndDefaultBrowserOpenTheirScreens() throws Exception {
        signIn("setter12");
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // "none" is shown while no app resolves a web url.
        assertEquals("none", ((TextView) settings.findViewById(R.id.default_browser)).getText().toString());

        settings.findViewById(R.id.view_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = start(HelpActivity.class, help);
        // The help list has one row per entry in the help_title array.
        assertEquals(settings.getResources().getStringArray(R.array.help_title).length,
                ((RecyclerView) helpScreen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // no store app: the store's web page
        settings.findViewById(R.id.view_rate_us).performClick();
        // With no app for market: urls, rating falls back to the store's web page for this
        // package.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName())), "com.example.store", "Store");
        settings.findViewById(R.id.view_rate_us).performClick();
        // Once a market app resolves, rating opens the market: url for this package.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());

        // no mail app: nothing opens
        settings.findViewById(R.id.view_feedback).performClick();
        // With no mail app, feedback starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")), "com.example.mail", "Mail");
        settings.findViewById(R.id.view_feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback mail's subject names the app and its version.
        assertEquals("[Feedback]Garsalor Android 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")), "com.example.browser", "Example Browser");
        // A new settings screen is started so it reads the default browser after the fake browser
        // is registered, and it shows that browser's label.
        SettingsActivity again = start(SettingsActivity.class, new Intent());
        assertEquals("Example Browser", ((TextView) again.findViewById(R.id.default_browser)).getText().toString());
        again.findViewById(R.id.default_action).performClick();
        // Tapping the default browser row opens the system's default apps settings.
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }
}
