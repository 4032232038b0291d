// Stand-in of the host browser's org.chromium.chrome.browser.ApplicationLifetime: holds only the
// member the module calls.
package org.chromium.chrome.browser;

import android.content.Context;
import android.content.Intent;

import org.chromium.base.ContextUtils;

public class ApplicationLifetime {
    /**
     * Ends the browser. With restart, the app's launch activity is started in a fresh task, which
     * closes the current task's activities; without, the process ends.
     */
    public static void terminate(boolean restart) {
        Context context = ContextUtils.getApplicationContext();
        if (restart && context != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                return;
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
