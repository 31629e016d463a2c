/*
 * Scans for nearby Bluetooth devices, lists them, bonds with unpaired ones and opens an RFCOMM
 * link to a paired one, then checks the meter and asks it for balance or code data. onCreate, the
 * scan button and the permission callback start discovery, and discoveryReceiver feeds found
 * devices into availableDeviceList, which setupAvailableDeviceList binds to a fresh adapter.
 * Tapping a row either calls pairDevice, whose progress bondStateReceiver reports, or connects on
 * a background thread and posts connectionCheckTask. That task checks the serial number on another
 * thread and then posts loadBalanceTask, which picks the request to send. Static state in Common
 * (adapter, device, socket) and the shared common.mProgressDlg tie these steps together across
 * threads.
 */
package com.gartenix.liberty.online.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Adapter.AvailableDeviceListAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared between lifecycle callbacks, the two broadcast receivers and the background
 * connect and check threads, so most of them are written in one place and read in another.
 */
public class PairConnectFragment extends Fragment {
    /**
     * Devices found in the current scan, held in discovery order; the scan button clears it,
     * ACTION_FOUND adds to it while skipping devices it already holds, and the pair button
     * listener indexes it by row position.
     */
    public ArrayList<BluetoothDevice> availableDeviceList;
    /**
     * Replaced by a new instance on every setupAvailableDeviceList call; bondStateReceiver
     * refreshes the instance held by the static pairConnectFragment.
     */
    public AvailableDeviceListAdapter availableAdapter;
    /**
     * Holds the thread that opens the RFCOMM socket; each tap on a bonded device overwrites it
     * with a new thread.
     */
    Thread connectThread;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaSettingsTable settings;
    /**
     * loadBalanceTask fills these with the reading codes of code type 0 (primary) and code type 1
     * (secondary) from the database.
     */
    List<IxriniaMeterReadingCodeTable> primaryReadingCodes, secondaryReadingCodes;
    IxriniaCustomerInfoTable customerInfo;
    Common common;
    Button scanButton;
    Encryption encryption;
    FileNames fileNames;
    FileOperation fileOperation;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initialises this class; connectionCheckTask and loadBalanceTask run on that thread
     * when posted here.
     */
    static final Handler uiHandler = new Handler();
    /**
     * Set from Common.getABCDBDateString in loadBalanceTask and compared with the month-years of
     * the stored reading codes.
     */
    String currentMonthYear = "";
    /**
     * Month-years of the stored codes, appended on each loadBalanceTask run and never cleared
     * here; repeated runs only add duplicates, which leaves the contains checks unchanged.
     */
    ArrayList<String> primaryMonthYears = new ArrayList<>(), secondaryMonthYears = new ArrayList<>();
    /**
     * Reset at the start of each connection check and set when the serial read from the meter
     * differs from the stored, decrypted meter number; while set, isDGABCSupport is not called.
     */
    boolean meterMismatch = false;
    /**
     * Posted once a connect attempt ends, whether it succeeded or not; it does its work on a new
     * thread so the meter reads inside do not block the handler's thread.
     */
    final Runnable connectionCheckTask = new Runnable() {
        public void run() {
            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            meterMismatch = false;
                            // Only a connected socket leads to the database updates and serial
                            // check; otherwise the progress dialog is closed and the checks below
                            // the try decide what happens next.
                            if (Common.bluetoothSocket.isConnected()) {
                                customerInfo = DBHelper.GetDBCostumerModel();
                                pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                                // With no saved pair-connect row, a blank one is created so the
                                // device name and address can still be stored.
                                if (pairConnectInfo == null) {
                                    pairConnectInfo = new IxriniaPairConnectInfoTable();
                                }
                                pairConnectInfo.setConnectedDeviceName(Common.bluetoothDevice.getName());
                                // Save BT address
                                pairConnectInfo.setBluetoothDeviceAddress(Common.bluetoothDevice.getAddress());
                                DBHelper.SavePairConnectInfoModel(pairConnectInfo);

                                // The customer row also records the connected device name so both
                                // tables agree.
                                customerInfo.setConnectedDeviceName(Common.bluetoothDevice.getName());
                                DBHelper.SaveCustomerInfo(customerInfo);

                                // The feature flag is stored as a string; any value other than
                                // NonRegisteredUser counts as a registered user, whose meter
                                // serial must match the stored one.
                                if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                    // Reads the serial from the meter and keeps it on common,
                                    // where the checks below the try read it again.
                                    common.meterSerialNo = common.getMeterSerialNo(false);
                                    // The stored meter number is kept encrypted, so it is
                                    // decrypted before a case-insensitive comparison with the
                                    // serial read from the meter.
                                    if (!encryption.decrypt(customerInfo.getMeterNumber()).equalsIgnoreCase(common.meterSerialNo)) {
                                        // Handed to the mismatch alert so the home screen can be
                                        // shown from it.
                                        final Runnable task = new Runnable() {
                                            public void run() {
                                                callHomeScreenFragment();
                                            }
                                        };
                                        // This code runs on a background thread, so the alert, the
                                        // dialog dismissal and the disconnect are moved to the UI
                                        // thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched), task);
                                                common.mProgressDlg.dismiss();
                                                common.disconnectFreedom();
                                            }
                                        });
                                        meterMismatch = true;
                                    }
                                    if (!meterMismatch) {
                                        // Registered users with a matching serial pass true here
                                        // and non-registered users pass false below.
                                        common.isDGABCSupport(true);
                                    }
                                } else {
                                    common.isDGABCSupport(false);
                                }

                                Shared.showToastMsg(getActivity(), getString(R.string.freedomTransparent));
                            } else {
                                common.mProgressDlg.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block on every path, even after an exception, and
                        // reads the same serial and stored number; for a non-registered user both
                        // conditions are false, so loadBalanceTask is posted.
                        if (common.meterSerialNo.isEmpty() && Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotFound));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();
                        } else if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue() && !encryption.decrypt(customerInfo.getMeterNumber()).equalsIgnoreCase(common.meterSerialNo)) {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();
                        } else {
                            // Posting to uiHandler moves loadBalanceTask off this worker thread
                            // and onto the handler's thread.
                            uiHandler.post(loadBalanceTask);
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Chooses which request to send for the current month. With DG support: secondary code missing
     * gives getABC(activity, 2, false); secondary present but primary missing gives
     * getABC(activity, 2, true); both present gives getAccountBalance(activity, 2). Without DG
     * support only the primary code is checked: missing gives getABC(activity, 2, true), present
     * gives getAccountBalance.
     */
    final Runnable loadBalanceTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // Rows are reloaded because connectionCheckTask saved new values just before
                // posting this task.
                customerInfo = DBHelper.GetDBCostumerModel();
                pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                if (pairConnectInfo == null) {
                    pairConnectInfo = new IxriniaPairConnectInfoTable();
                }

                // Cleared before a new exchange with the meter so a flag left from an earlier
                // session does not carry over.
                MeterCommunication.brokenPipe = false;
                try {
                    primaryReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                    secondaryReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(1);

                    currentMonthYear = Common.getABCDBDateString();

                    // Each stored month is converted with retriveMonthYearFromABCMonth so it has
                    // the same form as currentMonthYear and contains can compare them.
                    for (int j = 0; j < primaryReadingCodes.size(); j++) {
                        IxriniaMeterReadingCodeTable tempPrimaryReadingCode = primaryReadingCodes.get(j);
                        primaryMonthYears.add(Common.retriveMonthYearFromABCMonth(tempPrimaryReadingCode.getMonth()));
                    }
                    for (int j = 0; j < secondaryReadingCodes.size(); j++) {
                        IxriniaMeterReadingCodeTable tempSecondaryReadingCode = secondaryReadingCodes.get(j);
                        secondaryMonthYears.add(Common.retriveMonthYearFromABCMonth(tempSecondaryReadingCode.getMonth()));
                    }
                    // Any DG support value other than NOT_SUPPORTED makes the secondary code count
                    // as well.
                    if (customerInfo.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                        if (!secondaryMonthYears.contains(currentMonthYear)) {
                            common.getABC(getActivity(), 2, false);
                        } else if (!primaryMonthYears.contains(currentMonthYear)) {
                            common.getABC(getActivity(), 2, true);
                        } else {
                            common.getAccountBalance(getActivity(), 2);
                        }
                    } else if (!primaryMonthYears.contains(currentMonthYear)) {
                        common.getABC(getActivity(), 2, true);
                    } else {
                        common.getAccountBalance(getActivity(), 2);
                    }

                } catch (Exception e1) {
                    // Either catch closes the blocking progress dialog, which is not cancelable,
                    // so a failed load does not leave it on screen.
                    common.mProgressDlg.dismiss();
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in setupAvailableDeviceList and unregistered in onDetach; reports bond changes
     * that pairDevice starts.
     */
    BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    try {
                        // ERROR is the default when an extra is missing, and it matches neither
                        // branch below, so no toast is shown.
                        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                        // Only two transitions produce a toast: bonding to bonded ("paired") and
                        // bonded to none ("unpaired"); a failed bond (bonding to none) is silent.
                        if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                            common.toastMessage(getString(R.string.paired), getActivity());
                        } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                            common.toastMessage(getString(R.string.unPaired), getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the list through the static instance so each row shows the device's
                // new bond state.
                pairConnectFragment.availableAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The dialog is closed on every broadcast, whatever the action, as long as one
                // exists.
                if (common.mProgressDlg != null) {
                    common.mProgressDlg.dismiss();
                }
            }
        }
    };
    /**
     * Registered in onCreate or after location permission is granted for request code 0;
     * state-changed and discovery-started broadcasts fall through with no action.
     */
    BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        // At the end of discovery the dialog is closed, the location popup gets
                        // the list gathered so far, and the list view is rebuilt.
                        common.mProgressDlg.dismiss();
                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                        setupAvailableDeviceList();

                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // A found device is added only when the list does not already contain it, so
                    // repeated ACTION_FOUND broadcasts for one device give one row.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (availableDeviceList != null) {
                        if (!availableDeviceList.contains(bluetoothDevice)) {
                            availableDeviceList.add(bluetoothDevice);
                        }
                    } else {
                        try {
                            availableDeviceList.add(bluetoothDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is rebuilt after every found device, so rows appear while the scan
                    // is still running.
                    setupAvailableDeviceList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private OnFragmentInteractionListener mListener;
    private ListView availableListView;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public PairConnectFragment() {
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment PairConnectFragment.
     */
    public static PairConnectFragment newInstance() {
        return new PairConnectFragment();
    }

    /**
     * Set at the end of onCreate and read by bondStateReceiver and getInstance; it stays null
     * until an onCreate gets that far, and an exception earlier in onCreate leaves it unset.
     */
    public static PairConnectFragment pairConnectFragment;
    public static PairConnectFragment getInstance() {
        return pairConnectFragment;
    }

    /**
     * Swaps the home screen into R.id.container; the toolbar title is set in its own try so a
     * failure there does not stop the transaction.
     */
    public void callHomeScreenFragment() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            try {
                // The title is wrapped in a font tag so Html.fromHtml shows it in black.
                MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.title_section15) + "</font>"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            HomescreenFragment strtFragment = HomescreenFragment.newInstance();
            ft.replace(R.id.container, strtFragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onActivityResult below reacts only to this request code.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, leaves discovery off.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            common.mProgressDlg.show();
            Common.bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Forwards the Uri only while a listener is set; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            fileNames = new FileNames();
            fileOperation = new FileOperation(getContext());
            common = new Common(getActivity());
            encryption = new Encryption();
            availableDeviceList = new ArrayList<>();
            settings = DBHelper.GetSettingsModel();
            customerInfo = DBHelper.GetDBCostumerModel();
            // The dialog is kept on common so that Common, the receivers and the tasks above can
            // all dismiss the same one.
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setMessage(getString(R.string.scan));
            common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // Cancel stops discovery and still shows the location popup with the devices found so
            // far.
            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Common.bluetoothAdapter.cancelDiscovery();
                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                }
            });

            // From API 23 location access is a runtime permission; a check result other than 0
            // (PERMISSION_GRANTED) means it has not been granted yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != 0) {
                    // Request code 0 leads to case 0 of onRequestPermissionsResult, which on a
                    // grant repeats the discovery start and registers discoveryReceiver.
                    this.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                } else {
                    Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (Common.bluetoothAdapter.isEnabled()) {
                        common.mProgressDlg.show();
                        Common.bluetoothAdapter.startDiscovery();
                    } else {
                        // enable() is asynchronous and returns before the radio is on, so
                        // discovery starts after a fixed 3000 ms delay instead of at once.
                        Common.bluetoothAdapter.enable();
                        common.mProgressDlg.show();
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                Common.bluetoothAdapter.startDiscovery();
                            }
                        }, 3000);
                    }

                    // Covers the four actions that discoveryReceiver checks for.
                    IntentFilter intentFilter = new IntentFilter();

                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                    getActivity().registerReceiver(discoveryReceiver, intentFilter);
                }
            } else {
                // Below API 23 no runtime permission is needed, so this path is the same as the
                // granted one above.
                Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (Common.bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.show();
                    Common.bluetoothAdapter.startDiscovery();
                } else {
                    Common.bluetoothAdapter.enable();
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            Common.bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }

                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                getActivity().registerReceiver(discoveryReceiver, intentFilter);
            }
            // Published last, so other code only sees this instance once setup has run without an
            // exception.
            pairConnectFragment = this;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pair_connect, container, false);
        try {
            // The theme is a string parsed with Integer.valueOf at each comparison; an index
            // outside 0 to 8 keeps the default colour, and a non-numeric value throws, so the
            // catch below skips the click listener.
            final String theme = settings.getTheme();
            try {
                availableListView = (ListView) view.findViewById(R.id.available_listView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanButton = (Button) view.findViewById(R.id.scan_button);
            scanButton.setBackgroundColor(Color.parseColor("#5e9a8e")); // default color theme
            if (Integer.valueOf(theme) == 0) { // maroon
                scanButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(theme) == 1) { // blue
                scanButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 2) { // orange
                scanButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(theme) == 3) { // blue 2
                scanButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(theme) == 4) { // green
                scanButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            } else if (Integer.valueOf(theme) == 5) { // faded theme color
                scanButton.setBackgroundColor(Color.parseColor("#A7BABB"));
            } else if (Integer.valueOf(theme) == 6) { // red
                scanButton.setBackgroundColor(Color.parseColor("#D10429"));
            } else if (Integer.valueOf(theme) == 7) { // yellow
                scanButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            } else if (Integer.valueOf(theme) == 8) { // lake green
                scanButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }
            scanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Results of the previous scan are dropped and a new dialog is created, which
                    // the branches below configure before showing.
                    availableDeviceList.clear();
                    common.mProgressDlg = new ProgressDialog(getActivity());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (permissionCheck != 0) {
                            // Request code 1 leads to case 1 of onRequestPermissionsResult, which
                            // configures the dialog and starts discovery but, unlike case 0,
                            // registers no receiver.
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        } else {
                            Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // Both branches set up the dialog the same way; they differ only in
                            // whether Bluetooth must be switched on and discovery delayed by 3000
                            // ms.
                            if (Common.bluetoothAdapter.isEnabled()) {
                                common.mProgressDlg.setMessage(getString(R.string.scan));
                                common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Common.bluetoothAdapter.cancelDiscovery();
                                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                    }
                                });
                                common.mProgressDlg.show();
                                Common.bluetoothAdapter.startDiscovery();
                            } else {
                                Common.bluetoothAdapter.enable();
                                common.mProgressDlg.setMessage(getString(R.string.scan));
                                common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Common.bluetoothAdapter.cancelDiscovery();
                                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                    }
                                });
                                common.mProgressDlg.show();
                                new Handler().postDelayed(new Runnable() {

                                    public void run() {
                                        Common.bluetoothAdapter.startDiscovery();
                                    }
                                }, 3000);

                            }
                        }

                    } else {
                        // Below API 23 the scan starts without a permission check, with the same
                        // two branches as above.
                        Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (Common.bluetoothAdapter.isEnabled()) {
                            common.mProgressDlg.setMessage(getString(R.string.scan));
                            common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Common.bluetoothAdapter.cancelDiscovery();
                                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                }
                            });
                            common.mProgressDlg.show();
                            Common.bluetoothAdapter.startDiscovery();
                        } else {
                            Common.bluetoothAdapter.enable();
                            common.mProgressDlg.setMessage(getString(R.string.scan));
                            common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Common.bluetoothAdapter.cancelDiscovery();
                                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                }
                            });
                            common.mProgressDlg.show();
                            new Handler().postDelayed(new Runnable() {

                                public void run() {
                                    Common.bluetoothAdapter.startDiscovery();
                                }
                            }, 3000);
                        }
                    }

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Common.bluetoothAdapter.cancelDiscovery();
            getActivity().unregisterReceiver(discoveryReceiver);
            getActivity().unregisterReceiver(bondStateReceiver);
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (Common.bluetoothAdapter.isEnabled()) {
                        common.mProgressDlg.show();
                        Common.bluetoothAdapter.startDiscovery();
                    } else {
                        Common.bluetoothAdapter.enable();
                        common.mProgressDlg.show();
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                Common.bluetoothAdapter.startDiscovery();
                            }
                        }, 3000);
                    }
                    IntentFilter intentFilter = new IntentFilter();

                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                    getActivity().registerReceiver(discoveryReceiver, intentFilter);
                } else {
                    // With permission denied, an alert is shown and no scan starts.
                    common.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                }
                return;
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (Common.bluetoothAdapter.isEnabled()) {
                        common.mProgressDlg.setMessage(getString(R.string.scan));
                        common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Common.bluetoothAdapter.cancelDiscovery();
                                Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                            }
                        });
                        common.mProgressDlg.show();
                        Common.bluetoothAdapter.startDiscovery();
                    } else {
                        Common.bluetoothAdapter.enable();
                        common.mProgressDlg.setMessage(getString(R.string.scan));
                        common.mProgressDlg.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Common.bluetoothAdapter.cancelDiscovery();
                                Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                            }
                        });
                        common.mProgressDlg.show();
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                Common.bluetoothAdapter.startDiscovery();
                            }
                        }, 3000);
                    }
                } else {
                    common.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                }
                return;
            }
        }
    }

    /**
     * Starts bonding by calling BluetoothDevice.createBond by name through reflection with no
     * arguments; the result arrives later as ACTION_BOND_STATE_CHANGED in bondStateReceiver, and
     * any exception is only printed.
     */
    public void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds availableDeviceList to a new adapter and sets the row button handler: a bonded device
     * is connected on a background thread, any other device is sent for bonding. It also registers
     * bondStateReceiver each time it runs.
     */
    public void setupAvailableDeviceList() {
        try {
            availableAdapter = new AvailableDeviceListAdapter(getActivity());
            availableAdapter.setData(availableDeviceList);
            try {
                availableAdapter.setListener(new AvailableDeviceListAdapter.OnPairButtonClickListener() {
                    @Override
                    public void onPairButtonClick(int position) {

                        // The row position indexes the list as it stands at the tap; the device is
                        // kept in static Common.bluetoothDevice for the connect thread and
                        // connectionCheckTask.
                        Common.bluetoothDevice = availableDeviceList.get(position);
                        if (Common.bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            common.mProgressDlg = new ProgressDialog(getActivity());
                            common.mProgressDlg.setCancelable(false);
                            common.mProgressDlg.setMessage(getString(R.string.connectingFreedom));
                            common.mProgressDlg.show();
                            // BluetoothSocket.connect blocks until it connects or fails, so it
                            // runs off the UI thread.
                            connectThread = new Thread() {
                                public void run() {
                                    try {
                                        common.doCommonOnBluetooth();
                                        // Opens an RFCOMM socket to the service record for
                                        // Constants.CONNECTION_UUID; a failure is written to the
                                        // STORE_LOG file under the "First" marker.
                                        Common.bluetoothSocket = Common.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                                        Common.bluetoothSocket.connect();
                                    } catch (Exception e) {
                                        fileOperation.saveStringData(fileNames.STORE_LOG, "--------First----------");
                                        fileOperation.saveStringData(fileNames.STORE_LOG, e.getMessage());
                                        Log.d("BLUETOOTH_CLIENT", e.getMessage());
                                    }
                                    // Posted whether or not connect succeeded; connectionCheckTask
                                    // then finds the socket not connected and closes the dialog.
                                    uiHandler.post(connectionCheckTask);
                                }
                            };
                            connectThread.start();

                        } else {
                            // An unbonded device is only paired here; once it is bonded, a later
                            // tap on its row takes the connect branch.
                            common.doCommonOnBluetooth();
                            common.toastMessage(getString(R.string.pairing), getActivity());
                            pairDevice(Common.bluetoothDevice);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while setting the listener is written to the STORE_LOG file under the
                // "Last" marker.
                fileOperation.saveStringData(fileNames.STORE_LOG, "---------Last---------");
                fileOperation.saveStringData(fileNames.STORE_LOG, e.getMessage());
            }
            availableListView.setAdapter(availableAdapter);
            // Bond changes for any device now reach bondStateReceiver until onDetach unregisters
            // it.
            getActivity().registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the Uri it was given, only while mListener is set.
         */
        public void onFragmentInteraction(Uri uri);
    }
}
