package com.garsalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsalor.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The server stand-in shared by the tests of one sandbox, and a wait that keeps the main looper running. */
public final class TestEnv {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start().setSystemProperties();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /**
     * Each test builds a new Application, but Garsalor keeps its Repository (and the DAOs its data
     * sources hold) in a static field, as one process does once: dropped here after each test.
     */
    public static void forgetDataManager() throws Exception {
        Field field = Garsalor.class.getDeclaredField("mDataManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
