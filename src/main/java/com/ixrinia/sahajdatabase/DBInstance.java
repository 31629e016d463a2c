/*
 * Opens the app's greenDAO database, sumoapp.db, through CommonDBOpenHelper. Opening it for
 * writing runs any schema creation or upgrade, and the call returns a new DAO session.
 */
package com.ixrinia.sahajdatabase;

import android.app.Application;
import android.content.Context;

import com.ixrinia.sahajdatabase.DBHelper.CommonDBOpenHelper;
import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DBInstance extends Application {

    private static DaoSession daoSession;

    /**
     * Each call builds a new helper, connection and session, and overwrites the static daoSession.
     */
    public DaoSession getDBInstance(Context context) {
        CommonDBOpenHelper commonDBOpenHelper = new CommonDBOpenHelper(context, "sumoapp.db");
        Database db = commonDBOpenHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        return daoSession;
    }
}
