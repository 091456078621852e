/*
 * Keeps one current City for the whole process in a lazily made singleton. The city lives only in
 * memory, so it is empty again after the process restarts.
 */
package com.bridetra.compass.manager;

import com.bridetra.compass.db.model.City;

/**
 * Holds the current city in memory, shared by the compass page and the weather screen.
 */
public class CityManager {
    private static CityManager instance;
    private City city;

    /**
     * Synchronized, so two threads calling at once still share one instance.
     */
    public static synchronized CityManager getInstance() {
        if (instance == null) {
            instance = new CityManager();
        }
        return instance;
    }

    public void saveCity(City city) {
        // Overwrites any earlier city; a null clears it, and getCity then returns null.
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
