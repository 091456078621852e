/*
 * Reports whether the system marks the active network as available; a missing ConnectivityManager
 * or no active network gives false.
 */
package com.bridetra.compass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {


    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo curNetInfo = cm.getActiveNetworkInfo();
            if(curNetInfo!=null){
                return curNetInfo.isAvailable();
            }
        }
        return false;
    }

}
