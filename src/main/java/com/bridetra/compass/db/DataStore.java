/*
 * Hands out city query objects from one shared instance, each built on the DaoSession that the
 * application holds.
 */
package com.bridetra.compass.db;

import com.bridetra.compass.CompassApplication;
import com.bridetra.compass.db.repository.CityQueries;

/**
 * Entry point to the queries, over the application's DaoSession.
 */
public class DataStore {
    private static final DataStore instance = new DataStore();

    public static DataStore getInstance() {
        return instance;
    }

    public CityQueries getCityQueries() {
        // A new wrapper on every call; it keeps nothing besides the DAO.
        return new CityQueries(CompassApplication.getDaoSession().getCityDao());
    }
}
