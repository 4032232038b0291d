/*
 * Lazily created singleton holding one OkHttpClient, which the image fetcher uses for its
 * downloads.
 */
package com.garsalor.diigomodule.diigobaseUI.glide;

import okhttp3.OkHttpClient;

public class OKHttpManager {
    private static volatile OKHttpManager sManager;
    private OkHttpClient mClient = new OkHttpClient();

    private OKHttpManager() {

    }

    public static OKHttpManager getManager() {
        // Double-checked locking; volatile on sManager makes the fully built instance visible to
        // other threads.
        if (sManager == null) {
            synchronized (OKHttpManager.class) {
                if (sManager == null) {
                    sManager = new OKHttpManager();
                }
            }
        }
        return sManager;
    }

    public static OkHttpClient getClient() {
        return OKHttpManager.getManager().mClient;
    }
}
