/*
 * Checks the images tab of the home screen: a long press enters selection mode, and image loading
 * pauses while the grid scrolls. imagesTab seeds n image items from another client, signs in,
 * waits for the last of them locally, switches to the tab and waits until the shown list holds all
 * n.
 */
package com.garsalor.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bumptech.glide.Glide;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.rest.model.Device;

import org.junit.Test;

public class ImagesTabTest extends HomeTestSupport {

    private MainActivity imagesTab(String user, int images) throws Exception {
        Device other = TestEnv.otherClient(user);
        for (int i = 0; i < images; i++) add(other, "http://example.com/pic" + i + ".jpg", "Picture " + i, "image", 1);
        TestEnv.signIn(user);
        // Waits for the last item added, index images - 1, to be stored locally; with 2 images
        // that is pic1.
        TestEnv.waitFor(() -> local("http://example.com/pic" + (images - 1) + ".jpg") != null);
        final MainActivity main = startMain(false);
        main.findViewById(R.id.nav_image).performClick();
        // The tab switch is posted, so the looper runs 300 ms before the rows are read.
        later(300);
        TestEnv.waitFor(() -> rows(main).size() == images);
        later(50);
        return main;
    }

    @Test
    public void aLongPressSelectsAnImage() throws Exception {
        MainActivity main = imagesTab("longpic01", 2);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.images_recycler);
        View image = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding past the system long-press timeout, plus 100 ms, makes this a long press before
        // the up event arrives.
        later(ViewConfiguration.getLongPressTimeout() + 100);
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        later(100);
        assertTrue(main.isInActionMode);
        assertTrue(rows(main).get(0).getIsSelect());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.markup).getVisibility());
    }

    @Test
    public void imagesLoadOnlyWhileTheGridStandsStill() throws Exception {
        MainActivity main = imagesTab("scrollpic1", 30);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.images_recycler);
        // A 2000-pixel smooth scroll puts the grid in motion, and Glide requests for the shown
        // fragment pause at once. After 2 s of looper time the scroll is idle and loading resumes.
        grid.smoothScrollBy(0, 2000);
        assertTrue(Glide.with(shown(main)).isPaused());
        later(2000);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, grid.getScrollState());
        assertFalse(Glide.with(shown(main)).isPaused());
    }
}
