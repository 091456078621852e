/*
 * Holds one city record (code, name, province, two pinyin spellings and coordinates kept as
 * strings) and lets it travel between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR routes unparcelling
 * through that constructor, so the two lists must always change together.
 */
package com.bridetra.compass.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * City实体类
 */

public class City implements Parcelable {
    /**
     * A boxed Long that may be null; it is parcelled with writeValue/readValue, which keep the
     * null, rather than writeLong/readLong.
     */
    private Long id;
    private String code;
    private String name;
    private String province;
    private String fullpinyin;
    private String shortpinyin;
    /**
     * Latitude and longitude are stored as text exactly as supplied; this class does no numeric
     * parsing or range check on them.
     */
    private String latitude;
    private String longtitude;

    public City() {
    }

    /**
     * Mirrors writeToParcel field for field; reordering either side shifts every later value into
     * the wrong field.
     */
    protected City(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        code = in.readString();
        name = in.readString();
        province = in.readString();
        fullpinyin = in.readString();
        shortpinyin = in.readString();
        latitude = in.readString();
        longtitude = in.readString();
    }

    /**
     * Assigns each argument to the field in the same position with no validation, so any argument
     * may be null.
     */
    public City(Long id, String code, String name, String province, String fullpinyin, String shortpinyin, String latitude, String longtitude) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.province = province;
        this.fullpinyin = fullpinyin;
        this.shortpinyin = shortpinyin;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public Long getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getShortpinyin() {
        return shortpinyin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setShortpinyin(String shortpinyin) {
        this.shortpinyin = shortpinyin;
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(province);
        dest.writeString(fullpinyin);
        dest.writeString(shortpinyin);
        dest.writeString(latitude);
        dest.writeString(longtitude);
    }

}
