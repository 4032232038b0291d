/*
 * Shows each first-run guide page inside FirstRun, a bare FragmentActivity that implements
 * FirstRunPageDelegate, so a test can count the page moves a page asks for and see whether it ends
 * the flow. show swaps the page into the content area and commits at once, so the page's view can
 * be used right away. The tests cover the terms link and continue button, the sign-in page with
 * and without a cached user, and the slides with their last-step buttons.
 */
package com.garsalor.diigomodule.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.GarsalorModule.guide.GuideFragmentOne;
import org.chromium.chrome.browser.GarsalorModule.guide.GuideFragmentThree;
import org.chromium.chrome.browser.GarsalorModule.guide.GuideFragmentTwo;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.chrome.browser.firstrun.FirstRunPageDelegate;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The browser's first-run flow showing the module's guide pages. */
public class FirstRunGuideTest extends ModuleTestBase {

    /** The host's first-run activity: it counts the page moves the guide pages ask for. */
    public static class FirstRun extends FragmentActivity implements FirstRunPageDelegate {
        /**
         * advanced counts advanceToNextPage calls; completed is set once the guide ends the flow.
         */
        int advanced;
        boolean completed;

        @Override public void advanceToNextPage() { advanced++; }
        @Override public void completeFirstRunExperience() { completed = true; }
    }

    /**
     * JUnit makes a new test instance for each test, so each test starts with a new flow and
     * zeroed counters.
     */
    private final FirstRun flow = Robolectric.buildActivity(FirstRun.class).setup().get();

    private View show(Fragment page) {
        // commitNow runs the transaction synchronously, so getView is not null on return. replace
        // removes the previous page.
        flow.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        return page.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageOpensTheTermsAndContinues() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that can view the terms URL, so the package manager can resolve
        // that intent.
        shadowOf(flow.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(flow.getString(R.string.d_terms))), browser);
        View page = show(new GuideFragmentOne());
        page.findViewById(R.id.d_terms).performClick();
        assertEquals(flow.getString(R.string.d_terms), shadowOf(flow).getNextStartedActivity().getDataString());
        page.findViewById(R.id.d_continue).performClick();
        assertEquals(1, flow.advanced);
    }

    @Test
    public void signInPageOffersSignInUntilAUserIsCached() {
        View page = show(new GuideFragmentTwo());
        page.findViewById(R.id.d_sigin).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        // Next moves the flow on even when nobody has signed in.
        page.findViewById(R.id.d_next_action).performClick();
        assertEquals(1, flow.advanced);

        // Writes a cached user into the "user" preferences; commit is synchronous, so a new page
        // instance reads user 7 at once.
        flow.getSharedPreferences("user", 0).edit().putInt("userid", 7).putString("accesstoken", "t7").commit();
        page = show(new GuideFragmentTwo());
        assertEquals(View.GONE, page.findViewById(R.id.d_sigin).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.d_next_tip).getVisibility());
        // With the cached values present, the service must also report user id 7.
        assertEquals(7, (int) GarsalorServiceimpl.getInstance().getUserId());
    }

    @Test
    public void slidesShowTheirStepAndSkipEndsTheFlow() {
        // The slide built by Page() must show the first step's title; newInstance(2) gives the
        // last slide, whose next label reads "Start >".
        assertEquals("Highlight", text(show(new GuideFragmentThree.Page().instantiateFragment()), R.id.d_title));
        View last = show(GuideFragmentThree.newInstance(2));
        assertEquals("Garsalor Library", text(last, R.id.d_title));
        assertEquals("Start >", text(last, R.id.d_next_tip));
        // On the last slide, next advances the flow once and skip ends it.
        last.findViewById(R.id.d_next_action).performClick();
        last.findViewById(R.id.d_skip).performClick();
        assertEquals(1, flow.advanced);
        assertEquals(true, flow.completed);
    }
}
