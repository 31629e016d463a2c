package com.ixrinia.liberty.online.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;

/**
 * Stand-in device (tests only): a BLE prepaid meter speaking DLMS/COSEM over HDLC, on the secured
 * BLE link of {@link SecuredBleMeterStandIn} (the meter service over Robolectric's GATT shadows,
 * the four-pass authentication with the BLE key the server stand-in issued for its meter and
 * encrypted notifications). It answers HDLC frames (client 0x21, server 0x03): DISC
 * and SNRM with UA, the AARQ with an AARE (LN, no ciphering, lowest authentication), GET of the
 * MeterData object (class 0x7000, 0.0.96.80.0.255) attributes general information (with its event
 * bits; version 1 with its load limits for a meter given hasLoadLimits), electrical parameters, account information, UTRN history, supply switch, meter generated
 * UTRNs (its account balance code; its settlement code once decommissioned), HAN diagnostics, energy consumption and cost of consumption,
 * all from its own state (other attributes: object unavailable), and ACTIONs: TokenGateway (class
 * 0x73, 0.0.19.40.0.255) Enter accepts a token it has credit for (one the server stand-in issued
 * for its meter, or one given to acceptsToken) once (its balance, total cash and UTRN history
 * grow; a decommission token makes it generate its settlement code, a disconnect token opens its
 * switch, a connect token arms an open one), reports a token sent again as duplicate and any other
 * as authentication failure (a meter with load limits takes the app's load-configuration tokens into
 * its reduced limits); MeterData WAN module
 * method (commissioning, see wanModule); MeterData ConnectSupply
 * closes an armed switch (clearing the ARM event) and AcknowledgeEvent clears the acknowledged event.
 */
public class DlmsMeterStandIn extends SecuredBleMeterStandIn {

    private static final byte CLIENT = 0x21;
    private static final byte SERVER = 0x03;
    private static final byte[] METER_DATA = {0, 0, 96, 80, 0, (byte) 255};
    private static final byte[] TOKEN_GATEWAY = {0, 0, 19, 40, 0, (byte) 255};
    private static final int ARM_EVENT = 20;
    private static final long EPOCH_2000 = 946684800000L;
    /** Balance units per currency unit (the app divides the account balance by this). */
    private static final long BALANCE_UNITS = 100000;
    /** Price per kWh, in 1/BALANCE_UNITS of the currency (0.15). */
    private static final long PRICE = 15000;

    // meter state
    private long balance;
    private long totalCash;
    private final String meterNo;
    private boolean supplyConnected = true;
    private boolean armed;
    private final Set<Integer> events = new TreeSet<>();
    private final List<long[]> utrnTimesAndCredits = new ArrayList<>();
    private final List<String> utrns = new ArrayList<>();
    private long energyToday = 4200;
    private final Map<String, Long> tokenCredits = new HashMap<>();
    private final Map<String, Double> issuedTokens;
    private final Map<String, Enum<?>> orders;
    /** The settlement code it generated when decommissioned (its balance and total cash then), else null. */
    private String settlement;
    private final Set<String> acceptedTokens = Collections.synchronizedSet(new HashSet<String>());
    /** Load limits in W (mains, backup; maximum, reduced) and the reduced-supply window's hours; null: a version 0 meter without them. */
    private int[] loadLimits;
    // WAN module: in commissioning mode (started, not yet ended), commissioned (ended with installation over)
    private boolean wanCommissioning;
    private boolean wanCommissioned;
    private String wanSiteId;
    private int wanAntenna;
    private int wanPolls;

    private final ByteArrayOutputStream hdlc = new ByteArrayOutputStream();
    private int vs;
    private int vr;

    /**
     * @param meter   the server stand-in's meter: its number names the device and its BLE key
     *                (32 hex digits) is the four-pass and link key
     * @param balance balance in 1/BALANCE_UNITS of the meter's currency
     */
    public DlmsMeterStandIn(String address, SumoServerStub.Meter meter, long balance) {
        super(address, meter);
        this.meterNo = meter.meterNo;
        this.balance = balance;
        this.issuedTokens = meter.tokens;
        this.orders = meter.orders;
    }

    /** A token (its decimal digits) the meter accepts once, adding credit to its balance. */
    public synchronized DlmsMeterStandIn acceptsToken(String digits, long credit) {
        tokenCredits.put(digits.replaceAll("[^0-9]", ""), credit);
        return this;
    }

    /** A token (its decimal digits) the meter accepted earlier, at the given time: it is in the meter's UTRN history. */
    public synchronized DlmsMeterStandIn acceptedEarlier(String digits, long credit, long atMillis) {
        acceptedTokens.add(digits);
        totalCash += credit;
        utrns.add(digits);
        utrnTimesAndCredits.add(new long[]{atMillis, credit});
        return this;
    }

    /** Makes the meter one with load limits (general information version 1): its mains and backup maximum, in W. */
    public synchronized DlmsMeterStandIn hasLoadLimits(int mainsMaximum, int backupMaximum) {
        loadLimits = new int[]{mainsMaximum, backupMaximum, mainsMaximum, backupMaximum, 0, 0};
        return this;
    }

    /** The reduced load limits (mains, backup) in W the meter holds, or null when it has no load limits. */
    public synchronized int[] getReducedLoadLimits() {
        return loadLimits == null ? null : new int[]{loadLimits[2], loadLimits[3]};
    }

    /** Whether the WAN module was commissioned (started and ended with installation over), and the site it was given. */
    public synchronized String getCommissionedSite() {
        return wanCommissioned ? wanSiteId : null;
    }

    /**
     * The BT cube id the app's last BTCUBE advertisement pairs with this meter (manufacturer data
     * 0xFF01: code 0x09, the CRC32 of this meter's number, then a block under its key holding the
     * id's length, the id and the id's CRC32), or null when that advertisement is not for it.
     */
    public synchronized String getPairedCube() throws Exception {
        android.bluetooth.le.AdvertiseData ad = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        byte[] m = ad == null ? null : ad.getManufacturerSpecificData().get(0xFF01);
        if (m == null || m.length != 21 || m[0] != 0x09 || !Arrays.equals(crc(meterNo), Arrays.copyOfRange(m, 1, 5))) {
            return null;
        }
        byte[] block = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(m, 5, 21));
        String id = new String(block, 1, block[0], StandardCharsets.US_ASCII);
        return Arrays.equals(crc(id), Arrays.copyOfRange(block, 1 + block[0], 5 + block[0])) ? id : null;
    }

    private static byte[] crc(String ascii) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(ascii.getBytes(StandardCharsets.US_ASCII));
        long v = crc.getValue();
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Raises a meter event (its Enums.Event bit number), shown by the app as an alert. */
    public synchronized DlmsMeterStandIn raiseEvent(int eventBit) {
        events.add(eventBit);
        return this;
    }

    /** Opens the supply switch into the armed state: the supply waits for the user's connect. */
    public synchronized DlmsMeterStandIn armSupply() {
        supplyConnected = false;
        armed = true;
        events.add(ARM_EVENT);
        return this;
    }

    public synchronized boolean isSupplyConnected() {
        return supplyConnected;
    }

    public synchronized Set<Integer> getEvents() {
        return new TreeSet<>(events);
    }

    public synchronized long getBalance() {
        return balance;
    }

    @Override
    protected void linkStarted() {
        hdlc.reset();
    }

    @Override
    protected void received(byte[] b) {
        hdlc.write(b, 0, b.length);
        handleHdlc();
    }

    @Override
    protected void dropped() {
        hdlc.reset();
    }

    // ---- HDLC ----

    private void handleHdlc() {
        byte[] buf = hdlc.toByteArray();
        if (buf.length < 3) return;
        if (buf[0] != 0x7E) {
            hdlc.reset();
            return;
        }
        // The segmentation bit (0x08 of the second byte) and the frame format type are not read,
        // so each frame is handled whole, where DLMS HDLC joins segmented frames.
        int len = ((buf[1] & 0x07) << 8) | (buf[2] & 0xff);
        if (buf.length < len + 2) return;
        byte[] frame = Arrays.copyOfRange(buf, 0, len + 2);
        hdlc.reset();
        hdlc.write(buf, len + 2, buf.length - len - 2);
        onFrame(frame, len);
    }

    private void onFrame(byte[] f, int len) {
        // Each address is taken as one byte at a fixed offset, so a frame with a two- or four-byte
        // server address, which DLMS HDLC allows, is not recognised.
        if (f[3] != SERVER || f[4] != CLIENT) return;
        // Only the FCS is checked: the header check sequence of a frame with an information field
        // is not verified, though an HDLC receiver checks both.
        if (fcs(f, 1, len - 2) != le16(f, len - 1)) return;
        int control = f[5] & 0xff;
        // Only DISC, SNRM and I-frames get an answer. RR, RNR and other frames with bit 0 set are
        // ignored, though an HDLC secondary answers a poll on them.
        if (control == 0x53) {
            // DISC is answered with UA even before any SNRM, where an HDLC secondary in
            // disconnected mode answers DM.
            sendFrame(0x73, null);
        } else if (control == 0x93) {
            vs = 0;
            vr = 0;
            sendFrame(0x73, null);
        } else if ((control & 0x01) == 0) {
            int ns = (control >> 1) & 7;
            if (ns != vr) return;
            vr = (vr + 1) & 7;
            byte[] info = Arrays.copyOfRange(f, 8, len - 1);
            if (info.length < 3 || (info[0] & 0xff) != 0xE6 || (info[1] & 0xff) != 0xE6) return;
            byte[] apdu = Arrays.copyOfRange(info, 3, info.length);
            byte[] reply = onApdu(apdu);
            if (reply != null) {
                sendFrame((vr << 5) | (vs << 1) | 0x10, concat(new byte[]{(byte) 0xE6, (byte) 0xE7, 0}, reply));
                vs = (vs + 1) & 7;
            }
        }
    }

    private void sendFrame(int control, byte[] info) {
        int len = 2 + 3 + (info == null ? 0 : 2 + info.length) + 2;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x7E);
        f.write(0xA0 | ((len >> 8) & 0x07));
        f.write(len & 0xff);
        f.write(CLIENT);
        f.write(SERVER);
        f.write(control);
        if (info != null) {
            byte[] head = f.toByteArray();
            int hcs = fcs(head, 1, head.length - 1);
            f.write(hcs & 0xff);
            f.write(hcs >> 8);
            f.write(info, 0, info.length);
        }
        byte[] body = f.toByteArray();
        int fcs = fcs(body, 1, body.length - 1);
        f.write(fcs & 0xff);
        f.write(fcs >> 8);
        f.write(0x7E);
        notifyApp(f.toByteArray());
    }

    /** CRC-16/X.25: reflected 0x1021 (0x8408), init FFFF, final xor FFFF. */
    static int fcs(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return ~crc & 0xFFFF;
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    // ---- COSEM ----

    private byte[] onApdu(byte[] a) {
        switch (a[0] & 0xff) {
            case 0x60:
                // Every AARQ gets this one fixed AARE, whatever context, authentication or PDU
                // size it proposes, where a DLMS server builds its AARE from the AARQ and may
                // reject it.
                return FreedomMeterStandIn.bytes("6129A109060760857405080101A203020100A305A103020100BE10040E0800065F1F040000501F01F40007");
            case 0xC0:
                return onGet(a);
            case 0xC3:
                return onAction(a);
            case 0x62:
                return FreedomMeterStandIn.bytes("6303800100");
            default:
                return null;
        }
    }

    private byte[] onGet(byte[] a) {
        int classId = ((a[3] & 0xff) << 8) | (a[4] & 0xff);
        byte[] obis = Arrays.copyOfRange(a, 5, 11);
        int attribute = a[11] & 0xff;
        byte[] data = classId == 0x7000 && Arrays.equals(obis, METER_DATA) ? meterData(attribute) : null;
        if (data != null) {
            // The request type in a[1] and the invoke-id-and-priority in a[2] are not read. Every
            // answer is a normal response with a fixed invoke id, where a DLMS server echoes the
            // request's.
            return concat(new byte[]{(byte) 0xC4, 0x01, (byte) 0x81, 0x00}, data);
        }
        // data-access-result: object-unavailable
        return new byte[]{(byte) 0xC4, 0x01, (byte) 0x81, 0x01, 0x0B};
    }

    private synchronized byte[] accountInformation() {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x02);
        d.write(0x09);
        d.write(0x11); d.write(0x00);                                   // version
        d.write(0x0A); d.write(3); d.write("GBP".getBytes(StandardCharsets.US_ASCII), 0, 3);
        d.write(0x05); int32(d, (int) balance);                         // balance
        d.write(0x16); d.write(balance > 0 ? 0 : 2);                    // account state
        d.write(0x06); int32(d, (int) totalCash);                       // total cash
        d.write(0x12); int16(d, balance > 0 ? 30 : 0);                  // days left
        d.write(0x06); int32(d, (int) ((supplyConnected ? 1250 : 0) * PRICE / 1000)); // cost per hour
        d.write(0x12); int16(d, (int) PRICE);                           // price
        d.write(0x05); int32(d, 0);                                     // debt
        return d.toByteArray();
    }

    /** An attribute of the MeterData object from the meter's state; null when it has none. */
    private synchronized byte[] meterData(int attribute) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        long now = System.currentTimeMillis();
        switch (attribute) {
            case 2: // general information (version 1 with load limits, else version 0)
                d.write(0x02); d.write(loadLimits != null ? 19 : 9);
                d.write(0x11); d.write(loadLimits != null ? 1 : 0);
                octets(d, meterNo.getBytes(StandardCharsets.US_ASCII));
                time(d, now);
                octets(d, "Standard".getBytes(StandardCharsets.US_ASCII));
                d.write(0x12); int16(d, 1);                                 // tariff identifier
                d.write(0x16); d.write(1);                                  // block tariff
                byte[] bits = new byte[4];
                for (int e : events) bits[3 - e / 8] |= (byte) (1 << (e % 8));
                octets(d, bits);
                d.write(0x12); int16(d, acceptedTokens.size());             // vend token sequence
                d.write(0x12); int16(d, 0);                                 // engineering tokens
                if (loadLimits != null) {
                    d.write(0x12); int16(d, 1);                             // general tariff identifier
                    d.write(0x12); int16(d, 1);                             // tax tariff identifier
                    d.write(0x16); d.write(0);                              // supply source: mains
                    d.write(0x16); d.write(0);                              // payment mode: prepayment
                    for (int i = 0; i < 4; i++) {
                        d.write(0x06); int32(d, loadLimits[i]);
                    }
                    d.write(0x11); d.write(loadLimits[4]);                  // reduced supply start hour
                    d.write(0x11); d.write(loadLimits[5]);                  // reduced supply end hour
                }
                break;
            case 3: // electrical parameters (version 0)
                d.write(0x02); d.write(8);
                d.write(0x11); d.write(0);
                d.write(0x06); int32(d, supplyConnected ? 1250 : 0);        // instantaneous load
                d.write(0x16); d.write(1);                                  // active import total
                d.write(0x06); int32(d, (int) energyToday);
                d.write(0x06); int32(d, 3100);                              // maximum demand
                time(d, now - 3600_000L);
                d.write(0x02); d.write(5);
                d.write(0x0F); d.write(0);                                  // voltage scaling
                d.write(0x16); d.write(0x23);                               // volt
                d.write(0x12); int16(d, supplyConnected ? 240 : 0);
                d.write(0x12); int16(d, 0);
                d.write(0x12); int16(d, 0);
                break;
            case 4:
                return accountInformation();
            case 5: // UTRN history, newest first
                d.write(0x02); d.write(2);
                d.write(0x11); d.write(0);
                d.write(0x01); d.write(utrns.size());
                for (int i = utrns.size() - 1; i >= 0; i--) {
                    d.write(0x02); d.write(3);
                    time(d, utrnTimesAndCredits.get(i)[0]);
                    d.write(0x06); int32(d, (int) utrnTimesAndCredits.get(i)[1]);
                    octets(d, utrns.get(i).getBytes(StandardCharsets.US_ASCII));
                }
                break;
            case 6: // supply switch
                d.write(0x02); d.write(3);
                d.write(0x11); d.write(0);
                d.write(0x16); d.write(supplyConnected ? 0 : armed ? 2 : 1);
                octets(d, new byte[]{(byte) (supplyConnected ? 0 : 1)});
                break;
            case 7: // meter generated UTRNs: the authenticated billing code (ABC) of its balance and vend count; once decommissioned its settlement code
                d.write(0x02); d.write(4);
                d.write(0x11); d.write(0);
                octets(d, abc().getBytes(StandardCharsets.US_ASCII));
                octets(d, new byte[0]);
                octets(d, settlement == null ? new byte[0] : settlement.getBytes(StandardCharsets.US_ASCII));
                break;
            case 8: // HAN diagnostics
                d.write(0x02); d.write(9);
                d.write(0x11); d.write(0);
                d.write(0x0A); d.write(5); d.write("2.1.0".getBytes(StandardCharsets.US_ASCII), 0, 5);
                d.write(0x10); int16(d, -61);                               // rssi
                for (int i = 0; i < 6; i++) {
                    d.write(0x12); int16(d, 0);
                }
                break;
            // Apart from energyToday these figures are constants, and nothing here changes
            // energyToday, so consumption never grows as a real meter's does.
            case 11: // energy consumption (Wh)
                d.write(0x02); d.write(6);
                d.write(0x11); d.write(0);
                d.write(0x06); int32(d, (int) energyToday);
                d.write(0x06); int32(d, 5100);
                d.write(0x06); int32(d, 36400);
                d.write(0x06); int32(d, 98000);
                d.write(0x01); d.write(1);
                d.write(0x02); d.write(3);
                d.write(0x16); d.write(1);
                d.write(0x06); int32(d, 152000);
                time(d, now - 30L * 24 * 3600_000L);
                break;
            case 12: // cost of consumption, at the price per unit of the account information
                d.write(0x02); d.write(6);
                d.write(0x11); d.write(0);
                d.write(0x06); int32(d, (int) (energyToday * PRICE / 1000));
                d.write(0x06); int32(d, (int) (5100 * PRICE / 1000));
                d.write(0x06); int32(d, (int) (36400 * PRICE / 1000));
                d.write(0x06); int32(d, (int) (98000 * PRICE / 1000));
                d.write(0x01); d.write(1);
                d.write(0x06); int32(d, (int) (152000 * PRICE / 1000));
                break;
            default:
                return null;
        }
        return d.toByteArray();
    }

    /** The meter's account balance code: 20 digits, its balance (in 1/1000 of BALANCE_UNITS) and its accepted token count. */
    public synchronized String abc() {
        return String.format(Locale.ROOT, "%016d%04d", Math.max(0, balance / 1000), acceptedTokens.size() % 10000);
    }

    private byte[] onAction(byte[] a) {
        int classId = ((a[3] & 0xff) << 8) | (a[4] & 0xff);
        byte[] obis = Arrays.copyOfRange(a, 5, 11);
        int method = a[11] & 0xff;
        byte[] data = a.length > 13 && a[12] == 1 ? Arrays.copyOfRange(a, 13, a.length) : new byte[0];
        if (classId == 0x73 && Arrays.equals(obis, TOKEN_GATEWAY) && method == 1) {
            return concat(new byte[]{(byte) 0xC7, 0x01, (byte) 0x81, 0x00, 0x01, 0x00}, enterToken(tokenDigits(data)));
        }
        if (classId == 0x7000 && Arrays.equals(obis, METER_DATA) && method == 1) {
            int status;
            synchronized (this) {
                // only an armed switch is closed by the user
                status = armed ? 0 : 1;
                if (armed) {
                    armed = false;
                    supplyConnected = true;
                    events.remove(ARM_EVENT);
                }
            }
            return new byte[]{(byte) 0xC7, 0x01, (byte) 0x81, 0x00, 0x01, 0x00, 0x16, (byte) status};
        }
        if (classId == 0x7000 && Arrays.equals(obis, METER_DATA) && method == 2) {
            // structure { long-unsigned 0, enum originator, long-unsigned event id }
            int event = data.length >= 10 && data[7] == 0x12 ? ((data[8] & 0xff) << 8) | (data[9] & 0xff) : -1;
            boolean cleared;
            synchronized (this) {
                cleared = events.remove(event);
            }
            return new byte[]{(byte) 0xC7, 0x01, (byte) 0x81, 0x00, 0x01, 0x00, 0x16, (byte) (cleared ? 0 : 1)};
        }
        if (classId == 0x7000 && Arrays.equals(obis, METER_DATA) && method == 3) {
            return concat(new byte[]{(byte) 0xC7, 0x01, (byte) 0x81, 0x00, 0x01, 0x00}, wanModule(data));
        }
        // action-result: object-unavailable
        return new byte[]{(byte) 0xC7, 0x01, (byte) 0x81, 0x0B};
    }

    /**
     * The WAN module method: structure { long-unsigned version, long-unsigned request id, its
     * arguments }; answers structure { version, request id, long-unsigned acknowledgement, its data }.
     * Start commissioning (0x0E: site id, antenna) puts the module in commissioning mode (refused
     * once commissioned), is-ready (0x0F) reports that mode, network parameters (0x10) report its
     * antenna, a good signal and, from the second poll on, every check passed; switch antenna (0x11)
     * toggles it; end commissioning (0x12) leaves the mode, commissioned when the installation is over.
     */
    private synchronized byte[] wanModule(byte[] data) {
        int request = data.length >= 8 ? ((data[6] & 0xff) << 8) | (data[7] & 0xff) : -1;
        int ack = 0;
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        if (request == 0x0E) {
            int len = data[9] & 0xff;
            if (wanCommissioned) {
                ack = 14; // device already commissioned
            } else {
                wanSiteId = new String(data, 10, len, StandardCharsets.US_ASCII);
                wanAntenna = data[11 + len];
                wanCommissioning = true;
                wanPolls = 0;
            }
        } else if (request == 0x0F) {
            extra.write(0x16); extra.write(wanCommissioning ? 0 : 1);
        } else if (request == 0x10) {
            wanPolls++;
            extra.write(0x12); int16(extra, wanPolls);                     // information update counter
            extra.write(0x16); extra.write(wanAntenna);
            extra.write(0x06); int32(extra, wanCommissioning && wanPolls > 1 ? 0 : 0x1FF); // checks still pending
            extra.write(0x11); extra.write(24);                            // network quality: good
            extra.write(0x16); extra.write(0);                             // IPv4
            extra.write(0x16); extra.write(4);                             // CAT-NB
            extra.write(0x12); int16(extra, 0x0101);                       // BTS location
            extra.write(0x06); int32(extra, 0x00010203);                   // BTS cell
            extra.write(0x0A); extra.write(5); extra.write("23410".getBytes(StandardCharsets.US_ASCII), 0, 5);
        } else if (request == 0x11) {
            wanAntenna ^= 1;
        } else if (request == 0x12) {
            if (wanCommissioning && data.length > 9 && data[9] == 0) wanCommissioned = true;
            else if (!wanCommissioning && data.length > 9 && data[9] == 0) ack = 12; // operation not allowed
            wanCommissioning = false;
        } else {
            ack = 1; // invalid request identifier
        }
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x02); d.write(extra.size() == 0 ? 3 : 4);
        d.write(0x12); int16(d, 0);
        d.write(0x12); int16(d, request);
        d.write(0x12); int16(d, ack);
        byte[] e = extra.toByteArray();
        d.write(e, 0, e.length);
        return d.toByteArray();
    }

    /** Token status: structure { enum status code, bit-string of the token transfer bits }. */
    private synchronized byte[] enterToken(String token) {
        int statusCode;
        int bit;
        if (loadLimits != null && token.matches("00[12]0\\d{6}7|1\\d{4}0\\d{4}6")) {
            // a load configuration: reduced limit 1 (mains) or 2 (backup) in W, or the reduced-supply window
            if (token.charAt(0) == '0') loadLimits[token.charAt(2) == '1' ? 2 : 3] = Integer.parseInt(token.substring(4, 10));
            else {
                loadLimits[4] = Integer.parseInt(token.substring(1, 3));
                loadLimits[5] = Integer.parseInt(token.substring(6, 8));
            }
            statusCode = 3;
            bit = 0;
        } else if (acceptedTokens.contains(token)) {
            statusCode = 7;  // execution fail
            bit = 2;         // duplicate (non engineering)
        } else if (tokenCredits.containsKey(token) || issuedTokens.containsKey(token)) {
            acceptedTokens.add(token);
            long credit = tokenCredits.containsKey(token) ? tokenCredits.get(token) : Math.round(issuedTokens.get(token) * BALANCE_UNITS);
            balance += credit;
            totalCash += credit;
            utrns.add(token);
            utrnTimesAndCredits.add(new long[]{System.currentTimeMillis(), credit});
            Enum<?> order = orders.get(token);
            if (order == ApiEnums.TaskUtrnCodeType.Decommissioning_Utrn) {
                settlement = String.format(Locale.ROOT, "%010d%010d", Math.max(0, balance / 1000), totalCash / 1000);
            } else if (order == ApiEnums.SupplyControlMode.Disconnect) {
                supplyConnected = armed = false;
                events.remove(ARM_EVENT);
            } else if (order == ApiEnums.SupplyControlMode.Connect && !supplyConnected) {
                armSupply();
            }
            statusCode = 3;  // execution ok
            bit = 0;         // transaction successful
        } else {
            statusCode = 5;  // authentication fail
            bit = 1;
        }
        byte[] bits = new byte[8];
        bits[7 - bit / 8] = (byte) (1 << (bit % 8));
        return concat(new byte[]{0x02, 0x02, 0x16, (byte) statusCode, 0x04, 0x40}, bits);
    }

    /** The token travels as an octet or visible string of its digits (as bytes 0-9 or ASCII). */
    private static String tokenDigits(byte[] data) {
        int i = 0;
        while (i < data.length && data[i] != 0x09 && data[i] != 0x0A) i++;
        if (i + 1 >= data.length) return FreedomMeterStandIn.hex(data);
        int len = data[i + 1] & 0xff;
        StringBuilder sb = new StringBuilder();
        for (int k = i + 2; k < Math.min(data.length, i + 2 + len); k++) {
            int v = data[k] & 0xff;
            if (v <= 9) sb.append((char) ('0' + v));
            else if (v >= '0' && v <= '9') sb.append((char) v);
            else sb.append(String.format("%02X", v));
        }
        return sb.toString();
    }

    // ---- helpers ----

    private static void octets(ByteArrayOutputStream d, byte[] b) {
        d.write(0x09);
        d.write(b.length);
        d.write(b, 0, b.length);
    }

    /** double-long-unsigned seconds since 2000-01-01 UTC. */
    private static void time(ByteArrayOutputStream d, long millis) {
        d.write(0x06);
        int32(d, (int) ((millis - EPOCH_2000) / 1000));
    }

    private static void int32(ByteArrayOutputStream d, int v) {
        d.write(v >>> 24);
        d.write(v >>> 16);
        d.write(v >>> 8);
        d.write(v);
    }

    private static void int16(ByteArrayOutputStream d, int v) {
        d.write(v >>> 8);
        d.write(v);
    }

}
