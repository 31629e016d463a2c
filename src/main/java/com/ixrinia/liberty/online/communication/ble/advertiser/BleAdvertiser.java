/*
 * Starts and stops a connectable BLE advertisement that identifies a meter, in one of two payload
 * forms. startAdvertise checks for an advertiser and builds settings whose transmit power depends
 * on a stored per-meter flag. It then builds the payload: the IHD form renames the Bluetooth
 * adapter to a hex string carrying a CRC of the meter number and advertises that name, while the
 * BTCUBE form puts the meter-number CRC and an AES-encrypted device-id block into manufacturer
 * data. Both payload builders stop the running advertisement first, which clears the shared
 * advertiser and callback fields that initialize later refills. The platform's start result
 * reaches the optional BLEInitializer through SumoAdvertiseCallback.
 */
package com.ixrinia.liberty.online.communication.ble.advertiser;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import timber.log.Timber;

@TargetApi(21)
public class BleAdvertiser {

    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until initialize fetches it, and set back to null by stopAdvertising; startAdvertise
     * uses it only after isAdvertisementSupported has fetched it again.
     */
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser = null;
    /**
     * The platform stops an advertisement by the callback it was started with, so this holds the
     * instance from the last start until stopAdvertising clears it.
     */
    private AdvertiseCallback mAdvertiseCallback;

    /**
     * Stays null with the one-argument constructor, and then start success or failure is only
     * logged.
     */
    private BLEInitializer mBleInitializer;

    public BleAdvertiser (BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
        initialize();
    }

    public BleAdvertiser (BluetoothAdapter bluetoothAdapter, BLEInitializer bleInitializer) {
        mBluetoothAdapter = bluetoothAdapter;
        mBleInitializer = bleInitializer;
        initialize();
    }

    /**
     * Building the data calls stopAdvertising, which nulls the advertiser, so the advertiser is
     * fetched again after the build. A beacon service bypasses the first support check but can
     * still get NotSupported at the second.
     */
    public AdvertiseStatus startAdvertise(AdvertisingType advertisingType, int durationMilliSec, String meterNumber, String deviceId, String aesKeyValue, boolean isBeaconService) {

        // A beacon service enters even when no advertiser is available, so it still builds
        // settings and data, including the rename and the pauses, before the second check.
        if (isAdvertisementSupported() || isBeaconService) {
            if(meterNumber!=null && !meterNumber.isEmpty()) {

                // Integer division means 2500 ms logs as 2 seconds; a zero or negative duration
                // skips the log and leaves the advertisement with no timeout.
                if(durationMilliSec > 0)
                    Timber.v("Building advertise settings for "+meterNumber+" for "+(durationMilliSec/1000)+" seconds");

                AdvertiseSettings settings = buildAdvertiseSettings(durationMilliSec, meterNumber);
                // This must run before the new callback is assigned, because building the data
                // calls stopAdvertising, which needs the previous callback to stop the earlier
                // advertisement; null means the BTCUBE build threw.
                AdvertiseData data = buildAdvertiseData(advertisingType, meterNumber, deviceId, aesKeyValue);
                if (data == null)
                    return AdvertiseStatus.Error;
                mAdvertiseCallback = new SumoAdvertiseCallback();

                if (isAdvertisementSupported()) {
                    if(isBeaconService)
                        Timber.v("Beacon Service : Starting advertisement for : %s", meterNumber);
                    else
                    Timber.v("Starting advertise");
                    mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
                    Timber.i("Advertising started");
                    // Initiated only means the request was handed to the platform; whether the
                    // advertisement actually started arrives later through SumoAdvertiseCallback.
                    return AdvertiseStatus.Initiated;
                }
                else
                    return AdvertiseStatus.NotSupported;
            }
        else {
                Timber.i("Unable to start advertise : No meter number provided");
                return AdvertiseStatus.MeterNumberNotProvided;
            }
        }
        else
        {
            Timber.v("Advertisement not supported");
            return AdvertiseStatus.NotSupported;
        }
    }

    public void stopAdvertising() {
        Timber.v("Service: Stopping Advertising");

        if (mBluetoothLeAdvertiser != null && mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            mAdvertiseCallback = null;
            mBluetoothLeAdvertiser = null;

            Timber.i("Service: Advertising stopped");
        }
    }

    /**
     * Transmit power is chosen per meter: the CRC-32 of the meter number's ASCII bytes keys a
     * stored flag under "<crc>_IHD", and only the exact value "1" lowers power from high to
     * medium.
     */
    private AdvertiseSettings buildAdvertiseSettings(int durationMilliSec, String meterNumberValue) {
        long res = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(meterNumberValue));
        String isIhdFound = SharedPreferenceHelper.getInstance().getValue(res+"_IHD");
        int mode = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
        if(isIhdFound != null && isIhdFound.equals("1")) {
            Timber.v("BleAdvertiser-> IHD was detected earlier so trasmitting in Medium power");
            mode = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
        }

        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setTxPowerLevel(mode);
        builder.setConnectable(true);

        // Without a timeout the advertisement runs until stopAdvertising; the platform accepts at
        // most 180000 ms here and rejects larger values with an IllegalArgumentException that
        // nothing in this class catches.
        if(durationMilliSec>0)
            builder.setTimeout(durationMilliSec);

        return builder.build();
    }

    /**
     * Returns null only when the BTCUBE build throws; both branches otherwise stop the current
     * advertisement and pause 500 ms on the calling thread, while a null type matches neither
     * branch, builds empty data and leaves a running advertisement alone.
     */
    private AdvertiseData buildAdvertiseData(AdvertisingType advertisingType, String meterNumberValue, String deviceId, String aesKeyValue) {

        Timber.v("Building advertise data for meter number : %s",meterNumberValue);

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        if(advertisingType ==  AdvertisingType.IHD) {
            Timber.v("In Ble Advertiser getPreference helper value is ==="+SharedPreferenceHelper.getInstance().getValue(meterNumberValue + "_selectedDevice"));
            // Eight-byte name payload: two constant bytes, a kind byte, the CRC length (always 4)
            // and the meter-number CRC-32 in little-endian order, so a CRC of 0x12345678 fills
            // bytes 4 to 7 as 78 56 34 12.
            ByteBuffer data = ByteBuffer.allocate(8);

            // Building service data packet
            long Crcval = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(meterNumberValue));
            ByteBuffer bb = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(0, (int) Crcval);

            data.put(0, (byte) 0x01);
            data.put(1, (byte) 0xFF);
            // The kind byte is 0x08 only when the stored selected device for this meter is exactly
            // "Freedom", and 0x03 for any other value or none; this key uses the meter number
            // itself, not its CRC as in buildAdvertiseSettings.
            if(SharedPreferenceHelper.getInstance().getValue(meterNumberValue+"_selectedDevice") != null && Objects.equals(SharedPreferenceHelper.getInstance().getValue(meterNumberValue + "_selectedDevice"), "Freedom"))
                data.put(2, (byte) 0x08);
            else
                data.put(2, (byte) 0x03);

            data.put(3, (byte) bb.array().length);
            System.arraycopy(bb.array(), 0, data.array(), 4, bb.array().length);
            // Each of the eight bytes becomes two hex characters, so the new adapter name is 16
            // characters long.
            String serviceData = HexUtils.byteArrayToHexString(data.array(), data.array().length);

            // Stopping here ends the earlier advertisement before the adapter is renamed, and it
            // also clears mBluetoothLeAdvertiser.
            stopAdvertising();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Timber.v("Set device name : %s",serviceData);

            // This can block for about 10 seconds if the name does not take; the advertisement
            // then still starts with whatever name the adapter has.
            setName(serviceData);
            builder.setIncludeDeviceName(true);
        }

        else if(advertisingType == AdvertisingType.BTCUBE) {

            try {
                // 21 bytes hold the message code, four CRC bytes and a sixteen-byte encrypted
                // block.
                ByteBuffer data = ByteBuffer.allocate(21);
            /*
            MessageCode	        Start	    0	Meter Number CRC is used to ensure a match with the requested mote
            MeterNumber CRC	    Start+1	    4
            Encrypted Payload	Start+5	    Variable length Up to 16 Bytes
            */

                byte[] meterNumberTosend = HexUtils.asciiStringToByteArray(meterNumberValue);
                byte[] deviceIdTosend =  HexUtils.asciiStringToByteArray(deviceId);

                // Building Meternumber CRC
                long Crcval = CrcUtils.Crc32(meterNumberTosend);
                long deviceIdCrc = CrcUtils.Crc32(deviceIdTosend);

                ByteBuffer bbMeterNum = ByteBuffer.allocate(4)
                        .order(ByteOrder.LITTLE_ENDIAN);
                bbMeterNum.putInt(0, (int) Crcval);

                ByteBuffer bbDeviceId = ByteBuffer.allocate(4)
                        .order(ByteOrder.LITTLE_ENDIAN);
                bbDeviceId.putInt(0, (int) deviceIdCrc);

                // Plaintext block: the length of deviceId, then its ASCII bytes, then the 4-byte
                // CRC of deviceId. This fits the 16 bytes only if deviceId has at most 11
                // characters; longer IDs throw, and the catch below returns no data, so advertising
                // does not start.
                ByteBuffer bbDeviceIdString = ByteBuffer.allocate(16);
                bbDeviceIdString.put(0,(byte)deviceId.length());

                byte[] bDeviceIStrArr = deviceId.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(bDeviceIStrArr, 0, bbDeviceIdString.array(), 1, bDeviceIStrArr.length);
                System.arraycopy(bbDeviceId.array(), 0, bbDeviceIdString.array(), 1+bDeviceIStrArr.length, bbDeviceId.array().length);

                // ENcrypting device Id
                AESEncryptor encryptor = new AESEncryptor(HexUtils.hexStringToByteArray(aesKeyValue));
                // The encrypted result is copied from byte 5 onward, so a result longer than 16
                // bytes overflows the 21-byte buffer, throws, and the build returns null.
                byte[] encDeviceId = encryptor.Encrypt(bbDeviceIdString.array());

                //Getting the length of 16 byte arrays
                int b16length = encDeviceId == null ? 0 : encDeviceId.length;

                data.put(0, (byte) 0x09);

                System.arraycopy(bbMeterNum.array(), 0, data.array(), 1, bbMeterNum.array().length);
                System.arraycopy(encDeviceId, 0, data.array(), 1 + bbMeterNum.array().length, b16length);

                // The whole 21-byte array goes out as manufacturer-specific data under identifier
                // 65281.
                builder.addManufacturerData(65281, data.array());

                stopAdvertising();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The name is left out in this form, so the advertisement carries only the
            // manufacturer data.
            builder.setIncludeDeviceName(false);
        }

        return builder.build();
    }

    /**
     * Fetches the advertiser only when the field is null; the adapter returns null when Bluetooth
     * is off or LE advertising is unavailable, and that case is logged.
     */
    private void initialize(){

        if (mBluetoothLeAdvertiser == null)
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

        if(mBluetoothLeAdvertiser == null)
            Timber.i("Advertisement not supported");
    }

    /**
     * Fetches the advertiser again before answering, so it reports true after stopAdvertising
     * cleared the field, as long as the adapter can still supply one.
     */
    private boolean isAdvertisementSupported(){

        initialize();

        return mBluetoothLeAdvertiser != null;
    }

    /**
     * Passes the platform's asynchronous start result to mBleInitializer as Success or Error; the
     * error code itself is only logged.
     */
    private class SumoAdvertiseCallback extends AdvertiseCallback {

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);

            if(mBleInitializer!=null)
                mBleInitializer.setAdvertiseStatus(AdvertiseStatus.Error);

            Timber.v("Advertising failed : %s", errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            if(mBleInitializer!=null)
                mBleInitializer.setAdvertiseStatus(AdvertiseStatus.Success);

            Timber.v("Advertising successfully started");
        }
    }


    /**
     * Renames the default adapter, not the one given to the constructor, then reads the name back.
     * Both comparisons ignore case, so a name that differs only in case counts as already set.
     */
    private void setName(String name) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba != null) {

            Timber.i("BLE : Old name is: %s", ba.getName());
            if (!ba.getName().equalsIgnoreCase(name)) {
                long timeoutSet = System.currentTimeMillis() + 10000;
                boolean nameset = false;
                // Retries every 500 ms for up to 10 s, and only while the adapter is enabled; the
                // first attempt comes after a sleep, so an adapter that stays off gives about 20
                // idle checks and then the failure log.
                while (!nameset && System.currentTimeMillis() < timeoutSet) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (ba.isEnabled()) {
                        Timber.i("Trying to set new name: %s", name);
                        ba.setName(name);
                        // Success is judged by reading the name back; a mismatch retries on the
                        // next pass.
                        if (name.equalsIgnoreCase(ba.getName())) {
                            nameset = true;
                            Timber.i("Updated BT Name to %s", ba.getName());
                        } else {
                            Timber.i("Name still not set as desired");
                        }
                    } else {
                        Timber.i("Adapter not enabled yet");
                    }
                }

                if (!nameset) {
                    Timber.v("Unable to set name");
                }
            }
        } else {
            Timber.i("Adapter is null");
        }
    }




}
