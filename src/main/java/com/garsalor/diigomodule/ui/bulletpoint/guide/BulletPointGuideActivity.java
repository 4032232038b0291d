/*
 * Shows a swipeable guide of four looping videos, taken from raw resources with one clip per page,
 * plus a row of dot indicators and a button that either moves to the next page or closes the
 * screen. onCreate reads the pad flag before super.onCreate, so layoutResource already sees it if
 * the base class asks for the layout during that call. onCreateBase binds the views, builds the
 * dots and then builds the video pages and their adapter. onResume starts every video, and page
 * selection keeps guidePage, the dots and the button label in step.
 */
package com.garsalor.diigomodule.ui.bulletpoint.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;

public class BulletPointGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Zero-based index of the selected page, set only in onPageSelected; 3 is the last of the four
     * clips, where the button reads Done and closes the screen.
     */
    int guidePage = 0;
    boolean isPad = false;
    /**
     * The Intent carries only the ISPAD extra and names no target, so the caller must set the
     * component before starting it.
     */
    public static Intent newIntent(Boolean isPad) {
        Intent intent = new Intent();
        intent.putExtra("ISPAD", isPad);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Slides in from the bottom; finish plays the matching pull_bottom_out exit.
        overridePendingTransition(R.anim.pull_bottom_in, 0);
        isPad = getIntent().getBooleanExtra("ISPAD", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }
    @Override
    protected int layoutResource() {
        if (isPad) return R.layout.activity_bullet_guide_pad;
        else
        return R.layout.activity_bullet_point_guide;
    }
    Button doneButton;
    ViewGroup group;
    /**
     * One inflated page per entry in viedoIdArray, built once and handed to the pager by the
     * adapter instead of being inflated per page.
     */
    private View[] mImageViews;
    private ViewPager viewPager;
    private ImageView[] tips;
    /**
     * Still frame shown only on the first page.
     */
    ImageView thumView;
    /**
     * Array order is page order; its four entries match the hard-coded last index 3 in
     * updateDoneUI and doneAction.
     */
    private int[] viedoIdArray = {R.raw.longpress, R.raw.swipe, R.raw.tap, R.raw.edit};

    private void stepViews() {
        doneButton = (Button) findViewById(R.id.done_action);
        doneButton.setOnClickListener(this::onClick);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.content_pager);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // stepViews must run first: initTipsViews adds to group and initVideosView sets the
        // adapter on viewPager.
        stepViews();
        initTipsViews();
        initVideosView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startContent();
        // Hides the first page's thumbnail one second after the videos start; a scroll hides it
        // earlier through onPageScrollStateChanged.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    private void startContent() {
        // Starts every page's video, not only the visible one, because the offscreen limit keeps
        // all four pages attached.
        for (int i = 0; i < mImageViews.length; i++) {
            VideoView vv = mImageViews[i].findViewById(R.id.guide_video);
            vv.start();
        }
    }

    void initTipsViews () {
        tips = new ImageView[viedoIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imgItem = new ImageView(this);
            // 10x10 pixel dots; on SDK 19 and above addView replaces these params with
            // wrap_content ones that have 5 px side margins.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10,10);
            imgItem.setLayoutParams(lp);
            tips[i] = imgItem;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.shape_page_focused);
            }else {
                tips[i].setBackgroundResource(R.drawable.shape_page_unfocused);
            }
            if (Build.VERSION.SDK_INT >= 19) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = 5;
                params.rightMargin = 5;
                group.addView(imgItem, params);
            } else {
                group.addView(imgItem);
            }
        }
    }

    void initVideosView() {
        mImageViews = new View[viedoIdArray.length];
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < viedoIdArray.length; i++) {
            // The URI is the package name followed by the raw resource id, so the VideoView reads
            // the clip from the app's own resources.
            Uri uri= Uri.parse("android.resource://" + getPackageName() + "/" +viedoIdArray[i]);
            // Inflated with no parent so that instantiateItem can attach it to the pager later.
            View videoView = inflater.inflate(R.layout.video_guide,null);
            mImageViews[i] = videoView;
            VideoView vv = videoView.findViewById(R.id.guide_video);
            vv.setVideoURI(uri);
            vv.setFocusable(false);
            vv.requestFocus();

            if (i == 0) {
                thumView = videoView.findViewById(R.id.guide_video_thumbnail);
                // Frame at one second into the first clip.
                thumView.setImageBitmap(getBitmapFromVideo(uri,1));
            }
            vv.setOnPreparedListener(new MediaPlayer .OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
        viewPager.setAdapter(new VedioPageAdapter());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // A limit of 4 covers the other three pages, so all pages stay attached and destroyItem
        // does not run during normal swiping.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Serves the prebuilt views; the count equals the array length, so the modulo in both methods
     * leaves the position unchanged.
     */
    public class VedioPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mImageViews[position % mImageViews.length]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View videoitem = mImageViews[position % mImageViews.length];

            // Re-adding a view that already has a parent would throw IllegalStateException, so a
            // page that is still attached is only returned.
            if(videoitem.getParent() == null) {
                container.addView(videoitem, 0);
            }

            return videoitem;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view.
            return arg0 == arg1;
        }

    }

    /**
     * Converts seconds to the microseconds that getFrameAtTime takes (1 becomes 1,000,000). The
     * retriever is released in finally even when setDataSource throws, and any error from release
     * is ignored.
     */
    private Bitmap getBitmapFromVideo(Uri path, long timeInSecond) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(this, path);
            Bitmap bitmap = media.getFrameAtTime(timeInSecond * 1000000L) ;

            return bitmap;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
    }
    void updateDoneUI() {
        if (guidePage == 3) {
            doneButton.setText("Done");
        }else {
            doneButton.setText("Continue");
        }
    }

    void doneAction() {
        if (guidePage == 3) {
            finish();
        }else {
            // Smooth-scrolls to the next page; the resulting onPageSelected updates guidePage and
            // the label.
            viewPager.setCurrentItem(guidePage+1,true);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.done_action) {
            doneAction();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation is set after super.finish so it applies to this close.
        overridePendingTransition(0, R.anim.pull_bottom_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setImageBackground(position%viedoIdArray.length);
        guidePage = position%viedoIdArray.length;
        updateDoneUI();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs on any scroll state change, including the start of a drag.
        thumView.setVisibility(View.GONE);
    }
    /**
     * Exactly one dot, the one at selectItems, gets the focused shape.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.shape_page_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.shape_page_unfocused);
            }
        }
    }
}
