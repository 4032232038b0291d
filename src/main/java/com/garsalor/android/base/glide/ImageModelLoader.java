/*
 * Maps each ImageModel request to an ImageModelFetcher. It first swaps the model for an equal one
 * already held in a shared ModelCache, so repeat requests use the same instance.
 */
package com.garsalor.android.base.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.garsalor.android.base.glide.mode.ImageModel;

import java.io.InputStream;

public class ImageModelLoader implements ModelLoader<ImageModel, InputStream> {
    private final ModelCache<ImageModel, ImageModel> modelCache;

    public ImageModelLoader() {
        this(null);
    }

    public ImageModelLoader(ModelCache<ImageModel, ImageModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ImageModel model, int width, int height) {
        ImageModel finalModel = model;
        if (modelCache != null) {
            // Width and height are ignored: every lookup and store uses 0,0, so one entry serves
            // an image at all sizes. The first request for a model stores that model and then uses
            // it.
            finalModel = modelCache.get(model, 0, 0);
            if (finalModel == null) {
                modelCache.put(model, 0, 0, model);
                finalModel = model;
            }
        }
        return new ImageModelFetcher(finalModel);
    }

    public static class Factory implements ModelLoaderFactory<ImageModel, InputStream> {
        /**
         * One 500-entry cache per factory, shared by every loader that build() returns.
         */
        private ModelCache<ImageModel, ImageModel> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<ImageModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ImageModelLoader(modelCache);
        }

        @Override
        public void teardown() {

        }

    }
}
