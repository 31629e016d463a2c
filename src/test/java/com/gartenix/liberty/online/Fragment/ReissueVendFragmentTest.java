package com.gartenix.liberty.online.Fragment;

import android.os.Looper;
import android.provider.Settings;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reissue screen of a registered user: the vend codes the server issued for the connection are
 * fetched, stored and listed with their amounts and payment modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReissueVendFragmentTest {

    private SumoServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        server.addConsumer("9876543210", "SP1001", "MTR1001", ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        server.setLibertyUser("9876543210", "secret1", "1,2,3,6,7,8");
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);

        Encryption encryption = new Encryption();
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        customer.setServerURL(encryption.encrypt(server.libertyUrl()));
        customer.setUserMobileNumber(encryption.encrypt("9876543210"));
        customer.setPassword(encryption.encrypt("secret1"));
        customer.setConnectionNumber(encryption.encrypt("SP1001"));
        customer.setCurrencyMultiplier(encryption.encrypt("100"));
        customer.setCurrencyDescription(encryption.encrypt("INR"));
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
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void issuedVendCodesAreListed() throws Exception {
        String first = server.addLibertyVend("SP1001", "250", "3");
        String second = server.addLibertyVend("SP1001", "120.50", "0");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReissueVendFragment fragment = ReissueVendFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int i = 0; i < 400 && (ReissueVendFragment.reissuedTokenList.getAdapter() == null
                || ReissueVendFragment.reissuedTokenList.getAdapter().getCount() < 2); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, ReissueVendFragment.reissuedTokenList.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (IxriniaReissueTable row : DBHelper.GetReissueModelList()) {
            rows.add(row.getReissuedToken() + " " + row.getAmount() + " " + row.getStatus() + " " + row.getMeterSerialNumber());
        }
        assertTrue(rows.toString(), rows.contains(Common.FormatTokenStr(first) + " 250.00 debit card MTR1001"));
        assertTrue(rows.toString(), rows.contains(Common.FormatTokenStr(second) + " 120.50 cash MTR1001"));
    }
}
