// Stand-in of the host browser's org.chromium.base.Log: holds only the member the module calls,
// writing to the platform log.
package org.chromium.base;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
