/*
 * Scans for nearby Bluetooth devices, lists them, and when a row's connect button is pressed,
 * pairs with or connects to that device to read a meter serial number. onCreate and the scan
 * button check location permission, then call scanBluetoothDevice, which starts discovery and
 * afterwards posts a callback that registers the two receivers. discoverDevicesReceiver collects
 * found devices into availableDeviceList and rebuilds the list adapter, while pairReceiver reports
 * bond changes. A connect click replaces the static utilMeterCommunication, initializes it, and
 * then connects (already bonded) or requests a bond. Connecting chains callbackConnectDevice into
 * callbackMeterNumberFound, which shows the serial number.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.ixrinia.liberty.online.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class InstallerConnectDeviceFragment extends Fragment {
    //region ***** Instance *****

    private RecyclerView deviceListRv;
    /**
     * Null until onCreate creates it. Discovery appends to it, the scan button clears it in place,
     * and it is replaced by a new empty list when the adapter is found disabled.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;

    /**
     * Static, so it is shared by every instance of this fragment. Each connect click replaces it,
     * and both callback runnables read whichever instance was set last.
     */
    private static InstallerMeterCommunication utilMeterCommunication;
    /**
     * Taken from the "local_id" argument and passed to each InstallerMeterCommunication; stays 0
     * when no arguments are set, as with newInstance.
     */
    private long mLocalId;
    /**
     * Static and built with the no-argument Handler constructor, so it posts to the looper of the
     * thread that first loaded this class.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Only read by onButtonPressed and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public InstallerConnectDeviceFragment() {
        // Required empty public constructor
    }
    //endregion

    private void RegisterReceiver() {
        // Both receivers are removed before being registered again, so a repeated scan does not
        // stack registrations. Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered. That lands in this catch and skips the pairReceiver
        // removal and the 200 ms pause, which is harmless on a first scan.
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
            getActivity().unregisterReceiver(pairReceiver);
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The discovery receiver gets adapter state and discovery events, while bond changes
            // go to a separate receiver with its own filter.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, filter);
            getActivity().registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region ***** Device List / Pairing - Receiver *****
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // pairReceiver is registered only for ACTION_BOND_STATE_CHANGED, so this test
                // matches each bond event. The finally block also runs for each bond event.
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // Bluetooth was switched off, so the list is emptied and any progress message
                    // is dismissed instead of reporting a bond result.
                    if (InstallerBluetoothCommunication.getBluetoothAdapter() != null
                            && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                        availableDeviceList = new ArrayList<>();
                        setupAvailableDeviceList();
                        Shared.dismissProgressMessage(getActivity());
                    } else {
                        try {
                            // A missing extra yields BluetoothDevice.ERROR, which matches neither
                            // branch below, so nothing is shown.
                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                            int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                            // Only bonding to bonded and bonded to none give feedback. A move from
                            // BOND_BONDING back to BOND_NONE shows nothing and leaves any progress
                            // message up. No branch here connects to the device, so after pairing
                            // the user must press connect again.
                            if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                                Shared.showToastMsg(getActivity(), getString(R.string.paired));
                                Shared.dismissProgressMessage(getActivity());
                            } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                                Shared.showToastMsg(getActivity(), getString(R.string.unPaired));
                                Shared.dismissProgressMessage(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            } finally {
                // The list is rebuilt after every event, even when handling threw.
                // setupAvailableDeviceList shows an empty list while the list is empty.
                setupAvailableDeviceList();
            }
        }
    };
    //endregion

    //region ***** Callback Methods *****

    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // When the adapter turns off, only the discovery receiver is removed; pairReceiver
                // stays registered until the next RegisterReceiver or onDetach.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                        try {
                            // We need to clear up the device list to show the changes in the UI.
                            availableDeviceList = new ArrayList<>();
                            setupAvailableDeviceList();

                            Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Shared.dismissProgressMessage(getActivity());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Timber.v("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // The end of discovery is the point where the scan's progress message is
                    // closed.
                    setupAvailableDeviceList();
                    Shared.dismissProgressMessage(getActivity());
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // When discovery finds a device, get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // BluetoothDevice.equals compares hardware addresses, so a device reported
                    // twice during one scan is listed once. The null check covers events arriving
                    // before onCreate has created the list.
                    if (availableDeviceList != null && !availableDeviceList.contains(device)) {
                        availableDeviceList.add(device);
                        setupAvailableDeviceList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }
        }
    };

    /**
     * Posted by connectChannel once the channel is up. If requesting the serial number throws, it
     * falls through to callbackMeterNumberFound so the user still gets a result dialog.
     */
    private final Runnable callbackConnectDevice = new Runnable() {
        @Override
        public void run() {
            try {
                // Communication Device is Paired.
                utilMeterCommunication.getSerialNo(callbackMeterNumberFound);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                callbackMeterNumberFound.run();
            }
        }
    };
    /**
     * A blank serial, for example "   ", trims to "" and shows the not-found alert. A null serial
     * throws here, and the catch only dismisses the progress message.
     */
    private final Runnable callbackMeterNumberFound = new Runnable() {
        @Override
        public void run() {
            try {
                String serialNo = utilMeterCommunication.getMeterSerialNo();
                Shared.showProgressMessage(getActivity(), getString(R.string.getSerialNo));
                if (serialNo.trim().equals("")) {
                    Shared.showAlertDialog(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.meterNoNotFound));
                } else {
                    Shared.showAlertDialog(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.meterConnected) + " : " + serialNo);
                }
                Shared.dismissProgressMessage(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.dismissProgressMessage(getActivity());
            }
        }
    };
    //endregion

    //region ***** Common Method *****

    public static InstallerConnectDeviceFragment newInstance() {
        // No arguments bundle is set, so mLocalId remains 0 for fragments made here.
        InstallerConnectDeviceFragment fragment = new InstallerConnectDeviceFragment();
        return fragment;
    }

    /**
     * Calls BluetoothDevice.createBond by reflection with no parameters. Its boolean result is
     * ignored and failures are only printed. The outcome is reported asynchronously through
     * pairReceiver.
     */
    private void pairDevice(BluetoothDevice btDevice) {
        try {
            Method method = btDevice.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no adapter, only a progress message carrying the not-found text is shown and no
     * discovery starts. onDiscoveryStarted is the hook that registers the receivers, so it runs
     * only after discovery has been started.
     */
    private void scanBluetoothDevice(@Nullable final Runnable onDiscoveryStarted) {
        try {
            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null) {
                // The runnable passed with the cancel label stops an active scan. It removes the
                // discovery receiver, cancels discovery, waits 500 ms, closes the progress
                // message, and then hands the current list to Common.showLocationAccessPopup.
                Shared.showProgressMessage(getActivity(), getString(R.string.scan), null, getString(R.string.cancel), false, null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                                try {
                                    Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
                                    InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            Shared.showAlertDialog(getActivity(), e.getMessage());
                        }
                        Shared.dismissProgressMessage(getActivity());
                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                    }
                }, false);
                // If the adapter is disabled when this runs, discovery is not started and
                // onDiscoveryStarted is never posted. In that case the receivers stay unregistered
                // and the scan progress message remains until cancelled.
                InstallerBluetoothCommunication.async_doCommonOnBluetooth(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                                InstallerBluetoothCommunication.getBluetoothAdapter().startDiscovery();
                                // After the 500 ms pause, the callback is posted through mHandler
                                // instead of being run directly on this runnable's thread.
                                Thread.sleep(500);
                                if (onDiscoveryStarted != null) {
                                    mHandler.post(onDiscoveryStarted);
                                }
                            }
                        } catch (Exception e) {
                            Shared.showAlertDialog(getActivity(), e.getMessage());
                        }
                    }
                });
            } else {
                Shared.showProgressMessage(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.bluetoothAdapterNotFound));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Builds a new adapter from the current list each time it is called; an empty list replaces
     * the current adapter with an empty one. It does nothing if called before onCreate has
     * created the list.
     */
    private void setupAvailableDeviceList() {
        try {
            if (availableDeviceList != null) {
                ConsumerScanDeviceListRecyclerViewAdapter adapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                adapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                    @Override
                    public void onConnectButtonClick(final int position, int id, String type) {
                        // The position indexes availableDeviceList, the same list reference the
                        // adapter was built from, so it matches the row as long as the list is not
                        // changed between building and the click.
                        final BluetoothDevice selectedDevice = availableDeviceList.get(position);
                        // Device is Available.
                        utilMeterCommunication = null;
                        // Init Communication
                        utilMeterCommunication = new InstallerMeterCommunication(getActivity(), Enums.CommunicationType.Bluetooth, selectedDevice, mLocalId);
                        // A bonded device goes straight to connectChannel. Otherwise a bond is
                        // requested and the progress message is dismissed at once, because the
                        // bond result only arrives later through pairReceiver.
                        final Runnable bondCallback = new Runnable() {
                            @Override
                            public void run() {
                                if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    utilMeterCommunication.connectChannel(callbackConnectDevice);
                                } else {
                                    Shared.showToastMsg(getActivity(), getString(R.string.pairing));
                                    Shared.showProgressMessage(getActivity(), getString(R.string.pairing));
                                    pairDevice(selectedDevice);
                                    Shared.dismissProgressMessage(getActivity());
                                }
                            }
                        };
                        // Initialize communication, then connect or pair
                        if (utilMeterCommunication != null && utilMeterCommunication.getCommunication() != null) {
                            utilMeterCommunication.initialize(false, bondCallback);
                        }
                    }
                });
                // deviceListRv is set only in onCreateView. A call made before that throws
                // NullPointerException, which the catch below logs.
                deviceListRv.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }
    //endregion

    //region ***** Override Methods *****

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_connect_device, container, false);

        // The layout manager must be set before any adapter built by setupAvailableDeviceList can
        // lay out rows.
        deviceListRv = view.findViewById(R.id.device_recycler_view);
        deviceListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        final Button btnScan = view.findViewById(R.id.btn_scan);

        // The list is cleared in place and the adapter rebuilt, so results from the previous scan
        // disappear before the new scan starts. Without fine location permission, the click only
        // requests it, with request code 1, and no scan starts.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availableDeviceList.clear();
                setupAvailableDeviceList();
                // Runtime permission checks exist only from API 23 (M). Older versions scan
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        requestPermissions(permissions, 1);
                    } else {
                        scanBluetoothDevice(new Runnable() {
                            @Override
                            public void run() {
                                RegisterReceiver();
                            }
                        });
                    }
                } else {
                    scanBluetoothDevice(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Forwards the uri only when a listener has been set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The list is created here, before any scan can start, so receivers and the adapter builder
     * find a non-null list. The first scan is started from here, using permission request code 0
     * to tell it apart from the scan button's code 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mLocalId = getArguments().getLong("local_id");
            }
            availableDeviceList = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    requestPermissions(permissions, 0);
                } else {
                    scanBluetoothDevice(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                }
            } else {
                scanBluetoothDevice(new Runnable() {
                    @Override
                    public void run() {
                        RegisterReceiver();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each receiver is removed in its own try block, so a failure for the first, such as it not
     * being registered, does not skip removing the second.
     */
    @Override
    public void onDetach() {
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(pairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
        mListener = null;
    }

    /**
     * Only onButtonPressed calls this, and only while mListener is non-null.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    //endregion
}
