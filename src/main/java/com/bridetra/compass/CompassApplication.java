/*
 * Starts the app's shared services when the process starts, in a fixed order. It sets the static
 * instance, initialises the Baidu map SDK, configures Bugly from manifest meta-data, starts Umeng,
 * and finally opens the encrypted greenDAO database. The static getters return null until onCreate
 * has run, and getDaoSession stays null until initDatabase, the last step, has finished.
 */
package com.bridetra.compass;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.SDKInitializer;
import com.bridetra.compass.db.CompassOpenHelper;
import com.bridetra.compass.db.dao.DaoMaster;
import com.bridetra.compass.db.dao.DaoSession;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.greendao.database.Database;

public class CompassApplication extends Application {
    /**
     * Assigned in onCreate; the whole app shares this one reference.
     */
    private static CompassApplication instance;
    /**
     * The one DAO session for the app, built from daoMaster in initDatabase.
     */
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;

    public static CompassApplication getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }


    /**
     * Runs on the main thread during onCreate, so app start waits until the encrypted database has
     * been opened or created.
     */
    private void initDatabase() {
        CompassOpenHelper openHelper = new CompassOpenHelper(CompassApplication.this, "compass.db");
        Database db = openHelper.getEncryptedWritableDb("YOUR_DATABASE_PASSWORD");
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newDaoSession();
    }

    /**
     * Any exception, such as a null metaData when the manifest declares no meta-data, is caught
     * and printed, so Bugly stays uninitialised while app start goes on.
     */
    private void initBugly() {
        try {
            // Turns off Bugly's automatic upgrade check; it is set before Bugly.init so that init
            // uses it.
            Beta.autoCheckUpgrade = false;

            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            String bugly_appid = appInfo.metaData.getString("BUGLY_APPID");
            String bugly_version = appInfo.metaData.getString("BUGLY_APP_VERSION");
            // getBoolean returns false when the key is absent, so debug mode is off by default.
            boolean bugly_debug = appInfo.metaData.getBoolean("BUGLY_ENABLE_DEBUG");

            BuglyStrategy strategy = new BuglyStrategy();
            strategy.setAppChannel(channel);
            strategy.setAppVersion(bugly_version);

            Bugly.init(getApplicationContext(), bugly_appid, bugly_debug, strategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKInitializer.initialize(this);

        initBugly();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        initDatabase();
    }
}
