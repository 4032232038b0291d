package com.garsalor.android;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tree A's tests: the Application Garsalor of the manifest, one per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @After
    public void endTest() throws Exception {
        // Jobs still running would reach the next test's Application.
        TestEnv.finishJobs(Garsalor.getInstance().getJobManager());
        TestEnv.forgetDataManager();
        TestEnv.freshEventBus();
    }
}
