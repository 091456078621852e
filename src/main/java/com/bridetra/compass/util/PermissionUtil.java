/*
 * Checks runtime permission state through the support library: whether every permission is
 * granted, whether all request results are grants, and whether any permission would show no
 * rationale.
 */
package com.bridetra.compass.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 是否有权限被永久拒绝了
     */
    public static boolean hasPermanentlyDeniedPermission(Activity activity, String... permissions){
        // Returns true if any permission has shouldShowRequestPermissionRationale false; that is
        // also the case for a permission never requested, so it only signals a permanent denial
        // after a request was refused.
        List<String> requestList = new ArrayList<>();
        for (String permission : permissions){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                requestList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        return requestList.size()>0;
    }

    /**
     * 是所有的权限都被用户允许了
     */
    public static boolean hasAllPermissions(Context context, String... permissions){
        List<String> requestList = new ArrayList<>();
        for(String permission:permissions){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                requestList.add(permission);
            }
        }
        return requestList.size() == 0;
    }

    /**
     * An empty array gives true, since no entry is a denial.
     */
    public static boolean isAllPermissionsGranted(int[] grantResults){
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
