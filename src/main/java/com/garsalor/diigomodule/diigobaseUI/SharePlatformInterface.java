/*
 * Host contract for SharePlatformDialog: the URL to share, the Facebook share dialog, the WeChat
 * thumbnail, and intent launching.
 */
package com.garsalor.diigomodule.diigobaseUI;

import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.share.widget.ShareDialog;

/**
 * shareDialog承接調用Activity
 */
public interface SharePlatformInterface {

    String getShareUrl();

    ShareDialog getFBShareDilog();

    Bitmap getWXImage();

    void startIntent(Intent intent);
}
