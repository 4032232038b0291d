/*
 * Robolectric tests of image items, in the image grid and in the full-screen viewer. Images enter
 * in two ways: uploaded by another client and brought in by the sync, or saved on this device from
 * a local file through itemDataSource.addItem. The grid test checks that both cells get a picture,
 * that at least one is fetched with load_src_link, that spacing is even, and which index and ids
 * the viewer is opened with. The viewer test checks that the star follows the page in view, and
 * that star, share and edit reach the server or the next screen.
 */
package com.garsalor.android.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.read.ReadTestSupport;
import com.garsalor.android.ui.share.EditInfoActivity;

import dao.Item;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class ImageJobsTest extends ReadTestSupport {

    /**
     * A blank 40 by 30 RGB image encoded as PNG; its pixels are never checked, only that it
     * decodes and displays.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An image another client of the user uploaded, brought in by the sync. */
    private static Item uploaded(String user) throws Exception {
        // The image is filed under a server url built from the base url and the user name, and
        // passed with its file name, mime type and bytes.
        return synced(TestEnv.server().baseUrl() + "item/image/" + user, "image", "there.png", "image/png", png());
    }

    /** An image saved on this device as the library's add-image does: a local copy, then AddItemJob. */
    private static String savedHere(String user) throws Exception {
        // The file is named after the user, so each test writes its own copy in the cache
        // directory.
        File local = new File(Garsalor.getInstance().getCacheDir(), user + ".png");
        Files.write(local.toPath(), png());
        // GenerateImage gives the url for a new image of the signed-in user.
        String url = com.garsalor.rest.model.Item.GenerateImage(Garsalor.getInstance().getUserId_2()).url;
        data().itemDataSource.addItem(url, "here.png", "image", local.getPath());
        return url;
    }

    private static boolean loaded(RecyclerView grid, int position) {
        // getChildAt counts laid-out children, not adapter positions; with only two images both
        // are on screen, so the two agree here.
        return ((ImageView) grid.getChildAt(position).findViewById(R.id.item_image)).getDrawable() != null;
    }

    @Test
    public void gridLoadsLocalFilesOrDownloadsAndOpensTheViewer() throws Exception {
        TestEnv.signIn("imager1");
        Item there = uploaded("imager1");
        Garsalor.getInstance().getJobManager().stop(); // offline from here on: the image saved next is not uploaded
        savedHere("imager1");
        // The load_src_link count taken before the activity starts, so the assertion below counts
        // only fetches made by this grid.
        int before = Collections.frequency(TestEnv.server().commands(), "load_src_link");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Garsalor.getInstance(), MainActivity.class)).setup().get();
        main.findViewById(R.id.nav_image).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the list changes once the drawer has closed
        TestEnv.waitFor(() -> main.findViewById(R.id.images_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.images_recycler)).getChildCount() == 2);
        RecyclerView grid = main.findViewById(R.id.images_recycler);
        TestEnv.waitFor(() -> loaded(grid, 0) && loaded(grid, 1));
        // At least one image had to be fetched from the server for both cells to be filled.
        assertTrue(Collections.frequency(TestEnv.server().commands(), "load_src_link") > before);
        // The expected spacing is 4 dp in pixels, for example 8 px at density 2. It must equal
        // both the first cell's left offset and the gap between the two columns.
        int gap = Math.round(4 * main.getResources().getDisplayMetrics().density);
        assertEquals(gap, grid.getChildAt(0).getLeft());
        assertEquals(gap, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());

        grid.getChildAt(1).findViewById(R.id.item_image).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the second cell opens the viewer at index 1, with the ids of both images.
        assertEquals(1, viewer.getIntExtra("defaultIndex", -1));
        assertEquals(2, viewer.getStringArrayListExtra("urls").size());
        assertTrue(viewer.getStringArrayListExtra("urls").contains(String.valueOf(there.getLink_id())));
    }

    @Test
    public void viewerShowsTheImageStarsSharesAndEdits() throws Exception {
        TestEnv.signIn("imager2");
        ArrayList<String> ids = new ArrayList<>();
        String here = savedHere("imager2");
        // The locally saved image has no usable link id until its upload returns one greater than
        // 0.
        TestEnv.waitFor(() -> data().itemDataSource.loadLocalItem(here).getLink_id() > 0);
        ids.add(String.valueOf(data().itemDataSource.loadLocalItem(here).getLink_id()));
        ids.add(String.valueOf(uploaded("imager2").getLink_id()));
        // The viewer opens on index 1, the uploaded image, and the first page still comes from the
        // local file.
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, ImageActivity.newIntent(ids, 1)).setup().get();
        TestEnv.waitFor(() -> page(viewer, ids.get(1)) != null
                && ((ImageView) page(viewer, ids.get(1)).findViewById(R.id.photo_view)).getDrawable() != null);
        // Once the picture is shown, the page hides its progress bar.
        assertEquals(View.GONE, page(viewer, ids.get(1)).findViewById(R.id.progressbar).getVisibility());
        int linkId = Integer.parseInt(ids.get(1));
        // the star shown is that of the image in view: the second one opened on, then the first, then the second again
        assertEquals(R.drawable.ic_menu_starred, star(viewer));
        ((ViewPager) viewer.findViewById(R.id.images_viewpager)).setCurrentItem(0);
        assertEquals(R.drawable.ic_menu_star_white, star(viewer));
        ((ViewPager) viewer.findViewById(R.id.images_viewpager)).setCurrentItem(1);
        assertEquals(R.drawable.ic_menu_starred, star(viewer));

        // Tapping the star on the uploaded image makes the server's readed field for that item
        // become 1.
        viewer.findViewById(R.id.star_button).performClick();
        TestEnv.waitFor(() -> TestEnv.server().item(linkId).get("readed").getAsInt() == 1);

        viewer.findViewById(R.id.share_button).performClick();
        TestEnv.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared text is exactly the share link stored locally for the image in view.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), data().itemDataSource.loadLocalItem(linkId).getShareLink());

        viewer.findViewById(R.id.tag_button).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The tag button opens the edit screen for the image's url as stored locally.
        assertEquals(data().itemDataSource.loadLocalItem(linkId).getUrl(), edit.getStringExtra(EditInfoActivity.ARGS_URL));
    }

    private static int star(ImageActivity viewer) {
        // The star is identified by the resource id its drawable was created from, which the
        // Robolectric shadow records.
        return shadowOf(((ImageView) viewer.findViewById(R.id.star_button)).getDrawable()).getCreatedFromResId();
    }

    /** The view of the viewer's page showing the image of this link id. */
    private static View page(ImageActivity viewer, String linkId) {
        for (android.support.v4.app.Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page instanceof ImageDetFragment && linkId.equals(page.getArguments().getString("imageUrl"))) {
                return page.getView();
            }
        }
        return null;
    }
}
