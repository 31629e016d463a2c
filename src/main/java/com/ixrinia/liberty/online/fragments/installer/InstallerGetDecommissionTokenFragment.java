/*
 * Looks up meter removal (decommission) jobs for a service point and meter, stores them in the
 * local database, lists them and lets the installer process each one against the backend. A search
 * goes straight to GetMeterRemovalJob when the typed service point matches the consumer already
 * selected. Otherwise it goes first through GetBasicMeterInfo, whose success callback saves the
 * consumer locally and then asks for the jobs. methodCallback stores the jobs in qualifying states
 * and redraws the list, and processing a row is answered by callback. When
 * BaseSessionActivity.isCalledFromAnotherApp is set, launch arguments prefill the fields, the
 * search runs on its own, and results are copied into BaseSessionActivity's static g-prefixed
 * fields.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerConsumerArrayAdapter;
import com.ixrinia.liberty.online.adapter.installer.InstallerDecommissionedTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.callbacks.MeterRemovalJobSwipeToDeleteCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterRemovalJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws; the
 * fragment sends its title through that listener when its view is created.
 */
public class InstallerGetDecommissionTokenFragment extends Fragment {

    /* ClassName: InstallerGetDecommissionTokenFragment.java
    ========================================================
    Description: This fragment is used to display details of the decommission token for a consumer
    */

    private OnFragmentInteractionListener mListener;
    /**
     * View references are looked up in onCreateView; setupUI and every callback use them, so
     * nothing below may run before the view exists.
     */
    private LinearLayout llSearchHeader, layoutSearch, emptyLayout;
    private RelativeLayout rlAdditionalSearch;
    private AutoCompleteTextView textServicePointNo;
    private SumoEditText editMeterNo;
    private ImageButton ibSearch, ibMeterNoScan;
    private RadioGroup rgSupplyType;
    private ImageView ivExpandSearch;
    /**
     * Starts false to match the collapsed state that setupUI applies; only toggleSearch flips it,
     * and the icon and the two search layouts are kept in step with it there.
     */
    private boolean isSearchExpanded = false;
    /**
     * Set from the launch argument supply_type when opened by another app, and from a row when its
     * process button is tapped. setupUI uses it to preselect a radio button, and the meter info
     * callback falls back to it when the response carries no supply type.
     */
    private ApiEnums.SupplyType mSupplyType = null;
    /**
     * Set when a consumer is picked from the autocomplete list, or after meter info is saved. Its
     * local id links the removal jobs stored in methodCallback to a consumer, and its stored
     * service point decides whether getMeterRemovalJob can skip the meter info lookup.
     */
    private InstallerConsumerInfoTable mSelectedConsumer;
    /**
     * Shows every locally stored removal job for the active registration; refreshRecyclerView
     * gives it a new adapter each time.
     */
    private RecyclerView removeJobRecyclerView;
    /**
     * Installer session of the logged-in user, captured in onCreate; the phone number,
     * registration id and supported supply types are read from it on most paths.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * The most recent process request. callback reuses this same object to resend it with the
     * refund check waived, or to delete the local job and refetch meter info when the job was
     * already processed.
     */
    private AppMeterRemovalRequest request;
    /**
     * The swipe helper currently attached to the list. refreshRecyclerView detaches it before
     * attaching a new one, so repeated refreshes do not pile swipe handlers onto the same
     * RecyclerView.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Meter No and Service Point No used for refreshing the screen
     */
    private static String meterNo, mServicePointNo;

    /**
     * Success handler for GetBasicMeterInfo. On a Success return code it stores or updates the
     * consumer locally, makes it the selection, and then requests that consumer's meter removal
     * jobs with methodCallback as the handler.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> getMeterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        /**
         * This instance is needed for encryption and decryption
         */
        Encryption encryptor = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {

            try {

                // Response received is null
                if (response == null || response.getReturnCode() == null) {

                    // With a null response there is no status code to show, so the callback
                    // returns without a message; only a response whose return code is null gets a
                    // dialog.
                    if (response != null) {    // response != null but return code is null
                        // The external caller is given the same text that the dialog shows.
                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);

                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                    return null;
                }

                // Response not received successfully
                if (response.getReturnCode() != ApiEnums.ReturnCodes.Success) {

                    // Any non-Success code ends the flow here with the status description; no
                    // consumer is saved and no jobs are requested.
                    if (BaseSessionActivity.isCalledFromAnotherApp)
                        BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);

                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                }

                // Updating to the Local Database
                else {

                    // Builds the consumer row from the response. The service point number and the
                    // BLE keys are stored encrypted, while the meter number and the enum values
                    // are stored as plain values.
                    InstallerConsumerInfoTable consumerInfoTable = new InstallerConsumerInfoTable();

                    consumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                    consumerInfoTable.setMeterNo(response.MeterNo);
                    // MeterProtocol, SupplyType and MeterStatus are read without a null check; if
                    // one is null, the exception lands in the outer catch and no jobs are
                    // requested.
                    consumerInfoTable.setMeterProtocol(response.MeterProtocol.getValue());
                    consumerInfoTable.setSupplyType(response.SupplyType.getValue());
                    consumerInfoTable.setServicePointNumber(encryptor.encrypt(response.ServicePointNo));
                    consumerInfoTable.setBleKey(encryptor.encrypt(response.BLEKeys));
                    consumerInfoTable.setMeterStatus(response.MeterStatus.getValue());

                    // A missing Bluetooth protocol is stored as the None value instead of being
                    // left unset.
                    if (response.BluetoothProtocol != null)
                        consumerInfoTable.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                    else
                        consumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());

                    // Marks this consumer record as having had its meter info fetched from the
                    // backend.
                    consumerInfoTable.setIsMeterInfoCalled(true);

                    // call the DB function and check if its a new record or update record & accordingly update the field
                    long ret = AppController.CheckAndUpdateInstallerConsumerInfo(consumerInfoTable);

                    // The value returned is used as the record's local id, so only a positive
                    // result counts as saved; zero or a negative value shows the fetch error and
                    // stops the flow.
                    if (ret > 0) {

                        // Setting the local id on the record
                        consumerInfoTable.setLocalId(ret);

                        // Making the saved row the selection lets methodCallback attach each
                        // stored job to this local id, and lets a later search with the same
                        // service point skip the meter info call.
                        mSelectedConsumer = consumerInfoTable;

                        // Initializing the Meter Removal History Request for Application DTO
                        AppMeterRemovalHistoryRequest appMeterRemovalHistoryRequest = new AppMeterRemovalHistoryRequest();

                        // Calling the Get Meter Removal Job Method
                        if (textServicePointNo.getText() != null &&
                                !textServicePointNo.getText().toString().isEmpty()) {

                            // The typed service point is preferred. After methodCallback clears
                            // the fields, for example on the refetch that follows an already
                            // processed job, it is empty, and the service point saved on the last
                            // process tap is used instead.
                            appMeterRemovalHistoryRequest.ServicePointNo = textServicePointNo.getText().toString();

                        } else {

                            appMeterRemovalHistoryRequest.ServicePointNo = mServicePointNo;
                        }

                        // The response is non-null at this point, so only a missing SupplyType
                        // makes the request fall back to mSupplyType.
                        if (response != null && response.SupplyType != null) {

                            appMeterRemovalHistoryRequest.SupplyType = response.SupplyType;
                        } else {

                            appMeterRemovalHistoryRequest.SupplyType = mSupplyType;
                        }

                        // The registration id comes from the active app registration, while the
                        // phone number comes from the installer session captured in onCreate.
                        appMeterRemovalHistoryRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        appMeterRemovalHistoryRequest.setPhoneNo(mInstallerAppDto.phoneNo);

                        // methodCallback handles the reply, storing the qualifying jobs and
                        // redrawing the list.
                        AppController.GetMeterRemovalJob(getActivity(), appMeterRemovalHistoryRequest, methodCallback);
                    } else {

                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                    }
                }

            } catch (Exception e) {
                // Any failure in this handler is only printed; the list is not redrawn from here.
                e.printStackTrace();
            }

            return null;
        }
    };

    /**
     * On a failed meter info call the list is just redrawn from the local database, so the jobs
     * stored earlier stay visible.
     */
    private final Runnable getMeterInfoFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handler for GetMeterRemovalJob. It stores each job in a state of interest under the selected
     * consumer and reports whether any were found; whatever the outcome, it then clears both input
     * fields, hides the keyboard and redraws the list.
     */
    private final IAnonymousCallback<Void, AppMeterRemovalResponse> methodCallback = new IAnonymousCallback<Void, AppMeterRemovalResponse>() {
        @Override
        public Void execute(AppMeterRemovalResponse response) {

            try {

                // There must be at least one UTRN code. Checking for the same!
                if (response != null && response.getReturnCode() != null) {

                    if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                        // A Success reply with a null or empty RemovalLogs list is reported the
                        // same way as one whose jobs are all in other states.
                        if (response.RemovalLogs != null && response.RemovalLogs.size() > 0) {

                            // Traversing the Removal Logs List
                            int availableRecordCount = 0;
                            for (MeterRemovalJob item : response.RemovalLogs) {

                                // Only Decommissioned, SettlementPending and Draft jobs are
                                // counted and stored. For example, logs in the states Draft,
                                // another state and Decommissioned give a count of 2 and store two
                                // jobs.
                                if ((item.JobState == ApiEnums.MeterRemovalState.Decommissioned) || (item.JobState == ApiEnums.MeterRemovalState.SettlementPending)
                                        || (item.JobState == ApiEnums.MeterRemovalState.Draft)) {

                                    // The count is raised before the store below, so an item whose
                                    // store fails still counts as found.
                                    availableRecordCount++;

                                    try {
                                        // When several jobs qualify, each one overwrites the
                                        // global tokens, so the external app ends up with the
                                        // codes of the last qualifying job in list order.
                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gDecommissionToken = item.DecommissionUtrnCode;
                                            BaseSessionActivity.gSettlementToken = item.SettlementUtrnCode;
                                            BaseSessionActivity.gMessage = "Meter removal record(s) found";
                                        }
                                        // The job is saved under the active registration and the
                                        // selected consumer's local id; a failure here is
                                        // swallowed for this item only, and the loop goes on with
                                        // the rest.
                                        Shared.InsertUpdateMeterRemovalJob(item, mInstallerAppDto.appRegistrationId, mSelectedConsumer.getLocalId());
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            if (availableRecordCount > 0) {

                                // Updating the record to display the tokens & refreshing
                                refreshRecyclerView();
                                // The progress message is dismissed only on this path; the other
                                // outcomes show a dialog instead.
                                Shared.dismissProgressMessage(getContext());
                            } else {
                                if (BaseSessionActivity.isCalledFromAnotherApp)
                                    BaseSessionActivity.gMessage = getString(R.string.no_decommissioned_record);

                                Shared.showAlertDialog(getContext(), getString(R.string.no_decommissioned_record));
                            }
                        } else {
                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                BaseSessionActivity.gMessage = getString(R.string.no_decommissioned_record);

                            Shared.showAlertDialog(getContext(), getString(R.string.no_decommissioned_record));
                        }
                    } else {
                        // An expired account is also recorded in the local database before the
                        // status message is shown.
                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                            // Update in the local Domain DB
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                        }
                        // Every other error code is shown through its status description, both to
                        // the user and to the external caller.
                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);

                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the values from textView & hiding the keyboard
            Objects.requireNonNull(editMeterNo.getText()).clear();
            // Both fields are cleared even after an error, so a new search needs fresh input; the
            // service point fallback in the meter info callback relies on the static value for
            // this reason.
            textServicePointNo.getText().clear();
            Shared.hideKeyBoard(getContext());

            // On the success path the list is redrawn a second time here, which leaves the result
            // unchanged.
            refreshRecyclerView();

            return null;
        }
    };

    /**
     * Handler for ProcessMeterRemovalJob. It separates success, a pending refund that can be
     * overridden, a job already processed on the backend, any other code, and a missing code or
     * response, and it sets the external status and message on every branch except the pending
     * refund one.
     */
    private final IAnonymousCallback<Void, AppMeterRemovalJobResponse> callback = new IAnonymousCallback<Void, AppMeterRemovalJobResponse>() {
        @Override
        public Void execute(AppMeterRemovalJobResponse response) {

            String appStatusMessage;

            // Checking the response
            if (response != null) {

                // Checking for the success case or error case (Over and above the Success & Failure, there is a particular error called Job_Already_Processed)
                if (response.getReturnCode() == ApiEnums.ReturnCodes.Success && response.RemovalJob != null) {

                    // The status text is looked up from the numeric value of the return code, here
                    // the Success code.
                    appStatusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Success;
                        BaseSessionActivity.gMessage = appStatusMessage;
                    }

                    // The consumer link for the saved job comes from the current selection when
                    // there is one. Otherwise the consumer is found by the job's old meter number,
                    // the registration and the supply type.
                    long localId;
                    if (mSelectedConsumer != null) {

                        localId = mSelectedConsumer.getLocalId();
                    } else {

                        // Getting the Local Id of existing consumer record
                        localId = AppController.GetLocalIdByMeterNSupplyType(response.RemovalJob.OldMeterNo, mInstallerAppDto.appRegistrationId, response.RemovalJob.SupplyType);
                    }

                    // Saving the record
                    Shared.InsertUpdateMeterRemovalJob(response.RemovalJob, mInstallerAppDto.appRegistrationId, localId);

                    // Displaying successful prompt
                    Shared.displaySuccessPrompt(getContext(), appStatusMessage, new Runnable() {
                        // The list redraw is handed to the success prompt as its follow-up action,
                        // so it runs only after the job has been saved.
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    });

                } else if (response.getReturnCode() == ApiEnums.ReturnCodes.Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing) {

                    // Handling for the case when there is a pending refund and the user has an option to force the operation
                    Shared.showAlertDialog(getActivity(), getString(R.string.confirmation_ignore_refund),
                            getString(R.string.yes), getString(R.string.no), true,
                            false, new Runnable() {
                                // Runs only when the user confirms. It flips the flag on the
                                // stored request object and resends it with this same handler, so
                                // the second reply comes back through these branches again.
                                @Override
                                public void run() {

                                    Timber.v("User confirmed to process meter removal job without refund processing");
                                    if (request != null) {
                                        request.IsIgnoreRefundCheck = true;
                                        // Re-calling the process meter removal job with the flag ignore refund check true
                                        AppController.ProcessMeterRemovalJob(getActivity(), request, callback);
                                    }
                                }
                            },
                            null);

                } else if (response.getReturnCode() == ApiEnums.ReturnCodes.ERR_Job_Already_Processed) {

                    // The stored request supplies the registration and job id of the local row to
                    // delete, so the local list matches the backend.
                    if (request != null) {

                        appStatusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = appStatusMessage;
                        }

                        // Deleting the local record, to balance out with the backend
                        AppController.RemoveMeterRemovalJob(request.getAppRegistrationID(), request.JobID);

                        // After the prompt, the list is redrawn and meter info is fetched again,
                        // which chains back through getMeterInfoSuccessCallback and methodCallback
                        // to reload the jobs.
                        Shared.displayErrorPrompt(getContext(), appStatusMessage, new Runnable() {
                            @Override
                            public void run() {

                                // Refreshing The Record
                                refreshRecyclerView();
                                // Uses the supply type of the request that was just processed; the
                                // meter number comes from the static value saved on the process
                                // tap.
                                getMeterRemovalJobAfterProcess(request.SupplyType);
                            }
                        });
                    } else {

                        // Without a stored request there is no local job to delete, so only the
                        // error is reported.
                        appStatusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = appStatusMessage;
                        }

                        Shared.displayErrorPrompt(getContext(), appStatusMessage);
                    }


                } else if (response.getReturnCode() != null) {

                    // Any other non-null code, including Success with a null RemovalJob, is
                    // reported as an error with its description.
                    appStatusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                        BaseSessionActivity.gMessage = appStatusMessage;
                    }
                    Shared.displayErrorPrompt(getContext(), appStatusMessage);

                } else {

                    // A reply without a return code gets the generic error text.
                    appStatusMessage = getString(R.string.somethingWrong);
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                        BaseSessionActivity.gMessage = appStatusMessage;
                    }
                    Shared.displayErrorPrompt(getContext(), appStatusMessage);
                }

            } else {

                // A null reply is reported the same way as a missing return code.
                appStatusMessage = getString(R.string.somethingWrong);
                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                    BaseSessionActivity.gMessage = appStatusMessage;
                }
                Shared.displayErrorPrompt(getContext(), getString(R.string.somethingWrong));
            }

            return null;
        }
    };

    /**
     * Fragments are recreated by the framework through this no-argument constructor.
     */
    public InstallerGetDecommissionTokenFragment() {

        // Required empty public constructor
    }

    /*
    MethodName: addSupplyTypeRadioButton
    =====================================
    This function is used to create the RadioButton on the basis of supply type and set the same on layout
     */
    private RadioButton addSupplyTypeRadioButton(ApiEnums.SupplyType supplyType) {

        // The button id is the supply type's numeric value. getMeterRemovalJob maps the checked id
        // back through SupplyType.valueOf, and setupUI and the autocomplete click select a type by
        // calling check with that value.
        RadioButton rdoSupplyType = new RadioButton(getActivity());

        rdoSupplyType.setText(supplyType.toString());
        rdoSupplyType.setId(supplyType.getValue());
        // Left padding separates the label from the radio circle.
        rdoSupplyType.setPadding(30, 0, 0, 0);

        return rdoSupplyType;
    }

    /*
    MethodName: getMeterRemovalJob
    =====================================
    This function is used to make the request to the backend API for meter removal job for the selected consumer
     */
    private void getMeterRemovalJob() {

        // Checking the Service Point No TextView, if its empty or not!
        if (textServicePointNo.getText().toString().isEmpty()) {

            //Initializing the Global Message, if the activity is opened from an external application
            if (BaseSessionActivity.isCalledFromAnotherApp)
                BaseSessionActivity.gMessage = getString(R.string.error_invalid_service_point_no);

            // The panel is opened, never closed, so the error on the service point field is
            // visible; validation stops at the first empty field, checking the service point
            // first.
            if (!isSearchExpanded) toggleSearch();
            textServicePointNo.setError(getString(R.string.error_invalid_service_point_no));
            textServicePointNo.requestFocus();
        }
        // Checking the presence of Meter Serial Number before sending request to the server
        else if (Shared.isNullOrEmpty(Objects.requireNonNull(editMeterNo.getText()).toString())) {

            if (BaseSessionActivity.isCalledFromAnotherApp)
                BaseSessionActivity.gMessage = getString(R.string.error_enter_meter_number);

            // Reached only when a service point is present; the meter number is then required
            // before any request is sent.
            editMeterNo.setError(getString(R.string.error_enter_meter_number));
            editMeterNo.requestFocus();
        } else {

            // We need to check whether the details entered matches with one shown by the user or not
            if (mSelectedConsumer != null && mSelectedConsumer.getServicePointNumber().equalsIgnoreCase(new Encryption().encrypt(textServicePointNo.getText().toString()))) {

                // The typed service point is encrypted and compared, ignoring case, with the
                // selected consumer's stored encrypted value. On a match the job list is requested
                // directly, using the stored service point decrypted and the stored supply type;
                // the meter number field and the radio selection are not read on this path.
                Encryption encryption = new Encryption();
                // Initializing the Meter Removal History Request for Application DTO
                AppMeterRemovalHistoryRequest appMeterRemovalHistoryRequest = new AppMeterRemovalHistoryRequest();
                appMeterRemovalHistoryRequest.ServicePointNo = encryption.decrypt(mSelectedConsumer.getServicePointNumber());
                appMeterRemovalHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mSelectedConsumer.getSupplyType());
                appMeterRemovalHistoryRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                appMeterRemovalHistoryRequest.setPhoneNo(mInstallerAppDto.phoneNo);

                // Sending the remove meter job request
                AppController.GetMeterRemovalJob(getActivity(), appMeterRemovalHistoryRequest, methodCallback);

            } else {

                // Initializing the request DTO
                AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                // With no matching selection, meter info is fetched first, using the typed meter
                // number and the supply type whose value equals the checked radio button's id.
                appMeterInfoRequest.MeterNo = editMeterNo.getText().toString();
                appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(rgSupplyType.getCheckedRadioButtonId());

                appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                // The phone number is read again from the logged-in user's default installer
                // session instead of from mInstallerAppDto.
                appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                // Sending the get basic meter info request
                AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
            }
        }
    }

    /*
    MethodName: getMeterRemovalJobAfterProcess
    =====================================
    This function is used to call the getMeterInfo again for refreshing the screen (Called from only ProcessMeterRemovalJob() callback
     */
    private void getMeterRemovalJobAfterProcess(ApiEnums.SupplyType supplyType) {

        // Initializing the request DTO
        AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();

        // Both values are globally initialized
        appMeterInfoRequest.MeterNo = meterNo;
        // The meter number comes from the static field set when a row's process button was tapped,
        // and the supply type from the processed request.
        appMeterInfoRequest.SupplyType = supplyType;

        // getMeterInfoSuccessCallback handles the reply, as in a normal search, so a successful
        // lookup ends with the jobs being requested again.
        appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
        appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

        // Sending the get basic meter info request
        AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
    }

    /*
    MethodName: newInstance
    =====================================
    This function is used to create fragment instance and returns it
     */
    public static InstallerGetDecommissionTokenFragment newInstance() {
        // No arguments are set here; onCreateView reads service_point_no, meter_no and supply_type
        // only when the fragment was opened from another app.
        InstallerGetDecommissionTokenFragment fragment = new InstallerGetDecommissionTokenFragment();
        return fragment;
    }

    /*
    MethodName: processMeterRemovalJob
    =====================================
    This function is used to call the ProcessMeterRemovalJob from backend API
     */
    private void processMeterRemovalJob(InstallerMeterRemovalTable removalTable) {

        // The local table stores the service point encrypted, so it is decrypted before being
        // sent.
        Encryption encryption = new Encryption();

        // Calling the process remove meter job
        request = new AppMeterRemovalRequest();
        // Job id, TCN, supply type and registration id all come from the local removal row, and
        // the phone number from the installer session.
        request.JobID = removalTable.getJobId();
        request.TCN = removalTable.getTCN();
        // The refund check stays on for the first attempt; only the pending refund confirmation in
        // callback sets this flag to true.
        request.IsIgnoreRefundCheck = false;
        request.ServicePointNo = encryption.decrypt(removalTable.getServicePointNo());
        request.SupplyType = ApiEnums.SupplyType.valueOf(removalTable.getSupplyType());
        request.setAppRegistrationID(removalTable.getAppRegistrationId());
        request.setPhoneNo(mInstallerAppDto.phoneNo);

        // The request is kept in the field before sending, so callback can resend it or use its
        // job id.
        AppController.ProcessMeterRemovalJob(getActivity(), request, callback);
    }

    /*
    MethodName: refreshRecyclerView
    =====================================
    This function is used to refresh the adapter recycler view
     */
    private void refreshRecyclerView() {

        // Getting the data from local DB, on the basis of App Registration ID
        List<InstallerMeterRemovalTable> records = AppController.GetMeterRemovalJobRecords(mInstallerAppDto.appRegistrationId);

        // Creating & associating the adapter to the recycler view
        if (records != null && records.size() > 0) {

            // Each refresh builds a new adapter over every removal job of the registration, not
            // only the jobs from the latest search.
            removeJobRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // Creating the Installer_DecommissionToken_RecyclerViewAdapter
            InstallerDecommissionedTokenRecyclerViewAdapter recyclerViewAdapter = new InstallerDecommissionedTokenRecyclerViewAdapter(getContext(), records, mInstallerAppDto);

            // Adding the Set on Click Listener Method
            recyclerViewAdapter.setListener(new InstallerDecommissionedTokenRecyclerViewAdapter.OnDetailsButtonClickListener() {
                // Opens the details screen for the tapped row's job id and local id.
                @Override
                public void onDetailButtonClick(long jobId, long localId) {

                    // Passing the control to show the Details on the new fragment
                    showMeterRemovalJobDetailsFragment(jobId, localId);
                }

                // The process request is sent first; the static meter number, service point and
                // mSupplyType are set right after and are read only once a reply arrives in
                // callback or the meter info callback.
                @Override
                public void onProcessButtonClick(InstallerMeterRemovalTable table) {

                    // Process the selected Meter Removal Job
                    processMeterRemovalJob(table);

                    // Setting the Global Values
                    meterNo = table.getMeterNo();
                    // Stored decrypted, because the meter info callback puts it directly into a
                    // request.
                    mServicePointNo = new Encryption().decrypt(table.getServicePointNo());
                    mSupplyType = ApiEnums.SupplyType.valueOf(table.getSupplyType());
                }
            });

            // Replacing the adapter redraws the whole list from the records just loaded.
            removeJobRecyclerView.setAdapter(recyclerViewAdapter);

            // Swipe to delete (record)
            if (mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);
            // The swipe callback is given the new adapter, so a swipe acts on the rows that are
            // now shown.
            ItemTouchHelper.Callback callback = new MeterRemovalJobSwipeToDeleteCallback(recyclerViewAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(removeJobRecyclerView);
            mItemTouchHelper = itemTouchHelper;


        } else {

            // With no stored jobs, the empty layout replaces the list.
            removeJobRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
    MethodName: scanMeterSerialNumber
    =====================================
    This function is used to scan the bar code and set the scanned result on the edit text
     */
    private void scanMeterSerialNumber() {

        try {

            // Builds the ZXing scan intent; the extras set the prompt text, the scan area size and
            // a locked orientation.
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();

            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);

            // The scanned text comes back in onActivityResult under IntentIntegrator.REQUEST_CODE.
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
            // If the scanner cannot be started, the exception is logged and the user sees the
            // generic error.
            Utils.LogException(e);
            // Throw error with a generic Something Went Wrong error!
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /*
    MethodName: setupUI
    =====================================
    Setup the Basic UI with Fragment Behaviour and Callbacks
     */
    private void setupUI() {

        // The search layout starts collapsed
        ivExpandSearch.setImageResource(R.drawable.ic_down);
        // The search panel starts collapsed, in line with isSearchExpanded being false.
        layoutSearch.setVisibility(View.GONE);
        rlAdditionalSearch.setVisibility(View.GONE);

        // Setting up the Search Button on Click Listeners
        llSearchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header opens or closes the panel.
                toggleSearch();
            }
        });

        // Hides the keyboard and runs the search; setupUI and the editor action also trigger this
        // button programmatically.
        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hiding the soft keyboard
                Shared.hideKeyBoard(getActivity());

                // Get meter removal job by using meter removal details
                getMeterRemovalJob();
            }
        });

        ibMeterNoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the camera permission before scanning.
                startScanActivity();
            }
        });

        // Action listeners for ServicePointNo textView
        textServicePointNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The key event can be null for soft keyboard actions, so for any action other
                // than DONE the key code check may throw; the catch then lets the method return
                // false.
                try {

                    // If the IME_ACTION_DONE event was the enter key being pressed, we've handled the event.
                    if (i == EditorInfo.IME_ACTION_DONE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        // Triggering the search
                        ibSearch.performClick();

                        // Returning true marks the Enter or Done action as handled after the
                        // search has been started.
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // event not handled
                return false;
            }
        });

        // Setting Up the Supply Type RadioGroup Values
        List<String> supportedSupplyType = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
        // One radio button is added for each supported supply type, in list order; the names must
        // match SupplyType constants for valueOf to succeed.
        if (supportedSupplyType != null && supportedSupplyType.size() > 0) {
            for (String supportedSupplyString : supportedSupplyType) {

                rgSupplyType.addView(addSupplyTypeRadioButton(ApiEnums.SupplyType.valueOf(supportedSupplyString)));
            }

            // Default check on the first element
            if (rgSupplyType.getChildCount() > 0 && rgSupplyType.getChildAt(0) != null) {

                // When opened by another app with a supply type, that value is checked by its id;
                // in every other case the first button is checked.
                if (BaseSessionActivity.isCalledFromAnotherApp && (mSupplyType != null)) {
                    try {
                        rgSupplyType.check(mSupplyType.getValue());
                    } catch (Exception e) {
                        // A failure while selecting the external supply type is reported as
                        // invalid, both to the user and to the external caller.
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                } else {
                    ((RadioButton) rgSupplyType.getChildAt(0)).setChecked(true);
                }
            }
        }

        // Getting the consumer information list & assigning it to autocomplete textview
        ArrayList<InstallerConsumerInfoTable> installerConsumerInfoTables =
                Shared.getInstallerServicePointList(mInstallerAppDto.appRegistrationId);

        // Stored consumers fill the autocomplete suggestions for the service point field.
        if (installerConsumerInfoTables != null) {
            InstallerConsumerArrayAdapter adapter = new InstallerConsumerArrayAdapter(Objects.requireNonNull(getContext()),
                    R.layout.list_item_service_point_layout, installerConsumerInfoTables);
            textServicePointNo.setAdapter(adapter);
            textServicePointNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A picked consumer becomes the selection, so a search with its service point
                    // skips the meter info call; its meter number fills the field when one is
                    // stored.
                    mSelectedConsumer = (InstallerConsumerInfoTable) parent.getItemAtPosition(position);

                    if (!Shared.isNullOrEmpty(mSelectedConsumer.getMeterNo())) {
                        editMeterNo.setText(mSelectedConsumer.getMeterNo());
                    }

                    // Checks the radio button whose id equals the consumer's stored supply type
                    // value.
                    rgSupplyType.check(mSelectedConsumer.getSupplyType());
                }
            });
        }

        // Fetching the records for the associated application ID and displaying it on the recyclerView
        refreshRecyclerView();

        // When opened by another app, the search runs at once on the fields prefilled in
        // onCreateView.
        if (BaseSessionActivity.isCalledFromAnotherApp) {
            ibSearch.performClick();
        }
    }

    /*
    MethodName: showMeterRemovalJobDetailsFragment
    ==============================================
    Launches the meter removal job details fragment
    */
    private void showMeterRemovalJobDetailsFragment(long jobId, long localId) {

        // Create a bundle to pass the inputs to fragment
        Bundle bundle = new Bundle();
        // The job and local ids are passed to the details fragment under these keys.
        bundle.putLong("job_id", jobId);
        bundle.putLong("local_id", localId);

        // Pass the control to details fragment
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterRemovalFragment.newInstance();
        fragment.setArguments(bundle);

        // Perform the replace operation and add to the back stack
        transaction.replace(R.id.installer_container, fragment);
        // Adding the transaction to the back stack lets the back button return to this list.
        transaction.addToBackStack("installer_b");
        transaction.commit();
    }

    /*
    MethodName: startScanActivity
    ==============================================
    Start the Bar code scan operation
    */
    private void startScanActivity() {

        try {
            // Get permission from the user
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // When the camera permission is missing, this call only requests it with request
                // code 1 and does not start the scan; when the permission is granted, or below
                // Android M, the scan starts right away.
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    String[] permissions = {Manifest.permission.CAMERA};
                    // Requesting the permissions
                    requestPermissions(permissions, 1);

                } else {

                    scanMeterSerialNumber();
                }
            } else {
                scanMeterSerialNumber();
            }

        } catch (Exception e) {

        }
    }

    /*
    MethodName: toggleSearch
    ==============================================
    Toggle between show/hide the search layout
    */
    private void toggleSearch() {
        // Flips the flag and applies the down or up icon together with the visibility of both
        // search layouts, so the three stay consistent.
        if (isSearchExpanded) {
            ivExpandSearch.setImageResource(R.drawable.ic_down);
            isSearchExpanded = false;
            layoutSearch.setVisibility(View.GONE);
            rlAdditionalSearch.setVisibility(View.GONE);
        } else {
            ivExpandSearch.setImageResource(R.drawable.ic_up);
            isSearchExpanded = true;
            layoutSearch.setVisibility(View.VISIBLE);
            rlAdditionalSearch.setVisibility(View.VISIBLE);
        }
    }


    /*
    MethodName: onActivityResult
    ==============================================
    Get the values from the Barcode or camera scan
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // The scanned contents, when present, replace whatever is in the meter number field.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {

            try {

                String meterSerialNumberString = result.getContents();

                editMeterNo.setText(meterSerialNumberString);
            } catch (Exception e) {
                // Any failure while setting the scanned value shows an invalid barcode toast.
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept from attach until detach, and the title and onButtonPressed go
        // through it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Passes a message to the host; nothing is sent while the fragment is detached.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the Installer DTO
        AppUserDTO userDTO = BaseSessionActivity.getLoggedInUserInfo();
        // mInstallerAppDto stays null when no user is logged in; most of the code that follows
        // reads it.
        if (userDTO != null) {
            this.mInstallerAppDto = userDTO.getDefaultInstallerSession();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_get_decommission_token, container, false);

        // Set the Title
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_decom_token));
        }

        // Setup the UI here

        llSearchHeader = (LinearLayout) view.findViewById(R.id.search_header_layout);
        // The search field views, the radio group and the list are all looked up from the inflated
        // layout before setupUI wires them.
        textServicePointNo = (AutoCompleteTextView) view.findViewById(R.id.text_service_point_no);
        ibSearch = (ImageButton) view.findViewById(R.id.btnSearchRecord);
        ivExpandSearch = (ImageView) view.findViewById(R.id.btn_search_expand);
        layoutSearch = (LinearLayout) view.findViewById(R.id.search_detail_layout);
        rlAdditionalSearch = (RelativeLayout) view.findViewById(R.id.rl_additional_search_info);
        rgSupplyType = (RadioGroup) view.findViewById(R.id.radioGroupSupplyType);
        editMeterNo = (SumoEditText) view.findViewById(R.id.input_meter_serial_no);
        ibMeterNoScan = (ImageButton) view.findViewById(R.id.button_meter_barcode_scan);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        removeJobRecyclerView = (RecyclerView) view.findViewById(R.id.rv_remove_meter_job_list);

        // Set the layout manager for recycler view
        removeJobRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Arguments are read only for an external launch; a normal launch leaves the fields empty.
        if (BaseSessionActivity.isCalledFromAnotherApp) {
            if (getArguments() != null) {
                String servicePointNo = getArguments().getString("service_point_no");
                String meterNo = getArguments().getString("meter_no");
                if (getArguments().containsKey("supply_type")) {
                    try {
                        // The default of -1 makes a missing or negative supply type leave
                        // mSupplyType unset instead of mapping it.
                        int supplytypeid = getArguments().getInt("supply_type", -1);
                        if (supplytypeid >= 0) {
                            mSupplyType = ApiEnums.SupplyType.valueOf(supplytypeid);
                        }
                    } catch (Exception e) {
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                }
                // The prefilled service point and meter number are what the automatic search in
                // setupUI submits.
                textServicePointNo.setText(servicePointNo);
                editMeterNo.setText(meterNo);
            } else {
                // Without arguments, the external caller gets an invalid arguments message and the
                // user sees a missing arguments dialog.
                BaseSessionActivity.gMessage = getString(R.string.invalid_arguments);
                Shared.showAlertDialog(getContext(), getString(R.string.missing_arguments));
            }
        }

        // Setup the UI
        setupUI();

        // setupUI has already run, so the listeners, the radio buttons and the first list load are
        // in place when the view is returned.
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops onButtonPressed from calling into a host the fragment has
        // left.
        mListener = null;
    }

    /**
     * Implemented by the hosting context; it receives the screen title and any message sent
     * through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
