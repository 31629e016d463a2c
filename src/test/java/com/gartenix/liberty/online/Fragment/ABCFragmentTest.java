/*
 * Each test gets a fresh server stub holding one consumer and a matching user. It also gets a
 * stored customer record whose server URL, mobile number, password and connection number are
 * encrypted with Encryption, plus stored settings. A MainActivity is built with ABCFragment
 * swapped into its container. Tests call manualMeterReadAndSync directly and check, through
 * libertyAbcCodes on the stub, what reached the server.
 */
package com.gartenix.liberty.online.Fragment;

import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meter reading code (ABC) screen of a registered user: a code typed in is sent to the server
 * without its spaces; a code too short is refused before any call.
 */
@RunWith(RobolectricTestRunner.class)
public class ABCFragmentTest {

    private SumoServerStub server;
    private ABCFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The stub is started before the customer record is saved, because that record stores the
        // stub's libertyUrl.
        server = new SumoServerStub().start();
        server.addConsumer("9876543210", "SP1001", "MTR1001", ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        server.setLibertyUser("9876543210", "secret1", "1,2,3,6,7,8");
        // This is set before MainActivity is built, so the activity starts with automatic time on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);

        Encryption encryption = new Encryption();
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        customer.setServerURL(encryption.encrypt(server.libertyUrl()));
        customer.setUserMobileNumber(encryption.encrypt("9876543210"));
        customer.setPassword(encryption.encrypt("secret1"));
        customer.setConnectionNumber(encryption.encrypt("SP1001"));
        customer.setFeatureFlag("1");
        customer.setBluetoothFlag("0");
        customer.setDynamicMenuString("1,2,3,6,7,8");
        customer.setAppVersion("1");
        DBHelper.SaveCustomerInfo(customer);
        IxriniaSettingsTable settings = new IxriniaSettingsTable();
        settings.setTheme("0");
        settings.setLowCreditLimit("1000");
        settings.setTokenServiceTimer("Hourly");
        settings.setAbcServiceTimer("Daily");
        settings.setAutoBluetoothState("Off");
        DBHelper.SaveSettings(settings);

        // setup() takes the activity through its start-up lifecycle. commitNow attaches the
        // fragment synchronously, so its view exists when the tests look up txtABCCode.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = ABCFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the stub in the @After method releases it even when a test fails.
        server.close();
    }

    @Test
    public void typedCodeIsSentWithoutSpaces() throws Exception {
        ((EditText) fragment.getView().findViewById(R.id.txtABCCode)).setText("1234 5678 9012 3456 7890");
        fragment.manualMeterReadAndSync();

        List<String[]> received = server.libertyAbcCodes();
        // The upload does not finish on the test thread. So the loop polls up to 200 rounds of 25
        // ms, about 5 seconds, idling the main looper each round so queued callbacks can run.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            received = server.libertyAbcCodes();
        }
        assertEquals(1, received.size());
        // The entry pairs the connection number with the code. The 24 typed characters, four of
        // them spaces, arrive as 20 digits.
        assertArrayEquals(new String[]{"SP1001", "12345678901234567890"}, received.get(0));
    }

    @Test
    public void shortCodeIsRefusedWithoutCall() {
        ((EditText) fragment.getView().findViewById(R.id.txtABCCode)).setText("12345");
        fragment.manualMeterReadAndSync();
        // Idling runs the posted main-thread work, so the refusal dialog is showing before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.libertyAbcCodes().isEmpty());
        // A five-digit code must produce no server entry and a visible dialog. The dialog's text
        // is not checked.
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
