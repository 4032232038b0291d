/*
 * Requests a runtime permission when it is missing.
 */
package com.garsalor.diigomodule.diigoservice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

  /**
   * Returns true only when it has just started a permission request, so the caller should wait for
   * the result; false means already granted or a permission other than camera or read-storage,
   * which is never checked.
   */
  public static boolean checkPermission(@NonNull Activity activity, @NonNull String permission, int requestCode){
    if(permission.equals(Manifest.permission.CAMERA)){
      if (ActivityCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
        ActivityCompat
            .requestPermissions(activity,new String[]{Manifest.permission.CAMERA},requestCode);
        return true;
      }
    }else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
      String[] PERMISSIONS_STORAGE = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE };
      // Only read access is checked, but the request asks for read and write together.
      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
        ActivityCompat
                .requestPermissions(activity,PERMISSIONS_STORAGE,requestCode);
        return true;
      }
    }

    return false;

  }
}
