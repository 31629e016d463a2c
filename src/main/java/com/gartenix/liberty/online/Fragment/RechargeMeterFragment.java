/*
 * Runs the online recharge screen for the stored customer connection: it looks up the consumer's
 * meter, checks the amount the user enters, then hands off to payment options. onCreate loads the
 * customer and settings tables and decrypts their values. onCreateView hides the detail views and
 * either calls fetchConsumerdetails or, when offline, registers networkChangeReceiver, which
 * reloads the fragment once the network is connected. Each server call builds requestJson, runs on
 * a worker thread that fills the shared responseBody and connection fields, and then posts a
 * Runnable through the static handler to parse the reply. A successful amount check leads to
 * ShowPaymentOptions, which routes the decrypted gateway list either to an embedded fragment or to
 * a separate activity.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one request cycle is tracked at a time: fetchConsumerdetails and validateAmount both reset
 * responseBody and overwrite requestJson, connection and requestThread, so a second request
 * started before the first one's Runnable runs would share those fields.
 */
public class RechargeMeterFragment extends Fragment {

    ScrollView scrollView;
    Encryption encryption;
    View rootView;
    FileNames fileNames;
    Common common;
    IxriniaCustomerInfoTable customerInfoTable;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    IxriniaSettingsTable settingsTable;
    IxriniaRechargeInfoTable rechargeInfoTable;
    HttpURLConnection connection;
    TextView connectionNoDisplay, meterNoDisplay,connectedDeviceView;
    TextView nameTextView, connectionNoLabel, meterNumberLabel;
    EditText amountEditText;
    Button payButton;

    /**
     * The decrypted values are filled in onCreate from the customer table, while meterNoString is
     * set only after a successful consumer lookup and is sent as MeterNo in the amount check.
     */
    public String decryptedKNo = "", meterNoString = "", decryptedSiteId = "", decryptedMobileNo = "", decryptedPGDetails = "", decryptedKNUmberTextOnline = "";
    public String connectionNo;
    /**
     * This holds the raw text from the amount field as it was when pay was tapped; it goes
     * unchanged into the payment arguments, while the validation request sends a scaled copy.
     */
    public String rechargeAmount;


    int counter = 0;
    String pendingLabel = "", responseBody = "",
            userEmailId = "", currencyMultiplier = "", currencyDescription = "", extraTextOne = "", extraTextTwo = "",
            extraTextThree = "", extraTextFour = "", mpan="", meterNo="", firstName ="", lastName ="", title ="", fullName ="";
    float amountOne = 0, amountTwo = 0, amountThree = 0;
    FileOperation fileOperation;
    /**
     * It is set in onCreate and replaced when networkChangeReceiver creates a fresh fragment, so
     * getInstance returns the most recent one, or null if onCreate has not run yet.
     */
    static RechargeMeterFragment instance;
    static boolean networkAvailable;
     JSONArray dataArray;
     JSONObject requestJson;
     JSONObject requestData;
    JSONObject response;


    /**
     * It is bound to the looper of the thread that first initialises this class, and worker
     * threads post the response Runnables through it so that view updates leave the worker thread.
     */
    static final Handler handler = new Handler();


    /**
     * It is static and reassigned by every request, so it refers only to the latest worker thread.
     */
    static Thread requestThread;

    public static RechargeMeterFragment getInstance() {
        return instance;

    }
    public RechargeMeterFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set here, because everything the screen needs is read from the database in
     * onCreate.
     */
    public static RechargeMeterFragment newInstance() {
        RechargeMeterFragment fragment = new RechargeMeterFragment();


        return fragment;
    }


    /**
     * This builds the argument Bundle from the fields filled in onCreate and by the pay click,
     * then parses decryptedPGDetails as a JSON array of PaymentGateway objects and keys each
     * gateway by its Type.
     */
    public void ShowPaymentOptions() {
          Bundle arguments = new Bundle();
        arguments.putString("decryptedPGDetails", decryptedPGDetails);
        arguments.putString("decryptedKNo", decryptedKNo);
        arguments.putString("userEmailID", userEmailId);
        arguments.putString("decryptedMobileNo", decryptedMobileNo);
        arguments.putString("rechargeAmount", rechargeAmount);
        arguments.putString("appVersion", customerInfoTable.getAppVersion());
        arguments.putString("currencyMultiplier", currencyMultiplier);
        arguments.putString("firstName", firstName);
        arguments.putString("lastName", lastName);
        arguments.putString("currencyDesc", currencyDescription);
        // The user name is decrypted at the moment of the call, not cached in a field.
        arguments.putString("userName", encryption.decrypt(customerInfoTable.getUserName()));
        arguments.putString("connectedDeviceName", DBManager.getLastConnectedDevice(getActivity()));
        Map<String, PaymentGateway> paymentGateway = new HashMap<>();
        PaymentOptionsActivity.getInstance(((AppCompatActivity) getActivity()));
        GsonBuilder gsonBuilder = new GsonBuilder();
        List<PaymentGateway> paymentOptionslist = new ArrayList<PaymentGateway>();
        final Gson gson = gsonBuilder.create();
        Type type = new TypeToken<List<PaymentGateway>>() {
        }.getType();
        //converting jsonArray string to arraylist
        paymentOptionslist = gson.fromJson(decryptedPGDetails, type);



        if (paymentOptionslist != null) {
            for (int i = 0; i < paymentOptionslist.size(); i++) {
                // Entries whose Type is null or blank are skipped, and when two entries share a
                // Type, the later one replaces the earlier one in the map.
                if (!Utility.nullToReplaceString(paymentOptionslist.get(i).Type).trim().isEmpty()) {
                    paymentGateway.put(paymentOptionslist.get(i).Type, paymentOptionslist.get(i));
                }
            }
            // The size is taken from the parsed list before blank types are filtered out. For
            // example, a list holding one gateway with a blank Type still takes this branch, with
            // an empty map.
            if (paymentOptionslist.size() == 1) {
                PaymentOptionsFragment paymentOptionsFragment = new PaymentOptionsFragment();
                paymentOptionsFragment.setPaymentGatewayDisctionary(paymentGateway);
                paymentOptionsFragment.setArguments(arguments);
                // The single-gateway case embeds the options fragment in the host activity's
                // paymentOptionsContainer under the tag "dialog" instead of opening a new screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentOptionsContainer, paymentOptionsFragment, "dialog").commit();
            } else {
                // The map is handed over through a static setter before the activity starts, since
                // the Intent extras carry only the string arguments.
                PaymentOptionsActivity.setPaymentGatewayDisctionary(paymentGateway);
                Intent intent = new Intent(getActivity(), PaymentOptionsActivity.class);
                intent.putExtras(arguments);
                getActivity().startActivity(intent);
            }
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.utilityDidntOpt));
            return;
        }

    }

    /**
     * This shows the progress dialog, builds a CustomerSearch request for decryptedKNo, and sends
     * it on a worker thread, and consumerDetailsUpdater then handles the reply on the handler's
     * thread.
     */
    public void fetchConsumerdetails() {

        try {
            common.mProgressDlg.setMessage(getString(R.string.fetchConsumerDetails));
            common.mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The worker appends to this field line by line, so it must start empty or the old reply
        // would be prefixed to the new one.
        responseBody = "";
        try {
            requestData = new JSONObject();
            requestData.put("ConnectionNo", decryptedKNo);
            requestJson = new JSONObject();
            requestJson.put("CustomerSearchType", 0);
            // The connection number goes inside a nested Data object, unlike the flat request that
            // validateAmount builds.
            requestJson.put("Data", requestData);
            requestJson.put("RequestID", 1);
            requestJson.put("OperationType", 0);
            requestJson.put("DeviceType", "1");
            requestJson.put("AppId", MainActivity.decryptedAppID);
            requestJson.put("AppVersion",customerInfoTable.getAppVersion() );

        } catch (Exception e) {
            e.printStackTrace();
        }
         // The request goes out on a separate thread so that the network I/O does not block the
         // thread that called this method.
         requestThread = new Thread() {
            @Override
            public void run() {
                BufferedReader rd;
                try {
                    try {
                        connection = (HttpURLConnection) Common.makeRequest(
                                "POST",
                                MainActivity.decryptedServerUrl + "/CustomerSearch",
                                MainActivity.base64EncodedCredentials,"application/json",
                              requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                        InputStream errorStream;
                        // Any non-200 status reads the error stream, so a server error body still
                        // reaches the updater and can be parsed for a ReturnCode.
                        if (connection.getResponseCode() == 200) {
                            errorStream = connection.getInputStream();
                        } else {
                            errorStream = connection.getErrorStream();
                        }
                         rd = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                    String line;
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((line = rd.readLine()) != null) {
                        responseBody = responseBody + line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The updater is posted whether or not the request or the read threw, so failures
                // still reach its empty-reply and error handling.
                handler.post(consumerDetailsUpdater);
            }
        };

        requestThread.start();
    }


    /**
     * This loads the customer, settings and pair-connect models and decrypts the values that later
     * requests and the payment arguments need, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        encryption = new Encryption();
        fileOperation = new FileOperation(getActivity());
        fileNames = new FileNames();
        common = new Common();
        rechargeInfoTable = new IxriniaRechargeInfoTable();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        settingsTable = DBHelper.GetSettingsModel();
        decryptedKNo = encryption.decrypt(customerInfoTable.getConnectionNumber());
        currencyDescription = encryption.decrypt(customerInfoTable.getCurrencyDescription());
        decryptedPGDetails = encryption.decrypt(customerInfoTable.getPgDetails());
        decryptedSiteId = encryption.decrypt(customerInfoTable.getSiteId());
        decryptedKNUmberTextOnline = encryption.decrypt(customerInfoTable.getConnectionDesc());
        instance = this;
        try {
            // Because the dialog cannot be cancelled, only the dismiss calls in the Runnables or
            // in the catch blocks close it.
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setCancelable(false);

        } catch (Exception e) {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }
        // The decrypted multiplier must parse as an integer, because validateAmount multiplies the
        // entered amount by Integer.valueOf of it.
        currencyMultiplier = encryption.decrypt(customerInfoTable.getCurrencyMultiplier());
        decryptedMobileNo = encryption.decrypt(customerInfoTable.getUserMobileNumber());
        pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All detail views, the amount field and the pay button start hidden, and
        // consumerDetailsUpdater shows them only on return code "0".
        rootView = inflater.inflate(R.layout.fragment_rechargemeter, container, false);
        try {
            amountEditText = (EditText) rootView.findViewById(R.id.amount_editText);
            payButton = (Button) rootView.findViewById(R.id.pay_button);
            connectedDeviceView = (TextView) rootView.findViewById(R.id.connectedDevice);
            scrollView = (ScrollView) rootView.findViewById(R.id.textAreaScroller3);
            connectionNoDisplay = (TextView) rootView.findViewById(R.id.displayConnNo_textbox);
            meterNoDisplay = (TextView) rootView.findViewById(R.id.displayMeterNo_textbox);
            connectionNoLabel = (TextView) rootView.findViewById(R.id.connectionNo_textbox);
            meterNumberLabel = (TextView) rootView.findViewById(R.id.meterNumber_textbox);
            nameTextView = (TextView) rootView.findViewById(R.id.onlineRechName_textbox);
            nameTextView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            connectionNoDisplay.setVisibility(View.GONE);
            meterNoDisplay.setVisibility(View.GONE);
            connectionNoLabel.setVisibility(View.GONE);
            meterNumberLabel.setVisibility(View.GONE);
            amountEditText.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            // The pay button first gets a default colour, and theme values 0 through 8 each
            // override it with a fixed colour, while any other number keeps the default.
            String theme = settingsTable.getTheme();
            payButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            // A theme that is not a number makes Integer.valueOf throw, and the outer catch then
            // skips the rest of this setup, including the click listener and the network check.
            if (Integer.valueOf(theme) == 0) {
                payButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(theme) == 1) {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 2) {
                payButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(theme) == 3) {
                payButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(theme) == 4) {
                payButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            } else if (Integer.valueOf(theme) == 5) {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 6) {
                payButton.setBackgroundColor(Color.parseColor("#D10429"));
            } else if (Integer.valueOf(theme) == 7) {
                payButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            } else if (Integer.valueOf(theme) == 8) {
                payButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }
            connectedDeviceView.setText(DBManager.getLastConnectedDevice(getActivity()));
            amountEditText.setHint("Amount (" + currencyDescription + ")");
            try {
                // A quick-pay amount left by HomescreenFragment pre-fills the field, and the
                // surrounding try covers the case where that value is null.
                if (!HomescreenFragment.quickPayAmount.equals("")) {
                    amountEditText.setText(HomescreenFragment.quickPayAmount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field only shows a toast; otherwise the text and the stored email
                    // are captured before validateAmount reads them.
                    if (!amountEditText.getText().toString().isEmpty()) {
                        rechargeAmount = amountEditText.getText().toString();
                        userEmailId = customerInfoTable.getUserEmailId();
                        validateAmount();
                    } else {
                        common.toastMessage(getString(R.string.emptyAmount), getActivity());
                    }
                }
            });
            // The result is kept in a static field, and only the offline branch registers the
            // receiver.
            networkAvailable = common.isNetworkAvailable(getActivity());
            if (networkAvailable) {
                fetchConsumerdetails();
            } else {
                common.showAlertDialog(getString(R.string.noInternet), getActivity());
                // While offline, networkChangeReceiver reloads this screen once the network is back.
                IntentFilter inf = new IntentFilter();
                inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is registered with the activity for connectivity broadcasts, so it
                // can fire after this fragment's view is gone.
                getActivity().registerReceiver(networkChangeReceiver, inf);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return rootView;
    }
    /**
     * This runs on the handler's thread after the CustomerSearch worker finishes, parses
     * responseBody and either fills the consumer views or reports the return code.
     */
    final Runnable consumerDetailsUpdater = new Runnable() {
        @Override
        public void run() {
            response = new JSONObject();
            try {
                // An empty or unparsable body leaves response as an empty object, so ReturnCode
                // reads as "". Unless the migration check acts on that, the flow reaches the
                // serverNotResponding alert below.
                response = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The migration check runs before any return-code branch and, when it returns
                // true, ends the method without dismissing the dialog here.
                if(Shared.checkMigrationStatus(response.optString("ReturnCode"),common,getContext())){
                    return;
                }

                if (response.optString("ReturnCode").equals("0")) {
                    // Data is read as a string and parsed again as an array, and only its first
                    // element is used as the consumer record; an empty array throws and lands in
                    // the outer catch.
                    dataArray = new JSONArray(response.optString("Data"));
                    response = new JSONObject(dataArray.getString(0));

                    connectionNoLabel.setVisibility(View.VISIBLE);
                    meterNumberLabel.setVisibility(View.VISIBLE);
                    amountEditText.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    connectionNo = response.optString("ConnectionNo");


                    connectionNoDisplay.setVisibility(View.VISIBLE);
                    connectionNoDisplay.setText(connectionNo);
                    // The label text comes from the decrypted connection description stored for
                    // the customer, not from this reply.
                    connectionNoLabel.setText(MessageFormat.format("{0} :", decryptedKNUmberTextOnline));
                    mpan = response.optString("MPAN");
                    meterNo = response.optString("MeterNo");
                    meterNoDisplay.setVisibility(View.VISIBLE);
                    meterNoDisplay.setText(meterNo);
                    meterNoString =meterNo;
                    firstName = response.optString("FirstName");
                    lastName = response.optString("LastName");
                    title = response.optString("Title");
                    // The full name joins title, first and last name with single spaces, so an
                    // empty title leaves a leading space before Common.titleCase is applied.
                    fullName = (title + " " + firstName+ " "+ lastName);
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(Common.titleCase(fullName));
                    common.mProgressDlg.dismiss();
                    scrollView.setVisibility(View.VISIBLE);
                    // A consumer with no linked meter can still see the details, but the amount
                    // field and pay button are disabled, since the amount check needs a meter
                    // number.
                    if (meterNo.equals("")) {
                        payButton.setEnabled(false);
                        payButton.setBackgroundColor(Color.parseColor("#a9a9a9"));//gray
                        amountEditText.setEnabled(false);
                        common.showAlertDialog(getString(R.string.meternotlinked), getActivity());
                    }
                } else {
                    // Return codes "133" and "8" both trigger deregistration through MainActivity
                    // instead of an error dialog.
                    if (response.optString("ReturnCode").equals("133") || response.optString("ReturnCode").equals("8")) {
                        common.mProgressDlg.dismiss();
                        common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                        MainActivity.getInstance().callUserRegistrationOnDeregister();
                    } else {
                        common.mProgressDlg.dismiss();
                        // An empty body is reported as the server not responding, and any other
                        // failing body is mapped to a message through Common.errorMeaning.
                        if (responseBody.equals("")) {
                            common.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                        } else {
                            common.showAlertDialog(Common.errorMeaning(response.optString("ReturnCode"),getActivity()), getActivity());
                        }
                    }
                }
                // The connection is disconnected after every branch that returns normally, and it
                // is skipped when an exception jumps to the catch.
                connection.disconnect();
            }
            catch (Exception e) {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * This runs on the handler's thread after the VerifyTransactionAmount worker finishes. Return
     * code "0" leads to ShowPaymentOptions, and every other code is handled like the consumer
     * lookup.
     */
    final Runnable amountVerifier = new Runnable() {
        @Override
        public void run() {
            try {
                response = new JSONObject();
                try {
                    response = new JSONObject(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if(Shared.checkMigrationStatus(response.optString("ReturnCode"),common,getContext())){
                        return;
                    }
                    if (response.optString("ReturnCode").equals("0")) {
                        try {
                            common.mProgressDlg.dismiss();
                            // The keyboard is hidden before leaving for payment options, and a
                            // failure here is caught so that it cannot stop ShowPaymentOptions.
                            amountEditText.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ShowPaymentOptions();
                    } else {
                        // The deregistration codes here match those in consumerDetailsUpdater, and
                        // the connection is disconnected only in the generic error branch.
                        if (response.optString("ReturnCode").equals("133") || response.optString("ReturnCode").equals("8")) {
                            common.mProgressDlg.dismiss();
                            common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                            MainActivity.getInstance().callUserRegistrationOnDeregister();
                        } else {
                            common.mProgressDlg.dismiss();
                            if (responseBody.equals("")) {
                                common.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                            } else {
                                common.showAlertDialog(Common.errorMeaning(response.optString("ReturnCode"),getActivity()), getActivity());
                            }
                            connection.disconnect();
                        }
                    }
                }

                catch (Exception e){
                    common.mProgressDlg.dismiss();
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    // Reloads this fragment once the network is connected again
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // This reads the network state from the broadcast's "networkInfo" extra, and a
                // missing extra throws into the catch below.
                NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().getParcelable("networkInfo");
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The static instance is replaced before the transaction, so getInstance
                    // points at the new fragment as soon as this runs.
                    instance = RechargeMeterFragment.newInstance();
                    transaction.replace(R.id.container, instance);
                    // This commit is allowed even after the activity has saved its state, since a
                    // broadcast can arrive when a normal commit would throw.
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onDetach() {
        super.onDetach();

        // The quick-pay amount is cleared on detach, so a later open of this screen starts with an
        // empty field unless the home screen sets a new amount.
        HomescreenFragment.quickPayAmount = "";
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //method to check amount validation......................................................................................


    public void validateAmount() {
        // The progress dialog, the request building and the thread start all sit in one try, so a
        // bad amount or multiplier dismisses the dialog and sends no request.
        try {
            common.mProgressDlg.setMessage(getString(R.string.validateAmount));
            common.mProgressDlg.show();
        // This is reset for the same reason as in fetchConsumerdetails, because the worker appends
        // to it.
        responseBody = "";
        requestJson = new JSONObject();
        requestJson.put("ConnectionNo", decryptedKNo );
        requestJson.put("MeterNo", meterNoString );
        requestJson.put("SiteId", decryptedSiteId );
        requestJson.put("DeviceType", "1" );
        requestJson.put("AppId",  MainActivity.decryptedAppID );
        // The amount is scaled by the currency multiplier and sent as a float string. For example,
        // "12.5" with a multiplier of "100" gives 1250.0 and is sent as "1250.0".
        requestJson.put("Amount", String.valueOf(Float.valueOf(rechargeAmount) * Integer.valueOf(currencyMultiplier)));
        requestJson.put("AppVersion",customerInfoTable.getAppVersion() );
        requestThread = new Thread() {
            @Override
            public void run() {
                InputStream resultStream = null;
                BufferedReader rd;

                try {
                    try {
                        connection = (HttpURLConnection) Common.makeRequest(
                                "POST",MainActivity.decryptedServerUrl + "/VerifyTransactionAmount",
                                MainActivity.base64EncodedCredentials,"application/json",
                                 requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // As in the consumer lookup, a non-200 status reads the error stream so that
                    // the verifier can still see the server's ReturnCode.
                    if (connection.getResponseCode() == 200) {
                        resultStream = connection.getInputStream();
                    } else {
                        resultStream = connection.getErrorStream();
                    }
                    rd = new BufferedReader(new InputStreamReader(resultStream, "UTF-8"));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        responseBody = responseBody + line;
                    }
                    rd.close();
                    if (resultStream != null) resultStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The verifier is posted even when the request failed, so an empty responseBody
                // reaches its serverNotResponding branch.
                handler.post(amountVerifier);
            }
        };
        requestThread.start();

        }
        catch (Exception e) {
            // A NumberFormatException from the amount or the multiplier lands here, after the
            // dialog was shown, so it is dismissed and no request is sent.
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }

    }

}
