package com.ixrinia.liberty.online.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.ixrinia.liberty.online.stubs.server.SumoServerStub;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in device plumbing (tests only): the BLE link of a prepaid meter on a secured channel, as
 * the DLMS and SMAP meter stand-ins share it, over Robolectric's GATT shadows
 * (ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt). It offers the meter
 * service B973F2E0-B19E-11E2-9E96-0800200C9A66 with a notify and a write characteristic ("69":
 * secured), runs the BLE four-pass authentication with its key, the BLE key the server stand-in
 * issued for its meter (AES-CBC, zero IV), and then hands each write of the app to its meter
 * ({@link #received}) and sends the meter's bytes as notifications encrypted with that key in
 * 16-byte blocks ({@link #notifyApp}). Each new GATT connection starts a new link.
 */
public abstract class SecuredBleMeterStandIn {

    public static final UUID SERVICE = UUID.fromString("B973F2E0-B19E-11E2-9E96-0800200C9A66");
    // "69" in the characteristic ids marks the secured channel
    private static final UUID NOTIFY = UUID.fromString("e9690001-b19e-11e2-9e96-0800200c9a66");
    private static final UUID WRITE = UUID.fromString("d9690002-b19e-11e2-9e96-0800200c9a66");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final byte[] key;
    private final List<String> traffic = Collections.synchronizedList(new ArrayList<String>());

    // link state (meter thread)
    private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private Thread worker;
    private volatile boolean running;
    private int pass;
    private byte[] appRandom;
    private byte[] meterRandom;

    /**
     * @param meter the server stand-in's meter: its number names the device and its BLE key (32
     *              hex digits) is the four-pass and link key
     */
    protected SecuredBleMeterStandIn(String address, SumoServerStub.Meter meter) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(meter.meterNo);
        this.key = FreedomMeterStandIn.bytes(meter.bleKey);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** A new link is up (before the four-pass): the meter starts its protocol afresh. */
    protected abstract void linkStarted();

    /** A write of the app after the four-pass, in plain. */
    protected abstract void received(byte[] b) throws Exception;

    /** A write the meter could not take was dropped. */
    protected void dropped() {
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every write of the app ("&lt; hex") and notification of the meter ("&gt; hex"), in order. */
    public List<String> getTraffic() {
        synchronized (traffic) {
            return new ArrayList<>(traffic);
        }
    }

    public void stop() {
        running = false;
        if (worker != null) worker.interrupt();
    }

    /** Whether the current link is up (connected and not stopped). */
    protected boolean isRunning() {
        return running;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        stop();
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(writeChar);
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback appCallback = app;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (WRITE.equals(c.getUuid())) incoming.add(c.getValue().clone());
                appCallback.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(g, d, status);
            }
        });
        pass = 1;
        incoming.clear();
        linkStarted();
        running = true;
        worker = new Thread(this::serve, "ble-meter");
        worker.setDaemon(true);
        worker.start();
    }

    private void serve() {
        // the link comes up once connectGatt has returned to the app
        sleep(50);
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        while (running) {
            try {
                byte[] b = incoming.poll(20, TimeUnit.MILLISECONDS);
                if (b == null) continue;
                traffic.add("< " + FreedomMeterStandIn.hex(b));
                if (pass <= 3) {
                    fourPass(b);
                } else {
                    received(b);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // a malformed request is dropped, as a meter would
                dropped();
            }
        }
    }

    // ---- BLE four-pass authentication ----

    private void fourPass(byte[] p) throws Exception {
        if (pass == 1 && p[0] == 1) {
            appRandom = Arrays.copyOfRange(p, 4, 4 + (p[2] & 0xff));
            meterRandom = new byte[16];
            new SecureRandom().nextBytes(meterRandom);
            notifyApp(concat(new byte[]{2, 0, 16, 0}, meterRandom));
            pass = 3;
        } else if (pass == 3 && p[0] == 3) {
            byte[] proof = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(p, 4, 4 + (p[2] & 0xff)));
            if (!Arrays.equals(proof, meterRandom)) {
                notifyApp(new byte[]{5, 2, 0, 0});
                pass = 1;
                return;
            }
            notifyApp(concat(new byte[]{4, 0, 16, 0}, aes(Cipher.ENCRYPT_MODE, appRandom)));
            pass = 4;
        } else {
            notifyApp(new byte[]{5, 1, 0, 0});
        }
    }

    /**
     * Sends bytes to the app as notifications: during the four-pass in plain packets of at most 20
     * bytes, afterwards zero-padded to whole 16-byte blocks, each encrypted on its own.
     */
    protected void notifyApp(byte[] b) {
        traffic.add("> " + FreedomMeterStandIn.hex(b));
        int size = pass <= 3 ? 20 : 16;
        if (size == 16) b = Arrays.copyOf(b, (b.length + 15) / 16 * 16);
        for (int off = 0; off < b.length; off += size) {
            byte[] packet = Arrays.copyOfRange(b, off, Math.min(b.length, off + size));
            try {
                notifyChar.setValue(size == 16 ? aes(Cipher.ENCRYPT_MODE, packet) : packet);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            app.onCharacteristicChanged(gatt, notifyChar);
        }
    }

    protected byte[] aes(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    protected static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
