package com.garsalor.diigomodule;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.database.Repository;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.facebook.internal.FacebookInitProvider;

import org.chromium.base.ObserverList;
import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tree B's tests: the module under the host stand-in's Application (never beside tree A's Garsalor),
 * against the server stand-in. GarsalorServiceimpl and Repository are process singletons; each test
 * gets a new Application, so the host's start is made anew for it, as a new browser process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChromeApplication.class)
public abstract class ModuleTestBase {

    @Before
    public void freshRepository() {
        TestEnv.server();
        // The system starts the manifest's providers with the application; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.garsalor.android.FacebookInitProvider");
        System.setProperty("garsalor.resources", TestEnv.server().baseUrl()); // avatars: the stand-in has none
        Class<?> holder = ReflectionHelpers.loadClass(Repository.class.getClassLoader(),
                Repository.class.getName() + "$InstanceHolder");
        ReflectionHelpers.setStaticField(holder, "INSTANCE", ReflectionHelpers.callConstructor(Repository.class));
    }

    @After
    public void forgetService() throws InterruptedException {
        // Jobs still running would act for the next test's user.
        TestEnv.finishJobs(GarsalorServiceimpl.getInstance().getJobManager());
        TestEnv.freshEventBus();
        ReflectionHelpers.setField(GarsalorServiceimpl.getInstance(), "mContext", null);
        ReflectionHelpers.setField(GarsalorServiceimpl.getInstance(), "userInfo", null);
        ReflectionHelpers.setField(GarsalorServiceimpl.getInstance(), "garsalorStatusObservers", new ObserverList<Object>());
        ReflectionHelpers.setStaticField(GarsalorServiceimpl.class, "device", null);
    }
}
