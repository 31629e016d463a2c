package com.gartenix.liberty.online.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.AppLaunchActivityTest;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline recharge screen of the offline profile: a pasted "#vend...vend#" message becomes a
 * pending token with its meter serial, amount and currency; pasting it again adds no second row.
 * Sending a pending token over Bluetooth to the paired bridge (the Freedom stand-in) gets it
 * accepted by the meter and marked accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    /**
     * The vend block sits inside other text. As the assertions below show, its comma-separated
     * fields are read as transaction ID T1001, an unchecked field, meter serial 04123456789, the
     * braced token with spaces, amount 250 and currency INR.
     */
    private static final String MESSAGE = "Your token #vendT1001,x,04123456789,{1234 5678 9012 3456 7890},250,INRvend# thanks";

    private MainActivity main;
    private RechargeFragment fragment;
    private FreedomMeterStandIn meter;

    @Before
    public void setUp() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Encryption encryption = new Encryption();
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        customer.setFeatureFlag("0");
        customer.setBluetoothFlag("0");
        customer.setDynamicMenuString("1,2,3,6,7,8");
        customer.setCurrencyMultiplier(encryption.encrypt("100"));
        customer.setCurrencyDescription(encryption.encrypt("INR"));
        DBHelper.SaveCustomerInfo(customer);
        IxriniaSettingsTable settings = new IxriniaSettingsTable();
        settings.setTheme("0");
        settings.setLowCreditLimit("1000");
        settings.setTokenServiceTimer("Hourly");
        settings.setAbcServiceTimer("Daily");
        settings.setAutoBluetoothState("Off");
        DBHelper.SaveSettings(settings);

        // setup() runs the activity through start-up. commitNow followed by idling leaves the
        // fragment's view built and its posted work done before any test runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = RechargeFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Only the send test starts a meter, so in the other tests this field stays null.
        if (meter != null) {
            meter.stop();
        }
    }

    @Test
    public void pendingTokenIsSentToMeterAndMarkedAccepted() {
        // The 1000 given here plus the 25000 this token is set to add gives the balance of 26000
        // asserted below.
        meter = new FreedomMeterStandIn("00:11:22:33:44:55", "Freedom-01", "04123456789", 1000)
                .withMainAbc("31415926535897932384").acceptsToken("12345678901234567890", 25000).start();
        // The record is reread, changed and saved again, so the stored customer carries
        // setIsDGSupport(2) before the send starts.
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        customer.setIsDGSupport(2);
        DBHelper.SaveCustomerInfo(customer);
        IxriniaPairConnectInfoTable pair = new IxriniaPairConnectInfoTable();
        pair.setBluetoothDeviceAddress(meter.getAddress());
        pair.setConnectedDeviceName("Freedom-01");
        DBHelper.SavePairConnectInfoModel(pair);
        paste(MESSAGE);
        // The token is looked up in its formatted form, which is the form the pasted message is
        // stored under.
        IxriniaRechargeInfoTable recharge = DBHelper.GetIxriniaRechargeInfoModelByToken(Common.FormatTokenStr("12345678901234567890"));

        // This is called directly on the fragment's helper. The work it starts does not finish
        // within the call, so the loop below waits for it.
        fragment.commonClassObject.makeConnection(recharge, null, meter.getAddress(), fragment.getActivity(), 3,
                fragment.getString(R.string.sendToken));
        // The wait lasts up to 40 seconds. Each round advances the main looper's clock by 100 ms
        // so delayed posts run, then sleeps 50 ms so other threads can progress.
        long deadline = System.currentTimeMillis() + 40000;
        // Until the app has closed its link too, so none is left to be closed under the next test.
        while (System.currentTimeMillis() < deadline && !("Token(s) accepted.".equals(DBHelper.GetIxriniaRechargeInfoModelByToken(recharge.getToken()).getStatus())
                && !Common.bluetoothSocket.isConnected())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }

        // The received commands serve as the failure message, so a mismatch shows what the meter
        // was sent.
        assertEquals(String.valueOf(meter.getReceivedCommands()), 26000, meter.getBalance());
        assertEquals("Token(s) accepted.", DBHelper.GetIxriniaRechargeInfoModelByToken(recharge.getToken()).getStatus());
    }

    @Test
    public void pastedMessageIsStoredOnceAsPendingToken() {
        paste(MESSAGE);
        // The second, identical paste must not add a row, so the table holds exactly one entry.
        paste(MESSAGE);

        String token = Common.FormatTokenStr("12345678901234567890");
        IxriniaRechargeInfoTable recharge = DBHelper.GetIxriniaRechargeInfoModelByToken(token);
        assertNotNull(recharge);
        assertEquals("Pending", recharge.getStatus());
        assertEquals("04123456789", recharge.getMeterSerialNumber());
        // The amount 250 from the message is stored with two decimals.
        assertEquals("250.00", recharge.getAmount());
        assertEquals("INR", recharge.getCurrencyDescription());
        assertEquals("T1001", recharge.getTransactionId());
        assertEquals(1, DBHelper.GetIxriniaRechargeInfoModel().size());
    }

    @Test
    public void typedAndPastedCodesAreStoredAndListedFromTheDrawer() throws Exception {
        // Opens the drawer's third section through the helper shared with AppLaunchActivityTest.
        AppLaunchActivityTest.drawer(main, R.string.title_section3);
        EditText box = main.findViewById(R.id.manualEntry_textbox);
        // Typing into the box focuses it; Robolectric's getCurrentFocus reports only what the test sets.
        box.requestFocus();
        shadowOf(main).setCurrentFocus(box);
        box.setText(MESSAGE);
        main.findViewById(R.id.add_button).performClick();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("sms",
                "#vendT1002,x,04123456789,{2222 3333 4444 5555 6666},120.5,INRvend#"));
        // The second message enters through the clipboard and the field's paste action before the
        // add button is clicked, which is a different path from setText.
        box.onTextContextMenuItem(android.R.id.paste);
        main.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("250.00", DBHelper.GetIxriniaRechargeInfoModelByToken(Common.FormatTokenStr("12345678901234567890")).getAmount());
        // The value 120.5 in the pasted message is stored as 120.50.
        assertEquals("120.50", DBHelper.GetIxriniaRechargeInfoModelByToken(Common.FormatTokenStr("22223333444455556666")).getAmount());
        ListView list = main.findViewById(R.id.token_list);
        List<String> listed = new ArrayList<>();
        // Each adapter row is built and its tv_name text collected. The list must hold exactly the
        // two formatted tokens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(2, listed.size());
        assertTrue(listed.toString(), listed.contains(Common.FormatTokenStr("12345678901234567890")));
        assertTrue(listed.toString(), listed.contains(Common.FormatTokenStr("22223333444455556666")));
    }

    /**
     * Sets the box's text, calls manualEntry directly and idles the main looper, so posted
     * main-thread work is done when the helper returns.
     */
    private void paste(String text) {
        ((EditText) fragment.getView().findViewById(R.id.manualEntry_textbox)).setText(text);
        fragment.manualEntry();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
