package com.bridetra.compass.db;

import com.bridetra.compass.CompassApplication;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.db.repository.CityQueries;
import com.bridetra.compass.util.CityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CityDataTest {
    private CompassApplication app;

    @Before
    public void setUp() {
        app = CompassApplication.getInstance();
        CityUtil.initCityData(app);
    }

    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        return names;
    }

    @Test
    public void initLoadsDecryptedListOnceAndRemovesPlainCopy() {
        CityQueries queries = DataStore.getInstance().getCityQueries();
        City suzhou = queries.getCityByCode("101190401");
        assertEquals("苏州", suzhou.getName());
        assertEquals("江苏", suzhou.getProvince());
        assertEquals("纽约", queries.getCityByCode("USNY0996").getName());
        assertFalse(new File(app.getFilesDir(), "city").exists());

        queries.deleteAll();
        CityUtil.initCityData(app);
        assertNull(queries.getCityByCode("101190401"));
    }

    @Test
    public void findCityFallsBackInOrder() {
        assertEquals("苏州", CityUtil.findCity("江苏省", "苏州市", "姑苏区").getName());
        assertEquals("朝阳", CityUtil.findCity("北京市", "北京市", "朝阳区").getName());
        assertEquals("北京", CityUtil.findCity("北京市", "北京市", "东城区").getName());
        assertNull(CityUtil.findCity("江苏省", "苏州市", null));
    }

    @Test
    public void searchMatchesNameAndPinyinPrefixes() {
        CityQueries queries = DataStore.getInstance().getCityQueries();
        assertEquals(Arrays.asList("苏州"), names(queries.searchCities("苏")));
        assertEquals(Arrays.asList("苏州"), names(queries.searchCities("su")));
        assertEquals(Arrays.asList("深圳", "苏州"), names(queries.searchCities("sz")));
        assertEquals(0, queries.searchCities("zhou").size());
    }
}
