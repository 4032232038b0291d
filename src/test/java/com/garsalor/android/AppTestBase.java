package com.garsalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tree A's tests: the Application Garsalor of the manifest, one per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @After
    public void endTest() throws Exception {
        // Jobs still running would reach the next test's Application: the job manager stops and its
        // consumers finish first (a finishing job may still post to the main thread).
        // (the queue answers that wait on its callback thread, which a callback starts).
        JobManager jobs = Garsalor.getInstance().getJobManager();
        jobs.addCallback(new JobManagerCallbackAdapter());
        Thread stop = new Thread(jobs::stopAndWaitUntilConsumersAreFinished);
        stop.start();
        while (stop.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            stop.join(20);
        }
        TestEnv.forgetDataManager();
    }
}
