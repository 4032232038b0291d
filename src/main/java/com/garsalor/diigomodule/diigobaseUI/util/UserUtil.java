/*
 * Reads the logged-in user from the service singleton, builds that user's avatar URL, and decides
 * premium status from a pay plan.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import com.garsalor.diigomodule.database.model.PayPlan;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class UserUtil {

    /**
     * Nothing in this class assigns it; isPremium(PayPlan) computes its answer separately.
     */
    public static boolean isPremium = false;

    public static GarsalorPreferences.UserInfo loginUser() {
        return GarsalorServiceimpl.getInstance().getUser();
    }

    public static String avatar() {
        GarsalorPreferences.UserInfo userInfo = GarsalorServiceimpl.getInstance().getUser();
        if (userInfo != null) {
            // The URL is built only from userName; with no logged-in user, null is returned.
            return "https://resources.bookmarks.example/images/avatar/user/"
                    + userInfo.userName + "_96.jpg";
        }
        return null;
    }

    public static boolean isPremium(PayPlan payPlan) {
        if(payPlan == null){
            return false;
        }
        // Only the exact, case-sensitive plan names "Standard" and "Professional" count as
        // premium.
        if ("Standard".equals(payPlan.getPremium_plan()) || "Professional".equals(payPlan.getPremium_plan())) {
            return true;
        }
        return false;
    }
}
