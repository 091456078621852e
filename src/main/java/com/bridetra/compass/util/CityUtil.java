/*
 * Loads the bundled city list into the database and looks up cities by Chinese province and place
 * names. initCityData succeeds at most once: it decrypts an asset to a temporary file, parses its
 * JSON into City objects, replaces the whole table, then sets a preference flag. findCity then
 * queries that table, retrying with trailing administrative suffixes removed.
 */
package com.bridetra.compass.util;

import android.content.Context;

import com.bridetra.compass.CompassApplication;
import com.bridetra.compass.R;
import com.bridetra.compass.db.DataStore;
import com.bridetra.compass.db.repository.CityQueries;
import com.bridetra.compass.db.model.City;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class CityUtil {


    /**
     * Tries looser and looser matches and returns the first hit, or null if none match or a query
     * throws. The order is name1 with the province as given, then name1 with the shortened
     * province, then name1 without a trailing 市/县/区/镇/乡, then name0 as given and stripped in the
     * same way. For example, province "广东省" with name1 "南山区" ends with a query for "广东" and "南山".
     */
    public static City findCity(String province, String name0, String name1){

        City city = null;
        //查找指定的 中文的城市名称 province name
        try {
            city = DataStore.getInstance().getCityQueries().findByProvinceAndName(province, name1);
            // Only one trailing character is removed, and every later query uses the shortened
            // province.
            if (province.endsWith("省") || province.endsWith("市")){
                province = province.substring(0, province.length() - 1);
            }
            if (city == null){
                city = DataStore.getInstance().getCityQueries().findByProvinceAndName(province, name1);
                if (city == null){
                    if (name1.endsWith("市") || name1.endsWith("县") || name1.endsWith("区") || name1.endsWith("镇") || name1.endsWith("乡")) {//如果name1为XX市
                        name1 = name1.substring(0, name1.length() - 1);
                    }
                    city = DataStore.getInstance().getCityQueries().findByProvinceAndName(province, name1);
                }
            }
            if (city == null){
                city = DataStore.getInstance().getCityQueries().findByProvinceAndName(province, name0);
                if (city == null){
                    if (name0.endsWith("市") || name0.endsWith("县") || name0.endsWith("区") || name0.endsWith("镇") || name0.endsWith("乡")){
                        name0 = name0.substring(0, name0.length() - 1);
                    }
                    city = DataStore.getInstance().getCityQueries().findByProvinceAndName(province, name0);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * Must complete once before findCity can match anything; once the flag is true this does
     * nothing.
     */
    public static void initCityData(Context context) {
        //如果未初始化过，则初始化城市数据
        boolean isInitCity = (boolean) PreferenceUtil.getPreference("key_is_init_city", false);
        if (!isInitCity){
            File file = null;
            InputStream input = null;
            InputStream is = null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // The asset is decrypted into a file named city in the app's private files
                // directory; the key is characters 1 through 16 of a string resource.
                input = context.getAssets().open("city.jpg");
                file = CryptoFileUtil.decryptToFile(CompassApplication.getInstance().getString(R.string.pwd).substring(1, 17) , input,
                        context.getFilesDir() + File.separator + "city") ;
                is = new FileInputStream(file);
                // Reads in 1 MB chunks, and the whole decrypted text is held in memory before
                // parsing.
                byte[] buf = new byte[1024  * 1024];
                int len = 0;
                // The bytes are decoded once at the end, so a character split between two reads
                // stays whole.
                while ((len = is.read(buf)) != -1){
                    bytes.write(buf, 0, len);
                }
                String citys = bytes.toString("UTF-8");
                Gson gson = new GsonBuilder()
                        .create();
                // The anonymous TypeToken subclass keeps the List<City> element type at runtime,
                // so Gson builds City objects instead of maps.
                Type type = new TypeToken<List<City>>(){}.getType();//获取到泛型的类型
                List<City> list = gson.fromJson(citys, type);
                // The table is wiped and refilled only when the parsed list has entries, so an
                // empty JSON array leaves the existing rows in place.
                if(list != null && list.size() > 0){
                    CityQueries queries = DataStore.getInstance().getCityQueries();
                    queries.deleteAll();
                    queries.insertAll(list);
                }
                list.clear();

                if (file.exists()){//删除解密后的文件
                    file.delete();
                }
                // Set only once the list is read, so a failed load is tried again on the next start.
                PreferenceUtil.putPreference("key_is_init_city", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(input != null){
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
