/*
 * Shared setup for the highlight tests. RecordingTab stands in for the browser tab and records the
 * scripts, intents, screens, notes, saved state and count that JSInterface sends to it. Static
 * helpers sign a user in, seed server items and annotations through another client of the same
 * user, install a fake sharing app, and build the highlighter's JSON answer. highlightedTab signs
 * in by itself. annotatedElsewhere needs the item already on the server, which savedElsewhere
 * ensures by creating it first.
 */
package com.garsalor.diigomodule.highlight;

import static com.garsalor.diigomodule.library.LibraryTestSupport.otherClient;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.Repository;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.AnnotationService;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.google.gson.JsonArray;

import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.GarsalorModule.JSInterface;
import org.chromium.chrome.browser.GarsalorModule.signin.GarsalorSignPresenter;
import org.chromium.chrome.browser.tab.Tab;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Tree B's highlight, PDF and annotation tests: a signed-in browser, another client of the user, a recording tab. */
public abstract class HighlightTestSupport extends ModuleTestBase {

    /** The host's part of one tab: a page at url; records what the module sends back to it. */
    public static class RecordingTab implements JSInterface.JSTabInterface {
        /**
         * Each list keeps calls in arrival order; lastScript reads the end of scripts.
         */
        public final List<String> scripts = new ArrayList<>();
        public final List<Intent> intents = new ArrayList<>();
        public final List<Class<?>> screens = new ArrayList<>();
        public final List<String> stickNotes = new ArrayList<>();
        public ChromeActivity activity;
        public JSInterface page;
        /** The browser's own tab object, which the browser holds (the module keeps a weak reference). */
        public Tab browserTab;
        public String url;
        /**
         * Stays null until the module reports a status, so tests can wait for any report;
         * getGarsalorStatus treats null as false.
         */
        public Boolean saved;
        /**
         * -1 means no count has been reported yet, so a reported 0 can be told apart from none.
         */
        public int count = -1;

        public RecordingTab(String url) {
            this.url = url;
        }

        @Override public ChromeActivity getChromeActivity() { return activity; }
        @Override public void evaluateJs(String script) { scripts.add(script); }
        @Override public void handleStickNote(String annID) { stickNotes.add(annID); }
        @Override public void launchGarsalorViewBy(Intent intent, Class<?> cls) { intents.add(intent); screens.add(cls); }
        @Override public void launchGarsalorView(Class<?> cls) { screens.add(cls); }
        @Override public String getVisibleUrl() { return url; }
        /**
         * Left empty: no test observes these calls.
         */
        @Override public void updateTab(String id, String garsalorStatus) { }
        @Override public boolean getGarsalorStatus() { return Boolean.TRUE.equals(saved); }
        @Override public void updateTabGarsalorSatus(boolean garsalorStatus) { saved = garsalorStatus; }
        /**
         * This fixed title is what a save from the tab stores as the item's title, and
         * savedElsewhere uses the same one.
         */
        @Override public String getTitle() { return "Quiet rivers"; }
        @Override public void updateAnnotationsCount(int size) { count = size; }
        @Override public void scroll2View(String id) { }

        public String lastScript() {
            // Returns null when nothing has been evaluated, so waitFor(lastScript() != null) waits
            // for the first script.
            return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
        }
    }

    /** A signed-in tab of a ChromeActivity whose page has the saved highlight id ("Rivers <b>run</b>", yellow), known to the server. */
    public static RecordingTab highlightedTab(String user, String url, String id) throws Exception {
        signIn(user);
        RecordingTab tab = new RecordingTab(url);
        // A real, fully set-up ChromeActivity hosts the dialogs, fragments and clipboard that the
        // tests use.
        tab.activity = Robolectric.buildActivity(ChromeActivity.class).setup().get();
        tab.page = new JSInterface(null, tab);
        // Plays the page's answer to a selection with action annotation_add, placing the highlight
        // at top 40.
        tab.page.highlightSelectionCallback(highlight(id, "Rivers <b>run</b>", "yellow", 40), "annotation_add");
        // Requires a positive annId, not just a local row, so later colour changes, notes and
        // deletes act on a highlight the server knows.
        TestEnv.waitFor(() -> data().annotationDataSource.loadLocalAnnotation(id) != null
                && data().annotationDataSource.loadLocalAnnotation(id).getAnnId() > 0);
        return tab;
    }

    /** Makes an app that takes shared text installed, signed with cert. */
    public static void installApp(String pkg, String cert) {
        // Registers a package with the given signature and a SendActivity accepting ACTION_SEND
        // text/plain in the default category, so queries for share targets find it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.signatures = new Signature[]{new Signature(cert)};
        pm.installPackage(app);
        ComponentName sender = new ComponentName(pkg, pkg + ".SendActivity");
        pm.addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a fixed literal, but the exception is checked, so it is rethrown as
            // an AssertionError.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(sender, filter);
    }

    public static Repository data() {
        return Injection.provideDataRepository();
    }

    /** Registers the user (password secret00, as LibraryTestSupport.otherClient does) unless known and signs in through the module's sign-in presenter. */
    public static void signIn(String name) throws Exception {
        // Registers only unknown users, so signing in again with the same name works; the password
        // matches otherClient's.
        if (TestEnv.server().userId(name) == null) TestEnv.server().addUser(name, name + "@example.com", "secret00");
        new GarsalorSignPresenter(null).loginBy(name, "secret00", null);
        // Waits for the user's email as well, so the sign-in counts as complete only once the user
        // profile has loaded, not just the login call.
        TestEnv.waitFor(() -> GarsalorServiceimpl.getInstance().getUser() != null
                && GarsalorServiceimpl.getInstance().getUser().email != null);
    }

    /** Another client of the user saves url with one highlight; returns the item's link id. */
    public static int savedElsewhere(String name, String url, String md5, String content, String extra) {
        Device other = otherClient(name);
        Item item = new Item();
        item.url = url;
        item.title = "Quiet rivers";
        item.item_type = "bookmark";
        // Mode 0 on the item; the title matches RecordingTab's fixed title.
        item.mode = 0;
        int linkId = ItemService.createBookmark(other, item).link_id;
        // The annotation is added only after the item exists, because annotatedElsewhere looks the
        // item up by URL.
        annotatedElsewhere(name, url, md5, content, extra);
        return linkId;
    }

    /** Another client of the user highlights the item of url. */
    public static void annotatedElsewhere(String name, String url, String md5, String content, String extra) {
        Annotation annotation = new Annotation();
        // If the user has no item for url on the server, itemByUrl yields null and this line
        // throws.
        annotation.link_id = TestEnv.server().itemByUrl(name, url).get("link_id").getAsInt();
        annotation.ann_md5 = md5;
        annotation.content = content;
        annotation.extra = extra;
        AnnotationService.createAnnotation(otherClient(name), annotation);
    }

    public static JsonArray serverAnnotations(int linkId) {
        return TestEnv.server().item(linkId).getAsJsonArray("annotations");
    }

    /** The page highlighter's answer to highlightSelection (garsalorJs/highnative.js). */
    public static String highlight(String id, String content, String color, int top) {
        // Values are spliced in without escaping, so they must not contain quotes or backslashes;
        // highlight("a1","Rivers run","yellow",40) gives {"id":"a1","content":"Rivers
        // run","type":0,"extra":{"color":"yellow","top":40,"index":0}}.
        return "{\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"type\":0,\"extra\":{\"color\":\"" + color
                + "\",\"top\":" + top + ",\"index\":0}}";
    }
}
