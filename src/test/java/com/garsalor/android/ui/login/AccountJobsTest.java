/*
 * Robolectric tests of the account screens: the sign-in or sign-up chooser, a Google sign-in
 * answer for an unknown account, sign-up, the check for a taken user name, password reset, and log
 * out. Most tests drive the screen by its views and then check which activity it started next.
 * They also check what the TestEnv server recorded or what the app now stores as the signed-in
 * user.
 */
package com.garsalor.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.AppTestBase;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.android.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import dao.Tag;

public class AccountJobsTest extends AppTestBase {

    /**
     * Pops the next intent the activity started and returns its class name; when no activity was
     * started the chained call throws a NullPointerException.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chooserOpensSignInAndSignUp() {
        SignInOrUpActivity chooser = Robolectric.buildActivity(SignInOrUpActivity.class).setup().get();
        chooser.findViewById(R.id.signinView).performClick();
        assertEquals(SignInActivity.class.getName(), next(chooser));
        chooser.findViewById(R.id.signupView).performClick();
        assertEquals(SignUpActivity.class.getName(), next(chooser));
    }

    /** Google's service is not rebuilt: its answer is built as the sign-in hub hands it back. */
    private static Intent googleResult(String email, String idToken) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email + "\",\"email\":\"" + email
                + "\",\"tokenId\":\"" + idToken + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void googleSignInOfAnUnknownAccountSignsUpInThirdPartyMode() throws Exception {
        SignInOrUpActivity chooser = Robolectric.buildActivity(SignInOrUpActivity.class).setup().get();
        // onActivityResult is called by reflection with a successful result, standing in for the
        // Google screen's reply.
        ReflectionHelpers.callInstanceMethod(chooser, "onActivityResult", ClassParameter.from(int.class, 9001),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, googleResult("gfan@example.com", "gtoken-1")));
        // The chooser handles the answer asynchronously, so the test waits until it has started
        // another activity.
        TestEnv.waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up screen is built from the very intent the chooser sent, so it receives the
        // Google account's details in its extras.
        final SignUpActivity third = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        ((EditText) third.findViewById(R.id.userField)).setText("gfan01");
        third.findViewById(R.id.signUpBtn).performClick();
        TestEnv.waitFor(() -> third.isFinishing());
        assertEquals(MainActivity.class.getName(), next(third));
        // After sign-up the app stores the id the server gave the new user name.
        assertEquals(TestEnv.server().userId("gfan01"), Garsalor.getInstance().getUserId_2());
    }

    @Test
    public void signUpRegistersAndOpensMain() throws Exception {
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userField)).setText("newcomer1");
        ((EditText) activity.findViewById(R.id.emailField)).setText("newcomer1@example.com");
        ((EditText) activity.findViewById(R.id.passField)).setText("secret99");
        activity.findViewById(R.id.signUpBtn).performClick();
        TestEnv.waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity));
        // The id stored after sign-up is the one the server assigned to newcomer1.
        assertEquals(TestEnv.server().userId("newcomer1"), Garsalor.getInstance().getUserId_2());
    }

    @Test
    public void signUpChecksATakenNameOnTheServer() throws Exception {
        // The server already holds this name before the form is filled in.
        TestEnv.server().addUser("taken01", "taken01@example.com", "secret01");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText user = (EditText) activity.findViewById(R.id.userField);
        user.setText("taken01");
        // Losing focus on the name field triggers the server check; the message field appears only
        // once the check answers.
        activity.onFocusChange(user, false);
        final TextView msg = (TextView) activity.findViewById(R.id.user_msg);
        TestEnv.waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertFalse(msg.getText().toString().isEmpty());
    }

    @Test
    public void findPasswordSendsMailOrShowsTheError() throws Exception {
        TestEnv.server().addUser("forgetful", "forgetful@example.com", "secret77");
        final FindpwdActivity ok = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        ((EditText) ok.findViewById(R.id.emailAddress)).setText("forgetful@example.com");
        ok.findViewById(R.id.sendBtn).performClick();
        TestEnv.waitFor(() -> ok.isFinishing());
        // On success a toast is shown, the screen finishes and the server records a reset mail for
        // the address.
        assertEquals("Send Email Success", ShadowToast.getTextOfLatestToast());
        assertTrue(TestEnv.server().passwordResetMails().contains("forgetful@example.com"));

        final FindpwdActivity unknown = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        ((EditText) unknown.findViewById(R.id.emailAddress)).setText("nobody@example.com");
        unknown.findViewById(R.id.sendBtn).performClick();
        final TextView msg = (TextView) unknown.findViewById(R.id.msgText);
        // For an unknown address the message turns opaque red, 0xFFFF0000 in ARGB, and the screen
        // stays open.
        TestEnv.waitFor(() -> msg.getCurrentTextColor() == 0xFFFF0000);
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void logOutClearsUserAndDataThenOpensChooser() throws Exception {
        TestEnv.server().addUser("leaver1", "leaver1@example.com", "secret55");
        // A signed-in user is saved directly, without going through the sign-in screens.
        new LoginUser("leaver1", "leaver1@example.com", TestEnv.server().userId("leaver1"), "none", null).trySaveLogUser();
        Garsalor app = Garsalor.getInstance();
        // A stored tag shows whether log out also clears local data.
        app.getDaoSession().getTagDao().insert(new Tag("kept"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Log out takes effect only after the dialog is confirmed.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(SignInOrUpActivity.class.getName(), next(settings));
        assertFalse(app.isLoginGarsalor(true));
        assertEquals(0, app.getDaoSession().getTagDao().count());
        // The stored user id goes back to 0, the default read when the key is absent.
        assertEquals(0, app.getSharedPreferences("user", 0).getInt("userid", 0));
    }
}
