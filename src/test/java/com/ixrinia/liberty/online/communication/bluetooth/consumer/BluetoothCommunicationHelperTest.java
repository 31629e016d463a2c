/*
 * Checks full sessions between BluetoothCommunicationHelper and a FreedomMeterStandIn on
 * Robolectric Bluetooth, and checks LegacyMeterCommunication's receiver on its own. setUp clears
 * the static socket, device, adapter and receiver fields, because these outlive a test and would
 * otherwise leak between tests. It then stores a Gen1, Pact_Liberty150 consumer with multiplier
 * "100" and currency symbol "R", and starts a meter holding 1000 with a known main ABC code.
 * makeConnection runs the session on the helper's threads while runUntil pumps the main looper.
 * The results are read back from the database (stored balance, meter readings, recharge status),
 * from the meter's command log and from the token callbacks. tearDown waits for the static socket
 * to disconnect before stopping the meter.
 */
package com.ixrinia.liberty.online.communication.bluetooth.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A registered consumer's sessions with a Freedom bridge and meter (the stand-in) through
 * BluetoothCommunicationHelper.makeConnection: handshake, serial number check, this month's ABC
 * code, balance and token entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCommunicationHelperTest {

    /**
     * Given both to the consumer row and to the meter, so the meter's serial number matches the
     * one stored for the consumer.
     */
    private static final String METER_NO = "SM123456";
    /**
     * Registered with the meter in the token test with a value of 5000.
     */
    private static final String TOKEN = "1234 5678 9012 3456 7890";
    private static final long APP_REG_ID = 11;

    /**
     * One instance both encrypts the setup values and decrypts the stored balance in
     * storedBalance.
     */
    private final Encryption encryption = new Encryption();
    private FreedomMeterStandIn meter;
    private Activity activity;
    private DaoSession db;

    @Before
    public void setUp() {
        // These statics persist across tests; a socket, device or adapter left from an earlier
        // session would be reused here.
        BluetoothCommunicationHelper.bluetoothSocket = null;
        BluetoothCommunicationHelper.bluetoothDevice = null;
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        // Receiver statics: a leftover queue, reply or broken-pipe flag from the previous test
        // would be read as part of this one.
        LegacyMeterCommunication.mQueue = "";
        LegacyMeterCommunication.mResponseString = "";
        LegacyMeterCommunication.mBrokenPipe = false;
        AppController.ResetAppUser(true);

        db = SumoProgram.getInstance().getDaoSession();
        db.getAppInfoTableDao().insert(new AppInfoTable(Enums.AppUserType.RegisteredConsumer.getValue(), APP_REG_ID, false));
        ConsumerInfoTable consumer = new ConsumerInfoTable();
        consumer.setAppRegistrationID(APP_REG_ID);
        consumer.setAppUserType(Enums.AppUserType.RegisteredConsumer.getValue());
        consumer.setMeterNo(METER_NO);
        // The meter's 1000 is expected to be stored as "10.0" and, after a 5000 token brings it to
        // 6000, shown as "60.00".
        consumer.setCurrencyMultiplier(encryption.encrypt("100"));
        // The "R" shows up in the accept message as "R 50".
        consumer.setHighCurrencySymbol(encryption.encrypt("R"));
        consumer.setIsDGSupport(Enums.DgSupport.NOT_SUPPORTED.getValue());
        consumer.setMeterProtocol(ApiEnums.MeterProtocol.Gen1Meter.getValue());
        consumer.setBluetoothProtocol(ApiEnums.BluetoothProtocol.Pact_Liberty150.getValue());
        consumer.setConnectionStatus(ApiEnums.ConnectionStatus.Active.getValue());
        db.getConsumerInfoTableDao().insert(consumer);

        // The meter starts at a balance of 1000 and is started before any test connects to it.
        meter = new FreedomMeterStandIn("00:11:22:33:44:55", "Freedom-01", METER_NO, 1000)
                .withMainAbc("31415926535897932384")
                .start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the helper's socket is static: let this test's session close it before the next begins
        runUntil(() -> BluetoothCommunicationHelper.bluetoothSocket == null || !BluetoothCommunicationHelper.bluetoothSocket.isConnected(), 30);
        meter.stop();
    }

    @Test
    public void readsTheBalanceFromTheMeter() {
        // No recharge is passed, so this session only runs the GetAccountBalance task for the
        // meter's address.
        new BluetoothCommunicationHelper().makeConnection(null, null, meter.getAddress(), activity,
                Enums.CurrentTask.GetAccountBalance.ordinal(), "Reading balance");

        // storedBalance rereads the database on every poll, so the loop ends once the helper has
        // written the decrypted "10.0".
        runUntil(() -> "10.0".equals(storedBalance()), 60);

        assertEquals("10.0", storedBalance());
        // The meter records every command it receives; this one must be among them.
        assertTrue(meter.getReceivedCommands().contains("E5FF10CD0D"));
        // this month's ABC code was missing, so it was read and stored on the way
        assertEquals("31415926535897932384",
                DBHelper.GetMeterReadingsByReadingType(APP_REG_ID, Enums.MeterReadingType.Main).get(0).getABCToken());
    }

    @Test
    public void receiverKeepsTheBridgeReplyAndEndsWhenTheBridgeClosesItsStream() throws Exception {
        // A socket to an address other than the meter's, so the receiver reads only the bytes fed
        // in below.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Bytes written to this pipe become the socket's input stream.
        PipedOutputStream bridge = shadowOf(socket).getInputStreamFeeder();
        bridge.write(new byte[]{0x55, (byte) 0xCC, 0x01, 0x33});
        // Closing the pipe ends the stream after the four bytes, which is the end the receiver
        // must notice.
        bridge.close();
        LegacyMeterCommunication receiver = new LegacyMeterCommunication(socket);
        // doInBackground runs directly on a daemon thread, so a receiver that never returns cannot
        // keep the JVM alive; join waits at most 5 seconds.
        Thread t = new Thread(() -> receiver.doInBackground());
        t.setDaemon(true);
        t.start();
        t.join(5000);

        assertFalse("the receiver still reads after the end of the stream", t.isAlive());
        // The reply is kept in the static field as uppercase hex, two digits per byte: 0x55, 0xCC,
        // 0x01, 0x33 give "55CC0133".
        assertEquals("55CC0133", LegacyMeterCommunication.mResponseString);
    }

    @Test
    public void acceptsATokenOnceThenRejectsItAsDuplicate() {
        // 1000 already on the meter plus 5000 from the token gives the 6000 asserted below.
        meter.acceptsToken(TOKEN, 5000);
        RechargeInfoTable recharge = new RechargeInfoTable();
        recharge.setAppRegistrationID(APP_REG_ID);
        recharge.setToken(TOKEN);
        recharge.setAmount("50");
        recharge.setMeterSerialNumber(METER_NO);
        recharge.setTransactionID(7L);
        // The row starts as Pending; the session is expected to move it to Accepted and, on the
        // repeat, to Rejected.
        recharge.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        db.getRechargeInfoTableDao().insert(recharge);

        // The callback runs on the helper's threads while the test streams over the list, hence a
        // copy-on-write list.
        List<FreedomTokenResponseCallback> results = new CopyOnWriteArrayList<>();
        new BluetoothCommunicationHelper().makeConnection(recharge, null, meter.getAddress(), activity,
                Enums.CurrentTask.Online.ordinal(), "Sending token", r -> {
                    results.add(r);
                    return null;
                }, true, true);
        // "60.00" is 6000 at a multiplier of 100, so this waits for the message that reports the
        // new balance.
        runUntil(() -> results.stream().anyMatch(r -> r.message != null && r.message.contains("60.00")), 90);

        assertEquals(6000, meter.getBalance());
        FreedomTokenResponseCallback accepted = results.stream().filter(r -> r.message != null).findFirst().orElse(null);
        assertNotNull(accepted);
        // The accept message is followed by the currency symbol and the recharge amount: "R 50
        // successfully.".
        assertTrue(accepted.message, accepted.message.startsWith(activity.getString(R.string.finalTokenAcceptMsg) + " R 50 successfully."));
        // reload bypasses cached entities so the status seen is the one the helper wrote.
        assertEquals(Enums.TokenTransactionStatus.Accepted.getValue(), reload(recharge).getTransactionStatus());

        results.clear();
        // The socket is static, so the first session must have disconnected before the second
        // makeConnection sets up its own.
        runUntil(() -> !BluetoothCommunicationHelper.bluetoothSocket.isConnected(), 30);
        // The same recharge row and token are sent a second time.
        new BluetoothCommunicationHelper().makeConnection(recharge, null, meter.getAddress(), activity,
                Enums.CurrentTask.Online.ordinal(), "Sending token", r -> {
                    results.add(r);
                    return null;
                }, true, true);
        runUntil(() -> results.stream().anyMatch(r -> r.message != null), 90);

        FreedomTokenResponseCallback rejected = results.stream().filter(r -> r.message != null).findFirst().orElse(null);
        assertNotNull(rejected);
        // The repeat is answered with the reason102 text, the balance stays at 6000 and the row
        // turns Rejected.
        assertEquals(activity.getString(R.string.reason102), rejected.message);
        assertEquals(6000, meter.getBalance());
        assertEquals(Enums.TokenTransactionStatus.Rejected.getValue(), reload(recharge).getTransactionStatus());
    }

    /**
     * clear() empties the DaoSession's entity cache, so load reads the row as it is stored rather
     * than returning the cached object.
     */
    private RechargeInfoTable reload(RechargeInfoTable item) {
        db.clear();
        return db.getRechargeInfoTableDao().load(db.getRechargeInfoTableDao().getKey(item));
    }

    /**
     * Returns null when no consumer row is found; otherwise the decrypted stored balance, clearing
     * the cache first as in reload.
     */
    private String storedBalance() {
        db.clear();
        ConsumerInfoTable c = AppController.GetDBConsumerModel(APP_REG_ID);
        return c == null ? null : encryption.decrypt(c.getAccountBalance());
    }

    /** Runs the main looper (advancing its clock) while the helper's threads and the meter work. */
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
