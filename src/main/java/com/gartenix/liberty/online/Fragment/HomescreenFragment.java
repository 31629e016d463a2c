/*
 * Shows the customer's name, connection and meter numbers, last connected device and account
 * balance, with a refresh button and six quick-pay buttons. onCreate reads the customer, settings
 * and pairing records through DBHelper and decrypts the text fields with Encryption. onCreateView
 * copies those fields into the inflated views and wires the buttons. displayAccountBalance
 * re-reads the stored balance and redraws the balance views, so onCreateView must have run first.
 * The last instance to run onCreate is kept in a static field for getInstance, and the chosen
 * quick-pay amount is also static.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.text.MessageFormat;

public class HomescreenFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    Encryption encryption;

    Button refreshButton, quickPayButton1,quickPayButton2, quickPayButton3,quickPayButton4, quickPayButton5, quickPayButton6;
    String userName;
    TextView usernameText, kNumberText, meterNumberText, accountBalanceLabel, accountBalanceValue, balanceLabel , quickRechargeText;
    TextView connectedDeviceText, kNumberLabel;
    IxriniaCustomerInfoTable customerInfo;
    Common common;
    IxriniaSettingsTable settings;
    IxriniaPairConnectInfoTable pairConnectInfo;
    String currencyDescription = "";
    /**
     * Holds the label of the last quick-pay button pressed; it is written just before quickPay
     * runs and is never cleared in this class.
     */
    public static String quickPayAmount = "";
    /**
     * Set at the end of onCreate; null until the first instance is created, then points at the
     * most recently created one.
     */
    static HomescreenFragment currentInstance;
    /**
     * These start as empty strings, so the views show blank text for any field that onCreate
     * failed to decrypt.
     */
    String connectionNumber = "", meterNumber = "", accountBalance = "" , lowCreditLimit = "", connectionDescription = "";


    public HomescreenFragment() { }

    /**
     * Returns the instance stored by onCreate, or null if none has been created yet.
     */
    public static HomescreenFragment getInstance(){
        return currentInstance;
    }
    public static HomescreenFragment newInstance() {
        return new HomescreenFragment();
    }
    /**
     * Re-reads the customer and settings records on every call, so a newly stored balance shows
     * without rebuilding the view. The stored balance is split on "#": with "125.5#<time>" and a
     * low-credit limit of "100", f is 125.5, which is above the limit, so the label takes the
     * first colour and the value reads "125.50". A balance equal to or below the limit takes the
     * second colour. Any exception, such as views not yet inflated or a value with no "#" part, is
     * printed and stops the update at that step.
     */
    public void displayAccountBalance(){
        try {
            customerInfo = DBHelper.GetDBCostumerModel();
            accountBalance = customerInfo.getAccountBalance();
            currencyDescription = encryption.decrypt(customerInfo.getCurrencyDescription());
            settings = DBHelper.GetSettingsModel();
            lowCreditLimit = settings.getLowCreditLimit();
            // When no balance has been stored, none of the balance views change.
            if(accountBalance != null){
                // stored as "<balance>#<last update>"
                String []展平DataUnit = accountBalance.split("#");
                float f = Float.valueOf(展平DataUnit[0]);
                float limit = Float.valueOf(lowCreditLimit);
                if(f > limit) {
                    balanceLabel.setTextColor(Color.parseColor("#5E9A8D"));
                }
                else {
                    balanceLabel.setTextColor(Color.parseColor("#D10429"));
                }
                    balanceLabel.setText(MessageFormat.format("Balance ({0})", currencyDescription));
                    accountBalanceValue.setText(String.format("%1.2f", Float.valueOf(展平DataUnit[0])));
                    accountBalanceLabel.setText(MessageFormat.format("(Last update on {0})", 展平DataUnit[1]));
                    quickRechargeText.setText(MessageFormat.format("Quick recharge ({0})",currencyDescription));
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only when a listener is set; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Customer text fields are stored encrypted and are decrypted once here; the plain values
        // stay in fields until onCreateView uses them.
        encryption = new Encryption();
        common = new Common();
        settings = DBHelper.GetSettingsModel();
        pairConnectInfo = DBHelper.GetPairConnectInfoModel();
        customerInfo = DBHelper.GetDBCostumerModel();
        // One try block covers every decryption, so a failure skips the remaining fields and they
        // keep their empty defaults.
        try {
            currencyDescription = encryption.decrypt(customerInfo.getCurrencyDescription());
            lowCreditLimit = settings.getLowCreditLimit();
            userName = encryption.decrypt(customerInfo.getUserName());
            // The connection number may be absent; it is decrypted only when present and otherwise
            // stays empty.
            if(customerInfo.getConnectionNumber() != null){
                connectionNumber = encryption.decrypt(customerInfo.getConnectionNumber());
            }
            meterNumber = encryption.decrypt(customerInfo.getMeterNumber());
            connectionDescription = encryption.decrypt(customerInfo.getConnectionDesc());
        } catch (Exception e) { e.printStackTrace(); }

        // The progress dialog is kept on the shared Common object rather than shown here, and the
        // user cannot cancel it.
        common.mProgressDlg = new ProgressDialog(getActivity());
        common.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
        common.mProgressDlg.setCancelable(false);
        currentInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_homescreen, container, false);

        usernameText = view.findViewById(R.id.homeUsername);
        kNumberText = (TextView) view.findViewById(R.id.homeKNumber);
        meterNumberText = (TextView) view.findViewById(R.id.homeMeterNumber);
        accountBalanceLabel = (TextView) view.findViewById(R.id.accountBalanceText);
        accountBalanceValue = (TextView) view.findViewById(R.id.accountBalance);

        refreshButton = (Button) view.findViewById(R.id.refreshbutton);
        quickPayButton1 = (Button) view.findViewById(R.id.quickPayButton1);
        quickPayButton2 = (Button) view.findViewById(R.id.quickPayButton2);
        quickPayButton3 = (Button) view.findViewById(R.id.quickPayButton3);
        quickPayButton4 = (Button) view.findViewById(R.id.quickPayButton4);
        quickPayButton5 = (Button) view.findViewById(R.id.quickPayButton5);
        quickPayButton6 = (Button) view.findViewById(R.id.quickPayButton6);
        balanceLabel = (TextView) view.findViewById(R.id.balanceText);
        quickRechargeText = (TextView) view.findViewById(R.id.quickRechargeText);
        connectedDeviceText = (TextView) view.findViewById(R.id.connectedDevice);
        kNumberLabel = (TextView) view.findViewById(R.id.homeKNumberText);

        connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));
        usernameText.setText(userName);
        kNumberText.setText(connectionNumber);
        meterNumberText.setText(meterNumber);
        // The label keeps its layout text unless a connection description was stored.
        if(!connectionDescription.equals("")){
             kNumberLabel.setText(MessageFormat.format("{0} :",connectionDescription));
        }
        quickRechargeText.setText(MessageFormat.format("Quick recharge ({0})", currencyDescription));
        // Uses the same balance logic as displayAccountBalance, except that the "Balance" heading
        // is set even when no balance is stored.
        try {
            customerInfo = DBHelper.GetDBCostumerModel();
            accountBalance = customerInfo.getAccountBalance();
            balanceLabel.setText(MessageFormat.format("Balance ({0})", currencyDescription));
            if(accountBalance != null){
                String [] 展平DataUnit = accountBalance.split("#");
                float f = Float.valueOf(展平DataUnit[0]);
                float limit = Float.valueOf(lowCreditLimit);
                if(f > limit) {
                        balanceLabel.setTextColor(Color.parseColor("#5E9A8D"));
                    }
                else {
                    balanceLabel.setTextColor(Color.parseColor("#D10429"));
                }
                accountBalanceValue.setText(String.format("%1.2f", Float.valueOf(展平DataUnit[0])));
                accountBalanceLabel.setText(MessageFormat.format("(Last update on {0})", 展平DataUnit[1]));
            }
        } catch (Exception e) { e.printStackTrace(); }

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing needs a paired device. With a pairing record, makeConnection is given
                // its Bluetooth address. Without one, the user is asked to connect a device.
                // pairConnectInfo is read only in onCreate, so this instance does not see a
                // pairing made later.
                if(pairConnectInfo != null){
                    common.makeConnection(null, null,pairConnectInfo.getBluetoothDeviceAddress(), getActivity(), 1, getString(R.string.fetchAccountBalance));
                }
                else {
                    Shared.showAlertDialogWithConnectDevice(getActivity());
                }
            }
        });
        // Each quick-pay button stores its own label text as the amount and then runs quickPay;
        // the six handlers differ only in which button they read.
        quickPayButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton1.getText().toString();
                quickPay();
            }
        });

        quickPayButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton2.getText().toString();
                quickPay();
            }
        });
        quickPayButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton3.getText().toString();
                quickPay();
            }
        });

        quickPayButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton4.getText().toString();
                quickPay();
            }
        });
        quickPayButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton5.getText().toString();
                quickPay();
            }
        });
        quickPayButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton6.getText().toString();
                quickPay();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Warns as soon as the view exists when onCreate found no pairing record.
        if(pairConnectInfo == null) { common.toastMessage(getString(R.string.connectFreedom), getActivity()); }
    }

    /**
     * Opens the online page through MainActivity's menu only when that page is in the dynamic menu
     * list and MainActivity's feature flag is "2". Otherwise the customer's own feature flag,
     * parsed as an integer, picks the alert. A non-registered user gets featureRegUser followed by
     * registerRequest; any other value gets utilityDidntOpt.
     */
    public void quickPay(){
        FragmentManager fragmentManager = (getActivity()).getSupportFragmentManager();
        if (MainActivity.dynamicMenuList.contains(String.valueOf(Enumerators.AppPages.Online.getValue())) && MainActivity.featureFlag.equals("2")) {
            MainActivity.getInstance().menuItemClick(getString(R.string.title_section11), fragmentManager);
        }
        else {
            if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue())
                common.showAlertDialog(getString(R.string.utilityDidntOpt), getActivity());
            else
                common.showAlertDialog(getString(R.string.featureRegUser) + " " + getString(R.string.registerRequest), getActivity());
        }
   }
    /**
     * Callback that onButtonPressed forwards a Uri to.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
