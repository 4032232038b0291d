/*
 * Shows a swipeable full-screen pager of images whose list entries are ids of locally stored
 * items, with star, share, tag and save actions for whichever page is current. ImagePresenter owns
 * the id list and the item lookups, and it calls back through ImageContract.View to set the star
 * icon, show share progress and open the share sheet. onCreateBase must create the presenter and
 * hand it the intent's list before the pager adapter is built, because the adapter reads that
 * list. Saving runs through RxUtil behind a progress dialog whose dismissal disposes the download,
 * and tapping a photo slides the toolbar out or back in.
 */
package com.garsalor.diigomodule.ui.image;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.garsalor.diigomodule.diigobaseUI.util.RxUtil;
import com.garsalor.android.base.widget.DHackyViewPager;
import com.garsalor.diigomodule.ui.editPage.EditInfoActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity implements ImageContract.View, PhotoViewAttacher.OnViewTapListener {

    /**
     * Builds an intent that carries only extras; the pager opens at defaultIndex, which setupOther
     * reads back.
     */
    public static Intent newIntent(ArrayList<String> urls, int defaultIndex) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("defaultIndex", defaultIndex);
        return intent;
    }

    /**
     * Without a defaultIndex extra the pager falls back to position 0, the first image.
     */
    public static Intent newIntent(ArrayList<String> urls) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        return intent;
    }

    private DHackyViewPager mViewPager;
    private Toolbar mToolbar;
    private AppCompatImageButton starButton, shareButton;
    private ImageContract.Presenter mPresenter;
    private ProgressDialog progressDialog;
    private ProgressBar shareProgressBar;

    /**
     * Looks up the views and routes pager, star, share, tag and save clicks to onClick; it must
     * run before setupToolbar, which uses mToolbar.
     */
    private void stepViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewPager = (DHackyViewPager) findViewById(R.id.images_viewpager);
        mViewPager.setOnClickListener(this);
        starButton = (AppCompatImageButton) findViewById(R.id.star_button);
        starButton.setOnClickListener(this);
        shareButton = (AppCompatImageButton) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        findViewById(R.id.tag_button).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);
        shareProgressBar = (ProgressBar) findViewById(R.id.share_progress);
    }


    @Override
    protected int layoutResource() {
        return R.layout.activity_image;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Zero resources turn off the window enter animation, and the overridden finish does the
        // same on exit.
        overridePendingTransition(0, 0);
        stepViews();
        setupToolbar();
        mPresenter = new ImagePresenter(this);
        // processIntent must come before setupOther, because both the adapter and the offscreen
        // limit read the presenter's list.
        mPresenter.processIntent(getIntent().getStringArrayListExtra("urls"));
        setupOther();
        // setCurrentItem runs before the page listener is added, so the first page never fires
        // onPageSelected; this call sets its star instead.
        mPresenter.updateCurrentUI();
    }

    private void setupOther() {
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), mPresenter.getUrls());
        mViewPager.setAdapter(adapter);
        // For example, a defaultIndex of 2 opens the third image.
        mViewPager.setCurrentItem(getIntent().getIntExtra("defaultIndex", 0));
        // Each page that comes into view shows its own image's star.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPresenter.updateCurrentUI();
            }
        });
        mViewPager.setClickable(true);
        // A limit equal to the list size keeps every page's fragment alive, so swiping back does
        // not reload an image; for example, 5 images give a limit of 5.
        mViewPager.setOffscreenPageLimit(mPresenter.getUrls().size());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving ...");
        // Touching outside cancels the dialog, which also dismisses it, so the dismiss listener
        // below stops a save that is still running.
        progressDialog.setCanceledOnTouchOutside(true);
        // Dismiss also fires after a save succeeds or fails, and disposing a finished subscription
        // there has no further effect.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadImageSubscription != null) {
                    downloadImageSubscription.dispose();
                }
            }
        });
    }

    /**
     * toolbar state control
     */
    private boolean isShownToolbar = true;

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.star_button) {
            mPresenter.markStared();
        } else if (id == R.id.share_button) {
            mPresenter.getShareLink();
        } else if (id == R.id.tag_button) {
            // Opens EditInfoActivity for the current item's url; nothing happens when the current
            // page has no stored item.
            Item item = mPresenter.getCurrentItem();
            if (item != null) {
                startActivity(EditInfoActivity.newIntent(item.getUrl(), false), EditInfoActivity.class, false);
            }
        } else if (id == R.id.save_button) {
            // Without permission the save waits for onRequestPermissionsResult, which runs it
            // again once access is granted.
            if (checkPermission()) {
                saveImageToGallery();
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this storage request.
     */
    private static final int STORAGE_PERMISSION_RC = 6;

    /**
     * Returns true only when write access is already granted; otherwise it starts the system
     * request and returns false.
     */
    private boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, STORAGE_PERMISSION_RC);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_PERMISSION_RC:
                // grantResults is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImageToGallery();
                    return;
                }
                // Reached on denial or on an empty result; other request codes fall through with
                // no message.
                toast("No permission to read external storage.");
                break;
        }
    }

    /**
     * Kept so the progress dialog's dismiss listener can cancel a running save; each new save
     * replaces it.
     */
    private Disposable downloadImageSubscription;

    private void saveImageToGallery() {
        Item item = mPresenter.getCurrentItem();
        if (item != null) {
            progressDialog.show();
            // Passes the item's link id as a string, along with its title, to RxUtil; results
            // arrive on the main thread so the dialog and toast can touch the UI.
            downloadImageSubscription = RxUtil.saveImageAndGetPathObservable(this, String.valueOf(item.getLink_id()), item.getTitle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Uri>() {
                        @Override
                        public void accept(Uri uri) {
                            progressDialog.dismiss();
                            toast("Image saved (Gallery > garsalor)");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable){
                            progressDialog.dismiss();
                            toast("Error, please try again later ");
                        }
                    });
        }
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like Back, which ends in the overridden finish with no exit
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getCurrentItem() {
        // Pager position that the presenter uses to index its id list.
        return mViewPager.getCurrentItem();
    }

    @Override
    public void updateStarView(boolean stared) {
        if (stared) {
            starButton.setImageResource(R.drawable.ic_menu_starred);
        } else {
            starButton.setImageResource(R.drawable.ic_menu_star_white);
        }
    }

    @Override
    public void showShareDialog(String link) {
        // Hands the link to any app that accepts plain text, with a fixed subject.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "garsalor");
        startActivity(sendIntent);
    }

    @Override
    public void showShareProgress(boolean process) {
        // The progress bar takes the share button's place while the link is fetched, so the button
        // cannot be tapped again until the presenter calls back with false.
        if (process) {
            shareProgressBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareProgressBar.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the toolbar by sliding it up by its own height, or shows it by sliding it back to 0,
     * with a decelerating curve.
     */
    void checkToolbarStatus() {
        if (!isShownToolbar) {
            // isShownToolbar changes only in onAnimationEnd, so a second call before the animation
            // ends picks the same direction again.
            ViewCompat.animate(mToolbar).translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            super.onAnimationEnd(view);
                            isShownToolbar = true;
                        }
                    }).start();
        } else {
            ViewCompat.animate(mToolbar).translationY(-mToolbar.getHeight())
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            super.onAnimationEnd(view);
                            isShownToolbar = false;
                        }
                    }).start();
        }
    }

    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap is always
     * accepted.
     */
    private long mLastShowHiddenTime;

    @Override
    public void onViewTap(View view, float x, float y) {
        // Taps within 500 ms of the last accepted one are ignored; for example, after a tap
        // accepted at 10000 ms, a tap at 10300 is dropped and one at 10600 toggles again.
        if (System.currentTimeMillis() - mLastShowHiddenTime > 500) {
            mLastShowHiddenTime = System.currentTimeMillis();
            checkToolbarStatus();
        }
    }
}
