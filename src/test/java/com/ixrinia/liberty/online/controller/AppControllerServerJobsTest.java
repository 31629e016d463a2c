/*
 * Runs the app's server jobs through AppController against a fresh SumoServerStub per test, with
 * APIClientWorker pointed at the stub's URL. setUp registers one consumer and clears the
 * OTPActivitySumo statics and the app user. This matters because the login helpers wait on those
 * statics and read the session that OTP verification stores. A typical flow is requestConsumerOtp,
 * which fills registerMobileUserResponse and appUserDTO, then verifyConsumerOtp with the OTP the
 * server recorded, then waits for a positive active registration ID, and only then makes the job
 * call under test. Each job reports through an IAnonymousCallback that sets an AtomicReference,
 * and await pumps the main looper until that reference is set. Screen changes are read from a
 * shadow's next started activity and user-visible failures from the latest AlertDialog.
 */
package com.ixrinia.liberty.online.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The server jobs of the app, each driven through AppController as its screen calls it, against
 * the server stand-in (stubs: SumoServerStub) that the app's one URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControllerServerJobsTest {

    /**
     * Registered with the server in setUp together with SERVICE_POINT and METER, and used to fetch
     * the OTP the server sent.
     */
    private static final String PHONE = "9876543210";
    private static final String SERVICE_POINT = "SP1001";
    private static final String METER = "MTR1001";
    /**
     * Only tests that call addInstaller register this phone number.
     */
    private static final String INSTALLER_PHONE = "9876500000";

    private SumoServerStub server;

    @Before
    public void setUp() throws IOException {
        // A new server per test, so records such as vend and refund history start empty; tearDown
        // closes it.
        server = new SumoServerStub().start();
        server.addConsumer(PHONE, SERVICE_POINT, METER, ApiEnums.SupplyType.Electricity, "Asha", "Rao");
        // Every AppController request in this class goes to this URL, and the stored session is
        // expected to keep it as well.
        APIClientWorker.setApiUrl(server.apiUrl());
        // The login steps wait for these statics to become non-null, so values left over from an
        // earlier test would end the waits too early.
        OTPActivitySumo.registerMobileUserResponse = null;
        OTPActivitySumo.appUserDTO = null;
        AppController.ResetAppUser(true);
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    @Test
    public void consumerRegistrationAndOtpVerificationStoreTheSession() {
        requestConsumerOtp();
        // The registration reply lists the consumer's service point as its first entry.
        assertEquals(SERVICE_POINT, OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo.get(0).getServicePointNo());

        // The server records the OTP it sent for each phone, so the test can type the right one.
        Activity otpScreen = verifyConsumerOtp(server.otpSentTo(PHONE));
        // A positive active registration ID means OTP verification has stored a session.
        await("stored session", () -> AppController.GetActiveAppRegistrationID() > 0);

        // On success the OTP screen opens the consumer dashboard.
        assertEquals(OnlineConsumerDashboardActivity.class.getName(), nextScreen(otpScreen));
        ConsumerAppDTO session = AppController.GetAppUser().getDefaultConsumerSession();
        assertEquals(AppController.GetActiveAppRegistrationID(), session.appRegistrationId);
        assertEquals(SERVICE_POINT, session.servicePointNumber);
        assertEquals(METER, session.meterNo);
        assertEquals(PHONE, session.phoneNo);
        assertEquals(server.apiUrl(), session.apiUrl);
        // The session password is only checked for presence.
        assertNotNull(session.crypticSessionPassword);
    }

    @Test
    public void wrongOtpIsReportedAsMismatchAndStoresNoSession() {
        requestConsumerOtp();
        // Every digit of the real OTP is shifted by one, so this OTP has the correct length but is
        // wrong.
        String wrong = otherThan(server.otpSentTo(PHONE));

        Activity otpScreen = verifyConsumerOtp(wrong);
        await("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(otpScreen.getString(R.string.error_otp_mismatch), shadowOf(alert).getMessage().toString());
        // 0 as the active registration ID means no session was stored.
        assertEquals(0, AppController.GetActiveAppRegistrationID());
        // On a mismatch the OTP screen opens no further screen.
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
    }

    @Test
    public void appStatusCheckAtLaunchStoresTheServersVersionVerdict() {
        server.setAppVersions("1.0", "1.2");
        loginConsumer();

        AtomicReference<AppStatusCallback> status = new AtomicReference<>();
        // The callback receives the server's check response together with the minimum and latest
        // versions the stub was given.
        AppController.CheckAppStatusAtLaunch(screen(), null, callback(status));
        await("status callback", () -> status.get() != null);

        assertTrue(status.get().checkResponse);
        assertEquals("1.0", status.get().minAppVersion);
        assertEquals("1.2", status.get().maxAppVersion);
        // App version 1.0 is below the latest 1.2: an optional upgrade, stored for later launches.
        assertEquals(ApiEnums.ReturnCodes.MobileApp_Optional_Upgrade_New_Version.getValue(),
                DBHelper.GetAppSettings().getAppStatus());
    }

    @Test
    public void registeredVendYieldsItsTokenOncePaid() throws IOException {
        ConsumerAppDTO session = loginConsumer();
        // Registers a vend of 250 with the session's first payment gateway.
        RegisterVendResponse registered = registerVend(session, 250);
        assertEquals(ApiEnums.ReturnCodes.Success, registered.getReturnCode());

        MobileAppVendResponse beforePayment = getNewVend(session, registered);
        // Before payment the server asks for a payment enquiry rather than issuing a token.
        assertEquals(ApiEnums.ReturnCodes.Payment_Enquiry_Required, beforePayment.getReturnCode());

        // The gateway's return page reports the payment as a success.
        assertTrue(payAtGateway(registered).contains("> : Success <"));
        // The same vend request, now made after payment.
        MobileAppVendResponse vend = getNewVend(session, registered);

        assertEquals(ApiEnums.ReturnCodes.Success, vend.getReturnCode());
        assertEquals(ApiEnums.MobileAppVendJobState.Success, vend.Status);
        assertEquals(registered.getTransactionInfo().getMerchantTransId(), vend.MerchantTransId);
        // The issued token is 20 digits long.
        assertTrue(vend.VendResponse.UtrnCode.matches("\\d{20}"));
        assertEquals(METER, vend.VendResponse.MeterNo);
        // The credit equals the 250 that was registered.
        assertEquals(250.0, vend.VendResponse.MeterCreditAmount, 0.001);
    }

    @Test
    public void vendingHistoryListsTheIssuedToken() throws IOException {
        ConsumerAppDTO session = loginConsumer();
        RegisterVendResponse registered = registerVend(session, 100);
        payAtGateway(registered);
        // One paid vend, so the fresh server's history should hold exactly this one.
        MobileAppVendResponse vend = getNewVend(session, registered);

        // as the token screens build it: the session is the active user's
        AppVendingHistoryRequest request = new AppVendingHistoryRequest();
        // The session keeps the supply type as the enum constant's name.
        request.SupplyType = ApiEnums.SupplyType.valueOf(session.supplyType);
        request.ServicePointNo = session.servicePointNumber;
        AtomicReference<AppVendHistoryResponse> history = new AtomicReference<>();
        AppController.GetConsumerVendingHistory(screen(), request, callback(history), null, false);
        await("vending history", () -> history.get() != null);

        // Exactly one record, because this test's server has issued only the vend above.
        assertEquals(1, history.get().TotalRecords);
        assertEquals(vend.VendResponse.UtrnCode, history.get().VendHistoryLogs[0].UtrnCode);
        assertEquals(vend.VendResponse.TransactionID, history.get().VendHistoryLogs[0].TransactionID);
    }

    @Test
    public void refundOfACodeReachesTheServerAndIsListedInTheRefundHistory() {
        ConsumerAppDTO session = loginConsumer();
        // the refund screen's request: the session is the active user's
        AppRefundCodeRequest refund = new AppRefundCodeRequest();
        refund.ServicePointNo = session.servicePointNumber;
        refund.MeterNo = session.meterNo;
        refund.SupplyType = ApiEnums.SupplyType.Electricity;
        refund.PaymentMode = ApiEnums.TransactionPaymentMode.Cash;
        // A 20-digit code shaped like an issued token.
        refund.UtrnCode = "12345678901234567890";
        AtomicReference<RefundCodeResponse> refunded = new AtomicReference<>();
        // The trailing false marks a user-started request, as in the failure test below; the reply
        // arrives through the callback.
        AppController.ProcessAndPayRefundCode(screen(), refund, callback(refunded), null, false);
        await("refund", () -> refunded.get() != null);
        assertEquals(ApiEnums.ReturnCodes.Success, refunded.get().getReturnCode());

        AppTransHistoryRequest history = new AppTransHistoryRequest();
        history.ServicePointNo = session.servicePointNumber;
        history.SupplyType = ApiEnums.SupplyType.Electricity;
        AtomicReference<RefundCodeHistoryResponse> listed = new AtomicReference<>();
        // Fetched as a background request (true); on success it reports through the callback just
        // as a user-started one does.
        AppController.GetRefundTokenHistory(screen(), history, callback(listed), null, true);
        await("refund history", () -> listed.get() != null);
        assertEquals("12345678901234567890", listed.get().RefundCodeLogs.get(0).UtrnCode);
        // The listed entry refers to the same transaction the refund reply returned.
        assertEquals(refunded.get().RefundCodeLog.TransactionID, listed.get().RefundCodeLogs.get(0).TransactionID);
    }

    @Test
    public void aBackgroundRequestFailsSilentlyAndAUserStartedOneShowsItsFailure() throws IOException {
        ConsumerAppDTO session = loginConsumer();
        AppTransHistoryRequest history = new AppTransHistoryRequest();
        history.ServicePointNo = session.servicePointNumber;
        history.SupplyType = ApiEnums.SupplyType.Electricity;
        // With the server closed, both requests below fail to get an answer.
        server.close();

        AtomicReference<Boolean> failed = new AtomicReference<>();
        // No success callback, a failure callback and true: a background request, which must call
        // the failure callback without showing an alert.
        AppController.GetRefundTokenHistory(screen(), history, null, () -> failed.set(true), true);
        await("background failure", () -> failed.get() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clears the flag so the second wait can only be ended by the second request.
        failed.set(null);
        Activity userScreen = screen();
        // The same request marked as user-started (false): it must also show the
        // serverNotResponding alert.
        AppController.GetRefundTokenHistory(userScreen, history, null, () -> failed.set(true), false);
        await("user-started failure", () -> failed.get() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(userScreen.getString(R.string.serverNotResponding), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void meterResetTokenRequestReachesTheServer() {
        // The installer has to be known to the server before loginInstaller asks it for an OTP.
        server.addInstaller(INSTALLER_PHONE, "INST01", "Ravi Kumar");
        loginInstaller();
        // the meter reset screen's request: the session is the active installer's
        AppMeterResetRequest reset = new AppMeterResetRequest();
        reset.SupplyType = ApiEnums.SupplyType.Electricity;
        reset.MeterNo = METER;
        AtomicReference<MeterResetResponse> issued = new AtomicReference<>();
        // The reset request names the supply type and the meter; the installer session supplies
        // the rest.
        AppController.GetNewMeterResetToken(screen(), reset, callback(issued), null, false);
        await("meter reset token", () -> issued.get() != null);

        assertEquals(ApiEnums.ReturnCodes.Success, issued.get().getReturnCode());
        assertEquals(METER, issued.get().Response.MeterNo);
        // The reset token is 20 digits, like a vend token.
        assertTrue(issued.get().Response.UtrnCode.matches("\\d{20}"));
    }

    @Test
    public void installerSubmitsAnInstallationJobAndReadsItBack() {
        server.addInstaller(INSTALLER_PHONE, "INST01", "Ravi Kumar");
        // The server returns the new job's ID, which the search and the read-back below are
        // checked against.
        long jobId = server.addInstallationJob("SP2001", "MTR2001", ApiEnums.SupplyType.Electricity, "Meera", "Iyer");
        long regId = loginInstaller();

        AppInstallationHistoryRequest search = new AppInstallationHistoryRequest();
        // The search combines the installer's registration ID, the phone number and the job's
        // service point.
        search.setAppRegistrationID(regId);
        search.setPhoneNo(INSTALLER_PHONE);
        search.setServicePointNo("SP2001");
        AtomicReference<AppInstallationHistoryResponse> found = new AtomicReference<>();
        AppController.GetInstallationJob(screen(), search, callback(found), null);
        await("installation jobs", () -> found.get() != null);
        InstallationJob job = found.get().getInstallationList().get(0);
        // The cast makes the comparison a long-to-long one.
        assertEquals(jobId, (long) job.JobID);
        // A new job starts as Pending.
        assertEquals(ApiEnums.JobWorkflowStatus.Pending, job.Status);

        // The fetched job object itself is edited and sent back whole.
        job.HouseNo = "12B";
        job.Remarks = "Meter fitted in the porch";
        AtomicReference<ApiEnums.ReturnCodes> submitted = new AtomicReference<>();
        AppController.ModifyInstallationJob(screen(), job, callback(submitted), false,
                DataEnums.WANAntennaType.InternalAntenna);
        await("job submission", () -> submitted.get() != null);
        assertEquals(ApiEnums.ReturnCodes.Success, submitted.get());

        MobileAppJobIDRequest byId = new MobileAppJobIDRequest();
        byId.setPhoneNo(INSTALLER_PHONE);
        byId.setJobID(jobId);
        AtomicReference<AppInstallationJobResponse> readBack = new AtomicReference<>();
        AppController.GetInstallationJobInfo(screen(), byId, callback(readBack));
        await("job read back", () -> readBack.get() != null);

        InstallationJob stored = readBack.get().InstallationJob;
        // Submission moves the job to Submitted and keeps the edited fields along with the meter
        // number it was created with.
        assertEquals(ApiEnums.JobWorkflowStatus.Submitted, stored.Status);
        assertEquals("12B", stored.HouseNo);
        assertEquals("Meter fitted in the porch", stored.Remarks);
        assertEquals("MTR2001", stored.MeterNo);
    }

    // region the screens' steps

    /** A screen hosting the call; each step of a flow runs on a screen of its own, as in the app. */
    private static Activity screen() {
        // Each call gets a new set-up activity, so shadowOf(...).getNextStartedActivity() shows
        // only what that step started.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Login screen: phone and service point go to the server, which sends an OTP. */
    private Activity requestConsumerOtp() {
        Activity login = screen();
        ConsumerLoginDTO dto = new ConsumerLoginDTO();
        dto.mobileNo = PHONE;
        dto.servicePointNo = SERVICE_POINT;
        dto.supplyType = ApiEnums.SupplyType.Electricity;
        // The reply sets OTPActivitySumo.registerMobileUserResponse, which the wait below watches.
        AppController.LoginConsumer(login, dto, null);
        await("OTP request", () -> OTPActivitySumo.registerMobileUserResponse != null);
        // A successful OTP request moves on to the OTP screen.
        assertEquals(OTPActivitySumo.class.getName(), nextScreen(login));
        return login;
    }

    /** OTP screen: the OTP the user typed goes back to the server. */
    private Activity verifyConsumerOtp(String otp) {
        Activity otpScreen = screen();
        // The DTO the login step left behind; the OTP is set on it in place before verification.
        AppUserDTO user = OTPActivitySumo.appUserDTO;
        user.otp = otp;
        // The registration reply from the login step is passed back together with the user.
        AppController.VerifyOTPConsumer(otpScreen, user, OTPActivitySumo.registerMobileUserResponse);
        return otpScreen;
    }

    /**
     * Logs the consumer in with the correct OTP and returns the default consumer session stored
     * for it.
     */
    private ConsumerAppDTO loginConsumer() {
        requestConsumerOtp();
        verifyConsumerOtp(server.otpSentTo(PHONE));
        await("consumer session", () -> AppController.GetActiveAppRegistrationID() > 0);
        return AppController.GetAppUser().getDefaultConsumerSession();
    }

    /**
     * The installer version of the login and OTP flow; it returns the active registration ID and
     * checks that the installer dashboard opens.
     */
    private long loginInstaller() {
        InstallerLoginDTO dto = new InstallerLoginDTO();
        dto.mobileNo = INSTALLER_PHONE;
        dto.userId = "INST01";
        Activity login = screen();
        AppController.LoginInstaller(login, dto);
        await("installer OTP request", () -> OTPActivitySumo.registerMobileUserResponse != null);
        assertEquals(OTPActivitySumo.class.getName(), nextScreen(login));
        AppUserDTO user = OTPActivitySumo.appUserDTO;
        user.otp = server.otpSentTo(INSTALLER_PHONE);
        Activity otpScreen = screen();
        AppController.VerifyOTPInstaller(otpScreen, user, OTPActivitySumo.registerMobileUserResponse);
        await("installer session", () -> AppController.GetActiveAppRegistrationID() > 0);
        assertEquals(InstallerDashboardActivity.class.getName(), nextScreen(otpScreen));
        return AppController.GetActiveAppRegistrationID();
    }

    /** Payment options screen: registers the vend with the session's first payment gateway. */
    private RegisterVendResponse registerVend(ConsumerAppDTO session, double amount) {
        // The session holds its gateways as a JSON array; the first one is used, so an empty array
        // fails here.
        PaymentGatewayInfo[] gateways = new Gson().fromJson(session.paymentGatewayDetails, PaymentGatewayInfo[].class);
        RegisterVendRequest request = new RegisterVendRequest();
        request.setAppRegistrationID(session.appRegistrationId);
        request.setPhoneNo(session.phoneNo);
        request.setServicePointNo(session.servicePointNumber);
        request.setMeterNo(session.meterNo);
        request.setSupplyType(ApiEnums.SupplyType.valueOf(session.supplyType));
        request.setVendAmount(amount);
        request.setPaymentGatewayId(gateways[0].getPaymentGatewayId());
        AtomicReference<RegisterVendResponse> reply = new AtomicReference<>();
        // The same reference serves both callbacks, so whichever one fires ends the wait.
        AppController.RegisterVendRequest(screen(), request, callback(reply), callback(reply));
        await("vend registration", () -> reply.get() != null);
        return reply.get();
    }

    /** The gateway web view: posts to BillUrl + RequestSignature and ends on the return page. */
    private static String payAtGateway(RegisterVendResponse registered) throws IOException {
        // The signature is appended directly to BillUrl, with nothing in between.
        String url = registered.getTransactionInfo().getBillUrl() + registered.getTransactionInfo().getRequestSignature();
        // An empty POST with no media type, standing for the form the web view submits.
        Request post = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response after its body has been read.
        try (Response page = new OkHttpClient().newCall(post).execute()) {
            return page.body().string();
        }
    }

    /** Payment status screen: asks for the vend of the paid transaction. */
    private MobileAppVendResponse getNewVend(ConsumerAppDTO session, RegisterVendResponse registered) {
        MobileAppVendRequest request = new MobileAppVendRequest();
        request.setServicePointNo(session.servicePointNumber);
        request.setSupplyType(ApiEnums.SupplyType.valueOf(session.supplyType));
        // Gateway, merchant transaction, payment mode and amount all come from the registration
        // reply, so the server can match the paid transaction.
        request.setPaymentGatewayId(registered.getTransactionInfo().getPaymentGatewayId());
        request.setMerchantTransId(registered.getTransactionInfo().getMerchantTransId());
        request.setPaymentMode(registered.getTransactionInfo().getPaymentMode());
        request.setVendAmount(registered.getTransactionInfo().getRequestVendAmount());
        AtomicReference<MobileAppVendResponse> reply = new AtomicReference<>();
        // Only the success callback is given; a failure would end in await's timeout.
        AppController.GetNewVend(screen(), request, callback(reply), null, null, false);
        await("vend", () -> reply.get() != null);
        return reply.get();
    }

    // endregion

    // region helpers

    private static <T> IAnonymousCallback<Void, T> callback(final AtomicReference<T> into) {
        // Stores whatever value the job delivers; the Void return is unused.
        return new IAnonymousCallback<Void, T>() {
            @Override
            public Void execute(T value) {
                into.set(value);
                return null;
            }
        };
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Adds one to each digit modulo 10, for example "0429" becomes "1530"; this assumes the OTP
     * holds only digits.
     */
    private static String otherThan(String otp) {
        StringBuilder wrong = new StringBuilder();
        for (char c : otp.toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        // Guards against the result equalling the input, which happens for an empty OTP.
        assertNotEquals(otp, wrong.toString());
        return wrong.toString();
    }

    /** Runs the main looper (where replies are delivered) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        // A fixed 20-second limit; the condition is tested first, so one that already holds
        // returns at once.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks already queued on the main looper, where the replies are delivered.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    // endregion
}
