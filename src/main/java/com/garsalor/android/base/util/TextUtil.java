/*
 * String helpers for item urls and annotation text.
 */
package com.garsalor.android.base.util;

import android.text.Html;
import android.webkit.URLUtil;

import dao.Annotation;

public class TextUtil {

    /**
     * "https://www.example.com:8080/a/b" gives "www.example.com". Null or empty gives "".
     */
    public static String urlToDomain(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        // The host starts after the first "//", or at index 0 without one, so "example.com/x"
        // gives "example.com".
        int start = url.indexOf("//");
        start = start == -1 ? 0 : start + 2;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        int port = url.indexOf(':', start);
        if (port > 0 && port < end) {
            end = port;
        }
        return url.substring(start, end);
    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https urls.
     */
    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * The annotation's HTML content as trimmed plain text; "" for a null annotation or content.
     */
    public static String getAnnotaionContent(Annotation annotation) {
        if (annotation == null || annotation.getContent() == null) {
            return "";
        }
        // Html.fromHtml drops the tags and decodes entities, and trim removes surrounding
        // whitespace.
        return String.valueOf(Html.fromHtml(annotation.getContent())).trim();
    }
}
