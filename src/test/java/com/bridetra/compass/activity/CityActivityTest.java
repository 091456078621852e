/*
 * Drives CityActivity through Robolectric: the hot-city grid, search by name or pinyin, clearing
 * the search, returning a picked city, and WeatherActivity loading the city returned to it. The
 * helpers start the picker with an intent, type into the search box, reach a laid-out row, and
 * read the result a pick leaves behind. Each helper idles the main looper so posted UI work has
 * run before the asserts.
 */
package com.bridetra.compass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bridetra.compass.R;
import com.bridetra.compass.TestSupport;
import com.bridetra.compass.db.DataStore;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.util.CityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.bridetra.compass.activity.WeatherActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    @Before
    public void setUp() {
        // Loads the city table before every test, since both the picker and its search read from
        // it.
        CityUtil.initCityData(RuntimeEnvironment.getApplication());
    }

    private static CityActivity start(Intent intent) {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        // setup runs create, start and resume; idling afterwards runs whatever those steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, String query) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition returns only rows that are already laid out; for a
        // position off screen it yields null and this line throws.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static City picked(Activity activity) {
        // Asserts that the picker returned RESULT_OK and is finishing, then hands back the City
        // parcelled under "city".
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return shadow.getResultIntent().getParcelableExtra("city");
    }

    @Test
    public void hotGridAndSearchByNameOrPinyinAndClear() {
        CityActivity activity = start(new Intent());
        RecyclerView hot = (RecyclerView) activity.findViewById(R.id.rv_hot_city);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rv_search_city);
        // 41 hot cities, laid out four per row.
        assertEquals(41, hot.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) hot.getLayoutManager()).getSpanCount());
        assertEquals(View.INVISIBLE, results.getVisibility());

        // A name query hides the hot-city block and shows a single result with its province beside
        // it.
        type(activity, "常州");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_city).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("常州", text(row(activity, R.id.rv_search_city, 0), R.id.tv_city));
        assertEquals("江苏", text(row(activity, R.id.rv_search_city, 0), R.id.tv_city_parent));

        // The spaces around the initials still give exactly one match, so the query is trimmed
        // before matching.
        type(activity, " ybcx ");
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("延边朝鲜族自治州", text(row(activity, R.id.rv_search_city, 0), R.id.tv_city));

        // Clearing restores the start state: the hot list is shown, the results and the clear icon
        // are hidden, and the results adapter is emptied.
        activity.findViewById(R.id.iv_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_city).getVisibility());
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_clear).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // The toolbar's back arrow closes the picker.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedHotCityOrResultIsReturned() {
        CityActivity activity = start(new Intent());
        // Position 10 of the hot grid is the city asserted below, and its code comes back in the
        // result.
        View suzhou = row(activity, R.id.rv_hot_city, 10);
        assertEquals("苏州", text(suzhou, R.id.tv_city_hot));
        suzhou.performClick();
        City city = picked(activity);
        assertEquals("101190401", city.getCode());
        assertEquals("苏州", city.getName());

        activity = start(new Intent());
        // A partial pinyin prefix is enough to match, and the first result is the one returned.
        type(activity, "shenz");
        row(activity, R.id.rv_search_city, 0).performClick();
        assertEquals("深圳", picked(activity).getName());
    }

    @Test
    public void thePickedCityIsLoadedByTheWeatherScreen() throws Exception {
        WeatherActivity weather = WeatherActivityTest.startLoaded(DataStore.getInstance().getCityQueries().getCityByCode("101010100"));
        weather.findViewById(R.id.tv_city_title).performClick();
        // Tapping the title starts the picker for a result with request code 10111, and the
        // returned result must carry that code.
        ShadowActivity.IntentForResult request = shadowOf(weather).getNextStartedActivityForResult();
        assertEquals(CityActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(10111, request.requestCode);

        // The picker runs with the exact intent the weather screen sent. Its result is then handed
        // back through receiveResult, as the system would do.
        CityActivity picker = start(request.intent);
        row(picker, R.id.rv_hot_city, 10).performClick();
        shadowOf(weather).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("苏州", text(weather.getWindow().getDecorView(), R.id.tv_city_title));

        // The screen shows what the service sends for the picked city.
        WeatherData d = WeatherActivityTest.fetch("101190401");
        String expected = "气压 " + d.getRealtime().getPressure() + "百帕" + d.getPm25().getPm25() + " μg/m³"
                + "湿度 " + d.getRealtime().getWeather().humidity + "%";
        View root = weather.getWindow().getDecorView();
        // The reload is asynchronous, so the three fields are polled together until they show the
        // fetched pressure, PM2.5 and humidity.
        TestSupport.idleUntil(() -> expected.equals(text(root, R.id.tv_pressure) + text(root, R.id.tv_pm25)
                + text(root, R.id.tv_humidity)));
    }
}
