/*
 * Tests CityUtil's city data and the DataStore's city queries under Robolectric, with setUp
 * running initCityData before every test. The first test covers loading: the list holds mainland
 * and foreign entries, the plain copy is gone afterwards, a second init does not reload, and a
 * failed load is tried again. findCity is checked for its district, then city, fallback and over
 * addresses from every kind of region. searchCities is checked against names, pinyin and initials.
 */
package com.bridetra.compass.db;

import com.bridetra.compass.CompassApplication;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.db.repository.CityQueries;
import com.bridetra.compass.util.CityUtil;
import com.bridetra.compass.util.PreferenceUtil;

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
        // A foreign code, USNY0996 for 纽约 (New York), shows the list is not only mainland cities.
        assertEquals("纽约", queries.getCityByCode("USNY0996").getName());
        // The plain copy at filesDir/city is deleted once the load is done.
        assertFalse(new File(app.getFilesDir(), "city").exists());

        // After deleteAll, a second init leaves the table empty, which shows the data is loaded
        // only once.
        queries.deleteAll();
        CityUtil.initCityData(app);
        assertNull(queries.getCityByCode("101190401"));

        // A load that fails, here on a folder where the plain copy goes, is tried again next time.
        PreferenceUtil.putPreference("key_is_init_city", false);
        File blocker = new File(app.getFilesDir(), "city/blocker");
        blocker.mkdirs();
        CityUtil.initCityData(app);
        assertNull(queries.getCityByCode("101190401"));
        // The child is deleted first because File.delete cannot remove a folder that is not empty;
        // once "city" is gone the retry loads Suzhou.
        blocker.delete();
        blocker.getParentFile().delete();
        CityUtil.initCityData(app);
        assertEquals("苏州", queries.getCityByCode("101190401").getName());
    }

    @Test
    public void findCityFallsBackInOrder() {
        // 姑苏区 has no entry of its own, so the city 苏州 is used. Beijing's 朝阳区 matches 朝阳 directly,
        // while 东城区 falls back to 北京. A null district gives null even though 苏州 exists.
        assertEquals("苏州", CityUtil.findCity("江苏省", "苏州市", "姑苏区").getName());
        assertEquals("朝阳", CityUtil.findCity("北京市", "北京市", "朝阳区").getName());
        assertEquals("北京", CityUtil.findCity("北京市", "北京市", "东城区").getName());
        assertNull(CityUtil.findCity("江苏省", "苏州市", null));
    }

    @Test
    public void addressesAcrossMainlandFindTheirCity() {
        // Each row is province, city, district and expected code; the district may be empty, as
        // for 仙桃市.
        String[][] addresses = {
                {"江苏省", "常州市", "武进区", "101191101"}, {"湖南省", "株洲市", "芦淞区", "101250301"},
                {"吉林省", "延边朝鲜族自治州", "延吉市", "101060301"}, {"四川省", "阿坝藏族羌族自治州", "马尔康市", "101271901"},
                {"黑龙江省", "大兴安岭地区", "加格达奇区", "101050701"}, {"内蒙古自治区", "锡林郭勒盟", "锡林浩特市", "101080901"},
                {"湖北省", "仙桃市", "", "101201601"}, {"内蒙古自治区", "呼和浩特市", "新城区", "101080101"},
                {"新疆维吾尔自治区", "乌鲁木齐市", "天山区", "101130101"}, {"广西壮族自治区", "南宁市", "青秀区", "101300101"},
                {"西藏自治区", "拉萨市", "城关区", "101140101"}, {"宁夏回族自治区", "银川市", "兴庆区", "101170101"},
                {"江苏省", "无锡市", "江阴市", "101190201"}, {"上海市", "上海市", "浦东新区", "101020100"},
                {"辽宁省", "朝阳市", "双塔区", "101071201"}};
        for (String[] a : addresses) {
            // The joined address is the assertion message, so a failure names its row.
            assertEquals(a[0] + a[1] + a[2], a[3], CityUtil.findCity(a[0], a[1], a[2]).getCode());
        }
    }

    @Test
    public void searchMatchesNameAndPinyinPrefixes() {
        CityQueries queries = DataStore.getInstance().getCityQueries();
        // 阿克苏地区 does not start with 苏, so name search matches anywhere in the name, with 苏州 listed
        // first.
        assertEquals(Arrays.asList("苏州", "阿克苏地区", "克孜勒苏柯尔克孜自治州"), names(queries.searchCities("苏")));
        assertEquals(Arrays.asList("株洲"), names(queries.searchCities("zhuzh")));
        // "sz" matches initials: 石嘴山 has the initials szs, so a prefix of the initials is enough.
        assertEquals(Arrays.asList("深圳", "苏州", "朔州", "宿州", "随州", "石嘴山"), names(queries.searchCities("sz")));
        assertEquals(Arrays.asList("延边朝鲜族自治州"), names(queries.searchCities("ybcx")));
        // "chaoxian" is the pinyin of 朝鲜 in the middle of 延边朝鲜族自治州, and it gives nothing: pinyin
        // matches only from the start.
        assertEquals(0, queries.searchCities("chaoxian").size());
    }
}
