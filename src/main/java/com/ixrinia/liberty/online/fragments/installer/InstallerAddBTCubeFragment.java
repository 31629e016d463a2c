/*
 * Lets an installer pair a meter with a BT cube, or unpair it, by first fetching the meter's
 * details from the server and then starting a Bluetooth exchange that sends the cube number. The
 * search button checks the chosen operation and the entered numbers, then calls
 * AppController.GetBasicMeterInfo with successCallback and failureCallback. On success the meter
 * record is stored with encrypted fields and, one second later, read back so that its BLE key can
 * be decrypted and handed to a new BLEInitializer. bleScanCallback turns progress and result
 * messages from that exchange into dialogs; for an app that launched this screen it also fills
 * BaseSessionActivity's global status fields. Barcode scans for either field share one scan
 * routine, and the scanMeterMode flag decides which field receives the result.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

/**
 * The operation is read from the label text of the checked radio button, so the comparisons below
 * rely on the labels being exactly "Pairing" and "Unpairing". For callers passing arguments,
 * children 0 and 1 of the group are taken to be those two buttons.
 */
public class InstallerAddBTCubeFragment extends Fragment {
    RadioGroup operationRadioGroup;
    RadioButton selectedRadioButton;
    Button btCubeSearchButton;
    LinearLayout btCubeLayout;

    private static final String ARG_PARAM1 = "param1";
    /**
     * meterBarcodeScan sets scanMeterMode before scanning, while btCubeBarcodeScan leaves it as it
     * is; both call the same scan routine.
     */
    ImageView meterBarcodeScan, btCubeBarcodeScan;
    private SumoEditText textMeterNo;
    private SumoEditText bTCubeNo;
    private OnFragmentInteractionListener mListener;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Created afresh in successCallback's delayed task on each successful meter lookup; the
     * progress dialog's cancel action uses it to stop scanning, and skips that step while it is
     * still null.
     */
    private BLEInitializer bleInitializer;

    public InstallerAddBTCubeFragment() {
        // Required empty public constructor
    }

    public static InstallerAddBTCubeFragment newInstance() {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        return fragment;
    }

    /**
     * Builds the zxing scan intent with a prompt, an 800 by 300 scan frame and locked orientation,
     * then starts it with IntentIntegrator.REQUEST_CODE so the result comes back through
     * onActivityResult. Any failure while doing this is logged and shown as a generic error alert.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent integrator = new IntentIntegrator(getActivity()).createScanIntent();
            integrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            integrator.putExtra("SCAN_WIDTH", 800);
            integrator.putExtra("SCAN_HEIGHT", 300);
            integrator.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(integrator, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {
            try {

                String barcodeString = result.getContents();
                if (scanMeterMode) {
                    scanMeterMode = false;
                    textMeterNo.setText(barcodeString);
                } else {
                    bTCubeNo.setText(barcodeString);
                }

            } catch (Exception e) {

                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws, so the fragment cannot run without a listener for its title.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host; after onDetach has cleared the listener this does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_add_bt_cube, container, false);

        // Reports the screen title to the host as soon as the view is built.
        if (mListener != null) {
            mListener.onFragmentInteraction("FTA Management");
        }
        meterBarcodeScan = view.findViewById(R.id.button_meter_barcode_scan);
        btCubeBarcodeScan = view.findViewById(R.id.button_bt_cube_barcode_scan);
        textMeterNo = view.findViewById(R.id.input_meter_serial_no);
        bTCubeNo = view.findViewById(R.id.input_bt_cube_serial_no);
        btCubeSearchButton = view.findViewById(R.id.bt_cube_btnSearch);
        operationRadioGroup = view.findViewById(R.id.groupradio);
        btCubeLayout = view.findViewById(R.id.ll_btCube);

        // When another app opened this screen, the arguments can preset the meter number and the
        // operation, matched case-insensitively. Unpairing also hides the cube number input
        // because no cube number is sent for it.
        if (BaseSessionActivity.isCalledFromAnotherApp && getArguments() != null) {
            String meterNo = getArguments().getString("meter_no");
            if (getArguments().containsKey("fta_mgmt_operation_mode")) {
                if (getArguments().getString("fta_mgmt_operation_mode").equalsIgnoreCase("Pairing")) {
                    RadioButton rb = (RadioButton) operationRadioGroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (getArguments().getString("fta_mgmt_operation_mode").equalsIgnoreCase("Unpairing")) {
                    RadioButton rb2 = (RadioButton) operationRadioGroup.getChildAt(1);
                    rb2.setChecked(true);
                    btCubeLayout.setVisibility(View.GONE);
                }
            }
            textMeterNo.setText(meterNo);

        }
        // Read only after the preset above so the initial selection reflects the caller's mode; if
        // no button is checked, this stays null until the user picks one.
        int selectedBadId = operationRadioGroup.getCheckedRadioButtonId();
        selectedRadioButton = (RadioButton) operationRadioGroup.findViewById(selectedBadId);

        // mInstallerAppDto stays null when there is no logged-in user; the requests below then
        // fail while reading its phone number, and the exception handler only logs that failure.
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (null != appUserDTO) {
            mInstallerAppDto = appUserDTO.getDefaultInstallerSession();
        }
        meterBarcodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanMeterMode = true;
                scanMeterSerialNumber();
            }
        });
        btCubeBarcodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanMeterSerialNumber();
            }
        });

        // Keeps selectedRadioButton in step with the group and shows the cube input for any
        // operation except Unpairing.
        operationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup operationRadioGroup, int checkedId) {
                RadioButton radioButton = operationRadioGroup.findViewById(checkedId);
                selectedRadioButton = radioButton;

                // A checked id of -1 means the selection was cleared, so the visibility is left as
                // it is.
                if (checkedId != -1) {
                    if (selectedRadioButton.getText().toString().trim().equals("Unpairing")) {
                        btCubeLayout.setVisibility(View.GONE);
                    } else {
                        btCubeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        btCubeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button is the only trigger for a meter lookup; both operations send
                // the same request and differ only in which fields must be filled.
                if (selectedRadioButton == null || selectedRadioButton.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select one operation", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedRadioButton.getText().toString().trim().equals("Pairing")) {
                        // Pairing needs both the meter number and the cube number, after trimming;
                        // if either getText() is null the click does nothing at all.
                        if (textMeterNo.getText() != null && bTCubeNo.getText() != null) {
                            if (textMeterNo.getText().toString().trim().isEmpty() || bTCubeNo.getText().toString().trim().isEmpty()) {
                                Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                                    appMeterInfoRequest.MeterNo = textMeterNo.getText().toString();
                                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.Electricity;
                                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                                    appMeterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);
                                    // Results arrive through successCallback or failureCallback;
                                    // exceptions thrown while building or sending the request are
                                    // logged, and only one whose message is exactly "Invalid
                                    // request" is also shown to the user.
                                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, successCallback, failureCallback);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                    if (Objects.equals(ex.getMessage(), "Invalid request")) {
                                        Shared.showToastMsg(getActivity(), "Invalid request");
                                    }
                                }
                            }
                        }
                    } else if (selectedRadioButton.getText().toString().trim().equals("Unpairing")) {
                        // Unpairing needs only the meter number, since the cube number is replaced
                        // by "00000000" later.
                        if (textMeterNo.getText() != null) {
                            if (textMeterNo.getText().toString().trim().isEmpty()) {
                                Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                                    appMeterInfoRequest.MeterNo = textMeterNo.getText().toString();
                                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.Electricity;
                                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                                    appMeterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);
                                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, successCallback, failureCallback);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                    if (Objects.equals(ex.getMessage(), "Invalid request")) {
                                        Shared.showToastMsg(getActivity(), "Invalid request");
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter all the details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Closes any progress message when the meter lookup fails.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    /**
     * True between a tap on the meter scan button and the next scan that returns contents; while
     * true, a scanned code goes to the meter field, otherwise to the cube field.
     */
    boolean scanMeterMode = false;

    /**
     * Receives status from the BLEInitializer started in successCallback: OnNotify for
     * intermediate messages and OnResponseReceived when the exchange has finished.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean canBeCanceled) {
            // Empty messages are ignored. A message flagged as progress opens a progress dialog,
            // with a cancel button only when canBeCanceled is true; other messages become an
            // alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {


                    String cancelBtn = null;
                    if (canBeCanceled) {
                        cancelBtn = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(),
                            message,
                            null,
                            cancelBtn,
                            false,
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling closes the dialog and stops any scan still
                                    // running.
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null)
                                        bleInitializer.forceStopScan();
                                }
                            }, false
                    );
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // For an external caller whose requested mode matches the chosen operation, the
                // outcome is stored in BaseSessionActivity's global fields for the calling app,
                // and the dialog then closes this screen through pairingCallback. Otherwise,
                // including when no mode was passed, only an alert is shown.
                if (selectedRadioButton.getText().toString().trim().equals("Pairing")) {
                    // The mode passed by the caller has to match the operation chosen on screen
                    // before any global status fields are set.
                    if (BaseSessionActivity.isCalledFromAnotherApp && getArguments() != null && "Pairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                        BaseSessionActivity.gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                        // The cube number reported back is the one in the input field; if its text
                        // is null, requireNonNull throws and the catch below shows a retry alert.
                        BaseSessionActivity.gFTANumber = Objects.requireNonNull(bTCubeNo.getText()).toString();
                        BaseSessionActivity.gMessage = "Pairing done successfully";
                        Shared.showAlertDialog(getActivity(), "Pairing done successfully", pairingCallback);
                    } else {
                        Shared.showAlertDialog(getActivity(), "Pairing done successfully");
                    }
                } else if (selectedRadioButton.getText().toString().trim().equals("Unpairing")) {
                    if (BaseSessionActivity.isCalledFromAnotherApp && getArguments() != null && "Unpairing".equalsIgnoreCase(getArguments().getString("fta_mgmt_operation_mode"))) {
                        BaseSessionActivity.gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Success;
                        // Unpairing reports the same all-zero cube number that successCallback
                        // sends to the meter.
                        BaseSessionActivity.gFTANumber = "00000000";
                        BaseSessionActivity.gMessage = "Unpairing done successfully";
                        Shared.showAlertDialog(getActivity(), "Unpairing done Successfully", pairingCallback);
                    } else {
                        Shared.showAlertDialog(getActivity(), "Unpairing done Successfully");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };
    /**
     * Runs when the meter lookup returns. A Success return code stores the meter as an installer
     * consumer record and schedules the Bluetooth step. Any other return code, or a missing return
     * code, is shown as an alert using Shared.getDescriptionByXStatusCode.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        // One Encryption instance both encrypts the service point number and BLE keys before they
        // are stored and decrypts the key again in the delayed task.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                if (response != null) {
                    if (response.getReturnCode() != null) {
                        Timber.v("Supported Features are : %s", Arrays.toString(response.SupportedFeatures));
                        Timber.v("get meter info Success callback :%s", response.getReturnCode().toString());
                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            InstallerConsumerInfoTable obj = new InstallerConsumerInfoTable();
                            obj.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            obj.setMeterNo(response.MeterNo);
                            // A null protocol, supply type or meter status in the response throws
                            // here; the catch only prints the exception, and the keyboard is still
                            // hidden and the progress message closed afterwards.
                            obj.setMeterProtocol(response.MeterProtocol.getValue());
                            obj.setSupplyType(response.SupplyType.getValue());
                            obj.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                            obj.setBleKey(encryption.encrypt(response.BLEKeys));
                            obj.setMeterStatus(response.MeterStatus.getValue());
                            // A response without a Bluetooth protocol is stored as
                            // BluetoothProtocol.None.
                            if (response.BluetoothProtocol != null)
                                obj.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                            else {
                                obj.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }
                            obj.setIsMeterInfoCalled(true);
                            // The record is written before the delayed task runs, because that
                            // task reads the BLE key back from storage instead of from the
                            // response.
                            AppController.InsertInstallerConsumerInfo(obj, true);
                            // The Handler is created with the no-argument constructor, so it posts
                            // to the current thread's looper; after 1000 ms it reads the record
                            // back using the meter number currently in the text field.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long appRegistrationID = AppController.GetActiveAppRegistrationID();
                                    InstallerConsumerInfoTable installerConsumerInfoTable = AppController.GetInstallerConsumerByMeterNumber(appRegistrationID, textMeterNo.getText().toString());
                                    String decryptedBLEKey = null;
                                    if (installerConsumerInfoTable != null) {
                                        String bleKey = encryption.decrypt(installerConsumerInfoTable.getBleKey());
                                        decryptedBLEKey = Shared.getPlainBleKey(getActivity(), AppController.GetAppRequestIdForInstaller(appRegistrationID), bleKey);
                                        // As in Common.GetBleConnection: no plain key found, the stored key is used.
                                        if (Shared.isNullOrEmpty(decryptedBLEKey))
                                            decryptedBLEKey = bleKey;

                                    } else {
                                        // With no stored record, the BLEInitializer receives an
                                        // empty key.
                                        decryptedBLEKey = "";
                                    }
                                    String fta_no = "";
                                    // Pairing sends the typed cube number; any other operation
                                    // sends "00000000".
                                    if (selectedRadioButton.getText().toString().trim().equals("Pairing")) {
                                        fta_no = bTCubeNo.getText().toString();
                                    } else {
                                        fta_no = "00000000";
                                    }
                                    bleInitializer = new BLEInitializer(AdvertisingType.BTCUBE,
                                            textMeterNo.getText().toString(),
                                            fta_no,
                                            getActivity(),
                                            InstallerAddBTCubeFragment.this,
                                            bleScanCallback, decryptedBLEKey,
                                            ApiEnums.SupplyType.valueOf(ApiEnums.SupplyType.Electricity.getValue()));
                                    // init() starts the Bluetooth exchange, whose progress and
                                    // outcome are reported to bleScanCallback.
                                    bleInitializer.init();
                                }
                            }, 1000);
                            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                        } else {
                            Shared.showAlertDialog(getContext(),
                                    Shared.getDescriptionByXStatusCode(getContext(),
                                            response.getReturnCode().getValue()));
                        }
                    } else {
                        // A null return code falls back to the raw XStatusCode from the response
                        // for the message text.
                        Shared.showAlertDialog(getContext(),
                                Shared.getDescriptionByXStatusCode(getContext(),
                                        response.XStatusCode));
                    }
                } else {
                    Shared.showAlertDialog(getContext(),
                            getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs after every branch, including a caught exception, so the keyboard is hidden and
            // any progress message is closed.
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * Used as the dismiss action of the success alert for external callers; it closes this screen
     * through the activity's back handling and throws if the fragment is no longer attached.
     */
    private final Runnable pairingCallback = new Runnable() {
        @Override
        public void run() {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here lets onButtonPressed and onCreateView skip the host once the
        // fragment is detached.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Both string parameters are left out of the arguments; the fragment receives an empty Bundle,
     * so getArguments() returns non-null.
     */
    public static InstallerAddBTCubeFragment newInstance(String param1, String param2) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the task's integer value under ARG_PARAM1 in the caller's bundle, or in a new one
     * when null is passed. The same bundle can carry the "meter_no" and "fta_mgmt_operation_mode"
     * entries that onCreateView reads for external callers.
     */
    public static InstallerAddBTCubeFragment newInstance(Bundle arguments, Enums.InstallerSecondaryTask aTask) {
        InstallerAddBTCubeFragment fragment = new InstallerAddBTCubeFragment();
        if (null == arguments) {
            arguments = new Bundle();
        }
        arguments.putInt(ARG_PARAM1, aTask.getValue());
        fragment.setArguments(arguments);
        return fragment;
    }
}
