/*
 * Checks the reissue list two ways against a server stub started for each test. The first test
 * seeds vend codes straight into the stub and opens ReissueVendFragment directly. The second goes
 * through the app's start from AppLaunchActivity, pays three times from the recharge screen
 * through the PayU, BillDesk and Paynimo screens, then opens the reissue screen from the drawer.
 * Both wait for the fragment's static reissuedTokenList to reach the expected count, then read the
 * stored rows through DBHelper. payFromRechargeScreen and the options field work as a pair: the
 * helper leaves the payment options screen in options, and the test delivers each gateway's result
 * to it.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.provider.Settings;

import com.billdesk.sdk.PaymentOptions;
import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.AppLaunchActivityTest;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.paynimo.android.payment.PaymentModesActivity;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.gartenix.liberty.online.Activity.AppLaunchActivityTest.drawer;
import static com.gartenix.liberty.online.Activity.AppLaunchActivityTest.waitFor;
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

        // As in the recharge test, values other than the flags, menu string and version are
        // encrypted before saving.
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
        // addLibertyVend returns the raw vend code; for the third argument the assertions below
        // expect 3 to be listed as debit card and 0 as cash.
        String first = server.addLibertyVend("SP1001", "250", "3");
        String second = server.addLibertyVend("SP1001", "120.50", "0");

        // The activity is built only after both vends exist on the stub, so the fragment's fetch
        // finds them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReissueVendFragment fragment = ReissueVendFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        // Runs main-looper tasks due within the next 600 ms of simulated time, so delayed work up
        // to that point has run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Polls up to 400 times, 25 ms apart, for the adapter to exist and hold two rows; the loop
        // never fails by itself, leaving the assertion below to report the result.
        for (int i = 0; i < 400 && (ReissueVendFragment.reissuedTokenList.getAdapter() == null
                || ReissueVendFragment.reissuedTokenList.getAdapter().getCount() < 2); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, ReissueVendFragment.reissuedTokenList.getAdapter().getCount());
        // Each row is flattened to token, amount, mode and meter so it can be found with contains
        // in any list order; rows.toString() is the failure message.
        List<String> rows = new ArrayList<>();
        for (IxriniaReissueTable row : DBHelper.GetReissueModelList()) {
            rows.add(row.getReissuedToken() + " " + row.getAmount() + " " + row.getStatus() + " " + row.getMeterSerialNumber());
        }
        // Stored tokens are in FormatTokenStr form and amounts carry two decimals, so 250 is
        // checked as 250.00.
        assertTrue(rows.toString(), rows.contains(Common.FormatTokenStr(first) + " 250.00 debit card MTR1001"));
        assertTrue(rows.toString(), rows.contains(Common.FormatTokenStr(second) + " 120.50 cash MTR1001"));
    }

    @Test
    public void gatewayRechargesAreListedWithTheWayTheyWerePaid() throws Exception {
        // Registers the three gateways the payments below choose among.
        server.addLibertyGateway("PayU");
        server.addLibertyGateway("BillDesk");
        server.addLibertyGateway("TechProcess");
        // Re-registers the same phone and password with a longer menu string than setUp's.
        server.setLibertyUser("9876543210", "secret1", "1,2,3,4,5,6,7,8");
        // commit() writes synchronously, so the flag is already set when AppLaunchActivity is
        // created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_NAME", 0).edit().putBoolean("FIRST_RUN", true).commit();
        // MainActivity is built from the intent AppLaunchActivity starts, so it gets whatever that
        // intent carries.
        Intent next = AppLaunchActivityTest.waitForStartedActivity(Robolectric.buildActivity(AppLaunchActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // PayU reports a credit card, BillDesk net banking as its transaction type, Paynimo a debit card.
        PayUBaseActivity.approveNextPayment("CC");
        // The PayU result is delivered to options, the screen that started PayU for a result, not
        // to main.
        ShadowActivity.IntentForResult payU = payFromRechargeScreen(main, "100", PaymentGatewayType.PayU);
        Activity payUScreen = Robolectric.buildActivity(PayUBaseActivity.class, payU.intent).create().get();
        shadowOf(options).receiveResult(payU.intent, shadowOf(payUScreen).getResultCode(), shadowOf(payUScreen).getResultIntent());
        // Each payment waits for the stub's vend-code count to rise before the next begins, so the
        // three payments never overlap and the counts 1, 2, 3 tell them apart.
        waitFor(() -> server.libertyVendCodes().size() == 1, 10000);

        PaymentOptions.approveNextPayment("NB");
        // Only the intent is kept: BillDesk's outcome does not come back as an activity result
        // here.
        Intent billDesk = payFromRechargeScreen(main, "200", PaymentGatewayType.BillDesk).intent;
        Activity billDeskScreen = Robolectric.buildActivity(PaymentOptions.class, billDesk).create().get();
        // The BillDesk screen reports back by starting PaymentOptionsActivity, so that started
        // intent is brought up to finish the payment.
        Robolectric.buildActivity(PaymentOptionsActivity.class, shadowOf(billDeskScreen).getNextStartedActivity()).setup();
        waitFor(() -> server.libertyVendCodes().size() == 2, 10000);

        PaymentModesActivity.approveNextPayment("DEBIT_CARD");
        // Paynimo is chosen through the TechProcess gateway type and returns its result like PayU.
        ShadowActivity.IntentForResult paynimo = payFromRechargeScreen(main, "300", PaymentGatewayType.TechProcess);
        Activity paynimoScreen = Robolectric.buildActivity(PaymentModesActivity.class, paynimo.intent).create().get();
        shadowOf(options).receiveResult(paynimo.intent, shadowOf(paynimoScreen).getResultCode(), shadowOf(paynimoScreen).getResultIntent());
        waitFor(() -> server.libertyVendCodes().size() == 3, 10000);

        // Opens the reissue screen from the drawer; the wait below needs it to have filled
        // reissuedTokenList.
        drawer(main, R.string.title_section13);
        waitFor(() -> ReissueVendFragment.reissuedTokenList.getAdapter() != null
                && ReissueVendFragment.reissuedTokenList.getAdapter().getCount() == 3, 10000);
        List<String> rows = new ArrayList<>();
        for (IxriniaReissueTable row : DBHelper.GetReissueModelList()) {
            rows.add(row.getAmount() + " " + row.getStatus());
        }
        // The status column holds the mode each gateway reported: CC as credit card, NB as
        // netbanking, DEBIT_CARD as debit card.
        assertTrue(rows.toString(), rows.contains("100.00 credit card"));
        assertTrue(rows.toString(), rows.contains("200.00 netbanking"));
        assertTrue(rows.toString(), rows.contains("300.00 debit card"));
    }

    /**
     * Set by payFromRechargeScreen and read by the test to receive gateway results; it holds only
     * the latest payment's options screen, so each result must be delivered before the next
     * payment starts.
     */
    private PaymentOptionsActivity options;

    /**
     * Online recharge from the drawer: amount, Pay, then the gateway chosen on the payment options
     * screen (kept in options); returns the gateway screen it starts.
     */
    private ShadowActivity.IntentForResult payFromRechargeScreen(MainActivity main, String amount, PaymentGatewayType gateway) throws Exception {
        // Each payment opens the recharge screen through the drawer again, and waits until it
        // shows the meter number loaded from the server.
        drawer(main, R.string.title_section11);
        waitFor(() -> main.findViewById(R.id.displayMeterNo_textbox) != null
                && "MTR1001".equals(((TextView) main.findViewById(R.id.displayMeterNo_textbox)).getText().toString()), 10000);
        ((EditText) main.findViewById(R.id.amount_editText)).setText(amount);
        main.findViewById(R.id.pay_button).performClick();
        // The one-element array lets the lambda hand back the intent it pulls.
        Intent[] started = new Intent[1];
        // Started screens are listed app-wide: the earlier gateway screens come first.
        waitFor(() -> {
            while ((started[0] = shadowOf(main).getNextStartedActivity()) != null) {
                if (PaymentOptionsActivity.class.getName().equals(started[0].getComponent().getClassName())) return true;
            }
            return false;
        }, 10000);
        // setup() runs the full lifecycle, so the gateway radio buttons and the Pay button exist.
        options = Robolectric.buildActivity(PaymentOptionsActivity.class, started[0]).setup().get();
        ((RadioButton) options.findViewById(gateway.getValue())).performClick();
        // Pay starts the gateway screen from options, not from main, so the next wait reads the
        // list kept for options.
        options.findViewById(R.id.btnPay).performClick();
        ShadowActivity.IntentForResult[] forResult = new ShadowActivity.IntentForResult[1];
        // Plain starts are listed too (request code -1); the gateway screen is started for a result.
        waitFor(() -> {
            while ((forResult[0] = shadowOf(options).getNextStartedActivityForResult()) != null) {
                if (forResult[0].requestCode != -1) return true;
            }
            return false;
        }, 10000);
        // The caller builds the gateway screen from this intent and, for PayU and Paynimo, hands
        // the screen's result back through options.
        return forResult[0];
    }
}
