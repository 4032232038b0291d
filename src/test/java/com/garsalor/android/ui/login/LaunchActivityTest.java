/*
 * Checks where the launch screen sends the user. Each test builds LaunchActivity and lets the main
 * looper run for a second so the screen can finish. It then reads the next started intent. With no
 * stored login the screen opens SignInOrUpActivity. Once a LoginUser has been saved, it opens
 * MainActivity, and the test then looks for that screen's drawer and its library list.
 */
package com.garsalor.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.AppTestBase;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.login.model.LoginUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LaunchActivityTest extends AppTestBase {

    private Intent launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Idling the main looper for one second runs the work that setup posted, so the routing
        // has already happened when isFinishing is checked and the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutUserOpensSignInOrUp() {
        Garsalor app = (Garsalor) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDaoSession());
        assertNotNull(app.getJobManager());
        Intent next = launch();
        assertEquals(SignInOrUpActivity.class.getName(), next.getComponent().getClassName());
        SignInOrUpActivity screen = Robolectric.buildActivity(SignInOrUpActivity.class, next).setup().get();
        assertNotNull(screen.findViewById(R.id.signinView));
    }

    @Test
    public void withStoredUserOpensMainWithDrawerAndLibrary() throws Exception {
        TestEnv.server().addUser("launcher1", "launcher1@example.com", "secret1");
        // Saving a LoginUser that carries the server's id for this account is the only difference
        // from the first test, and it is what turns the route toward MainActivity.
        new LoginUser("launcher1", "launcher1@example.com", TestEnv.server().userId("launcher1"), "none", null).trySaveLogUser();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // The library list is polled with waitFor rather than asserted at once, because it shows
        // up only after the main screen's later work.
        TestEnv.waitFor(() -> main.findViewById(R.id.library_rv) instanceof RecyclerView);
    }
}
