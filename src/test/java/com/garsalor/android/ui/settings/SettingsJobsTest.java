/*
 * Covers the settings screen: reaching it from the main drawer, turning off private mode and read
 * mode, showing the read-mode row only once a paid plan is stored locally, the feedback, rate and
 * help rows that start other activities, and the help list. Tests that need server state sign in
 * first; the paid test also starts the main screen as a first login so the plan is loaded.
 * installHandler registers a made-up activity for one exact intent, so the test can check what
 * each row starts with and without an app able to handle it.
 */
package com.garsalor.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.data.item.ItemDataSource;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.stub.server.TestBilling;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsJobsTest extends AppTestBase {

    @Test
    public void privateModeFromMainMakesNewItemsPublicAndReadModeIsHiddenUnpaid() throws Exception {
        TestEnv.signIn("settler1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's settings entry starts SettingsActivity only after the drawer has closed,
        // hence the idle before reading the intent.
        main.findViewById(R.id.nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the drawer closes first
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed to build the settings screen as it would be launched.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();

        // Private mode starts checked; one click turns it off, so an item added afterwards is
        // stored with mode 0.
        assertTrue(((CheckBox) settings.findViewById(R.id.private_mode_cb)).isChecked());
        settings.findViewById(R.id.private_mode_view).performClick();
        assertFalse(GlobalValueUtil.getSaveMode());
        ItemDataSource items = Garsalor.getInstance().getDataManager().itemDataSource;
        String url = TestEnv.server().baseUrl() + "page/open";
        items.addItem(url, "Open page", "bookmark", "");
        assertEquals(0, items.loadLocalItem(url).getMode().intValue());

        // This user has no paid plan, so the read-mode row is GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.read_mode_view).getVisibility());
    }

    @Test
    public void readModeIsOfferedToPaidPlans() throws Exception {
        TestEnv.signIn("settler2");
        // Marks the user's plan as paid on the test server before any screen loads it.
        TestBilling.setPaid(TestEnv.server(), "settler2", "Standard");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.ARGS_FIRST_LOGIN, true)).setup(); // loads the plan
        // The read-mode row depends on the locally stored plan, so the test waits for it before
        // building settings.
        TestEnv.waitFor(() -> Garsalor.getInstance().getDataManager().payPlanDataSource.loadLocalData() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(View.VISIBLE, settings.findViewById(R.id.read_mode_view).getVisibility());
        // Read mode starts checked for a paid plan; a click on the row turns it off.
        assertTrue(((CheckBox) settings.findViewById(R.id.read_mode_cb)).isChecked());
        settings.findViewById(R.id.read_mode_view).performClick();
        assertFalse(GlobalValueUtil.getReadMode());
    }

    /**
     * Adds one resolving activity for exactly this intent with a made-up package, so package
     * manager queries for it find a handler.
     */
    private static void installHandler(SettingsActivity settings, Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "some.app.Main";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void feedbackRateAndHelpOpenTheirTargets() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.feedback_view).performClick();
        // Registering a handler for the mailto SENDTO intent makes the same click start the mail
        // intent with a fixed subject and a non-empty body.
        assertNull(shadowOf(settings).getNextStartedActivity()); // no mail app: nothing to open
        installHandler(settings, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@company.example")));
        settings.findViewById(R.id.feedback_view).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        assertEquals("[Feedback]Garsalor Android 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        // With no handler for the market scheme, rating opens the web store page; once one is
        // registered, the same click opens the market uri instead.
        settings.findViewById(R.id.rate_us_view).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.garsalor.android",
                shadowOf(settings).getNextStartedActivity().getDataString());
        installHandler(settings, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garsalor.android")));
        settings.findViewById(R.id.rate_us_view).performClick();
        assertEquals("market://details?id=com.garsalor.android", shadowOf(settings).getNextStartedActivity().getDataString());

        // Help starts HelpActivity inside the app, so no handler is needed.
        settings.findViewById(R.id.help_view).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpListsEveryQuestionWithItsAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String[] titles = help.getResources().getStringArray(R.array.help_title);
        String[] contents = help.getResources().getStringArray(R.array.help_content);
        RecyclerView rv = (RecyclerView) help.findViewById(R.id.recycler_view);
        // The 20000-pixel height lets every row be laid out at once, so each position has a view
        // holder; row i must show titles[i] and contents[i] in array order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        assertEquals(titles.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(contents[i], ((TextView) row.findViewById(R.id.content)).getText().toString());
        }
    }
}
