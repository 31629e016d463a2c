/*
 * Lets an installer find installation jobs either by service point number or by meter serial
 * number plus supply type, and lists the matches. The search button runs validateInput, which
 * sends an installation-job request through AppController; its success callback either fills the
 * list or, when no job exists and a meter number was typed, falls back to getMeterInfo. A
 * successful meter lookup stores encrypted consumer details locally and opens the commissioning
 * screen, while tapping a listed job opens ProcessInstallationFragment. State is shared through
 * Shared.appInstallationHistoryResponse and the static BaseSessionActivity fields
 * (isCalledFromAnotherApp, gInstallationJobSubmitStatus, gMessage). Fragment arguments can
 * preselect the supply type and start a search automatically, and a barcode scan can fill the
 * meter number.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallationJobRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener; onAttach enforces this by
 * rethrowing a ClassCastException that names the context.
 */
public class SearchInstallationFragment extends Fragment {

    private                        SumoEditText                    mServicePointNumberText;
    private                        SumoEditText                    mMeterNumberText;
    private                        Spinner                         mSupplyTypeSpinner;
    private                        Button                          mSearchButton;
    /**
     * When true, onCreateView redisplays the response cached in Shared. Because the
     * "retain_results" argument is read after that check, a value read in one onCreateView call
     * only takes effect the next time the same instance creates its view, for example when it
     * returns from the back stack.
     */
    private                        boolean                         isRetainRecords  = false;
    /**
     * Set by fillSupplyTypeDropDown from the logged-in user's default installer session. While it
     * is null, both the job search and the meter lookup stop with an "unable to process request"
     * alert.
     */
    private                        InstallerAppDTO                 mInstallerAppDto = null;
    /**
     * Comes from the "supply_type" argument and is used only to preselect the spinner when the
     * screen was opened by another app.
     */
    private                        ApiEnums.SupplyType             mSupplyType;
    /**
     * Comes from the "meter_no" argument and is forwarded to ProcessInstallationFragment when a
     * job row is opened.
     */
    private                        String                          mMeterNumber;
    private                        RecyclerView                    installationJobRecyclerView;
    private                        TextView                        recordListHeader;

    private         OnFragmentInteractionListener mListener;

    /**
     * Handles the installation-job reply and has three outcomes. A Database_NO_Data_Found code
     * leads to a meter lookup if the meter field is filled, or a "no record" alert if it is empty.
     * Any other code caches the reply and refreshes the list, and an empty list also shows an
     * alert.
     */
    final private   IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessCallback = new IAnonymousCallback<Void, AppInstallationHistoryResponse>() {

        @Override
        public Void execute(AppInstallationHistoryResponse installationHistoryResponse) {
            try {
                if (installationHistoryResponse != null && installationHistoryResponse.getReturnCode() == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                    // Only the meter field decides the fallback. If the search used a service
                    // point number but a meter number is also typed, the meter lookup still runs.
                    if (!Shared.isNullOrEmpty(Objects.requireNonNull(mMeterNumberText.getText()).toString())) {
                        getMeterInfo();
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noRecordFound));
                    }
                } else {
                    // The reply is cached even when it is null. onCreateView later rebinds this
                    // cached reply when records are retained.
                    Shared.appInstallationHistoryResponse = installationHistoryResponse;
                    if (installationHistoryResponse != null && installationHistoryResponse.getInstallationList() != null && installationHistoryResponse.getInstallationList().size() != 0) {
                        if (BaseSessionActivity.isCalledFromAnotherApp && BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();

                        }
                    } else {
                        // When the screen was opened by another app and nothing has been submitted
                        // yet, an empty result marks the job as JobNotFound and stores the message
                        // in gMessage.
                        if (BaseSessionActivity.isCalledFromAnotherApp && BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.JobNotFound.getValue();
                            BaseSessionActivity.gMessage = getString(R.string.no_installation_record);
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                    }
                    // This call also runs for an empty list, so the header and an empty list
                    // become visible. Only a null reply leaves the views unchanged.
                    refreshRecyclerView(installationHistoryResponse);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Runs when the job request fails. It only writes a verbose log line, and only when the screen
     * was opened by another app, so no alert is shown here.
     */
    final private   Runnable getInstallationJobFailureCallback                                                      = new Runnable() {
        @Override
        public void run() {
            try {
                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    Timber.v("Called from another app");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles the meter-info reply. Only a Success code together with WanAvailable creates a local
     * consumer record and moves on to commissioning. Other cases show an alert chosen by which
     * check failed: a null reply, a null return code (the message comes from XStatusCode), a
     * non-success code, or no WAN.
     */
    final private   IAnonymousCallback<Void, AppMeterInfoResponse> meterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        // One Encryption instance belongs to this callback and is reused to encrypt the service
        // point number and BLE keys before they are stored.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse meterInfoResponse) {
            try {
                if (meterInfoResponse != null) {
                    if (meterInfoResponse.getReturnCode() != null) {
                        Timber.v("get meter info Success callback : %s", meterInfoResponse.getReturnCode().toString());
                        if (meterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                            if (meterInfoResponse.WanStatus == ApiEnums.WanStatus.WanAvailable) {
                                InstallerConsumerInfoTable table = new InstallerConsumerInfoTable();
                                table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                table.setMeterNo(meterInfoResponse.MeterNo);
                                table.setMeterProtocol(meterInfoResponse.MeterProtocol.getValue());
                                table.setSupplyType(meterInfoResponse.SupplyType.getValue());
                                table.setServicePointNumber(encryption.encrypt(meterInfoResponse.ServicePointNo));
                                table.setBleKey(encryption.encrypt(meterInfoResponse.BLEKeys));
                                table.setMeterStatus(meterInfoResponse.MeterStatus.getValue());
                                // A reply without a Bluetooth protocol is stored as
                                // BluetoothProtocol.None, so the column always receives a value.
                                if (meterInfoResponse.BluetoothProtocol != null) {
                                    table.setBluetoothProtocol(meterInfoResponse.BluetoothProtocol.getValue());
                                } else {
                                    table.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                                }
                                if (meterInfoResponse.WanStatus != null) {
                                    table.setWanStatus(meterInfoResponse.WanStatus.getValue());
                                }
                                table.setIsMeterInfoCalled(true);
                                // The returned row id serves as the commissioning id. The
                                // unencrypted service point number from the reply is passed to the
                                // next fragment.
                                Long commissioningId = AppController.InsertInstallerConsumerInfo(table, true);
                                navigateToCommissioningFragment(commissioningId, meterInfoResponse.ServicePointNo);
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.no_pending_job_found));
                            }

                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.no_record_found));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), meterInfoResponse.XStatusCode));
                    }
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception in the branches above is caught and printed, so these two calls run on
            // every path and always close the keyboard and progress message.
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * Runs when the meter lookup fails. It only closes the progress message, with no alert.
     */
    final private   Runnable                                       meterInfoFailureCallback                                                       = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    public SearchInstallationFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method. The fragment takes no arguments here; callers attach any arguments later.
     */
    public static SearchInstallationFragment newInstance() {

        return new SearchInstallationFragment();
    }

    /*
     * Method used to fill drop down information.
     */
    private void fillSupplyTypeDropDown() {

        // The installer session is refreshed on each call. This method runs once during view
        // creation and again after the "supply_type" argument is read, so the preselection can
        // apply.
        AppUserDTO userInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (userInfo != null) {
            mInstallerAppDto = userInfo.getDefaultInstallerSession();
        }
        if (mInstallerAppDto != null && mInstallerAppDto.supportedSupply != null) {
            List<String> list = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
            // Entries are supply-type enum names as strings. The same text is later passed to
            // ApiEnums.SupplyType.valueOf, so each entry must match a constant name exactly. An
            // empty list hides the spinner instead of showing it empty.
            if (list.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), R.layout.supply_type_item_layout, list);
                adapter.setDropDownViewResource(R.layout.supply_type_item_layout);
                mSupplyTypeSpinner.setAdapter(adapter);
                // Preselection happens only for launches from another app and only if the
                // requested type is among the supported entries. Otherwise the spinner stays on
                // its first entry.
                if (BaseSessionActivity.isCalledFromAnotherApp && mSupplyType != null && list.contains(mSupplyType.toString())) {
                    mSupplyTypeSpinner.setSelection(adapter.getPosition(mSupplyType.toString()));
                }
            } else {
                mSupplyTypeSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a meter-info request for the typed meter number and the selected supply type. It is
     * reached only from the job callback when no job was found. The reply goes to
     * meterInfoSuccessCallback or meterInfoFailureCallback.
     */
    private void getMeterInfo() {
        if (Objects.requireNonNull(mMeterNumberText.getText()).toString().isEmpty()) {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
        } else {
            try {
                if (mInstallerAppDto != null) {
                    AppMeterInfoRequest request = new AppMeterInfoRequest();
                    request.MeterNo = Objects.requireNonNull(mMeterNumberText.getText()).toString();
                    // valueOf throws if the spinner text is not a constant name. The catch below
                    // then only logs the error.
                    request.SupplyType = ApiEnums.SupplyType.valueOf(mSupplyTypeSpinner.getSelectedItem().toString());
                    request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
                    request.setPhoneNo(mInstallerAppDto.phoneNo);
                    AppController.GetBasicMeterInfo(getActivity(), request, meterInfoSuccessCallback, meterInfoFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
                }

            } catch (Exception e) {
                Timber.e(e);
                // Only an exception whose message is exactly "Invalid request" shows a toast. Any
                // other exception is only logged.
                if (Objects.equals(e.getMessage(), "Invalid request")) {
                    Shared.showToastMsg(getActivity(), "Invalid request");
                }
            }
        }
    }

    /**
     * Replaces the installer container with the commissioning screen under the back-stack name
     * "installer_b", so Back returns here. The stored record id and the service point number are
     * passed along, with -1 as the third argument.
     */
    private void navigateToCommissioningFragment(Long id, String spNo) {
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        InstallerCommissioningFragment commissioningFragment = InstallerCommissioningFragment.newInstance(id, spNo, -1);
        transaction.replace(R.id.installer_container, commissioningFragment, "dialog").addToBackStack("installer_b").commit();
    }

    /**
     * A new adapter is built from the reply's list on every refresh. A row's position therefore
     * indexes that same list, which is also the list cached in Shared.
     */
    private void refreshRecyclerView(AppInstallationHistoryResponse installationHistoryResponse) {
        if (installationHistoryResponse != null) {
            recordListHeader.setVisibility(View.VISIBLE);
            installationJobRecyclerView.setVisibility(View.VISIBLE);
            InstallationJobRecyclerViewAdapter normalModeRecyclerViewAdapter = new InstallationJobRecyclerViewAdapter(installationHistoryResponse.getInstallationList());
            normalModeRecyclerViewAdapter.setListener(new InstallationJobRecyclerViewAdapter.OnDetailsButtonClickListener() {
                @Override
                public void onDetailButtonClick(int position) {
                    showProcessInstallationFragment(position);
                }
            });
            installationJobRecyclerView.setAdapter(normalModeRecyclerViewAdapter);
        }
    }

    /**
     * Starts the ZXing scan screen with a prompt, a 1000 by 600 scan area and a locked
     * orientation. Using IntentIntegrator.REQUEST_CODE lets onActivityResult recognise the result.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();

            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            // Set your desirable height and width
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);

            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Opens the job details, passing the clicked row position and, if known, the meter number from
     * the arguments. The transaction is added to the back stack before the replace, so Back
     * restores this search screen.
     */
    private void showProcessInstallationFragment(int position) {

        Bundle getInstallationListBundle = new Bundle();
        getInstallationListBundle.putInt("position", position);
        if (!Shared.isNullOrEmpty(mMeterNumber)) {
            getInstallationListBundle.putString("meter_no", mMeterNumber);
        }
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment processInstallationFragment = ProcessInstallationFragment.newInstance();
        processInstallationFragment.setArguments(getInstallationListBundle);
        transaction.addToBackStack("installer_b");
        transaction.replace(R.id.installer_container, processInstallationFragment);
        transaction.commit();

    }

    private void startScanActivity() {
        try {
            // From Android M onward the camera permission is checked at runtime. On the first
            // request this method returns without scanning, and exceptions are silently ignored.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    // Permission already granted
                    scanMeterSerialNumber();
                }
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * A service point number takes precedence. The meter number is validated and sent, together
     * with the supply type, only when the service point field is empty. For example, service point
     * "" and meter "ABC" leads to a meter check and a request carrying meterNo and supplyType.
     * With both fields filled, only the service point number is checked and sent.
     */
    private void validateInput() {
        try {
            boolean hasErrorOccurred = false;
            // Errors from the previous attempt are cleared first, so only the field that fails now
            // shows an error.
            mServicePointNumberText.setError(null);
            mMeterNumberText.setError(null);
            String ServicePointNum = Objects.requireNonNull(mServicePointNumberText.getText()).toString();
            String meterNum = Objects.requireNonNull(mMeterNumberText.getText()).toString();
            // The supply type is read before validation, even for service-point searches, so a
            // spinner without a valid selection makes the catch below log the error and skip the
            // search.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mSupplyTypeSpinner.getSelectedItem().toString());

            if (!Shared.isNullOrEmpty(ServicePointNum)) {
                // This helper returns true for an invalid number, the reverse of the meter check
                // below, which returns true for a valid one.
                if (Utils.isServicePointNumberInValid(ServicePointNum)) {
                    hasErrorOccurred = true;
                    mServicePointNumberText.setError(getString(R.string.error_invalid_service_point_no));
                    mServicePointNumberText.requestFocus();
                }
            } else if (!Shared.isNullOrEmpty(meterNum)) {
                if (!Utils.isMeterSerialNumberValid(meterNum)) {
                    hasErrorOccurred = true;
                    mMeterNumberText.setError(getString(R.string.error_invalid_meter_no));
                    mMeterNumberText.requestFocus();
                }
            } else if (Shared.isNullOrEmpty(meterNum) && Shared.isNullOrEmpty(ServicePointNum)) {
                hasErrorOccurred = true;
                mServicePointNumberText.requestFocus();
                Shared.showAlertDialog(getContext(), getString(R.string.installer_search_consumer_error));
            }


            // A request is sent only when the checks pass and an installer session exists. The
            // keyboard is hidden before the request goes out.
            if (!hasErrorOccurred) {
                if (mInstallerAppDto != null) {
                    Shared.hideKeyBoard(getContext());
                    AppInstallationHistoryRequest request = new AppInstallationHistoryRequest();
                    request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
                    request.setPhoneNo(mInstallerAppDto.phoneNo);
                    if (!Shared.isNullOrEmpty(ServicePointNum)) {
                        request.setServicePointNo(ServicePointNum);
                    } else {
                        request.setMeterNo(meterNum);
                        request.setSupplyType(supplyType);
                    }

                    AppController.GetInstallationJob(getActivity(), request, getInstallationJobSuccessCallback, getInstallationJobFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // A scan cancelled by the user gives null contents, which leaves the meter field
        // unchanged. Otherwise the scanned text replaces whatever was typed.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {
            try {
                String barCodeResult = result.getContents();
                mMeterNumberText.setText(barCodeResult);
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast validates the host at attach time, so a host without the interface fails
            // right away instead of at first use.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound and listeners set first. Then the spinner is filled, the retain and
        // argument handling runs, and finally any automatic search starts.
        View rootView = inflater.inflate(R.layout.fragment_search_installation, container, false);
        // The title is reported to the host only while attached, because onDetach clears the
        // listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_installation));
        }
        mServicePointNumberText = (SumoEditText) rootView.findViewById(R.id.input_service_point_no);
        mSupplyTypeSpinner = (Spinner) rootView.findViewById(R.id.fuel_type_spinner);
        mMeterNumberText = (SumoEditText) rootView.findViewById(R.id.input_meter_serial_no);
        ImageButton meterBarCodeScanButton = (ImageButton) rootView.findViewById(R.id.button_meter_barcode_scan);
        mSearchButton = (Button) rootView.findViewById(R.id.btnSearchRecord);
        installationJobRecyclerView = (RecyclerView) rootView.findViewById(R.id.installation_job_recycler_view);
        recordListHeader = (TextView) rootView.findViewById(R.id.header_installation_list);
        installationJobRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mServicePointNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // The keyboard's Done action or the Enter key triggers a search through the
                    // button's click listener, so it goes through the same validation as a tap.
                    if ((actionId == EditorInfo.IME_ACTION_DONE) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        mSearchButton.performClick();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
        meterBarCodeScanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startScanActivity();
            }
        });

        fillSupplyTypeDropDown();

        // For launches from another app the button is greyed out and disabled for the user. The
        // argument-driven search below still calls performClick directly.
        if (BaseSessionActivity.isCalledFromAnotherApp) {
            mSearchButton.setEnabled(false);
            mSearchButton.setBackgroundColor(Color.GRAY);
        }

        if (isRetainRecords) {
            refreshRecyclerView(Shared.appInstallationHistoryResponse);
        }

        if (getArguments() != null) {

            isRetainRecords = getArguments().getBoolean("retain_results");
            String servicePointNo = getArguments().getString("service_point_no");
            mMeterNumber = getArguments().getString("meter_no");
            if (getArguments().containsKey("supply_type")) {
                try {
                    // The "supply_type" value is an integer id. A negative id leaves mSupplyType
                    // null, and an id that valueOf rejects stores and shows the
                    // invalid-supply-type message.
                    int supplyTypeId = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    if (supplyTypeId >= 0) {
                        mSupplyType = ApiEnums.SupplyType.valueOf(supplyTypeId);
                    }
                } catch (Exception ex) {
                    BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                    Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                }
                fillSupplyTypeDropDown();
            }

            // A service point number passed as an argument fills the field and starts a search at
            // once, using the normal validation path.
            if (!Shared.isNullOrEmpty(servicePointNo)) {
                mServicePointNumberText.setText(servicePointNo);
                mSearchButton.performClick();
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps this fragment from holding the detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the screen title each time the view is created while a host is attached.
         */
        void onFragmentInteraction(String title);
    }
}
