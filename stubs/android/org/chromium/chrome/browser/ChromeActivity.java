// Stand-in of the host browser's org.chromium.chrome.browser.ChromeActivity: an AppCompatActivity
// holding only the member the module calls. Of the browser's menu and keyboard actions it handles
// the two the module's app-menu sign-in panel sends.
package org.chromium.chrome.browser;

import android.support.v7.app.AppCompatActivity;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;

public class ChromeActivity extends AppCompatActivity {

    /**
     * Handles the action with this id (a menu item or view id). Returns true if it was handled.
     * R.id.d_sigin opens the module's sign-in screen, R.id.d_sigup_google the same screen for a
     * Google sign-in; other ids are not handled.
     */
    public boolean onMenuOrKeyboardAction(int id, boolean fromMenu) {
        if (id == R.id.d_sigin || id == R.id.d_sigup_google) {
            startActivity(SigninActivity.newIntent(id == R.id.d_sigup_google)
                    .setClass(this, SigninActivity.class));
            return true;
        }
        return false;
    }
}
