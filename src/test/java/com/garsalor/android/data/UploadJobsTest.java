package com.garsalor.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsalor.android.Garsalor;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.home.HomeTestSupport;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.service.OutlinerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;

import dao.Item;
import dao.Team;

public class UploadJobsTest extends HomeTestSupport {

    private static Repository data() {
        return Garsalor.getInstance().getDataManager();
    }

    /** The access token the jobs send; the server refuses a wrong one. */
    private static void token(String token) {
        // The token is changed on the device object itself, so it takes effect for the next
        // request without signing in again.
        Garsalor.getInstance().getDevice().access_token = token;
    }

    private static JsonArray annotations(int linkId) {
        return TestEnv.server().item(linkId).getAsJsonArray("annotations");
    }

    private static BookmarkInfo.AnnotationBean highlight(String md5) {
        BookmarkInfo.AnnotationBean ann = new BookmarkInfo.AnnotationBean();
        ann.id = md5;
        ann.content = "marked words";
        ann.type = 0;
        // extra is given as a parsed JSON tree rather than as text.
        ann.extra = new JsonParser().parse("{\"color\":\"yellow\"}");
        return ann;
    }

    @Test
    public void addItemJobRetriesUntilTheServerTakesTheItem() throws Exception {
        TestEnv.signIn("uploader1");
        jobsDone();
        String good = Garsalor.getInstance().getDevice().access_token;
        token("expired");
        data().itemDataSource.addItem("http://example.com/retry", "Retried", "bookmark", "");
        // Waiting for exactly one refused create_bookmark before restoring the token makes sure
        // the first run failed; restoring it sooner would let that run succeed at once.
        TestEnv.waitFor(() -> sent("create_bookmark") == 1);
        token(good);
        later(3100); // the next run waits 3 s
        TestEnv.waitFor(() -> local("http://example.com/retry").getLink_id() > 0);
        // Two requests in all: the refused one and the single retry after the wait.
        assertEquals(2, sent("create_bookmark"));
        assertEquals("Retried", TestEnv.server().item(local("http://example.com/retry").getLink_id().intValue()).get("title").getAsString());
    }

    @Test
    public void givenUpUploadsAreMarkedAndSentAgainAtTheNextStart() throws Exception {
        Device other = TestEnv.otherClient("uploader2");
        int edited = add(other, "http://example.com/edited", "Before", "bookmark", 1);
        int removed = add(other, "http://example.com/removed", "Removed", "bookmark", 1);
        TestEnv.signIn("uploader2");
        // The sync after signing in runs in the background, so both items must arrive locally
        // before they are edited.
        TestEnv.waitFor(() -> local("http://example.com/edited") != null && local("http://example.com/removed") != null);
        jobsDone();
        String good = Garsalor.getInstance().getDevice().access_token;
        token("expired");
        Item item = local("http://example.com/edited");
        item.setTitle("After");
        data().itemDataSource.updateItem(item, true);
        data().annotationDataSource.addAnnotation(highlight("md5-given-up"), "http://example.com/edited");
        data().itemDataSource.deleteItem(local("http://example.com/removed"));
        jobsDone(); // five refused runs each, then given up
        // After giving up, the item and the annotation carry the cancelled-job flag and the
        // deletion stays as one DeleteItem row; these stored marks are what the recovery at the
        // next start finds.
        assertTrue(local("http://example.com/edited").getIsJobCancel());
        assertTrue(data().annotationDataSource.loadLocalAnnotation("md5-given-up").getIsJobCancel());
        assertEquals(1, Garsalor.getInstance().getDaoSession().getDeleteItemDao().count());
        assertEquals(5, sent("remove_item"));

        token(good);
        // the next start: a new process (no cached rows) runs what Garsalor's start runs
        Garsalor.getInstance().getDaoSession().clear();
        // Only the item and annotation recoveries run, yet all three changes reach the server, so
        // the item recovery also resends the pending deletion.
        data().itemDataSource.recoverAllFailedJob();
        data().annotationDataSource.recoverAllFailedJob();
        jobsDone();
        assertEquals("After", TestEnv.server().item(edited).get("title").getAsString());
        assertEquals("md5-given-up", annotations(edited).get(0).getAsJsonObject().get("ann_md5").getAsString());
        assertTrue(TestEnv.server().item(removed).get("deleted").getAsBoolean());
    }

    @Test
    public void annotationJobsAddUpdateAndRemoveOnTheServer() throws Exception {
        Device other = TestEnv.otherClient("annotat01");
        int linkId = add(other, "http://example.com/annotated", "Annotated", "bookmark", 1);
        TestEnv.signIn("annotat01");
        TestEnv.waitFor(() -> local("http://example.com/annotated") != null);
        jobsDone();
        data().annotationDataSource.addAnnotation(highlight("md5-one"), "http://example.com/annotated");
        jobsDone();
        JsonObject stored = annotations(linkId).get(0).getAsJsonObject();
        assertEquals("marked words", stored.get("content").getAsString());
        // The id the server gave the new annotation must be stored locally on the annotation with
        // that md5.
        assertEquals(stored.get("id").getAsLong(), (long) data().annotationDataSource.loadLocalAnnotation("md5-one").getAnnId());

        data().annotationDataSource.updateStickNote("md5-one", "a sticky note");
        jobsDone();
        assertEquals("a sticky note", annotations(linkId).get(0).getAsJsonObject().get("inline_comment").getAsString());
        data().annotationDataSource.deleteAnnotation("md5-one");
        jobsDone();
        assertEquals(0, annotations(linkId).size());
    }

    @Test
    public void storedOutlinerAndTeamChoicesAreSharedOnceTheItemIsCreated() throws Exception {
        Device other = TestEnv.otherClient("sharer001");
        int outliner = OutlinerService.create_outliner(other, "Reading list").link_id;
        TestEnv.server().addTeam("sharer001", "readers", "Readers");
        TestEnv.signIn("sharer001");
        jobsDone();
        Item item = data().itemDataSource.generateLocalItem("http://example.com/shared", "bookmark");
        item.setTitle("Shared");
        // The outliner id and the team are handed in with the item before it exists on the server;
        // the test checks that they were applied to the created item rather than dropped.
        data().itemDataSource.updateItem(item, true, Arrays.asList((long) outliner),
                Arrays.asList(new Team(1L, "readers", "Readers", "team")));
        jobsDone();
        JsonObject saved = TestEnv.server().itemByUrl("sharer001", "http://example.com/shared");
        assertEquals(outliner, saved.getAsJsonObject("outliners").getAsJsonArray("outliners").get(0).getAsJsonObject().get("outliner_id").getAsInt());
        assertEquals("readers", saved.getAsJsonObject("teams").getAsJsonArray("teams").get(0).getAsJsonObject().get("group_name").getAsString());
    }
}
