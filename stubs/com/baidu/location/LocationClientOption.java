/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served by the package
 * registries): what LocationClient reads when it starts.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean needAltitude;
    boolean openGps;
    int scanSpan;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * The least time in ms between two fixes; read on the next start.
     */
    public void setScanSpan(int scanSpan) {
        // Stored unchecked; the SDK treats spans under 1000 ms as a single fix.
        this.scanSpan = scanSpan;
    }
}
