/*
 * Gson fills these classes from the weather service's JSON by matching field names. That is why
 * names such as hourly_forecast and feelslike_c keep the service's spelling; renaming a field
 * stops Gson filling it. All values stay as strings, as the service sends them. To pass between
 * screens, the object is written into a Parcel as one JSON string and read back with Gson, so
 * parcel and network share one format.
 */
package com.bridetra.compass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The weather service's answer for one city, as Gson reads it. It travels in a parcel as its own
 * JSON.
 */
public class WeatherData implements Parcelable {
    /**
     * Any part missing from the JSON is left null, so each getter may return null.
     */
    private Realtime realtime;
    private Pm25 pm25;
    private Weather[] weather;
    private Life life;
    private HourlyForecast[] hourly_forecast;

    public Realtime getRealtime() {
        return realtime;
    }

    public Pm25 getPm25() {
        return pm25;
    }

    public Weather[] getWeather() {
        return weather;
    }

    public Life getLife() {
        return life;
    }

    public HourlyForecast[] getHourly_forecast() {
        return hourly_forecast;
    }

    /**
     * Reads the one string that writeToParcel wrote; the read must match that single write.
     */
    public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), WeatherData.class);
        }

        @Override
        public WeatherData[] newArray(int size) {
            // Only sizes an array; its elements start as null.
            return new WeatherData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole tree, nested arrays included, becomes one JSON string. A null field is left
        // out and reads back as null.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The current conditions: the nested weather and wind objects, plus the felt temperature and
     * the pressure as text.
     */
    public static class Realtime {
        private WeatherInfo weather;
        private Wind wind;
        private String feelslike_c;
        private String pressure;

        public WeatherInfo getWeather() {
            return weather;
        }

        public Wind getWind() {
            return wind;
        }

        public String getFeelslike_c() {
            return feelslike_c;
        }

        public String getPressure() {
            return pressure;
        }
    }

    /**
     * Public fields, read directly; Gson fills them the same way as the private ones.
     */
    public static class WeatherInfo {
        public String temperature;
        public String info;
        public String humidity;
        public String img;
    }

    public static class Wind {
        public String power;
        public String direct;
    }

    /**
     * Air-quality readings, each kept as the service's text, so a number such as aqi must be
     * parsed before use.
     */
    public static class Pm25 {
        private String aqi;
        private String quality;
        private String pm25;
        private String pm10;
        private String so2;
        private String no2;

        public String getAqi() {
            return aqi;
        }

        public String getQuality() {
            return quality;
        }

        public String getPm25() {
            return pm25;
        }

        public String getPm10() {
            return pm10;
        }

        public String getSo2() {
            return so2;
        }

        public String getNo2() {
            return no2;
        }
    }

    /**
     * A wrapper matching the extra info level in the JSON, so the indexes are reached through
     * getLife().getInfo().
     */
    public static class Life {
        private LifeInfo info;

        public LifeInfo getInfo() {
            return info;
        }
    }

    /**
     * Each index is a pair: a short rating and its detail.
     */
    public static class LifeInfo {
        /**
         * Named as the JSON keys; any index the answer lacks stays null.
         */
        public String[] chuanyi;
        public String[] ganmao;
        public String[] yundong;
        public String[] ziwaixian;
        public String[] xiche;
        public String[] diaoyu;
        public String[] daisan;
        public String[] xianxing;
        public String[] guomin;
        public String[] wuran;
    }

    /**
     * One hour of the hourly forecast, with every value kept as text.
     */
    public static class HourlyForecast {
        private String hour;
        private String temperature;
        private String img;
        private String wind_direct;
        private String wind_speed;

        public String getHour() {
            return hour;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getImg() {
            return img;
        }

        public String getWind_direct() {
            return wind_direct;
        }

        public String getWind_speed() {
            return wind_speed;
        }
    }
}
