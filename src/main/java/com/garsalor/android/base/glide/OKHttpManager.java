/*
 * Lazily creates one process-wide OkHttpClient that the image fetches share.
 */
package com.garsalor.android.base.glide;

import okhttp3.OkHttpClient;

public class OKHttpManager {

    private static volatile OKHttpManager sManager;

    private OKHttpManager() {
        mClient = new OkHttpClient();
    }

    public static OKHttpManager getManager() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the inner check stops two threads from both creating one.
        if (sManager == null) {
            synchronized (OKHttpManager.class) {
                if (sManager == null) {
                    sManager = new OKHttpManager();
                }
            }
        }

        return sManager;
    }

    private OkHttpClient mClient;

    public static OkHttpClient getClient() {
        return getManager().mClient;

    }


}
