/*
 * Maps an air-quality index given as a decimal string onto six bands (0–50, 51–100, 101–150,
 * 151–200, 201–300, above 300) and returns that band's icon, localized label or color resource.
 * Each method parses the string itself and catches parse failures, so callers get a fallback
 * instead of an exception.
 */
package com.bridetra.compass.util;

import android.content.Context;

import com.bridetra.compass.R;

public class AqiUtil {

    /**
     * Negative, null or unparsable input falls through to 0, which is not a valid resource id; for
     * example "75" gives aqi_2 and "-5" gives 0.
     */
    public static int getAqiIcon(String aqi) {
        try {
            int i = Integer.parseInt(aqi);

            if (i >= 0 && i <= 50) {
                return R.mipmap.aqi_1;
            } else if (i >= 51 && i <= 100) {
                return R.mipmap.aqi_2;
            } else if (i >= 101 && i <= 150) {
                return R.mipmap.aqi_3;
            } else if (i >= 151 && i <= 200) {
                return R.mipmap.aqi_4;
            } else if (i >= 201 && i <= 300) {
                return R.mipmap.aqi_5;
            } else if (i > 300) {
                return R.mipmap.aqi_6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAqiLevelText(Context context, String aqi) {
        // Starts from the "unknown" string so a negative or unparsable value keeps that label; for
        // example "160" gives wz_level4.
        String quality = context.getString(R.string.unknown);
        try {
            int i = Integer.parseInt(aqi);
            if (i >= 0 && i <= 50) {
                quality = context.getString(R.string.wz_level1);
            } else if (i >= 51 && i <= 100) {
                quality = context.getString(R.string.wz_level2);
            } else if (i >= 101 && i <= 150) {
                quality = context.getString(R.string.wz_level3);
            } else if (i >= 151 && i <= 200) {
                quality = context.getString(R.string.wz_level4);
            } else if (i >= 201 && i <= 300) {
                quality = context.getString(R.string.wz_level5);
            } else if (i > 300) {
                quality = context.getString(R.string.wz_level6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quality;
    }

    public static int getAqiColor(String aqi) {
        try {
            int i = Integer.parseInt(aqi);
            if (i >= 0 && i <= 50) {
                return R.color.aqi_1;
            } else if (i >= 51 && i <= 100) {
                return R.color.aqi_2;
            } else if (i >= 101 && i <= 150) {
                return R.color.aqi_3;
            } else if (i >= 151 && i <= 200) {
                return R.color.aqi_4;
            } else if (i >= 201 && i <= 300) {
                return R.color.aqi_5;
            } else if (i > 300) {
                return R.color.aqi_6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Negative or unparsable input falls back to the first band's color, the same as a value
        // from 0 to 50.
        return R.color.aqi_1;
    }
}
