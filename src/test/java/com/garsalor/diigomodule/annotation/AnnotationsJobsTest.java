/*
 * Tests the screen that lists an item's annotations. open stores, for a new user, one saved item
 * and two added annotations with different top positions, signs in, waits for the item locally,
 * and opens AnnotationsActivity until three rows show. act long-presses a row and triggers an
 * action on the action mode reached by reflection through the field modeBack. The tests cover
 * sorting and copying, sharing through SharePlatformDialog (to the system chooser, Facebook, and
 * the packages installed with installApp), and deletion checked on the server, followed by the
 * edit-tags menu. share waits for the dialog, because it shows asynchronously.
 */
package com.garsalor.diigomodule.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.widget.TextView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.SharePlatformDialog;
import com.garsalor.diigomodule.highlight.HighlightTestSupport;
import com.garsalor.diigomodule.ui.annotation.AnnotationsActivity;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The annotations list of an item, its action mode and the share dialog. The WeChat library's
 * classes carry no stack map frames (a JVM refuses them, Android does not): Robolectric rewrites them.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class AnnotationsJobsTest extends HighlightTestSupport {

    /**
     * Each test adds its own suffix to this URL and uses its own user, so server data from one
     * test never meets another's.
     */
    private static final String PAGE = "https://rivers.example/list";

    private AnnotationsActivity open(String user, String url) throws Exception {
        // The annotations are made in reverse order of their top values (300, 120, 45). The list
        // must come out sorted by top: g1, g2, g3.
        savedElsewhere(user, url, "g3", "Last text", "{\"color\":\"green\",\"top\":300}");
        annotatedElsewhere(user, url, "g2", "Later <i>text</i>", "{\"color\":\"yellow\",\"top\":120}");
        annotatedElsewhere(user, url, "g1", "Earlier text", "{\"color\":\"pink\",\"top\":45}");
        signIn(user);
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(url) != null);
        AnnotationsActivity list = Robolectric.buildActivity(AnnotationsActivity.class,
                AnnotationsActivity.newIntent(RuntimeEnvironment.getApplication(), url, 1)).setup().get();
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        // The adapter is attached and its rows drawn only after loading, so both are polled for.
        TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        return list;
    }

    private static String text(AnnotationsActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        // Reads the on-screen child at that index, not the adapter position; the two match while
        // all the rows are visible, as they are with three rows here.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.item_annotation_tv)).getText().toString();
    }

    /** Long-presses a row, then picks an action of the selection's action mode. */
    private static void act(AnnotationsActivity list, int position, int action) {
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        rows.getChildAt(position).performLongClick();
        // The action mode is taken from the activity's modeBack object, and its menu action is
        // invoked by id without a visible toolbar.
        ActionMode mode = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "modeBack"), "mode");
        mode.getMenu().performIdentifierAction(action, 0);
    }

    @Test
    public void listIsSortedAndSelectionIsCopied() throws Exception {
        AnnotationsActivity list = open("annlist1", PAGE + "/1");
        assertEquals("Earlier text", text(list, 0));
        // The <i> markup of g2 is dropped from the shown text.
        assertEquals("Later text", text(list, 1));
        assertEquals("Last text", text(list, 2));
        act(list, 1, R.id.menu_copy);
        // Copying the one selected row puts its text on the clipboard followed by a newline.
        assertEquals("Later text\n", ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** WeChat's public signing certificate: the WeChat library sends only to an app signed with it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private static Dialog share(AnnotationsActivity list, int position) throws Exception {
        act(list, position, R.id.menu_share);
        // The dialog opens asynchronously, so the wait requires the latest dialog to be a showing
        // SharePlatformDialog.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SharePlatformDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void selectionIsSharedThroughTheSystemChooserAndFacebook() throws Exception {
        // Only this mail package is installed, so the chooser has a target; neither
        // com.twitter.android nor com.tencent.mm is installed, so those buttons are GONE.
        installApp("com.example.mail", "0102");
        AnnotationsActivity list = open("annlist2", PAGE + "/2");
        Dialog dialog = share(list, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.share_tw).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_wx).getVisibility());
        dialog.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getPackage());
        // The shared text is the annotation, a newline, a space, then the page URL.
        assertEquals("Later text\n " + PAGE + "/2", mail.getStringExtra(Intent.EXTRA_TEXT));

        // INTERNET is granted before the Facebook button is pressed, which then starts
        // FacebookActivity with a feed action whose link parameter is the page URL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        share(list, 1).findViewById(R.id.share_fb).performClick();
        Intent facebook = shadowOf(list).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("feed", facebook.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        assertEquals(PAGE + "/2", facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    @Test
    public void selectionIsSharedToTwitterAndWeChatWhenInstalled() throws Exception {
        installApp("com.twitter.android", "0102");
        // With both packages installed, both buttons are shown. The dialog is requested again
        // before the second pick so that a showing dialog is used.
        installApp("com.tencent.mm", WECHAT_CERT);
        AnnotationsActivity list = open("annlist3", PAGE + "/3");
        Dialog dialog = share(list, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_tw).getVisibility());
        dialog.findViewById(R.id.share_tw).performClick();
        Intent tweet = shadowOf(list).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("Earlier text\n " + PAGE + "/3", tweet.getStringExtra(Intent.EXTRA_TEXT));

        share(list, 0).findViewById(R.id.share_wx).performClick();
        Intent weChat = shadowOf(list).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        // The WeChat intent carries the same text form in the _wxtextobject_text extra.
        assertEquals("Earlier text\n " + PAGE + "/3", weChat.getStringExtra("_wxtextobject_text"));
    }

    @Test
    public void selectionIsDeletedAndTheItemEdited() throws Exception {
        AnnotationsActivity list = open("annlist4", PAGE + "/4");
        // The link id is read before the delete so the server's annotation count can be checked
        // afterwards.
        int linkId = TestEnv.server().itemByUrl("annlist4", PAGE + "/4").get("link_id").getAsInt();
        act(list, 0, R.id.menu_delete);
        // Deleting asks for confirmation. Once it is confirmed, row 0 (Earlier text) is gone
        // locally and then on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        TestEnv.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Later text", text(list, 0));
        assertEquals("Last text", text(list, 1));
        TestEnv.waitFor(() -> serverAnnotations(linkId).size() == 2);

        // The toolbar's edit-tags item opens EditInfoActivity, passing the item's URL as ARGS_URL.
        shadowOf(list).clickMenuItem(R.id.action_edit_tags);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(PAGE + "/4", edit.getStringExtra("ARGS_URL"));
    }
}
