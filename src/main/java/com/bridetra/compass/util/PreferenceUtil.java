/*
 * Reads and writes single values in one private SharedPreferences file, picking the typed accessor
 * from the runtime class of the value or default. Writes use commit, so they reach storage before
 * putPreference returns.
 */
package com.bridetra.compass.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.compass.CompassApplication;

/**
 * 静态类体写了SharedPreferences的常用操作
 */
public class PreferenceUtil {

    /**
     * 写入数据
     */
    public static void putPreference(String key, Object value){
        SharedPreferences sp = CompassApplication.getInstance().getSharedPreferences("com.bridetra.compass.system", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Only String, Integer, Boolean, Float and Long are stored; any other type, or null, is
        // skipped and commit writes nothing new.
        if (value instanceof String) {
            edit.putString(key, (String)value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.commit();
    }

    /**
     * 读取数据
     */
    public static <T> T getPreference(String key, Object defValue) {
        // The class of defValue picks the getter, so it must match the type stored under key, or
        // SharedPreferences throws ClassCastException. An unsupported or null default returns
        // null.
        SharedPreferences sp = CompassApplication.getInstance().getSharedPreferences("com.bridetra.compass.system", Context.MODE_PRIVATE);
        Object value = null;
        if (defValue instanceof String) {
            value = sp.getString(key, (String)defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long){
            value = sp.getLong(key, (Long)defValue);
        }
        return (T)value;
    }
}
