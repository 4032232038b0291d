/*
 * One page of the image viewer: loads a single image into a zoomable view, showing a spinner until
 * Glide delivers a bitmap and an empty view if loading fails. The "imageUrl" argument is parsed as
 * an id to look up the local item, and a non-empty upload path on it is set as the model's
 * local_path. Taps go to the hosting ImageActivity through the attacher, and each drawable change
 * re-fits the attacher, using top crop for images taller than both their width and the screen.
 */
package com.garsalor.android.ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.android.base.widget.DImageView;
import com.garsalor.android.base.widget.DPhotoViewAttacher;
import com.garsalor.diigobase.BaseFragment;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.UIUtil;

import dao.Item;

/**
 * 图片详情
 */
public class ImageDetFragment extends BaseFragment<ImageActivity> {

    @IOC(id = R.id.photo_view)
    private DImageView imageView;
    @IOC(id = R.id.progressbar)
    private ProgressBar progressBar;
    @IOC(id = R.id.emptycontent)
    private View emptyView;

    private DPhotoViewAttacher photoViewAttacher;
    private String imageUrl;


    /**
     * The string is kept in the arguments so it survives fragment recreation; onCreateViewBase
     * parses it with Integer.parseInt, so it must be a decimal integer or a NumberFormatException
     * is thrown.
     */
    public static ImageDetFragment newInstance(String imageUrl) {
        final ImageDetFragment f = new ImageDetFragment();
        final Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_image_detail;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }


    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        imageUrl = getArguments().getString("imageUrl");
        ImageModel imageModel = new ImageModel(imageUrl);
        Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(Integer.parseInt(imageUrl));
        // Only a non-empty prepared upload path is set on the model; otherwise the model keeps
        // just the string it was built with.
        if(item != null && !TextUtils.isEmpty(item.getPrepareuploadpath())){
            imageModel.local_path = item.getPrepareuploadpath();
        }
        photoViewAttacher = new DPhotoViewAttacher(imageView);
        // mActivity is the hosting ImageActivity, which implements the tap listener and toggles
        // its toolbar.
        photoViewAttacher.setOnViewTapListener(mActivity);
        imageView.setDelegate(new DImageView.Delegate() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // Example on a screen 1920 px high: a 1000x4000 image is taller than wide and than
                // the screen, so it gets top crop and a rebuilt base matrix; a 4000x1000 or
                // 1000x1500 image only gets update().
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth() && drawable.getIntrinsicHeight() > UIUtil.screenPx(imageView.getContext()).height) {
                    photoViewAttacher.setIsSetTopCrop(true);
                    photoViewAttacher.setUpdateBaseMatrix();
                } else {
                    photoViewAttacher.update();
                }
            }
        });

        // override(720,1280) with sizeMultiplier(0.5f) sets a 360x640 target, atMost keeps the
        // decoded bitmap no larger than that, and DiskCacheStrategy.ALL caches both the source and
        // the resized result.
        Glide.with(mActivity)
                .load(imageModel)
                .asBitmap()
                .atMost()
                .override(720,1280)
                .sizeMultiplier(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // On failure the spinner is removed and the empty view shown in the
                        // image's place.
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

}
