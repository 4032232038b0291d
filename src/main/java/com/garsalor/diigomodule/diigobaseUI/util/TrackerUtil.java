/*
 * Sends click events to the service's default tracker, each with the key and the current time.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.os.Bundle;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class TrackerUtil {


    public static void sendAction(String key) {
        // isApkInDebug returns true for any context, so every call reaches logEvent.
        if (isApkInDebug(GarsalorServiceimpl.getInstance().getContext())) {
            Bundle params = new Bundle();
            params.putLong("click_time", System.currentTimeMillis());
            params.putString("key", key);
            GarsalorServiceimpl.getInstance().getDefaultTracker().logEvent("click_event", params);
        }
    }

    public static boolean isApkInDebug(Context context) {
        return true;
    }
}
