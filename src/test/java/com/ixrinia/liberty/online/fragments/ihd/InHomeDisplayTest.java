/*
 * Drives the consumer app end to end under Robolectric. Each test registers a consumer through the
 * launcher, login and OTP screens against the SumoServerStub started in setUp. It then works the
 * in-home display, the dashboard's connection card or the enter-token screen against a BLE DLMS
 * meter that the app must first find by scanning. setUp resets static Bluetooth scan state held by
 * the communication classes. Every screen is reached through helpers that run the paused main
 * looper. waitForMeter also keeps the meter advertising and gives its thread time to answer, and
 * most meter exchanges end with a dialog that clickOk dismisses.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.stubs.device.BleMeterStandIn;
import com.ixrinia.liberty.online.stubs.device.DlmsMeterStandIn;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-home display of a registered electricity consumer against its BLE DLMS meter (the
 * stand-in, found by its advertisement and authenticated with the key the server issued): the
 * drawer's "In-home display", its refresh and tabs, acknowledging an alert and connecting an armed
 * supply.
 */
@RunWith(RobolectricTestRunner.class)
public class InHomeDisplayTest {

    /**
     * PHONE and METER_NO tie the server's consumer record to the login form and to the advertised
     * meter. ADDRESS is shared by the advertiser and the DLMS meter, so the device the scan finds
     * is the one that answers.
     */
    private static final String PHONE = "447700900777";
    private static final String METER_NO = "MTR5006007";
    private static final String ADDRESS = "AA:BB:CC:00:00:51";

    /**
     * Created fresh in setUp for each test; tearDown stops the meter and closes the server.
     */
    private SumoServerStub server;
    private BleMeterStandIn advertiser;
    private DlmsMeterStandIn meter;

    @Before
    public void setUp() throws Exception {
        // The server is started before its URL is handed to APIClientWorker, so the app's API
        // calls during the test go to it.
        server = new SumoServerStub().start();
        APIClientWorker.setApiUrl(server.apiUrl());
        SumoServerStub.Consumer consumer = server.addConsumer(PHONE, "SP50060070", METER_NO, ApiEnums.SupplyType.Electricity, "Lena", "Ortiz");
        // These fields are static, so without this reset a device list, counter or adapter left by
        // an earlier test could carry into this one.
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants no runtime permission by default. Granting the Bluetooth and location
        // permissions and enabling GPS and the adapter keeps the app from stopping at a permission
        // or enable request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The advertiser only makes the meter visible to the app's scan. The DlmsMeterStandIn at
        // the same address answers the connection, starting from a balance of 4_250_000, which the
        // refresh test expects to read as 42.5.
        advertiser = new BleMeterStandIn(ADDRESS, METER_NO, METER_NO, false);
        meter = new DlmsMeterStandIn(ADDRESS, consumer.meter, 4_250_000);
    }

    @After
    public void tearDown() throws Exception {
        meter.stop();
        server.close();
    }

    @Test
    public void refreshShowsWhatTheMeterHoldsOnEveryTab() {
        // Records one token the meter accepted a day earlier (86_400_000 ms), worth 1_000_000.
        // This gives the UTRN history on tab 2 exactly one row, shown as £ 10.0, the same
        // 100_000-per-pound scale as the balance.
        meter.acceptedEarlier("11112222333344445555", 1_000_000, System.currentTimeMillis() - 86_400_000L);
        FragmentActivity dashboard = registeredConsumerDashboard();
        DashboardIHDFragment ihd = refreshedInHomeDisplay(dashboard);

        // The first argument is the assertion message, so a failure prints the text actually
        // shown.
        assertTrue(text(tab(ihd, 1), R.id.tv_balance), text(tab(ihd, 1), R.id.tv_balance).contains("42.5"));
        // The last-updated label must not contain "null", which shows that a reading time was
        // filled in from the meter.
        assertTrue(text(tab(ihd, 1), R.id.label_last_updated_on_acc), !text(tab(ihd, 1), R.id.label_last_updated_on_acc).contains("null"));
        // The last three tabs are counted from the end (count - 3, - 2, - 1), so these checks hold
        // however many tabs come before them. They show the meter number, a voltage containing
        // 240, and the closed supply switch.
        assertEquals(METER_NO, text(tab(ihd, tabCount(ihd) - 3), R.id.tv_meter_s_no));
        assertTrue(text(tab(ihd, tabCount(ihd) - 2), R.id.v1_value), text(tab(ihd, tabCount(ihd) - 2), R.id.v1_value).contains("240"));
        assertEquals("Closed (Supply on)", text(tab(ihd, tabCount(ihd) - 1), R.id.tv_switch_status));
        // list() lays the RecyclerView out first; without a layout pass it has no child views and
        // getChildAt returns null.
        RecyclerView history = list(tab(ihd, 2).findViewById(R.id.utrn_history_recycler_view));
        assertEquals(1, history.getAdapter().getItemCount());
        // Whitespace is stripped so that any grouping of the digits on screen does not affect the
        // comparison.
        assertEquals("11112222333344445555", text(history.getChildAt(0), R.id.tv_utrn).replaceAll("\\s", ""));
        assertEquals("£ 10.0", text(history.getChildAt(0), R.id.tv_utrn_amount));
        // Tab 3 must show the ABC code the meter object reports.
        assertEquals(meter.abc(), text(tab(ihd, 3), R.id.tv_abc_utrn).replaceAll("\\s", ""));

        ((NavigationView) dashboard.findViewById(R.id.online_nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // The home drawer item brings back the connection list. Tapping the card header then
        // replaces it with the meter's home screen, which the next wait checks.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        connectionList(dashboard).getChildAt(0).findViewById(R.id.rl_connection_header).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerHomeElectricityFragment);
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        // the meter's tab shows the IHD user the balance and the estimated-days card
        idle();
        // isShown is true only when the view and all its ancestors are visible. This checks that
        // the balance and the account card are really on screen, not just present.
        View details = ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) home.getView().findViewById(R.id.home_pager)).getAdapter()).getItem(0).getView();
        assertTrue(details.findViewById(R.id.tvBalance).isShown() && details.findViewById(R.id.rl_account).isShown());
        ((TabLayout) home.getView().findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        // Selecting tab 1 and idling lets the pager switch to the usage page before it is read.
        idle();
        View usage = ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) home.getView().findViewById(R.id.home_pager)).getAdapter()).getItem(1).getView();
        // The usage page reports 4.20 kWh and £ 0.63 for today, both taken from what the meter
        // object holds.
        assertEquals("4.20 kWh", text(usage, R.id.today_consumption));
        assertEquals("£ 0.63", text(usage, R.id.today_cost));
    }

    @Test
    public void acknowledgedAlertLeavesTheMeterAndTheAlertsTab() {
        // One event raised on the meter gives the alerts tab exactly one row after refresh.
        meter.raiseEvent(15);
        FragmentActivity dashboard = registeredConsumerDashboard();
        DashboardIHDFragment ihd = refreshedInHomeDisplay(dashboard);
        RecyclerView alerts = alertList(ihd);
        assertEquals(1, alerts.getAdapter().getItemCount());

        // The alert's action asks for confirmation first. After the first OK, the wait needs both
        // the meter's event list to be empty and a second dialog with a visible OK button, which
        // is then dismissed.
        alerts.getChildAt(0).findViewById(R.id.link_event_action).performClick();
        clickOk();
        waitForMeter(() -> meter.getEvents().isEmpty() && latestDialogShowing());
        clickOk();

        // The display is rebuilt after the acknowledgement. The assertion requires a new fragment
        // instance, whose alert list must be missing or empty, with the no-alerts text on tab 0.
        DashboardIHDFragment after = (DashboardIHDFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(after != ihd);
        RecyclerView left = alertList(after);
        assertTrue(left.getAdapter() == null || left.getAdapter().getItemCount() == 0);
        assertEquals(dashboard.getString(R.string.no_alerts), text(tab(after, 0), R.id.text_alert_info));
    }

    @Test
    public void connectSupplyClosesTheArmedSwitch() {
        // An armed supply makes the only alert a connect-supply action, whose label is checked
        // below.
        meter.armSupply();
        FragmentActivity dashboard = registeredConsumerDashboard();
        DashboardIHDFragment ihd = refreshedInHomeDisplay(dashboard);
        RecyclerView alerts = alertList(ihd);
        TextView action = alerts.getChildAt(0).findViewById(R.id.link_event_action);
        assertEquals(dashboard.getString(R.string.label_connect_supply), action.getText().toString());
        // Concatenating the label twice and comparing it with both buttons' texts checks in one
        // assertion that the balance tab and the second-to-last tab both carry a connect-supply
        // button with the same label.
        assertEquals(action.getText().toString() + action.getText(), text(tab(ihd, 1), R.id.btn_connect_supply) + text(tab(ihd, tabCount(ihd) - 2), R.id.btn_connect_supply));

        action.performClick();
        clickOk();
        // The wait ends only when the meter reports its supply connected and a result dialog with
        // an OK button is up.
        waitForMeter(() -> meter.isSupplyConnected() && latestDialogShowing());
        clickOk();

        // Closing the switch also clears the arming event from the meter.
        assertTrue(meter.getEvents().isEmpty());
    }

    @Test
    public void connectMeterOnTheDashboardShowsTheMeterBalance() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        RecyclerView list = connectionList(dashboard);
        // Before the meter is connected, the card keeps its balance row GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rl_balance).getVisibility());

        // Connect device scans for and reads the meter. The result dialog is awaited through
        // waitForMeter, because the advertiser must keep advertising while the app scans.
        list.getChildAt(0).findViewById(R.id.btn_connect_device).performClick();
        waitForMeter(() -> latestDialogShowing());
        clickOk();

        // The list is fetched and laid out again so the child reflects the card as rebound after
        // the read.
        View card = connectionList(dashboard).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_balance).getVisibility());
        // The balance comes from the meter's 4_250_000, shown as containing 42.5.
        assertTrue(text(card, R.id.tvBalance), text(card, R.id.tvBalance).contains("42.5"));
    }

    @Test
    public void abcCodeReadByConnectMeterIsListedInQuickMeterReadingAndSynced() {
        FragmentActivity dashboard = registeredConsumerDashboard();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        // Reading the meter through the card stores its ABC code as a meter reading for the active
        // registration. The wait below expects it to be the first reading, get(0), once synced.
        connectionList(dashboard).getChildAt(0).findViewById(R.id.btn_connect_device).performClick();
        waitForMeter(() -> latestDialogShowing());
        clickOk();
        // the dashboard's sync after the read delivers the code to the server
        waitFor(() -> Enums.SyncStatus.Sync.toString().equals(AppController.GetMeterReadings(AppController.GetActiveAppRegistrationID()).get(0).getSyncStatus()));

        ((NavigationView) dashboard.findViewById(R.id.online_nav_view)).getMenu().performIdentifierAction(R.id.nav_abc, 0);
        // The quick meter reading screen must list that one reading, with the code compared after
        // whitespace is stripped.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerQuickMeterReadingFragment);
        RecyclerView readings = list(dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView().findViewById(R.id.meter_reading_recycler_view));
        assertEquals(1, readings.getAdapter().getItemCount());
        assertEquals(meter.abc(), text(readings.getChildAt(0), R.id.text_abc_token).replaceAll("\\s", ""));
    }

    @Test
    public void typedTokenRaisesTheMeterBalanceAndIsRefusedWhenTypedAgain() {
        // The server issues a vend token worth 25 for the consumer's service point and returns the
        // token string that is typed below.
        String token = server.addLibertyVend("SP50060070", "25", "0");
        FragmentActivity dashboard = registeredConsumerDashboard();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerDashboardElectricityFragment);
        // enterTokenScreen waits until the header reads no_pending_token. The later header check
        // starting with "1 " can then only match after the typed token is added.
        connectionList(dashboard).getChildAt(0).findViewById(R.id.btn_enter_token).performClick();
        View screen = enterTokenScreen(dashboard);
        ((EditText) screen.findViewById(R.id.input_vend)).setText(token);
        screen.findViewById(R.id.btn_add_vend).performClick();
        waitFor(() -> ((TextView) screen.findViewById(R.id.header_vend_list)).getText().toString().startsWith("1 "));

        RecyclerView tokens = list(screen.findViewById(R.id.vend_recycler_view));
        tokens.getChildAt(0).findViewById(R.id.btn_token_send).performClick();
        // 4_250_000 + 25 × 100_000 = 6_750_000. The wait needs the meter to hold exactly that and
        // the result dialog to be up.
        waitForMeter(() -> meter.getBalance() == 6_750_000 && latestDialogShowing());
        clickOk();

        ((EditText) screen.findViewById(R.id.input_vend)).setText(token);
        // Adding the same token again must raise the duplicateEntry dialog. The balance assertion
        // after it shows the token was not sent a second time.
        screen.findViewById(R.id.btn_add_vend).performClick();
        waitFor(() -> latestDialogShowing() && dashboard.getString(R.string.duplicateEntry).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(6_750_000, meter.getBalance());
    }

    // ---- helpers ----

    /** Opens "In-home display" from the drawer, taps refresh and returns the dashboard rebuilt from the meter's reading. */
    private DashboardIHDFragment refreshedInHomeDisplay(FragmentActivity dashboard) {
        NavigationView drawer = dashboard.findViewById(R.id.online_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_ihd, 0);
        idle();
        // The first fragment is kept so the wait can tell when refresh has replaced it with one
        // built from the new reading. The method returns that replacement.
        Fragment first = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        assertTrue(String.valueOf(first), first instanceof DashboardIHDFragment);
        first.getView().findViewById(R.id.button_detail_refresh).performClick();
        // Waiting only for a new fragment could stop before the reading finishes. The dialog
        // condition makes sure clickOk has a button to press.
        waitForMeter(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) != first
                && latestDialogShowing());
        clickOk();
        return (DashboardIHDFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
    }

    /** The "Enter token" screen, once it has loaded its pending tokens. */
    private static View enterTokenScreen(FragmentActivity dashboard) {
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container) instanceof ConsumerEnterTokenFragment);
        View screen = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container).getView();
        // The header holds no_pending_token only once loading has finished, so callers never see a
        // header written before the stored tokens were read.
        waitFor(() -> ((TextView) screen.findViewById(R.id.header_vend_list)).getText().toString().equals(dashboard.getString(R.string.no_pending_token)));
        return screen;
    }

    /**
     * Looks up the current fragment on each call, so after a card or screen is rebuilt callers get
     * the new list.
     */
    private static RecyclerView connectionList(FragmentActivity dashboard) {
        Fragment connections = dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
        return list(connections.getView().findViewById(R.id.connection_recycler_view));
    }

    /**
     * A fixed 480 × 800 measure and layout makes the RecyclerView create views for the rows that
     * fit. The same list is returned so calls can be chained.
     */
    private static RecyclerView list(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Alerts live on tab 0, and tab() selects it before the page is read.
     */
    private static RecyclerView alertList(DashboardIHDFragment ihd) {
        return list(tab(ihd, 0).findViewById(R.id.event_recycler_view));
    }

    /**
     * Used to address the last tabs relative to the end.
     */
    private static int tabCount(DashboardIHDFragment ihd) {
        return ((TabLayout) ihd.getView().findViewById(R.id.ihd_tab)).getTabCount();
    }

    /** Taps the tab and returns its screen. */
    private static View tab(DashboardIHDFragment ihd, int index) {
        ((TabLayout) ihd.getView().findViewById(R.id.ihd_tab)).getTabAt(index).select();
        // Idling after the tab is selected lets the pager bring up that page's view before getView
        // is called.
        idle();
        ViewPager pager = ihd.getView().findViewById(R.id.ihd_pager);
        // The page fragment is taken from the pager's adapter at the same index as the tab.
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return page.getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A dialog counts as ready only while it shows a visible button1. A wait therefore never stops
     * on a dialog that clickOk cannot dismiss.
     */
    private static boolean latestDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(android.R.id.button1) != null
                && d.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE;
    }

    /**
     * Presses the latest dialog's button1, then idles so its click handler and anything it posts
     * run before the test continues.
     */
    private static void clickOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Registers the electricity consumer and returns the consumer dashboard it lands on. */
    private FragmentActivity registeredConsumerDashboard() {
        // Clears any logged-in user left by an earlier test. The wait below then confirms the
        // launcher shows the user-type choice.
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        launcher.findViewById(R.id.btn_consumer).performClick();
        Activity login = startNext(launcher, LoginConsumerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText(METER_NO);
        login.findViewById(R.id.btn_login).performClick();
        // Each screen starts the next by intent, and startNext builds that next activity itself.
        Activity otp = startNext(login, OTPActivitySumo.class);
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(PHONE));
        otp.findViewById(R.id.btn_verify).performClick();
        return startNext(otp, OnlineConsumerDashboardActivity.class);
    }

    /**
     * Robolectric records started intents without launching them. This waits for the intent,
     * asserts its target class and then builds and sets up that activity with it.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /**
     * Runs everything already due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, while the meter keeps advertising (the app scans for it first) and talks over its own thread. */
    private void waitForMeter(BooleanSupplier condition) {
        // Allows 60 s rather than waitFor's 15 s, because the exchange starts with a scan. The
        // condition is checked before the first round, so an already true condition returns at
        // once.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            advertiser.advertise();
            // Advertising again each round keeps the meter findable. Advancing the looper clock
            // 100 ms fires delayed posts, such as scan timeouts, and the real 20 ms sleep gives
            // the meter's own thread time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; meter traffic: " + meter.getTraffic());
            }
            sleep();
        }
    }

    /** Runs the main looper (where replies and worker-thread results land) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Unlike waitForMeter, each round advances the looper before the check, so at least 100 ms
        // of looper time always passes before returning.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            sleep();
        }
    }

    /**
     * A real-time pause between rounds; an interrupt is turned into an AssertionError so the test
     * fails.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
