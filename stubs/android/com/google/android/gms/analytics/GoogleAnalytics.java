// Stand-in of com.google.android.gms.analytics.GoogleAnalytics (Google Analytics, an analytics
// service: the one served build, 8.4.0, needs Play services internals of its own version that
// cannot load beside the Sign-In library here). Holds only the members the app calls; it sends
// nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
