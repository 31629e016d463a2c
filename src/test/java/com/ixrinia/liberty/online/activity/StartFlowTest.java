/*
 * Walks the app's launch and sign-in screens against a server stub started for each test,
 * following every screen change by pulling the next started activity and bringing it up with
 * startNext. The stub supplies both the account data and the OTP: tests register a consumer or
 * installer on it and read back the code it sent. Session state kept statically in
 * BaseSessionActivity is reset in setUp, so one test's login does not carry into the next. waitFor
 * idles the main looper between checks and gives up after 15 seconds.
 */
package com.ixrinia.liberty.online.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerProfileFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, from the launcher, against the stand-in server: the user-type choice, the
 * guest's home, consumer and installer registration through the OTP screen to their dashboards,
 * the unsupported-version screen, the choice after the error when the server is down, the way
 * back to the launcher after the last installer account is removed, another app's installer task
 * without a login, and the login form's phone check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private SumoServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new SumoServerStub().start();
        // The API client must point at this test's stub before any activity is built, since the
        // launcher contacts the server as it starts.
        APIClientWorker.setApiUrl(server.apiUrl());
        // The logged-in user, the external-app variables and isAddMore are static, and would
        // otherwise survive from the previous test.
        BaseSessionActivity.clearLoggedInUserInfo(true);
        BaseSessionActivity.clearExternalAppVariables();
        BaseSessionActivity.isAddMore = false;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void launcherWithEmptyDatabaseOffersConsumerInstallerAndGuest() {
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();

        // The choice layout becomes visible only after the start work has run, so it is awaited
        // before the buttons are checked.
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_consumer).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_installer).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_guest).getVisibility());
        // With an empty database no user type has been chosen yet.
        assertEquals(Enums.AppUserType.Unknown, BaseSessionActivity.getAppUserType());
    }

    @Test
    public void consumerRegistersWithMeterNumberAndLandsOnConsumerDashboard() {
        String phone = "447700900123";
        String meterNo = "MTR1002003";
        // Registers the connection on the stub; the phone and meter typed below must match it.
        server.addConsumer(phone, "SP20020030", meterNo, ApiEnums.SupplyType.Electricity, "Asha", "Rao");

        Activity launcher = launcherWithChoice();
        launcher.findViewById(R.id.btn_consumer).performClick();
        Activity login = startNext(launcher, LoginConsumerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText(meterNo);
        login.findViewById(R.id.btn_login).performClick();

        // The OTP is read from the stub's record of what it sent to this phone, so no fixed code
        // is assumed.
        Activity otp = startNext(login, OTPActivitySumo.class);
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(phone));
        otp.findViewById(R.id.btn_verify).performClick();

        Activity dashboard = startNext(otp, OnlineConsumerDashboardActivity.class);
        assertEquals(Enums.AppUserType.RegisteredConsumer, BaseSessionActivity.getAppUserType());
        // The meter number typed at login becomes the default consumer session's meter.
        assertEquals(meterNo, BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterNo);
        assertTrue(!dashboard.isFinishing());
        assertNotNull(dashboard.findViewById(R.id.online_container));
    }

    @Test
    public void phoneThatIsNotThePrimaryConsumerIsTriedAsSecondaryUser() {
        server.addConsumer("447700900123", "SP20020030", "MTR1002003", ApiEnums.SupplyType.Electricity, "Asha", "Rao");

        Activity launcher = launcherWithChoice();
        launcher.findViewById(R.id.btn_consumer).performClick();
        Activity login = startNext(launcher, LoginConsumerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText("447700900999");
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText("MTR1002003");
        login.findViewById(R.id.btn_login).performClick();

        // not the connection's consumer, and no pending secondary-user request for this phone
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        // Compared with Shared's description for the return code, so the test follows the app's
        // wording instead of copying it.
        String shown = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(Shared.getDescriptionByXStatusCode(login, ApiEnums.ReturnCodes.MobileApp_Slave_No_Pending_Request.getValue()), shown);
        // The dialog is the only outcome: no screen is started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void installerLogsInAndLandsOnInstallerDashboard() {
        Activity dashboard = installerDashboard("447700900456");
        assertEquals(Enums.AppUserType.Installer, BaseSessionActivity.getAppUserType());
        assertTrue(!dashboard.isFinishing());
    }

    @Test
    public void launcherOffersItsChoiceAfterTheErrorWhenTheServerIsDown() throws Exception {
        // Closing the stub before launch makes every request from the launcher fail.
        server.close();

        // launcherWithChoice still succeeds, since the choice is shown after the failure.
        Activity launcher = launcherWithChoice();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(launcher.getString(R.string.serverNotResponding), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void removingTheLastInstallerAccountGoesBackToTheLauncher() {
        InstallerDashboardActivity dashboard = (InstallerDashboardActivity) installerDashboard("447700900457");
        NavigationView drawer = dashboard.findViewById(R.id.installer_nav_view);
        // Tapping the drawer header opens the installer profile holding the account list.
        drawer.getHeaderView(0).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.installer_container) instanceof InstallerProfileFragment);
        RecyclerView accounts = dashboard.findViewById(R.id.installer_suppliers_recycler_view);
        // A RecyclerView creates its item views only during layout, so it is measured and laid out
        // at 480 by 800 by hand before its first row is read.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 480, 800);

        // The first row is the only account, the one registered through installerDashboard.
        accounts.getChildAt(0).findViewById(R.id.image_view_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the remove item, as a tap on a shown menu
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_installer_account));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming the removal of the last account sends the app back to the launcher with the
        // user type reset to Unknown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity launcher = startNext(dashboard, PostStartUpActivity.class);
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        assertEquals(Enums.AppUserType.Unknown, BaseSessionActivity.getAppUserType());
    }

    /** From the launcher through the installer login and OTP to the installer dashboard. */
    private Activity installerDashboard(String phone) {
        // The user id and phone typed on the login form below must match this registration.
        server.addInstaller(phone, "inst01", "Ravi Kumar");

        Activity launcher = launcherWithChoice();
        launcher.findViewById(R.id.btn_installer).performClick();
        Activity login = startNext(launcher, LoginInstallerActivitySumo.class);
        ((EditText) login.findViewById(R.id.edit_user_id)).setText("inst01");
        ((EditText) login.findViewById(R.id.edit_password)).setText("Secret#1");
        ((EditText) login.findViewById(R.id.edit_phone_no)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();

        Activity otp = startNext(login, OTPActivitySumo.class);
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.otpSentTo(phone));
        otp.findViewById(R.id.btn_verify).performClick();

        return startNext(otp, InstallerDashboardActivity.class);
    }

    @Test
    public void guestLandsOnTheOfflineConsumerHome() {
        Activity launcher = launcherWithChoice();
        launcher.findViewById(R.id.btn_guest).performClick();

        // The guest path reaches the consumer dashboard without a login, showing the connection
        // home fragment in its container.
        OnlineConsumerDashboardActivity home = (OnlineConsumerDashboardActivity) startNext(launcher, OnlineConsumerDashboardActivity.class);
        assertEquals(Enums.AppUserType.OfflineConsumer, BaseSessionActivity.getAppUserType());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsumerConnectionHomeFragment);
    }

    @Test
    public void versionTheServerDoesNotSupportLeadsToVersionScreen() {
        // The stub reports versions 99.0 and 99.9, which the app's own version does not meet, so
        // the launcher must go to the version screen.
        server.setAppVersions("99.0", "99.9");

        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();

        Activity versionScreen = startNext(launcher, AppVersionActivitySumo.class);
        String message = ((TextView) versionScreen.findViewById(R.id.text_app_version_message)).getText().toString();
        assertTrue(message, message.contains("no longer supported"));
        // The user-type choice stays hidden once the version screen is taken.
        assertEquals(View.GONE, launcher.findViewById(R.id.layout_user_type).getVisibility());
    }

    @Test
    public void installerTaskFromAnotherAppWithoutLoginShowsWarningAndCancels() {
        // Built as another app would send it: a task and a meter number but no logged-in user,
        // since setUp cleared the session.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), InstallerDashboardActivity.class);
        call.putExtra("TASK", 3);
        call.putExtra("METER_NO", "MTR1002003");
        Activity dashboard = Robolectric.buildActivity(InstallerDashboardActivity.class, call).setup().get();

        // The dashboard reacts during setup, so the warning start and the cancelled result are
        // checked without waiting.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WarningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dashboard).getResultCode());

        Activity warning = Robolectric.buildActivity(WarningActivity.class, next).setup().get();
        String shown = ((TextView) warning.findViewById(R.id.text_warning_message)).getText().toString();
        assertTrue(shown, shown.startsWith("You need to be logged in"));
        // Leaving the warning also ends with RESULT_CANCELED, so the caller sees a cancel from
        // both screens.
        warning.onBackPressed();
        assertTrue(warning.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(warning).getResultCode());
    }

    @Test
    public void emptyPhoneNumberOnLoginIsRefusedWithItsMessage() {
        // Only the meter number is filled; the phone field stays empty.
        Activity login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_meter_no)).setText("MTR1002003");

        login.findViewById(R.id.btn_login).performClick();
        // One idle runs the queued work, which is enough for the toast; nothing else is awaited,
        // because no screen should start.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.error_invalid_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /**
     * For tests that click one of the user-type buttons, which exist only once the choice is
     * visible.
     */
    private Activity launcherWithChoice() {
        Activity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.layout_user_type).getVisibility() == View.VISIBLE);
        return launcher;
    }

    /**
     * Waits (running the main looper, where the server replies are handled) until the activity
     * starts the next screen, checks it is the expected one and brings it up.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // The one-element array lets the lambda hand back the intent; each call removes the entry
        // it returns, so the first start after the last pull is the one checked.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // A mismatch fails here and names the class the app actually started.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /**
     * Idles the main looper before each check and sleeps 20 ms between checks; past the 15-second
     * deadline it throws, and an interrupt is also turned into an AssertionError, so callers need
     * no throws clause.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
