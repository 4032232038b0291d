/*
 * Glide module that sets global decode options and registers ImageModelLoader, so that ImageModel
 * requests resolve to InputStreams through ImageModelFetcher.
 */
package com.garsalor.android.base.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.garsalor.android.R;
import com.garsalor.android.base.glide.mode.ImageModel;

import java.io.InputStream;

public class GlideConfig implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // A dedicated tag id keeps Glide's request tag apart from any tag the app sets on its own
        // views.
        ViewTarget.setTagId(R.id.glide_tag_id);
        // Prefers full 32-bit bitmaps over Glide's RGB_565 default.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(ImageModel.class, InputStream.class, new ImageModelLoader.Factory());
    }
}
