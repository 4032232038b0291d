/*
 * Returns a ready-made Glide request for ImageModel sources that crops images to fill the target,
 * fades them in, and caches both source and transformed images on disk; callers then supply the
 * model and the target.
 */
package com.garsalor.diigomodule.diigobaseUI.glide;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;

public class GlideFactory {

    public static DrawableRequestBuilder<ImageModel> getGlideBuilder(Context context) {
        DrawableRequestBuilder<ImageModel> builder = Glide.with(context)
                .from(ImageModel.class)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        return builder;
    }
}
