/*
 * Runs the consumer screens end to end under Robolectric: each test registers a consumer on a
 * SumoServerStub through launcher, login and OTP, or enters as guest, then drives drawer items,
 * cards and tabs while meter classes answer on their own threads (a Freedom meter over Bluetooth,
 * or a BLE advertiser with a DLMS or SMAP gas meter). Payment tests pick a gateway on the options
 * screen, run the gateway screen the app started, and hand its result back to the dashboard, after
 * which the status screen fetches the token from the server. Outcomes are read from views, shown
 * dialogs and toasts, and the tables through AppController. The waitFor helpers idle the main
 * looper in 100 ms steps between checks, because replies land there from other threads.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.billdesk.sdk.PaymentOptions;
import com.google.firebase.messaging.RemoteMessage;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.PushNotificationService;
import com.ixrinia.liberty.online.stubs.device.BleMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.DlmsMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.SmapGasMeterStandIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.webview.PGWebViewActivity;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consumer screens, hosted in the consumer dashboard of a consumer registered against the
 * stand-in server (launcher, login, OTP), opened from the drawer: token entry (typed, scanned and
 * by push notification), the dashboard's connection list, the token transfer history, the quick
 * recharge amounts, the profile, manage connections, quick meter reading and push messages; and the
 * guest's connect, typed token send and history with the Freedom stand-in meter; the online recharge
 * (drawer "Buy token") through each gateway to the token and the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerScreensTest {

    /**
     * The consumer's phone and meter number, used by the server's consumer, the login form and the
     * token lookups.
     */
    private static final String PHONE = "447700900321";
    private static final String METER_NO = "MTR3004005";

    private SumoServerStub server;

    @Before
    public void setUp() throws Exception {
        // The API client is pointed at the server before any screen starts.
        server = new SumoServerStub().start();
        APIClientWorker.setApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Token entry: the 20-digit format check, a rejected non-numeric entry, and a scanned vend
     * that is listed at once.
     */
    @Test
    public void typedOrScannedTokenIsCheckedStoredAndListedAsPendingAtOnce() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        // The screen's container depends on the user: online_container for a registered consumer,
        // container for the guest.
        ConsumerEnterTokenFragment screen = openFromDrawer(dashboard, R.id.nav_offline_recharge, R.id.online_container);
        TextView header = screen.getView().findViewById(R.id.header_vend_list);
        // Waits for the empty pending list first, so the counts checked later start from zero.
        waitFor(() -> header.getText().toString().equals(dashboard.getString(R.string.no_pending_token)));

        EditText input = screen.getView().findViewById(R.id.input_vend);
        Button add = screen.getView().findViewById(R.id.btn_add_vend);
        // A spaced 16-digit entry leaves Add disabled; twenty digits enable it.
        input.setText("1234 5678 9012 3456");
        assertFalse(add.isEnabled());

        input.setText("12345678901234567890");
        assertTrue(add.isEnabled());
        add.performClick();

        // The header starts with the pending count.
        waitFor(() -> header.getText().toString().startsWith("1 "));
        RecyclerView list = screen.getView().findViewById(R.id.vend_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // Letters fail the token check: the pasteTokenMsg alert appears and the list still holds
        // one entry.
        input.setText("1234567890ABCDEFGHIJ");
        add.performClick();
        waitFor(() -> alertShown(dashboard.getString(R.string.pasteTokenMsg)));
        assertEquals(1, list.getAdapter().getItemCount());

        // Camera permission is granted before the scan button starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.getView().findViewById(R.id.button_qr_scan).performClick();
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        // The scanner's result is delivered with receiveResult as the scanner would return it; the
        // vend names this consumer's meter, transaction 6001 and a 20-digit token.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "#vend{6001," + ApiEnums.SupplyType.Electricity.getValue() + "," + METER_NO + ",99990000111122223333,100,INR,1,1,0,1700000000}vend#"));
        waitFor(() -> header.getText().toString().startsWith("2 "));
        // No retry error follows the scanned entry.
        assertFalse(alertShown(dashboard.getString(R.string.error_try_again)));
    }

    @Test
    public void vendReceivedByPushNotificationIsListedAsPendingToken() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        // Stores a Vend push for this registration and meter as the notification handler would,
        // before the token screen opens.
        Shared.saveDataPartOfPushNotification(ApiEnums.PushNotificationReasonType.Vend.toString(),
                "#vend{5001," + ApiEnums.SupplyType.Electricity.getValue() + "," + METER_NO + ",11112222333344445555,100,INR,1,1,0,1700000000}vend#",
                new Date(), AppController.GetActiveAppRegistrationID(), METER_NO);

        ConsumerEnterTokenFragment screen = openFromDrawer(dashboard, R.id.nav_offline_recharge, R.id.online_container);

        TextView header = screen.getView().findViewById(R.id.header_vend_list);
        waitFor(() -> header.getText().toString().startsWith("1 "));
        RecyclerView list = screen.getView().findViewById(R.id.vend_recycler_view);
        // Laid out so that the first row's views exist.
        layOut(list);
        String issued = ((TextView) list.getChildAt(0).findViewById(R.id.text_timestamp)).getText().toString();
        // The shown issue time comes from the vend's own timestamp 1700000000, which falls in
        // 2023, not from the Date passed with the push.
        assertTrue(issued, issued.contains("2023"));
        // One pending token, parsed from the push: transaction 5001 and its token string.
        List<TokenInfoTable> pending = AppController.GetPendingTokenListForCurrentSession(AppController.GetActiveAppRegistrationID(), METER_NO);
        assertEquals(1, pending.size());
        assertEquals(5001L, pending.get(0).getTransactionNumber());
        assertEquals("11112222333344445555", pending.get(0).getTokenString());
    }

    @Test
    public void sendAllToTheFreedomMeterLeavesOutTheTokenItRejectsAsUsed() {
        // The tokens differ only in their last digit; the loop uses the last four digits as
        // transaction number and the last digit as the expected count, so "…0001" gives "0001" and
        // "1".
        String fresh = "55556666777788880001", used = "55556666777788880002", later = "55556666777788880003";
        // Starts at 1700, accepts fresh for 2500 and later for 1200, and reports used as already
        // taken: 1700 + 2500 + 1200 = 5400.
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:44:68", "Freedom-08", "SM778800", 1700)
                .withMainAbc("27182818284590452353").acceptsToken(fresh, 2500).alreadyAccepted(used).acceptsToken(later, 1200).start();
        try {
            FragmentActivity home = guestWithMeterConnected(meter);

            // three vends for the meter, the second already used at it, sent together
            ConsumerEnterTokenFragment screen = openFromDrawer(home, R.id.nav_offline_recharge, R.id.container);
            TextView header = screen.getView().findViewById(R.id.header_vend_list);
            for (String token : new String[]{fresh, used, later}) {
                ((EditText) screen.getView().findViewById(R.id.input_vend)).setText("#vend{" + token.substring(16) + ","
                        + ApiEnums.SupplyType.Electricity.getValue() + ",SM778800," + token + ",25,GBP,1,1,0,1700000000}vend#");
                screen.getView().findViewById(R.id.btn_add_vend).performClick();
                // After each add the header starts with 1, 2 and then 3.
                waitFor(() -> header.getText().toString().startsWith(token.substring(19) + " "));
            }
            // Send all delivers every pending token in one run.
            screen.getView().findViewById(R.id.btn_send_all).performClick();

            // Done when the balance is 5400, nothing is pending, and the socket is closed or was
            // never opened.
            waitFor(() -> meter.getBalance() == 5400 && header.getText().toString().equals(home.getString(R.string.no_pending_token))
                    && (BluetoothCommunicationHelper.bluetoothSocket == null || !BluetoothCommunicationHelper.bluetoothSocket.isConnected()), 60);

            // Home shows the guest the meter's new balance, and no IHD card
            View connectionHome = openFromDrawer(home, R.id.nav_home, R.id.container).getView();
            TextView balance = connectionHome.findViewById(R.id.tvBalance);
            // The meter's 5400 is expected to show as text containing 54.
            assertTrue(balance.getText().toString(), balance.isShown() && balance.getText().toString().contains("54"));
            assertFalse(connectionHome.findViewById(R.id.rl_account).isShown());
        } finally {
            meter.stop();
        }
    }

    /**
     * The dashboard lists the one connection, and its card opens the connection home with the
     * Details tab visible on each visit.
     */
    @Test
    public void dashboardListsTheConnectionAndItsCardOpensTheConnectionHomeWithItsDetailsEachTime() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        // For an electricity consumer the first screen after OTP is the electricity dashboard.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        Fragment connections = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        RecyclerView list = connections.getView().findViewById(R.id.connection_recycler_view);
        // A RecyclerView creates child views only on layout, so it is measured and laid out at 480
        // by 800 before getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView servicePoint = list.getChildAt(0).findViewById(R.id.tvServicePointNo);
        // SP30040050 is the service point given to addConsumer.
        assertTrue(servicePoint.getText().toString(), servicePoint.getText().toString().contains("SP30040050"));

        // opened from the card, left for the dashboard and opened again: the Details tab shows each time
        for (int visit = 0; visit < 2; visit++) {
            if (visit > 0) {
                openFromDrawer(dashboard, R.id.nav_home, R.id.online_container);
                waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
                // The old list belongs to a replaced fragment, so the new one is looked up and
                // laid out.
                list = dashboard.findViewById(R.id.connection_recycler_view);
                layOut(list);
            }
            list.getChildAt(0).findViewById(R.id.rl_connection_header).performClick();
            waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeElectricityFragment);
            // Idling lets the pager attach its first page before tvBalance is checked.
            idle();
            View balance = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView().findViewById(R.id.tvBalance);
            assertTrue("Details tab shown on visit " + (visit + 1), balance != null && balance.isShown());
        }
    }

    /**
     * A gas card's Buy token is paid at the gateway, and the server's token is sent to the gas
     * meter over BLE.
     */
    @Test
    public void gasCardsBuyTokenPaysThroughPayUAndTheGasMeterTakesTheServersToken() {
        // The server meter, the advertiser and the gas meter share the meter number and ADDRESS;
        // the gas meter starts at 1000.
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Gas);
        BleMeterStandIn advertiser = onTheAir(METER_NO);
        SmapGasMeterStandIn meter = new SmapGasMeterStandIn(ADDRESS, serverMeter, 1_000);
        try {
            FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);
            waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardGasFragment);
            RecyclerView list = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView().findViewById(R.id.connection_recycler_view_gas);
            layOut(list);

            // The card's Buy token replaces the dashboard with the online recharge screen.
            list.getChildAt(0).findViewById(R.id.btn_buy_token).performClick();

            waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerOnlineRechargeFragment
                    && dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView() != null);
            // The gateway class is told to approve the next payment in mode "DC", so its screen
            // finishes with success.
            PayUBaseActivity.approveNextPayment("DC");
            payFromTheBuyTokenScreen(dashboard, "PayU");
            SumoPaymentStatusFragment status = statusAfter(dashboard, PayUBaseActivity.class);
            issuedToken(status, dashboard);
            status.getView().findViewById(R.id.btn_send_vend).performClick();
            // 1000 plus the token's credit reaches 11000, and the send panel is hidden once the
            // meter has answered.
            waitForGasMeter(advertiser, meter, () -> meter.getBalance() == 11_000 && status.getView().findViewById(R.id.rl_send_token).getVisibility() == View.GONE);
            assertEquals(Enums.TokenTransactionStatus.Accepted.getValue(),
                    AppController.GetConsumerTokenListByMeterNumber(METER_NO).get(0).getTransactionStatus());
        } finally {
            meter.stop();
        }
    }

    /**
     * The history lists sent tokens only, newest first.
     */
    @Test
    public void tokenTransferHistoryListsTheSentTokensNewestFirst() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        RechargeInfoTableDao rechargeDao = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao();
        // Accepted 101, rejected 102 and pending 103, sent at 1000, 2000 and 3000 ms.
        rechargeDao.insert(recharge(appRegistrationId, 101L, "Token accepted", Enums.TokenTransactionStatus.Accepted, 1000L));
        rechargeDao.insert(recharge(appRegistrationId, 102L, "Rejected", Enums.TokenTransactionStatus.Rejected, 2000L));
        rechargeDao.insert(recharge(appRegistrationId, 103L, Enums.TokenTransactionStatus.Pending.toString(), Enums.TokenTransactionStatus.Pending, 3000L));

        ConsumerRechargeHistoryFragment screen = show(dashboard, ConsumerRechargeHistoryFragment.newInstance());

        RecyclerView list = screen.getView().findViewById(R.id.recharge_history_recycler_view);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.empty_layout).getVisibility());
        // Two rows, so the pending token 103 is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.text_transaction_no);
        TextView firstStatus = list.getChildAt(0).findViewById(R.id.text_status);
        TextView secondStatus = list.getChildAt(1).findViewById(R.id.text_status);
        // Newest first: 102, sent at 2000, leads 101, sent at 1000.
        assertEquals("102", first.getText().toString());
        // Only the accepted row shows the success text.
        assertEquals(dashboard.getString(R.string.success), secondStatus.getText().toString());
        assertFalse(firstStatus.getText().toString().equals(dashboard.getString(R.string.success)));
    }

    @Test
    public void quickRechargeButtonsShowTheStoredAmountsAndPayTheChosenOne() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        ConsumerQuickRechargeSettings settings = AppController.GetConsumerQuickRechargeOptions(appRegistrationId);
        // Amount 2 set to 750, amount 3 to zero and amount 5 empty, then saved for electricity.
        settings.setAmount2("750");
        settings.setAmount3("0");
        settings.setAmount5("");
        AppController.InsertUpdateConsumerQuickRechargeSettings(appRegistrationId, settings, false, ApiEnums.SupplyType.Electricity);

        ConsumerOnlineRechargeFragment screen = show(dashboard, ConsumerOnlineRechargeFragment.newInstance());

        Button second = screen.getView().findViewById(R.id.btn_recharge_2);
        assertEquals("750", second.getText().toString());
        assertTrue(second.isEnabled());
        // Zero and empty amounts disable their buttons, while amount 6, left untouched, shows
        // 3000.
        assertFalse(screen.getView().findViewById(R.id.btn_recharge_3).isEnabled());
        assertFalse(screen.getView().findViewById(R.id.btn_recharge_5).isEnabled());
        assertEquals("3000", ((Button) screen.getView().findViewById(R.id.btn_recharge_6)).getText().toString());

        // Choosing an amount replaces the screen with the payment options and passes the amount as
        // RECHARGE_AMOUNT.
        second.performClick();
        idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(shown), shown instanceof SumoPaymentOptionsFragment);
        assertEquals("750", shown.getArguments().getString("RECHARGE_AMOUNT"));
    }

    @Test
    public void tokenScreensQuickRechargeButtonWithoutStoredAmountsDoesNotCrash() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        // Every quick recharge row is deleted before the token screen opens.
        SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().deleteAll();
        ConsumerEnterTokenFragment screen = openFromDrawer(dashboard, R.id.nav_offline_recharge, R.id.online_container);

        // The first quick amount button is pressed with nothing stored, and the token screen stays
        // in the container.
        screen.getView().findViewById(R.id.btn_recharge_1).performClick();
        idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerEnterTokenFragment);
    }

    @Test
    public void guestConnectsTheMeterAndSendsATypedTokenThatTheHistoryLists() {
        String token = "55556666777788889999";
        // This meter starts at 1000 and accepts the token for 2500, reaching 3500.
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:44:66", "Freedom-07", "SM778899", 1000)
                .withMainAbc("27182818284590452353").acceptsToken(token, 2500).start();
        try {
            FragmentActivity home = guestWithMeterConnected(meter);
            // The guest session takes the meter number read during the connect.
            waitFor(() -> "SM778899".equals(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterNo));

            // a typed token gets its own send button and goes to the meter
            ConsumerEnterTokenFragment screen = openFromDrawer(home, R.id.nav_offline_recharge, R.id.container);
            TextView header = screen.getView().findViewById(R.id.header_vend_list);
            ((EditText) screen.getView().findViewById(R.id.input_vend)).setText(token);
            screen.getView().findViewById(R.id.btn_add_vend).performClick();
            waitFor(() -> header.getText().toString().startsWith("1 "));
            RecyclerView list = screen.getView().findViewById(R.id.vend_recycler_view);
            layOut(list);
            // A typed token's row has its own Send button.
            View send = list.getChildAt(0).findViewById(R.id.btn_token_send);
            assertEquals(View.VISIBLE, send.getVisibility());
            send.performClick();
            waitFor(() -> meter.getBalance() == 3500);
            // The link closes after the send, before history opens.
            waitFor(() -> BluetoothCommunicationHelper.bluetoothSocket == null || !BluetoothCommunicationHelper.bluetoothSocket.isConnected());

            // and the token transfer history lists it as sent
            openFromDrawer(home, R.id.nav_history, R.id.container);
            // History loads asynchronously, so the wait is for an adapter that lists exactly the
            // one sent token.
            waitFor(() -> home.findViewById(R.id.recharge_history_recycler_view) != null
                    && ((RecyclerView) home.findViewById(R.id.recharge_history_recycler_view)).getAdapter() != null
                    && ((RecyclerView) home.findViewById(R.id.recharge_history_recycler_view)).getAdapter().getItemCount() == 1);
            RecyclerView history = home.findViewById(R.id.recharge_history_recycler_view);
            layOut(history);
            assertEquals(home.getString(R.string.success), ((TextView) history.getChildAt(0).findViewById(R.id.text_status)).getText().toString());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void profileTellsARegisteredConsumerAboutTheirMeters() {
        FragmentActivity dashboard = registeredConsumerDashboard();

        Fragment profile = openFromDrawer(dashboard, R.id.nav_profile, R.id.online_container);

        // The note is filled after the profile loads; for a registered consumer it must read
        // label_online_note.
        waitFor(() -> ((TextView) profile.getView().findViewById(R.id.label_note)).getText().length() > 0);
        assertEquals(dashboard.getString(R.string.label_online_note),
                ((TextView) profile.getView().findViewById(R.id.label_note)).getText().toString());
    }

    @Test
    public void manageConnectionsListsTheConnectionAndRefusesTheUsersOwnNumberAsSecondary() {
        // A gas consumer, whose manage screen carries the secondary-user fields.
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);

        View manage = openManageGasConnection(dashboard);

        manage.findViewById(R.id.add_more_layout_gas).performClick();
        ((EditText) manage.findViewById(R.id.input_phone_gas).findViewById(R.id.intl_phone_edit__phone)).setText("+" + PHONE);
        manage.findViewById(R.id.btn_add_sec_user_save_gas).performClick();

        // Saving is refused with the same-phone error.
        waitFor(() -> alertShown(dashboard.getString(R.string.master_slave_same_phone_error)));
    }

    @Test
    public void manageConnectionsListsTwoSecondaryUsersSideBySide() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);
        View manage = openManageGasConnection(dashboard);
        RecyclerView users = manage.findViewById(R.id.secondary_user_recycler_view_gas);

        // Two distinct secondary users; after each save and confirmation the list must hold i + 1
        // rows.
        String[][] secondaries = {{"Arjun", "+447700900111"}, {"Kavya", "+447700900222"}};
        for (int i = 0; i < secondaries.length; i++) {
            final int listed = i + 1;
            manage.findViewById(R.id.add_more_layout_gas).performClick();
            ((EditText) manage.findViewById(R.id.input_consumer_name_gas)).setText(secondaries[i][0]);
            ((EditText) manage.findViewById(R.id.input_phone_gas).findViewById(R.id.intl_phone_edit__phone)).setText(secondaries[i][1]);
            manage.findViewById(R.id.btn_add_sec_user_save_gas).performClick();
            idle();
            // Save asks for confirmation first, and its positive button sends the request.
            assertEquals(dashboard.getString(R.string.add_secondary_account_confirmation), shownMessage());
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == listed);
        }
    }

    @Test
    public void manageConnectionsRowReusedForAnOfflineConnectionDeletesNoOtherConnection() {
        // Two connections: registered id 11 with a name, and offline id 22.
        com.ixrinia.liberty.online.appDTO.ConsumerAppDTO registered = new com.ixrinia.liberty.online.appDTO.ConsumerAppDTO();
        registered.appRegistrationId = 11;
        registered.appUserType = Enums.AppUserType.RegisteredConsumer;
        registered.connectionName = "Home";
        com.ixrinia.liberty.online.appDTO.ConsumerAppDTO offline = new com.ixrinia.liberty.online.appDTO.ConsumerAppDTO();
        offline.appRegistrationId = 22;
        offline.appUserType = Enums.AppUserType.OfflineConsumer;
        Context context = RuntimeEnvironment.getApplication();
        com.ixrinia.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter adapter =
                new com.ixrinia.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter(0,
                        java.util.Arrays.asList(registered, offline), context, ApiEnums.SupplyType.Electricity);
        List<Long> deleted = new java.util.ArrayList<>();
        // The listener records every delete request by id.
        adapter.setListener(new com.ixrinia.liberty.online.adapter.consumer.ConsumerManageConnectionRecyclerViewAdapter.ClickListener() {
            @Override
            public void onConnectionHeaderClick(long appRegistrationId) {
            }

            @Override
            public void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType type) {
                deleted.add(appRegistrationId);
            }
        });
        // A raw Adapter reference, so the holder can be passed back to onBindViewHolder untyped.
        @SuppressWarnings("rawtypes")
        RecyclerView.Adapter rows = adapter;

        // One row scrolled from the registered connection onto the offline one.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new android.widget.FrameLayout(context), 0);
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.iv_delete).performClick();

        // No delete request reaches the listener, so neither id 11 nor 22 is deleted.
        assertTrue(String.valueOf(deleted), deleted.isEmpty());
    }

    @Test
    public void quickMeterReadingFromTheDrawerShowsTheDeviceAndSendsTheReadingToTheServer() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        // The last connected device is stored with its name encrypted; the screen must show it
        // decrypted.
        MeterConnectionInfoTable device = new MeterConnectionInfoTable();
        device.setAppRegistrationId(appRegistrationId);
        device.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
        device.setDeviceMacID("00:11:22:33:44:77");
        device.setDeviceName(new Encryption().encrypt("Freedom-03"));
        AppController.UpdateLastConnectedMeterInformation(device);
        // One unsynced main reading for this meter.
        MeterReadingTable reading = new MeterReadingTable();
        reading.setAppRegistrationId(appRegistrationId);
        reading.setMeterSerialNumber(METER_NO);
        reading.setABCToken("31415926535897932384");
        reading.setMonth("01/2024");
        reading.setReadingDate("01 Jan 2024");
        reading.setReadingType(Enums.MeterReadingType.Main.toString());
        reading.setSyncStatus(Enums.SyncStatus.NotSync.toString());
        reading.setReason(Enums.SyncStatus.NotSync.toString());
        AppController.InsertUpdateMeterReadInformation(reading);

        Fragment screen = openFromDrawer(dashboard, R.id.nav_abc, R.id.online_container);

        assertTrue(screen instanceof ConsumerQuickMeterReadingFragment);
        assertEquals("Freedom-03", ((TextView) screen.getView().findViewById(R.id.text_last_connected_device)).getText().toString());
        RecyclerView list = screen.getView().findViewById(R.id.meter_reading_recycler_view);
        layOut(list);
        // The row's sync button sends the reading; the wait is for its status to become Sync.
        list.getChildAt(0).findViewById(R.id.btn_sync).performClick();
        // the server took the reading
        waitFor(() -> Enums.SyncStatus.Sync.toString().equals(AppController.GetMeterReadings(appRegistrationId).get(0).getSyncStatus()));
    }

    @Test
    public void pushNotificationIsToastedWithItsText() {
        registeredConsumerDashboard();

        // A Default-reason push is shown as a toast prefixed with "Push notification: ".
        Shared.saveDataPartOfPushNotification(ApiEnums.PushNotificationReasonType.Default.toString(), "Supply restored",
                new Date(), AppController.GetActiveAppRegistrationID(), METER_NO);
        idle();

        assertEquals("Push notification: Supply restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeThroughPayUEndsWithTheServersTokenWhichTheFreedomMeterAccepts() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        // The server's meter gets the Pact_Liberty150 Bluetooth protocol, and the meter is
        // connected from the card before paying.
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, ApiEnums.BluetoothProtocol.Pact_Liberty150);
        FreedomMeterStandIn meter = connectFromCard(dashboard, serverMeter);
        try {
            PayUBaseActivity.approveNextPayment("DC");
            SumoPaymentStatusFragment status = payAt(dashboard, "PayU", PayUBaseActivity.class);
            issuedToken(status, dashboard);
            // With a meter connected, the status screen offers to send the token.
            assertEquals(View.VISIBLE, status.getView().findViewById(R.id.rl_send_token).getVisibility());

            status.getView().findViewById(R.id.btn_send_vend).performClick();
            // 1000 plus the token's credit makes 51000; this wait allows up to 90 seconds.
            waitFor(() -> meter.getBalance() == 51000 && status.getView().findViewById(R.id.rl_send_token).getVisibility() == View.GONE, 90);
            assertEquals(dashboard.getString(R.string.tokenAcceptMsg),
                    ((TextView) status.getView().findViewById(R.id.text_system_message)).getText().toString());
        } finally {
            try {
                // The app's link is waited on before the meter stops, so it is not left open into
                // the next test.
                waitFor(() -> BluetoothCommunicationHelper.bluetoothSocket == null || !BluetoothCommunicationHelper.bluetoothSocket.isConnected());
            } finally {
                meter.stop();
            }
        }
    }

    @Test
    public void rechargeThroughPayUEndsWithTheServersTokenWhichTheDlmsMeterAccepts() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        Application app = RuntimeEnvironment.getApplication();
        // The same Bluetooth preparation as onTheAir: permissions, GPS provider and adapter on,
        // and the app's static BLE state reset so nothing from an earlier test carries over.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        BleMeterStandIn advertiser = new BleMeterStandIn("AA:BB:CC:00:00:61", METER_NO, METER_NO, false);
        // Shares the advertiser's address and starts at 4250000.
        DlmsMeterStandIn meter = new DlmsMeterStandIn("AA:BB:CC:00:00:61", serverMeter, 4_250_000);
        try {
            FragmentActivity dashboard = registeredConsumerDashboard();
            PayUBaseActivity.approveNextPayment("DC");
            SumoPaymentStatusFragment status = payAt(dashboard, "PayU", PayUBaseActivity.class);
            issuedToken(status, dashboard);
            assertEquals(View.VISIBLE, status.getView().findViewById(R.id.rl_send_token).getVisibility());

            status.getView().findViewById(R.id.btn_send_vend).performClick();
            // the meter advertises over and over while the app scans for it
            waitFor(() -> {
                advertiser.advertise();
                // 4250000 plus the credit gives 54250000.
                return meter.getBalance() == 54_250_000 && status.getView().findViewById(R.id.rl_send_token).getVisibility() == View.GONE;
            }, 60);
            assertEquals(dashboard.getString(R.string.tokenAcceptMsg),
                    ((TextView) status.getView().findViewById(R.id.text_system_message)).getText().toString());
            assertEquals(Enums.TokenTransactionStatus.Accepted.getValue(),
                    AppController.GetConsumerTokenListByMeterNumber(METER_NO).get(0).getTransactionStatus());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void gasCardReadsTheSmapMeterAndReadsAgainOnceTheReadingIsOldEnough() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Gas);
        BleMeterStandIn advertiser = onTheAir(METER_NO);
        // Starts at 2500, which the card shows as "25.00".
        SmapGasMeterStandIn meter = new SmapGasMeterStandIn(ADDRESS, serverMeter, 2_500);
        try {
            FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);
            waitFor(() -> dashboard.findViewById(R.id.connection_recycler_view_gas) != null);
            gasCard(dashboard).findViewById(R.id.btn_connect_device).performClick();
            waitForGasMeter(advertiser, meter, () -> "25.00".equals(gasCardBalance(dashboard)));

            // Consumption lowers the balance; the read after ageing is expected to show "24.05".
            meter.consume(1_000);
            // a second read at once is answered by the app's read-frequency check
            gasCard(dashboard).findViewById(R.id.btn_get_balance).performClick();
            // A second press inside the read window shows the text_next_reading message instead of
            // reading.
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                    && shownMessage().startsWith(dashboard.getString(R.string.text_next_reading)));
            ShadowAlertDialog.getLatestDialog().dismiss();
            // once the reading is older than the check's window, the next read goes to the meter
            ageGasReadings();
            gasCard(dashboard).findViewById(R.id.btn_get_balance).performClick();
            waitForGasMeter(advertiser, meter, () -> "24.05".equals(gasCardBalance(dashboard)));

            // the gas home's Details and Usage tabs show the stored reading
            gasCard(dashboard).findViewById(R.id.rl_connection_header).performClick();
            // The gas home shows the stored balance, the valve as Open and yesterday's value
            // "1.99".
            waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeGasFragment
                    && dashboard.findViewById(R.id.tv_valve_status) != null && dashboard.findViewById(R.id.tvYesterdayBalance) != null);
            View home = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView();
            assertEquals("24.05", ((TextView) home.findViewById(R.id.tvBalance)).getText().toString());
            assertEquals(CommonEnum.ValveStatus.Open.toString(), ((TextView) home.findViewById(R.id.tv_valve_status)).getText().toString());
            assertEquals("1.99", ((TextView) home.findViewById(R.id.tvYesterdayBalance)).getText().toString());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void gasMeterTakesATypedTokenOnceThenReportsItDuplicateAndSendAllCreditsTwoIssuedTokens() {
        String typed = "73210000555566667777";
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Gas);
        BleMeterStandIn advertiser = onTheAir(METER_NO);
        // Accepts the typed token for 200: 1000 + 200 = 1200.
        SmapGasMeterStandIn meter = new SmapGasMeterStandIn(ADDRESS, serverMeter, 1_000).acceptsToken(typed, 200);
        try {
            FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);
            ConsumerEnterTokenFragment screen = openFromDrawer(dashboard, R.id.nav_offline_recharge, R.id.online_container);
            TextView header = screen.getView().findViewById(R.id.header_vend_list);
            RecyclerView list = screen.getView().findViewById(R.id.vend_recycler_view);
            waitFor(() -> header.getText().toString().equals(dashboard.getString(R.string.no_pending_token)));

            ((EditText) screen.getView().findViewById(R.id.input_vend)).setText(typed);
            screen.getView().findViewById(R.id.btn_add_vend).performClick();
            waitFor(() -> header.getText().toString().startsWith("1 "));
            layOut(list);
            list.getChildAt(0).findViewById(R.id.btn_token_send).performClick();
            // Waits for both the new balance and the tokenAcceptMsg alert.
            waitForGasMeter(advertiser, meter, () -> meter.getBalance() == 1_200 && alertShownStartingWith(dashboard.getString(R.string.tokenAcceptMsg)));
            // Dismissed so later checks of the latest dialog see only new ones.
            ShadowDialog.getLatestDialog().dismiss();
            // typed again, the app knows it as taken
            ((EditText) screen.getView().findViewById(R.id.input_vend)).setText(typed);
            screen.getView().findViewById(R.id.btn_add_vend).performClick();
            // Typed again, the token is refused locally as duplicateEntry.
            waitFor(() -> alertShown(dashboard.getString(R.string.duplicateEntry)));
            ShadowDialog.getLatestDialog().dismiss();

            // the supplier's two vends, and one the meter already took on its keypad, sent together
            String first = server.addRecharge("SP30040050", 5.0), second = server.addRecharge("SP30040050", 3.0);
            // Server recharges of 5.0, 3.0 and 1.0; the meter is told it already took the third.
            meter.acceptedEarlier(server.addRecharge("SP30040050", 1.0));
            ConsumerEnterTokenFragment again = openFromDrawer(dashboard, R.id.nav_offline_recharge, R.id.online_container);
            TextView pending = again.getView().findViewById(R.id.header_vend_list);
            // All three are pending once the screen is reopened.
            waitFor(() -> pending.getText().toString().startsWith("3 "));
            again.getView().findViewById(R.id.btn_send_all).performClick();
            // both vends credited, the last reported as the duplicate the meter answered
            waitForGasMeter(advertiser, meter, () -> alertShownStartingWith(TokenTransferBitMask.Duplicate_Transaction_Engineering.toString()));
            // 1200 + 500 + 300 = 2000; the 1.0 vend adds nothing.
            assertEquals(2_000, meter.getBalance());
            assertEquals(Enums.TokenTransactionStatus.Accepted.getValue(), AppController.GetDBTokenInfoModelByTransactionNumberOrToken(0, first).getTransactionStatus());
            assertEquals(Enums.TokenTransactionStatus.Accepted.getValue(), AppController.GetDBTokenInfoModelByTransactionNumberOrToken(0, second).getTransactionStatus());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void gasHomesRetainCreditTabSendsARetainAboveTheMetersBalanceWhichTheMeterRefuses() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Gas);
        BleMeterStandIn advertiser = onTheAir(METER_NO);
        // Holds 100, less than the 2.5 retain added below.
        SmapGasMeterStandIn meter = new SmapGasMeterStandIn(ADDRESS, serverMeter, 100);
        try {
            FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Gas, null);
            server.addRetainCredit("SP30040050", 2.5);
            waitFor(() -> dashboard.findViewById(R.id.connection_recycler_view_gas) != null);
            gasCard(dashboard).findViewById(R.id.rl_connection_header).performClick();
            View retain = selectTab(dashboard, R.string.title_retain_token);
            // Refresh fetches the retain list from the server.
            retain.findViewById(R.id.iv_refresh_list).performClick();
            RecyclerView list = retain.findViewById(R.id.vend_recycler_view);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            layOut(list);
            list.getChildAt(0).findViewById(R.id.btn_token_send).performClick();

            // the meter's refusal (nothing to subtract from) is shown and stored
            waitForGasMeter(advertiser, meter, () -> alertShownStartingWith(TokenTransferBitMask.In_Sufficient_Balance_for_Refund.toString()));
            // The balance is unchanged at 100 and the retain row is stored as Rejected.
            assertEquals(100, meter.getBalance());
            assertEquals(Enums.TokenTransactionStatus.Rejected.getValue(), AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(),
                    METER_NO, ApiEnums.SupplyType.Gas).get(0).getTransactionStatus());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void rechargeThroughBillDeskEndsWithTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
        // The gateway's payment screen is told to approve the next payment.
        PaymentOptions.approveNextPayment();

        SumoPaymentStatusFragment status = payAt(dashboard, "BillDesk", PaymentOptions.class);

        issuedToken(status, dashboard);
        String txnId = ((TextView) status.getView().findViewById(R.id.text_txn_id)).getText().toString();
        // The shown transaction id starts with "MT".
        assertTrue(txnId, txnId.startsWith("MT"));
    }

    @Test
    public void rechargeForASessionWithoutSupplyTypeEndsWithTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
        // The session's supply type is blanked after login; the recharge must still end with the
        // token.
        BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType = "";
        PaymentOptions.approveNextPayment();

        issuedToken(payAt(dashboard, "BillDesk", PaymentOptions.class), dashboard);
    }

    @Test
    public void billDeskReportingADeclinedPaymentShowsThePaymentFailedAlertAndNoStatusScreen() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
        // Pay is pressed and the gateway request captured, without running the gateway screen.
        chooseGatewayAndPay(dashboard, "BillDesk");
        Intent request = startedForResult(dashboard, PaymentOptions.class);

        // BillDesk's screen reports the payment declined: auth status 0399 at index 14
        LibraryPaymentStatusProtocol callback = request.getParcelableExtra("callback");
        // The callback carried in the request's extras is called directly with a status whose last
        // field, 0399, is the declined auth status; a fresh Activity is the context passed.
        callback.paymentStatus("MERCHANT|C1|U100000001|700007|100.00|STB|NA|01|INR|NA|NA|NA|NA|01-01-2024 10:00:00|0399",
                Robolectric.buildActivity(Activity.class).setup().get());
        idle();

        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        // No status screen replaces the options, and the payment_failed alert is shown.
        assertFalse(String.valueOf(shown), shown instanceof SumoPaymentStatusFragment);
        assertTrue(alertShown(dashboard.getString(R.string.payment_failed)));
    }

    @Test
    public void webGatewayReturnPageWithoutJsonForAnAbortedPaymentReturnsCancelled() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
        chooseGatewayAndPay(dashboard, "web");
        Activity screen = Robolectric.buildActivity(PGWebViewActivity.class, startedForResult(dashboard, PGWebViewActivity.class)).setup().get();
        WebView webView = screen.findViewById(R.id.web_view);
        // Waits until the page has registered its HTMLOUT JavaScript interface.
        waitFor(() -> shadowOf(webView).getJavascriptInterface("HTMLOUT") != null);

        // the return page of an aborted payment carries no JSON
        processHtml(webView, "<head><head></head><body>Transaction Aborted</body></head>");

        // The screen finishes with "Cancelled" as its payment status extra.
        assertTrue(screen.isFinishing());
        assertEquals("Cancelled", shadowOf(screen).getResultIntent().getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE"));
    }

    @Test
    public void issuedTokensOfASessionWithoutSupplyTypeListTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
        // A server recharge of 345 for the service point.
        server.addRecharge("SP30040050", 345);
        waitFor(() -> dashboard.findViewById(R.id.connection_recycler_view) != null);
        RecyclerView connections = dashboard.findViewById(R.id.connection_recycler_view);
        layOut(connections);
        connections.getChildAt(0).findViewById(R.id.rl_connection_header).performClick();
        // Blanked after the connection home opens and before the Issued token tab loads its list.
        BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType = "";

        View issued = selectTab(dashboard, R.string.title_issued_token);

        RecyclerView list = issued.findViewById(R.id.vend_history_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void pushDataMessageIsSavedWithItsReasonsTitleAndMessageWhateverEntryComesFirst() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        // The service is created, but the message is handed straight to onMessageReceived.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();

        // "body" comes before "title" in the payload's map
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("body", "Installer visit")
                .addData("title", String.valueOf(ApiEnums.PushNotificationReasonType.InstallationFinished.getValue()))
                .addData("message", "Meter fitted").build());

        Fragment screen = openFromDrawer(dashboard, R.id.nav_notification, R.id.online_container);
        RecyclerView list = screen.getView().findViewById(R.id.notification_recycler_view);
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The title shown is the reason's name, taken from the numeric title entry, and the
        // message is the "message" entry, not "body".
        assertEquals(ApiEnums.PushNotificationReasonType.InstallationFinished.toString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        assertEquals("Meter fitted", ((TextView) list.getChildAt(0).findViewById(R.id.text_message)).getText().toString());
    }

    @Test
    public void leavingTheAboutScreenBeforeItsFaqDownloadEndsKeepsTheAppOnItsScreen() throws Exception {
        FragmentActivity dashboard = registeredConsumerDashboard();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        Fragment about = openFromDrawer(dashboard, R.id.nav_about, R.id.online_container);
        RecyclerView suppliers = about.getView().findViewById(R.id.about_recycler_view);
        layOut(suppliers);
        // the download's background work waits until the test lets it run
        List<Runnable> background = new java.util.ArrayList<>();
        // overrideExecutor collects the task's background work into the list instead of running
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        suppliers.getChildAt(0).findViewById(R.id.ll_download).performClick();
        waitFor(() -> !background.isEmpty());
        // The normal executor is restored before anything else starts.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // Back leaves the About screen while its download is still queued.
        dashboard.onBackPressed();
        idle();
        assertFalse(about.isAdded());
        // The queued work then runs, each on its own joined thread, so its results arrive after
        // the screen has gone.
        for (Runnable task : background) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        // Delivers whatever that work posted to the main thread.
        idle();

        assertFalse(dashboard.isFinishing());
        assertTrue(String.valueOf(dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container)),
                dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
    }

    @Test
    public void rechargeThroughTheWebViewGatewayEndsWithTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);

        SumoPaymentStatusFragment status = payAt(dashboard, "web", PGWebViewActivity.class);

        issuedToken(status, dashboard);
    }

    @Test
    public void afterACancelledPaymentTheNextRechargeGoesThrough() {
        // A cancelled payment first, then a second payment that must go through.
        cancelAtTheGatewayThenPay(registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null));
    }

    @Test
    public void webViewGatewayRechargeWithTheFreedomMeterConnectedEndsWithTheServersToken() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, ApiEnums.BluetoothProtocol.Pact_Liberty150);
        FreedomMeterStandIn meter = connectFromCard(dashboard, serverMeter);
        try {
            issuedToken(payAt(dashboard, "web", PGWebViewActivity.class), dashboard);
        } finally {
            meter.stop();
        }
    }

    @Test
    public void withTheFreedomMeterConnectedACancelledPaymentIsCancelledAndTheNextRechargeGoesThrough() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, ApiEnums.BluetoothProtocol.Pact_Liberty150);
        FreedomMeterStandIn meter = connectFromCard(dashboard, serverMeter);
        try {
            cancelAtTheGatewayThenPay(dashboard);
        } finally {
            meter.stop();
        }
    }

    @Test
    public void serverVendSentFromTheHistoryToTheFreedomMeterShowsItsResultAndItsRowIsUpdated() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, ApiEnums.BluetoothProtocol.Pact_Liberty150);
        // The recharge of 345 exists before the connect, and the history lists it after refresh.
        server.addRecharge("SP30040050", 345);
        FreedomMeterStandIn meter = connectFromCard(dashboard, serverMeter);
        try {
            openFromDrawer(dashboard, R.id.nav_history, R.id.online_container);
            waitFor(() -> dashboard.findViewById(R.id.iv_refresh_issued_token) != null);
            dashboard.findViewById(R.id.iv_refresh_issued_token).performClick();
            RecyclerView list = dashboard.findViewById(R.id.vend_history_recycler_view);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            layOut(list);
            list.getChildAt(0).findViewById(R.id.btn_token_send).performClick();

            // 1000 + 34500 = 35500, shown as Rs 355.00 in the alert.
            waitFor(() -> alertShown("Meter recharged with Rs 345.0 successfully.Account balance is Rs 355.00"), 60);
            assertEquals(35500, meter.getBalance());
            layOut(list);
            assertEquals(dashboard.getString(R.string.success), ((TextView) list.getChildAt(0).findViewById(R.id.text_status)).getText().toString());
            waitFor(() -> !BluetoothCommunicationHelper.bluetoothSocket.isConnected());
        } finally {
            meter.stop();
        }
    }

    @Test
    public void sendAllOnTheIssuedTokensTabCreditsTheFreshTokensOneByOneAndTheMeterTabShowsTheBalance() {
        SumoServerStub.Meter serverMeter = server.addMeter(METER_NO, ApiEnums.SupplyType.Electricity);
        // Gen3Meter protocol here, where the other tests use Gen1Meter.
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, ApiEnums.BluetoothProtocol.Pact_Liberty150, ApiEnums.MeterProtocol.Gen3Meter);
        // Recharges of 180, 75 and 320; the meter reports the 75 one as already taken.
        server.addRecharge("SP30040050", 180);
        String used = server.addRecharge("SP30040050", 75);
        server.addRecharge("SP30040050", 320);
        FreedomMeterStandIn meter = connectFromCard(dashboard, serverMeter).alreadyAccepted(used);
        try {
            selectTab(dashboard, R.string.title_issued_token);
            dashboard.findViewById(R.id.iv_refresh_issued_token).performClick();
            RecyclerView list = dashboard.findViewById(R.id.vend_history_recycler_view);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            // Expected result: 1000 + 18000 + 32000 = 51000, with every row given a status other
            // than unsent.
            dashboard.findViewById(R.id.btn_send_all).performClick();

            // 180 and 320 credited, 75 refused as used, each once, and no row left unsent
            waitFor(() -> meter.getBalance() == 51000 && !BluetoothCommunicationHelper.bluetoothSocket.isConnected()
                    && statuses(list).size() == 3 && !statuses(list).contains(dashboard.getString(R.string.unsent)), 60);
            // The first success is shown as a toast and the second as an alert.
            assertTrue(ShadowToast.showedToast("Meter recharged with Rs 180.0 successfully.Account balance is Rs 190.00"));
            assertTrue(alertShown("Meter recharged with Rs 320.0 successfully.Account balance is Rs 510.00"));
            // No serial number mismatch alert appears.
            assertFalse(alertShown(dashboard.getString(R.string.serialNumberNotMatched)));

            // a later token's own Send still goes through
            server.addRecharge("SP30040050", 25);
            dashboard.findViewById(R.id.iv_refresh_issued_token).performClick();
            waitFor(() -> statuses(list).contains(dashboard.getString(R.string.unsent)));
            // The row still unsent is found by its status text and its own Send pressed.
            list.getChildAt(statuses(list).indexOf(dashboard.getString(R.string.unsent))).findViewById(R.id.btn_token_send).performClick();
            // 51000 + 2500 = 53500.
            waitFor(() -> meter.getBalance() == 53500 && !BluetoothCommunicationHelper.bluetoothSocket.isConnected()
                    && !statuses(list).contains(dashboard.getString(R.string.unsent)), 60);

            // back on the meter's tab: the new balance, and no IHD card
            View details = selectTab(dashboard, R.string.title_details);
            TextView balance = details.findViewById(R.id.tvBalance);
            // The meter's 53500 is expected to show as text containing 535.
            assertTrue(balance.getText().toString(), balance.isShown() && balance.getText().toString().contains("535"));
            assertFalse(details.findViewById(R.id.rl_account).isShown());
        } finally {
            meter.stop();
        }
    }

    /**
     * A sent recharge row; the token is sixteen digits followed by the id, so 101 gives
     * "1234567890123456101".
     */
    private static RechargeInfoTable recharge(long appRegistrationId, long transactionId, String status,
                                              Enums.TokenTransactionStatus transactionStatus, long sentAt) {
        RechargeInfoTable row = new RechargeInfoTable();
        row.setAppRegistrationID(appRegistrationId);
        row.setTransactionID(transactionId);
        row.setToken("1234567890123456" + transactionId);
        row.setAmount("100");
        row.setCurrencyDescription("INR");
        row.setStatus(status);
        row.setTransactionStatus(transactionStatus.getValue());
        row.setTokenSentDateTime(new Date(sentAt));
        return row;
    }

    /** Registers the electricity consumer and returns the consumer dashboard it lands on. */
    private FragmentActivity registeredConsumerDashboard() {
        return registeredConsumerDashboard(ApiEnums.SupplyType.Electricity, null);
    }

    /** As {@link #registeredConsumerDashboard()}, for this supply and with the meter's Bluetooth protocol when one is given. */
    private FragmentActivity registeredConsumerDashboard(ApiEnums.SupplyType supplyType, ApiEnums.BluetoothProtocol bluetoothProtocol) {
        return registeredConsumerDashboard(supplyType, bluetoothProtocol, ApiEnums.MeterProtocol.Gen1Meter);
    }

    /** As above, with this meter protocol along with the Bluetooth protocol. */
    private FragmentActivity registeredConsumerDashboard(ApiEnums.SupplyType supplyType, ApiEnums.BluetoothProtocol bluetoothProtocol,
                                                         ApiEnums.MeterProtocol meterProtocol) {
        // The meter's Bluetooth and meter protocols are set only when a Bluetooth protocol is
        // given.
        SumoServerStub.Consumer consumer = server.addConsumer(PHONE, "SP30040050", METER_NO, supplyType, "Mira", "Das");
        if (bluetoothProtocol != null) {
            consumer.meter.bluetoothProtocol = bluetoothProtocol;
            consumer.meter.meterProtocol = meterProtocol;
        }
        // Clears any logged-in user left from an earlier test before the launcher starts.
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
        // The user-type choice becomes visible after the launcher's start-up work.
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        launcher.findViewById(R.id.btn_consumer).performClick();
        Activity login = startNext(launcher, LoginConsumerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText(METER_NO);
        if (supplyType == ApiEnums.SupplyType.Gas) {
            // The gas radio is chosen only for gas consumers.
            login.findViewById(R.id.radio_gas).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        // The OTP screen is filled with the code the server recorded for PHONE.
        Activity otp = startNext(login, OTPActivitySumo.class);
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(PHONE));
        otp.findViewById(R.id.btn_verify).performClick();
        return startNext(otp, OnlineConsumerDashboardActivity.class);
    }

    /** Picks the drawer item and returns the screen it opens in the container. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T openFromDrawer(FragmentActivity dashboard, int itemId, int containerId) {
        // The item must be visible; the wait ends when a different fragment with a view is in the
        // container, so reopening the same kind of screen still waits for the new instance.
        NavigationView drawer = dashboard.findViewById(R.id.online_nav_view);
        assertTrue(drawer.getMenu().findItem(itemId).isVisible());
        Fragment before = dashboard.getSupportFragmentManager().findFragmentById(containerId);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(containerId) != before
                && dashboard.getSupportFragmentManager().findFragmentById(containerId).getView() != null);
        return (T) dashboard.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Whether an alert (not a progress message) whose text starts with this is showing. */
    private static boolean alertShownStartingWith(String message) {
        // Only the latest dialog, and only while showing; ProgressDialog extends AlertDialog, so
        // it is excluded by name.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()
                ? dialog.findViewById(android.R.id.message) : null;
        return text != null && text.getText().toString().startsWith(message);
    }

    /** Whether an alert (not a progress message) with this text has been shown. */
    private static boolean alertShown(String message) {
        // Looks through every dialog shown so far, open or dismissed, and compares the whole
        // message.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                TextView text = dialog.findViewById(android.R.id.message);
                if (text != null && message.equals(text.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fails if any dialog shown so far is still open.
     */
    private static void assertNoDialogShowing() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** Drawer "Manage connections", then the only (gas) connection: its manage screen's view. */
    private static View openManageGasConnection(FragmentActivity dashboard) {
        // Opens manage connections, taps the single connection's row, and returns the gas manage
        // screen's view.
        openFromDrawer(dashboard, R.id.nav_manage_connections, R.id.online_container);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerManageConnectionListFragment);
        RecyclerView list = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView().findViewById(R.id.connection_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(list);
        list.getChildAt(0).findViewById(R.id.rl_container).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerManageGasConnectionFragment);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView();
    }

    /** The offered "Connect device", then discovery finds the bridge and the user connects to it. */
    /** Continues as guest from the launcher and connects the meter from the home card's "Connect meter". */
    private static FragmentActivity guestWithMeterConnected(FreedomMeterStandIn meter) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        // Guest rather than consumer.
        launcher.findViewById(R.id.btn_guest).performClick();
        FragmentActivity home = startNext(launcher, OnlineConsumerDashboardActivity.class);
        // no meter yet, so the card offers "Connect device"
        waitFor(() -> home.findViewById(R.id.btn_connect_device) != null && home.findViewById(R.id.btn_connect_device).isShown());
        home.findViewById(R.id.btn_connect_device).performClick();
        connectDevice(home, R.id.container, meter);
        // then the app closes its link
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsumerHomeElectricityFragment
                && !BluetoothCommunicationHelper.bluetoothSocket.isConnected(), 60);
        // No dialog is left open after the connect.
        assertNoDialogShowing();
        return home;
    }

    /**
     * Waits for the dialog whose negative button leads to the connect screen, then fills its list
     * with this meter through the found and finished broadcasts and presses Connect on the only
     * row.
     */
    private static void connectDevice(FragmentActivity activity, int containerId, FreedomMeterStandIn meter) {
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isShown(), 60);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(containerId) instanceof ConsumerConnectDeviceFragment);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter.getDevice()));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        RecyclerView devices = activity.findViewById(R.id.device_recycler_view);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        assertNoDialogShowing();
        layOut(devices);
        devices.getChildAt(0).findViewById(R.id.btn_connect).performClick();
    }

    /** Selects the connection home's tab with this title and returns its page. */
    private static View selectTab(FragmentActivity dashboard, int title) {
        // Waits for an electricity or gas connection home, then finds the tab whose text matches
        // the title.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeElectricityFragment
                || dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeGasFragment);
        View home = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        int i = 0;
        while (!dashboard.getString(title).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
            i++;
        }
        tabs.getTabAt(i).select();
        idle();
        // The page is taken from the pager's adapter at the same index as the tab.
        return ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getItem(i).getView();
    }

    /** The status text of each row of the list. */
    private static List<String> statuses(RecyclerView list) {
        // Laid out first so that each row in view has a child; rows beyond the 800-pixel height
        // are not read.
        layOut(list);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text_status)).getText().toString());
        }
        return shown;
    }

    private static void layOut(View list) {
        // An exact 480 by 800 size; children exist only for rows that fit in it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Drawer "Buy token", then {@link #payFromTheBuyTokenScreen}. */
    private static Fragment chooseGatewayAndPay(FragmentActivity dashboard, String gateway) {
        NavigationView drawer = dashboard.findViewById(R.id.online_nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_online_recharge).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_online_recharge, 0);
        idle();
        return payFromTheBuyTokenScreen(dashboard, gateway);
    }

    /** On the Buy token screen: the first quick amount, then the gateway chosen on the options screen and Pay. */
    private static Fragment payFromTheBuyTokenScreen(FragmentActivity dashboard, String gateway) {
        Fragment amounts = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(amounts), amounts instanceof ConsumerOnlineRechargeFragment);
        amounts.getView().findViewById(R.id.btn_recharge_1).performClick();
        idle();
        Fragment options = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(options), options instanceof SumoPaymentOptionsFragment);
        RadioGroup gateways = options.getView().findViewById(R.id.radioGroupPG);
        // Each radio button whose text contains the gateway name is clicked, so the last match is
        // the one checked.
        for (int i = 0; i < gateways.getChildCount(); i++) {
            RadioButton button = (RadioButton) gateways.getChildAt(i);
            if (button.getText().toString().contains(gateway)) {
                button.performClick();
            }
        }
        options.getView().findViewById(R.id.btnPay).performClick();
        return options;
    }

    private static SumoPaymentStatusFragment payAt(FragmentActivity dashboard, String gateway, Class<? extends Activity> gatewayScreen) {
        chooseGatewayAndPay(dashboard, gateway);
        return statusAfter(dashboard, gatewayScreen);
    }

    /**
     * Before the token exists, the send panel must be hidden.
     */
    private static SumoPaymentStatusFragment statusAfter(FragmentActivity dashboard, Class<? extends Activity> gatewayScreen) {
        returnFrom(dashboard, gatewayScreen);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof SumoPaymentStatusFragment);
        SumoPaymentStatusFragment status = (SumoPaymentStatusFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        // before the token exists there is nothing to send
        assertEquals(View.GONE, status.getView().findViewById(R.id.rl_send_token).getVisibility());
        return status;
    }

    /**
     * Runs the gateway screen the options screen started and hands its result back. The web view's
     * page is loaded here as its engine would: the post to BillUrl + enc_val, then the return page.
     */
    private static void returnFrom(FragmentActivity dashboard, Class<? extends Activity> gatewayScreen) {
        // The gateway screen is built with the exact intent the options screen started.
        Intent intent = startedForResult(dashboard, gatewayScreen);
        Activity screen = Robolectric.buildActivity(gatewayScreen, intent).setup().get();
        // For the web gateway, the page is fetched with an empty POST to BillUrl plus enc_val,
        // onPageFinished is called as the engine would, and the returned HTML is passed to
        // processHTML.
        if (screen instanceof PGWebViewActivity) {
            waitFor(() -> shadowOf((WebView) screen.findViewById(R.id.web_view)).getWebViewClient() != null);
            WebView webView = screen.findViewById(R.id.web_view);
            String page;
            Request post = new Request.Builder().url(intent.getStringExtra("BillUrl") + intent.getStringExtra("enc_val"))
                    .post(RequestBody.create(null, new byte[0])).build();
            try (Response response = new OkHttpClient().newCall(post).execute()) {
                page = response.body().string();
                shadowOf(webView).getWebViewClient().onPageFinished(webView, response.request().url().toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // onPageFinished must have loaded the javascript: URL that calls HTMLOUT.processHTML.
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML"));
            // "<html>" becomes "<head></head>" and "</html>" is dropped, all wrapped in "<head>",
            // the same outer shape as the aborted-payment page.
            processHtml(webView, "<head>" + page.replace("<html>", "<head></head>").replace("</html>", "") + "</head>");
        }
        idle();
        assertTrue(screen.isFinishing());
        // The gateway screen's result code and intent are delivered to the dashboard as its
        // activity result.
        shadowOf(dashboard).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Hands the web view's page to the page's HTMLOUT.processHTML, as its script does. */
    private static void processHtml(WebView webView, String html) {
        Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        try {
            // Called by reflection; setAccessible lets the call through when the interface's class
            // is not public.
            java.lang.reflect.Method processHtml = htmlOut.getClass().getMethod("processHTML", String.class);
            processHtml.setAccessible(true);
            processHtml.invoke(htmlOut, html);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the options screen started for the gateway screen's result. */
    private static Intent startedForResult(FragmentActivity dashboard, Class<? extends Activity> gatewayScreen) {
        // The one-element array keeps the last polled intent for the lambda; started intents of
        // other classes are consumed and skipped.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(dashboard).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(gatewayScreen.getName()));
        return started[0].intent;
    }

    /** Waits out the status screen's first delay and its vend request; the token is the one stored. */
    private static TokenInfoTable issuedToken(SumoPaymentStatusFragment status, FragmentActivity dashboard) {
        TextView message = status.getView().findViewById(R.id.text_system_message);
        waitFor(() -> message.getText().toString().equals(dashboard.getString(R.string.vend_generated)));
        List<TokenInfoTable> tokens = AppController.GetConsumerTokenListByMeterNumber(METER_NO);
        assertEquals(1, tokens.size());
        // Exactly twenty digits.
        assertTrue(tokens.get(0).getTokenString(), tokens.get(0).getTokenString().matches("\\d{20}"));
        return tokens.get(0);
    }

    private static String shownMessage() {
        // Reads the latest dialog's message view; with no dialog shown this fails.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Puts the screen into the dashboard's container, as the app's navigation does. */
    private static <T extends Fragment> T show(FragmentActivity dashboard, T fragment) {
        // commitNow applies the replace synchronously.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commitNow();
        idle();
        return fragment;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        // Each call consumes one started intent, and the first one must be of the expected class.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where replies and worker-thread results land) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds unless a caller passes its own limit.
        waitFor(condition, 15);
    }

    private static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // The looper is advanced before each check, so a condition is only tested after
            // pending work has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** PayU, Back: the vend is cancelled on the server too, and a second Pay ends with the server's token. */
    private static void cancelAtTheGatewayThenPay(FragmentActivity dashboard) {
        // Pay through the gateway, whose screen returns without approval, since no approval was
        // set.
        Fragment options = chooseGatewayAndPay(dashboard, "PayU");
        returnFrom(dashboard, PayUBaseActivity.class);
        // the cancelled vend is cancelled on the server too
        waitFor(() -> AppController.GetPaymentCancelledTransactions(AppController.GetActiveAppRegistrationID()).isEmpty()
                && ShadowAlertDialog.getLatestDialog() != null);
        // The payment_failed alert is shown once the cancelled transaction is cleared on the
        // server.
        assertEquals(dashboard.getString(R.string.payment_failed), shownMessage());
        ShadowAlertDialog.getLatestDialog().dismiss();

        // The second attempt is approved in mode "NB", and Pay is pressed again on the same
        // options screen.
        PayUBaseActivity.approveNextPayment("NB");
        options.getView().findViewById(R.id.btnPay).performClick();
        issuedToken(statusAfter(dashboard, PayUBaseActivity.class), dashboard);
    }

    /**
     * The connection card's "Connect meter" with the Freedom stand-in for the server's meter (no meter yet, so the app
     * offers "Connect device"): the connect checks the meter's number, finds that it has no aux (DG) code, reads the ABC
     * code and balance and ends on the connection home.
     */
    private static FreedomMeterStandIn connectFromCard(FragmentActivity dashboard, SumoServerStub.Meter serverMeter) {
        // The meter is tied to the server's meter and starts at 1000.
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:44:66", "Freedom-02", serverMeter, 1000)
                .withMainAbc("31415926535897932384").start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        RecyclerView connections = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView().findViewById(R.id.connection_recycler_view);
        layOut(connections);
        connections.getChildAt(0).findViewById(R.id.btn_connect_device).performClick();
        connectDevice(dashboard, R.id.online_container, meter);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeElectricityFragment, 60);
        // then the app closes its link
        waitFor(() -> !BluetoothCommunicationHelper.bluetoothSocket.isConnected());
        return meter;
    }
    /**
     * The one address shared by every BLE gas meter and advertiser these tests make.
     */
    private static final String ADDRESS = "AA:BB:CC:00:00:62";

    /** Bluetooth on with its permissions granted, and the BLE meter with this number advertising at ADDRESS. */
    private static BleMeterStandIn onTheAir(String meterNo) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app's static Bluetooth and BLE scan state is reset, so nothing from an earlier test
        // carries over.
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        return new BleMeterStandIn(ADDRESS, meterNo, meterNo, false);
    }

    /** The stored gas readings as if taken 16 minutes earlier (past the app's read-frequency window). */
    private static void ageGasReadings() {
        GasMeterReadingTableDao readings = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao();
        for (GasMeterReadingTable reading : readings.loadAll()) {
            // Moves each snapshot back 16 × 60000 = 960000 ms.
            reading.setCurrentSnapshotTimestamp(new Date(reading.getCurrentSnapshotTimestamp().getTime() - 16 * 60_000L));
            readings.update(reading);
        }
    }

    /** The dashboard's only gas connection card, laid out. */
    private static View gasCard(FragmentActivity dashboard) {
        // Returns the first card after layout, or null when the list has no rows.
        RecyclerView cards = dashboard.findViewById(R.id.connection_recycler_view_gas);
        layOut(cards);
        return cards.getChildAt(0);
    }

    /** The balance the gas card shows, or null when it shows none. */
    private static String gasCardBalance(FragmentActivity dashboard) {
        View card = gasCard(dashboard);
        // Null when there is no card or its balance panel is hidden, so waits keep polling.
        return card == null || !card.findViewById(R.id.rl_balance).isShown() ? null
                : ((TextView) card.findViewById(R.id.tvBalance)).getText().toString();
    }

    /**
     * Like waitFor, while the gas meter keeps advertising (the app scans for it first) and talks over
     * its own thread, ending the app's SMAP wake-up wait so that the test does not spend it.
     */
    private static void waitForGasMeter(BleMeterStandIn advertiser, SmapGasMeterStandIn meter, BooleanSupplier condition) {
        // A fixed 60-second limit, independent of waitFor's default.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            advertiser.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Called every round to end the app's wake-up wait.
            SmapGasMeterStandIn.endAppWakeWait();
            if (System.currentTimeMillis() > end) {
                // On timeout, the last dialog's message and the meter's traffic go into the error.
                android.app.Dialog shown = ShadowDialog.getLatestDialog();
                TextView message = shown == null ? null : shown.findViewById(android.R.id.message);
                throw new AssertionError("timed out; last dialog: " + (message == null ? null : message.getText())
                        + "; meter traffic: " + meter.getTraffic());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
