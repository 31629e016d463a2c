/*
 * Opens the app database through DBInstance, then reopens the same sumoapp.db file read-only with
 * plain SQLite to check its stored version, and finally writes a TokenInfoTable row through the
 * greenDAO session and reads it back by TokenString. The order matters: the file check needs
 * getDBInstance to have created the database first.
 */
package com.ixrinia.sahajdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBInstanceTest {

    @Test
    public void opensSumoAppDbAtSchema11AndFindsStoredToken() {
        Context context = RuntimeEnvironment.getApplication();
        DaoSession session = new DBInstance().getDBInstance(context);

        File file = context.getDatabasePath("sumoapp.db");
        assertTrue(file.exists());
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Comparing against both the generated constant and the literal 11 means a schema bump
        // fails here until the test is updated.
        assertEquals(DaoMaster.SCHEMA_VERSION, raw.getVersion());
        assertEquals(11, raw.getVersion());
        raw.close();

        TokenInfoTable token = new TokenInfoTable();
        token.setTokenString("12345678901234567890");
        token.setMeterSerialNo("04123456789");
        token.setAmount("150");
        session.getTokenInfoTableDao().insert(token);
        // greenDAO writes the new row id back into the entity on insert, so a null key would mean
        // nothing was stored.
        assertNotNull(token.getAppTokenId());

        List<TokenInfoTable> found = session.getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.TokenString.eq("12345678901234567890")).list();
        // Robolectric gives each test fresh app data, so exactly one row matches.
        assertEquals(1, found.size());
        assertEquals("04123456789", found.get(0).getMeterSerialNo());
        assertEquals("150", found.get(0).getAmount());
    }
}
