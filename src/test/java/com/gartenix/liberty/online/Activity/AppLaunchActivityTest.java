package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Liberty part's entry screen against the stand-in server: it seeds the local rows, runs the
 * start-up check and routes to registration (no profile yet) or to the main screen (a registered
 * user, whose row the check refreshes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchActivityTest {

    private SumoServerStub server;
    private final Encryption encryption = new Encryption();

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Only the server address is stored beforehand, so the check goes to the stand-in.
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        customer.setServerURL(encryption.encrypt(server.libertyUrl()));
        DBHelper.SaveCustomerInfo(customer);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void firstLaunchSeedsRowsAndOpensRegistration() throws Exception {
        AppLaunchActivity launch = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();

        Intent next = waitForStartedActivity(launch);
        assertEquals(UserRegistrationActivity.class.getName(), next.getComponent().getClassName());
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        assertEquals("0", customer.getFeatureFlag());
        assertEquals("0", customer.getBluetoothFlag());
        assertEquals("100", encryption.decrypt(customer.getCurrencyMultiplier()));
        assertEquals(server.libertyUrl(), encryption.decrypt(customer.getServerURL()));
        IxriniaSettingsTable settings = DBHelper.GetSettingsModel();
        assertEquals("0", settings.getTheme());
        assertEquals("1000", settings.getLowCreditLimit());
        assertEquals("Hourly", settings.getTokenServiceTimer());
        assertEquals("Daily", settings.getAbcServiceTimer());
        assertFalse(settings.getAutoSyncFlag());
        assertEquals("Token(s) rejected due to duplicate token.",
                DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(102).getRejectionReason());
        assertNotNull(DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(121));
    }

    @Test
    public void registeredUserIsRefreshedFromServerAndOpensMainScreen() throws Exception {
        server.addConsumer("9876543210", "SP1001", "MTR1001", ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        server.setLibertyUser("9876543210", "secret1", "1,2,3,6,7,8");
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        customer.setUserMobileNumber(encryption.encrypt("9876543210"));
        customer.setPassword(encryption.encrypt("secret1"));
        DBHelper.SaveCustomerInfo(customer);
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_NAME", 0).edit().putBoolean("FIRST_RUN", true).commit();

        AppLaunchActivity launch = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();

        Intent next = waitForStartedActivity(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        customer = DBHelper.GetDBCostumerModel();
        assertEquals("1", customer.getFeatureFlag());
        assertEquals("SP1001", encryption.decrypt(customer.getConnectionNumber()));
        assertEquals("MTR1001", encryption.decrypt(customer.getMeterNumber()));
        assertEquals("1,2,3,6,7,8", customer.getDynamicMenuString());
    }

    private static Intent waitForStartedActivity(AppLaunchActivity launch) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(launch).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen was started");
    }
}
