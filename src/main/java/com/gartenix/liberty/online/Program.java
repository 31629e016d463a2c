package com.gartenix.liberty.online;

import android.content.Context;

import com.ixrinia.sahajdatabase.DBInstance;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

/**
 * The Liberty part's view of the running Application: the app's Application (SumoProgram) extends
 * it, so getInstance() is that Application and getDaoSession() its one session on sumoapp.db, which
 * also holds the Ixrinia tables.
 */
public class Program extends DBInstance {

    /**
     * Set in onCreate and null before then, so getContext() can return null that early.
     */
    private static Program instance;

    private DaoSession daoSession;

    public static Program getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so DBInstance's own start-up runs first.
        instance = this;
    }

    public DaoSession getDaoSession() {
        // Opened on the first call and reused after that.
        if (daoSession == null) {
            daoSession = getDBInstance(this);
        }
        return daoSession;
    }
}
