/*
 * Tests image items in the library grid and in ImageActivity: sharing from the grid's action mode,
 * starring, sharing a share link, opening the edit screen and saving to the gallery. It also
 * checks that the star icon follows the page in view, and that an image not yet uploaded shows
 * from its local file. png encodes one 40×30 image, used both to upload and to compare against the
 * saved file. shown finds the viewer page for a link id and returns its ImageView only once a
 * picture is set; star reads which drawable resource the star button shows.
 */
package com.garsalor.diigomodule.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ActionMode;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garsalor.android.TestEnv;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;
import com.garsalor.diigomodule.ui.home.MainActivity;
import com.garsalor.diigomodule.ui.image.ImageActivity;
import com.garsalor.diigomodule.ui.image.ImageDetFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImageViewerJobsTest extends LibraryTestSupport {

    /**
     * The test compares the saved file with the bytes of a second call, so it relies on the same
     * image always encoding to the same bytes.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The image view of the viewer's page for this link id, once it shows a picture; else null. */
    private static ImageView shown(ImageActivity viewer, String linkId) {
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            // The "imageUrl" argument carries the link id as a string, such as "-1", not a URL.
            if (page instanceof ImageDetFragment && linkId.equals(page.getArguments().getString("imageUrl"))) {
                ImageView image = (ImageView) page.getView().findViewById(R.id.photo_view);
                // Returns null until a drawable is set, so waitFor keeps polling until the picture
                // has loaded.
                return image.getDrawable() != null ? image : null;
            }
        }
        return null;
    }

    private static int star(ImageActivity viewer) {
        // The Robolectric shadow tells which resource the drawable was made from, so the test can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) viewer.findViewById(R.id.star_button)).getDrawable()).getCreatedFromResId();
    }

    private static ImageActivity open(String... linkIds) {
        // Opens the viewer on the first of the given ids.
        return start(ImageActivity.class, ImageActivity.newIntent(new ArrayList<>(Arrays.asList(linkIds)), 0));
    }

    @Test
    public void viewerShowsTheImageStarsSharesEditsAndSavesItToTheGallery() throws Exception {
        Device other = otherClient("viewer11");
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item file =
                com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item.GenerateImage(other.user_id);
        file.title = "there.png";
        // The image is uploaded from the user's other client, and the sync after sign-in must
        // bring it down locally.
        int linkId = ItemService.createFile(other, file, "there.png", "image/png", ByteBuffer.wrap(png())).link_id;
        signIn("viewer11");
        TestEnv.waitFor(() -> Injection.provideDataRepository().itemDataSource.loadLocalItem(linkId) != null);
        String id = String.valueOf(linkId);

        // the grid: a long press selects the image, share sends its name and address
        MainActivity main = startMain(false);
        main.findViewById(R.id.nav_image).performClick();
        // Runs the main looper's delayed posts so the image list can load before the test waits
        // for its single row.
        later(300);
        TestEnv.waitFor(() -> rows(main).size() == 1);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers a mail app for plain-text ACTION_SEND so the share intent resolves.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, mail);
        MainActivityJobsTest.rowView(main, 0).performLongClick();
        ((ActionMode) ReflectionHelpers.getField(main, "mActionMode")).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The shared text is the title and the URL, each followed by a newline.
        assertEquals("there.png\n" + file.url + "\n", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        ImageActivity viewer = open(id);
        TestEnv.waitFor(() -> shown(viewer, id) != null);

        viewer.findViewById(R.id.star_button).performClick();
        assertEquals("starred", ShadowToast.getTextOfLatestToast());
        // Starring must set readed to 0 on the server, the value the next test uses for a starred
        // image.
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).get("readed").getAsInt() == 0);

        viewer.findViewById(R.id.share_button).performClick();
        // The share starts some time after the click, so the test waits. Before the share, the
        // server must have received a bind_share_link command, and the shared text must be the
        // local item's share link.
        TestEnv.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Injection.provideDataRepository().itemDataSource.loadLocalItem(linkId).getShareLink(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(TestEnv.server().commands().contains("bind_share_link"));

        viewer.findViewById(R.id.tag_button).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the image's URL through ARGS_URL.
        assertEquals(file.url, edit.getStringExtra(EditInfoActivity.ARGS_URL));

        // Grants storage permission first, so the save button writes the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.save_button).performClick();
        TestEnv.waitFor(() -> "Image saved (Gallery > garsalor)".equals(ShadowToast.getTextOfLatestToast()));
        // The file is expected in a garsalor folder under external storage, named by the image's
        // title.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "garsalor"), "there.png");
        assertTrue(Arrays.equals(png(), Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void viewerShowsTheStarOfTheImageInView() throws Exception {
        Device other = otherClient("viewer13");
        ArrayList<String> ids = new ArrayList<>();
        for (int readed = 1; readed >= 0; readed--) { // the second image is starred (0), the first not
            com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item file =
                    com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item.GenerateImage(other.user_id);
            file.readed = readed;
            ids.add(String.valueOf(ItemService.createFile(other, file, "there.png", "image/png", ByteBuffer.wrap(png())).link_id));
        }
        signIn("viewer13");
        TestEnv.waitFor(() -> Injection.provideDataRepository().itemDataSource.loadLocalItem(Integer.valueOf(ids.get(1))) != null);
        // Opens at position 1, the starred image, so the filled star shows; moving to page 0 must
        // switch to the white outline.
        ImageActivity viewer = start(ImageActivity.class, ImageActivity.newIntent(ids, 1));
        assertEquals(R.drawable.ic_menu_starred, star(viewer));
        ((ViewPager) viewer.findViewById(R.id.images_viewpager)).setCurrentItem(0);
        assertEquals(R.drawable.ic_menu_star_white, star(viewer));
    }

    @Test
    public void anImageNotUploadedYetShowsFromItsLocalCopy() throws Exception {
        signIn("viewer12");
        jobsDone();
        GarsalorServiceimpl.getInstance().getJobManager().stop(); // offline: the image saved next is not uploaded
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "here.png");
        Files.write(local.toPath(), png());
        String url = com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item
                .GenerateImage(GarsalorServiceimpl.getInstance().getUserId()).url;
        // The item is added with a local file path. Uploads are stopped, so its link_id stays -1.
        Injection.provideDataRepository().itemDataSource.addItem(url, "here.png", "image", local.getPath());
        Item pending = local(url);
        assertEquals(-1L, (long) pending.getLink_id());
        // The viewer is opened with -1, the pending item's link id, and must still show the
        // picture and hide the progress bar.
        ImageActivity viewer = open("-1");
        TestEnv.waitFor(() -> shown(viewer, "-1") != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressbar).getVisibility());
    }
}
