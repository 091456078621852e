/*
 * Gives each session its own CityDao, configured with the identity scope the master chose.
 */
package com.bridetra.compass.db.dao;

import com.bridetra.compass.db.model.City;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session, in the form greenDAO's generator writes.
 */
public class DaoSession extends AbstractDaoSession {

    private final CityDao cityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A clone, so each session's identity scope is its own and objects cached by one session
        // never show up in another.
        DaoConfig cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        cityDao = new CityDao(cityDaoConfig, this);

        // Lets session-level calls that take a City find this DAO.
        registerDao(City.class, cityDao);
    }

    public CityDao getCityDao() {
        return cityDao;
    }

}
