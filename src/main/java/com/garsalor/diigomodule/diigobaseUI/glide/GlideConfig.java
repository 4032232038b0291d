package com.garsalor.diigomodule.diigobaseUI.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;

import java.io.InputStream;

public class GlideConfig implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// Glide keeps its request on views under R.id.glide_tag_id: the app's other GlideModule
		// (com.garsalor.android.base.glide.GlideConfig) sets it, and Glide takes it only once.
		// Full 32-bit colour instead of Glide's RGB_565 default, at double the memory per pixel.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		// Lets an ImageModel be passed straight to Glide load calls.
		glide.register(ImageModel.class, InputStream.class, new ImageModelLoader.Factory());
	}
}
