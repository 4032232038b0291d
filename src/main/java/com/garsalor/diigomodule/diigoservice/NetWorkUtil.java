/*
 * Answers three questions about the active network through ConnectivityManager: whether one is
 * available, and whether it is Wi-Fi or mobile.
 */
package com.garsalor.diigomodule.diigoservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

  public static boolean isNetWorkAvailable(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    // No service, no active network or an exception while reading it all give false.
    if (connectivity != null) {
      try {
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
          // Reports availability only, not whether the network is connected.
          return networkInfo.isAvailable();
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    return false;
  }

  public static boolean isWifi(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      try {
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
          return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);

        }
      }catch (Exception e){
        e.printStackTrace();
      }

    }
    return false;
  }

  public static boolean isMobileNetWork(Context context){
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      // No try here: an exception from getActiveNetworkInfo reaches the caller.
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      // A null network, or any type other than mobile such as Wi-Fi, gives false.
      return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
    return false;
  }
}
