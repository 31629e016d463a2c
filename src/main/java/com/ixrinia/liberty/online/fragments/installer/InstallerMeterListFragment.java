/*
 * Shows the meter records stored on the device for the active installer registration, and lets the
 * installer look up a meter by serial number and supply type and then open a screen for the
 * current installer task. onCreate reads the task code and the installer session. onCreateView
 * binds the views and, when launched from another app, reads the meter number and supply type from
 * the arguments. setupUI then wires the listeners and either starts a search at once or loads the
 * stored list. A search runs through getMeterInfo, and successCallback stores a new row. Tapping a
 * row runs showNextFragment, which first fetches server data through updateSuccessCallback if the
 * row lacks it. The mLocalId and consumerTableToBeUpdated fields must be set before each update
 * request, because the update callbacks read them.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, or onAttach throws a
 * RuntimeException before any view is created.
 */
public class InstallerMeterListFragment extends Fragment {

    // Constants
    private static final String ARG_PARAM1 = "param1";

    // State
    private int mParam1;
    /**
     * Starts as true to match setupUI, which shows the search panel with the up arrow;
     * toggleSearch flips the flag together with the panel and the icon.
     */
    private boolean isSearchExpanded = true;

    //View
    private LinearLayout llSearchHeaderLayout;
    private LinearLayout emptyLayout;
    private Spinner spinnerSupplyType;
    /**
     * Holds the typed or scanned serial number. getMeterInfo and getConsumerList read it, and
     * updateSuccessCallback clears it after every update response.
     */
    private SumoEditText textMeterNo;
    private ImageButton ibScan;
    private ImageButton ibSearch;
    private ImageView ivExpandSearch;
    private LinearLayout layoutSearch;
    private EditText editFilter;
    private RecyclerView rvConsumer;
    private RelativeLayout cvConsumerList;
    private TextView tvClearHistory;
    /**
     * Rebuilt on every non-empty refresh and null until the first one, so the filter watcher
     * checks for null before filtering.
     */
    private InstallerMeterRecyclerViewAdapter adapter;

    // Meter Information
    private static Long mLocalId;
    /**
     * Row whose refresh or opening started the latest update request; updateSuccessCallback copies
     * its account balance fields into the updated row.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;

    // Entities
    private AppUserDTO mAppUserDto;
    /**
     * Default installer session of the logged-in user. Its phoneNo goes into every meter info
     * request, and its supportedSupply list fills the supply type spinner.
     */
    private InstallerAppDTO mInstallerAppDto;

    // Listener
    private OnFragmentInteractionListener mListener;

    // Supply Type
    private List<String> supportedSupplyTypeList;

    // Called from another app
    private String mMeterNumber;
    /**
     * Supply type handed over by the calling app. setupUI preselects it in the spinner only when
     * it is in the supported list.
     */
    private ApiEnums.SupplyType mSupplyType;

    /**
     * On Clear History Clicked
     */
    private void clearHistoryClicked(){

        // Asks the user for a day count; getNoOfDaysCallback receives the answer and deletes rows
        // whose details are at least that many days old.
        Shared.GetNumberOfDaysFromUser(getActivity(), getString(R.string.installer_clear_older_meter_history), getNoOfDaysCallback);
    }

    /**
     * get Consumer List
     *
     * @return list
     */
    private List<InstallerConsumerInfoTable> getConsumerList(){
        // When launched from another app and the spinner has a selection, the list is narrowed to
        // rows that match the typed meter number and the chosen supply type. In every other case,
        // it holds all rows of the active registration.
        List<InstallerConsumerInfoTable> list;

        if (BaseSessionActivity.isCalledFromAnotherApp) {
            try {
                Object item = spinnerSupplyType.getSelectedItem();
                if (item != null) {
                    // The spinner item is turned into the enum by constant name. A text that
                    // matches no constant throws, and the catch below falls back to the full list.
                    list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), Objects.requireNonNull(textMeterNo.getText()).toString(), null, ApiEnums.SupplyType.valueOf(item.toString()), Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);
                } else {
                    list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
                }
            } catch (Exception ex) {
                list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
            }
        } else {
            list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
        }

        return list;
    }

    /**
     * Get meter information
     */
    private void getMeterInfo() {

        // Check Serial Number
        if (Objects.requireNonNull(textMeterNo.getText()).toString().isEmpty()) {
            // An empty serial number stops here with an alert, so no request is sent.
            Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
            return;
        }

        try {
            AppMeterInfoRequest info = new AppMeterInfoRequest();

            // Meter Serial Number
            info.MeterNo = textMeterNo.getText().toString();

            // Supply Type
            if (spinnerSupplyType != null && spinnerSupplyType.getSelectedItem() != null) {
                // When the spinner is hidden or empty, SupplyType stays unset in the request.
                info.SupplyType = ApiEnums.SupplyType.valueOf(spinnerSupplyType.getSelectedItem().toString());
            }

            info.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
            info.setPhoneNo(mInstallerAppDto.phoneNo);

            // The reply comes back through successCallback or failureCallback. On success, a new
            // row is inserted and the list is reloaded.
            AppController.GetBasicMeterInfo(getActivity(), info, successCallback, failureCallback);

        } catch (Exception e) {
            Timber.e(e);
            // An exception reaches the user only when its message is exactly "Invalid request";
            // any other exception is only logged.
            if (Objects.equals(e.getMessage(), "Invalid request"))
                Shared.showToastMsg(getActivity(),"Invalid request");
        }
    }

    /**
     * New Instance
     *
     * @param argument Argument
     * @param task    Task
     * @return Fragment
     */
    public static InstallerMeterListFragment newInstance(Bundle argument, Enums.InstallerSecondaryTask task) {

        // The caller's bundle is used as the arguments, so extra keys such as meter_no and
        // supply_type stay with it. For example, a null argument gives a fresh bundle that holds
        // only the task value under ARG_PARAM1.
        InstallerMeterListFragment fragment = new InstallerMeterListFragment();
        Bundle args = argument == null ? new Bundle() : argument;
        args.putInt(ARG_PARAM1, task.getValue());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Refresh meter information
     *
     * @param table Table
     */
    private void refreshMeterInfo(InstallerConsumerInfoTable table) {

        // Set consumer table
        consumerTableToBeUpdated = table;
        // A null row does nothing, so no request is sent.
        if (consumerTableToBeUpdated != null) {
            try {
                // Set Local Id
                mLocalId = consumerTableToBeUpdated.getLocalId();

                AppMeterInfoRequest info = new AppMeterInfoRequest();
                info.MeterNo = consumerTableToBeUpdated.getMeterNo();
                info.SupplyType = ApiEnums.SupplyType.valueOf(consumerTableToBeUpdated.getSupplyType());
                // The request uses the registration id stored on the row, not the active one that
                // getMeterInfo and showNextFragment use.
                info.setAppRegistrationID(consumerTableToBeUpdated.getAppRegistrationId());

                info.setPhoneNo(mInstallerAppDto.phoneNo);
                // It shares the update callbacks with showNextFragment, so a successful refresh
                // whose reply carries a MeterStatus also opens the task screen instead of only
                // reloading the list.
                AppController.GetBasicMeterInfo(getActivity(), info, updateSuccessCallback, updateFailureCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Refresh records
     */
    private void refreshRecyclerView() {
        // Reads the rows from storage again each time and hands them to the overload, which builds
        // a new adapter.
        refreshRecyclerView(getConsumerList());
    }

    /**
     * remove meter record from app
     *
     * @param table Table
     */
    private void removeMeterRecordFromApp(InstallerConsumerInfoTable table) {

        // mLocalId is static, so every instance of this fragment shares it. It is set before the
        // dialog, and the confirm action reads it when the user agrees.
        mLocalId = table.getLocalId();

        Shared.showAlertDialog(getContext(), getString(R.string.installer_clear_meter_history), getString(R.string.yes),
                getString(R.string.cancel), true, true, new Runnable() {
                    @Override
                    public void run() {
                        // The delete uses the session's registration id together with the row's
                        // local id.
                        if (AppController.DeleteInstallerConsumerInfo(mInstallerAppDto.appRegistrationId, mLocalId)) {
                            Shared.showAlertDialog(getContext(), getString(R.string.meter_history_cleared), new Runnable() {
                                @Override
                                public void run() {

                                    // The list is reloaded only after the user dismisses the
                                    // success dialog.
                                    refreshRecyclerView();
                                }
                            });
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.meter_history_not_cleared));
                        }
                    }
                }, null);
    }

    /**
     * open barcode scanner
     */
    private void scanMeterSerialNumber() {
        try {
            // Builds the ZXing scan intent. The extras set the prompt text, a 1000 by 600 scan
            // area and a locked orientation. The result comes back to onActivityResult under
            // IntentIntegrator.REQUEST_CODE.
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();
            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * setup UI
     */
    private void setupUI(){

        // Set expand search image
        ivExpandSearch.setImageResource(R.drawable.ic_up);

        // Set Search Layout Visibility
        layoutSearch.setVisibility(View.VISIBLE);

        // Tapping the header collapses or expands the search panel through toggleSearch.
        llSearchHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch();
            }
        });

        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search works only after the supported supply type list below has at least one
                // entry; otherwise the tap is only logged.
                if (supportedSupplyTypeList != null && supportedSupplyTypeList.size() > 0)
                    getMeterInfo();
                else
                    Timber.v("Supported supply type list is nil");
            }
        });

        // Filter code
        editFilter.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On every text change, the whole current text is applied as a filter to the adapter that
        // is shown at that moment.
        editFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (adapter !=null && adapter.getFilter() != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Barcode button
        ibScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // startScanActivity checks the camera permission before the scanner opens.
                startScanActivity();
            }
        });

        // setup supply type
        if (mInstallerAppDto != null && mInstallerAppDto.supportedSupply != null) {

            // Supported supply types
            supportedSupplyTypeList = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);

            // With no supported types, the spinner is hidden, and the Search button then only
            // logs.
            if (supportedSupplyTypeList.size() > 0) {

                ArrayAdapter<String> supplyTypeAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), R.layout.supply_type_item_layout, supportedSupplyTypeList);
                supplyTypeAdapter.setDropDownViewResource(R.layout.supply_type_item_layout);
                spinnerSupplyType.setAdapter(supplyTypeAdapter);

                // The caller's type is preselected only when it appears in the supported list;
                // otherwise the spinner keeps its first item.
                if (BaseSessionActivity.isCalledFromAnotherApp && mSupplyType != null && supportedSupplyTypeList.contains(mSupplyType.toString())) {
                    spinnerSupplyType.setSelection(supplyTypeAdapter.getPosition(mSupplyType.toString()));
                }
            } else {
                spinnerSupplyType.setVisibility(View.GONE);
            }
        }

        // Check if Installer is used by another app
        if (BaseSessionActivity.isCalledFromAnotherApp) {
            // With a meter number from the calling app, the field is filled and a Search tap is
            // simulated, which goes through the same checks as a real tap. The list is then loaded
            // by the callback's refresh and filtered by that number.
            if (!Shared.isNullOrEmpty(mMeterNumber)) {
                textMeterNo.setText(mMeterNumber);
                ibSearch.performClick();
            }
        } else {

            // A normal launch shows all stored rows of the active registration at once.
            refreshRecyclerView();
        }

        // On Clear History Clicked
        if (tvClearHistory != null){

            tvClearHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clearHistoryClicked();
                }
            });
        }
    }

    /**
     * Show Meter Details Fragment
     *
     * @param table Table
     */
    private void showMeterDetailsFragment(InstallerConsumerInfoTable table) {

        // The next screen gets only the row's local id, under key local_id.
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterDetailsTabFragment.newInstance();
        fragment.setArguments(args);
        // The screen replaces the installer container and joins the back stack as installer_b, so
        // Back returns to this list.
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Show Meter Reset Fragment
     *
     * @param table Table
     */
    private void showMeterRestFragment(InstallerConsumerInfoTable table) {

        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterResetFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Show respective screen for given record
     */
    private void showNextFragment(InstallerConsumerInfoTable table){

        // Set Local Id
        mLocalId = table.getLocalId();
        consumerTableToBeUpdated = table;

        // Rows not yet filled in by the server are fetched first. updateSuccessCallback then calls
        // this method again with a row whose flag is set, provided the reply has a MeterStatus, so
        // the second pass takes the task branch below.
        if (!consumerTableToBeUpdated.getIsMeterInfoCalled()) {
            // The fetch needs a network. Without one, an alert is shown and no screen opens.
            if(Utils.isNetworkAvailable(getContext())){
                AppMeterInfoRequest info = new AppMeterInfoRequest();
                info.MeterNo=table.getMeterNo();
                info.SupplyType= ApiEnums.SupplyType.valueOf(table.getSupplyType());
                info.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                info.setPhoneNo(mInstallerAppDto.phoneNo);
                AppController.GetBasicMeterInfo(getActivity(), info, updateSuccessCallback, updateFailureCallback);
            }
            else {
                Shared.showAlertDialog(getContext(),getString(R.string.noInternet));
            }

        } else {

            // mParam1 is the task code set by newInstance. Retain/refund, supply control and meter
            // reset each get their own screen, and any other task opens the details screen.
            switch (Enums.InstallerSecondaryTask.valueOf(mParam1)){
                case RetainRefund:
                    showRetainRefundFragment(table);
                    break;
                case SupplyControl:
                    showSupplyControlFragment(table);
                    break;
                case MeterReset:
                    showMeterRestFragment(table);
                    break;
                default:
                    showMeterDetailsFragment(table);
                    break;
            }
        }
    }

    /**
     * Show Retain Refund Detail Fragment
     *
     * @param table Object of {@link InstallerConsumerInfoTable}
     */
    private void showRetainRefundFragment(InstallerConsumerInfoTable table) {

        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerRetainRefundDetailFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Show SupplyControl Fragment
     *
     * @param table Table
     */
    private void showSupplyControlFragment(InstallerConsumerInfoTable table) {

        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerSupplyControlFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Start Scan Activity
     */
    private void startScanActivity() {

        try {

            // On SDK 23 and above check whether the camera permission is granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, the camera permission is checked at runtime. When it is missing,
                // it is requested with code 1 and the scanner does not open in this call.
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    // Have permission, do the thing!
                    scanMeterSerialNumber();
                }
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Toggle Search
     */
    private void toggleSearch() {

        // Switches the arrow icon and the panel visibility together, so isSearchExpanded always
        // matches what is on screen.
        if (isSearchExpanded) {
            ivExpandSearch.setImageResource(R.drawable.ic_down);
            isSearchExpanded = false;
            layoutSearch.setVisibility(View.GONE);
        } else {
            ivExpandSearch.setImageResource(R.drawable.ic_up);
            isSearchExpanded = true;
            layoutSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pass the title to the listening activity
     */
    public void onButtonPressed(String title) {

        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * On Activity Result
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param intent      result data
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Scanned text is only put into the serial number field; the user still has to tap Search.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result.getContents() != null) {
            try {
                String strText = result.getContents();
                textMeterNo.setText(strText);

            } catch (Exception ex) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is kept as the title listener; onDetach drops it again.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mParam1 stays 0, and showNextFragment maps that code through
            // InstallerSecondaryTask.valueOf.
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }

        // Takes the logged-in user and the default installer session. Without a user,
        // mInstallerAppDto stays as it was.
        mAppUserDto = BaseSessionActivity.getLoggedInUserInfo();
        if (mAppUserDto != null)
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reusable_installer_consumer_list, container, false);

        // Tells the host which title to show for this screen.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_search_meter));
        }

        // Initialization
        emptyLayout = view.findViewById(R.id.empty_layout);
        llSearchHeaderLayout = view.findViewById(R.id.search_header_layout);
        spinnerSupplyType = view.findViewById(R.id.fuel_type_spinner);
        textMeterNo = view.findViewById(R.id.input_meter_serial_no);
        ibScan = view.findViewById(R.id.button_meter_barcode_scan);
        ibSearch = view.findViewById(R.id.btnSearchRecord);
        ivExpandSearch = view.findViewById(R.id.btn_search_expand);
        layoutSearch = view.findViewById(R.id.search_detail_layout);
        cvConsumerList = view.findViewById(R.id.cv_consumer_list);
        rvConsumer = view.findViewById(R.id.consumer_recycler_view);
        // A vertical linear layout manager must be set before any adapter is attached in
        // refreshRecyclerView.
        rvConsumer.setLayoutManager(new LinearLayoutManager(getActivity()));
        editFilter = view.findViewById(R.id.edit_filter);
        tvClearHistory = view.findViewById(R.id.link_clear_history);

        if (mAppUserDto != null)
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();

        // Check if Installer is used by another app
        if (BaseSessionActivity.isCalledFromAnotherApp && getArguments() != null) {

            // The meter number comes in the bundle that the caller passed to newInstance.
            mMeterNumber = getArguments().getString("meter_no");

            if(getArguments().containsKey("supply_type")) {

                try {
                    // Because the key is known to exist, the Electricity default applies only when
                    // the stored value is not an int. A negative value leaves mSupplyType null,
                    // and a value that valueOf rejects sets gMessage and shows an alert.
                    int type = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    if(type >= 0)
                        mSupplyType = ApiEnums.SupplyType.valueOf(type);
                } catch (Exception ignore){
                    BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                    Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                }
            }
        }

        // setupUI runs last because it needs the bound views and the mMeterNumber and mSupplyType
        // values read above.
        setupUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops title updates reaching an activity this fragment is no
        // longer attached to.
        mListener = null;
    }

    /************************************************************************************************************************************************
     * * Call Back Functions
     ***********************************************************************************************************************************************/

    // Success Call Back
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        // Each callback holds its own Encryption instance, used to encrypt the service point
        // number and the BLE key before they are stored.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                // There are three error paths: a null response shows a generic fetch error; a
                // missing return code shows the text for XStatusCode; and a non-success code shows
                // the text for that code's value.
                if (response != null) {
                    if (response.getReturnCode() != null) {

                        Timber.v("get meter info Success callback : %s", response.getReturnCode().toString());
                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                            // Builds a new row instead of looking up an existing one, and inserts
                            // it with InsertInstallerConsumerInfo.
                            InstallerConsumerInfoTable table = new InstallerConsumerInfoTable();
                            table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            table.setMeterNo(response.MeterNo);
                            table.setMeterProtocol(response.MeterProtocol.getValue());
                            table.setSupplyType(response.SupplyType.getValue());
                            table.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                            table.setBleKey(encryption.encrypt(response.BLEKeys));
                            // A missing MeterStatus is left unset, while a missing Bluetooth
                            // protocol is stored as None.
                            if (response.MeterStatus != null)
                                table.setMeterStatus(response.MeterStatus.getValue());

                            if (response.BluetoothProtocol != null) {
                                table.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                            } else {
                                table.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }

                            // Marks the row as fetched, so tapping it later opens the task screen
                            // directly.
                            table.setIsMeterInfoCalled(true);
                            AppController.InsertInstallerConsumerInfo(table, true);

                        } else {
                            Shared.showAlertDialog(getContext(),
                                    Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue()));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(),
                                Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // These steps run on every path, including after an exception: the keyboard is hidden,
            // the progress dialog closes and the list is reloaded.
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());

            refreshRecyclerView();
            return null;
        }
    };

    // Failure Call Back
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            // On failure, no alert is shown; the progress dialog is closed and the list is
            // reloaded in finally.
            try {

                Shared.dismissProgressMessage(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
                refreshRecyclerView();
            }
        }
    };

    // Update Success Call Back
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                if (response != null && response.getReturnCode() != null) {
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                        // Loads the row captured in mLocalId. If it is gone, a new row is built,
                        // but it still gets the same local id below.
                        InstallerConsumerInfoTable table = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (table == null)
                            table = new InstallerConsumerInfoTable();

                        table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        table.setMeterNo(response.MeterNo);
                        table.setMeterProtocol(response.MeterProtocol.getValue());
                        table.setSupplyType(response.SupplyType.getValue());
                        table.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                        table.setBleKey(encryption.encrypt(response.BLEKeys));

                        if (response.MeterStatus != null)
                            table.setMeterStatus(response.MeterStatus.getValue());

                        if (response.BluetoothProtocol != null) {
                            table.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                        } else {
                            table.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                        }

                        table.setIsMeterInfoCalled(true);
                        table.setLocalId(mLocalId);

                        // The fetch time is stamped here. getNoOfDaysCallback later parses it to
                        // decide whether the row is old enough to delete.
                        table.setDetailsFetchedOn(Utils.getCurrentDate());
                        // The balance fields are taken from the row captured before the request,
                        // not from the response.
                        table.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                        table.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                        if (AppController.UpdateInstallerConsumerInfo(table)) {

                            // The task screen opens only when the reply has a MeterStatus;
                            // otherwise the list is simply reloaded.
                            if (response.MeterStatus != null)
                                showNextFragment(table);
                            else
                                refreshRecyclerView();

                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        // For a non-success code, this callback shows the XStatusCode text, while
                        // successCallback shows the text for the return code's value.
                        Shared.showAlertDialog(getContext(),
                                Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                } else if (response != null) {
                    Shared.showAlertDialog(getContext(),
                            Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The serial number field is cleared after every reply, including failed ones and
            // replies that raised an exception.
            Objects.requireNonNull(textMeterNo.getText()).clear();
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    // Update Failure Call Back
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // The update failure path only shows an alert; it neither reloads the list nor
                // closes a progress dialog.
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Get number of days call back
    private final IAnonymousCallback<Void, Integer> getNoOfDaysCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(Integer response) {

            // A missing, zero or negative day count is rejected with a toast, and nothing is
            // deleted.
            if (response == null || response<=0){
                Shared.showToastMsg(getContext(), getString(R.string.error_invalid_days));
                return null;
            }

            // The progress dialog is posted to the UI thread before the delayed delete pass
            // starts.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Shared.hideKeyBoard(getContext());
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_records));
                }
            });

            // The delete pass runs on the current thread's looper 500 ms later. For example, with
            // 30 days, a row fetched 45 days ago gives nDiff 45, which is at least 30, so it is
            // deleted, while a row fetched 10 days ago is kept. Rows with no fetch date are never
            // counted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.v("Older than " + String.valueOf(response) + " days");

                    int nTotalRecords = 0;
                    int nClearedRecords = 0;
                    // getConsumerList is used here, so when launched from another app, only the
                    // rows matching the current meter number and supply type are checked.
                    for (InstallerConsumerInfoTable item : getConsumerList()) {

                        try {
                            String lastUpdatedOn = item.getDetailsFetchedOn();

                            if (!Shared.isNullOrEmpty(lastUpdatedOn)){
                                Date last_update_date = DateUtil.stringToDate(lastUpdatedOn, "dd MMM yyyy hh:mm:ss a");
                                Date current_date = DateUtil.getCurrentDate();

                                int nDiff = DateUtil.daysBetweenTwoDates(last_update_date, current_date);

                                Timber.v("Meter no : " + item.getMeterNo() + " MPAN : " + item.getServicePointNumber() + " Date : " + lastUpdatedOn + " Difference : " + nDiff);

                                if (nDiff >= response) {
                                    nTotalRecords++;
                                    // nTotalRecords counts rows old enough to delete, and
                                    // nClearedRecords counts the ones whose delete succeeded.
                                    if (AppController.DeleteInstallerConsumerInfo(item.getAppRegistrationId(), item.getLocalId())) {
                                        nClearedRecords++;
                                    } else {
                                        Timber.v("Error while deleting installer consumer meter: " + item.getMeterNo() + " and MPAN : " + item.getServicePointNumber());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timber.v("Error while deleting installer consumer meter: " + item.getMeterNo() + " and MPAN : " + item.getServicePointNumber());
                            Timber.e(e);
                        }
                    }

                    Shared.dismissProgressMessage(getContext());

                    // If any delete succeeded, the count dialog is shown and the list reloads
                    // after it is dismissed, even when some deletes failed. If rows matched but
                    // none were deleted, the not-cleared alert is shown. If no row matched, the
                    // none-found alert is shown.
                    if (nTotalRecords > 0 && nClearedRecords > 0) {

                        Shared.showAlertDialog(getContext(), getString(R.string.pl_records_cleared, nClearedRecords), new Runnable() {
                            @Override
                            public void run() {

                                refreshRecyclerView();
                            }
                        });
                    } else if (nTotalRecords > 0){
                        Shared.showAlertDialog(getContext(), getString(R.string.meter_history_not_cleared));
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_older_records_found));
                    }
                }
            }, 500);

            return null;
        }
    };

    /************************************************************************************************************************************************
     * * Helper Functions
     ***********************************************************************************************************************************************/

    /**
     * Implemented by the hosting activity to receive the screen title
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the title string that this fragment wants the host to display.
         */
        void onFragmentInteraction(String title);
    }

    /**
     * refresh record
     *
     * @param consumerList consumer list
     */
    private void refreshRecyclerView(List<InstallerConsumerInfoTable> consumerList) {

        // A null or empty list shows the empty layout and hides the list and the clear-history
        // link. The previous adapter stays attached but hidden.
        if (consumerList != null && consumerList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            cvConsumerList.setVisibility(View.VISIBLE);
            tvClearHistory.setVisibility(View.VISIBLE);

            // A new adapter is built for each refresh. Its row buttons route details to
            // showNextFragment, refresh to refreshMeterInfo and remove to
            // removeMeterRecordFromApp.
            adapter = new InstallerMeterRecyclerViewAdapter(consumerList);
            adapter.setListener(new InstallerMeterRecyclerViewAdapter.OnButtonClickListener() {
                @Override
                public void onDetailsClick(InstallerConsumerInfoTable model) {

                    showNextFragment(model);
                }

                @Override
                public void onRefreshClick(InstallerConsumerInfoTable model) {

                    refreshMeterInfo(model);
                }

                @Override
                public void onRemoveClick(InstallerConsumerInfoTable model) {
                    removeMeterRecordFromApp(model);
                }
            });

            rvConsumer.setAdapter(adapter);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            cvConsumerList.setVisibility(View.GONE);
            tvClearHistory.setVisibility(View.GONE);
        }
    }
}
