/*
 * Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android:tweet-composer), which no
 * package registry serves any more. show() hands the text to the installed Twitter app with
 * ACTION_SEND, or, without it, opens the web tweet form with ACTION_VIEW.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet";

    public static class Builder {

        private final Context context;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * This stub's Builder takes only text, unlike Twitter Kit's Builder, which can also attach
         * a link and an image to the tweet.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            Intent intent = createAppIntent();
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WEB_INTENT_URL).buildUpon().appendQueryParameter("text", text == null ? "" : text).build());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        private Intent createAppIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }
    }
}
