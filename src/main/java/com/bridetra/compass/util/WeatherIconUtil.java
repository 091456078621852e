/*
 * Picks a mipmap named wz_ plus the weather code, uses its _night variant for some codes at night,
 * and sets it on an ImageView.
 */
package com.bridetra.compass.util;

import android.content.Context;
import android.widget.ImageView;

import java.util.Calendar;

/**
 * 设置天气的图标
 */

public class WeatherIconUtil {


    /**
     * 设置天气的图标，部分天气类型在18点至6点之间使用夜间图标
     */
    public static void setWeatherIcon(Context context, ImageView image, int weathertype) {
        try {
            String iconName = "wz_" + weathertype;
            // Only codes 0, 1, 3, 13 and 18 switch at night, meaning hours 18–23 or 0–5 on the
            // device clock; for example, code 1 at 19:00 loads wz_1_night.
            if (weathertype == 0 ||
                    weathertype == 1 ||
                    weathertype == 18 ||
                    weathertype == 3 ||
                    weathertype == 13) {
                Calendar calendar = Calendar.getInstance();
                int currHour = calendar.get(Calendar.HOUR_OF_DAY);
                if ((currHour >= 18 && currHour <= 23)
                        || (currHour >= 0 && currHour < 6)) {
                    iconName = iconName + "_night";
                }
            }
            // getIdentifier returns 0 when no mipmap has that name.
            int resId = context.getResources().getIdentifier(iconName, "mipmap",  context.getPackageName());
            image.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
