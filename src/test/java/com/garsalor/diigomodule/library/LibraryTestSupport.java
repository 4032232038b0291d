package com.garsalor.diigomodule.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.birbit.android.jobqueue.JobManager;
import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.AccessToken;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.User;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.UserService;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.library.LibraryContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Tree B's library tests: a user signed in as the module's sign-in does, another client of the user, the library. */
public abstract class LibraryTestSupport extends ModuleTestBase {

    /**
     * Registers the user (password secret00) unless known; logs in, loads the profile, caches it, tells the service,
     * syncs, and waits until the sync has ended (it ends with the second tag refresh) and the tag table is rewritten.
     */
    public static void signIn(String name) throws Exception {
        int refreshes = Collections.frequency(TestEnv.server().commands(), "tag_cloud");
        Device device = otherClient(name);
        User user = UserService.load_user_info(device);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putInt("userid", user.user_id)
                .putString("accesstoken", device.access_token).putString("username", user.name)
                .putString("email", user.email).commit();
        GarsalorServiceimpl.getInstance().updateUserInfo(user.name, user.email, user.user_id, device.access_token);
        Injection.provideDataRepository().syncDataSource.newSyncAction();
        TestEnv.waitFor(() -> Collections.frequency(TestEnv.server().commands(), "tag_cloud") >= refreshes + 2);
        Thread.sleep(300);
    }

    /** Another device of the user (registered as signIn does when unknown). */
    public static Device otherClient(String name) {
        if (TestEnv.server().userId(name) == null) TestEnv.server().addUser(name, name + "@example.com", "secret00");
        Device device = new Device();
        AccessToken token = UserService.login(device, name, "secret00");
        device.access_token = token.access_token;
        device.user_id = token.user_id;
        return device;
    }

    /** Saves an item from the other client; returns its link id. */
    public static int add(Device other, String url, String title, String type, int readed, String tags) {
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item item =
                new com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item();
        item.url = url;
        item.title = title;
        item.item_type = type;
        item.mode = 0;
        item.readed = readed;
        item.tags = tags;
        return ItemService.createBookmark(other, item).link_id;
    }

    public static MainActivity startMain(boolean firstLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ARGS_FIRST_LOGIN, firstLogin);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Lets the main looper's clock run on (delayed posts). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the job queue is empty (asked off the main thread). */
    public static void jobsDone() throws Exception {
        final JobManager jobs = GarsalorServiceimpl.getInstance().getJobManager();
        ExecutorService asker = Executors.newSingleThreadExecutor();
        try {
            TestEnv.waitFor(() -> asker.submit(() -> jobs.count()).get() == 0);
        } finally {
            asker.shutdown();
        }
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The rows the shown library list holds. */
    public static List<Item> rows(MainActivity activity) {
        LibraryContract.Presenter presenter = ReflectionHelpers.getField(shown(activity), "mPresenter");
        return presenter.getLibraries();
    }

    public static Item local(String url) {
        return GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().load(url);
    }
}
