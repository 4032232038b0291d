/*
 * Robolectric tests for AnnotationActionActivity, the screen that receives content other apps
 * share. A PDF sent as ACTION_SEND with a file stream hides the annotate button and asks for
 * storage read permission. Once that is granted, the screen shows its content, uploads the file as
 * a "pdf" item titled from the file name, keeps a local copy, and finishes. A shared page title
 * and url first send a signed-out user to sign-in. After sign-in, the same intent offers an
 * annotate button that opens the url in the browser's custom tab and closes the screen.
 */
package com.garsalor.diigomodule.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.highlight.HighlightTestSupport;
import com.garsalor.diigomodule.ui.editPage.AnnotationActionActivity;
import com.google.gson.JsonObject;

import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A PDF or a page shared to the module from another app. */
public class SharedPdfJobsTest extends HighlightTestSupport {

    /**
     * Small PDF used by both PDF test classes. Uploads and downloads are compared with it byte for
     * byte.
     */
    static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes();

    @Test
    public void sharedPdfIsCopiedAndUploadedOnceReadingIsAllowed() throws Exception {
        signIn("sharepdf1");
        // The file name contains a literal "%20". The saved title is "field notes.pdf", so the
        // name is percent-decoded once.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "field%20notes.pdf");
        Files.write(shared.toPath(), PDF);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), AnnotationActionActivity.class);
        AnnotationActionActivity activity = Robolectric.buildActivity(AnnotationActionActivity.class, send).setup().get();
        // For a shared PDF, the annotate button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.annotate_btn).getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 is answered as if the user granted the permission. The content view
        // becomes visible only after this answer.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_view).getVisibility());

        // Exactly one new link is expected for the user, so the upload is not repeated.
        TestEnv.waitFor(() -> TestEnv.server().linkIds("sharepdf1").size() == 1);
        int linkId = TestEnv.server().linkIds("sharepdf1").get(0);
        // The file bytes reach the server apart from the item record, so the test waits for them
        // before reading the item.
        TestEnv.waitFor(() -> TestEnv.server().fileBytes(linkId) != null);
        JsonObject saved = TestEnv.server().item(linkId);
        assertEquals("pdf", saved.get("item_type").getAsString());
        assertEquals("field notes.pdf", saved.get("title").getAsString());
        assertArrayEquals(PDF, TestEnv.server().fileBytes(linkId));
        Item local = data().itemDataSource.loadLocalItem(saved.get("url").getAsString());
        // The local item's prepareuploadpath points at a copy that holds the same bytes.
        assertArrayEquals(PDF, Files.readAllBytes(new File(local.getPrepareuploadpath()).toPath()));
        // The screen finishes only after posted work due within two seconds has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedPdfWhoseNameHasAPlusAndAPercentSignKeepsItsName() throws Exception {
        signIn("sharepdf3");
        // A plus sign and a percent sign not followed by hex digits must both survive decoding,
        // giving back "C++ 100% sure.pdf" unchanged.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "C++ 100% sure.pdf");
        Files.write(shared.toPath(), PDF);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), AnnotationActionActivity.class);
        AnnotationActionActivity activity = Robolectric.buildActivity(AnnotationActionActivity.class, send).setup().get();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        TestEnv.waitFor(() -> TestEnv.server().linkIds("sharepdf3").size() == 1);
        JsonObject saved = TestEnv.server().item(TestEnv.server().linkIds("sharepdf3").get(0));
        assertEquals("C++ 100% sure.pdf", saved.get("title").getAsString());
    }

    @Test
    public void sharedPageOffersToAnnotateItInTheBrowserOnceSignedIn() throws Exception {
        Intent page = AnnotationActionActivity.newIntent(RuntimeEnvironment.getApplication(), "Quiet rivers", "https://rivers.example/");
        // While signed out, the screen finishes at once, and sign-in is started from the
        // application context.
        assertTrue(Robolectric.buildActivity(AnnotationActionActivity.class, page).setup().get().isFinishing());
        assertEquals(SigninActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        signIn("sharepdf2");
        // The same intent is reused after sign-in, and this time the annotate button is shown.
        AnnotationActionActivity activity = Robolectric.buildActivity(AnnotationActionActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.annotate_btn).getVisibility());
        activity.findViewById(R.id.annotate_btn).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://rivers.example/", open.getDataString());
        // Annotating opens the shared url with ACTION_VIEW in the browser's custom tab activity.
        assertEquals("org.chromium.chrome.browser.customtabs.CustomTabActivity", open.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
