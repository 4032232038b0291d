/*
 * Loads fonts/<name>.ttf from the assets into a Typeface once per name, and serves later calls
 * from a static cache.
 */
package com.garsalor.android.base.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {

	private static final Map<String,Typeface> typefaceCache = new HashMap<>();

	private FontLoader(){}

	public static Typeface get(Context context , final String font){

        // Holding the lock over both the check and the create gives concurrent callers one shared
        // Typeface per name; a failed load caches nothing.
        synchronized (typefaceCache){
            if (!typefaceCache.containsKey(font)){
                Typeface typeface = Typeface.createFromAsset(context
                        .getApplicationContext().getAssets(), "fonts/".concat(font)
                        .concat(".ttf"));
                typefaceCache.put(font,typeface);
            }
            return typefaceCache.get(font);
        }
	}

}
