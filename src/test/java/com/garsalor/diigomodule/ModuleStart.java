package com.garsalor.diigomodule;

import android.app.Activity;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.home.MainActivity;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.AccessToken;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.UserService;

import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start of the browser module (not part of the test run): the server stand-in, the
 * host stand-in's Application (setContext, setHandleChrome, JSHelper.init), then the module's
 * sign-in screen and its library, printing each screen it opens.
 */
public class ModuleStart extends ModuleTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + TestEnv.server().apiUrl());
        System.out.println("module database open: " + (GarsalorServiceimpl.getInstance().getDaoSession() != null));
        Activity signIn = Robolectric.buildActivity(SigninActivity.class, SigninActivity.newIntent(false)).setup().get();
        System.out.println("screen: " + signIn.getClass().getName());
        // Signed in as the module's sign-in does (user cached, service told), the library opens.
        TestEnv.server().addUser("reader", "reader@example.com", "reader-pw");
        AccessToken token = UserService.login(new Device(), "reader", "reader-pw");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putInt("userid", token.user_id)
                .putString("accesstoken", token.access_token).putString("username", "reader")
                .putString("email", "reader@example.com").commit();
        GarsalorServiceimpl.getInstance().updateUserInfo("reader", "reader@example.com", token.user_id, token.access_token);
        Activity library = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen: " + library.getClass().getName());
    }
}
