/*
 * A database helper that takes only a context and a file name; DaoMaster.OpenHelper supplies the
 * schema version.
 */
package com.bridetra.compass.db;

import android.content.Context;

import com.bridetra.compass.db.dao.DaoMaster;

/**
 * Opens the app's database; DaoMaster.OpenHelper creates the tables on first open.
 */
public class CompassOpenHelper extends DaoMaster.OpenHelper {
    public CompassOpenHelper(Context context, String name) {
        super(context, name);
    }
}
