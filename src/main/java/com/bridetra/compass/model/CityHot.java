/*
 * An immutable code and name pair for one popular-city entry, both set once when it is made.
 */
package com.bridetra.compass.model;

/**
 * 热门城市
 */
public class CityHot {
    private String code;
    private String name;

    public CityHot(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
