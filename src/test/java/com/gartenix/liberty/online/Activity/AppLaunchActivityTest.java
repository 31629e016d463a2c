/*
 * Drives the Liberty launch screen and its main screen under Robolectric against a SumoServerStub,
 * and against FreedomMeterStandIn meters where a test starts one, then checks what each path
 * leaves in the local tables through DBHelper. setUp starts the server and stores only its
 * encrypted address, so each test begins with a profile that the launch check has to complete;
 * tearDown stops any meter the test started and closes the server. registerStoredUser and
 * openMainScreen build the registered-user path on top of that row, and both pairing tests share
 * pairReadsBalanceAndMeterReadingCode. Replies arrive from other threads, so progress is driven by
 * polling helpers that idle the main looper between checks of a condition.
 */
package com.gartenix.liberty.online.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ListView;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Service.SendABCService;
import com.gartenix.liberty.online.Service.SendTokenService;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Utils.Encryption;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Liberty part's entry screen against the stand-in server: it seeds the local rows, runs the
 * start-up check and routes to registration (no profile yet) or to the main screen (a registered
 * user, whose row the check refreshes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchActivityTest {

    /**
     * A new server is started for each test in setUp and closed in tearDown; its libertyUrl is the
     * address the launch check calls.
     */
    private SumoServerStub server;
    /**
     * Stays null unless a test starts a meter, which is why tearDown checks it before stopping.
     */
    private FreedomMeterStandIn meter;
    /**
     * Encrypts fields the way the app stores them and decrypts what the app wrote, so the
     * assertions can compare plain values.
     */
    private final Encryption encryption = new Encryption();

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        // Turns the system's automatic-time setting on before any screen starts, so a screen that
        // reads it finds it on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Only the server address is stored beforehand, so the check goes to the stand-in.
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        // Stored encrypted; the first test decrypts getServerURL back to this same libertyUrl to
        // show the launch left it alone.
        customer.setServerURL(encryption.encrypt(server.libertyUrl()));
        DBHelper.SaveCustomerInfo(customer);
    }

    @After
    public void tearDown() throws Exception {
        // Only the pairing and auto-sync tests assign meter.
        if (meter != null) {
            meter.stop();
        }
        server.close();
    }

    /**
     * A first launch with a network and no registered user: defaults are written and the hand-off
     * dialog is shown instead of a started screen.
     */
    @Test
    public void firstLaunchSeedsRowsAndOpensRegistration() throws Exception {
        // setup() takes the activity through create, start and resume, so the launch's start-up
        // check begins here.
        AppLaunchActivity launch = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();

        // With a network, the part hands off to the main app's registration instead of a blank page.
        AlertDialog handOff = waitForDialog();
        // The hand-off is shown as a dialog message, and the next assertion confirms no screen was
        // started alongside it.
        assertEquals(launch.getString(R.string.message_register_sumo), shadowOf(handOff).getMessage().toString());
        assertNull(shadowOf(launch).getNextStartedActivity());
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        // Defaults written on first launch: both flags are the string "0" and the currency
        // multiplier is stored encrypted, decrypting to "100".
        assertEquals("0", customer.getFeatureFlag());
        assertEquals("0", customer.getBluetoothFlag());
        assertEquals("100", encryption.decrypt(customer.getCurrencyMultiplier()));
        assertEquals(server.libertyUrl(), encryption.decrypt(customer.getServerURL()));
        // The settings row gets its defaults too, with auto sync off until the auto-sync screen
        // turns it on.
        IxriniaSettingsTable settings = DBHelper.GetSettingsModel();
        assertEquals("0", settings.getTheme());
        assertEquals("1000", settings.getLowCreditLimit());
        assertEquals("Hourly", settings.getTokenServiceTimer());
        assertEquals("Daily", settings.getAbcServiceTimer());
        assertFalse(settings.getAutoSyncFlag());
        // Rejection reasons are seeded as rows keyed by code; code 102 is checked by its text and
        // 121 only for being present.
        assertEquals("Token(s) rejected due to duplicate token.",
                DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(102).getRejectionReason());
        assertNotNull(DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(121));
    }

    /**
     * A stored user known to the server: the launch refreshes the customer row from the server and
     * moves on to MainActivity.
     */
    @Test
    public void registeredUserIsRefreshedFromServerAndOpensMainScreen() throws Exception {
        // Must run before the launch is built, so the check finds credentials to sign in with.
        registerStoredUser();

        AppLaunchActivity launch = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();

        // The check runs off the main thread, so the started intent is polled for rather than read
        // at once.
        Intent next = waitForStartedActivity(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launch screen finishes itself after starting MainActivity.
        assertTrue(launch.isFinishing());
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        // Feature flag "1" and the connection and meter numbers are those of the consumer added in
        // registerStoredUser, which shows the row was refreshed from the server.
        assertEquals("1", customer.getFeatureFlag());
        assertEquals("SP1001", encryption.decrypt(customer.getConnectionNumber()));
        assertEquals("MTR1001", encryption.decrypt(customer.getMeterNumber()));
        // The menu string is kept exactly as the server's user record gave it.
        assertEquals("1,2,3,6,7,8", customer.getDynamicMenuString());
    }

    /**
     * A menu whose first entry has no screen in this part must not close the main screen.
     */
    @Test
    public void mainScreenOpensWhenTheStoredMenuStartsWithAnEntryItDoesNotKnow() throws Exception {
        registerStoredUser();
        // A menu from a newer server whose first entry (9) this part has no screen for.
        server.setLibertyUser("9876543210", "secret1", "9,1,2,3,6,7,8");
        Intent next = waitForStartedActivity(Robolectric.buildActivity(AppLaunchActivity.class).setup().get());

        // Built from the launch's own intent, so the main screen receives the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The unknown leading entry stays in the stored menu, and the main screen stays open
        // rather than finishing.
        assertEquals("9,1,2,3,6,7,8", DBHelper.GetDBCostumerModel().getDynamicMenuString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pairingTheFreedomBridgeReadsBalanceAndMeterReadingCode() throws Exception {
        // The meter holds 123400 and gives this ABC code; the pairing check later expects the
        // stored balance to start with "1234.0#".
        meter = new FreedomMeterStandIn("00:11:22:33:44:77", "Freedom-07", "MTR1001", 123400)
                .withMainAbc("31415926535897932384").start();
        // Both location permissions are granted before the main screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openMainScreen();

        pairReadsBalanceAndMeterReadingCode(main, "1234.0#", "31415926535897932384");
    }

    @Test
    public void pairingForAnUnregisteredUserReadsBalanceAndMeterReadingCode() throws Exception {
        // This meter holds 5000, which the pairing check expects to be stored as a balance
        // starting with "50.0#".
        meter = new FreedomMeterStandIn("00:11:22:33:44:66", "Freedom-06", "MTR2002", 5000)
                .withMainAbc("11223344556677889900").start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A first start without a network offers the offline profile, which goes on unregistered.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the launch starts NoInternetUserRegistrationActivity instead of
        // showing the hand-off dialog.
        Intent next = waitForStartedActivity(Robolectric.buildActivity(AppLaunchActivity.class).setup().get());
        NoInternetUserRegistrationActivity offline = Robolectric.buildActivity(NoInternetUserRegistrationActivity.class, next).setup().get();
        // Continuing offline leads on to MainActivity without any registration.
        offline.findViewById(R.id.contofflinebutton).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The feature flag stays "0", so the pairing below runs for an unregistered profile.
        assertEquals("0", DBHelper.GetDBCostumerModel().getFeatureFlag());

        pairReadsBalanceAndMeterReadingCode(main, "50.0#", "11223344556677889900");
    }

    /** The pairing screen finds the meter's bridge; Pair stores it and reads the balance and ABC code. */
    private void pairReadsBalanceAndMeterReadingCode(MainActivity main, String balance, String abc) throws Exception {
        // Opens the pairing section by its drawer title; drawer idles the looper after the tap.
        drawer(main, R.string.title_section1);
        // Discovery is driven by sending the found-device and discovery-finished broadcasts the
        // screen listens for, carrying the meter's own BluetoothDevice.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter.getDevice()));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idling lets the receivers run and fill the available list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = main.findViewById(R.id.available_listView);
        // The row view is made straight from the adapter without a layout pass, and its Pair
        // button clicked; position 0 is the only device found.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.btn_pair).performClick();

        // The run ends when the app closes the link; a link left open would be closed under the next test.
        waitFor(() -> DBHelper.GetDBCostumerModel().getAccountBalance() != null
                && !DBHelper.GetMeterReadingCodeModelByCodeType(0).isEmpty() && !Common.bluetoothSocket.isConnected(), 30000);
        // The pair row stores the paired meter's address.
        assertEquals(meter.getAddress(), DBHelper.GetPairConnectInfoModel().getBluetoothDeviceAddress());
        // Compared by prefix because the stored balance carries more text after the '#'; the full
        // value is the failure message.
        assertTrue(DBHelper.GetDBCostumerModel().getAccountBalance(), DBHelper.GetDBCostumerModel().getAccountBalance().startsWith(balance));
        // Spaces are stripped from the stored code first, so a grouped format of the stored code
        // does not break the comparison.
        assertEquals(abc, DBHelper.GetMeterReadingCodeModelByCodeType(0).get(0).getAbcToken().replace(" ", ""));
    }

    /**
     * Turning auto sync on from the menu starts both upload services; the ABC code reaches the
     * server and the pending token reaches the meter.
     */
    @Test
    public void autoSyncSwitchedOnFromMenuSendsPendingTokenAndMeterReadingCode() throws Exception {
        // The meter starts at 1000 and accepts this token for 25000, so after the send it holds
        // 1000 + 25000 = 26000.
        meter = new FreedomMeterStandIn("00:11:22:33:44:88", "Freedom-08", "MTR1001", 1000)
                .acceptsToken("12345678901234567890", 25000).start();
        MainActivity main = openMainScreen();
        // As pairing left it: the bridge's meter has no aux (DG) code.
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        // The DG support value is set on the stored row and saved back through SaveCustomerInfo.
        customer.setIsDGSupport(Enumerators.DgSupport.NOT_SUPPORTED.getValue());
        DBHelper.SaveCustomerInfo(customer);
        // The pair row names this meter's address and name, which is what pairing would have
        // stored.
        IxriniaPairConnectInfoTable pair = new IxriniaPairConnectInfoTable();
        pair.setBluetoothDeviceAddress(meter.getAddress());
        pair.setConnectedDeviceName("Freedom-08");
        DBHelper.SavePairConnectInfoModel(pair);
        IxriniaRechargeInfoTable token = new IxriniaRechargeInfoTable();
        // Stored in the app's token format; the final lookup uses token.getToken(), the same
        // formatted string.
        token.setToken(Common.FormatTokenStr("12345678901234567890"));
        // Pending with a zero counter, as an unsent token.
        token.setStatus("Pending");
        token.setTokenCounter(0);
        DBHelper.SaveIxriniaRechargeTokenInfo(token);
        // A main code (type 0) with status 0, dated with the app's own ABC date string, for the
        // ABC service to upload.
        IxriniaMeterReadingCodeTable abc = new IxriniaMeterReadingCodeTable();
        abc.setAbcToken("27182818284590452353");
        abc.setMonth(Common.getABCDBDateString());
        abc.setCodeType(0);
        abc.setStatus(0);
        DBHelper.SaveMeterReadingCodeInfo(abc);

        // The menu item only opens AutoSyncActivity; the switch on that screen does the work.
        shadowOf(main).clickMenuItem(R.id.autoSyncMenu);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoSyncActivity.class.getName(), next.getComponent().getClassName());
        AutoSyncActivity autoSync = Robolectric.buildActivity(AutoSyncActivity.class, next).setup().get();
        // Switching on stores the flag and starts both services.
        autoSync.findViewById(R.id.autoSyncSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DBHelper.GetSettingsModel().getAutoSyncFlag());
        // Started services are read in the order they were started: the token service first, then
        // the ABC service.
        Intent tokenService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent abcService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendTokenService.class.getName(), tokenService.getComponent().getClassName());
        assertEquals(SendABCService.class.getName(), abcService.getComponent().getClassName());
        // Run by hand because Robolectric records started services without running them.
        Robolectric.buildService(SendABCService.class, abcService).create().startCommand(0, 1);
        // The server keeps each uploaded code as an array whose index 1 holds the code.
        waitFor(() -> !server.libertyAbcCodes().isEmpty(), 10000);
        assertEquals("27182818284590452353", server.libertyAbcCodes().get(0)[1]);
        Robolectric.buildService(SendTokenService.class, tokenService).create().startCommand(0, 1);
        // Advances the looper's clock three minutes so posts the token service delayed run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor(() -> "Token(s) accepted.".equals(DBHelper.GetIxriniaRechargeInfoModelByToken(token.getToken()).getStatus())
                && DBHelper.GetDBCostumerModel().getAccountBalance() != null && !Common.bluetoothSocket.isConnected(), 30000);
        // 1000 + 25000 = 26000 on the meter, stored as a balance starting with "260.0#".
        assertEquals(26000, meter.getBalance());
        assertTrue(DBHelper.GetDBCostumerModel().getAccountBalance().startsWith("260.0#"));
    }

    /**
     * The backup without storage permission must end on the denial alert, not a completion alert.
     */
    @Test
    public void databaseBackupWithoutStoragePermissionIsNotReportedCompleted() throws Exception {
        // A plain Activity is enough to host the dialogs the backup shows.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // As every screen of the part does on creation.
        new com.gartenix.liberty.online.Shared.Shared(activity);
        // Reads the automatic-time setting that setUp turned on, as the screens do.
        Common.isTimeAutomatic(activity);

        // No storage permission is granted in this test, so the backup meets a denial.
        com.gartenix.liberty.online.Shared.DBManager.copyDatabase(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(R.string.permissionDenied)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000);
        // The backup thread ends right after the denial; a completion alert would follow at once.
        Thread.sleep(500);
        // Runs whatever the backup thread posted after the denial, so a completion alert, had one
        // been posted, would now be the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.permissionDenied),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void clearingMeterReadingCodesFromSettingsKeepsTheNewestTwelveMonths() throws Exception {
        // Fourteen monthly main codes are stored, each with status 1 and a distinct 20-digit code:
        // "%020d" pads m with zeros, so m = 13 gives eighteen zeros followed by 13.
        MainActivity main = openMainScreen();
        List<String> months = new ArrayList<>();
        for (int m = 0; m < 14; m++) {
            IxriniaMeterReadingCodeTable abc = new IxriniaMeterReadingCodeTable();
            abc.setAbcToken(String.format("%020d", m));
            // A date plus a fixed time, so the months sort as text in date order, from 2024-11-15
            // 10:00:00 up to 2025-12-15 10:00:00.
            abc.setMonth(LocalDate.of(2024, 11, 15).plusMonths(m) + " 10:00:00");
            abc.setCodeType(0);
            abc.setStatus(1);
            DBHelper.SaveMeterReadingCodeInfo(abc);
            months.add(abc.getMonth());
        }

        drawer(main, R.string.title_section9);
        ListView rows = main.findViewById(R.id.settingslistView);
        // Row 1 of the settings list is the clear-codes entry; performItemClick with a freshly
        // made row view fires the list's item listener.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // The confirmation's message is checked before its positive button is pressed.
        AlertDialog confirm = waitForDialog();
        assertEquals(main.getString(R.string.clearABC), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> kept = new ArrayList<>();
        for (IxriniaMeterReadingCodeTable abc : DBHelper.GetMeterReadingCodeModelByCodeType(0)) {
            kept.add(abc.getMonth());
        }
        // Natural-order sort, so the comparison does not depend on the order the database returns.
        kept.sort(null);
        // subList(2, 14) drops the two oldest months, 2024-11 and 2024-12, leaving the newest
        // twelve.
        assertEquals(months.subList(2, 14), kept);
    }

    @Test
    public void meterReadingCodeServiceWithoutSettingsWaitsBeforeItsNextCycle() {
        // No settings row exists here, because setUp writes only the customer row.
        assertNull(DBHelper.GetSettingsModel());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Drains tasks already queued so that only the service's own posts remain.
        looper.idle();

        // Started directly: the controller's startCommand idles the main thread, which a cycle reposted
        // at once would never leave; here a bounded number of steps ends that.
        Robolectric.buildService(SendABCService.class).create().get()
                .onStartCommand(new Intent(RuntimeEnvironment.getApplication(), SendABCService.class), 0, 1);
        // At most 100 tasks run; a cycle that reposted itself with no delay would keep the looper
        // busy, and the next assertion would fail.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the cycle was reposted without delay", looper.isIdle());
        // The remaining task is scheduled later than the current uptime, so the next cycle waits.
        assertTrue(looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
    }

    /** Signs the stored profile in as a registered user of the stand-in server (a registration nothing in the part writes). */
    private void registerStoredUser() {
        // The consumer and the Liberty user share one mobile number; "1,2,3,6,7,8" is the menu the
        // refresh is expected to store.
        server.addConsumer("9876543210", "SP1001", "MTR1001", ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        server.setLibertyUser("9876543210", "secret1", "1,2,3,6,7,8");
        IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
        // Credentials go encrypted into the customer row that setUp created.
        customer.setUserMobileNumber(encryption.encrypt("9876543210"));
        customer.setPassword(encryption.encrypt("secret1"));
        DBHelper.SaveCustomerInfo(customer);
        // commit writes FIRST_RUN to PREFS_NAME synchronously, before the launch is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_NAME", 0).edit().putBoolean("FIRST_RUN", true).commit();
    }

    /** Launches the part as a registered user and opens the main screen it starts. */
    private MainActivity openMainScreen() throws Exception {
        registerStoredUser();
        Intent next = waitForStartedActivity(Robolectric.buildActivity(AppLaunchActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen's posted start-up work finish before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the drawer item with this title. */
    public static void drawer(MainActivity main, int title) {
        // Matches menu items by their shown title rather than by item id.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // performIdentifierAction runs the same selection a tap would; the looper is then
                // idled so the section is in place.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(title));
    }

    /**
     * Polls the condition, each round advancing the main looper 100 ms of its clock and sleeping
     * 25 ms of real time, until it holds or the deadline passes.
     */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is wall-clock time, so a 30000 limit means about 30 real seconds
            // whatever the looper's clock does.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    /**
     * Waits up to 5 seconds for any alert dialog to exist; one already shown earlier in the same
     * test satisfies it at once.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Up to 200 rounds of idle and a 25 ms sleep, about 5 seconds; getNextStartedActivity consumes
     * the intent it returns, so the first one found is returned at once.
     */
    public static Intent waitForStartedActivity(AppLaunchActivity launch) throws InterruptedException {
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
