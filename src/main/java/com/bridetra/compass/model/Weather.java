/*
 * A plain holder that Gson fills from one element of the forecast's weather array; fields stay
 * null when the JSON lacks them.
 */
package com.bridetra.compass.model;

/**
 * One day of the forecast: its date and the day and night parts.
 */
public class Weather {
    private String date;
    private Info info;

    public String getDate() {
        return date;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Each array holds img, text, temperature, wind direction, wind level and the sunrise (day) or
     * sunset (night) time.
     */
    public static class Info {
        /**
         * Readers pick values by their position in the array.
         */
        public String[] day;
        public String[] night;
    }
}
