/*
 * Drives the recharge screen end to end against a server stub started for each test. setUp saves a
 * registered customer to the app's database, points it at the stub with one PayU gateway, and
 * shows RechargeMeterFragment inside MainActivity. Each test pays through payThroughPayU and then
 * polls the recharge table until the app has stored the vend code the stub issued. waitFor runs
 * the main looper between checks, because the screen only moves on when queued main-thread work is
 * executed.
 */
package com.gartenix.liberty.online.Fragment;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online recharge of a registered user against the stand-in server: the consumer is looked up,
 * the amount verified, the payment billed and made through the PayU screen (approved by the test),
 * and the vend code the server issues is stored as a pending token (no meter paired).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeMeterFragmentTest {

    private SumoServerStub server;
    private MainActivity main;
    private RechargeMeterFragment fragment;
    private SumoServerStub.Consumer consumer;

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        consumer = server.addConsumer("9876543210", "SP1001", "MTR1001", ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        server.setLibertyUser("9876543210", "secret1", "1,2,3,6,7,8");
        // Keeps the gateway id the stub assigns, so the gateway in the customer's pgDetails below
        // is one the stub knows.
        String payU = server.addLibertyGateway("PayU");
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);

        Encryption encryption = new Encryption();
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        // Most values go through Encryption.encrypt before saving; the email, flags, menu string
        // and version are saved as given.
        customer.setServerURL(encryption.encrypt(server.libertyUrl()));
        customer.setUserMobileNumber(encryption.encrypt("9876543210"));
        customer.setPassword(encryption.encrypt("secret1"));
        customer.setConnectionNumber(encryption.encrypt("SP1001"));
        customer.setSiteId(encryption.encrypt("1"));
        customer.setConnectionDesc(encryption.encrypt("Connection no."));
        customer.setUserName(encryption.encrypt("Asha Rao"));
        customer.setUserEmailId("asha.rao@mail.example");
        // With a multiplier of 100, 12.75 corresponds to the 1275 minor units noted in the
        // fraction test.
        customer.setCurrencyMultiplier(encryption.encrypt("100"));
        customer.setCurrencyDescription(encryption.encrypt("INR"));
        customer.setPgDetails(encryption.encrypt("[{\"Id\":\"" + payU + "\",\"Type\":\"PayU\",\"DisplayText\":\"PayU\",\"Environment\":\"SANDBOX\"}]"));
        customer.setFeatureFlag("2");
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

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = RechargeMeterFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is already non-null when a
        // test starts.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets a fresh stub holding only what setUp added.
        server.close();
    }

    @Test
    public void paidRechargeStoresVendCodeAsPendingToken() throws Exception {
        payThroughPayU("250");

        // The recharge is stored only after the stub replies, so the table is polled rather than
        // checked straight after payment.
        waitFor(() -> !DBHelper.GetIxriniaRechargeInfoModel().isEmpty());
        // Each entry holds the transaction id at index 1 and the raw vend code at index 2; one
        // payment must produce exactly one.
        List<String[]> issued = server.libertyVendCodes();
        assertEquals(1, issued.size());
        // The table keeps vend codes in FormatTokenStr form, so the raw code is formatted before
        // the lookup.
        IxriniaRechargeInfoTable recharge = DBHelper.GetIxriniaRechargeInfoModelByToken(Common.FormatTokenStr(issued.get(0)[2]));
        assertNotNull(recharge);
        assertEquals("Pending", recharge.getStatus());
        // The meter number comes from the consumer registered on the stub, and the typed 250 is
        // stored with two decimals.
        assertEquals("MTR1001", recharge.getMeterSerialNumber());
        assertEquals("250.00", recharge.getAmount());
        assertEquals(issued.get(0)[1], recharge.getTransactionId());
    }

    @Test
    public void paidRechargeWithFractionVendsTheWholeAmountPaid() throws Exception {
        payThroughPayU("12.75");

        waitFor(() -> !DBHelper.GetIxriniaRechargeInfoModel().isEmpty());
        // The stub's meter keys its tokens by the raw vend code, while the table lookup below
        // needs the formatted form.
        String token = server.libertyVendCodes().get(0)[2];
        // 12.75 paid is vended as 1275 minor units, not truncated to 12.
        assertEquals(Double.valueOf(12.75), consumer.meter.tokens.get(token));
        assertEquals("12.75", DBHelper.GetIxriniaRechargeInfoModelByToken(Common.FormatTokenStr(token)).getAmount());
    }

    /** Enters the amount on the recharge screen, pays it through PayU and hands PayU's result back. */
    private void payThroughPayU(String amount) throws InterruptedException {
        // Waiting for the meter number makes sure the screen has been filled from the server
        // before the amount is typed.
        waitFor(() -> "MTR1001".equals(((TextView) fragment.getView().findViewById(R.id.displayMeterNo_textbox)).getText().toString()));
        ((EditText) fragment.getView().findViewById(R.id.amount_editText)).setText(amount);
        // Sets the outcome the PayU screen will report, with DC as the mode, before the click that
        // starts it.
        PayUBaseActivity.approveNextPayment("DC");
        fragment.getView().findViewById(R.id.pay_button).performClick();

        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda hand back the entry it pulls; each call removes
        // the entry it returns.
        waitFor(() -> (started[0] = shadowMain.getNextStartedActivityForResult()) != null);
        assertEquals(PayUBaseActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // Only create() is run; its result code and intent are then passed to receiveResult, which
        // delivers them to MainActivity as the answer to its request.
        PayUBaseActivity payU = Robolectric.buildActivity(PayUBaseActivity.class, started[0].intent).create().get();
        shadowMain.receiveResult(started[0].intent, shadowOf(payU).getResultCode(), shadowOf(payU).getResultIntent());
    }

    /**
     * Up to 400 checks 25 ms apart, about 10 seconds plus looper time; the looper is idled before
     * every check, and an AssertionError is thrown on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
