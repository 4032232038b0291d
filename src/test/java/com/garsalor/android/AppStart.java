package com.garsalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garsalor.android.ui.login.LaunchActivity;
import com.garsalor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start of the standalone app (not part of the test run): the server stand-in, then
 * LaunchActivity as the launcher starts it; prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer server = TestEnv.server();
        System.out.println("server stand-in: " + server.apiUrl());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        // Runs the main looper's tasks that fall due within the next second, so a start that
        // LaunchActivity posts with a delay happens before the next intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Passing the intent gives the second screen its extras; if LaunchActivity started
        // nothing, next is null and classOf fails.
        screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        System.out.println("screen: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
