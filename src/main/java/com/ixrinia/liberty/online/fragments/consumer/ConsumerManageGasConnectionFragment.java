/*
 * Shows one connection's details (service point, connection type and an editable connection name)
 * for the registration id passed in the arguments, and lets the master user manage secondary users
 * when the session menu allows it. Secondary users are fetched from the server through
 * AppController and merged into the local database. refreshRecyclerView then reads the local list
 * back and binds the adapter, so the list always renders from local storage. Removing a user first
 * re-fetches the server list with a delete flag, finds the matching server entry, and only then
 * sends the master delete request. That request's success callback removes the local row and
 * refreshes.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Not final, and the header label comes from the protected getConnectionTypeLabel, so a subclass
 * can change that label while reusing the layout and every secondary-user flow below.
 */
public class ConsumerManageGasConnectionFragment extends Fragment {

     /**
      * Read from the "appregid" argument. It stays 0 when there are no arguments, and setupUi then
      * binds nothing because it requires a value above 0. It is also the key for local
      * secondary-user reads and deletes and the registration id sent on add requests.
      */
     private long selectedConsumerAppRegistrationId;
     /**
      * Host activity, set in onAttach and cleared in onDetach; every use is null-checked so
      * nothing reaches a detached host.
      */
     private OnFragmentInteractionListener mListener;
     // region controls

     private TextView textServicePointDescription;
     private TextView textServicePointNo;
     private TextView connectionType;
     private SumoEditText editConnectionName;
     private ImageView ivSaveConnectionName;
     private ImageView ivRefreshStatus;

     private RelativeLayout secondaryUserHeaderLayout;
     private RelativeLayout secondaryUserListBodyLayout;
     private RecyclerView secondaryUserRecyclerView;

     private RelativeLayout addSecUserInputBody;
     private LinearLayout addSecondaryUserLayout;
     private SumoEditText textName;
     private SumoIntlPhoneInput phoneInputView;
     private TextView tvSecUserListLastUpdateOn;
     private Button saveSecUser;
     private Button cancelSecUserSave;
     // endregion

     private List<SecondaryConsumerInfoTable> secondaryConsumerList;

     /**
      * Decrypts locally stored fields such as the service point number, which the local table
      * holds encrypted.
      */
     private final Encryption encryptor = new Encryption();
     /**
      * Tracks whether the add-user input panel is open. Every path that hides the panel also
      * resets this, so the next tap on the add layout opens it again instead of needing two taps.
      */
     private boolean isAddSecUserLayoutExpanded = false;


     public ConsumerManageGasConnectionFragment() {
     }

     // region Master callbacks
     private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {
          @Override
          public Void execute(AddSlaveConsumerResponse response) {
               try {
                    Shared.hideKeyBoard(getContext());
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                         // The typed name is read here, before textName is cleared a few lines
                         // below, so the stored local record keeps it; it is not part of the
                         // server request.
                         AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, response.ConsumerSlaveInfo, Objects.requireNonNull(textName.getText()).toString());
                         addSecUserInputBody.setVisibility(View.GONE);
                         isAddSecUserLayoutExpanded = false;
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
      * The add request's failure path only hides the keyboard; the panel, its flag and the typed
      * values stay as they were so the user can retry.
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
      * Reconciles the server's list with the local database and, when the response carries the
      * delete flag and a local record, also locates the server copy of the user being removed. It
      * finishes with either a delete request or a list refresh.
      */
     private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {
          @Override
          public Void execute(SecondaryUserOperationDTO response) {
               try {
                    List<ConsumerSlave> serverSecondaryList = response.viewConsumerSlaveResponse.getConsumerSlavesInfo();

                    ConsumerSlave slaveUserToBeDeleted = null;
                    List<Long> serverSlaveIds = new ArrayList<>();

                    // A null or empty server list sends control to the else branch, which deletes
                    // every local secondary user for this registration id.
                    if (serverSecondaryList != null && serverSecondaryList.size() > 0) {

                         for (ConsumerSlave serverSlave : serverSecondaryList) {
                              // save slave users from server to local db
                              if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, serverSlave, null)) {
                                   serverSlaveIds.add(serverSlave.AppRequestId);
                              }

                              // find the slave user to be deleted in the server's list
                              if (response.isDeleteSlaveOperation && response.secondaryConsumerInfoTable != null && response.secondaryConsumerInfoTable.getPhoneNo() != null) {
                                   Encryption encryption = new Encryption();
                                   String slavePhoneNoToBeDeleted = encryption.decrypt(response.secondaryConsumerInfoTable.getPhoneNo());
                                   String serverSlavePhoneNo = serverSlave.SlavePhoneNo;
                                   if (slavePhoneNoToBeDeleted.equalsIgnoreCase(serverSlavePhoneNo)) {
                                        long appRequestId = response.secondaryConsumerInfoTable.getAppRequestRegId();
                                        long serverSlaveId = serverSlave.AppRequestId;

                                        // Both the phone and the request id must match. A local
                                        // row with the same phone but request id 7, against a
                                        // server entry with id 9, is not chosen. If several
                                        // entries match, the last one wins, and its SlaveAppRegId
                                        // is copied onto the local record.
                                        if (appRequestId == serverSlaveId) {
                                             // store the slave app reg id of the slave to be deleted
                                             response.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(serverSlave.SlaveAppRegId);
                                             slaveUserToBeDeleted = serverSlave;
                                        }
                                   }
                              }
                         }

                         // remove slave users from local db which are not present on server
                         if (secondaryConsumerList == null) {
                              secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
                         }
                         if (secondaryConsumerList != null) {
                              for (SecondaryConsumerInfoTable dbUser : secondaryConsumerList) {
                                   // Example: local rows with request ids 11, 12 and 13 against a
                                   // server list of 11 and 13 delete only row 12.
                                   if (!serverSlaveIds.contains(dbUser.getAppRequestRegId())) {
                                        AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(dbUser.getAppRequestRegId());
                                   }
                              }
                         }
                    } else {
                         AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                    }

                    // call api to remove the slave from master account
                    if (response.isDeleteSlaveOperation && response.secondaryConsumerInfoTable != null && slaveUserToBeDeleted != null) {
                         DeleteConsumerSlaveUserRequest request = new DeleteConsumerSlaveUserRequest();
                         request.ConsumerSlavesInfo = new ConsumerSlave();
                         request.ConsumerSlavesInfo.AppRequestId = slaveUserToBeDeleted.AppRequestId;
                         request.ConsumerSlavesInfo.SlaveAppRegId = slaveUserToBeDeleted.SlaveAppRegId;
                         request.ConsumerSlavesInfo.SlavePhoneNo = slaveUserToBeDeleted.SlavePhoneNo;
                         request.ConsumerSlavesInfo.Status = slaveUserToBeDeleted.Status;
                         // The four slave fields come from the server entry rather than the local
                         // row. The registration id comes from the local record's primary id.
                         request.setAppRegistrationID(response.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());

                         // This branch does not refresh the list itself;
                         // masterDeleteSlaveSuccessCallback does so after the row is deleted.
                         AppController.MasterDeleteSecondaryConsumer(getActivity(), request, masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback);
                    } else {
                         refreshRecyclerView();
                    }
               } catch (Exception ex) {
                    ex.printStackTrace();
               }
               // Outside the try, so it runs even after an exception; it closes the progress
               // opened by masterRemoveSecondaryUser.
               Shared.dismissProgressMessage(getContext());
               return null;
          }
     };
     /**
      * When the fetch fails, the screen falls back to whatever the local database holds, so the
      * last saved users still show.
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
      * Deletes the local row keyed by the id it receives, then rebuilds the list from the database
      * so the removed user disappears.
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
      * A failed delete is only logged. The local row stays and the list is not refreshed.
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
     // endregion


     public static ConsumerManageGasConnectionFragment newInstance() {
          // No arguments are set here. onCreateView reads a long under "appregid", so a caller
          // must add that before the screen can bind anything.
          return new ConsumerManageGasConnectionFragment();
     }

     /**
      * The connection type shown in the header; the electricity screen reuses this one.
      */
     protected String getConnectionTypeLabel() {
          return getString(R.string.label_connection_type_gas);
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Opts this fragment into the host's options-menu callbacks.
          setHasOptionsMenu(true);
     }

     @Override
     public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

          // attachToRoot is false because the fragment manager adds the returned view to the
          // container itself.
          View view = inflater.inflate(R.layout.fragment_consumer_manage_gas_connection, container, false);

          // onAttach runs before onCreateView, so the host normally receives the screen title
          // here.
          if (mListener != null) {
               mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
          }

          textServicePointDescription = view.findViewById(R.id.label_service_point_no_description_gas);
          textServicePointNo = view.findViewById(R.id.text_view_service_point_no_gas);
          connectionType = view.findViewById(R.id.text_connection_type);
          editConnectionName = view.findViewById(R.id.edit_connection_name_gas);
          ivSaveConnectionName = view.findViewById(R.id.image_view_save_connection_name_gas);

          ivRefreshStatus = view.findViewById(R.id.iv_refresh_status_gas);

          secondaryUserHeaderLayout = view.findViewById(R.id.header_user_list_gas);
          secondaryUserListBodyLayout = view.findViewById(R.id.body_gas);
          secondaryUserRecyclerView = view.findViewById(R.id.secondary_user_recycler_view_gas);
          // The layout manager is set before refreshRecyclerView ever attaches an adapter.
          secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
          addSecUserInputBody = view.findViewById(R.id.rl_add_user_body_gas);

          addSecondaryUserLayout = view.findViewById(R.id.add_more_layout_gas);
          textName = view.findViewById(R.id.input_consumer_name_gas);
          phoneInputView = view.findViewById(R.id.input_phone_gas);
          tvSecUserListLastUpdateOn = view.findViewById(R.id.text_updated_on_gas);

          cancelSecUserSave = view.findViewById(R.id.btn_add_sec_user_no_gas);
          saveSecUser = view.findViewById(R.id.btn_add_sec_user_save_gas);

          if (getArguments() != null) {
               selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
          }

          // Runs after every findViewById above, since setupUi and the refresh it may trigger use
          // all of these fields.
          setupUi();

          return view;
     }

     /**
      * Binds the header and wires every listener. Nothing is bound when the id is not positive or
      * the local consumer row is missing. Any exception is only printed, which leaves the view
      * partly set up.
      */
     private void setupUi() {




          // A separate Encryption instance used only for the connection name; the service point
          // number goes through the field encryptor.
          Encryption decrypt = new Encryption();
          try {
               if (selectedConsumerAppRegistrationId > 0) {
                    ConsumerInfoTable consumersLocalTable = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);
                    ConsumerAppDTO consumerAppInfo = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(selectedConsumerAppRegistrationId);
                    List<Enums.AppMenu> appMenu = BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId);
                    if (consumersLocalTable != null) {
                         // header
                         if (!Shared.isNullOrEmpty(consumerAppInfo.servicePointDescription)) {
                              textServicePointDescription.setText(getString(R.string.pl_service_point_desc, consumerAppInfo.servicePointDescription));
                         }
                         textServicePointNo.setText(encryptor.decrypt(consumersLocalTable.getServicePointNo()));

                         connectionType.setText(getConnectionTypeLabel());
                         // connection name
                         editConnectionName.setText(decrypt.decrypt(consumersLocalTable.getConnectionName()));
                         // The save icon and clear button appear only while the name field has
                         // focus. Saving happens only through the icon, so leaving the field keeps
                         // the edited text without storing it.
                         ivSaveConnectionName.setVisibility(View.GONE);
                         editConnectionName.hideClearButton();
                         editConnectionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                              @Override
                              public void onFocusChange(View v, boolean hasFocus) {
                                   if (hasFocus) {
                                        ivSaveConnectionName.setVisibility(View.VISIBLE);
                                        editConnectionName.showClearButton();
                                   } else {
                                        ivSaveConnectionName.setVisibility(View.GONE);
                                        editConnectionName.hideClearButton();
                                   }
                              }
                         });
                         ivSaveConnectionName.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                   validateConnectionName();
                              }
                         });

                         // manage secondary users
                         if (appMenu.contains(Enums.AppMenu.AddConsumerSlaveUser)) {
                              secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                              secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                              tvSecUserListLastUpdateOn.setVisibility(View.VISIBLE);
                              addSecUserInputBody.setVisibility(View.GONE);


                              // Kept in its own try so a failure here is only logged and the rest
                              // of the section is still wired.
                              try {
                                   // default country for the phone input
                                   phoneInputView.setEmptyDefault("IN");
                              } catch (Exception e) {
                                   Timber.e(e);
                              }
                              ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                        getSecondaryConsumerList();
                                   }
                              });
                              // Keyboard done starts the same add flow as the save button. The
                              // isValid flag is not consulted because addSecondaryAccount runs its
                              // own checks.
                              phoneInputView.setOnKeyboardDone(new SumoIntlPhoneInput.IntlPhoneInputListener() {
                                   @Override
                                   public void done(View editText, boolean isValid) {
                                        try {
                                             addSecondaryAccount();
                                        } catch (Exception ex) {
                                             ex.printStackTrace();
                                        }
                                   }
                              });
                              addSecondaryUserLayout.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                        if (isAddSecUserLayoutExpanded) {
                                             addSecUserInputBody.setVisibility(View.GONE);
                                             isAddSecUserLayoutExpanded = false;
                                        } else {
                                             addSecUserInputBody.setVisibility(View.VISIBLE);
                                             isAddSecUserLayoutExpanded = true;
                                        }
                                   }
                              });
                              saveSecUser.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                        addSecondaryAccount();
                                   }
                              });
                              cancelSecUserSave.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                        addSecUserInputBody.setVisibility(View.GONE);
                                        isAddSecUserLayoutExpanded = false;
                                   }
                              });

                              // Online, the list is reconciled with the server before showing;
                              // offline, only the local copy is shown.
                              if (Utils.isNetworkAvailable(getContext())) {
                                   getSecondaryConsumerList();
                              } else {
                                   // if internet not available load from db
                                   refreshRecyclerView();
                              }


                         } else {
                              secondaryUserHeaderLayout.setVisibility(View.GONE);
                              secondaryUserListBodyLayout.setVisibility(View.GONE);
                              tvSecUserListLastUpdateOn.setVisibility(View.GONE);
                              addSecUserInputBody.setVisibility(View.GONE);
                         }
                    }
               }



          } catch (Exception ex) {
               ex.printStackTrace();
          }
     }

     // region Add secondaryUsers
     private void addSecondaryAccount() {
          // Checks run in order. An invalid number shows a toast, and a number equal to the
          // logged-in user's phone shows an alert. Anything else opens a confirmation whose
          // positive action checks the network again before sending.
          if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
               Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
          } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo)) {
               Shared.showAlertDialog(getActivity(), getString(R.string.master_slave_same_phone_error));
          } else {
               Shared.showAlertDialog(getActivity(), getString(R.string.add_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                         if (Utils.isNetworkAvailable(getActivity())) {
                              // The request carries the new user's phone, this connection's
                              // registration id and the master's phone; the typed name is stored
                              // only locally in successCallback.
                              AddSlaveConsumerRequest request = new AddSlaveConsumerRequest();
                              request.SlavePhoneNo = phoneInputView.getNumber();
                              request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                              request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
                              AppController.AddSecondaryConsumer(getActivity(), request, successCallback, registerFailureCallback);
                         } else {
                              Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                         }
                    }
               }, null);
          }
     }
     // endregion Add secondaryUsers

     // region View secondaryUsers


     private void getSecondaryConsumerList() {
          // A null record and a false flag make the success callback only reconcile and refresh,
          // with no delete request.
          AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, null, false);
     }

     // endregion View secondaryUsers


     private void masterRemoveSecondaryUser(final SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
          // After the user confirms, shows progress and re-fetches the server list with the record
          // and the delete flag. The actual delete is issued from the list callback once the
          // server copy is matched, and progress is dismissed there.
          Shared.showAlertDialog(getActivity(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
               @Override
               public void run() {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_secondary_consumer));
                    AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, secondaryConsumerInfoTable, true);
               }
          }, null);
     }


     /**
      * Rebuilds the list from the database with a new adapter on every call. Clearing focus on the
      * name first also hides its save icon through the focus listener.
      */
     private void refreshRecyclerView() {
          if (editConnectionName != null) {
               editConnectionName.clearFocus();
          }
          Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
          secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);

          if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {
               secondaryUserRecyclerView.setVisibility(View.VISIBLE);
               // The last-updated time is taken from the first row only, formatted through
               // DateUtil with the given pattern.
               tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(secondaryConsumerList.get(0).getLastUpdatedOn(), "dd MMM yyyy hh:mm:ss a", null));
               ConsumerSecondaryUserRecyclerViewAdapter adapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);

               // Each row's delete tap goes to masterRemoveSecondaryUser, which starts the
               // confirm, fetch and delete sequence.
               adapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                    @Override
                    public void onDeleteClick(SecondaryConsumerInfoTable data) {
                         masterRemoveSecondaryUser(data);
                    }
               });
               secondaryUserRecyclerView.setAdapter(adapter);
               Shared.dismissProgressMessage(getActivity());
          } else {
               secondaryUserRecyclerView.setVisibility(View.GONE);
               // With no rows, the time shown is the current time and a toast reports no users;
               // this also happens right after reconciliation has emptied the list.
               tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(Utils.getCurrentDate(), "dd MMM yyyy hh:mm:ss a", null));
               Shared.showToastMsg(getActivity(), getString(R.string.no_secondary_users));
               Shared.dismissProgressMessage(getContext());
          }
     }

     private void validateConnectionName() {
          // Only text accepted by Utils.isValidString is written. Anything else sets an error on
          // the field and stores nothing.
          if (Utils.isValidString(Objects.requireNonNull(editConnectionName.getText()).toString())) {
               // On a failed save the field keeps focus and its text, so the user can try again
               // with the icon still showing.
               if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString())) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.connection_name_saved));
                    Shared.hideKeyBoard(getContext());
                    // Clearing focus fires the focus listener, which hides the save icon and the
                    // clear button.
                    editConnectionName.clearFocus();
               } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.connection_name_save_error));
               }
          } else {
               editConnectionName.setError(getString(R.string.error_invalid_string));
          }
     }

     @Override
     public void onAttach(Context context) {
          super.onAttach(context);
          // Any host that does not implement the listener fails at attach time with a
          // RuntimeException rather than later.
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
          // Cleared so later calls such as onButtonPressed become no-ops instead of reaching the
          // old activity.
          mListener = null;
     }


     /**
      * Implemented by the host activity, which receives title strings from this fragment.
      */
     public interface OnFragmentInteractionListener {
          void onFragmentInteraction(String title);
     }


     /**
      * Forwards a title to the host only while attached; nothing happens after onDetach.
      */
     public void onButtonPressed(String title) {
          if (mListener != null) {
               mListener.onFragmentInteraction(title);
          }
     }

}
