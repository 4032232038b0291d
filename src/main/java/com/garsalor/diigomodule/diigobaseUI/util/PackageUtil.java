/*
 * Reads device and package details for screen-size checks and for feedback text. The version
 * lookups ask the PackageManager for this app's own package. Any failure there is swallowed, and a
 * fallback string is returned instead.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

public class PackageUtil {

    public static boolean isPad(Context context) {
        // The masked size bucket is compared as a number, so both the LARGE and XLARGE layouts
        // count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppVersionName(Context context) {
        String appVersionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
            // A null or empty versionName returns "" rather than null.
            if (appVersionName == null || appVersionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        // If getPackageInfo throws, the catch leaves the initial empty string as the result.
        return appVersionName;
    }

    public static String generateFeedbackInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        // The version line uses getAppVersionInfo, so it shows "code-name" rather than just the
        // version name.
        sb.append(
                "-------\n").append(
                "Device: ").append(Build.MODEL).append(
                "\nBrand: ").append(Build.BRAND).append(
                "\nOS: ").append(Build.VERSION.RELEASE).append(
                "\nApp Version: ").append(getAppVersionInfo(context)).append(
                "\n-------\n"
        );
        return sb.toString();
    }

    public static String getAppVersionInfo(Context context) {
        String appVersionName = "";
        int appVersionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
            appVersionCode = pi.versionCode;
            if (appVersionName == null || appVersionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        // For example, code 12 with name "1.4" gives "12-1.4". If the lookup throws, the code
        // stays 0 and the name stays "", which gives "0-". An empty name returns "" before
        // reaching this line.
        return appVersionCode + "-" + appVersionName;
    }
}
