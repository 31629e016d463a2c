/*
 * Shows and manages one consumer connection, picked by the registration id passed in the fragment
 * arguments under "appregid". setupUi loads that connection's row from the local database,
 * decrypts its fields into the views and wires the actions: rename, mark as default, deregister
 * and, when the user's menu allows it, adding, listing and removing secondary users.
 * Secondary-user data takes a round trip: a server fetch lands in
 * getSecondaryConsumerListSuccessCallback, which syncs the local table and then either sends a
 * delete request or redraws the list from the local database. The host activity must implement
 * OnFragmentInteractionListener, which receives the screen title.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import timber.log.Timber;

public class ConsumerMeterProfileFragment extends Fragment {
    /**
     * Read from the "appregid" argument in onCreateView. setupUi fills the screen only when this
     * is greater than zero, so a fragment created without arguments keeps 0 and shows the layout
     * as inflated.
     */
    private long selectedConsumerAppRegistrationId;
    private TextView textSupplierName;
    private TextView textServicePointNo;
    private TextView textMeterNo;
    private TextView textSupplyType;
    private SumoEditText editConnectionName;
    private RelativeLayout secondaryUserHeaderLayout;
    private RelativeLayout secondaryUserListBodyLayout;
    private RecyclerView secondaryUserRecyclerView;
    private Button addSecondaryUserButton;
    private SumoEditText textName;
    private SumoIntlPhoneInput phoneInputView;
    private RelativeLayout cardViewMarkAsDefault;
    private RelativeLayout cardViewDeregister;
    private ImageView ivSaveConnectionName;
    private ImageView ivSupplyType;
    /**
     * Decrypts the stored supplier name, service point, supply type and phone number. setupUi
     * makes a second local instance, used only for the connection name.
     */
    private final Encryption encryption = new Encryption();
    /**
     * Set in setupUi. The deregister click listener and the removal dialogs read its app user type
     * and phone number, and they are only wired after this was found to be non-null.
     */
    private ConsumerInfoTable consumerInfoTable;
    /**
     * Cache of the local secondary users. refreshRecyclerView replaces it on each call, and the
     * list success callback uses it to find rows the server no longer returns, loading it from the
     * database first if it is still null.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;
    private ImageView ivRefreshStatus;

    public ConsumerMeterProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so the caller must add a Bundle with a long "appregid"; otherwise the id
     * stays 0 and setupUi populates nothing.
     */
    public static ConsumerMeterProfileFragment newInstance() {
        ConsumerMeterProfileFragment fragment = new ConsumerMeterProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_meter_profile, container, false);

        // mListener is assigned in onAttach, which runs before onCreateView, so the title is sent
        // each time the view is created.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        textSupplierName = view.findViewById(R.id.text_view_supplier_name);
        textServicePointNo = view.findViewById(R.id.text_view_service_point_no);
        textMeterNo = view.findViewById(R.id.text_view_meter_no);
        textSupplyType = view.findViewById(R.id.text_view_supply_type);
        ivSupplyType = view.findViewById(R.id.image_view_supply_type);
        editConnectionName = view.findViewById(R.id.edit_connection_name);
        ivSaveConnectionName = view.findViewById(R.id.image_view_save_connection_name);
        ivRefreshStatus = view.findViewById(R.id.iv_refresh_status);
        secondaryUserHeaderLayout = view.findViewById(R.id.header_user_list);
        secondaryUserListBodyLayout = view.findViewById(R.id.body);
        secondaryUserRecyclerView = view.findViewById(R.id.secondary_user_recycler_view);
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addSecondaryUserButton = view.findViewById(R.id.btn_add_more_secondary_user);
        textName = view.findViewById(R.id.input_consumer_name);
        phoneInputView = view.findViewById(R.id.input_phone);
        cardViewMarkAsDefault = view.findViewById(R.id.card_view_mark_default);
        cardViewDeregister = view.findViewById(R.id.card_view_remove_session);

        // getLong returns 0 when the key is absent, which setupUi then treats as "no connection".
        if (getArguments() != null) {
            selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
        }

        // Must run after every view above is bound, because setupUi writes to all of them and
        // attaches their listeners.
        setupUi();

        return view;
    }

    private void setupUi() {

        Encryption encryption = new Encryption();
        if (selectedConsumerAppRegistrationId > 0) {
            consumerInfoTable = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);

            if (consumerInfoTable != null) {
                textSupplierName.setText(this.encryption.decrypt(consumerInfoTable.getSupplierName()));
                textServicePointNo.setText(this.encryption.decrypt(consumerInfoTable.getServicePointNo()));
                // The meter number is shown as stored, without decryption, unlike the supplier
                // name and service point number.
                textMeterNo.setText(consumerInfoTable.getMeterNo());

                // Enum valueOf throws IllegalArgumentException when the decrypted text is not an
                // exact constant name, and nothing here catches it.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(this.encryption.decrypt(consumerInfoTable.getSupplyType()));

                textSupplyType.setText(supplyType.toString());

                // Any other supply type keeps whatever icon the layout declares.
                switch (supplyType) {
                    case Electricity:
                        ivSupplyType.setImageResource(R.drawable.ux_electricity);
                        break;
                    case Gas:
                        ivSupplyType.setImageResource(R.drawable.ux_gas);
                        break;
                    case Heat:
                        ivSupplyType.setImageResource(R.drawable.ic_heat);
                        break;
                    default:
                        break;
                }

                // Decrypts only when a name is stored; with null or empty, the field keeps its
                // layout text.
                if (consumerInfoTable.getConnectionName() != null && !consumerInfoTable.getConnectionName().isEmpty()) {
                    editConnectionName.setText(encryption.decrypt(consumerInfoTable.getConnectionName()));
                }

                ivSaveConnectionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validateConnectionName();
                    }
                });

                // The mark-as-default card is only made visible and clickable for a connection
                // that is not already the active registration.
                if (selectedConsumerAppRegistrationId != AppController.GetActiveAppRegistrationID()){
                    cardViewMarkAsDefault.setVisibility(View.VISIBLE);
                    cardViewMarkAsDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                markAsDefault(selectedConsumerAppRegistrationId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                cardViewDeregister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The stored app user type decides which confirmation dialog
                            // deregisterSession opens.
                            deregisterSession(consumerInfoTable.getAppUserType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Secondary-user management is shown only when the logged-in user's menu for this
                // registration contains AddConsumerSlaveUser; otherwise both sections are hidden
                // and none of the handlers below are attached.
                if (BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId).contains(Enums.AppMenu.AddConsumerSlaveUser)) {
                    secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                    secondaryUserListBodyLayout.setVisibility(View.VISIBLE);

                    ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSecondaryConsumerList();
                        }
                    });

                    // The isValid flag is ignored here because addSecondaryAccount checks the
                    // number again itself.
                    phoneInputView.setOnKeyboardDone(new SumoIntlPhoneInput.IntlPhoneInputListener() {
                        @Override
                        public void done(View v, boolean isValid) {
                            try {
                                addSecondaryAccount();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    addSecondaryUserButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addSecondaryAccount();
                        }
                    });

                    // With a network, the server list is fetched and the success callback syncs
                    // the database before drawing. Without one, the list is drawn straight from
                    // the local data.
                    if(Utils.isNetworkAvailable(getContext())) {
                        getSecondaryConsumerList();
                    }
                    else
                        refreshRecyclerView();
                } else {
                    secondaryUserHeaderLayout.setVisibility(View.GONE);
                    secondaryUserListBodyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks run in order: the number must be valid, and then it must differ, ignoring case, from
     * the logged-in user's own phone. Only then is confirmation asked. The network is checked
     * again when the user confirms, not when the button is pressed.
     */
    private void addSecondaryAccount() {
        if (!phoneInputView.isValid()) {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo))
            Shared.showAlertDialog(getContext(), getString(R.string.master_slave_same_phone_error));

        else {
            // The Runnable holds the action run on confirmation; the request pairs the new phone
            // number with this registration and the master's phone.
            Shared.showAlertDialog(getContext(), getString(R.string.add_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
                @Override
                public void run() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        AddSlaveConsumerRequest request = new AddSlaveConsumerRequest();
                        request.SlavePhoneNo = phoneInputView.getNumber();
                        request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

                        // The reply goes to successCallback, which stores the new user, or to
                        // registerFailureCallback.
                        AppController.AddSecondaryConsumer(getActivity(), request, successCallback, registerFailureCallback);
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            }, null);
        }
    }

    /**
     * Only registered and secondary consumer types have a removal path; any other type does
     * nothing.
     */
    private void deregisterSession(long appUserType) {
        if (Enums.AppUserType.valueOf(appUserType) == Enums.AppUserType.RegisteredConsumer) {
            removePrimaryAccount();
        } else if (Enums.AppUserType.valueOf(appUserType) == Enums.AppUserType.SecondaryConsumer) {
            removeSecondaryAccount();
        }
    }

    private void getSecondaryConsumerList() {
        // Null and false make this a plain fetch. masterRemoveSecondaryUser makes the same call
        // with a user and true so that the success callback goes on to delete that user.
        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, null, false);
    }

    /**
     * The parameter shadows the field. The steps run in order: record the chosen registration as
     * active, clear the cached logged-in user info so it is rebuilt, then open the dashboard.
     * requireNonNull throws if the fragment is detached.
     */
    private void markAsDefault(long selectedConsumerAppRegistrationId) {
        Shared.showProgressMessage(getContext(), getString(R.string.progress_processing));
        // Updated active account in app info table
        ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(selectedConsumerAppRegistrationId);
        AppController.UpdateAppInfo(Enums.AppUserType.valueOf(consumerInfoTable.getAppUserType()), selectedConsumerAppRegistrationId);
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Shared.dismissProgressMessage(getContext());

        Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), OnlineConsumerDashboardActivity.class));
    }

    /**
     * Removal first fetches the server list again with the delete flag set, so the success
     * callback can find the server record whose phone matches this row before it sends the delete
     * request.
     */
    private void masterRemoveSecondaryUser(SecondaryConsumerInfoTable secondaryUser) {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {

            @Override
            public void run() {
                AppController.GetSecondaryConsumerList(getActivity(),
                        selectedConsumerAppRegistrationId,
                        getSecondaryConsumerListSuccessCallback,
                        getSecondaryConsumerListFailureCallback,
                        secondaryUser,
                        true);
            }
        }, null);
    }

    /**
     * Reads only the local database and makes a new adapter on each call, so the list reflects
     * whatever the last sync wrote. A null list shows a "no record" alert instead.
     */
    private void refreshRecyclerView() {
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);

        if (secondaryConsumerList != null) {
            ConsumerSecondaryUserRecyclerViewAdapter secondaryUserRecyclerViewAdapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            secondaryUserRecyclerViewAdapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryUser) {
                    masterRemoveSecondaryUser(secondaryUser);
                }
            });
            secondaryUserRecyclerView.setAdapter(secondaryUserRecyclerViewAdapter);
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.no_record_found));
        }
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Asks for confirmation, then deregisters as a RegisteredConsumer using the stored phone
     * number after decryption.
     */
    private void removePrimaryAccount() {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_primary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {

            @Override
            public void run() {
                MobileAppRequest mobileAppRequest = new MobileAppRequest();
                mobileAppRequest.setAppRegistrationID(selectedConsumerAppRegistrationId);
                mobileAppRequest.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer, mobileAppRequest);
            }
        }, null);
    }

    /**
     * The same as removePrimaryAccount, except that the user type passed is SecondaryConsumer.
     */
    private void removeSecondaryAccount() {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {

            @Override
            public void run() {
                MobileAppRequest mobileAppRequest = new MobileAppRequest();
                mobileAppRequest.setAppRegistrationID(selectedConsumerAppRegistrationId);
                mobileAppRequest.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer, mobileAppRequest);
            }
        }, null);
    }

    /**
     * Stores the new secondary user only when the return code is Success, using the name typed in
     * textName, then clears that field and redraws from the database. Any other code only hides
     * the keyboard.
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {
        @Override
        public Void execute(AddSlaveConsumerResponse addSlaveConsumerResponse) {
            try {
                Shared.hideKeyBoard(getContext());

                if (addSlaveConsumerResponse.getReturnCode() != null && addSlaveConsumerResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // requireNonNull throws if the name field has no text, and the catch below
                    // swallows that, so nothing is stored.
                    AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, addSlaveConsumerResponse.ConsumerSlaveInfo, Objects.requireNonNull(textName.getText()).toString());

                    textName.setText("");
                    refreshRecyclerView();
                    Shared.showToastMsg(getContext(), getString(R.string.success));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    };
    /**
     * A failed add only hides the keyboard; nothing is stored and no message is shown here.
     */
    private final Runnable registerFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.hideKeyBoard(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Syncs the server list into the local table. Each returned slave is upserted, and only slaves
     * whose upsert returned true are recorded as kept. Example: server ids 5 and 7, local ids 5, 6
     * and 7, both upserts succeed, so local 6 is deleted. If the upsert of 7 had failed, local 7
     * would be deleted too. An empty or null list deletes every secondary user of this
     * registration.
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {
        @Override
        public Void execute(SecondaryUserOperationDTO secondaryUserOperationDTO) {
            try {
                // Insert or update record in DB
                List<ConsumerSlave> consumerSlavesInfo = secondaryUserOperationDTO.viewConsumerSlaveResponse.getConsumerSlavesInfo();
                List<Long> lstAppRequestIds = new ArrayList<>();
                ConsumerSlave selectedConsumerSlave = null;
                if (consumerSlavesInfo != null && consumerSlavesInfo.size() > 0) {
                    for (ConsumerSlave consumerSlave : consumerSlavesInfo)
                    {
                        boolean result = AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, consumerSlave, null);

                        if (result) {
                            lstAppRequestIds.add(consumerSlave.AppRequestId);
                        }

                        // During a delete, the slave whose phone matches the row's decrypted
                        // phone, ignoring case, is chosen and its app registration id is copied
                        // onto the row. If several slaves match, the last one wins.
                        if (secondaryUserOperationDTO.isDeleteSlaveOperation && secondaryUserOperationDTO.secondaryConsumerInfoTable != null) {
                            if (secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo() != null && new Encryption().decrypt(secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo()).equalsIgnoreCase(consumerSlave.SlavePhoneNo)) {
                                secondaryUserOperationDTO.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(consumerSlave.SlaveAppRegId);
                                selectedConsumerSlave = consumerSlave;
                            }
                        }
                    }

                    // Remove locally stored secondary consumers that are missing from the response
                    if (secondaryConsumerList == null) {
                        // When the cache is already set, it is used as is, so rows upserted just
                        // now that the cache lacks are not checked.
                        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
                    }
                    if (secondaryConsumerList != null) {
                        for (SecondaryConsumerInfoTable secondaryUser : secondaryConsumerList) {
                            if (!lstAppRequestIds.contains(secondaryUser.getAppRequestRegId())) {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(secondaryUser.getAppRequestRegId());
                            }
                        }
                    }
                } else {
                    // Delete all secondary consumer
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }
                // The delete request is sent only when a matching slave was found. With no match,
                // or on a plain fetch, the list is just redrawn.
                if (secondaryUserOperationDTO.isDeleteSlaveOperation && secondaryUserOperationDTO.secondaryConsumerInfoTable != null && selectedConsumerSlave != null) {
                    // Delete secondary user
                    DeleteConsumerSlaveUserRequest deleteSlaveRequest = new DeleteConsumerSlaveUserRequest();
                    deleteSlaveRequest.ConsumerSlavesInfo = new ConsumerSlave();
                    deleteSlaveRequest.ConsumerSlavesInfo.AppRequestId = selectedConsumerSlave.AppRequestId;
                    deleteSlaveRequest.ConsumerSlavesInfo.SlaveAppRegId = selectedConsumerSlave.SlaveAppRegId;
                    deleteSlaveRequest.ConsumerSlavesInfo.SlavePhoneNo = selectedConsumerSlave.SlavePhoneNo;
                    deleteSlaveRequest.ConsumerSlavesInfo.Status = selectedConsumerSlave.Status;
                    // The request's registration id comes from the row's primary registration id,
                    // not from selectedConsumerAppRegistrationId.
                    deleteSlaveRequest.setAppRegistrationID(secondaryUserOperationDTO.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());

                    AppController.MasterDeleteSecondaryConsumer(getActivity(), deleteSlaveRequest, masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback);
                } else {
                    refreshRecyclerView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs even after an exception, because the catch above only prints it.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };
    /**
     * When the fetch fails, the list falls back to local data, as it does when offline.
     */
    private final Runnable getSecondaryConsumerListFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Receives the deleted user's app request id, removes that local row, then redraws.
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>() {
        @Override
        public Void execute(Long appRequestId) {
            try {
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(appRequestId);
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };
    /**
     * A failed delete is only logged; the local row stays and the list is not redrawn.
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("masterDeleteSlaveFailureCallback");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Sends any string to the host through the same callback that receives the title.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here keeps mListener non-null for as long as the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that calls after detaching skip the host instead of holding on to it.
        mListener = null;
    }

    /**
     * The name must pass Utils.isValidString, then AppController.IsConnectionNameAllowed, before
     * it is saved. The two checks put an error on the field, and the save result is shown in a
     * dialog.
     */
    private void validateConnectionName() {
        if (Utils.isValidString(Objects.requireNonNull(editConnectionName.getText()).toString())) {
            if (AppController.IsConnectionNameAllowed(editConnectionName.getText().toString())) {
                if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString()))
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_saved));
                else
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_save_error));
            } else {
                editConnectionName.setError(getString(R.string.duplicate_connection_name));
            }
        } else {
            editConnectionName.setError(getString(R.string.error_invalid_string));
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the text to show as the host's title; onCreateView passes the
         * manage-connections title.
         */
        void onFragmentInteraction(String title);
    }

    /**
     * Host callback set in onAttach and cleared in onDetach; every use checks it for null.
     */
    private OnFragmentInteractionListener mListener;
}
