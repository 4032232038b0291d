/*
 * Accessors for the logged-in user, that user's avatar URL and premium status.
 */
package com.garsalor.android.base.util;

import com.garsalor.android.Garsalor;
import com.garsalor.android.ui.login.model.LoginUser;

import dao.PayPlan;

public class UserUtil {
    /**
     * Static premium flag that TrackerUtil reads to label events.
     */
    public static boolean isPremium;

    public static LoginUser loginUser() {
        return Garsalor.getInstance().getLoginUser();
    }

    public static String avatar() {
        // The base URL comes from a system property when it is set, else from a built-in default.
        return System.getProperty("garsalor.resources", "https://resources.garsalor.com/") + "images/avatar/user/" + Garsalor.getInstance().getLoginUser().userName + "_96.jpg";
    }

    public static boolean isPremium(PayPlan payPlan) {
        // Only the exact plan names Standard and Professional count; a null plan is not premium.
        return payPlan != null && ("Standard".equals(payPlan.getPremium_plan()) || "Professional".equals(payPlan.getPremium_plan()));
    }
}
