package com.garsalor.diigomodule.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in jobs of the browser module: SigninActivity and its fragments against the server stand-in. */
public class SigninJobsTest extends ModuleTestBase {

    /**
     * Counts updateSignStatus calls; a new test instance per test method means it starts at 0 in
     * each test.
     */
    private final int[] told = new int[1];

    private SigninActivity open(boolean google) {
        GarsalorServiceimpl.getInstance().addGarsalorObserver(new GarsalorServiceimpl.GarsalorStatusObserver() {
            @Override
            public void updateSignStatus() {
                // Only sign-status updates are counted; tab-status updates are ignored.
                told[0]++;
            }

            @Override
            public void updateTabStatus() {
            }
        });
        // setClass points the intent at SigninActivity, taking the package from the application
        // context, so Robolectric can build the activity from it.
        Intent intent = SigninActivity.newIntent(google).setClass(RuntimeEnvironment.getApplication(), SigninActivity.class);
        // setup() runs the activity up to resumed, so its views and first fragment exist when the
        // test starts typing.
        return Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The same "user" file and keys that a successful sign-in is expected to fill; userid reads as
     * 0 when nothing was cached.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    @Test
    public void signInWithEmailCachesTheUserAndTellsObservers() throws Exception {
        TestEnv.server().addUser("surfer01", "surfer01@example.com", "secret01");
        SigninActivity activity = open(false);
        // The email address goes into the user field, so sign-in by email rather than username is
        // exercised.
        type(activity, R.id.user_field, "surfer01@example.com");
        type(activity, R.id.user_pwd, "secret01");
        activity.findViewById(R.id.sign_btn).performClick();
        // Waits until the activity finishes, which these tests treat as the end of a successful
        // sign-in.
        TestEnv.waitFor(activity::isFinishing);
        assertEquals((int) TestEnv.server().userId("surfer01"), user().getInt("userid", 0));
        assertEquals("surfer01", user().getString("username", null));
        assertEquals("surfer01@example.com", GarsalorServiceimpl.getInstance().getUser().email);
        // Only requires at least one notification; the exact count is not fixed.
        assertTrue(told[0] > 0);
    }

    @Test
    public void wrongPasswordOnTheChoosersSignInShowsTheServersMessage() throws Exception {
        TestEnv.server().addUser("surfer02", "surfer02@example.com", "secret02");
        // The chooser start: its first fragment offers the signinView and signupView entries.
        SigninActivity activity = open(true);
        top(activity).findViewById(R.id.signinView).performClick();
        // Runs the pending fragment transaction, so top() on the next line returns the sign-in
        // page and not the chooser.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = top(activity);
        ((EditText) page.findViewById(R.id.userField)).setText("surfer02");
        ((EditText) page.findViewById(R.id.passField)).setText("wrong-pw");
        page.findViewById(R.id.signBtn).performClick();
        // Waits for any toast, then checks that its exact text is the server's error message.
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A userid of 0 (the default) shows nothing was cached after the failed attempt.
        assertEquals(0, user().getInt("userid", 0));
    }

    /** The screen now on top of the sign-in frame. */
    private static View top(SigninActivity activity) {
        // findFragmentById gives the fragment now shown in the frame; with none there, getView()
        // would throw a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
    }

    @Test
    public void signUpChecksFieldsAndEmailThenSignsUpAndIn() throws Exception {
        // This existing user makes both the email and the name clash in the form below.
        TestEnv.server().addUser("owner001", "owner@example.com", "secret03");
        SigninActivity activity = open(true);
        top(activity).findViewById(R.id.signupView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = top(activity);
        EditText email = form.findViewById(R.id.emailField);
        email.setText("owner@example.com");
        // Calls the focus listener directly with hasFocus false, the same call a real focus loss
        // would make, to trigger the email check.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        // An email clash is reported by toast, while a username clash goes into the user_msg text
        // (checked below).
        TestEnv.waitFor(() -> "Email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        EditText name = form.findViewById(R.id.userField);
        TextView userMsg = form.findViewById(R.id.user_msg);
        name.setText("owner001");
        name.getOnFocusChangeListener().onFocusChange(name, false);
        TestEnv.waitFor(() -> "Username is already taken.".equals(userMsg.getText().toString()));
        // "new" has three characters; the assertion right after the click, with no wait, shows the
        // length check runs synchronously before any request.
        name.setText("new");
        form.findViewById(R.id.signUpBtn).performClick();
        assertEquals(activity.getString(R.string.username_length_invalid), userMsg.getText().toString());

        ((EditText) form.findViewById(R.id.userField)).setText("newbie01");
        email.setText("newbie01@example.com");
        ((EditText) form.findViewById(R.id.passField)).setText("secret04");
        // With valid values and no focus checks pending, this click signs up and then signs in the
        // new user.
        form.findViewById(R.id.signUpBtn).performClick();
        TestEnv.waitFor(activity::isFinishing);
        assertEquals((int) TestEnv.server().userId("newbie01"), user().getInt("userid", 0));
        assertTrue(told[0] > 0);
    }

    /** Google's service is not rebuilt: its answer is built as the sign-in hub hands it back. */
    private static Intent googleResult(String email, String idToken) throws Exception {
        // Builds the account from JSON with an id, email, token and an expiry one hour ahead in
        // seconds. For example, currentTimeMillis 1000000000000 gives 1000000000 + 3600 =
        // 1000003600.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email + "\",\"email\":\"" + email
                + "\",\"tokenId\":\"" + idToken + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // Packs the account and a success status under the extra keys that the sign-in result is
        // read from.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void googleAccountUnknownToTheServerSignsUpThenIn() throws Exception {
        SigninActivity activity = open(false);
        // Hands the result straight to the fragment in the frame, as if the Google sign-in screen
        // had returned it.
        activity.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                .onActivityResult(9001, Activity.RESULT_OK, googleResult("gmodule@example.com", "gtoken-b1"));
        // A sign-up button in the frame shows the server did not know the Google account and the
        // sign-up form opened.
        TestEnv.waitFor(() -> top(activity).findViewById(R.id.signUpBtn) != null);
        View form = top(activity);
        // The email field is hidden because the address comes from the Google account; only a
        // username is typed.
        assertEquals(View.GONE, form.findViewById(R.id.emailLayout).getVisibility());
        ((EditText) form.findViewById(R.id.userField)).setText("gmodule01");
        form.findViewById(R.id.signUpBtn).performClick();
        TestEnv.waitFor(activity::isFinishing);
        assertEquals((int) TestEnv.server().userId("gmodule01"), user().getInt("userid", 0));
        // The cached email is the Google account's address, not anything typed in the form.
        assertEquals("gmodule@example.com", user().getString("email", null));
    }

    @Test
    public void findPasswordSendsTheMailOrShowsTheServersMessage() throws Exception {
        TestEnv.server().addUser("forgot01", "forgot01@example.com", "secret05");
        SigninActivity activity = open(false);
        activity.findViewById(R.id.s_findpwd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same page serves both attempts below.
        View page = top(activity);
        ((EditText) page.findViewById(R.id.emailAddress)).setText("forgot01@example.com");
        page.findViewById(R.id.sendBtn).performClick();
        TestEnv.waitFor(() -> "Send Email Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestEnv.server().passwordResetMails().contains("forgot01@example.com"));

        ((EditText) page.findViewById(R.id.emailAddress)).setText("nobody@example.com");
        page.findViewById(R.id.sendBtn).performClick();
        TextView msg = page.findViewById(R.id.msgText);
        // An unknown address gives an inline message in msgText rather than a toast.
        TestEnv.waitFor(() -> "Can't find account.".equals(msg.getText().toString()));
    }

    @Test
    public void termsAndPrivacyOpenInTheBrowser() {
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.app.example/"));
        // A browser entry is registered so the link's ACTION_VIEW intent resolves in Robolectric's
        // package manager.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        SigninActivity activity = open(false);
        for (int id : new int[] {R.id.d_terms, R.id.d_privacy}) {
            // Each link's URL comes from its string resource, so the registered intent matches the
            // one the click starts.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(activity.getString(id == R.id.d_terms
                            ? R.string.d_terms : R.string.d_privacy))), browser);
            activity.findViewById(id).performClick();
            // The started intent's data must equal the link URL exactly.
            assertEquals(activity.getString(id == R.id.d_terms ? R.string.d_terms : R.string.d_privacy),
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
