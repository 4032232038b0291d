/*
 * Builds one pager page that loads a single image through Glide into a zoomable view. The argument
 * string is parsed as an item id, and when the stored item has a prepare-upload path, that path is
 * set on the ImageModel handed to Glide. Taps on the photo go to the host ImageActivity's
 * onViewTap, and each new drawable decides how the DPhotoViewAttacher lays it out.
 */
package com.garsalor.diigomodule.ui.image;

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
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.android.base.widget.DImageView;
import com.garsalor.android.base.widget.DPhotoViewAttacher;

public class ImageDetFragment extends BaseFragment<ImageActivity> {
    private View emptyView;
    private DImageView imageView;
    private ProgressBar progressBar;
    private String imageUrl;
    private DPhotoViewAttacher photoViewAttacher;

    private void stepViews() {
        emptyView = rootView.findViewById(R.id.emptycontent);
        imageView = (DImageView) rootView.findViewById(R.id.photo_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_image_detail;
    }

    /**
     * Stores the id string in the arguments so it comes back when the pager recreates the
     * fragment.
     */
    public static ImageDetFragment newInstance(String urlStr) {
        Bundle args = new Bundle();
        args.putString("imageUrl", urlStr);
        ImageDetFragment fragment = new ImageDetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        imageUrl = getArguments().getString("imageUrl");
        ImageModel model = new ImageModel(imageUrl);
        // The argument must be a decimal integer string for Integer.valueOf.
        Item item = Injection.provideDataRepository().itemDataSource.loadLocalItem(Integer.valueOf(imageUrl));
        if (item != null && !TextUtils.isEmpty(item.getPrepareuploadpath())) {
            model.local_path = item.getPrepareuploadpath();
        }
        stepViews();
        // The attacher needs imageView, so it is created after stepViews.
        photoViewAttacher = new DPhotoViewAttacher(imageView);
        photoViewAttacher.setOnViewTapListener(mActivity);
        imageView.setDelegate(new DImageView.Delegate() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // Pictures that are taller than wide and exceed the screen height take the top
                // crop path. For example, a 600x1800 drawable on a screen 1280 px high qualifies,
                // while 1800x600 or 600x900 only refresh the attacher.
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()
                        && drawable.getIntrinsicHeight() > UIUtil.screenPx(imageView.getContext()).height) {
                    photoViewAttacher.setIsSetTopCrop(true);
                    photoViewAttacher.setUpdateBaseMatrix();
                } else {
                    photoViewAttacher.update();
                }
            }
        });

        Glide.with(mActivity)
                .load(model)
                .asBitmap()
                .atMost()
                .override(720, 1280)
                .sizeMultiplier(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the spinner is replaced by the empty placeholder.
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }
}
