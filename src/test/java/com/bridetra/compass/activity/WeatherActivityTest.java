/*
 * Tests WeatherActivity against the local weather service that TestSupport starts. fetch reads the
 * same JSON the screen loads, so every expected text is built from service data rather than fixed
 * values. startLoaded saves the city through CityManager, builds the activity and idles until the
 * first load shows a temperature. The first test compares each section of the screen with the
 * fetched WeatherData and opens a life detail dialog. It then rebuilds the screen from a
 * WeatherData passed as the "weatherData" extra to check the range format. The second test points
 * the weather URL preference at a closed port and pulls to refresh.
 */
package com.bridetra.compass.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.TestSupport;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.manager.CityManager;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.util.PreferenceUtil;
import com.bridetra.compass.view.DetailDialog;
import com.bridetra.compass.view.WeatherHour24ChartView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    /** What the weather stand-in answers for this code today. */
    static WeatherData fetch(String code) throws Exception {
        // The base comes from TestSupport.startWeather(); fetch calls it itself, so it also works
        // before startLoaded. The city code plus ".json" picks the file.
        try (InputStream in = new URL(TestSupport.startWeather() + code + ".json").openStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
            // body would throw NoSuchElementException.
            return new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), WeatherData.class);
        }
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the weather screen for the city and waits for its first load. */
    static WeatherActivity startLoaded(City city) throws Exception {
        TestSupport.startWeather();
        // The city is saved before the activity is built, so the first load, and the title checked
        // later, are for this city.
        CityManager.getInstance().saveCity(city);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // An empty temperature text means the load has not reached the screen yet, so the test
        // idles until any text appears.
        TestSupport.idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.tv_temper).length() > 0);
        return activity;
    }

    static City suzhou() {
        // 101190401 is Suzhou's code, as CityDataTest also checks.
        return new City(null, "101190401", "苏州", "江苏", "suzhou", "sz", "31.3", "120.6");
    }

    @Test
    public void showsTheCitysWeatherAndALifeTileOpensItsDetail() throws Exception {
        WeatherData d = fetch("101190401");
        WeatherActivity activity = startLoaded(suzhou());
        View root = activity.getWindow().getDecorView();

        assertEquals("苏州", text(root, R.id.tv_city_title));
        assertEquals(d.getRealtime().getWeather().temperature + "℃", text(root, R.id.tv_temper));
        assertEquals(d.getRealtime().getWeather().info, text(root, R.id.tv_weather));
        // weather[1] is read as today and weather[2] as the next day, with night[2] the low and
        // day[2] the high. The day list opens with "昨天" (yesterday), so index 0 is yesterday.
        String low = d.getWeather()[1].getInfo().night[2], high = d.getWeather()[1].getInfo().day[2];
        assertEquals(low + "~" + high + "℃", text(root, R.id.tv_vary_temper));
        assertEquals("体感 " + d.getRealtime().getFeelslike_c() + "℃", text(root, R.id.tv_feelslike_c));
        assertEquals("湿度 " + d.getRealtime().getWeather().humidity + "%", text(root, R.id.tv_humidity));
        assertEquals(d.getRealtime().getWind().direct + "(" + d.getRealtime().getWind().power + ")", text(root, R.id.tv_wind_cur));
        assertEquals("气压 " + d.getRealtime().getPressure() + "百帕", text(root, R.id.tv_pressure));

        LinearLayout hours = (LinearLayout) root.findViewById(R.id.ll_weather_hour24_container);
        assertTrue(hours.getChildAt(0) instanceof WeatherHour24ChartView);
        LinearLayout winds = (LinearLayout) hours.getChildAt(1);
        // There is one wind entry per hour, so the 24th child is compared with
        // hourly_forecast[23].
        assertEquals(24, winds.getChildCount());
        assertEquals(d.getHourly_forecast()[23].getWind_direct(), text(winds.getChildAt(23), R.id.tv_wind_direct));

        assertEquals(d.getWeather()[2].getInfo().day[1], text(root, R.id.tv_next_day_weather));
        assertEquals(d.getWeather()[2].getInfo().night[2] + "~" + d.getWeather()[2].getInfo().day[2] + "℃",
                text(root, R.id.tv_next_day_temper));
        LinearLayout days = (LinearLayout) root.findViewById(R.id.ll_container);
        assertEquals(6, ((LinearLayout) days.getChildAt(0)).getChildCount());
        assertEquals("昨天", text(((LinearLayout) days.getChildAt(0)).getChildAt(0), R.id.tv_week_day));

        // The wheel's level comes from the app's AQI bands; the service names the same bands.
        assertEquals("空气" + d.getPm25().getQuality(), text(root, R.id.tv_quality_today));
        // The AQI view's private field "label" is read by reflection, so renaming that field
        // breaks this assertion.
        assertEquals("空气" + d.getPm25().getQuality(), ReflectionHelpers.getField(root.findViewById(R.id.view_aqi), "label"));
        assertEquals(d.getPm25().getPm25() + " μg/m³", text(root, R.id.tv_pm25));
        assertEquals(d.getPm25().getNo2() + " μg/m³", text(root, R.id.tv_no2));
        assertEquals(d.getLife().getInfo().daisan[0], text(root, R.id.tv_daishan));
        assertEquals(d.getLife().getInfo().xianxing[0], text(root, R.id.tv_xianxing));

        // Clicking the ganmao tile opens a DetailDialog titled 感冒 (cold), with the second entry of
        // the ganmao array as its text.
        root.findViewById(R.id.ll_ganmao).performClick();
        DetailDialog dialog = (DetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("感冒", text(content, R.id.tv_detail_title));
        assertEquals(d.getLife().getInfo().ganmao[1], text(content, R.id.tv_detail_text));

        // Today's range runs from the low up, also when the two have different digit counts.
        d.getWeather()[1].getInfo().night[2] = "5";
        d.getWeather()[1].getInfo().day[2] = "12";
        // The activity shows the data it is given in the extra, which is how the edited values
        // reach the screen.
        Intent shown = new Intent(activity, WeatherActivity.class).putExtra("weatherData", d);
        View again = Robolectric.buildActivity(WeatherActivity.class, shown).setup().get().getWindow().getDecorView();
        assertEquals("5~12℃", text(again, R.id.tv_vary_temper));
    }

    @Test
    public void aPullWithTheServiceDownToastsAndCloses() throws Exception {
        WeatherActivity activity = startLoaded(suzhou());
        int closedPort;
        // Port 0 asks for a free port; closing the socket at the end of the try leaves nothing
        // listening there, so the refresh's request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceUtil.putPreference("key_weather_url", "http://127.0.0.1:" + closedPort + "/");

        View pull = activity.findViewById(R.id.pull_to_refresh);
        // The events are DOWN at y 0, MOVE to 300, MOVE to 700 and UP at 700, at x 100 with times
        // 0 to 3 ms: a 700-pixel downward pull.
        float[] ys = {0, 300, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 100, ys[i], 0));
        }
        // The test waits for the activity to finish and then checks the latest toast, "天气加载失败"
        // (weather loading failed).
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("天气加载失败", ShadowToast.getTextOfLatestToast());
    }
}
