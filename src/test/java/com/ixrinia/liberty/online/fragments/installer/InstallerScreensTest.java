/*
 * Drives the installer app under Robolectric. Each test logs an installer in through the login and
 * OTP screens against the SumoServerStub started in setUp, optionally restarting the dashboard
 * with another app's TASK extras, and then works one dashboard card or drawer item. Some tests
 * seed installer rows and readings directly through AppController. Others pair the server's meter
 * with a BLE DLMS or SMAP gas meter plus an advertiser at the same address, or a classic-Bluetooth
 * Freedom meter, and wait through the exchange with waitForMeter. Dialogs are found by message,
 * since more than one may be shown at once.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.LoginInstallerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.BleMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.DlmsMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.SecuredBleMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.SmapGasMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installer screens with an installer logged in through the login and OTP screens against the
 * stand-in server: searching an installation job, the installer's own meter list from the
 * database, and another app's tasks (routing, parameter check, result).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerScreensTest {

    /**
     * The installer is registered on the server under this phone with user id inst07, which
     * logInInstaller types along with the phone.
     */
    private static final String PHONE = "447700900789";
    private SumoServerStub server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before its URL is handed to APIClientWorker.
        server = new SumoServerStub().start();
        APIClientWorker.setApiUrl(server.apiUrl());
        // The session, external-app variables and isCalledFromAnotherApp are static, and a test
        // that starts the dashboard with TASK extras can leave them set.
        BaseSessionActivity.clearLoggedInUserInfo(true);
        BaseSessionActivity.clearExternalAppVariables();
        BaseSessionActivity.isCalledFromAnotherApp = false;
        server.addInstaller(PHONE, "inst07", "Mira Shah");
        // Robolectric grants no runtime permission by default. Granting these and enabling GPS and
        // Bluetooth keeps BLE flows from stopping at a permission or enable request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Static scan state is reset so each test discovers its meter afresh.
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Reset here as well, so a dashboard started by a TASK call cannot leave the next test
        // running as if called from another app.
        BaseSessionActivity.isCalledFromAnotherApp = false;
        server.close();
    }

    @Test
    public void searchInstallationListsTheServersJobForTheServicePoint() {
        // The job is registered under this service point, and searching that number must list
        // exactly one job.
        server.addInstallationJob("SP70070070", "MTR7007007", ApiEnums.SupplyType.Electricity, "Lena", "Ortiz");
        InstallerDashboardActivity dashboard = logInInstaller(null);

        dashboard.findViewById(R.id.card_view_installation).performClick();
        idle();
        Fragment search = current(dashboard);
        assertTrue(search instanceof SearchInstallationFragment);
        ((EditText) dashboard.findViewById(R.id.input_service_point_no)).setText("SP70070070");
        // The result arrives asynchronously from the server, so the count is awaited rather than
        // asserted at once.
        dashboard.findViewById(R.id.btnSearchRecord).performClick();

        RecyclerView jobs = dashboard.findViewById(R.id.installation_job_recycler_view);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 1);
    }

    @Test
    public void meterListShowsOnlyTheLoggedInInstallersMeters() {
        // Rows are added after login because they are keyed by the active registration id, which
        // exists only once the installer is logged in.
        InstallerDashboardActivity dashboard = logInInstaller(null);
        long regId = AppController.GetActiveAppRegistrationID();
        addMeter(regId, "MTR1110001");
        addMeter(regId, "MTR1110002");
        // A row under another registration id (regId + 1000) must not be listed, so the list shows
        // 2 of the 3 rows.
        addMeter(regId + 1000, "MTR9990001");

        dashboard.findViewById(R.id.card_view_meter).performClick();
        idle();

        assertTrue(current(dashboard) instanceof InstallerMeterListFragment);
        RecyclerView meters = dashboard.findViewById(R.id.consumer_recycler_view);
        assertNotNull(meters.getAdapter());
        assertEquals(2, meters.getAdapter().getItemCount());
    }

    @Test
    public void meterResetTaskFromAnotherAppOpensMeterListAndReturnsResultOnBack() {
        // TASK 7 with a meter number and DISPLAY_DASHBOARD false opens the meter list directly.
        // Back then finishes with RESULT_OK and a TASK_MESSAGE extra.
        Intent call = new Intent();
        call.putExtra("TASK", 7);
        call.putExtra("METER_NO", "MTR1110001");
        call.putExtra("DISPLAY_DASHBOARD", false);
        InstallerDashboardActivity dashboard = logInInstaller(call);

        assertTrue(current(dashboard) instanceof InstallerMeterListFragment);
        dashboard.onBackPressed();

        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        assertTrue(shadowOf(dashboard).getResultIntent().hasExtra("TASK_MESSAGE"));
    }

    @Test
    public void taskWithoutItsMeterNumberIsRefusedWithCanceled() {
        // The same TASK with its meter number present is accepted in
        // badTaskAfterAGoodOneIsRefusedWithCanceled. Without METER_NO the dashboard finishes at
        // once with RESULT_CANCELED.
        Intent call = new Intent();
        call.putExtra("TASK", 3);
        InstallerDashboardActivity dashboard = logInInstaller(call);

        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dashboard).getResultCode());
    }

    @Test
    public void quickReadingFromTheDrawerListsAndSyncsTheConnectedMetersReading() {
        String meterNo = "MTR4440001";
        server.addConsumer("447700900444", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Noor", "Ali");
        InstallerDashboardActivity dashboard = logInInstaller(null);
        long regId = AppController.GetActiveAppRegistrationID();
        addMeter(regId, meterNo);
        // what the connect-device screen stores: the meter connected last and its ABC reading
        MeterConnectionInfoTable connection = new MeterConnectionInfoTable();
        // The connection record makes this meter the last connected one for the registration.
        connection.setAppRegistrationId(regId);
        connection.setMeterSerialNumber(meterNo);
        AppController.UpdateLastConnectedMeterInformation(connection);
        InstallerMeterReadingTable reading = new InstallerMeterReadingTable();
        reading.setAppRegistrationId(regId);
        // The reading reuses the installer row's local id, which links it to that meter's row.
        reading.setLocalId(AppController.GetInstallerConsumerByMeterNumber(regId, meterNo).getLocalId());
        reading.setABCToken("27182818284590452353");
        reading.setMonth("2026-12");
        // Stored as not yet synced, so tapping the row's sync button sends it and the test waits
        // for the reading_sync_ok alert.
        reading.setSyncStatus(Enums.SyncStatus.NotSync.toString());
        reading.setReadingType(Enums.MeterReadingType.Main.toString());
        reading.setMeterSerialNumber(meterNo);
        AppController.InsertUpdateInstallerMeterReadInformation(reading);

        openDrawerItem(dashboard, R.id.nav_abc);

        assertTrue(current(dashboard) instanceof InstallerQuickMeterReadingFragment);
        RecyclerView readings = dashboard.findViewById(R.id.reading_recycler_view);
        assertEquals(1, readings.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list is laid out first.
        layOut(readings);
        readings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_sync).performClick();
        waitFor(() -> alertShowing(dashboard.getString(R.string.reading_sync_ok)));
    }

    @Test
    public void meterResetCardGetsANewResetTokenFromTheServer() {
        String meterNo = "MTR5550001";
        // The server knows the meter, so requesting a new reset token adds one row to the token
        // list.
        server.addMeter(meterNo, ApiEnums.SupplyType.Electricity);
        InstallerDashboardActivity dashboard = logInInstaller(null);
        addMeter(AppController.GetActiveAppRegistrationID(), meterNo);

        openOnlyMeter(dashboard, R.id.card_view_comissioningreset, InstallerMeterResetFragment.class);
        dashboard.findViewById(R.id.btn_new_resettoken).performClick();

        RecyclerView tokens = dashboard.findViewById(R.id.vend_recycler_view);
        waitFor(() -> tokens.getAdapter() != null && tokens.getAdapter().getItemCount() == 1);
    }

    @Test
    public void badTaskAfterAGoodOneIsRefusedWithCanceled() {
        // TASK 3 with a meter number is accepted and returns RESULT_OK on back. The second start
        // with TASK 99 shows that a refused task is still cancelled after an accepted one.
        Intent good = new Intent();
        good.putExtra("TASK", 3);
        good.putExtra("METER_NO", "MTR1110001");
        good.putExtra("DISPLAY_DASHBOARD", false);
        InstallerDashboardActivity first = logInInstaller(good);
        first.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        Intent bad = new Intent(first, InstallerDashboardActivity.class);
        bad.putExtra("TASK", 99);
        // Built directly from the intent rather than through login, since the first dashboard
        // already established the session.
        InstallerDashboardActivity second = Robolectric.buildActivity(InstallerDashboardActivity.class, bad).setup().get();

        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void profileOffersAnotherAccountWhoseLoginRefusesTheSameUserId() {
        InstallerDashboardActivity dashboard = logInInstaller(null);
        // Tapping the drawer header opens the installer profile, whose add-more option is expected
        // to be visible.
        NavigationView drawer = dashboard.findViewById(R.id.installer_nav_view);
        drawer.getHeaderView(0).performClick();
        idle();
        assertTrue(current(dashboard) instanceof InstallerProfileFragment);
        View addMore = dashboard.findViewById(R.id.add_more_layout);
        assertEquals(View.VISIBLE, addMore.getVisibility());
        addMore.performClick();
        idle();
        // The confirmation alert's positive button leads to the add-account screen, whose intent
        // is checked by class name.
        shownAlert(dashboard.getString(R.string.add_another_installer_account_confirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = next(dashboard);
        assertEquals(AddMoreInstallerAccountActivitySumo.class.getName(), next.getComponent().getClassName());

        Activity addAccount = Robolectric.buildActivity(AddMoreInstallerAccountActivitySumo.class, next).setup().get();
        ((EditText) addAccount.findViewById(R.id.edit_user_id)).setText("inst07");
        ((EditText) addAccount.findViewById(R.id.edit_password)).setText("Secret#1");
        ((EditText) addAccount.findViewById(R.id.edit_phone_no)).setText(PHONE);
        // Logging in again as inst07 must raise the duplicate-user alert and start no activity.
        addAccount.findViewById(R.id.btn_login).performClick();
        idle();

        assertTrue(alertShowing(addAccount.getString(R.string.error_duplicate_user_id)));
        assertEquals(null, shadowOf(addAccount).getNextStartedActivity());
    }

    @Test
    public void refundCardProcessesARefundCodeTypedForTheMeter() {
        // The consumer record gives the service point the refund is processed for.
        String meterNo = "MTR6660001";
        server.addConsumer("447700900666", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Ines", "Moreau");
        InstallerDashboardActivity dashboard = logInInstaller(null);
        addMeter(AppController.GetActiveAppRegistrationID(), meterNo);

        openOnlyMeter(dashboard, R.id.card_view_retain_refund, InstallerRetainRefundDetailFragment.class);
        // Any 20-digit code works here; the wait looks for an alert whose message contains "Refund
        // amount".
        refundTypedCode(dashboard, "12345678901234567890");

        waitFor(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown.isShowing() && String.valueOf(shadowOf(shown).getMessage()).contains("Refund amount");
        });
    }

    @Test
    public void offlineTokenCardSendsATypedTokenToTheConnectedMeter() {
        String meterNo = "MTR7770001";
        String token = "12121212343434345656";
        // The Freedom meter starts at balance 1000 and accepts this one token for 5000. It is
        // stopped in finally, whatever the outcome.
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:47:77", "Freedom-77", meterNo, 1000)
                .acceptsToken(token, 5000).start();
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            long regId = AppController.GetActiveAppRegistrationID();
            // Points the installer row at the meter's address with the Pact_Liberty150 protocol,
            // as the connect-device screen would leave it.
            InstallerConsumerInfoTable row = addClassicMeter(regId, meterNo, meter);

            // Opened after the row exists, so the enter-token screen loads this meter.
            dashboard.findViewById(R.id.card_view_enter_token).performClick();
            idle();
            assertTrue(current(dashboard) instanceof InstallerEnterTokenFragment);
            RecyclerView vends = dashboard.findViewById(R.id.vend_recycler_view);
            // The test waits for the adapter to be set before typing, so the added vend has a list
            // to land in.
            waitFor(() -> vends.getAdapter() != null);
            ((EditText) dashboard.findViewById(R.id.input_vend)).setText(
                    "#vend{" + 88001 + ",0," + meterNo + "," + token + ",50,INR,1,1,1," + System.currentTimeMillis() / 1000 + "}vend#");
            // The typed vend text embeds this meter's number, the token the meter accepts and the
            // current time in seconds.
            dashboard.findViewById(R.id.btn_add_vend).performClick();
            // Both the list row and the database's pending list must show the vend, so sending
            // does not race the insert.
            waitFor(() -> vends.getAdapter() != null && vends.getAdapter().getItemCount() == 1
                    && AppController.GetInstallerPendingVendListByLocalId(regId, row.getLocalId(), meterNo).size() == 1);
            layOut(vends);
            // After the row is tapped, the send button is found in the item at position 1, so the
            // list is laid out again before that lookup.
            vends.findViewHolderForAdapterPosition(0).itemView.performClick();
            layOut(vends);
            vends.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_token_send).performClick();

            // 1000 + 5000 = 6000, the balance once the meter takes the token.
            waitFor(() -> meter.getBalance() == 6000);
        } finally {
            waitFor(() -> !meter.isLinked()); // the app has closed its link, so no notice of it outlives the test
            meter.stop();
        }
    }

    @Test
    public void reissueTabSendsTheConsumersRechargeTokenToTheMeter() {
        String meterNo = "MTR8880001";
        SumoServerStub.Meter serverMeter = server.addConsumer("447700900888", "SP" + meterNo, meterNo,
                ApiEnums.SupplyType.Electricity, "Ana", "Lima").meter;
        // Set before the Freedom meter is built from this server meter, so both sides use the same
        // protocol.
        serverMeter.bluetoothProtocol = ApiEnums.BluetoothProtocol.Pact_Liberty150;
        // One recharge of 40 gives the reissue tab exactly one token. Sending it takes the meter
        // from 1000 to the 5000 awaited below.
        server.addRecharge("SP" + meterNo, 40);
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:48:88", "Freedom-88", serverMeter, 1000).start();
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            addClassicMeter(AppController.GetActiveAppRegistrationID(), meterNo, meter);

            openOnlyMeter(dashboard, R.id.card_view_meter, InstallerMeterDetailsTabFragment.class);
            ((androidx.viewpager.widget.ViewPager) dashboard.findViewById(R.id.installer_meter_details_pager)).setCurrentItem(1);
            // Page 1 of the meter details pager is the reissue tab; its token list is awaited
            // until it holds the one recharge.
            RecyclerView tokens = dashboard.findViewById(R.id.vend_recycler_view);
            waitFor(() -> tokens != null && tokens.getAdapter() != null && tokens.getAdapter().getItemCount() == 1);
            layOut(tokens);
            tokens.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_token_send).performClick();

            waitFor(() -> meter.getBalance() == 5000);
        } finally {
            waitFor(() -> !meter.isLinked()); // the app has closed its link, so no notice of it outlives the test
            meter.stop();
        }
    }

    @Test
    public void removalCardProcessesTheSuppliersJobAndShowsItsDecommissionToken() {
        String meterNo = "MTR9390001";
        server.addConsumer("447700900939", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Ada", "Ruiz");
        // The removal job gives the Meter Removal card one job to process for this service point.
        server.addMeterRemovalJob("SP" + meterNo);
        InstallerDashboardActivity dashboard = logInInstaller(null);

        openProcessedRemovalJob(dashboard, meterNo);

        String token = ((android.widget.TextView) dashboard.findViewById(R.id.text_decom_token)).getText().toString();
        // Non-digits are stripped, so the shown token is checked only for its 20 digits.
        assertEquals(20, token.replaceAll("[^0-9]", "").length());
    }

    @Test
    public void refundCodeAlreadyProcessedIsRefusedWithTheServersReason() {
        String meterNo = "MTR6660002";
        server.addConsumer("447700900667", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Ines", "Moreau");
        InstallerDashboardActivity dashboard = logInInstaller(null);
        addMeter(AppController.GetActiveAppRegistrationID(), meterNo);
        openOnlyMeter(dashboard, R.id.card_view_retain_refund, InstallerRetainRefundDetailFragment.class);
        // The first refund succeeds and its alert is dismissed before the same code is tried
        // again.
        refundTypedCode(dashboard, "12345678901234567891");
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Refund amount"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        refundTypedCode(dashboard, "12345678901234567891");

        // The second attempt must show the description the app maps from
        // ERR_Job_Already_Processed.
        waitFor(() -> alertShowing(Shared.getDescriptionByXStatusCode(dashboard, ApiEnums.ReturnCodes.ERR_Job_Already_Processed.getValue())));
    }

    @Test
    public void loadLimitConfigurationSetsTheReducedLimitOfTheBleMeterReadFirst() {
        String meterNo = "MTR2220001";
        String address = "AA:BB:CC:00:22:21";
        SumoServerStub.Consumer consumer = server.addConsumer("447700900222", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Omar", "Haddad");
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        // The meter holds load limits 6000 and 3000.
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, consumer.meter, 2_000_000).hasLoadLimits(6000, 3000);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            addBleMeter(dashboard, meterNo);

            // The meter is refreshed and read first; its success alert is dismissed before
            // load-limit configuration opens.
            dashboard.findViewById(R.id.button_account_refresh).performClick();
            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.reading_success)));
            shownAlert(dashboard.getString(R.string.reading_success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dashboard.findViewById(R.id.button_load_limit_configuration).performClick();
            idle();
            assertTrue(current(dashboard) instanceof InstallerLoadLimitConfigurationFragment);
            dashboard.findViewById(R.id.tv_load_limit_1).performClick();
            idle();
            // Typing 2.5 into the first limit's dialog is expected to reach the meter as 2500,
            // while the second limit stays 3000.
            AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(limit).getView()).setText("2.5");
            limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            dashboard.findViewById(R.id.btn_send_load_limit).performClick();

            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.uc_load_limit_sent)));
            assertEquals(2500, meter.getReducedLoadLimits()[0]);
            assertEquals(3000, meter.getReducedLoadLimits()[1]);
        } finally {
            meter.stop();
        }
    }

    @Test
    public void loadLimitTokenKeepsLatinDigitsWhenTheDeviceLanguageIsArabic() {
        Locale deviceLocale = Locale.getDefault();
        // Switches the default locale to ar-EG and restores it in finally, so later tests keep the
        // original locale.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            TextView limit1 = new TextView(context);
            limit1.setText("2.5 kW or KVA");
            String token = Common.getLoadLimitToken(limit1, new TextView(context), new TextView(context), new TextView(context));
            // The expected token is in Latin digits, so any locale-dependent formatting inside
            // getLoadLimitToken would fail this comparison.
            assertEquals("00100025007;", token);
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void processedInstallationCommissionsTheBleMeter() {
        String meterNo = "MTR2230001";
        String address = "AA:BB:CC:00:22:31";
        SumoServerStub.Meter serverMeter = server.addMeter(meterNo, ApiEnums.SupplyType.Electricity);
        // The job id is kept for the TASK 2 check at the end.
        long jobId = server.addInstallationJob("SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Lea", "Brun");
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        // The meter starts at balance 0.
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, serverMeter, 0);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            openInstallationJob(dashboard, "SP" + meterNo);
            ((EditText) dashboard.findViewById(R.id.input_serial_no)).setText(meterNo);
            // Performing the installation moves to commissioning, which talks to the meter found
            // by scanning.
            dashboard.findViewById(R.id.btn_perform_installation).performClick();
            waitFor(() -> current(dashboard) instanceof InstallerCommissioningFragment);

            // Commissioning writes the job's service point to the meter, which the next assertion
            // reads back.
            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.wancommissioning_success)));
            assertEquals("SP" + meterNo, meter.getCommissionedSite());
            shownAlert(dashboard.getString(R.string.wancommissioning_success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> alertShowing(dashboard.getString(R.string.installation_job_success)));

            // another app's TASK 2 (installation status) refreshes the job and returns its id
            Intent check = new Intent(dashboard, InstallerDashboardActivity.class).putExtra("TASK", 2)
                    .putExtra("JOB_ID", jobId).putExtra("DISPLAY_DASHBOARD", false);
            // The activity is built from the intent so it runs with these TASK extras.
            InstallerDashboardActivity status = Robolectric.buildActivity(InstallerDashboardActivity.class, check).setup().get();
            RecyclerView rows = status.findViewById(R.id.history_recycler_view);
            layOut(rows);
            // The old adapter is kept so the wait can see check-status replace it.
            RecyclerView.Adapter<?> before = rows.getAdapter();
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_check_status).performClick();
            waitFor(() -> rows.getAdapter() != before);
            status.onBackPressed();
            // On back the result carries the same job id it was called with.
            assertEquals(jobId, shadowOf(status).getResultIntent().getLongExtra("JOB_ID", 0));
        } finally {
            meter.stop();
        }
    }

    @Test
    public void installationJobWithoutASupplyTypeOpensForProcessing() {
        String meterNo = "MTR2230002";
        server.addMeter(meterNo, ApiEnums.SupplyType.Electricity);
        // A null supply type on the job must still open the job for processing with the serial
        // filled in.
        server.addInstallationJob("SP" + meterNo, meterNo, null, "Lea", "Brun");
        InstallerDashboardActivity dashboard = logInInstaller(null);
        openInstallationJob(dashboard, "SP" + meterNo);
        assertEquals(meterNo, ((EditText) dashboard.findViewById(R.id.input_serial_no)).getText().toString());
    }

    @Test
    public void meterFoundWithoutAJobIsCommissionedAndItsSuccessPromptClosesWithoutACrash() {
        String meterNo = "MTR2230003";
        String address = "AA:BB:CC:00:22:33";
        SumoServerStub.Consumer consumer = server.addConsumer("447700900223", "SP" + meterNo, meterNo,
                ApiEnums.SupplyType.Electricity, "Eva", "Sousa");
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, consumer.meter, 0);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            dashboard.findViewById(R.id.card_view_installation).performClick();
            idle();
            ((EditText) dashboard.findViewById(R.id.input_meter_serial_no)).setText(meterNo);
            // Searching by meter serial alone goes straight to commissioning.
            dashboard.findViewById(R.id.btnSearchRecord).performClick();
            waitFor(() -> current(dashboard) instanceof InstallerCommissioningFragment);

            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.wancommissioning_success)));
            assertEquals("SP" + meterNo, meter.getCommissionedSite());
            shownAlert(dashboard.getString(R.string.wancommissioning_success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // no installation job was listed, so there is no job to report the antenna for
            waitFor(() -> alertShowing(dashboard.getString(R.string.somethingWrong)));
        } finally {
            meter.stop();
        }
    }

    @Test
    public void btCubeCardPairsTheCubeWithTheBleMeter() throws Exception {
        String meterNo = "MTR2240001";
        String address = "AA:BB:CC:00:22:41";
        SumoServerStub.Meter serverMeter = server.addMeter(meterNo, ApiEnums.SupplyType.Electricity);
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, serverMeter, 0);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            dashboard.findViewById(R.id.card_view_bt_cube).performClick();
            idle();
            assertTrue(current(dashboard) instanceof InstallerAddBTCubeFragment);
            ((EditText) dashboard.findViewById(R.id.input_meter_serial_no)).setText(meterNo);
            ((EditText) dashboard.findViewById(R.id.input_bt_cube_serial_no)).setText("CUBE0042");
            dashboard.findViewById(R.id.bt_cube_btnSearch).performClick();

            waitForMeter(advertiser, meter, () -> alertShowing("Pairing done successfully"));
            assertEquals("CUBE0042", meter.getPairedCube());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void retainTabSendsTheRetainedCreditTokenToTheBleMeter() {
        String meterNo = "MTR2250001";
        String address = "AA:BB:CC:00:22:51";
        SumoServerStub.Consumer consumer = server.addConsumer("447700900225", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Noor", "Aziz");
        // The server issues a retained credit of 7.5 and returns its token, compared below with
        // the stored retain token.
        String token = server.addRetainCredit("SP" + meterNo, 7.5);
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, consumer.meter, 0);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            sendTheOnlyRow(dashboard, meterNo, R.id.card_view_retain_refund, InstallerRetainRefundDetailFragment.class);

            // 7.5 on the 100_000 scale gives 750000 on a meter that starts at 0.
            waitForMeter(advertiser, meter, () -> meter.getBalance() == 750000);
            // The retain list's first row must reach Accepted after the meter takes the token.
            waitFor(() -> AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), meterNo, ApiEnums.SupplyType.Electricity)
                    .get(0).getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue());
            assertEquals(token, AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), meterNo, ApiEnums.SupplyType.Electricity).get(0).getToken());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void removalCardRunsTheBleMetersDecommissionAndSettlementThroughToTheServer() {
        String meterNo = "MTR2260001";
        String address = "AA:BB:CC:00:22:61";
        SumoServerStub.Consumer consumer = server.addConsumer("447700900226", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Lia", "Roy");
        // The removal job gives the card its one job for this service point.
        server.addMeterRemovalJob("SP" + meterNo);
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, consumer.meter, 1_250_000);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            openProcessedRemovalJob(dashboard, meterNo);

            dashboard.findViewById(R.id.btn_send_decom_token).performClick();
            waitForMeter(advertiser, meter, () -> alertShowing(TokenTransferBitMask.Transaction_Successful.toString()));
            shownAlert(TokenTransferBitMask.Transaction_Successful.toString()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            dashboard.findViewById(R.id.btn_read_settlement).performClick();
            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.settlement_token_read_success)));
            shownAlert(dashboard.getString(R.string.settlement_token_read_success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            dashboard.findViewById(R.id.btn_process_settlement).performClick();

            waitFor(() -> alertShowing(dashboard.getString(R.string.settlement_complete)));
        } finally {
            meter.stop();
        }
    }

    @Test
    public void supplyControlCardSendsTheSuppliersDisconnectOrderToTheBleMeter() {
        String meterNo = "MTR2270001";
        String address = "AA:BB:CC:00:22:71";
        SumoServerStub.Consumer consumer = server.addConsumer("447700900227", "SP" + meterNo, meterNo, ApiEnums.SupplyType.Electricity, "Ravi", "Nair");
        // The server holds a disconnect order for this service point, which becomes the only row
        // on the supply control screen.
        server.addSupplyControl("SP" + meterNo, ApiEnums.SupplyControlMode.Disconnect);
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        DlmsMeterStandIn meter = new DlmsMeterStandIn(address, consumer.meter, 500_000);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            sendTheOnlyRow(dashboard, meterNo, R.id.card_view_supply_control, InstallerSupplyControlFragment.class);
            // Disconnecting asks for confirmation before anything is sent to the meter.
            waitFor(() -> alertShowing(dashboard.getString(R.string.supply_disconnect_confirmation)));
            shownAlert(dashboard.getString(R.string.supply_disconnect_confirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Compared by ending, since the alert's message may start with other text.
            waitForMeter(advertiser, meter, () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                    .endsWith(dashboard.getString(R.string.supply_control_disconnected)));
            assertFalse(meter.isSupplyConnected());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void meterDetailsReadTheGasMetersBalanceOverSmap() {
        String meterNo = "MTR2280001";
        String address = "AA:BB:CC:00:22:81";
        SumoServerStub.Meter serverMeter = server.addMeter(meterNo, ApiEnums.SupplyType.Gas);
        BleMeterStandIn advertiser = new BleMeterStandIn(address, meterNo, meterNo, false);
        // The gas meter's 3_275 is expected to appear as a balance ending in 32.75.
        SmapGasMeterStandIn meter = new SmapGasMeterStandIn(address, serverMeter, 3_275);
        try {
            InstallerDashboardActivity dashboard = logInInstaller(null);
            addBleMeter(dashboard, meterNo, ApiEnums.SupplyType.Gas);

            dashboard.findViewById(R.id.button_account_refresh).performClick();
            waitForMeter(advertiser, meter, () -> alertShowing(dashboard.getString(R.string.reading_success)));
            String balance = ((TextView) dashboard.findViewById(R.id.text_view_balance)).getText().toString();
            assertTrue(balance, balance.endsWith("32.75"));
        } finally {
            meter.stop();
        }
    }

    /**
     * Logs the installer in through the login and OTP screens, then starts the dashboard with
     * the given call's extras (or the dashboard the OTP screen opened, when call is null).
     */
    private InstallerDashboardActivity logInInstaller(Intent call) {
        Activity login = Robolectric.buildActivity(LoginInstallerActivitySumo.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_user_id)).setText("inst07");
        ((EditText) login.findViewById(R.id.edit_password)).setText("Secret#1");
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(PHONE);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen starts the OTP screen by intent, and the activity is built from that
        // intent.
        Activity otp = Robolectric.buildActivity(OTPActivitySumo.class, next(login)).setup().get();
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(PHONE));
        otp.findViewById(R.id.btn_verify).performClick();
        Intent intent = next(otp);
        assertEquals(InstallerDashboardActivity.class.getName(), intent.getComponent().getClassName());
        // setComponent changes call and returns it, so the caller's TASK extras go to the
        // dashboard class the OTP screen named.
        if (call != null) {
            intent = call.setComponent(intent.getComponent());
        }
        // Idling after setup lets the dashboard's posted startup work run before it is returned.
        InstallerDashboardActivity dashboard = Robolectric.buildActivity(InstallerDashboardActivity.class, intent).setup().get();
        idle();
        return dashboard;
    }

    private static void addMeter(long regId, String meterNo) {
        addMeter(regId, meterNo, ApiEnums.SupplyType.Electricity);
    }

    /** The installer's row for the meter; a gas meter is a Smets one speaking SMAP over BLE. */
    private static void addMeter(long regId, String meterNo, ApiEnums.SupplyType supplyType) {
        // A gas meter gets the Smets protocol and SMAP Bluetooth. Every other supply type gets the
        // first MeterProtocol value and no Bluetooth protocol.
        boolean gas = supplyType == ApiEnums.SupplyType.Gas;
        InstallerConsumerInfoTable row = new InstallerConsumerInfoTable();
        row.setAppRegistrationId(regId);
        row.setMeterNo(meterNo);
        row.setSupplyType(supplyType.getValue());
        row.setMeterProtocol((gas ? ApiEnums.MeterProtocol.Smets : ApiEnums.MeterProtocol.values()[0]).getValue());
        // The service point is stored after passing through Encryption.encrypt.
        row.setServicePointNumber(new Encryption().encrypt("SP" + meterNo));
        row.setMeterStatus(ApiEnums.DeviceStatus.Free.getValue());
        row.setBluetoothProtocol((gas ? ApiEnums.BluetoothProtocol.SMAP : ApiEnums.BluetoothProtocol.None).getValue());
        row.setIsMeterInfoCalled(true);
        // The true argument is passed to InsertInstallerConsumerInfo as it stands.
        AppController.InsertInstallerConsumerInfo(row, true);
    }

    /** A meter row as the connect-device screen leaves it for a classic-Bluetooth (Freedom) meter. */
    private static InstallerConsumerInfoTable addClassicMeter(long regId, String meterNo, FreedomMeterStandIn meter) {
        // The row is inserted first and then read back, so the update below changes the stored row
        // rather than a new one.
        addMeter(regId, meterNo);
        InstallerConsumerInfoTable row = AppController.GetInstallerConsumerByMeterNumber(regId, meterNo);
        row.setBluetoothProtocol(ApiEnums.BluetoothProtocol.Pact_Liberty150.getValue());
        row.setConnectedDeviceAddress(meter.getAddress());
        row.setIsDGSupport(Enums.DgSupport.NOT_SUPPORTED.getValue());
        AppController.UpdateInstallerConsumerInfo(row);
        return row;
    }

    /** Searches the installation jobs for the service point and opens its only job for processing. */
    private static void openInstallationJob(InstallerDashboardActivity dashboard, String servicePointNo) {
        dashboard.findViewById(R.id.card_view_installation).performClick();
        idle();
        ((EditText) dashboard.findViewById(R.id.input_service_point_no)).setText(servicePointNo);
        dashboard.findViewById(R.id.btnSearchRecord).performClick();
        RecyclerView jobs = dashboard.findViewById(R.id.installation_job_recycler_view);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 1);
        layOut(jobs);
        // Opens the job through its details button; the assertion message prints the current
        // fragment on failure.
        jobs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_details).performClick();
        idle();
        assertTrue(String.valueOf(current(dashboard)), current(dashboard) instanceof ProcessInstallationFragment);
    }

    /** Adds the BLE meter, opens the card's screen for it and taps Send on its only row. */
    private static void sendTheOnlyRow(InstallerDashboardActivity dashboard, String meterNo, int cardId, Class<? extends Fragment> screen) {
        // Adding the meter opens its details to fetch the BLE key. Back returns to the dashboard
        // so the requested card can be opened.
        addBleMeter(dashboard, meterNo);
        dashboard.onBackPressed();
        idle();
        openOnlyMeter(dashboard, cardId, screen);
        RecyclerView rows = dashboard.findViewById(R.id.vend_recycler_view);
        // The screen's rows arrive asynchronously; exactly one is expected before Send is tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_token_send).performClick();
    }

    /** Opens the card's screen for the only meter in its list (its details button). */
    private static void openOnlyMeter(InstallerDashboardActivity dashboard, int cardId, Class<? extends Fragment> screen) {
        dashboard.findViewById(cardId).performClick();
        idle();
        RecyclerView meters = dashboard.findViewById(R.id.consumer_recycler_view);
        layOut(meters);
        // Only the first row is opened, so callers give the installer a single meter.
        meters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_details).performClick();
        idle();
        // The assertion message names the fragment actually shown if it is not the expected class.
        assertTrue(String.valueOf(current(dashboard)), screen.isInstance(current(dashboard)));
    }

    /** Adds the BLE meter to the installer's list and opens the meter card's details, which fetch its BLE key. */
    private static void addBleMeter(InstallerDashboardActivity dashboard, String meterNo) {
        addBleMeter(dashboard, meterNo, ApiEnums.SupplyType.Electricity);
    }

    private static void addBleMeter(InstallerDashboardActivity dashboard, String meterNo, ApiEnums.SupplyType supplyType) {
        addMeter(AppController.GetActiveAppRegistrationID(), meterNo, supplyType);
        openOnlyMeter(dashboard, R.id.card_view_meter, InstallerMeterDetailsTabFragment.class);
        // The details screen stores the BLE key in the meter's row. Waiting until that key is
        // non-empty makes sure it is there for the BLE exchanges that follow.
        waitFor(() -> !Shared.isNullOrEmpty(AppController.GetInstallerConsumerByMeterNumber(
                AppController.GetActiveAppRegistrationID(), meterNo).getBleKey()));
    }

    /** Meter Removal card: searches the service point's meter, processes its job and opens it. */
    private static void openProcessedRemovalJob(InstallerDashboardActivity dashboard, String meterNo) {
        // The card's search needs both the service point and the meter serial.
        dashboard.findViewById(R.id.card_view_remove).performClick();
        idle();
        assertTrue(current(dashboard) instanceof InstallerGetDecommissionTokenFragment);
        ((EditText) dashboard.findViewById(R.id.text_service_point_no)).setText("SP" + meterNo);
        ((EditText) dashboard.findViewById(R.id.input_meter_serial_no)).setText(meterNo);
        dashboard.findViewById(R.id.btnSearchRecord).performClick();
        RecyclerView jobs = dashboard.findViewById(R.id.rv_remove_meter_job_list);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 1);
        layOut(jobs);
        jobs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_details).performClick();
        // The first tap on details processes the job and shows the Success description, which is
        // dismissed. A second tap then opens the removal screen.
        waitFor(() -> alertShowing(Shared.getDescriptionByXStatusCode(dashboard, ApiEnums.ReturnCodes.Success.getValue())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        layOut(jobs);
        jobs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_details).performClick();
        idle();
        assertTrue(current(dashboard) instanceof InstallerMeterRemovalFragment);
    }

    /** Processes a typed refund code from the retain/refund details, paid in the first mode. */
    private static void refundTypedCode(InstallerDashboardActivity dashboard, String code) {
        dashboard.findViewById(R.id.btn_process_manual_token).performClick();
        idle();
        // The code entry dialog's own view is the EditText the code is typed into.
        AlertDialog codeEntry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(codeEntry).getView()).setText(code);
        codeEntry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The next dialog is a list, and its first item chooses the payment mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void openDrawerItem(InstallerDashboardActivity dashboard, int itemId) {
        NavigationView drawer = dashboard.findViewById(R.id.installer_nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * A fixed 1080 × 1920 pass makes RecyclerView create holders for visible rows, so
     * findViewHolderForAdapterPosition can return them.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Whether an alert with this message is on screen (a meter link closed earlier may add its own). */
    private static boolean alertShowing(String message) {
        // Checks every shown dialog, not only the latest, since another dialog may sit on top.
        return shownAlert(message) != null;
    }

    /** The alert on screen with this message, or null. */
    private static AlertDialog shownAlert(String message) {
        // Returns the first showing AlertDialog whose message equals the text exactly, or null
        // when none matches.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static Fragment current(InstallerDashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.installer_container);
    }

    private static Intent next(Activity from) {
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle() {
        // Runs only what is already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, while the BLE meter keeps advertising (the app scans for it first) and talks over its own thread (ending the app's SMAP wake-up wait). */
    private static void waitForMeter(BleMeterStandIn advertiser, SecuredBleMeterStandIn meter, BooleanSupplier condition) {
        // Allows 60 s rather than waitFor's 15 s, because each exchange starts with a scan. The
        // condition is checked before the first round.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            advertiser.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Called on every round whatever the meter type, so a SMAP wake-up wait in the app
            // cannot hold up the loop.
            SmapGasMeterStandIn.endAppWakeWait();
            if (System.currentTimeMillis() > end) {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                // On timeout the message carries the latest alert's text and the meter's traffic.
                throw new AssertionError("timed out; last dialog: " + (shown == null ? null : shadowOf(shown).getMessage())
                        + "; meter traffic: " + meter.getTraffic());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock 100 ms before checking, then sleeps 20 ms of real
        // time so worker threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor advances the looper's clock, so delayed posts such as timeouts also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                throw new AssertionError("timed out waiting for the screen; last dialog: "
                        + (shown == null ? null : shadowOf(shown).getMessage()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
