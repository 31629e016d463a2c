/*
 * Manages one Bluetooth LE GATT link to a device and exposes it as a byte stream through Send and
 * Receive. The constructor closes any previous shared link, waits, then connects on a background
 * task. The GATT callback then discovers services, picks the read (notify) and write
 * characteristics of the configured service, runs the optional authoriser on its own thread, and
 * reports the outcome through IBleConnectionCallBack. Notifications fill a receive buffer, and
 * when the channel is secure the data is decrypted in 16-byte-aligned runs. Each Send clears that
 * buffer, so a reply must be read with Receive after the Send that asked for it.
 */
package com.ixrinia.liberty.online.commsLibrary.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixrinia.liberty.online.common.BLEConnectionTimeouts;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IAuthorize;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IBleConnectionCallBack;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IEncryptor;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class BLEConnection implements IConnection {
	/**
	 * Packet size for non-secure writes when the constructor receives an mtuSize of zero or less.
	 */
	public static final int DefaultMTUSize = 20;
	private static final int FOUR_PASS_PACKET_SIZE = 20;
	/**
	 * The stack's generic GATT error status (133), which BluetoothGatt does not publish.
	 */
	private static final int GATT_ERROR = 0x85;
	/**
	 * Last constructed connection; it is handed to the authoriser and to onConnected, so a newer
	 * instance replaces it for all callers.
	 */
	private static BLEConnection instance;
	/**
	 * Shared across instances: the constructor closes any existing handle, and a disconnect event
	 * closes it and sets it to null.
	 */
	public static BluetoothGatt mGatt = null;
	private final BluetoothDevice bluetoothDevice;
	private final Context context;
	private final String uuid;
	/**
	 * Each entry is compared against characters 2–3 of a read characteristic's UUID string; a
	 * match marks the channel as secure.
	 */
	private final ArrayList<String> securedChar;
	private final ArrayList<String> nonSecuredChar;
	/**
	 * Only the first two entries are used, as lowercase prefixes of the characteristic UUIDs to
	 * accept, so the list needs at least two entries.
	 */
	private final ArrayList<String> availableChar;
	private final IEncryptor encryptor;
	private final IBleConnectionCallBack iBleConnectionCallBack;
	private final IAuthorize authoriser;
	private BluetoothGattCharacteristic mWriteCharacteristic = null;
	private BluetoothGattCharacteristic mNotifyCharacteristic = null;
	/**
	 * Plaintext bytes waiting for Receive; mReadIndex is how far Receive has consumed it.
	 */
	private final ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
	/**
	 * Raw secure-channel bytes; mBleEncDataReadCount is the total received and
	 * mBleEncDataReadIndex is how much of that has already been decrypted.
	 */
	private final ByteArrayOutputStream mEncOutputStream = new ByteArrayOutputStream();
	/**
	 * True only while authoriser.authorize runs; notifications then skip decryption and Send uses
	 * FOUR_PASS_PACKET_SIZE.
	 */
	private boolean fourPassInProcess = false;
	private int MTU_SIZE = DefaultMTUSize;
	private final int SECURED_PACKET_SIZE = 16;

	// Data read position storage
	private boolean secureConnection = false;
	private int mBleEncDataReadIndex = 0;
	private int mBleEncDataReadCount = 0;
	private int mReadIndex = 0;
	private final BLEConnectionTimeouts bleTimeoutParameters;
	/**
	 * Maximum number of reconnect attempts, not a duration.
	 */
	private final int disconnectTimeout = 10;
	private int serviceDiscoveryCount = 0;

	private boolean isConnected = false;
	@TargetApi(
			Build.VERSION_CODES.LOLLIPOP
	)
	private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
		// Never reset, so it counts every disconnect this callback sees and both caps retries and
		// lengthens the wait before each one.
		private int disconnectCount = 0;

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			// Only notifications from the chosen read characteristic are buffered; all others are
			// ignored.
			if (characteristic.getUuid().compareTo(mNotifyCharacteristic.getUuid()) == 0) {
				byte[] data = characteristic.getValue();
				int len = data.length;
				try {
					Timber.v("Received : %s", HexUtils.byteArrayToHexString(data, data.length));
					if (secureConnection && !fourPassInProcess && encryptor != null) {
						mEncOutputStream.write(data, 0, data.length);
						mBleEncDataReadCount += data.length;

						// Decrypts only once the undecrypted backlog is a multiple of 16. Example:
						// a 20-byte notification leaves a backlog of 20 (20 % 16 = 4), so nothing
						// is decrypted; a following 12 bytes makes it 32, and all 32 bytes are
						// decrypted together.
						if ((mBleEncDataReadCount - mBleEncDataReadIndex) % SECURED_PACKET_SIZE == 0) {
							byte[] sample = mEncOutputStream.toByteArray();
							byte[] encData = new byte[mBleEncDataReadCount - mBleEncDataReadIndex];
							System.arraycopy(sample, mBleEncDataReadIndex, encData, 0, encData.length);
							// Exactly encData.length bytes of the Decrypt result are appended to
							// the plaintext stream.
							mOutputStream.write(encryptor == null ? encData : encryptor.Decrypt(encData), 0,
									encData.length);
							mBleEncDataReadIndex += encData.length;
						}
					} else {
						mOutputStream.write(data, 0, data.length);
					}
				} catch (Exception e) {
					Timber.tag("BleConnection").e("Length of data received: " + len + ", offset: " + mReadIndex + ", stream size: " + mOutputStream.size());
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			super.onConnectionStateChange(gatt, status, newState);

			switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					Timber.tag("4pass").i("GATT connected");
					isConnected = true;
					Timber.tag("4pass").i("Discovering services");
					new AsyncGattOperation().execute(AsyncGattOperationType.DISCOVER_SERVICES);
					break;
				case BluetoothProfile.STATE_DISCONNECTED:

					// Clearing the shared handle here makes Disconnect and Send see that no link
					// is live.
					if (mGatt != null) {
						mGatt.close();
						mGatt = null;
					}
					this.disconnectCount++;
					Timber.tag("4pass").i("Gatt disconnect occurred : %s", disconnectCount);
					Timber.tag("4pass").i("Gatt disconnect occurred with status code: %s", status);
					// Retry the connection on a generic GATT error, up to a limited number of attempts
					if (this.disconnectCount <= disconnectTimeout) {
						if (status == GATT_ERROR) {
							Timber.tag("4pass").i("Re-attempting gatt connect in %s", bleTimeoutParameters.connectionRetryWaitingTime * this.disconnectCount);
							try {
								Thread.sleep(bleTimeoutParameters.connectionRetryWaitingTime * this.disconnectCount);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Reset so that the reconnected link's service discovery is processed
							// rather than ignored.
							serviceDiscoveryCount = 0;
							new AsyncGattOperation().execute(AsyncGattOperationType.CONNECT_GATT);
						} else {
							iBleConnectionCallBack.onDisconnected(status);
						}
					} else  {
						iBleConnectionCallBack.onDisconnected(status);
					}
					break;
				default:
					Timber.tag("4pass").i("Unknown GATT state occurred: %s", newState);
			}
		}

		@Override
		public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
			super.onPhyUpdate(gatt, txPhy, rxPhy, status);
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			Timber.tag("4pass").i("Service discovered: %s", ++serviceDiscoveryCount);
			// Only the first discovery result per connection is processed; any repeat is ignored so
			// setup and the 4 pass run once per connection.
			if (serviceDiscoveryCount > 1) {
				return;
			}

			List<BluetoothGattService> discoveredGattServices = gatt.getServices();
			BluetoothGattService service = gatt.getService(UUID.fromString(uuid));

			Timber.tag("4pass").i("Services discovered: %s", discoveredGattServices);

			if (service != null) {

				List<BluetoothGattCharacteristic> characteristics;
				characteristics = service.getCharacteristics();
				Timber.i("Total " + characteristics.size() + " found");
				for (BluetoothGattCharacteristic characteristic : characteristics) {
					Timber.tag("4pass").i("Checking for characteristic: %s", characteristic.getUuid());

					// Accepts a characteristic when its lowercase UUID string starts with either
					// of the first two availableChar entries.
					if (characteristic.getUuid().toString().toLowerCase().startsWith(availableChar.get(0))
							|| characteristic.getUuid().toString().toLowerCase().startsWith(availableChar.get(1))) {

						// if its notifiable then its read char
						if (isCharacteristicNotifiable(characteristic)) {
							Timber.tag("4pass").i("Read characteristic found: %s", characteristic.getUuid());

							for(String securedChar : securedChar){
								// Takes the two characters at index 2–3 of the UUID string; for
								// example "0012abcd-…" yields "12".
								if (characteristic.getUuid().toString().toLowerCase().substring(2, 4).startsWith(securedChar)) {
									Timber.tag("4pass").i("Channel is secure");
									secureConnection = true;
									break;
								}
							}
							mNotifyCharacteristic = characteristic;
							enableDisableNotification(characteristic, gatt, true);
						}
						// this is just writeable char
						else if (isCharacteristicWriteable(characteristic)) {
							Timber.tag("4pass").i("write characteristic found: %s", characteristic.getUuid());
							mWriteCharacteristic = characteristic;
							// No-response writes are not acknowledged, so Send spaces packets with
							// its own delays.
							mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						}
					}
				}

				// Runs on its own thread because authorize blocks on Send and Receive, which sleep
				// and poll, and this keeps onServicesDiscovered from waiting on it.
				new Thread() {
					@Override
					public void run() {
						if (mWriteCharacteristic == null || mNotifyCharacteristic == null) {
							Disconnect();
							// notify exception
							Timber.tag("4pass").i("Read or write characteristic not found");
							iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.ReadWriteCharacteristicNotFound);
							return;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

						// Without an authoriser, the link is reported as connected as soon as both
						// characteristics exist.
						if (authoriser != null) {
							if (!secureConnection) {
								Timber.tag("4pass").v("Security is disabled");
								Timber.tag("4pass").i("Switching to default keys for authentication");
								authoriser.switchToDefaultKey();
							} else {
								Timber.tag("4pass").v("Security is enabled");
							}

							Timber.tag("4pass").i("Starting 4 pass");
							// The flag is cleared right after authorize returns, and Send and the
							// notification handler read it while authorize runs.
							fourPassInProcess = true;
							boolean fourPassSuccess = authoriser.authorize(instance);
							fourPassInProcess = false;
							Timber.tag("4pass").i("4 pass completed: %s", fourPassSuccess);

							if (fourPassSuccess) {
								iBleConnectionCallBack.onConnected(secureConnection, instance);
							} else {
								// notify exception
								Timber.v("Not authorized");
								Disconnect();
								iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.FourPassAuthFailure);
							}
						} else {
							Timber.tag("4pass").i("Channel established");
							iBleConnectionCallBack.onConnected(secureConnection, instance);
						}
					}
				}.start();
			} else {
				Timber.v("Service not found");
				Disconnect();
				// no service found, notify failure
				Timber.tag("4pass").i("Service with UUID: " + uuid + " not found");
				iBleConnectionCallBack.onConnectionError(ConnectionErrorReason.ServiceNotFound);
			}
		}
	};

	/**
	 * Blocks the calling thread for connectionWaitingTime and then starts the connection
	 * asynchronously, so the result arrives only through iBleConnectionCallBack. An mtuSize of
	 * zero or less keeps DefaultMTUSize.
	 */
	public BLEConnection(final Context context, final BluetoothDevice bluetoothDevice,
						 String uuid, ArrayList<String> availableChar, ArrayList<String> securedChar,
						 ArrayList<String> nonSecuredChar, IEncryptor encryptor, int mtuSize,
						 IBleConnectionCallBack iBleConnectionCallBack, IAuthorize authoriser,
						 BLEConnectionTimeouts bleTimeoutParameters) {
		Timber.v("BLEConnection-constructor");
		if (mtuSize > 0) {
			this.MTU_SIZE = mtuSize;
		}

		this.bluetoothDevice = bluetoothDevice;
		this.context = context;
		this.uuid = uuid;
		this.securedChar = securedChar;
		this.nonSecuredChar = nonSecuredChar;
		this.availableChar = availableChar;
		this.encryptor = encryptor;
		this.iBleConnectionCallBack = iBleConnectionCallBack;
		this.authoriser = authoriser;
		instance = this;
		this.bleTimeoutParameters = bleTimeoutParameters;

		// Releases the previous instance's link before this one connects.
		if (mGatt != null) {
			Timber.v("intentionally calling mGatt.disconnect()");
			mGatt.close();
			mGatt.disconnect();
			mGatt = null;
		}
		Timber.v("mGatt is===%s", mGatt);
		try {
			Thread.sleep(bleTimeoutParameters.connectionWaitingTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new AsyncGattOperation().execute(AsyncGattOperationType.CONNECT_GATT);
	}

	/**
	 * Writes the notification enable or disable value to every descriptor of the characteristic,
	 * issuing the writeDescriptor calls back to back.
	 */
	private void enableDisableNotification(BluetoothGattCharacteristic characteristic,
										   BluetoothGatt gatt, boolean enable) {
		gatt.setCharacteristicNotification(characteristic, enable);

		List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

		for (BluetoothGattDescriptor descriptor : descriptors) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
					BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	private boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
		int charaProp = characteristic.getProperties();
		return ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
	}

	private boolean isCharacteristicWriteable(BluetoothGattCharacteristic characteristic) {
		int charaProp = characteristic.getProperties();
		return ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
				|| ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0);
	}

	@Override
	public void Disconnect() {
		try {
			Timber.v("Disconnect called");
			if (mGatt != null) {
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mGatt != null) {
							Timber.i("Disconnecting now");
							mGatt.disconnect();
							isConnected = false;
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean Receive(byte[] buffer, int offset, int length) {
		boolean status = false;
		int received = 0;

		if (!isConnected) {
			return false;
		}

		// compute timeout absolute time
		long maxTimeToWait = System.currentTimeMillis() + bleTimeoutParameters.mDeviceReadWriteTimeOut;
		int currentSize = mOutputStream.size();
		int available = currentSize - mReadIndex;

		while (available < length && System.currentTimeMillis() <= maxTimeToWait) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			currentSize = mOutputStream.size();
			available = currentSize - mReadIndex;
		}

		if (available > 0) {
			received = Math.min(available, length);
			// toByteArray copies the whole buffered stream on every call.
			System.arraycopy(mOutputStream.toByteArray(), mReadIndex, buffer, offset, received);
			mReadIndex += received;
		}

		status = (received == length);
		return status;
	}

	private enum AsyncGattOperationType {CONNECT_GATT, DISCOVER_SERVICES}

	@Override
	public boolean Send(byte[] buffer, int offset, int length) {
		boolean status = false;

		if (!isConnected) {
			return false;
		}

		try {
			mOutputStream.reset();
			mOutputStream.flush();
			mEncOutputStream.reset();
			mEncOutputStream.flush();
			mReadIndex = 0;
			mBleEncDataReadIndex = 0;
			mBleEncDataReadCount = 0;
		} catch (Exception ea) {
			Timber.v("Error occurred while resetting streams before sending data");
			ea.printStackTrace();
		}

		int packet_size;

		try {
			byte[] value = new byte[length - offset];
			Timber.v("Complete packet to send: %s", HexUtils.byteArrayToHexString(buffer, buffer.length));
			System.arraycopy(buffer, offset, value, 0, length - offset);
			if (mWriteCharacteristic != null) {
				packet_size = secureConnection ? SECURED_PACKET_SIZE : MTU_SIZE;

				// During 4 pass use the fixed 4 pass packet size
				if (fourPassInProcess) {
					packet_size = FOUR_PASS_PACKET_SIZE;
				}
				Timber.v("firstpacketsendDelay in milisecond is==%d", bleTimeoutParameters.firstPacketSendDelay);
				Thread.currentThread();
				Thread.sleep(bleTimeoutParameters.firstPacketSendDelay);
				if (value.length > packet_size) {
					int offsetIt = 0;
					int remaining = value.length;

					do {
						byte[] sendArray;
						// The final chunk carries only what is left; 45 bytes at 16 per packet go
						// out as 16, 16, 13.
						if (offsetIt + packet_size > value.length) {
							packet_size = value.length - offsetIt;
							sendArray = new byte[packet_size];
							System.arraycopy(value, offsetIt, sendArray, 0, packet_size);
						} else {
							sendArray = new byte[packet_size];
							System.arraycopy(value, offsetIt, sendArray, 0, packet_size);
						}

						Timber.v("Send: %s", HexUtils.byteArrayToHexString(sendArray, sendArray.length));
						status = mWriteCharacteristic.setValue(sendArray);
						// Send the characteristic
						if (status) {
							status = mGatt.writeCharacteristic(mWriteCharacteristic);
						}

						remaining -= packet_size;
						offsetIt += packet_size;

						// The inter-packet delay is applied only between packets, and the loop
						// stops at the first failed setValue or write.
						if (remaining > 0 && status) {
							Thread.currentThread();
							Thread.sleep(bleTimeoutParameters.interPacketSendDelayinMilliSecond);
						}
					} while (remaining > 0 && status);
				} else {
					Timber.v("Send: %s", HexUtils.byteArrayToHexString(value, value.length));
					status = mWriteCharacteristic.setValue(value);
					if (status) {
						status = mGatt.writeCharacteristic(mWriteCharacteristic);
						Thread.currentThread();
						// A single-packet send waits firstPacketSendDelay again after the write,
						// as well as before it.
						Thread.sleep(bleTimeoutParameters.firstPacketSendDelay);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Runs connectGatt or discoverServices off the calling thread; connectGatt uses autoConnect
	 * false and, on Android M and later, the LE transport.
	 */
	@SuppressLint("StaticFieldLeak")
	private class AsyncGattOperation extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
			final AsyncGattOperationType operationType = (AsyncGattOperationType) arg0[0];
			Timber.tag("4pass").i(operationType.toString());
			switch (operationType) {
				case CONNECT_GATT:
					Timber.tag("4pass").i("Connecting GATT");
					Timber.v("Connecting to device : %s", bluetoothDevice.getAddress());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Timber.v("connectGatt with LE");
						mGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
					} else {
						Timber.v("connectGatt without LE");
						mGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
					}
					break;
				case DISCOVER_SERVICES:

					mGatt.discoverServices();
					break;
			}
			return null;
		}
	}
}
