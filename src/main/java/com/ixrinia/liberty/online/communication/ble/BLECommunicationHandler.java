/*
 * Parses BLE scan records to find a meter whose advertised name or manufacturer-data CRC matches
 * the wanted meter CRC, and hands the matching scan result to a callback.
 * getMeterCrcFromScanResponse walks the advertising entries. A manufacturer-data match goes
 * through CheckIfCanConnectNow, which either delivers at once or holds the result in
 * tempDeviceList. It holds only an IHD device seen while a wait window is open, and stops
 * advertising first. The first parse seen with the window closed and count at zero opens a window
 * of targetTimetoWaitForMeter ms; when it ends, any held result is delivered. The window flag,
 * counter and holding list are static, so every instance shares them.
 */
package com.ixrinia.liberty.online.communication.ble;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanRecord;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.communication.IBLECommunication;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.utils.BufferUtils;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLECommunicationHandler implements IBLECommunication {
	public final static int ADVERTISE_TIMEOUT_MS = 65000;
	public static final long SCAN_PERIOD_MS = 65000;
	private final BLEInitializer mBleInitializer;
	/**
	 * Length of the wait window in milliseconds, used as the postDelayed delay; left at 0, the
	 * window ends on the handler's next pass.
	 */
	public static long targetTimetoWaitForMeter;
	/**
	 * Holds at most one deferred IHD result: CheckIfCanConnectNow adds only while it is empty, and
	 * the window-end task delivers element 0 and clears it.
	 */
	public static final List<Pair<Boolean, BLEScanResponseCallback>> tempDeviceList = new ArrayList<>();
	/**
	 * True while no wait window is open; the window-end task sets it back to true.
	 */
	public static boolean isDeviceWaitTimeExpire = true;
	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that first loads this
	 * class.
	 */
	private static final Handler taskHandler = new Handler();
	/**
	 * Counts windows that ended with nothing held; a new window opens only while this is 0, and
	 * the direct-delivery path resets it.
	 */
	public static int count = 0;

	public BLECommunicationHandler(BLEInitializer mBleInitializer) {
		this.mBleInitializer = mBleInitializer;
	}

	/**
	 * Delivers the result now unless it is an IHD device seen while a window is open; in that case
	 * advertising is stopped and the result waits for the window-end task.
	 */
	public void CheckIfCanConnectNow(BLEScanResponseCallback scanResponseCallback, IAnonymousCallback<Void, BLEScanResponseCallback> callback) {
		Timber.v("isDeviceWaitingTimeExpire in CheckIfCnConnectnow===%s", isDeviceWaitTimeExpire);
		if (scanResponseCallback.isIHD && !isDeviceWaitTimeExpire) {
			Timber.v("In else condition of CheckIfCanConnectNow");
			if (mBleInitializer != null) {
				BleAdvertiser bleAdvertiser = mBleInitializer.mBleAdvertiser;
				if (bleAdvertiser != null) {
					bleAdvertiser.stopAdvertising();
					mBleInitializer.mBleAdvertiser = null;
				}
			}
			// Only the first IHD device seen in a window is kept; later ones are dropped.
			if (tempDeviceList.size() <= 0) {
				tempDeviceList.add(new Pair<>(scanResponseCallback.isIHD, scanResponseCallback));
			}
		} else {
			Timber.v("In if Condition of CheckIfCanConnectNow");
			// Delivering directly discards any held result and resets count, so the next parse can
			// open a fresh window.
			tempDeviceList.clear();
			count = 0;
			if (mBleInitializer != null) {
				mBleInitializer.mIHDDeviceFound = true;
			}
			callback.execute(scanResponseCallback);
		}
	}

	/**
	 * Get Meter Crc From ScanResponse
	 *
	 * @param scanResultRecord scanResultRecord
	 * @param meterCrc         meter crc
	 */
	public void getMeterCrcFromScanResponse(Object scanResultRecord, String meterCrc, BLEScanResponseCallback bleScanResponseCallback, IAnonymousCallback<Void, BLEScanResponseCallback> callback, boolean isWeb) {
		int pos;
		try {
			// Anything other than a ScanRecord on API 23 or later returns without effect.
			if (scanResultRecord instanceof ScanRecord && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Example: with the flag true and count 0, the flag drops to false and a task is
				// posted; parses before it fires skip this block.
				if (isDeviceWaitTimeExpire && count == 0) {
					Timber.v("In Device timer isDeviceWaitTime expire==%s", isDeviceWaitTimeExpire);
					isDeviceWaitTimeExpire = false;
					taskHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// Closing the window first means a later IHD match is delivered
								// directly instead of being held.
								isDeviceWaitTimeExpire = true;
								Timber.v("TempDeviceList Size ==%s", tempDeviceList.size());
								if (tempDeviceList.size() > 0) {
									if (mBleInitializer != null) {
										mBleInitializer.mIHDDeviceFound = true;
									}
									count = 0;
									BLEScanResponseCallback obj = tempDeviceList.get(0).second;
									tempDeviceList.clear();
									callback.execute(obj);
								} else {
									count = count + 1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, targetTimetoWaitForMeter);
				}


				byte[] scanRecord = ((ScanRecord) scanResultRecord).getBytes();

				if (scanRecord != null) {
					boolean b = true;
					pos = 0;
					long meterCRC;
					// Each entry is length, type, data; stopping before length - 1 keeps the type
					// read at pos + 1 in bounds, and length + 1 steps to the next entry.
					while (pos < scanRecord.length - 1 && b) {
						boolean isMatch;
						byte type;

						if ((type = scanRecord[pos + 1]) != (byte) 0xFF) {
							if (type != 0x01) {
								if (type != 0x03) {
									if (type != 0x09) {
										// A type byte of 0x00 ends the walk.
										if (scanRecord[pos + 1] == 0x00) {
											b = false;
										} else {
											pos += (scanRecord[pos] & 0xFF) + 1;
										}
									} else {
										pos += (scanRecord[pos] & 0xFF) + 1;
										// In web mode (the remembered MAC) a name entry is
										// delivered at once, flags entry or not, and ends the walk.
										if (isWeb) {
											if (mBleInitializer != null) {
												mBleInitializer.mIHDDeviceFound = true;
											}
											bleScanResponseCallback.isMeterInFullReadingOrWBRMode = true;
											callback.execute(bleScanResponseCallback);
											b = false;
										}
									}
								} else {
									pos += (scanRecord[pos] & 0xFF) + 1;
								}
							} else {
								// the name entry is read at fixed offsets from the start of the flags entry
								int flagsPos = pos;
								pos += (scanRecord[pos] & 0xFF) + 1;
								// Assumes a three-byte flags entry: e.g. 02 01 06 05 09 plus four
								// name bytes gives len 5 at +3, type 0x09 at +4 and the four name
								// bytes from +5.
								byte len = scanRecord[flagsPos + 3];

								if (scanRecord[flagsPos + 4] == 0x09) {
									byte[] val = new byte[len - 1];
									System.arraycopy(scanRecord, flagsPos + 5, val, 0, val.length);
									String stringValue = HexUtils.byteArrayToAsciiString(val, val.length);
									if (stringValue.equalsIgnoreCase(meterCrc)){
										Timber.v("Required : " + meterCrc + " Found : " + stringValue);
									}
									// Only an exact match counts; the case-insensitive check above
									// just logs.
									if (stringValue.equals(meterCrc)) {
										if (mBleInitializer != null) {
											mBleInitializer.mIHDDeviceFound = true;
										}
										bleScanResponseCallback.isMeterInFullReadingOrWBRMode = true;
									} else {
										bleScanResponseCallback.isMeterInFullReadingOrWBRMode = false;
									}
									if (bleScanResponseCallback.isMeterInFullReadingOrWBRMode) {
										callback.execute(bleScanResponseCallback);
									}
								}
							}
						} else {
							// manufacturer data: scan type bytes, CRC (LE uint32), encryption bit and meter type
							int startPos = pos + (scanRecord[pos] & 0xFF) + 1;
							// From the entry start p: scan-type bytes at p+2 to p+4, CRC at p+5 to
							// p+8, then two bytes at p+9 and p+10.
							pos += 2;
							byte bleScanTypeFirst = scanRecord[pos];
							byte bleScanTypeSecond = scanRecord[pos];
							pos++;
							byte bleScanTypeFirstIncludingAdvt = scanRecord[pos];
							pos++;
							byte bleScanTypeSecondIncludingAdvt = scanRecord[pos];
							byte bleScanTypeThirdIncludingAdvt = scanRecord[pos];
							pos++;
							byte[] crcBytes = new byte[4];
							System.arraycopy(scanRecord, pos, crcBytes, 0, crcBytes.length);
							meterCRC = BufferUtils.ReadUInt32_LE(crcBytes, 0);
							pos += crcBytes.length;
							int encBitFirst = (scanRecord[pos] >> 7);
							byte[] encBitandMeterType = new byte[2];
							System.arraycopy(scanRecord, pos, encBitandMeterType, 0, encBitandMeterType.length);

							// Bit 0x40 of the byte at p+10 marks an IHD; e.g. 0xC1 & 0x40 = 0x40
							// sets isIHD true.
							bleScanResponseCallback.isIHD = (encBitandMeterType[1] & (byte) 0x40) == (byte) 0x40;

							byte meterTypeFirst = scanRecord[pos];

							pos++;

							byte meterTypeSecond = scanRecord[pos];

							// The wanted value is CRC32 over the ASCII bytes of meterCrc, compared
							// with the advertised value as a long.
							long matchCRC = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(meterCrc));
							Timber.v("[requiredCrc] : %s", matchCRC);
							Timber.v("[scanCrc] : %s", meterCRC);
							isMatch = meterCRC == matchCRC;
							bleScanResponseCallback.isMatch = isMatch;

							if (isMatch) {
								Timber.v("encBitandMeterType[1] is %s", encBitandMeterType[1]);
								Timber.v("isIHD value is ===%s", bleScanResponseCallback.isIHD);
								if (bleScanResponseCallback.isIHD) {
									// Records this CRC as an IHD under the key made of the CRC
									// plus "_IHD".
									SharedPreferenceHelper.getInstance().add(matchCRC + "_IHD", "1");
								}

								CheckIfCanConnectNow(bleScanResponseCallback, callback);
							}
							// Jumps to the next entry computed up front, since the reads above
							// moved pos without regard to this entry's length.
							pos = startPos;
						}
					}
				}
			}
		} catch (Exception e) {
			// An entry shorter than the fixed offsets makes an array read throw; it is logged here
			// and the rest of the record is skipped.
			Timber.e(e);
		}
	}

}
