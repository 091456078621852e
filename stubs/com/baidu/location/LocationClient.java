/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by the package
 * registries). It stands for the device's positioning and the SDK's address server: fixes come
 * from Android's LocationManager (the GPS provider when the option opens GPS, else the network
 * provider), the address from android.location.Geocoder, and each fix is handed to the registered
 * listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /**
     * One address lookup for the whole app, as the SDK has one address server.
     */
    private static Geocoder geocoder;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location fix) {
            // The address lookup may go to a server, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BDLocation location = toBDLocation(fix);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (started) {
                                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                                    listener.onReceiveLocation(location);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        if (geocoder == null) {
            geocoder = new Geocoder(this.context);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Here scanSpan is only the minimum time between updates, so fixes keep coming for any
            // value; the SDK's LocationClient locates just once when scanSpan is below 1000 ms.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission the SDK starts but reports no fix.
            e.printStackTrace();
        }
        started = true;
    }

    public void stop() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(fixListener);
        started = false;
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation location = new BDLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if (option.needAltitude && fix.hasAltitude()) {
            location.hasAltitude = true;
            location.altitude = fix.getAltitude();
        }
        if (option.needAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.addrStr = address.getAddressLine(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                }
            } catch (IOException e) {
                // No address server reachable: the fix goes out without an address.
                e.printStackTrace();
            }
        }
        return location;
    }
}
