/*
 * Shows the meter reading codes stored in the local database and gets the code for the current
 * month, either over a paired Bluetooth device or by manual entry sent to the backend. onCreate
 * loads the pairing and customer records, onCreateView binds the views and may start a reading at
 * once, and onViewCreated fills the list. readMeterReading checks the stored codes for the current
 * month before it connects, and manualMeterReadAndSync checks the typed code before it sends it.
 * The static currentInstance and abcAdapter hold the latest fragment and adapter for callers
 * outside the class.
 */
package com.gartenix.liberty.online.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Adapter.ABCAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;

import java.util.ArrayList;
import java.util.List;

public class ABCFragment extends Fragment {
    /**
     * Set in onCreate and replaced in reloadFragment, so getInstance returns the newest fragment
     * and not necessarily the one on screen.
     */
    static ABCFragment currentInstance;

    public static ABCFragment getInstance() {
        return currentInstance;
    }

    private OnFragmentInteractionListener mListener;
    public static ABCAdapter abcAdapter;
    public ProgressDialog mProgressDlg;
    public String abcMonthYear = "";
    public Common commonClassObject;
    public boolean hasInternetAccess = false;
    ArrayList<String> mainsMonthYears = new ArrayList<String>();
    ArrayList<String> dgMonthYears = new ArrayList<String>();
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaCustomerInfoTable customerInfo;
    FileOperation fileOperation;
    List<IxriniaMeterReadingCodeTable> mainsReadingCodes, dgReadingCodes;
    TextView connectedDeviceText;
    EditText abcCodeInput;
    Button readAbcButton, manualSyncButton;
    ListView abcListView;
    Spinner meterTypeSpinner;
    View manualContainer;
    String pendingMessage = "";
    FileNames fileNames = new FileNames();
    String logTag = "ABCFragment";

    public ABCFragment() {
        // Required empty public constructor
    }

    public static ABCFragment newInstance() {
        return new ABCFragment();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with an alert: empty input,
     * fewer than 20 characters after trimming, a code already stored, a customer whose feature
     * flag is neither "1" nor "2", and no network. The length check counts inner spaces, but the
     * lookup and the send both use the code with all whitespace removed.
     */
    public void manualMeterReadAndSync() {
        if (Utility.nullToReplaceString(abcCodeInput.getText().toString()).isEmpty()) {
            commonClassObject.showAlertDialog(getString(R.string.pleaseEnterMeterReadingCodeFirst), getActivity());
            return;
        } else if (abcCodeInput.getText().toString().trim().length() < 20) {
            commonClassObject.showAlertDialog(getString(R.string.enterValidCode), getActivity());
            return;
        } else if (DBHelper.GetMeterReadingCodeModelByABCCode(abcCodeInput.getText().toString().replaceAll("\\s+", "")) != null) {
            commonClassObject.showAlertDialog(getString(R.string.codeAlreadyExists), getActivity());
            return;
        }

        if (customerInfo == null || (!customerInfo.getFeatureFlag().equals("2") && !customerInfo.getFeatureFlag().equals("1"))) {
            commonClassObject.showAlertDialog(getString(R.string.featureRegUser) + " " + getString(R.string.registerRequest), getActivity());
            return;
        }

        if (!commonClassObject.isNetworkAvailable(getActivity())) {
            commonClassObject.showAlertDialog(getString(R.string.noInternet), getActivity());
            return;
        }

        // Starts at 1 for AUX and becomes 0 for mains when the customer has no DG support (value
        // 2) or the spinner shows "MAINS". For example, with isDGSupport 2 the result is 0
        // whatever the spinner shows, and setupList hides the spinner in that case.
        int meterType = 1;
        if (customerInfo.getIsDGSupport() == 2)
            meterType = 0;
        else if (meterTypeSpinner.getSelectedItem().toString().equals("MAINS"))
            meterType = 0;

        commonClassObject.sendABCToBackEnd(abcCodeInput.getText().toString().replaceAll("\\s+", ""), getActivity(), 0, true, meterType);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is only printed, so pairConnectInfo, customerInfo or fileOperation
        // can stay null for the later callbacks.
        try {
            currentInstance = this;
            commonClassObject = new Common();
            pairConnectInfo = DBHelper.GetPairConnectInfoModel();
            customerInfo = DBHelper.GetDBCostumerModel();
            fileOperation = new FileOperation(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_abc, container, false);
        try {
            // The dialog has to exist before readMeterReading runs, and that method can be called
            // from further down in this same method.
            mProgressDlg = new ProgressDialog(getActivity());

            connectedDeviceText = (TextView) view.findViewById(R.id.connectedDevice);
            manualSyncButton = (Button) view.findViewById(R.id.btn_manual_ABC_sync);
            manualContainer = view.findViewById(R.id.manualABCContainer);
            readAbcButton = (Button) view.findViewById(R.id.btnReadABC);
            abcCodeInput = (EditText) view.findViewById(R.id.txtABCCode);
            meterTypeSpinner = (Spinner) view.findViewById(R.id.meterReadingType);

            // The order of these labels sets the spinner items, and manualMeterReadAndSync matches
            // the text "MAINS" against the selected item.
            String[] meterTypes = {"MAINS", "AUX"};

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, meterTypes);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            meterTypeSpinner.setAdapter(spinnerAdapter);

            readAbcButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ABCFragment.this.readMeterReading();
                }
            });


            manualSyncButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    manualMeterReadAndSync();
                }
            });

            abcListView = (ListView) view.findViewById(R.id.abcList);

            // Customers with feature flag "1" or "2" get the manual entry panel. All others have
            // the panel hidden and a device reading starts right away.
            if (customerInfo.getFeatureFlag().equals("2") || customerInfo.getFeatureFlag().equals("1")) {
                manualContainer.setVisibility(View.VISIBLE);
            } else {
                manualContainer.setVisibility(View.GONE);
                readMeterReading();
            }

            String connectedDevice = DBManager.getLastConnectedDevice(getActivity());
            connectedDeviceText.setText(connectedDevice);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        hasInternetAccess = false;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the list here because abcListView is bound only in onCreateView.
        setupList();
    }

    /**
     * Builds month-year strings from the stored mains codes (type 0), and from the AUX codes (type
     * 1) unless isDGSupport is 2. It then compares them with the current month from
     * Common.getABCDBDateString. It connects to the device only when the current month is missing
     * for mains, or missing for AUX on a DG customer.
     */
    public void readMeterReading() {
        try {
            mProgressDlg.setMessage(getString(R.string.getABCDialogMsg));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();

            mainsReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(0); // Mains
            mainsMonthYears.clear();
            dgMonthYears.clear();

            abcMonthYear = Common.getABCDBDateString();

            IxriniaMeterReadingCodeTable readingCodeModel;
            for (int i = 0; i < mainsReadingCodes.size(); i++) {
                readingCodeModel = mainsReadingCodes.get(i);
                String readingMonthString = Common.retriveMonthYearFromABCMonth(readingCodeModel.getMonth());
                mainsMonthYears.add(readingMonthString);
            }

            if (customerInfo.getIsDGSupport() != 2) {
                dgReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(1); // Aux

                for (int i = 0; i < dgReadingCodes.size(); i++) {
                    readingCodeModel = dgReadingCodes.get(i);
                    String readingMonthString = Common.retriveMonthYearFromABCMonth(readingCodeModel.getMonth());
                    dgMonthYears.add(readingMonthString);
                }
            }

            mProgressDlg.dismiss();
            // Example: mains holds the current month, isDGSupport is 1 and the AUX list lacks it,
            // so the inner test is false and a connection is made. With isDGSupport 2, mains alone
            // decides.
            if (!(mainsMonthYears.contains(abcMonthYear) && (customerInfo.getIsDGSupport() == 2 || dgMonthYears.contains(abcMonthYear)))) {
                if (pairConnectInfo != null) {
                    // The Handler binds to the calling thread's looper, so makeConnection runs on
                    // that thread one second later, using the paired device's Bluetooth address.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commonClassObject.makeConnection(null, null, pairConnectInfo.getBluetoothDeviceAddress(), getActivity(), 0, getString(R.string.getABCDialogMsg));
                        }
                    }, 1000);
                } else {
                    // With no paired device stored, the user is asked to connect one instead.
                    Shared.showAlertDialogWithConnectDevice(getActivity());
                }
            } else {
                // The "already read" alert appears only when the manual panel is visible. When the
                // panel is hidden, the list is simply refreshed.
                if (manualContainer.getVisibility() == View.VISIBLE) {
                    commonClassObject.showAlertDialog(getString(R.string.alreadyABCRead), getActivity());
                }
                setupList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the dialog when an exception occurs part-way, since it was shown with
            // setCancelable(false).
            mProgressDlg.dismiss();
        }
    }

    public void reloadFragment() {
        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // currentInstance is updated before the commit, so getInstance returns the new fragment
        // even before it is attached.
        currentInstance = ABCFragment.newInstance();
        transaction.replace(R.id.container, currentInstance);
        transaction.commit();
    }

    public void setupList() {
        try {
            // Loads every stored reading code into a new adapter. The adapter is also kept in the
            // static abcAdapter, and this fragment is passed in as its owner.
            List<IxriniaMeterReadingCodeTable> list = DBHelper.GetMeterReadingCodeDataList();

            abcAdapter = new ABCAdapter(list, getActivity(), this);
            abcListView.setAdapter(abcAdapter);

            // Reloads the customer record so that spinner visibility follows the latest DG support
            // value. A missing record hides the spinner.
            customerInfo = DBHelper.GetDBCostumerModel();
            if (customerInfo != null && customerInfo.getIsDGSupport() != 2) {
                meterTypeSpinner.setVisibility(View.VISIBLE);
            } else {
                meterTypeSpinner.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
