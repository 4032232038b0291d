// Stand-in of the host browser's org.chromium.base.ThreadUtils: holds only the member the module
// calls. The UI thread is the main Looper's thread.
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler sUiHandler;

    /** Runs r now when called on the UI thread, otherwise posts it to the main Looper. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getUiHandler().post(r);
        }
    }

    private static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }
}
