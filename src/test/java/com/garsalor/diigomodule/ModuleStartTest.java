/*
 * Checks the module's start under the host Application. After the base setup, the service already
 * has its database, its job manager and an initialised JSHelper. A bookmark is then created by
 * another client for a user whose id and token are written to the "user" preferences. After
 * forgetService clears the service and app.onCreate runs the start again, that bookmark must
 * appear in the module's ItemDao with its title.
 */
package com.garsalor.diigomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.library.LibraryTestSupport;

import org.chromium.chrome.browser.GarsalorModule.JSHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModuleStartTest extends ModuleTestBase {

    @Test
    public void hostStartOpensModuleAndSyncsTheCachedUsersItems() throws Exception {
        GarsalorServiceimpl service = GarsalorServiceimpl.getInstance();
        // These checks rely only on the start-up that the base class's test Application has
        // already run.
        assertNotNull(service.getDaoSession());
        assertNotNull(service.getJobManager());
        assertTrue(JSHelper.isInit());

        // Another device saves a bookmark for a user this browser has cached.
        Device other = LibraryTestSupport.otherClient("hoststart1");
        Item bookmark = new Item();
        bookmark.url = TestEnv.server().baseUrl() + "page/synced";
        bookmark.title = "Synced page";
        bookmark.item_type = "bookmark";
        assertEquals("CODE_OK", ItemService.createBookmark(other, bookmark).code);
        Application app = RuntimeEnvironment.getApplication();
        // Only the id, token and username are cached, which is all the restart has to find the
        // user by.
        app.getSharedPreferences("user", 0).edit().putInt("userid", other.user_id)
                .putString("accesstoken", other.access_token).putString("username", "hoststart1").commit();

        // The browser starts again: the module syncs the cached user's items into its database.
        forgetService();
        app.onCreate();
        // The sync runs in the background, so the item is polled for in ItemDao by its URL key.
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().load(bookmark.url) != null);
        assertEquals("Synced page", GarsalorServiceimpl.getInstance().getDaoSession().getItemDao().load(bookmark.url).getTitle());
    }
}
