/*
 * Exercises the installer's meter wrappers against a FreedomMeterStandIn and against
 * ScriptedBridge, an in-memory IBluetoothCommunication that replays scripted reply frames. setUp
 * resets the app user, inserts an installer AppInfoTable row and a consumer row keyed by
 * APP_REG_ID and LOCAL_ID, and starts the meter; the balance readers write their result back into
 * that consumer row. The CRC tests build reply frames with frames() and damage one with corrupt(),
 * so the first reply to a command fails its check and the second, scripted copy succeeds. runUntil
 * drives the main looper until a callback flag flips or its time runs out.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.InstallerBackgroundTask;
import com.ixrinia.liberty.online.stubs.device.FreedomMeterStandIn;
import com.ixrinia.liberty.online.utils.Utils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The installer screens' meter wrapper over a Freedom bridge and meter (the stand-in): connect,
 * read the serial number (as the connect-device screen does), then read and store the balance (as
 * the meter-detail screen does, with a new wrapper).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerMeterCommunicationTest {

    /**
     * The consumer row's meter number, registration id and local id; the balance is stored on that
     * row and looked up by both ids.
     */
    private static final String METER_NO = "SM123456";
    private static final long APP_REG_ID = 21;
    private static final long LOCAL_ID = 5;

    private FreedomMeterStandIn meter;
    private Activity activity;
    private DaoSession db;

    @Before
    public void setUp() {
        // The cached app user is reset first and reloaded after the installer row is inserted, so
        // it matches this test's row.
        AppController.ResetAppUser(true);
        db = SumoProgram.getInstance().getDaoSession();
        db.getAppInfoTableDao().insert(new AppInfoTable(Enums.AppUserType.Installer.getValue(), APP_REG_ID, false));
        AppController.GetAppUser();
        InstallerConsumerInfoTable consumer = new InstallerConsumerInfoTable();
        consumer.setAppRegistrationId(APP_REG_ID);
        consumer.setLocalId(LOCAL_ID);
        consumer.setMeterNo(METER_NO);
        // Marked as having no DG support, matching a meter given only a main ABC code.
        consumer.setIsDGSupport(Enums.DgSupport.NOT_SUPPORTED.getValue());
        db.getInstallerConsumerInfoTableDao().insert(consumer);

        // Holds 1000, which the tests expect to be stored as the balance "10.0".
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
        // connectChannel takes the next step as a callback, so the serial read starts only once
        // the channel is connected.
        connectScreen.connectChannel(() -> connectScreen.getSerialNo(() -> serialRead.set(true)));
        runUntil(serialRead::get, 60);

        assertEquals(METER_NO, connectScreen.getMeterSerialNo());
        // Waits for the first wrapper to drop its link before a second wrapper connects to the
        // same bridge.
        runUntil(() -> !connectScreen.isConnected(), 15);

        InstallerMeterCommunication detailScreen = new InstallerMeterCommunication(activity, Enums.CommunicationType.Bluetooth, meter.getDevice(), LOCAL_ID);
        AtomicBoolean balanceRead = new AtomicBoolean();
        detailScreen.connectChannel(() -> detailScreen.getAccountBalance(METER_NO, LOCAL_ID, () -> balanceRead.set(true)));
        runUntil(balanceRead::get, 90);

        // Clears the session's cached entities, so the lookup reads the row the balance reader
        // wrote.
        db.clear();
        InstallerConsumerInfoTable stored = AppController.GetInstallerSpecificConsumerByLocalId(APP_REG_ID, LOCAL_ID);
        assertEquals("10.0", stored.getAccountBalance());
        // The meter class records every command it receives; this is the same balance request the
        // scripted tests answer.
        assertTrue(meter.getReceivedCommands().contains("E5FF70CD0D"));
    }

    @Test
    public void balanceIsStoredWhenTheFirstReplyFailsItsCrc() {
        // One frame, so its remaining-frame digit is 0; the bridge first answers with a copy whose
        // CRC byte is changed, then with the good copy.
        List<String> reply = frames("C87", "00000003E8");
        ScriptedBridge bridge = new ScriptedBridge()
                .reply("E5FF70CD0D", corrupt(reply, 0))
                .reply("E5FF70CD0D", reply);
        // The wrapper reads through the scripted bridge instead of a Bluetooth link.
        InstallerFreedomCommunication freedom = overScriptedBridge(bridge);
        AtomicBoolean done = new AtomicBoolean();
        // run() is called on the test thread; the callback sets done when the reader finishes.
        new AccountBalanceRunnable(freedom, LOCAL_ID, METER_NO, false, () -> done.set(true)).run();
        runUntil(done::get, 60);

        db.clear();
        // The retried reply must give the same stored balance as the real meter's 1000 did.
        assertEquals("10.0", AppController.GetInstallerSpecificConsumerByLocalId(APP_REG_ID, LOCAL_ID).getAccountBalance());
    }

    @Test
    public void serialNumberIsReadWhole() {
        // "SM123456" in two frames; the first reply breaks off at its second frame
        List<String> reply = frames("C81", "00534D3132", "0033343536");
        // The frames are "C811" plus the first payload and "C810" plus the second; the first
        // reply's second frame carries a bad CRC byte.
        ScriptedBridge bridge = new ScriptedBridge()
                .reply("E5FF10CD0D", corrupt(reply, 1))
                .reply("E5FF10CD0D", reply);
        InstallerFreedomCommunication freedom = overScriptedBridge(bridge);
        AtomicBoolean done = new AtomicBoolean();
        new MeterSerialNoRunnable(freedom, () -> done.set(true)).run();
        runUntil(done::get, 60);

        // The whole serial number is expected, not only its first frame.
        assertEquals(METER_NO, freedom.getMeterSerialNo());
    }

    @Test
    public void sendOnALinkWhoseWriteFailsReportsSocketDisconnected() {
        // Connects to the running meter over the shadowed socket.
        InstallerFreedomCommunication freedom = connectedFreedom();
        // A send that goes through returns the empty string.
        assertEquals("", freedom.sendCommand("E50301AE0D"));

        // The bridge goes away: the next write on its link fails.
        meter.stop();
        // After the meter stops, the failed write returns the socketDisconnected text rather than
        // throwing.
        assertEquals(activity.getString(R.string.socketDisconnected), freedom.sendCommand("E5FF70CD0D"));
    }

    @Test
    public void appTaskRunsWhileTheMeterIsConnected() {
        InstallerFreedomCommunication freedom = connectedFreedom();
        assertTrue(freedom.isConnected());

        // The background task is run while the link is open and must finish within 5 seconds.
        InstallerBackgroundTask sync = new InstallerBackgroundTask();
        sync.execute();
        // runUntil returns quietly at its deadline; the assertion that follows does the failing.
        runUntil(() -> sync.getStatus() == AsyncTask.Status.FINISHED, 5);
        assertEquals(AsyncTask.Status.FINISHED, sync.getStatus());
    }

    /** Connects to the stand-in's bridge as the installer screens' wrapper does. */
    private InstallerFreedomCommunication connectedFreedom() {
        InstallerFreedomCommunication freedom = new InstallerFreedomCommunication(activity, Enums.CommunicationType.Bluetooth, meter.getDevice(), LOCAL_ID);
        AtomicBoolean connected = new AtomicBoolean();
        freedom.connect(() -> connected.set(true));
        // Waits up to 30 seconds for the connect callback.
        runUntil(connected::get, 30);
        return freedom;
    }

    private InstallerFreedomCommunication overScriptedBridge(ScriptedBridge bridge) {
        // Built for BLE with no device, then its Comm is replaced by the scripted bridge.
        InstallerFreedomCommunication freedom = new InstallerFreedomCommunication(activity, Enums.CommunicationType.BLE, null, LOCAL_ID);
        freedom.Comm = bridge;
        freedom.forFirstTimeConnect = false;
        // A static flag, so it is cleared again for each wrapper the tests build.
        InstallerFreedomCommunication.isShouldbeDisconectFreedom = false;
        return freedom;
    }

    /** Reply frames (header, remaining-frame digit, 5 payload bytes, low byte of the chained CRC). */
    private static List<String> frames(String header, String... payloads) {
        List<String> out = new ArrayList<>();
        int crc = 0;
        for (int k = 0; k < payloads.length; k++) {
            String body = header + (payloads.length - 1 - k) + payloads[k];
            // The checksum is chained: each frame's CRC starts from the previous frame's value,
            // and the first starts from 0.
            crc = Utils.generateChecksumCRC16(body, crc);
            // "%04X" pads to four hex digits and substring(2) keeps the last two, the low byte.
            out.add(body + String.format("%04X", crc & 0xffff).substring(2));
        }
        return out;
    }

    private static List<String> corrupt(List<String> frames, int index) {
        List<String> out = new ArrayList<>(frames);
        String f = out.get(index);
        // Keeps the 14 characters of header, digit and payload and replaces the two-character CRC
        // byte with "00", or with "01" when it already was "00", so the byte always changes.
        out.set(index, f.substring(0, 14) + (f.endsWith("00") ? "01" : "00"));
        return out;
    }

    /** A bridge in transparent mode that answers each request with its next scripted reply, a frame per acknowledgement. */
    private static final class ScriptedBridge implements IBluetoothCommunication {
        /**
         * Collects the replies until clearResponseBuffer empties it; getResponseBuffer returns its
         * text.
         */
        private final StringBuffer buffer = new StringBuffer();
        /**
         * For each command, its scripted replies in order; each reply is a list of frames.
         */
        private final Map<String, List<List<String>>> replies = new HashMap<>();
        /**
         * Frames of the current reply not yet delivered.
         */
        private final List<String> pending = new ArrayList<>();

        ScriptedBridge reply(String command, List<String> frames) {
            replies.computeIfAbsent(command, k -> new ArrayList<>()).add(frames);
            return this;
        }

        @Override
        public synchronized void sendCommand(String cmd) {
            // This request gets a fixed answer.
            if (cmd.equals("55BB0144")) {
                buffer.append("55CC0133");
            } else if (cmd.startsWith("E5D0")) {
                if (!pending.isEmpty()) buffer.append(pending.remove(0));
            } else if (replies.containsKey(cmd)) {
                List<List<String>> r = replies.get(cmd);
                // The last scripted reply is reused once the earlier ones are consumed, so a retry
                // past the script gets the good reply again.
                pending.clear();
                pending.addAll(r.size() > 1 ? r.remove(0) : r.get(0));
                // The first frame is delivered at once and the rest wait for acknowledgements; a
                // command with no script gets no reply.
                buffer.append(pending.remove(0));
            }
        }

        @Override
        public void sendCommand(String cmd, Runnable runnable) {
            // The runnable is ignored.
            sendCommand(cmd);
        }

        @Override
        public void clearResponseBuffer() {
            buffer.setLength(0);
        }

        @Override
        public String getResponseBuffer() {
            return buffer.toString();
        }

        @Override
        public boolean connect() {
            // Connection calls report success without doing anything, and isConnected returns
            // true.
            return true;
        }

        @Override
        public boolean disconnect() {
            return true;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public String getDeviceAddress() {
            return "00:11:22:33:44:67";
        }

        @Override
        public String getDeviceName() {
            return "Scripted";
        }

        /**
         * Nothing to initialise; neither initialize method calls the runnable.
         */
        @Override
        public void initialize(Runnable runnable) {
        }

        @Override
        public void initialize(boolean forcePost, Runnable runnable) {
        }
    }

    /**
     * Advances the looper 100 ms of its clock and sleeps 20 ms per round; seconds * 1000L is
     * computed in long arithmetic.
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
