/*
 * Stand-in for the Baidu location SDK's listener base class (the SDK is not served by the package
 * registries). LocationClient calls it on the main thread with each fix.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
