// Stand-in of com.google.android.gms.analytics.Tracker (Google Analytics, see GoogleAnalytics):
// keeps its settings and writes each hit to the platform log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private boolean mExceptionReporting;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", mTrackingId + " " + params);
    }
}
