/*
 * Tests what happens when another app shares text into EditInfoActivity, using a text/plain
 * ACTION_SEND intent built by share. When signed in, the first URL in the text is saved on the
 * test server with the title fetched from that page and filed into an outliner. Saving offers
 * AnnotationActionActivity, whose annotate button leads on to ReadActivity. When signed out, both
 * the share screen and the annotate offer send the user to sign-in. Text that holds no URL is
 * refused with a toast. TestEnv provides the sign-in, the served pages and the server's stored
 * items that the assertions read.
 */
package com.garsalor.android.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garsalor.android.AppTestBase;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.search.ServerItems;
import com.garsalor.android.ui.login.SignInActivity;
import com.garsalor.android.ui.login.SignInOrUpActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.google.gson.JsonObject;

import dao.Outliner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShareFromOtherAppsTest extends AppTestBase {


    /**
     * setup() runs the activity through its start-up lifecycle, so the shared text has already
     * been handled when the activity is returned.
     */
    private static EditInfoActivity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(EditInfoActivity.class, send).setup().get();
    }

    @Test
    public void savesTheSharedLinkWithItsTitleAndOffersToAnnotate() throws Exception {
        TestEnv.signIn("sender01");
        Outliner outliner = Garsalor.getInstance().getDataManager().outlinerDataSource.createOutliner("Inbox")
                .toBlocking().first();
        String page = TestEnv.page("/shared/article", "<html><head><title>Shared article</title></head><body>x</body></html>");
        // The text holds two URLs; the assertions below expect only the first one, the served
        // page, in the offer and on the server.
        final EditInfoActivity activity = share("Read this: " + page + " or http://example.com/second today");
        final EditText title = (EditText) activity.findViewById(R.id.title_et);
        // The title field is filled only after the page's title tag has been fetched, so the test
        // polls for it instead of reading it at once.
        TestEnv.waitFor(() -> "Shared article".equals(title.getText().toString()));
        assertTrue(((CheckBox) activity.findViewById(R.id.mode_checkbox)).isChecked());

        // an item still unknown to the server: the outliner share waits for create_bookmark
        EditInfoPresenter presenter = ReflectionHelpers.getField(activity, "mPresenter");
        // The outliner target can be chosen only once the presenter has loaded its list, which
        // holds just the one outliner created above.
        TestEnv.waitFor(() -> presenter.getOutlinerList().size() == 1);
        EditInfoActivityTest.choose(activity, R.id.share_to_outliner_textview);

        // One save both starts the annotate offer and posts the bookmark, so the intent is checked
        // at once while the server item is polled for.
        shadowOf(activity).clickMenuItem(R.id.save_bookmark_info);
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotationActionActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(page, offer.getStringExtra("url"));
        assertEquals("Shared article", offer.getStringExtra("title"));
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("sender01", page) != null);
        JsonObject saved = TestEnv.server().itemByUrl("sender01", page);
        assertEquals("Shared article", saved.get("title").getAsString());
        // With mode_checkbox left checked, as asserted earlier, the stored mode must be 2.
        assertEquals(2, saved.get("mode").getAsInt());
        int linkId = saved.get("link_id").getAsInt();
        // The outliner entry is added after the bookmark exists on the server, so it needs its own
        // wait before its outliner_id is compared.
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).getAsJsonObject("outliners").getAsJsonArray("outliners").size() == 1);
        assertEquals(outliner.getId().intValue(), TestEnv.server().item(linkId).getAsJsonObject("outliners")
                .getAsJsonArray("outliners").get(0).getAsJsonObject().get("outliner_id").getAsInt());

        AnnotationActionActivity annotate = Robolectric.buildActivity(AnnotationActionActivity.class, offer).setup().get();
        annotate.findViewById(R.id.annotate_btn).performClick();
        Intent read = shadowOf(annotate).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(page, read.getStringExtra(ReadActivity.ARGS_ITEM));
        // Masking the flags shows that the read intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((read.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void signedOutSharingGoesToSignIn() {
        // No user is signed in here, so the share screen starts SignInOrUpActivity instead of
        // saving anything.
        EditInfoActivity activity = share("http://example.com/x");
        assertEquals(SignInOrUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The offer is built straight from newIntent, which checks that a signed-out annotate
        // passes its url and title on to SignInActivity.
        Intent offer = AnnotationActionActivity.newIntent("Later page", "http://example.com/later");
        offer.setClass(Garsalor.getInstance(), AnnotationActionActivity.class);
        AnnotationActionActivity annotate = Robolectric.buildActivity(AnnotationActionActivity.class, offer).setup().get();
        annotate.findViewById(R.id.annotate_btn).performClick();
        Intent signIn = shadowOf(annotate).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("http://example.com/later", signIn.getStringExtra("url"));
        assertEquals("Later page", signIn.getStringExtra("title"));
    }

    @Test
    public void textWithoutALinkIsRefused() {
        TestEnv.signIn("sender02");
        // With no URL in the text, the activity shows the refusal toast and is already finishing
        // by the time setup returns.
        EditInfoActivity activity = share("just some words");
        assertEquals("you shared is not a url link", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
