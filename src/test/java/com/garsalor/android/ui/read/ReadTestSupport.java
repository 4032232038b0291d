package com.garsalor.android.ui.read;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.android.data.Repository;
import com.garsalor.rest.service.ItemService;
import com.google.gson.JsonArray;

import dao.Item;

import java.nio.ByteBuffer;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Shared steps of the reading tests: items saved through the app's own paths, the reader's page and bridge. */
public abstract class ReadTestSupport extends AppTestBase {

    public static final String ARTICLE = "<html><head><title>Quiet rivers</title></head><body><nav>Site menu</nav>"
            + "<article><p>Rivers run quietly to the sea.</p><p>The sea is never full.</p></article></body></html>";

    /** Each test has its own Application: the job queue of this one stops with the test. */
    @After
    public void stopJobs() {
        Garsalor.getInstance().getJobManager().stop();
    }

    public static Repository data() {
        return Garsalor.getInstance().getDataManager();
    }

    /** Saves an item as the app does (local row, then AddItemJob) and waits for its server link id. */
    public static Item save(String url, String title, String type, String path) throws Exception {
        data().itemDataSource.addItem(url, title, type, path);
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(url).getLink_id() > 0);
        return data().itemDataSource.loadLocalItem(url);
    }

    /** A file another client of the user uploaded (create_file, unread), brought in by the app's sync. */
    public static Item synced(String url, String type, String name, String contentType, byte[] bytes) throws Exception {
        com.garsalor.rest.model.Item file = new com.garsalor.rest.model.Item();
        file.url = url;
        file.item_type = type;
        file.title = name;
        file.readed = 0;
        ItemService.createFile(Garsalor.getInstance().getDevice(), file, name, contentType, ByteBuffer.wrap(bytes));
        Thread.sleep(1100); // the sync of TestEnv.signIn holds the one-second slot of newSyncAction
        data().syncDataSource.newSyncAction();
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(url) != null);
        return data().itemDataSource.loadLocalItem(url);
    }

    public static JsonArray serverAnnotations(int linkId) {
        return TestEnv.server().item(linkId).getAsJsonArray("annotations");
    }

    public static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.read_webview));
    }

    /** The bridge object the page's script reaches as window.GarsalorJava. */
    public static ReaderBridge page(Activity activity) {
        return (ReaderBridge) web(activity).getJavascriptInterface("GarsalorJava");
    }

    /** The page highlighter's answer to highlightSelection in a web page. */
    public static String highlight(String id, String content, String color, int top) {
        return "{\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"type\":0,\"extra\":{\"color\":\"" + color
                + "\",\"top\":" + top + ",\"index\":0}}";
    }

    /** The last url (a javascript: call or a page) the reader loaded, once its posted calls have run. */
    public static String lastScript(Activity activity) {
        ShadowLooper.idleMainLooper();
        return web(activity).getLastLoadedUrl();
    }
}
