/*
 * Checks that a consumer's DLMS meter can be reached over BLE and will read its account and take
 * tokens, using a DlmsMeterStandIn on Robolectric's Bluetooth adapter. setUp stores a registered
 * consumer whose encrypted BLE key comes from the same SumoServerStub meter that the
 * DlmsMeterStandIn is built with, so the helper and the meter share that key. Each test first
 * calls connect(), which waits for GetCommunicationHelper to return a helper, and then issues one
 * ReadMeter or SendToken call. That call's success or error lands in a single AtomicReference.
 * runUntil pumps the main looper until the reference is set, and failOnError turns an error or a
 * silence into a failure that carries the meter's traffic log.
 */
package com.ixrinia.liberty.online.communication.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.DlmsMeterStandIn;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A consumer's DLMS meter over BLE (the stand-in): Common.GetCommunicationHelper connects and
 * authenticates, then CommunicationHelper reads the account information and sends a token.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationHelperOverBleTest {

    /**
     * Serves as the registration ID and the request ID of the stored consumer, and is passed again
     * to GetCommunicationHelper so the helper resolves that row.
     */
    private static final long APP_REG_ID = 41;
    /**
     * The one token registered with the meter through acceptsToken, worth 500.
     */
    private static final String TOKEN = "1111 2222 3333 4444 5555";

    private DlmsMeterStandIn meter;
    private Activity activity;

    @Before
    public void setUp() {
        AppController.ResetAppUser(true);
        DaoSession db = SumoProgram.getInstance().getDaoSession();
        // Marks the app as belonging to a registered consumer with APP_REG_ID, matching the
        // consumer row inserted below.
        db.getAppInfoTableDao().insert(new AppInfoTable(Enums.AppUserType.RegisteredConsumer.getValue(), APP_REG_ID, false));
        ConsumerInfoTable consumer = new ConsumerInfoTable();
        consumer.setAppRegistrationID(APP_REG_ID);
        consumer.setAppRequestId(APP_REG_ID);
        consumer.setAppUserType(Enums.AppUserType.RegisteredConsumer.getValue());
        consumer.setMeterNo("DL000001");
        // the key the server issued for the meter, stored encrypted as after the OTP
        SumoServerStub.Meter issued = new SumoServerStub().addMeter("DL000001", ApiEnums.SupplyType.Electricity);
        // The `issued` meter is also handed to the DlmsMeterStandIn below, so the key stored here
        // and the key the meter checks come from one source.
        consumer.setBleKey(new Encryption().encrypt(issued.bleKey));
        // With a multiplier of "1" the tests expect the JSON account_balance to equal the meter's
        // raw balance, for example 12345 before any token.
        consumer.setCurrencyMultiplier(new Encryption().encrypt("1"));
        consumer.setMenuString(new Encryption().encrypt(String.valueOf(Enums.AppMenu.ConnectDevice.getValue())));
        consumer.setMeterProtocol(ApiEnums.MeterProtocol.Smets.getValue());
        consumer.setBluetoothProtocol(ApiEnums.BluetoothProtocol.DLMS.getValue());
        consumer.setConnectionStatus(ApiEnums.ConnectionStatus.Active.getValue());
        db.getConsumerInfoTableDao().insert(consumer);

        // The default adapter has to report itself enabled for the connection to go ahead in the
        // Robolectric environment.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // 12345 is the balance the account read expects before any token; TOKEN adds 500, giving
        // the 12845 the token tests assert.
        meter = new DlmsMeterStandIn("AA:BB:CC:00:00:41", issued, 12345)
                .acceptsToken(TOKEN, 500);
        // A fully set-up activity, passed to GetCommunicationHelper in two argument positions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test builds its own meter in setUp, so each one is stopped here.
        meter.stop();
    }

    @Test
    public void readsAccountInformation() {
        CommunicationHelper helper = connect();
        AtomicReference<Object> result = new AtomicReference<>();
        helper.ReadMeter(DLMSReadType.AccountInformation, callback(result));
        // runUntil returns quietly when the 60 seconds run out, so a silent meter surfaces as
        // failOnError's null check.
        runUntil(() -> result.get() != null, 60);
        failOnError(result.get());

        IHDMasterMeterData data = (IHDMasterMeterData) result.get();
        // The trailing comma pins the value to exactly 12345, so a balance such as 123456 would
        // not match; AccountInfo is the failure message.
        assertTrue(data.AccountInfo, data.AccountInfo.contains("\"account_balance\":12345,"));
    }

    @Test
    public void sendsATokenTheMeterAccepts() {
        CommunicationHelper helper = connect();
        AtomicReference<Object> result = new AtomicReference<>();
        helper.SendToken(TOKEN, callback(result));
        // A longer limit than the read, as this waits for the token transfer and the account read
        // returned with it.
        runUntil(() -> result.get() != null, 90);
        failOnError(result.get());

        MultipleTokenSendStatusDTO status = (MultipleTokenSendStatusDTO) result.get();
        assertTrue(status.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful));
        // 12345 at the start plus TOKEN's 500 gives 12845.
        assertEquals(12845, meter.getBalance());
        assertNotNull(status.IHDData);
        // The IHDData in the status is a fresh account read whose balance already includes the
        // token.
        assertTrue(status.IHDData.AccountInfo, status.IHDData.AccountInfo.contains("\"account_balance\":12845,"));
    }

    @Test
    public void skipsATokenTheMeterRefusesAndSendsTheNext() {
        // two tokens, the first not for this meter; the meter has no token history yet
        CommunicationHelper helper = connect();
        AtomicReference<Object> result = new AtomicReference<>();
        // Both tokens go in one string separated by ';'; only the second is registered with the
        // meter.
        helper.SendToken("9999 8888 7777 6666 5555;" + TOKEN, callback(result));
        runUntil(() -> result.get() != null, 60);
        failOnError(result.get());

        MultipleTokenSendStatusDTO status = (MultipleTokenSendStatusDTO) result.get();
        // The refused first token does not stop the call: both are reported as attempted.
        assertTrue(status.AreAllTokensAttempted);
        assertTrue(status.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful));
        // Only TOKEN's 500 is credited, 12345 + 500 = 12845, so the refused token added nothing.
        assertEquals(12845, meter.getBalance());
    }

    private CommunicationHelper connect() {
        AtomicReference<CommunicationHelper> helper = new AtomicReference<>();
        // Hands over the meter's device, the consumer's registration ID and the DLMS protocol; the
        // helper comes back through OnResponseReceived once the meter has authenticated.
        Common.GetCommunicationHelper(meter.getDevice(), activity, APP_REG_ID, "", ApiEnums.BluetoothProtocol.DLMS, 0, activity,
                new IResponseCallback() {
                    @Override
                    public void OnResponseReceived(Object response) {
                        // The callback may run off the test thread; the AtomicReference makes the
                        // helper visible to the polling loop.
                        helper.set((CommunicationHelper) response);
                    }

                    @Override
                    public void OnNotify(String message, boolean isFinal, boolean isSuccess) {
                    }
                }, false);
        // An absent helper after 30 seconds is taken as a failed authentication and reported by
        // the assertion below.
        runUntil(() -> helper.get() != null, 30);
        assertNotNull("the meter did not authenticate", helper.get());
        return helper.get();
    }

    /**
     * A null result means no callback arrived in time; an AssertionError from onError is thrown
     * again with the meter's traffic appended for diagnosis.
     */
    private void failOnError(Object result) {
        assertNotNull("no answer from the meter: " + meter.getTraffic(), result);
        if (result instanceof AssertionError) throw new AssertionError(((AssertionError) result).getMessage() + " " + meter.getTraffic());
    }

    /**
     * Success and error both write into one reference, so a single wait covers either outcome;
     * wrapping the error in an AssertionError keeps it apart from any real response object.
     */
    private static ICommunicationCallback callback(AtomicReference<Object> result) {
        return new ICommunicationCallback() {
            @Override
            public void onSuccess(Object response) {
                result.set(response);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                // The error code and message end up in the failure text through failOnError.
                result.set(new AssertionError(errorCode + " " + msg));
            }

            @Override
            public void log(String msg) {
            }
        };
    }

    /**
     * Polls until done is true or the wall-clock limit passes; it does not fail on timeout, so
     * callers assert afterwards.
     */
    private static void runUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moves the paused main looper's clock forward by 100 ms and runs what falls due, so
            // delayed tasks posted by the helper fire; the 20 ms sleep gives the helper's and
            // meter's own threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
