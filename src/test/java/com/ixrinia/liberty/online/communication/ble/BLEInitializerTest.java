/*
 * Runs a registered consumer's BLE discovery under Robolectric with two advertising meters, and
 * checks that a response reaches the callback only for the meter whose number matches the stored
 * consumer. setUp clears static Bluetooth state, stores one registered consumer for the meter
 * number, and makes Bluetooth, location and the permissions available. The test then starts
 * BLEInitializer, lets each meter advertise in turn, and advances the main looper after every step
 * so posted scan work runs. Finally it checks the last connected meter record.
 */
package com.ixrinia.liberty.online.communication.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.BleMeterStandIn;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A registered consumer's BLE discovery: BLEInitializer advertises and scans, and of two meters in
 * range it keeps the one whose advertisement carries the CRC32 of the consumer's meter number.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEInitializerTest {

    /**
     * The consumer row holds this number and the initializer is given it; only the meter
     * advertising it should be reported.
     */
    private static final String METER_NO = "SM123456";
    private static final long APP_REG_ID = 31;

    /** The consumer screens' host: a session activity of the app. */
    public static class ConsumerSessionActivity extends BaseSessionActivity {
    }

    @Before
    public void setUp() {
        // These statics survive between tests in one JVM, so they are reset before every run.
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        AppController.ResetAppUser(true);

        DaoSession db = SumoProgram.getInstance().getDaoSession();
        db.getAppInfoTableDao().insert(new AppInfoTable(Enums.AppUserType.RegisteredConsumer.getValue(), APP_REG_ID, false));
        ConsumerInfoTable consumer = new ConsumerInfoTable();
        consumer.setAppRegistrationID(APP_REG_ID);
        consumer.setAppUserType(Enums.AppUserType.RegisteredConsumer.getValue());
        consumer.setMeterNo(METER_NO);
        // The currency multiplier column holds ciphertext, so the value is encrypted before it is
        // stored.
        consumer.setCurrencyMultiplier(new Encryption().encrypt("100"));
        consumer.setMeterProtocol(ApiEnums.MeterProtocol.Smets.getValue());
        consumer.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
        consumer.setConnectionStatus(ApiEnums.ConnectionStatus.Active.getValue());
        db.getConsumerInfoTableDao().insert(consumer);

        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth scan, connect and advertise permissions and both location
        // permissions. The next two lines turn on GPS and the Bluetooth adapter, so the discovery
        // path runs with every permission and service it might check already on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void findsTheMeterByItsNumberAndIgnoresAnother() {
        BleMeterStandIn otherMeter = new BleMeterStandIn("AA:BB:CC:00:00:01", "meter-2", "SM654321", false);
        BleMeterStandIn myMeter = new BleMeterStandIn("AA:BB:CC:00:00:02", "meter-1", METER_NO, false);
        // setup() carries the activity through create, start and resume, so it is a running
        // session activity when handed to the initializer.
        ConsumerSessionActivity activity = Robolectric.buildActivity(ConsumerSessionActivity.class).setup().get();
        List<Object> responses = new CopyOnWriteArrayList<>();
        // Responses go into a CopyOnWriteArrayList so that a callback on any thread can add to it.
        // OnNotify is ignored.
        IResponseCallback callback = new IResponseCallback() {
            @Override
            public void OnResponseReceived(Object response) {
                responses.add(response);
            }

            @Override
            public void OnNotify(String message, boolean isFinal, boolean isSuccess) {
            }
        };

        new BLEInitializer(AdvertisingType.IHD, METER_NO, activity, null, callback, ApiEnums.SupplyType.Electricity).init();
        // Lets the initializer's posted start-up work run before any meter advertises.
        idle();
        otherMeter.advertise();
        idle();
        // The meter advertising SM654321 must produce no response.
        assertTrue(responses.isEmpty());

        myMeter.advertise();
        idle();

        assertEquals(1, responses.size());
        BLEScanResponse found = (BLEScanResponse) responses.get(0);
        assertEquals(myMeter.getDevice().getAddress(), found.device.getAddress());
        // The found meter is not flagged as an in-home display, even though the advertising type
        // passed was IHD.
        assertEquals(false, found.isIHD);
        // Discovery also records the meter as the last connected one, with its MAC address and BLE
        // as the communication mode.
        assertNotNull(AppController.GetLastConnectedMeterInformation());
        assertEquals(myMeter.getDevice().getAddress(), AppController.GetLastConnectedMeterInformation().getDeviceMacID());
        assertEquals(Enums.CommunicationType.BLE.getValue(), AppController.GetLastConnectedMeterInformation().getCommunicationMode());
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms and runs everything posted for that window,
        // including delayed tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
