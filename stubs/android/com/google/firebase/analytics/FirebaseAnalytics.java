// Stand-in of com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, whose artifact
// is androidx-based and cannot sit beside the support library here): holds only the members the
// module calls. It sends nothing anywhere: it keeps the user id and writes each event to the
// platform log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private String mUserId;

    private FirebaseAnalytics() {
    }

    /** The one instance of this process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** The user the following events belong to; null clears it. */
    public void setUserId(String id) {
        mUserId = id;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params + " user=" + mUserId);
    }
}
