// Stand-in of the host browser's org.chromium.base.ContextUtils: holds only the members the
// module calls (plus the host's setter). It keeps the context it is given.
package org.chromium.base;

import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    /** Called once by the host at start-up. */
    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    /** The context given to initApplicationContext, or null before that. */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
