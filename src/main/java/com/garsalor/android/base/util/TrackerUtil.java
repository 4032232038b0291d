/*
 * Sends action events to the analytics tracker, labelled by the user's premium state, and only in
 * release builds.
 */
package com.garsalor.android.base.util;

import android.support.annotation.NonNull;

import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.google.android.gms.analytics.HitBuilders;

public class TrackerUtil {
    public static Garsalor garsalor;

    public static void init(@NonNull Garsalor context) {
        if (garsalor == null) {
            garsalor = context;
        }
    }

    public static void sendAction(String name) {
        // Outside release builds nothing is sent; in release builds init() must have run first,
        // because garsalor is read here.
        if (Config.isRelease)
            garsalor.getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(name)
                    .setLabel(UserUtil.isPremium ? "premium" : "free")
                    .build());
    }
}
