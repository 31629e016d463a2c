package com.ixrinia.liberty.online;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixrinia.liberty.online.logger.DebugTree;
import com.ixrinia.liberty.online.logger.ReleaseTree;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import timber.log.Timber;

/**
 * The app's Application. Opens the local database (sumoapp.db) once through DBInstance and hands
 * its session to every caller, keeps the app context for code that has no Context of its own, and
 * plants the Timber tree that writes the log files.
 */
public class SumoProgram extends com.gartenix.liberty.online.Program {

    /**
     * This field is separate from Program's instance field. Both point to this object once
     * onCreate has run.
     */
    private static SumoProgram instance;

    /**
     * The application context, read as a field by code without a Context (log trees, FAQ download,
     * about screen). Both names hold the same context.
     */
    public static Context getAppContext;
    public static Context getAppContext1;

    /**
     * Set when the app itself switched Bluetooth on, so it knows the user had it off.
     */
    public static boolean AppSwitchedOnBluetooth = false;

    private DaoSession daoSession;

    public static SumoProgram getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Runs Program.onCreate first, which sets Program's instance before this one.
        super.onCreate();
        instance = this;
        // Set before any Timber tree is planted, since the trees read this field.
        getAppContext = getApplicationContext();
        getAppContext1 = getAppContext;

        // One tree per process; a recreated Application (as under tests) does not plant twice.
        if (Timber.treeCount() == 0) {
            // A debuggable build plants DebugTree; every other build plants ReleaseTree.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Timber.plant(new DebugTree());
            } else {
                Timber.plant(new ReleaseTree());
            }
        }

        // Opened eagerly here, so the first database call does not pay for opening it.
        daoSession = getDBInstance(this);
    }

    /**
     * The one session on sumoapp.db, opened in onCreate.
     */
    public DaoSession getDaoSession() {
        // This is SumoProgram's own field. It overrides Program's getter, whose field stays unset.
        if (daoSession == null) {
            daoSession = getDBInstance(this);
        }
        return daoSession;
    }
}
