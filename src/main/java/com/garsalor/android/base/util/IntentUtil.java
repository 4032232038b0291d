/*
 * Reports whether any installed activity can handle an intent, before that intent is started.
 */
package com.garsalor.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.garsalor.diigobase.util.ListUtil;

import java.util.List;

public class IntentUtil {
    public static boolean isHaveTarget(Intent intent,Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, which matches what
        // startActivity resolves for an implicit intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return !ListUtil.isEmpty(activities);
    }
}
