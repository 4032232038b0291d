/*
 * Checks that local highlight, note and item changes reach the test server through background
 * jobs, and that changes the server refuses are kept and sent again at the next start. highlight
 * builds an AnnotationBean the way the page's highlighter hands it over and adds it through the
 * repository; anns reads the server's annotations for an item. In the second test the service is
 * given a token the server rejects. The refused edits must be flagged with isJobCancel and the
 * deletion kept in the DeleteItem table. The test then rebuilds the service, the repository and
 * the application, and expects the sync to resend them.
 */
package com.garsalor.diigomodule.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.Repository;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.library.LibraryTestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackgroundJobsTest extends LibraryTestSupport {

    /**
     * Fetched on each call instead of kept in a field, because the second test calls
     * freshRepository partway through.
     */
    private static Repository data() {
        return Injection.provideDataRepository();
    }

    /** The annotations the server holds for the item. */
    private static JsonArray anns(int linkId) {
        return TestEnv.server().item(linkId).getAsJsonArray("annotations");
    }

    /** A highlight made on a page as the page's highlighter hands it over; returns its md5. */
    private static String highlight(String url, String md5, String words) {
        BookmarkInfo.AnnotationBean bean = new BookmarkInfo.AnnotationBean();
        // The id is the caller's md5, and addAnnotationWith must hand the same md5 back.
        // blockingFirst waits for that first value.
        bean.id = md5;
        bean.content = words;
        bean.type = 1;
        bean.extra = new JsonParser().parse("{\"color\":\"yellow\",\"top\":10}");
        return data().annotationDataSource.addAnnotationWith(bean, "A page", url).blockingFirst();
    }

    @Test
    public void aHighlightSavesThePageThenItsNoteAndItsRemovalReachTheServer() throws Exception {
        signIn("annotat1");
        // Waits for the jobs from sign-in to finish so they don't mix with the highlight's jobs.
        jobsDone();
        String md5 = highlight("http://example.com/highlighted", "md5-one", "important words");
        TestEnv.waitFor(() -> TestEnv.server().itemByUrl("annotat1", "http://example.com/highlighted") != null);
        // The page item is created on the server because of the highlight; its link_id is the key
        // for reading the annotations there.
        int linkId = TestEnv.server().itemByUrl("annotat1", "http://example.com/highlighted").get("link_id").getAsInt();
        TestEnv.waitFor(() -> anns(linkId).size() == 1);
        assertEquals("important words", anns(linkId).get(0).getAsJsonObject().get("content").getAsString());
        // The note is edited only after the local annotation has its server id.
        TestEnv.waitFor(() -> data().annotationDataSource.loadLocalAnnotation(md5).getAnnId() > 0);

        data().annotationDataSource.updateStickNote(md5, "remember this").blockingFirst();
        TestEnv.waitFor(() -> new JsonPrimitive("remember this").equals(anns(linkId).get(0).getAsJsonObject().get("inline_comment")));

        assertTrue(data().annotationDataSource.deleteAnnotation(md5));
        TestEnv.waitFor(() -> anns(linkId).size() == 0);
        // After the removal, the local item's annotation count must be back to 0.
        assertEquals(0, (int) data().itemDataSource.loadItemBy("http://example.com/highlighted").getAnn_count());
    }

    @Test
    public void changesRefusedByTheServerAreSentAgainAtTheNextStart() throws Exception {
        // Both items are created by another client before sign-in, and the sync must bring them
        // down; the test waits for "gone" locally.
        int kept = add(otherClient("recover1"), "http://example.com/kept", "Kept", "bookmark", 1, "");
        int gone = add(otherClient("recover1"), "http://example.com/gone", "Gone", "bookmark", 1, "");
        signIn("recover1");
        TestEnv.waitFor(() -> local("http://example.com/gone") != null);
        String md5 = highlight("http://example.com/kept", "md5-two", "kept words");
        TestEnv.waitFor(() -> data().annotationDataSource.loadLocalAnnotation(md5).getAnnId() > 0);
        jobsDone();

        // the session expires: the server refuses every change until the next start
        int userId = TestEnv.server().userId("recover1");
        // From here on, the service sends a token the server rejects.
        GarsalorServiceimpl.getInstance().updateUserInfo(userId, "expired-token");
        Item item = local("http://example.com/kept");
        item.setTitle("Renamed here");
        data().itemDataSource.updateItem(item, true);
        data().itemDataSource.deleteItem(local("http://example.com/gone"));
        data().annotationDataSource.updateStickNote(md5, "a note").blockingFirst();
        // Waits for all three failures: item and annotation flagged as cancelled, and exactly one
        // deletion kept. The server title must still be "Kept".
        TestEnv.waitFor(() -> Boolean.TRUE.equals(local("http://example.com/kept").getIsJobCancel())
                && Boolean.TRUE.equals(data().annotationDataSource.loadLocalAnnotation(md5).getIsJobCancel())
                && GarsalorServiceimpl.getInstance().getDaoSession().getDeleteItemDao().loadAll().size() == 1);
        assertEquals("Kept", TestEnv.server().item(kept).get("title").getAsString());

        // the browser starts again with the cached user: the sync sends what failed
        forgetService();
        freshRepository();
        RuntimeEnvironment.getApplication().onCreate();
        TestEnv.waitFor(() -> "Renamed here".equals(TestEnv.server().item(kept).get("title").getAsString())
                && TestEnv.server().item(gone).get("deleted").getAsBoolean()
                && new JsonPrimitive("a note").equals(anns(kept).get(0).getAsJsonObject().get("inline_comment")));
        jobsDone();
        // Once the resend is done, the cancel flag must be cleared and the deletion table empty.
        assertFalse(local("http://example.com/kept").getIsJobCancel());
        assertTrue(GarsalorServiceimpl.getInstance().getDaoSession().getDeleteItemDao().loadAll().isEmpty());
    }
}
