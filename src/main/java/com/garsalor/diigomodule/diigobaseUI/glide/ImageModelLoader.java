/*
 * Glide model loader that hands each ImageModel to a new ImageModelFetcher. Before that, it swaps
 * the model for an equal one already in a shared cache. Factory owns that cache, which holds 500
 * entries, and passes it to every loader it builds, so repeated loads reuse one model instance.
 */
package com.garsalor.diigomodule.diigobaseUI.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;

import java.io.InputStream;

/**
 * 图片加载
 **/
public class ImageModelLoader implements ModelLoader<ImageModel, InputStream> {

	private final ModelCache<ImageModel, ImageModel> modelCache;

	public ImageModelLoader() {
		this(null);
	}

	public ImageModelLoader(ModelCache<ImageModel, ImageModel> mCache) {
		this.modelCache = mCache;
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(ImageModel model, int width, int height) {
		ImageModel imageModel = model;
		// 有缓存时优先使用缓存中的模型，未命中则放入缓存
		if (modelCache != null) {
			// check the cache...
			imageModel = modelCache.get(model, 0, 0);
			if (imageModel == null) {
				modelCache.put(model, 0, 0, model);
				imageModel = model;
			}
		}
		return new ImageModelFetcher(imageModel);
	}

	/**
	 * The default factory for {@link ImageModelLoader}s.
	 */
	public static class Factory implements ModelLoaderFactory<ImageModel, InputStream> {
		/**
		 * One cache per factory, shared by all its loaders; teardown leaves it in place.
		 */
		private ModelCache<ImageModel, ImageModel> modelCache = new ModelCache<ImageModel, ImageModel>(500);

		@Override
		public ModelLoader<ImageModel, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new ImageModelLoader(modelCache);
		}

		@Override
		public void teardown() {
			// Do nothing, this instance doesn't own the cache.
		}
	}
}
