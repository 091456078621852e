/*
 * Wraps CityDao with the searches and bulk writes the app needs. Each method builds a fresh
 * greenDAO query, so the object holds no state beyond the DAO.
 */
package com.bridetra.compass.db.repository;

import com.bridetra.compass.db.dao.CityDao;
import com.bridetra.compass.db.model.City;

import java.util.List;

/**
 * Queries on the city table. Values reach SQL as bound parameters through greenDAO's QueryBuilder.
 */
public class CityQueries {
    private final CityDao cityDao;

    public CityQueries(CityDao cityDao) {
        this.cityDao = cityDao;
    }

    /**
     * Cities whose Chinese name contains the query, or whose full or short pinyin starts with it.
     */
    public List<City> searchCities(String query) {
        // For example, "bei" matches any name containing "bei" and any full or short pinyin that
        // starts with it. SQLite's LIKE ignores ASCII case, so "BEI" finds the same rows. A null
        // query is joined into the pattern as the text "null".
        return cityDao.queryBuilder()
                .whereOr(CityDao.Properties.Name.like("%" + query + "%"),
                        CityDao.Properties.Fullpinyin.like(query + "%"),
                        CityDao.Properties.Shortpinyin.like(query + "%"))
                .list();
    }

    /**
     * The first city with this code, or null.
     */
    public City getCityByCode(String code) {
        // limit(1) keeps unique() from meeting more than one row when codes repeat; with no match
        // it returns null.
        return cityDao.queryBuilder().where(CityDao.Properties.Code.eq(code)).limit(1).unique();
    }

    /**
     * The first city whose province and name are exactly these, or null.
     */
    public City findByProvinceAndName(String province, String name) {
        return cityDao.queryBuilder()
                .where(CityDao.Properties.Province.eq(province), CityDao.Properties.Name.eq(name))
                .limit(1).unique();
    }

    public void deleteAll() {
        cityDao.deleteAll();
    }

    public void insertAll(List<City> cities) {
        // All rows go in one transaction, and each City gets its new row id written back.
        cityDao.insertInTx(cities);
    }
}
