/*
 * Tests the sign-in form against the test server. The signIn helper builds SignInActivity, fills
 * the account and password fields and taps the sign-in button. A correct email and password finish
 * the screen, open MainActivity and store the username and user id. An intent made by newIntent
 * with a url and a title also saves that page for the user once sign-in succeeds. A wrong password
 * leaves the screen open and shows the server's message as a toast. An empty password is refused
 * on the form itself.
 */
package com.garsalor.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.AppTestBase;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInActivityTest extends AppTestBase {

    private SignInActivity signIn(String account, String password) {
        // A bare Intent carries no page, so sign-in started this way has nothing extra to save,
        // unlike an intent from newIntent(url, title).
        return signIn(new Intent(), account, password);
    }

    private SignInActivity signIn(Intent intent, String account, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.userField)).setText(account);
        ((EditText) activity.findViewById(R.id.passField)).setText(password);
        // The click only starts sign-in. For cases the server decides, the outcome arrives later,
        // so callers poll with TestEnv.waitFor instead of asserting right away.
        activity.findViewById(R.id.signBtn).performClick();
        return activity;
    }

    @Test
    public void signsInWithEmailAndOpensMain() throws Exception {
        TestEnv.server().addUser("signer1", "signer1@example.com", "secret11");
        final SignInActivity activity = signIn("signer1@example.com", "secret11");
        // Finishing marks a successful sign-in, so the started activity is read only after this
        // wait.
        TestEnv.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Garsalor app = Garsalor.getInstance();
        assertTrue(app.isLoginGarsalor(true));
        // The email was typed, yet the stored username is the account name "signer1", not the text
        // from the field.
        assertEquals("signer1", app.getSharedPreferences("user", 0).getString("username", null));
        assertEquals(TestEnv.server().userId("signer1"), app.getUserId_2());
    }

    @Test
    public void signInFromTheAnnotateOfferSavesTheBookmark() throws Exception {
        TestEnv.server().addUser("signer4", "signer4@example.com", "secret44");
        String url = TestEnv.server().baseUrl() + "page/offered";
        final SignInActivity activity = signIn(SignInActivity.newIntent(url, "Offered page"), "signer4", "secret44");
        TestEnv.waitFor(() -> activity.isFinishing());
        // The offered page is saved after the screen finishes, so a second wait polls the server
        // until an item with that url exists for the user.
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("signer4", url) != null);
        assertEquals("Offered page", TestEnv.server().itemByUrl("signer4", url).get("title").getAsString());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        TestEnv.server().addUser("signer2", "signer2@example.com", "secret22");
        final SignInActivity activity = signIn("signer2", "wrongpass");
        // The toast text is compared word for word with the message the server returned for the
        // bad password.
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertTrue(!Garsalor.getInstance().isLoginGarsalor(true));
    }

    @Test
    public void emptyPasswordIsRefusedLocally() {
        // There is no wait here: an empty password is rejected synchronously on the form, and the
        // pwd_msg line shows the empty-password string.
        SignInActivity activity = signIn("signer3", "");
        TextView pwdMsg = (TextView) activity.findViewById(R.id.pwd_msg);
        assertEquals(View.VISIBLE, pwdMsg.getVisibility());
        assertEquals(activity.getString(R.string.password_is_empty), pwdMsg.getText().toString());
    }
}
