/*
 * Builds Baidu location clients with one fixed set of options. The client is returned unstarted,
 * so the caller starts and stops it.
 */
package com.bridetra.compass.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    /**
     * A client that reports the address and altitude, uses GPS and locates every second until the
     * caller slows it down.
     */
    public static LocationClient createLocationClient(Context context) {
        LocationClient client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setIsNeedAltitude(true);
        option.setOpenGps(true);
        // The scan span is in milliseconds: a fix every 1000 ms while the client runs.
        option.setScanSpan(1000);
        client.setLocOption(option);
        return client;
    }
}
