/*
 * Shows the customer's stored details and a single action button, with the layout chosen by the
 * string MainActivity.featureFlag. onCreate loads the customer record once; onCreateView decrypts
 * the needed fields, hides every view, and then shows only the set for the current mode. With flag
 * "0" only the name and a register prompt appear, and the button, when a network is available,
 * stores FIRST_RUN as false and ends the local session with a message. Any other flag shows name,
 * email, mobile, connection and meter numbers, and the button asks for confirmation before
 * common.deregisterApp runs, again only when online.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import java.text.MessageFormat;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserDetailsFragment extends Fragment {

    TextView userNameView, userEmailIdView, mobileNumberView, kNumberLabel, kNumberView, meterNumberLabel, meterNumberView;
    TextView featureWarningView, userEmailLabel, userMobileLabel;
    Button deregisterButton;
    /**
     * Filled in onCreateView; connectionNumber, meterNumber and connectionDesc are decrypted
     * first, and userEmailId is read as stored.
     */
    String userName, userEmailId, connectionNumber, meterNumber, utilityName;
    private OnFragmentInteractionListener mListener;
    String connectionDesc;
    Encryption encryption;
    Common common;
    IxriniaCustomerInfoTable customerInfoModel;

    /**
     * One builder per created view: the full-feature branch sets its message once, and each button
     * click sets its buttons again before a new dialog is created.
     */
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog confirmDialog;

    public UserDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Passes no arguments, so the result is the same as calling the public constructor.
     */
    public static UserDetailsFragment newInstance() {
        UserDetailsFragment fragment = new UserDetailsFragment();
        return fragment;
    }

    /**
     * Forwards the uri only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The customer record is loaded here, once per fragment creation, and read again each time
     * onCreateView builds the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        encryption= new Encryption();
        common= new Common();
        customerInfoModel= DBHelper.GetDBCostumerModel();
    }

    /**
     * Adds nothing beyond the superclass; the details are filled only in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_userdetails, container, false);
        // An exception, such as a null featureFlag at the comparison below, is only logged and the
        // view is returned as it stands, with every view already hidden if the hiding step ran.
        try{
            userName=encryption.decrypt(customerInfoModel.getUserName());
            utilityName= encryption.decrypt(customerInfoModel.getUtilityName());
            userNameView=view.findViewById(R.id.userNameTextview);
            userEmailIdView=view.findViewById(R.id.emailidTextview);
            mobileNumberView=view.findViewById(R.id.mobileNumberTextview);
            kNumberLabel=view.findViewById(R.id.kNumberText);
            kNumberView=view.findViewById(R.id.kNumberTextview);
            meterNumberLabel=view.findViewById(R.id.meterNoText);
            meterNumberView=view.findViewById(R.id.meterNoTextview);
            userEmailLabel= view.findViewById(R.id.userEmailText);
            userMobileLabel= view.findViewById(R.id.userMobileText);
            featureWarningView= view.findViewById(R.id.featureWarning);
            deregisterButton= view.findViewById(R.id.deregisterButton);

            // Hiding everything first means each branch only has to show its own set of views.
            kNumberView.setVisibility(View.GONE);
            meterNumberView.setVisibility(View.GONE);
            mobileNumberView.setVisibility(View.GONE);
            userEmailIdView.setVisibility(View.GONE);
            userNameView.setVisibility(View.GONE);
            kNumberLabel.setVisibility(View.GONE);
            meterNumberLabel.setVisibility(View.GONE);
            userMobileLabel.setVisibility(View.GONE);
            userEmailLabel.setVisibility(View.GONE);
            featureWarningView.setVisibility(View.GONE);
            deregisterButton.setVisibility(View.GONE);

            confirmDialogBuilder= new AlertDialog.Builder(getActivity());

            // Compared as a string: only "0" takes the limited branch, and any other value takes
            // the full-feature branch.
            if(MainActivity.featureFlag.equals("0")){
                //no full set features for this user
                userNameView.setText(userName);
                userNameView.setVisibility(View.VISIBLE);
                featureWarningView.setText(getString(R.string.registgerMsg));
                featureWarningView.setVisibility(View.VISIBLE);
                deregisterButton.setText(getString(R.string.registerButton));
                deregisterButton.setVisibility(View.VISIBLE);
                deregisterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network only an alert is shown, and the preferences and
                        // session are left untouched.
                        if(common.isNetworkAvailable(getActivity())){
                            // Assigns the shared static preferences in AppLaunchActivity, then
                            // writes FIRST_RUN as false with apply, which saves in the background.
                            AppLaunchActivity.settings= getActivity().getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                            editor.putBoolean("FIRST_RUN", false);
                            editor.apply();
                            // Runs after the preference write is queued, so the flag is already
                            // set in memory when the session is cleared and the app closes.
                            Shared.deleteLocalSessionAndCloseAppWithMessage(
                                    getContext(),
                                    getString(R.string.message_register_sumo),
                                    true
                            );
                        }
                        else
                            common.showAlertDialog(getString(R.string.noInternet), getActivity());
                    }
                });
            }
            else{
                //full set of features available for this user
                userEmailId= customerInfoModel.getUserEmailId();
                connectionNumber= encryption.decrypt(customerInfoModel.getConnectionNumber());
                meterNumber= encryption.decrypt(customerInfoModel.getMeterNumber());
                connectionDesc= encryption.decrypt(customerInfoModel.getConnectionDesc());
                userNameView.setText(userName);
                userNameView.setVisibility(View.VISIBLE);
                userEmailIdView.setText(userEmailId);
                userEmailIdView.setVisibility(View.VISIBLE);
                userEmailLabel.setVisibility(View.VISIBLE);
                // The mobile number comes from MainActivity's already decrypted copy, not from the
                // customer record.
                mobileNumberView.setText(MainActivity.decryptedMobileNo);
                mobileNumberView.setVisibility(View.VISIBLE);
                kNumberLabel.setVisibility(View.VISIBLE);
                // Builds the label from the decrypted description, e.g. "Account No" gives
                // "Account No :".
                kNumberLabel.setText(MessageFormat.format("{0} :", connectionDesc));
                kNumberView.setText(connectionNumber);
                kNumberView.setVisibility(View.VISIBLE);
                meterNumberLabel.setVisibility(View.VISIBLE);
                meterNumberView.setText(meterNumber);
                meterNumberView.setVisibility(View.VISIBLE);
                userMobileLabel.setVisibility(View.VISIBLE);
                featureWarningView.setText(getString(R.string.fullfeature));
                featureWarningView.setVisibility(View.VISIBLE);
                deregisterButton.setText(getString(R.string.deregisterButton));
                deregisterButton.setVisibility(View.VISIBLE);
                confirmDialogBuilder.setMessage(getString(R.string.deregisterConfirmation));
                deregisterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The buttons are set again at every click, replacing those from the last
                        // click, and a new non-cancelable dialog is created and shown each time.
                        confirmDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        confirmDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Network availability is checked when Yes is pressed, not when
                                // the dialog opens.
                                if(common.isNetworkAvailable(getActivity()))
                                    common.deregisterApp(getActivity(), false);
                                else
                                    common.showAlertDialog(getString(R.string.noInternet), getActivity());
                            }
                        });
                        confirmDialog= confirmDialogBuilder.create();
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Clears the listener so onButtonPressed does nothing after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callback for onButtonPressed; the fragment itself only calls it and clears the
     * reference in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
