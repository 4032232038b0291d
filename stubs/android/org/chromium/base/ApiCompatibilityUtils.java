// Stand-in of the host browser's org.chromium.base.ApiCompatibilityUtils: holds only the member
// the module calls.
package org.chromium.base;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ApiCompatibilityUtils {
    /** The drawable with this id, styled with no theme. */
    public static Drawable getDrawable(Resources res, int id) throws Resources.NotFoundException {
        return res.getDrawable(id, null);
    }
}
