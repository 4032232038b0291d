/*
 * Loads a typeface from assets at fonts/<name>.ttf, e.g. "Roboto" gives fonts/Roboto.ttf, and
 * caches it by name so each font is read once.
 */
package com.garsalor.diigomodule.diigobaseUI.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体文件加载器
 * 
 */
public class FontLoader {

	private FontLoader() {
	}

	private static final Map<String, Typeface> typefaceCache = new HashMap<>();

	public static Typeface get(Context context, String name) {
		synchronized (typefaceCache) {
			if (!typefaceCache.containsKey(name)) {
				// Uses the application context so that the static cache holds no activity.
				Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/".concat(name).concat(".ttf"));
				typefaceCache.put(name, typeface);
			}
			return typefaceCache.get(name);
		}
	}

}
