package com.garsalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.garsalor.stub.server.StubServer;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;

/** The server stand-in shared by the tests of one sandbox, and a wait that keeps the main looper running. */
public final class TestEnv {
    private static StubServer server;
    private static HttpServer pages;
    private static final Map<String, String> PAGES = new ConcurrentHashMap<String, String>();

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

    /** Serves the html at a local address (the web pages the app fetches); returns its url. */
    public static synchronized String page(String path, String html) throws Exception {
        if (pages == null) {
            pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            pages.createContext("/", exchange -> {
                String body = PAGES.get(exchange.getRequestURI().getPath());
                byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            pages.start();
        }
        PAGES.put(path, html);
        return "http://127.0.0.1:" + pages.getAddress().getPort() + path;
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

    /** Registers the user (password secret00) on the server stand-in unless known, and signs in as LoginPresenter does (login, load_user_info, then a sync). */
    public static void signIn(String name) {
        com.garsalor.rest.model.Device device = otherClient(name);
        com.garsalor.rest.model.User user = com.garsalor.rest.service.UserService.load_user_info(device);
        new com.garsalor.android.ui.login.model.LoginUser(user.name, user.email, user.user_id, device.access_token, null).trySaveLogUser();
        Garsalor.getInstance().getDataManager().syncDataSource.newSyncAction();
    }

    /** Another device of the user, registering the user (password secret00) when unknown. */
    public static com.garsalor.rest.model.Device otherClient(String name) {
        if (server().userId(name) == null) server().addUser(name, name + "@example.com", "secret00");
        com.garsalor.rest.model.Device device = com.garsalor.android.base.util.FileUtil.getLoginDevice();
        com.garsalor.rest.model.AccessToken token = com.garsalor.rest.service.UserService.login(device, name, "secret00");
        device.access_token = token.access_token;
        device.user_id = token.user_id;
        return device;
    }

    /**
     * Stops the job queue and lets its running jobs finish, so that none acts in the next test (the
     * queue answers that wait on its callback thread, which a callback starts; a finishing job may
     * still post to the main thread).
     */
    public static void finishJobs(JobManager jobs) throws InterruptedException {
        jobs.addCallback(new JobManagerCallbackAdapter());
        Thread stop = new Thread(jobs::stopAndWaitUntilConsumersAreFinished);
        stop.start();
        while (stop.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            stop.join(20);
        }
    }

    /**
     * Gives the next test a new default EventBus. Robolectric drops the main looper's messages between
     * tests, and a bus whose main-thread delivery was dropped so would wait for it for good.
     */
    public static void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Runs the main looper until the condition holds; fails after thirty seconds (a loaded machine is
     * slow). A condition that throws, say on a row or field not stored yet, is not met yet.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!met(condition, System.currentTimeMillis() > end)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean met(Callable<Boolean> condition, boolean last) throws Exception {
        try {
            return condition.call();
        } catch (RuntimeException e) {
            if (last) throw e;
            return false;
        }
    }
}
