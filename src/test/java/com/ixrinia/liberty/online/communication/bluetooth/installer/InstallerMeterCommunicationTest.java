package com.ixrinia.liberty.online.communication.bluetooth.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The installer screens' meter wrapper over a Freedom bridge and meter (the stand-in): connect,
 * read the serial number (as the connect-device screen does), then read and store the balance (as
 * the meter-detail screen does, with a new wrapper).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerMeterCommunicationTest {

    private static final String METER_NO = "SM123456";
    private static final long APP_REG_ID = 21;
    private static final long LOCAL_ID = 5;

    private FreedomMeterStandIn meter;
    private Activity activity;
    private DaoSession db;

    @Before
    public void setUp() {
        AppController.ResetAppUser(true);
        db = SumoProgram.getInstance().getDaoSession();
        db.getAppInfoTableDao().insert(new AppInfoTable(Enums.AppUserType.Installer.getValue(), APP_REG_ID, false));
        // Called after the insert, so the app user is built from the Installer row.
        AppController.GetAppUser();
        InstallerConsumerInfoTable consumer = new InstallerConsumerInfoTable();
        consumer.setAppRegistrationId(APP_REG_ID);
        // The local id ties this row to the wrappers and to the lookup at the end.
        consumer.setLocalId(LOCAL_ID);
        consumer.setMeterNo(METER_NO);
        consumer.setIsDGSupport(Enums.DgSupport.NOT_SUPPORTED.getValue());
        db.getInstallerConsumerInfoTableDao().insert(consumer);

        // The meter's balance of 1000 is stored as "10.0" on this consumer.
        meter = new FreedomMeterStandIn("00:11:22:33:44:66", "Freedom-02", METER_NO, 1000)
                .withMainAbc("27182818284590452353")
                .start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        meter.stop();
    }

    @Test
    public void readsSerialNumberThenBalanceFromTheMeter() {
        InstallerMeterCommunication connectScreen = new InstallerMeterCommunication(activity, Enums.CommunicationType.Bluetooth, meter.getDevice(), LOCAL_ID);
        AtomicBoolean serialRead = new AtomicBoolean();
        // The serial number is read only after the channel has connected.
        connectScreen.connectChannel(() -> connectScreen.getSerialNo(() -> serialRead.set(true)));
        runUntil(serialRead::get, 60);

        assertEquals(METER_NO, connectScreen.getMeterSerialNo());
        // The first wrapper must disconnect before a second one connects to the same meter.
        runUntil(() -> !connectScreen.isConnected(), 15);

        // A new wrapper, since the detail screen creates its own.
        InstallerMeterCommunication detailScreen = new InstallerMeterCommunication(activity, Enums.CommunicationType.Bluetooth, meter.getDevice(), LOCAL_ID);
        AtomicBoolean balanceRead = new AtomicBoolean();
        detailScreen.connectChannel(() -> detailScreen.getAccountBalance(METER_NO, LOCAL_ID, () -> balanceRead.set(true)));
        runUntil(balanceRead::get, 90);

        // Clears cached entities, so the balance written by the wrapper is read from the database.
        db.clear();
        InstallerConsumerInfoTable stored = AppController.GetInstallerSpecificConsumerByLocalId(APP_REG_ID, LOCAL_ID);
        assertEquals("10.0", stored.getAccountBalance());
        assertTrue(meter.getReceivedCommands().contains("E5FF70CD0D"));
    }

    /**
     * Same polling as the other tests: returns at the deadline without failing.
     */
    private static void runUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
