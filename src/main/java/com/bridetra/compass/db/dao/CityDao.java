/*
 * Maps City objects to and from rows of the CITY table for greenDAO. Writing goes through
 * values(), which lists an entity's fields in column order, and then bindValues(), which binds
 * them as statement parameters. Reading goes the other way, through readEntity() at a cursor
 * offset. The id is the key: readKey() reads it, and after an insert updateKeyAfterInsert() stores
 * the new row id on the entity. Column positions in createTable, Properties, values() and
 * readEntity must all agree.
 */
package com.bridetra.compass.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.compass.db.model.City;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CITY", in the form greenDAO's generator writes.
 */
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which matches the index in values() and the
         * offset in readEntity; _id is the primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Province = new Property(3, String.class, "province", false, "PROVINCE");
        public final static Property Fullpinyin = new Property(4, String.class, "fullpinyin", false, "FULLPINYIN");
        public final static Property Shortpinyin = new Property(5, String.class, "shortpinyin", false, "SHORTPINYIN");
        public final static Property Latitude = new Property(6, String.class, "latitude", false, "LATITUDE");
        public final static Property Longtitude = new Property(7, String.class, "longtitude", false, "LONGTITUDE");
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite never hands out a row id that was used before, even after
        // rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CODE\" TEXT," +
                "\"NAME\" TEXT," +
                "\"PROVINCE\" TEXT," +
                "\"FULLPINYIN\" TEXT," +
                "\"SHORTPINYIN\" TEXT," +
                "\"LATITUDE\" TEXT," +
                "\"LONGTITUDE\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        // A compiled statement may be run again, so clearing comes first. Without it, a field that
        // is null now would keep the value bound for the previous entity. An unbound parameter
        // reads as NULL.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // Only the id is a Long; every other value is a String. Parameters are 1-based, so
            // values[0] goes to ?1. For example, a City with no id and only a code set binds just
            // parameter 2, and the NULL id lets SQLite choose the row id on insert.
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        // The SQLiteStatement form is wrapped and handed to the method above, so both paths bind
        // the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** The column values in column order; a null stays unbound. */
    private static Object[] values(City entity) {
        // This order must follow the CREATE TABLE column order and the Properties ordinals.
        return new Object[]{entity.getId(), entity.getCode(), entity.getName(), entity.getProvince(),
                entity.getFullpinyin(), entity.getShortpinyin(), entity.getLatitude(), entity.getLongtitude()};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Each column is read at the offset plus its ordinal, so the entity's columns may start
        // anywhere in a wider cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setProvince(cursor.getString(offset + 3));
        entity.setFullpinyin(cursor.getString(offset + 4));
        entity.setShortpinyin(cursor.getString(offset + 5));
        entity.setLatitude(cursor.getString(offset + 6));
        entity.setLongtitude(cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(City entity, long rowId) {
        // Writes the new row id back, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(City entity) {
        // A null entity gives a null key rather than throwing; hasKey below does not accept null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(City entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that City rows may be updated in place.
        return true;
    }

}
