/*
 * Hosts the sign-in screens in one frame and starts with either the Google sign-in fragment or the
 * default account fragment, as the intent asks. It closes itself when the shared service reports a
 * login on resume. It also closes when back is pressed with only the first fragment left.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ApplicationLifetime;

public class SigninActivity extends AppCompatActivity {

    /**
     * Sets only the "tagGoogle" extra; no component is set here, so the intent has no target until
     * the caller adds one.
     */
    public static Intent newIntent(Boolean aBoolean) {
        Intent intent = new Intent();
        intent.putExtra("tagGoogle", aBoolean);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);
        // On recreation the fragment manager restores the fragments itself, so adding one again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        // The "tagGoogle" extra asks for the Google sign-in, which DSignUpOrInFragment starts at once.
        Fragment uifragment=getIntent().getBooleanExtra("tagGoogle",false)
                ? DSignUpOrInFragment.newInstance(true) : new DSignUIFragment();
        FragmentManager manager= getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=manager.beginTransaction();
        fragmentTransaction.add(R.id.frame_content,uifragment);
        // 这个方法是，用户点击返回键是，会自动退一层topic
        fragmentTransaction.addToBackStack("inAndUp");
        fragmentTransaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes as soon as a login is in place, so a user who is already logged in does not stay
        // on this screen.
        if(GarsalorServiceimpl.getInstance().isLoginGarsalor()){
            finish();
        }
    }
    private void restartChrome(){
        ApplicationLifetime.terminate(true);

    }

    @Override
    public void onBackPressed() {
        // The first fragment is on the back stack too, so popping it would leave an empty frame;
        // with one entry left the activity finishes instead.
        if(getSupportFragmentManager().getBackStackEntryCount()==1) {
            finish();
        }else{
            super.onBackPressed();
        }
    }
}
