/*
 * Helpers shared by the tests and StartApp. startWeather starts one WeatherServer per JVM and
 * points the app's preference at it; feedLocation answers geocoding and delivers one GPS fix;
 * idleUntil advances the main looper until a condition holds. startWeather must be called before
 * any screen reads the weather URL.
 */
package com.bridetra.compass;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.LocationClient;
import com.bridetra.compass.util.PreferenceUtil;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import weatherservice.WeatherServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the launcher: the weather stand-in, location fixes and waiting for the main thread.
 */
public class TestSupport {
    /**
     * Static, so one server serves every test in the JVM; nothing here ever stops it.
     */
    private static WeatherServer weatherServer;

    /** Starts the weather stand-in once and points the app's weather setting at it. */
    public static String startWeather() throws Exception {
        if (weatherServer == null) {
            weatherServer = WeatherServer.start();
        }
        // Written on every call, not only the first, because each Robolectric test starts with
        // fresh preferences while the server keeps running.
        PreferenceUtil.putPreference("key_weather_url", weatherServer.baseUrl());
        return weatherServer.baseUrl();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, because the wait covers work on other threads as well
        // as on the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            // Each pass runs tasks due within the next 50 ms of looper time, then sleeps 10 ms of
            // real time so background threads can post their results. A condition that already
            // holds returns at once.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Gives Geocoder the address and sends one GPS fix through LocationManager. */
    public static void feedLocation(Context context, double lat, double lng, double alt,
                                    String province, String city, String district, String line) throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setAddressLine(0, line);
        // Robolectric keeps a Geocoder's answer per instance: give it to the one the location stand-in asks.
        Field field = LocationClient.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        if (field.get(null) == null) {
            field.set(null, new Geocoder(context));
        }
        // setFromLocation makes this Geocoder answer every coordinate with this one address.
        shadowOf((Geocoder) field.get(null)).setFromLocation(Collections.singletonList(address));
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(alt);
        location.setTime(System.currentTimeMillis());
        // Both stamps are set because Location treats a fix without a time or elapsed-realtime
        // nanos as incomplete.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Runs the listeners' posted callbacks before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
