/*
 * Loads two script assets into static strings so pages can inject them. init fills only the fields
 * that are still blank, and isInit reports whether both are loaded.
 */
package com.garsalor.android.base.webkit.reader;

import android.content.Context;

import com.garsalor.android.base.util.StringUtil;
import com.garsalor.diigobase.util.LogUtil;

import java.io.InputStream;

/**
 * 帮助用户初始化和管理 jquery 和 highlight native
 */
public class JSHelper {
    /**
     * While true, init reads highnative.js instead of highnative-c.js.
     */
    public static boolean debug = true;

    public static String jquery = "";
    public static String highNative = "";

    public static boolean isInit() {
        return !isBlank(jquery) && !isBlank(highNative);
    }

    public static void init(Context context) {
        if (isBlank(highNative)) {
            InputStream in = null;

            try {
                if (debug) {
                    in = context.getAssets().open("js/highnative.js");
                } else {
                    in = context.getAssets().open("js/highnative-c.js");
                }
                // read from file
                highNative = StringUtil.toString(in, "UTF-8");
            } catch (Exception e) {
                // A failed read leaves the field blank, so isInit stays false and a later init
                // call tries again.
                LogUtil.e(e.getMessage(), e);
            } finally {
                if (in != null) try { in.close(); } catch (Exception e) { }
            }
        }
        if (isBlank(jquery)) {
            try (InputStream in = context.getAssets().open("js/jquery-c.js")) {
                jquery = StringUtil.toString(in, "UTF-8");
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }

    }

    private static boolean isBlank(String str) {
        // Content made only of whitespace counts as not loaded.
        return str == null || str.trim().length() == 0;
    }
}
