package com.ixrinia.liberty.online.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in device (tests only): a BLE meter (or in-home display) that advertises itself the way
 * the app's scanner looks for it. Its advertisement is a flags AD followed by a manufacturer
 * specific AD (type 0xFF) holding a 2-byte company id, a scan-type byte, the CRC32 of the meter
 * number's ASCII bytes (little-endian), a byte whose bit 7 marks encryption and a byte whose bit
 * 6 marks an IHD. {@link #advertise()} puts the advertisement on the air of Robolectric's LE
 * scanner shadow: the scans running at that moment get it as a scan result.
 */
public class BleMeterStandIn {

    private static final int COMPANY_ID = 0xFF01;

    private final BluetoothDevice device;
    private final String meterNo;
    private final boolean isIHD;

    public BleMeterStandIn(String address, String name, String meterNo, boolean isIHD) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        this.meterNo = meterNo;
        this.isIHD = isIHD;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The raw advertisement bytes: [len, type, data...] entries. */
    public byte[] advertisementBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // flags: LE general discoverable, BR/EDR not supported
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        CRC32 crc32 = new CRC32();
        crc32.update(meterNo.getBytes(StandardCharsets.US_ASCII));
        long crc = crc32.getValue();
        byte[] data = new byte[]{
                (byte) COMPANY_ID, (byte) (COMPANY_ID >> 8),
                0x01,
                (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24),
                0x00,
                (byte) (isIHD ? 0x40 : 0x00)};
        out.write(data.length + 1);
        out.write(0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    public ScanResult scanResult() {
        // Every result carries a fixed RSSI of -55, where a real device's RSSI varies.
        return new ScanResult(device, parseScanRecord(advertisementBytes()), -55, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Sends one advertisement: every scan running on the default adapter's LE scanner gets it as a
     * scan result (a meter advertises over and over, so call it again for a later scan).
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanResult result = scanResult();
        for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            // Every running scan gets the result, whatever ScanFilters it started with; Android
            // passes a scan only the results that match its filters.
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** ScanRecord.parseFromBytes is hidden from the SDK stubs, so it is reached by reflection. */
    private static ScanRecord parseScanRecord(byte[] bytes) {
        try {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            return (ScanRecord) parse.invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
