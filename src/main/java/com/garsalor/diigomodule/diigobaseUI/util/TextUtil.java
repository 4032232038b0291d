/*
 * Text helpers for the host part of a URL, for annotation text with its HTML turned into plain
 * text, and for recognising web URLs.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.text.Html;
import android.webkit.URLUtil;

import com.garsalor.diigomodule.database.model.Annotation;

public class TextUtil {
    public static String urlToDomain(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        int start = url.indexOf("//");
        if (start == -1) {
            start = 0;
        } else {
            // The host starts after "//" when one is present; otherwise it starts at index 0.
            start += 2;
        }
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
        int isport = url.indexOf(':', start);
        if (isport > 0 && isport < end) {
            end = isport;
        }
        return url.substring(start, end);
    }

    public static String getAnnotaionContent(Annotation annotation) {
        String result = "";
        if (annotation != null) {
            String content = annotation.getContent();
            if (content == null) {
                content = "";
            }
            // A null annotation or null content gives ""; otherwise the HTML is rendered to plain
            // text and trimmed.
            result = String.valueOf(Html.fromHtml(content)).trim();
        }
        return result;
    }

    public static boolean isUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return true;
        }
        return false;
    }
}
