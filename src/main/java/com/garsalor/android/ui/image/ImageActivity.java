/*
 * Shows a swipeable set of images passed in by the starting intent, with a toolbar and star, share
 * and tag buttons that act on the image on screen. onCreateBase builds the presenter and hands it
 * the intent's "urls" list before setupViewPager reads presenter.getUrls(), so that order must
 * hold. The presenter calls back through ImageContract.View to read the current page index, swap
 * the star icon, show share progress and open the share chooser. Taps on an image, forwarded from
 * each page's attacher, slide the toolbar out or back in.
 */
package com.garsalor.android.ui.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.adapter.ImageViewPagerAdapter;
import com.garsalor.android.base.widget.DHackyViewPager;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.android.ui.share.EditInfoActivity;
import com.garsalor.diigobase.common.IOC;

import dao.Item;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 网页中的图片列表
 */
public class ImageActivity extends DBaseActivity implements ImageContract.View, PhotoViewAttacher.OnViewTapListener {

    /**
     * Time of the last tap that toggled the toolbar; it starts at 0, so the first tap always
     * passes the 500 ms check in onViewTap.
     */
    private long mLastShowHiddenTime;
    private ImageViewPagerAdapter mAdapter;
    /**
     * Flipped only when a slide animation ends, so a tap during an animation still sees the old
     * state.
     */
    private boolean isShownToolbar = true;

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    @IOC(id = R.id.images_viewpager, click = true)
    private DHackyViewPager mViewPager;
    @IOC(id = R.id.star_button, click = true)
    private AppCompatImageButton starButton;
    @IOC(click = true, id = R.id.share_button)
    private AppCompatImageButton shareButton;
    @IOC(click = true, id = R.id.tag_button)
    private AppCompatImageButton tagButton;

    @IOC(id = R.id.share_progress)
    private ProgressBar shareProgressBar;


    private ImageContract.Presenter mPresenter;

    /**
     * The intent names no component; the caller supplies the class when starting it. Without
     * "defaultIndex" the pager opens at page 0.
     */
    public static Intent newIntent(ArrayList<String> urls) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        return intent;
    }

    /**
     * defaultIndex is the page shown first; setupViewPager reads it with 0 as the fallback.
     */
    public static Intent newIntent(ArrayList<String> urls, int defaultIndex) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("defaultIndex", defaultIndex);
        return intent;
    }


    @Override
    protected int layoutResource() {
        return R.layout.activity_image;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        setupToolbar();
        // Must run before setupViewPager, which asks the presenter for the url list.
        mPresenter = new ImagePresenter(this, (Garsalor) getApplication());
        // Replaces the presenter's list with the intent's list; a missing extra passes null.
        mPresenter.processIntent(getIntent().getStringArrayListExtra("urls"));
        setupViewPager();
        // Needed for the first page: the page listener is added after setCurrentItem, so the
        // initial selection never reaches onPageSelected.
        mPresenter.updateCurrentUI();
    }


    private void setupViewPager() {
        mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager(), mPresenter.getUrls());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(getIntent().getIntExtra("defaultIndex", 0));
        // Each page that comes into view shows its own image's star.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPresenter.updateCurrentUI();
            }
        });
        mViewPager.setClickable(true);
        // The limit equals the image count, so every page's fragment stays alive. With 10 images,
        // up to 10 pages on each side are kept and never reloaded while swiping.
        mViewPager.setOffscreenPageLimit(mPresenter.getUrls().size());
    }


    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is cleared so the toolbar shows only the navigation icon.
        getSupportActionBar().setTitle(null);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_button:
                mPresenter.markStared();
                break;
            case R.id.share_button:
                mPresenter.getShareLink();
                break;
            case R.id.tag_button:
                // Opens EditInfoActivity for the current item's url; nothing happens when the item
                // cannot be loaded from local storage.
                Item item = mPresenter.getCurrentItem();
                if (item != null) {
                    startActivity(EditInfoActivity.newIntent(item.getUrl(),false),EditInfoActivity.class,false);
                }
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is handled here and then still passed to the superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public int getCurrentItem() {
        // The presenter uses this index into its url list to find the current item.
        return mViewPager.getCurrentItem();
    }


    @Override
    public void updateStarView(boolean isStar) {
        if (isStar) {
            starButton.setImageResource(R.drawable.ic_menu_starred);
        } else {
            starButton.setImageResource(R.drawable.ic_menu_star_white);
        }
    }

    @Override
    public void showShareDialog(String garsalorLink) {
        // ACTION_SEND with plain text lets any app that accepts shared text receive the link; the
        // subject is fixed.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, garsalorLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
        startActivity(intent);
    }

    @Override
    public void showShareProgress(boolean isShown) {
        // The progress bar takes the share button's place; INVISIBLE rather than GONE keeps the
        // layout from shifting.
        if (isShown) {
            shareProgressBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareProgressBar.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Ignores taps within 500 ms of the last accepted one. Taps at 1000, 1300 and 1700 ms: the
        // first toggles, 1300 is dropped (300 ms later), 1700 toggles (700 ms after 1000).
        if (System.currentTimeMillis() - mLastShowHiddenTime > 500) {
            mLastShowHiddenTime = System.currentTimeMillis();
            checkToolbarStatus();
        }
    }


    /**
     * 根据当前状态以动画显示或隐藏toolbar
     */
    void checkToolbarStatus() {
        // When hidden, the toolbar slides back to offset 0; when shown, it moves up by its own
        // height so it sits just above the screen.
        if (!isShownToolbar) {
            ViewCompat.animate(mToolbar).translationY(0).setInterpolator(new DecelerateInterpolator(2)).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    isShownToolbar = true;
                }
            }).start();
        } else {
            ViewCompat.animate(mToolbar).translationY(-mToolbar.getHeight()).setInterpolator(new DecelerateInterpolator(2)).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    isShownToolbar = false;
                }
            }).start();
        }
    }
}
