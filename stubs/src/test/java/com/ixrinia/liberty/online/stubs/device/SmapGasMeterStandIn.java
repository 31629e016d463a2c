package com.ixrinia.liberty.online.stubs.device;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SendSmapMessageTask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.Smap;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SmapMessage;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Stand-in device (tests only): a BLE prepaid gas meter speaking SMAP over MLP, on the secured BLE
 * link of {@link SecuredBleMeterStandIn} (the meter service over Robolectric's GATT shadows, the
 * four-pass authentication with the BLE key the server stand-in issued for its meter and encrypted
 * notifications). The meter side of MLP/SMAP framing is the project's own MlpCore and Smap in
 * SmapMode.Slave. From its own state (balance in 1/100 of GBP, cumulative volume in litres, valve,
 * daily use, monthly billing history) it answers the FAV session request (object 0x0702, command
 * 0xF0) with device information (supplier, its serial, program, commodity Gas, meter type E6), the
 * current snapshot (its clock, volume, balance, emergency credit, bill since last billing, average
 * cost per day, days left, battery days, yesterday's and the last 7 days' cost, diagnostic flags
 * with its account, battery and valve state), its historical (monthly billing) snapshots and a
 * 17-byte trailer (key index and a CBC-MAC of the session under its key), in the layout
 * SMAPHelper.ParseResponse reads; and the token message (object 0xFC00, command 0x00: IHD type,
 * length, the token's ASCII digits): a token the server stand-in issued for its meter
 * ({@code Meter.tokens}), or one given to {@link #acceptsToken}, is accepted once (a vend adds its credit to the balance; a retained-credit
 * token, {@code Meter.orders} RetainCredit_Utrn, takes its amount off and answers a refund code of
 * the amount, its balance and its refund count; a supply-control token opens or closes its valve
 * by its SupplyControlMode), a token sent again (or one {@link #acceptedEarlier}) is answered as duplicate and any other as an
 * authentication failure. {@link #consume} lets gas flow (volume up, balance down at its price).
 */
public class SmapGasMeterStandIn extends SecuredBleMeterStandIn {

    private static final int CURRENCY_GBP = 826;
    /** Money is in 1/100 of the currency (trailing digit 2). */
    private static final int TRAILING_DIGIT = 2;
    /** Price per cubic metre (1000 litres), in 1/100 of the currency. */
    private static final long PRICE_PER_M3 = 95;
    private static final long EMERGENCY_CREDIT = 500;
    private static final long STANDING_CHARGE_PER_MONTH = 750;
    private static final int SUPPLIER_ID = 4401;
    private static final byte VALVE_OPEN = 0x01;
    private static final byte VALVE_CLOSED = 0x02;
    private static final int HISTORY_MONTHS = 3;

    private final String meterNo;
    private final Map<String, Double> issuedTokens;
    private final Map<String, Enum<?>> orders;
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<String, Long> tokenCredits = new HashMap<>();
    private long balance;
    /** Cumulative volume in litres. */
    private long volume;
    /** Litres used yesterday and on each of the six days before it. */
    private final long[] dailyUse = {2100, 1900, 2400, 2000, 2200, 1800, 2300};
    private long usedSinceBilling = 12400;
    private boolean valveOpen = true;
    private int refunds;
    /** Monthly billing records, newest first: time, index, volume at billing, bill. */
    private final List<long[]> billing = new ArrayList<>();

    // link state: the app's writes as bytes for the meter's MLP, and the thread running its SMAP session
    private volatile LinkedBlockingQueue<Byte> bytes = new LinkedBlockingQueue<>();
    private Thread session;

    /**
     * @param meter   the server stand-in's meter (its number is this meter's serial, its BLE key the link key)
     * @param balance balance in 1/100 of the currency
     */
    public SmapGasMeterStandIn(String address, SumoServerStub.Meter meter, long balance) {
        super(address, meter);
        this.meterNo = meter.meterNo;
        this.issuedTokens = meter.tokens;
        this.orders = meter.orders;
        this.balance = balance;
        this.volume = 1_234_500;
        // one billing record at the start of each past month, its gas at the price plus the standing charge
        Calendar month = new GregorianCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        long atBilling = volume - usedSinceBilling;
        for (int k = 0; k < HISTORY_MONTHS; k++) {
            long used = 60_000 + 5_000L * k;
            billing.add(new long[]{month.getTimeInMillis(), HISTORY_MONTHS - k, atBilling, used * PRICE_PER_M3 / 1000 + STANDING_CHARGE_PER_MONTH});
            atBilling -= used;
            month.add(Calendar.MONTH, -1);
        }
    }

    /**
     * The app's first SMAP exchange on a link waits 35 s for the meter to wake (Thread.sleep on its
     * task's own thread, not on the looper's clock); this meter is awake at once, so a test may end
     * that wait early by interrupting it, as the app's code allows.
     */
    public static void endAppWakeWait() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            int i = 0;
            while (i < stack.length && stack[i].getClassName().equals(Thread.class.getName())) i++;
            if (i > 0 && i < stack.length && stack[i].getClassName().equals(SendSmapMessageTask.class.getName())
                    && stack[i].getMethodName().equals("doInBackground")) {
                thread.getKey().interrupt();
            }
        }
    }

    /** A token (its digits) issued elsewhere (e.g. bought at a shop) that the meter holds credit for, in 1/100 of the currency. */
    public synchronized SmapGasMeterStandIn acceptsToken(String digits, long credit) {
        tokenCredits.put(digits, credit);
        return this;
    }

    /** A token (its digits) entered at the meter earlier (e.g. on its keypad): sent again it is a duplicate. */
    public synchronized SmapGasMeterStandIn acceptedEarlier(String digits) {
        usedTokens.add(digits);
        return this;
    }

    public synchronized long getBalance() {
        return balance;
    }

    public synchronized boolean isValveOpen() {
        return valveOpen;
    }

    /** Gas flows through an open valve: its volume grows by the litres and its balance drops at its price. */
    public synchronized SmapGasMeterStandIn consume(long litres) {
        if (valveOpen) {
            volume += litres;
            usedSinceBilling += litres;
            balance -= litres * PRICE_PER_M3 / 1000;
        }
        return this;
    }

    // ---- link ----

    @Override
    protected void linkStarted() {
        if (session != null) session.interrupt();
        final LinkedBlockingQueue<Byte> in = new LinkedBlockingQueue<>();
        bytes = in;
        session = new Thread(() -> serve(in), "smap-gas-meter");
        session.setDaemon(true);
        session.start();
    }

    @Override
    protected void received(byte[] b) {
        for (byte x : b) bytes.add(x);
    }

    @Override
    public void stop() {
        super.stop();
        if (session != null) session.interrupt();
    }

    /** The meter's SMAP session on this link: each request is read, answered from its state, and the answer sent. */
    private void serve(final LinkedBlockingQueue<Byte> in) {
        IConnection link = new IConnection() {
            @Override
            public void Disconnect() {
            }

            @Override
            public boolean Receive(byte[] buffer, int offset, int len) {
                try {
                    for (int i = 0; i < len; i++) {
                        Byte b = in.poll(2, TimeUnit.SECONDS);
                        if (b == null) return false;
                        buffer[offset + i] = b;
                    }
                    return true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            @Override
            public boolean Send(byte[] buffer, int offset, int len) {
                notifyApp(Arrays.copyOfRange(buffer, offset, offset + len));
                return true;
            }
        };
        Smap smap = new Smap(CommonEnum.SmapMode.Slave, new MlpCore(link), false, false);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SmapMessage request = smap.ReadSmapMessage();
                SmapMessage answer = answer(request);
                if (answer != null) smap.SendSmapMessage(answer);
            } catch (Exception e) {
                // nothing (or a broken request) on the link: a new request starts afresh
                if (!in.isEmpty() && !Thread.currentThread().isInterrupted()) {
                    sleep(100);
                    in.clear();
                }
            }
        }
    }

    private SmapMessage answer(SmapMessage request) throws Exception {
        byte[] payload;
        if (request.getObjectId() == 0x0702 && request.getCommandId() == (byte) 0xF0) {
            payload = favSession();
        } else if (request.getObjectId() == 0xFC00 && request.getCommandId() == 0x00) {
            byte[] p = request.getPayload();
            int len = p.length > 1 ? p[1] & 0xff : 0;
            payload = enterToken(new String(p, 2, Math.min(len, p.length - 2), StandardCharsets.US_ASCII));
        } else {
            return null;
        }
        SmapMessage reply = new SmapMessage();
        reply.setObjectId(request.getObjectId());
        reply.setCommandId(request.getCommandId());
        reply.setSequenceNo(request.getSequenceNo());
        reply.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        reply.setManufacturerSpecific(true);
        reply.setCommandDirection(CommonEnum.CommandDirection.ServertoClient);
        reply.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);
        reply.setPayload(payload);
        return reply;
    }

    // ---- token ----

    /** UTRN status, UTRN type, and for a retained-credit token its time, originator, currency, refund, balance and refund code. */
    private synchronized byte[] enterToken(String token) {
        Enum<?> order = orders.get(token);
        byte type = order instanceof ApiEnums.SupplyControlMode ? (byte) 0x02
                : order == ApiEnums.TaskUtrnCodeType.RetainCredit_Utrn ? (byte) 0x19 : 0x00;
        if (!issuedTokens.containsKey(token) && !tokenCredits.containsKey(token)) {
            return new byte[]{1, (byte) 0xFF};          // authentication failed
        }
        if (usedTokens.contains(token)) {
            return new byte[]{2, type};                 // duplicate
        }
        long amount = tokenCredits.containsKey(token) ? tokenCredits.get(token) : Math.round(issuedTokens.get(token) * 100);
        if (type == 0x19 && amount > balance) {
            return new byte[]{9, type};                 // not enough in account to subtract
        }
        usedTokens.add(token);
        if (order == ApiEnums.SupplyControlMode.Disconnect) {
            valveOpen = false;
        } else if (order == ApiEnums.SupplyControlMode.Connect) {
            valveOpen = true;
        } else if (type == 0x19) {
            balance -= amount;
            refunds++;
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            d.write(0);                                 // accepted
            d.write(type);
            le32(d, meterSeconds(System.currentTimeMillis()));
            d.write(0x02);                              // originating device: IHD
            le16(d, CURRENCY_GBP);
            d.write(TRAILING_DIGIT);
            le32(d, (int) amount);
            le32(d, (int) balance);
            byte[] code = String.format(Locale.ROOT, "%08d%08d%04d", amount, Math.max(0, balance), refunds % 10000)
                    .getBytes(StandardCharsets.US_ASCII);
            d.write(code.length);
            d.write(code, 0, code.length);
            return d.toByteArray();
        } else {
            balance += amount;
        }
        return new byte[]{0, type};
    }

    // ---- FAV session ----

    private synchronized byte[] favSession() throws Exception {
        long now = System.currentTimeMillis();
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x01);                                  // session version
        d.write(0x00);                                  // status: success
        d.write(3);                                     // sections
        // device information
        d.write(0x00);
        le32(d, SUPPLIER_ID);
        text(d, meterNo);
        text(d, "PAYG-GAS");
        d.write(0x01);                                  // commodity: gas
        d.write(0x22);                                  // meter type: E6
        // current snapshot
        d.write(0x01);
        le32(d, meterSeconds(now));
        d.write(-3);                                    // volume scaling: litres
        le32(d, (int) volume);
        le16(d, CURRENCY_GBP);
        d.write(TRAILING_DIGIT);
        le32(d, (int) balance);
        le32(d, (int) EMERGENCY_CREDIT);
        le32(d, (int) (usedSinceBilling * PRICE_PER_M3 / 1000));
        long week = 0;
        for (long use : dailyUse) week += use;
        long costPerDay = week * PRICE_PER_M3 / 1000 / dailyUse.length;
        le32(d, (int) costPerDay);
        d.write(balance <= 0 ? 0 : costPerDay == 0 ? 0xFE : (int) Math.min(0xFD, balance / costPerDay));
        le16(d, 3650);                                  // battery days left
        le32(d, (int) (dailyUse[0] * PRICE_PER_M3 / 1000));
        le32(d, (int) (week * PRICE_PER_M3 / 1000));
        flags(d, valveOpen);
        // historical snapshots
        d.write(0x02);
        d.write(billing.size());
        for (long[] b : billing) {
            le32(d, meterSeconds(b[0]));
            le16(d, (int) b[1]);
            d.write(-3);
            le32(d, (int) b[2]);
            le32(d, (int) b[3]);
            le32(d, (int) STANDING_CHARGE_PER_MONTH);
            flags(d, true);
        }
        byte[] session = d.toByteArray();
        // trailer: key index and a CBC-MAC of the session under the meter's key
        byte[] blocks = Arrays.copyOf(session, (session.length + 15) / 16 * 16);
        byte[] mac = Arrays.copyOfRange(aes(Cipher.ENCRYPT_MODE, blocks), blocks.length - 16, blocks.length);
        return concat(concat(session, new byte[]{0x01}), mac);
    }

    /** Account status (bits 7-6: low or high balance, emergency credit), battery healthy, valve (bits 1-0). */
    private void flags(ByteArrayOutputStream d, boolean open) {
        int account = balance <= 0 ? 0x80 : balance < 1000 ? 0x00 : 0x40;
        d.write(account | 0x20 | (open ? VALVE_OPEN : VALVE_CLOSED));
        d.write(0x00);                                  // no tamper events
    }

    /** Seconds since 2000-01-01 00:00 local time, as the meter's clock counts. */
    private static int meterSeconds(long millis) {
        return (int) ((millis - new GregorianCalendar(2000, Calendar.JANUARY, 1).getTimeInMillis()) / 1000);
    }

    private static void text(ByteArrayOutputStream d, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        d.write(b.length);
        d.write(b, 0, b.length);
    }

    private static void le32(ByteArrayOutputStream d, int v) {
        d.write(v);
        d.write(v >>> 8);
        d.write(v >>> 16);
        d.write(v >>> 24);
    }

    private static void le16(ByteArrayOutputStream d, int v) {
        d.write(v);
        d.write(v >>> 8);
    }
}
