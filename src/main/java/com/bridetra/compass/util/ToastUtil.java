/*
 * Shows a short or long toast with the given text; null text shows nothing, while an empty string
 * still shows an empty toast.
 */
package com.bridetra.compass.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortToast(Context context, String info){
        if (info != null) {
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String info){
        if (info != null) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        }
    }

}
