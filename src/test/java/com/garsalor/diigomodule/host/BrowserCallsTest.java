/*
 * Drives the module the way the browser host calls it and checks what each call leads to: the
 * screen a page button opens, the copied-link check and its infobar, saving the current page, the
 * app-menu sign-in panel and user header, and the page scripts. RecordingTab plays the host tab
 * and keeps every launch as an Intent with an explicit component, so a test can read which screen
 * was asked for. inflated and withId build the module's custom views the way the host's layout
 * inflater would. Before signIn, page buttons are expected to lead to SigninActivity; after it,
 * each leads to its own screen.
 */
package com.garsalor.diigomodule.host;

import static com.garsalor.diigomodule.highlight.HighlightTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.ModuleTestBase;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.appmenu.DAppMenuUserInfoHeader;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.settings.SettingsActivity;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.GarsalorModule.JSHelper;
import org.chromium.chrome.browser.GarsalorModule.JSInterface;
import org.chromium.chrome.browser.GarsalorModule.appmenu.DAppMenuSignUI;
import org.chromium.chrome.browser.GarsalorModule.infobar.CopyLinkInfoBar;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.chrome.browser.appmenu.AppMenu;
import org.chromium.chrome.browser.infobar.InfoBarLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The browser's calls into the module, each as the host makes it. */
public class BrowserCallsTest extends ModuleTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part of one tab: it records the module screens the tab is asked to open. */
    static class RecordingTab implements JSInterface.JSTabInterface {
        /**
         * Launches in the order they were asked for; last() reads the final one and throws
         * IndexOutOfBoundsException if nothing was launched.
         */
        final List<Intent> opened = new ArrayList<>();

        /**
         * No host activity exists in these tests; apart from the two launch methods, every
         * callback does nothing or returns a fixed value.
         */
        @Override public ChromeActivity getChromeActivity() { return null; }
        @Override public void evaluateJs(String script) { }
        @Override public void handleStickNote(String annID) { }
        @Override public void launchGarsalorViewBy(Intent intent, Class<?> cls) {
            // The copy keeps the caller's extras, such as the title the edit screen later shows,
            // and gives the intent an explicit class against the application context.
            opened.add(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), cls));
        }
        @Override public void launchGarsalorView(Class<?> cls) {
            opened.add(new Intent(RuntimeEnvironment.getApplication(), cls));
        }
        /**
         * A fixed URL and title, the same pair the first test passes to saveToGarsalor.
         */
        @Override public String getVisibleUrl() { return "https://page.example/"; }
        @Override public void updateTab(String id, String garsalorStatus) { }
        @Override public boolean getGarsalorStatus() { return false; }
        @Override public void updateTabGarsalorSatus(boolean garsalorStatus) { }
        @Override public String getTitle() { return "Page"; }
        @Override public void updateAnnotationsCount(int size) { }
        @Override public void scroll2View(String id) { }

        String last() {
            return opened.get(opened.size() - 1).getComponent().getClassName();
        }
    }

    /** The host's layout inflater hands the module's view its children, then ends its inflation. */
    private static <T extends ViewGroup> T inflated(T view, View... children) {
        for (View child : children) {
            view.addView(child);
        }
        // onFinishInflate is protected, so it is called by reflection. It runs only after the
        // children are added, so a view that looks up its children by id at this point finds them.
        ReflectionHelpers.callInstanceMethod(view, "onFinishInflate");
        return view;
    }

    private static <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    @Test
    public void pageButtonsOpenSignInUntilSignedInThenTheirScreens() throws Exception {
        // The JSInterface gets no activity, only the recording tab.
        RecordingTab tab = new RecordingTab();
        JSInterface page = new JSInterface(null, tab);
        page.tapGarsalorLogo();
        page.saveToGarsalor("https://page.example/", "Page");
        page.openSettingUI();
        // Each launch from the three taps made while signed out must target SigninActivity.
        for (Intent opened : tab.opened) {
            assertEquals(SigninActivity.class.getName(), opened.getComponent().getClassName());
        }
        // Three launches are already recorded (indices 0 to 2), so this login request is at index
        // 3.
        page.launchLogin(true);
        SigninActivity google = Robolectric.buildActivity(SigninActivity.class, tab.opened.get(3)).setup().get();
        assertTrue(google.findViewById(R.id.googleBtn) != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no Play services here: the code's message

        // Once a user is signed in, each of the same calls must open its own screen, checked with
        // last() right after the call.
        signIn("browser01");
        page.tapGarsalorLogo();
        assertEquals(MainActivity.class.getName(), tab.last());
        page.openSettingUI();
        assertEquals(SettingsActivity.class.getName(), tab.last());
        page.saveToGarsalor("https://page.example/", "Page");
        assertEquals(EditInfoActivity.class.getName(), tab.last());
        // The edit screen is built from the recorded intent, so it gets the extras saveToGarsalor
        // put there and must show "Page" as its title.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, tab.opened.get(tab.opened.size() - 1))
                .setup().get();
        assertEquals("Page", ((EditText) edit.findViewById(com.garsalor.diigomodule.R.id.title_et)).getText().toString());
    }

    @Test
    public void copiedLinkIsOfferedOnceAndItsInfobarSavesIt() throws Exception {
        signIn("browser02");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = TestEnv.page("/copied", "<html><head><title>Copied</title></head></html>");
        // The link sits inside other words, so getCopyLink has to pick the URL out of the clip
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "read " + copied + " later"));
        String link = GarsalorServiceimpl.getInstance().getCopyLink();
        assertEquals(copied, link);
        // A second call returns null, so the same clip is offered only once.
        assertNull(GarsalorServiceimpl.getInstance().getCopyLink());

        InfoBarLayout layout = new InfoBarLayout(app);
        // createContent fills the layout. The test expects child 1 to be the link text and child 2
        // the save button.
        CopyLinkInfoBar.show(R.drawable.ic_default_avatar, link, "Save to Garsalor", "No").createContent(layout);
        assertEquals(link, ((TextView) layout.getChildAt(1)).getText().toString());
        layout.getChildAt(2).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The save reaches the server in the background, so the test polls until the item appears.
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("browser02", link) != null);
    }

    @Test
    public void savelinkSavesTheCurrentPageUnderItsTitle() throws Exception {
        signIn("browser03");
        String url = TestEnv.page("/current", "<html><head><title>Current page</title></head></html>");
        // Only the URL is passed; the title checked below is the one in the page's title tag.
        GarsalorServiceimpl.getInstance().savelink(url);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("browser03", url) != null);
        assertEquals("Current page", TestEnv.server().itemByUrl("browser03", url).get("title").getAsString());
    }

    @Test
    public void appMenuSignPanelAndUserHeader() throws Exception {
        ChromeActivity browser = Robolectric.buildActivity(ChromeActivity.class).setup().get();
        DAppMenuSignUI panel = inflated(new DAppMenuSignUI(browser, null),
                withId(new Button(browser), R.id.d_sigin), withId(new Button(browser), R.id.d_sigup_google));
        AppMenu menu = new AppMenu(panel);
        // The menu is shown first so the test can check that the Google sign-up click closes it.
        menu.showAtLocation(browser.getWindow().getDecorView(), 0, 0, 0);
        panel.initialize(browser, menu);
        panel.findViewById(R.id.d_sigup_google).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen must be told, through the tagGoogle extra, to use Google sign-in.
        assertTrue(next.getBooleanExtra("tagGoogle", false));
        assertTrue(!menu.isShowing());

        signIn("browser04");
        // The header is inflated after sign-in and must show the signed-in user's display name and
        // email.
        DAppMenuUserInfoHeader header = inflated(new DAppMenuUserInfoHeader(browser),
                withId(new ImageView(browser), R.id.d_avatar), withId(new TextView(browser), R.id.d_user_name),
                withId(new TextView(browser), R.id.d_email));
        assertEquals("Browser04", ((TextView) header.findViewById(R.id.d_user_name)).getText().toString());
        assertEquals("browser04@example.com", ((TextView) header.findViewById(R.id.d_email)).getText().toString());
    }

    @Test
    public void pageScriptsAreLoadedForInjectionAndTheirToastShows() {
        // The injected scripts are loaded as strings; each must contain a marker of its content.
        assertTrue(JSHelper.jquery.contains("jQuery"));
        assertTrue(JSHelper.highNative.contains("window.Garsalor.HighlighterApp"));
        new JSInterface(null, new RecordingTab()).toast("Select some text first");
        assertEquals("Select some text first", ShadowToast.getTextOfLatestToast());
    }
}
