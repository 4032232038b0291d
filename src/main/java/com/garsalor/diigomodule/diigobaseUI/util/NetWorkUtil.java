/*
 * Static checks on the device's current network, each read from the active NetworkInfo of the
 * system ConnectivityManager. Every check returns false when there is no connectivity service or
 * no active network.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    //判断网络是否可用
    public static boolean isNetWorkAvailable(Context con) {
        ConnectivityManager conManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so a missing connectivity service counts as "no
        // network" rather than throwing.
        if (conManager != null) {
            try {
                NetworkInfo info = conManager.getActiveNetworkInfo();  //取当前活跃的网络实例
                if (info != null) {
                    // Only the active network is checked, so an available but inactive connection
                    // still yields false.
                    return info.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no service, no active network, or the lookup threw.
        return false;
    }

    //判断是否是WIFI
    public static boolean isWifi(Context con) {
        ConnectivityManager conManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            try {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null) {
                    // Only TYPE_WIFI matches; for example, an active ethernet or mobile connection
                    // returns false.
                    return info.getType() == ConnectivityManager.TYPE_WIFI;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //判断是否是移动网络
    public static boolean isMobileNetWork(Context con) {
        ConnectivityManager conManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            // Unlike the other two checks, an exception here is not caught and reaches the caller.
            NetworkInfo info = conManager.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }
}
