package com.ixrinia.liberty.online.fragments.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.billdesk.sdk.PaymentOptions;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consumer screens, hosted in the consumer dashboard of a consumer registered against the
 * stand-in server (launcher, login, OTP): token entry (typed and by push notification), the
 * dashboard's connection list, the token transfer history, the quick recharge amounts and the
 * online recharge (drawer "Buy token") through each gateway to the token and the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerScreensTest {

    private static final String PHONE = "447700900321";
    private static final String METER_NO = "MTR3004005";

    private SumoServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        APIClientWorker.setApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void typedTokenIsCheckedStoredAndListedAsPending() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        ConsumerEnterTokenFragment screen = show(dashboard, ConsumerEnterTokenFragment.newInstance());
        TextView header = screen.getView().findViewById(R.id.header_vend_list);
        waitFor(() -> header.getText().toString().equals(dashboard.getString(R.string.no_pending_token)));

        EditText input = screen.getView().findViewById(R.id.input_vend);
        Button add = screen.getView().findViewById(R.id.btn_add_vend);
        input.setText("1234 5678 9012 3456");
        assertFalse(add.isEnabled());

        input.setText("12345678901234567890");
        assertTrue(add.isEnabled());
        add.performClick();

        waitFor(() -> header.getText().toString().startsWith("1 "));
        RecyclerView list = screen.getView().findViewById(R.id.vend_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        input.setText("1234567890ABCDEFGHIJ");
        add.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(dashboard.getString(R.string.pasteTokenMsg), message.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void vendReceivedByPushNotificationIsListedAsPendingToken() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        Shared.saveDataPartOfPushNotification(ApiEnums.PushNotificationReasonType.Vend.toString(),
                "#vend{5001," + ApiEnums.SupplyType.Electricity.getValue() + "," + METER_NO + ",11112222333344445555,100,INR,1,1,0,1700000000}vend#",
                new Date(), AppController.GetActiveAppRegistrationID(), METER_NO);

        ConsumerEnterTokenFragment screen = show(dashboard, ConsumerEnterTokenFragment.newInstance());

        TextView header = screen.getView().findViewById(R.id.header_vend_list);
        waitFor(() -> header.getText().toString().startsWith("1 "));
        List<TokenInfoTable> pending = AppController.GetPendingTokenListForCurrentSession(AppController.GetActiveAppRegistrationID(), METER_NO);
        assertEquals(1, pending.size());
        assertEquals(5001L, pending.get(0).getTransactionNumber());
        assertEquals("11112222333344445555", pending.get(0).getTokenString());
    }

    @Test
    public void dashboardListsTheConnectionAndItsCardOpensTheConnectionHome() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        Fragment connections = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        RecyclerView list = connections.getView().findViewById(R.id.connection_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView servicePoint = list.getChildAt(0).findViewById(R.id.tvServicePointNo);
        assertTrue(servicePoint.getText().toString(), servicePoint.getText().toString().contains("SP30040050"));

        list.getChildAt(0).findViewById(R.id.rl_connection_header).performClick();

        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeElectricityFragment);
    }

    @Test
    public void tokenTransferHistoryListsTheSentTokensNewestFirst() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        RechargeInfoTableDao rechargeDao = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao();
        rechargeDao.insert(recharge(appRegistrationId, 101L, "Token accepted", Enums.TokenTransactionStatus.Accepted, 1000L));
        rechargeDao.insert(recharge(appRegistrationId, 102L, "Rejected", Enums.TokenTransactionStatus.Rejected, 2000L));
        rechargeDao.insert(recharge(appRegistrationId, 103L, Enums.TokenTransactionStatus.Pending.toString(), Enums.TokenTransactionStatus.Pending, 3000L));

        ConsumerRechargeHistoryFragment screen = show(dashboard, ConsumerRechargeHistoryFragment.newInstance());

        RecyclerView list = screen.getView().findViewById(R.id.recharge_history_recycler_view);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.empty_layout).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.text_transaction_no);
        TextView firstStatus = list.getChildAt(0).findViewById(R.id.text_status);
        TextView secondStatus = list.getChildAt(1).findViewById(R.id.text_status);
        assertEquals("102", first.getText().toString());
        assertEquals(dashboard.getString(R.string.success), secondStatus.getText().toString());
        assertFalse(firstStatus.getText().toString().equals(dashboard.getString(R.string.success)));
    }

    @Test
    public void quickRechargeButtonsShowTheStoredAmountsAndPayTheChosenOne() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        ConsumerQuickRechargeSettings settings = AppController.GetConsumerQuickRechargeOptions(appRegistrationId);
        settings.setAmount2("750");
        settings.setAmount3("0");
        settings.setAmount5("");
        AppController.InsertUpdateConsumerQuickRechargeSettings(appRegistrationId, settings, false, ApiEnums.SupplyType.Electricity);

        ConsumerOnlineRechargeFragment screen = show(dashboard, ConsumerOnlineRechargeFragment.newInstance());

        Button second = screen.getView().findViewById(R.id.btn_recharge_2);
        assertEquals("750", second.getText().toString());
        assertTrue(second.isEnabled());
        assertFalse(screen.getView().findViewById(R.id.btn_recharge_3).isEnabled());
        assertFalse(screen.getView().findViewById(R.id.btn_recharge_5).isEnabled());
        assertEquals("3000", ((Button) screen.getView().findViewById(R.id.btn_recharge_6)).getText().toString());

        second.performClick();
        idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(shown), shown instanceof SumoPaymentOptionsFragment);
        assertEquals("750", shown.getArguments().getString("RECHARGE_AMOUNT"));
    }

    @Test
    public void rechargeThroughPayUEndsWithTheServersTokenWhichTheFreedomMeterAccepts() {
        FragmentActivity dashboard = registeredConsumerDashboard(ApiEnums.BluetoothProtocol.Pact_Liberty150);
        FreedomMeterStandIn meter = new FreedomMeterStandIn("00:11:22:33:44:66", "Freedom-02", METER_NO, 1000)
                .withMainAbc("31415926535897932384").start();
        try {
            // the meter was connected before, from "Connect device"
            MeterConnectionInfoTable lastConnected = new MeterConnectionInfoTable();
            lastConnected.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
            lastConnected.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
            lastConnected.setDeviceMacID(meter.getAddress());
            AppController.UpdateLastConnectedMeterInformation(lastConnected);
            // ... which found that the meter has no aux (DG) code
            ConsumerInfoTable consumer = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
            consumer.setIsDGSupport(Enums.DgSupport.NOT_SUPPORTED.getValue());
            DBHelper.UpdateConsumerInfoTable(consumer);

            PayUBaseActivity.approveNextPayment("DC");
            SumoPaymentStatusFragment status = payAt(dashboard, "PayU", PayUBaseActivity.class);
            TokenInfoTable token = issuedToken(status, dashboard);
            assertEquals(View.VISIBLE, status.getView().findViewById(R.id.rl_send_token).getVisibility());

            meter.acceptsToken(token.getTokenString(), 5000);
            status.getView().findViewById(R.id.btn_send_vend).performClick();
            waitFor(() -> meter.getBalance() == 6000 && status.getView().findViewById(R.id.rl_send_token).getVisibility() == View.GONE, 90);
            assertEquals(dashboard.getString(R.string.tokenAcceptMsg),
                    ((TextView) status.getView().findViewById(R.id.text_system_message)).getText().toString());
        } finally {
            try {
                waitFor(() -> BluetoothCommunicationHelper.bluetoothSocket == null || !BluetoothCommunicationHelper.bluetoothSocket.isConnected());
            } finally {
                meter.stop();
            }
        }
    }

    @Test
    public void rechargeThroughBillDeskEndsWithTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(null);
        PaymentOptions.approveNextPayment();

        SumoPaymentStatusFragment status = payAt(dashboard, "BillDesk", PaymentOptions.class);

        issuedToken(status, dashboard);
        String txnId = ((TextView) status.getView().findViewById(R.id.text_txn_id)).getText().toString();
        assertTrue(txnId, txnId.startsWith("MT"));
    }

    @Test
    public void rechargeThroughTheWebViewGatewayEndsWithTheServersToken() {
        FragmentActivity dashboard = registeredConsumerDashboard(null);

        SumoPaymentStatusFragment status = payAt(dashboard, "web", PGWebViewActivity.class);

        issuedToken(status, dashboard);
    }

    @Test
    public void afterACancelledPaymentTheNextRechargeGoesThrough() {
        FragmentActivity dashboard = registeredConsumerDashboard(null);
        Fragment options = chooseGatewayAndPay(dashboard, "PayU");
        returnFrom(dashboard, PayUBaseActivity.class);
        // the cancelled vend is cancelled on the server too
        waitFor(() -> AppController.GetPaymentCancelledTransactions(AppController.GetActiveAppRegistrationID()).isEmpty()
                && ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(dashboard.getString(R.string.payment_failed), shownMessage());
        ShadowAlertDialog.getLatestDialog().dismiss();

        PayUBaseActivity.approveNextPayment("NB");
        options.getView().findViewById(R.id.btnPay).performClick();
        SumoPaymentStatusFragment status = statusAfter(dashboard, PayUBaseActivity.class);

        issuedToken(status, dashboard);
    }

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
        return registeredConsumerDashboard(null);
    }

    /** As {@link #registeredConsumerDashboard()}, with the meter's Bluetooth protocol when one is given. */
    private FragmentActivity registeredConsumerDashboard(ApiEnums.BluetoothProtocol bluetoothProtocol) {
        SumoServerStub.Consumer consumer = server.addConsumer(PHONE, "SP30040050", METER_NO, ApiEnums.SupplyType.Electricity, "Mira", "Das");
        if (bluetoothProtocol != null) {
            consumer.meter.bluetoothProtocol = bluetoothProtocol;
            consumer.meter.meterProtocol = ApiEnums.MeterProtocol.Gen1Meter;
        }
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        launcher.findViewById(R.id.btn_consumer).performClick();
        Activity login = startNext(launcher, LoginConsumerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText(METER_NO);
        login.findViewById(R.id.btn_login).performClick();
        Activity otp = startNext(login, OTPActivitySumo.class);
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(PHONE));
        otp.findViewById(R.id.btn_verify).performClick();
        return startNext(otp, OnlineConsumerDashboardActivity.class);
    }

    /** Drawer "Buy token", the first quick amount, then the gateway chosen on the options screen and Pay. */
    private static Fragment chooseGatewayAndPay(FragmentActivity dashboard, String gateway) {
        NavigationView drawer = dashboard.findViewById(R.id.online_nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_online_recharge).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_online_recharge, 0);
        idle();
        Fragment amounts = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(amounts), amounts instanceof ConsumerOnlineRechargeFragment);
        amounts.getView().findViewById(R.id.btn_recharge_1).performClick();
        idle();
        Fragment options = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(options), options instanceof SumoPaymentOptionsFragment);
        RadioGroup gateways = options.getView().findViewById(R.id.radioGroupPG);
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
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(dashboard).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(gatewayScreen.getName()));
        Intent intent = started[0].intent;
        Activity screen = Robolectric.buildActivity(gatewayScreen, intent).setup().get();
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
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML"));
            Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
            try {
                java.lang.reflect.Method processHtml = htmlOut.getClass().getMethod("processHTML", String.class);
                processHtml.setAccessible(true);
                processHtml.invoke(htmlOut,
                        "<head>" + page.replace("<html>", "<head></head>").replace("</html>", "") + "</head>");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(screen.isFinishing());
        shadowOf(dashboard).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Waits out the status screen's first delay and its vend request; the token is the one stored. */
    private static TokenInfoTable issuedToken(SumoPaymentStatusFragment status, FragmentActivity dashboard) {
        TextView message = status.getView().findViewById(R.id.text_system_message);
        waitFor(() -> message.getText().toString().equals(dashboard.getString(R.string.vend_generated)));
        List<TokenInfoTable> tokens = AppController.GetConsumerTokenListByMeterNumber(METER_NO);
        assertEquals(1, tokens.size());
        assertTrue(tokens.get(0).getTokenString(), tokens.get(0).getTokenString().matches("\\d{20}"));
        return tokens.get(0);
    }

    private static String shownMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Puts the screen into the dashboard's container, as the app's navigation does. */
    private static <T extends Fragment> T show(FragmentActivity dashboard, T fragment) {
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commitNow();
        idle();
        return fragment;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where replies and worker-thread results land) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15);
    }

    private static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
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
}
