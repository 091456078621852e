/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served by the package
 * registries). The real one loads the map engine before any MapView is made; the stand-in
 * MapView is a plain view that needs no engine.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // Nothing to load: the stand-in map draws with the platform's own views.
    }
}
