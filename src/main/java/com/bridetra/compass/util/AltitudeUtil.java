/*
 * Converts a pressure in millibars to metres of altitude with the standard-atmosphere formula;
 * 1013.25 gives 0, and lower pressures give positive heights.
 */
package com.bridetra.compass.util;

public class AltitudeUtil {

    /**
     * 根据当前的大气压计算出海拔
     * 按照1013.25mbar的海平面平均气压计算
     */
    public static float pressureToAltitude(float pressure) {
        return 44330.0f * (1 - (float)Math.pow(pressure / 1013.25f, 0.19029495120048523));
    }

}
