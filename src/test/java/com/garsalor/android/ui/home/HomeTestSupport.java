package com.garsalor.android.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.library.LibraryContract;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Item;
import com.garsalor.rest.service.ItemService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A signed-in user, another client of the same user on the server, and the home screen. */
public abstract class HomeTestSupport extends AppTestBase {

    /** The avatar host of the header: the server stand-in (it has no avatars, the placeholder shows). */
    @Before
    public void localResources() {
        System.setProperty("garsalor.resources", TestEnv.server().baseUrl());
    }

    /** Creates an item from the other client; returns its link id. */
    protected static int add(Device other, String url, String title, String type, int readed) {
        Item item = new Item();
        item.url = url;
        item.title = title;
        item.item_type = type;
        item.mode = 0;
        item.readed = readed;
        item.tags = "news";
        return ItemService.createBookmark(other, item).link_id;
    }

    /** Screens started by the test; closed after it, as their events would reach the next test's screens. */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    protected ActivityController<MainActivity> startMainController(boolean firstLogin) {
        Intent intent = new Intent(Garsalor.getInstance(), MainActivity.class).putExtra(MainActivity.ARGS_FIRST_LOGIN, firstLogin);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    protected MainActivity startMain(boolean firstLogin) {
        return startMainController(firstLogin).get();
    }

    /** Lets the main looper's clock run on (delayed posts: drawer swaps, dialogs, timers). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Jobs added and not yet done or given up; jobs added since the last jobsDone(). */
    private static final AtomicInteger pendingJobs = new AtomicInteger();
    private static final AtomicInteger addedJobs = new AtomicInteger();

    /** Commands the server received before this test (it serves every test of the run). */
    private static int commandsBefore;

    /** How often the server received the command during this test. */
    protected static int sent(String command) {
        List<String> all = TestEnv.server().commands();
        return Collections.frequency(all.subList(commandsBefore, all.size()), command);
    }

    @Before
    public void countJobs() {
        commandsBefore = TestEnv.server().commands().size();
        pendingJobs.set(0);
        addedJobs.set(0);
        Garsalor.getInstance().getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobAdded(Job job) {
                pendingJobs.incrementAndGet();
                addedJobs.incrementAndGet();
            }

            @Override
            public void onDone(Job job) { // run to success or given up
                pendingJobs.decrementAndGet();
            }
        });
    }

    /** Waits for the jobs the last steps added (they reach the queue in the background) to run to their end. */
    protected static void jobsDone() throws Exception {
        do { // a job may add the next one as it ends
            TestEnv.waitFor(() -> addedJobs.get() > 0 && pendingJobs.get() == 0);
            Thread.sleep(300);
        } while (pendingJobs.get() != 0);
        addedJobs.set(0);
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The rows the shown list holds. */
    protected static List<dao.Item> rows(MainActivity activity) {
        LibraryContract.Presenter presenter = ReflectionHelpers.getField(shown(activity), "mPresenter");
        return presenter.getLibraries();
    }

    protected static dao.Item local(String url) {
        return Garsalor.getInstance().getDaoSession().getItemDao().load(url);
    }

    /** Each test has its own Application: its screens close and its job queue stops with the test. */
    @After
    public void stopJobs() {
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        Garsalor.getInstance().getJobManager().stop();
    }
}
