/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served by the package
 * registries): one fix as LocationClient builds it from Android's location and Geocoder.
 */
package com.baidu.location;

public class BDLocation {
    /**
     * These are set only by LocationClient here; the SDK's BDLocation also has public setters.
     */
    double latitude;
    double longitude;
    boolean hasAltitude;
    double altitude;
    String addrStr;
    String province;
    String city;
    String district;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
