/*
 * Stand-in for Twitter Kit's core (com.twitter.sdk.android:twitter-core), which no package
 * registry serves any more. The module only initializes it; this keeps the application context.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    private static volatile Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
