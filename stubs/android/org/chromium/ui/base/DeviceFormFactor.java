// Stand-in of the host browser's org.chromium.ui.base.DeviceFormFactor: holds only the member the
// module calls.
package org.chromium.ui.base;

import android.content.Context;

public class DeviceFormFactor {
    /** Tablet screens are those whose smallest width is at least 600dp. */
    private static final int MINIMUM_TABLET_WIDTH_DP = 600;

    public static boolean isNonMultiDisplayContextOnTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= MINIMUM_TABLET_WIDTH_DP;
    }
}
