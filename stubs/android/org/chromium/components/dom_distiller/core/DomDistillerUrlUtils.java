// Stand-in of the host browser's org.chromium.components.dom_distiller.core.DomDistillerUrlUtils:
// holds only the members the module calls. A reader-mode (distilled) page has a
// chrome-distiller: URL whose "url" query parameter is the original page.
package org.chromium.components.dom_distiller.core;

import android.net.Uri;
import android.text.TextUtils;

public class DomDistillerUrlUtils {
    private static final String DISTILLER_SCHEME = "chrome-distiller";

    public static boolean isDistilledPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return DISTILLER_SCHEME.equals(Uri.parse(url).getScheme());
    }

    /** The original page of a distilled page's URL; empty if url is not one. */
    public static String getOriginalUrlFromDistillerUrl(String url) {
        if (!isDistilledPage(url)) {
            return "";
        }
        String original = Uri.parse(url).getQueryParameter("url");
        return original == null ? "" : original;
    }
}
