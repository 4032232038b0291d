/*
 * Builds the shared Glide request setup for ImageModel images; callers add the model with load()
 * and a target with into().
 */
package com.garsalor.android.base.glide;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsalor.android.base.glide.mode.ImageModel;

public class GlideFactory {
    public static DrawableRequestBuilder<ImageModel> getGlideBuilder(Context context) {
        // DiskCacheStrategy.ALL stores both the fetched source and the center-cropped result,
        // keyed by ImageModelFetcher.getId().
        DrawableRequestBuilder<ImageModel> requestBuilder = Glide.with(context)
                .from(ImageModel.class)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        return requestBuilder;
    }
}
