/*
 * Drives CompassFragment inside MainActivity2 through Robolectric's sensor, location and looper
 * shadows. setUp grants fine location and adds orientation, pressure and magnetic sensors. start
 * sets whether GPS is on, builds the activity, idles and finds the fragment. Tests then feed
 * readings through sense, which idles two seconds after each event, or fixes through
 * TestSupport.feedLocation, and read the fragment's views. The tests cover the dial and readings,
 * a fix showing the place and city and loading weather, a weather retry after failure, GPS-off
 * tips, the lock, skin cycling and the AR camera request.
 */
package com.bridetra.compass.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.TestSupport;
import com.bridetra.compass.activity.ARActivity;
import com.bridetra.compass.activity.MainActivity2;
import com.bridetra.compass.activity.WeatherActivity;
import com.bridetra.compass.manager.CityManager;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.util.AltitudeUtil;
import com.bridetra.compass.util.CityUtil;
import com.bridetra.compass.util.PreferenceUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {
    private Application app;
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;
    private CompassFragment fragment;
    private SensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // 3, 6 and 2 are Android's Sensor.TYPE_ORIENTATION, TYPE_PRESSURE and TYPE_MAGNETIC_FIELD.
        // They are added before any activity is built, so they are present when the fragment
        // starts.
        for (int type : new int[]{3, 6, 2}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private void start(boolean gps) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider state is set before setup so the fragment already sees it at start;
        // false is what makes the latitude tip visible.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
        // A 300 ms idle runs the fragment transactions and any short delayed work before the
        // fragment is looked up.
        idle(300);
        // The last CompassFragment found is kept; if there is none, fragment stays null and view()
        // throws NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompassFragment) {
                fragment = (CompassFragment) f;
            }
        }
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void sense(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        // The 2000 ms idle lets delayed or animated updates of the dial and texts finish before
        // the caller asserts.
        idle(2000);
    }

    private void feedSuzhou() throws Exception {
        // The district 姑苏区 resolves to 苏州, as CityDataTest checks.
        TestSupport.feedLocation(app, 31.2989, 120.5853, 12.0, "江苏省", "苏州市", "姑苏区", "江苏省苏州市姑苏区人民路");
    }

    @Test
    public void sensorsTurnDialAndShowReadings() {
        start(true);
        sense(3, 30, 0, 0);
        // An azimuth of 30 reads 东北30° (north-east 30°) and turns the dial the other way, 360 − 30
        // = 330°. At 90 the text is 正东 (due east) with no degrees.
        assertEquals("东北30°", text(R.id.tv_direction));
        assertEquals(330f, view(R.id.compassView).getRotation(), 0.5f);
        sense(3, 90, 0, 0);
        assertEquals("正东", text(R.id.tv_direction));

        // An accuracy of 1 is SensorManager.SENSOR_STATUS_ACCURACY_LOW. It adds "(需校验)" (needs
        // calibration) to the direction and shows the tip to draw a figure 8.
        fragment.onAccuracyChanged(sensors.getDefaultSensor(3), 1);
        idle(30);
        assertEquals("正东(需校验)", text(R.id.tv_direction));
        assertEquals(View.VISIBLE, view(R.id.ll_accuracy).getVisibility());
        assertEquals("当前精度较差，请画8字进行校验", text(R.id.tv_accuracy));

        // 1008.67 hPa is shown to one decimal, 1008.7. The altitude is AltitudeUtil's value cut to
        // an int by the cast.
        sense(6, 1008.67f);
        assertEquals("1008.7百帕", text(R.id.tv_pressure));
        assertEquals((int) AltitudeUtil.pressureToAltitude(1008.67f) + "米", text(R.id.tv_altitude));
        // The field (30, 0, 40) has magnitude √(900 + 0 + 1600) = 50 µT.
        sense(2, 30, 0, 40);
        assertEquals("磁场强度50ut", text(R.id.tv_magnetic));
    }

    @Test
    public void fixShowsPlaceKeepsCityAndWeatherOpensWeatherScreen() throws Exception {
        String base = TestSupport.startWeather();
        // The city data must be loaded before the fix arrives, or the fix cannot be matched to a
        // city.
        CityUtil.initCityData(app);
        start(true);
        assertEquals(View.GONE, view(R.id.iv_latitude_tips).getVisibility());
        TestSupport.feedLocation(app, 31.7728, 119.947, 12.0, "江苏省", "常州市", "武进区", "江苏省常州市武进区湖塘镇");
        TestSupport.idleUntil(() -> view(R.id.ll_weather).getVisibility() == View.VISIBLE);
        // 31.7728° gives 31°, then 0.7728 × 60 = 46.368′ gives 46′, then 0.368 × 60 = 22.08″ gives
        // 22″. 119.947° gives 0.947 × 60 = 56.82′ and 0.82 × 60 = 49.2″, so 119°56′49″.
        assertEquals("31°46′22″", text(R.id.tv_latitude));
        assertEquals("119°56′49″", text(R.id.tv_longitude));
        assertEquals("12米", text(R.id.tv_altitude));
        assertEquals("江苏省常州市武进区湖塘镇", text(R.id.tv_address));
        // 武进区 resolves to Changzhou's code, as in CityDataTest, and that city is saved as the
        // current one.
        assertEquals("101191101", CityManager.getInstance().getCity().getCode());
        assertEquals("常州", CityManager.getInstance().getCity().getName());

        String json = new Scanner(new URL(base + "101191101.json").openStream(), "UTF-8").useDelimiter("\\A").next();
        WeatherData.WeatherInfo now = new Gson().fromJson(json, WeatherData.class).getRealtime().getWeather();
        assertEquals(now.temperature + "℃", text(R.id.tv_temperature));
        assertEquals(now.info, text(R.id.tv_info));
        int icon = shadowOf(((ImageView) view(R.id.iv_weather)).getDrawable()).getCreatedFromResId();
        // getIdentifier gives 0 for a missing name. Both the day icon and the _night icon are
        // accepted, so the check does not depend on which one the fragment picks.
        assertTrue(Arrays.asList(icon(now.img), icon(now.img + "_night")).contains(icon));

        view(R.id.ll_weather).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        // The weather tile hands over its loaded data under "weatherData", the same extra that
        // WeatherActivityTest passes.
        WeatherData data = intent.getParcelableExtra("weatherData");
        assertEquals(now.temperature, data.getRealtime().getWeather().temperature);
    }

    private int icon(String name) {
        return app.getResources().getIdentifier("wz_" + name, "mipmap", app.getPackageName());
    }

    @Test
    public void failedWeatherLeavesPageAndAsksAgainOnNextFix() throws Exception {
        // The port is closed at once, so the weather request after the fix cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        PreferenceUtil.putPreference("key_weather_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        CityUtil.initCityData(app);
        start(true);
        feedSuzhou();
        // The address shows that the fix was handled; the extra 500 ms lets the failed request
        // end, after which the tile must still be hidden.
        TestSupport.idleUntil(() -> text(R.id.tv_address).length() > 0);
        idle(500);
        assertEquals(View.GONE, view(R.id.ll_weather).getVisibility());

        TestSupport.startWeather();
        // With the service running again, a fresh fix is fed on each round until the tile shows;
        // this proves a later fix asks for weather again.
        TestSupport.idleUntil(() -> {
            try {
                feedSuzhou();
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new RuntimeException(e);
            }
            return view(R.id.ll_weather).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void gpsOffShowsTipsAndRowOpensSettingsDialog() {
        start(false);
        assertEquals(View.VISIBLE, view(R.id.iv_latitude_tips).getVisibility());
        view(R.id.ll_latitude).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(30);
        // The dialog's positive button opens the system location source settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lockFreezesDialSkinCyclesAndArAsksForCamera() {
        start(true);
        view(R.id.btn_lock).performClick();
        assertEquals("罗盘已锁定", ShadowToast.getTextOfLatestToast());
        sense(3, 90, 0, 0);
        // While locked, an azimuth of 90 leaves the dial at 0.
        assertEquals(0f, view(R.id.compassView).getRotation(), 0.01f);
        // Leaving the screen and coming back keeps the dial locked.
        controller.pause().stop().restart().start().resume();
        sense(3, 90, 0, 0);
        assertEquals(0f, view(R.id.compassView).getRotation(), 0.01f);
        view(R.id.btn_lock).performClick();
        assertEquals("罗盘已解锁", ShadowToast.getTextOfLatestToast());
        idle(2000);
        // Unlocking applies the last reading without a new event: 360 − 90 = 270°.
        assertEquals(270f, view(R.id.compassView).getRotation(), 0.5f);

        view(R.id.btn_skin).performClick();
        // The first click shows ic_compass1. After style 5 the next click wraps the stored style
        // to 0 and shows ic_compass.
        assertEquals(R.mipmap.ic_compass1, shadowOf(((ImageView) view(R.id.compassView)).getDrawable()).getCreatedFromResId());
        PreferenceUtil.putPreference("key_compass_style", 5);
        view(R.id.btn_skin).performClick();
        assertEquals(0, (int) PreferenceUtil.getPreference("key_compass_style", -1));
        assertEquals(R.mipmap.ic_compass, shadowOf(((ImageView) view(R.id.compassView)).getDrawable()).getCreatedFromResId());

        view(R.id.btn_ar).performClick();
        // The AR button asks for CAMERA first; a result of 0 (PackageManager.PERMISSION_GRANTED)
        // then starts ARActivity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission is granted before the result is delivered, so any re-check in the handler
        // also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(ARActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
