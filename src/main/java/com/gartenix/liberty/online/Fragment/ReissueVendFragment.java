/*
 * Lists reissued vend tokens after refreshing the local reissue table from the server's vend-code
 * history when a network is available. fetchReissueTokens builds the JSON request on the main
 * thread and starts a background thread. That thread posts the request, reads the reply into
 * responseText, then posts responseHandlerTask to mainHandler. The task parses the reply, saves
 * new records from the last 31 days through DBHelper, and redraws the list with setupList.
 * onCreate must run first, because it decrypts the customer fields that the request and the amount
 * conversion read. Static fields expose the latest instance, the list view and the adapter to
 * other classes.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Adapter.ReissueVendAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the reissued vend tokens stored locally after refreshing them from the server.
 */
public class ReissueVendFragment extends Fragment {
    /**
     * Only cleared in onDetach; onButtonPressed forwards to it only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreate, so getInstance returns the most recently created fragment, or null before
     * any has been created.
     */
    static ReissueVendFragment fragmentInstance;
    /**
     * Bound to the Looper of the thread that initializes the class; responseHandlerTask is posted
     * through it so that dialog and list updates leave the fetch thread.
     */
    static final android.os.Handler mainHandler = new android.os.Handler();
    static Thread fetchThread;
    /**
     * Sampled in onCreateView and onResume, and read by the delayed check in onViewCreated.
     */
    static boolean networkAvailable;

    /**
     * Opened by the fetch thread; the response task disconnects it only after a successful reply.
     */
    HttpURLConnection connection;
    /**
     * Reset to empty before each fetch; if nothing is read it stays empty, and the response task
     * reports that the server is not responding.
     */
    String responseText = "";
    JSONObject requestJson;
    /**
     * Reused: it holds first the whole reply, then each record, then that record's PaymentDetails
     * object.
     */
    JSONObject responseJson;
    JSONArray dataArray;
    public IxriniaPairConnectInfoTable pairConnectInfoTable;
    IxriniaReissueTable reissueRecord;
    Encryption encryption;
    List<IxriniaReissueTable> reissueList;
    public static ListView reissuedTokenList;

    TextView connectedDeviceText;

    /**
     * Decrypted from the customer table in onCreate; connectionNumber goes into the request body.
     */
    static String connectionNumber = "";
    static String userMobileNumber = "";
    static String paymentCardId = "";
    /**
     * Integer divisor applied to server amounts; its digits after the decimal choose 2 or 3
     * decimal places.
     */
    String currencyMultiplier = "";       // From customer table
    static public String currencyDesc = "";
    public static ReissueVendAdapter reissueVendAdapter;
    public Common commonClassObject;
    IxriniaCustomerInfoTable customerInfo;

    int dataCount = 0;
    int decimalDigits = 0;
    /**
     * Never cleared, so tokens gathered on earlier fetches by this instance stay in it and also
     * block saving.
     */
    ArrayList<String> storedTokens = new ArrayList<>();
    List<IxriniaReissueTable> reissueTableList;

    public static ReissueVendFragment getInstance() {
        return fragmentInstance;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ReissueVendFragment.
     */
    public static ReissueVendFragment newInstance() {
        ReissueVendFragment fragment = new ReissueVendFragment();
        return fragment;
    }

    /**
     * Runs on mainHandler once the fetch thread finishes, turning responseText into table rows,
     * the list and any error feedback.
     */
    final Runnable responseHandlerTask = new Runnable() {
        @Override
        public void run() {
            // Any exception here, including a bad date or number in one record, ends the loop
            // early; the catch below then dismisses the progress dialog.
            try {
                // Starts as an empty object so that a parse failure still yields empty optString
                // values and falls through to the error branch.
                responseJson = new JSONObject();
                try {
                    responseJson = new JSONObject(responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Checked before the return codes; when the migration check returns true, locally
                // stored rows are shown and the dialog is not dismissed here.
                if (Shared.checkMigrationStatus(responseJson.optString("ReturnCode"), commonClassObject, getContext())) {
                    setupList();
                    return;
                }

                if (responseJson.optString("ReturnCode").equals("0")) {
                    // Data arrives as a JSON array encoded in a string, so it is parsed from
                    // optString.
                    dataArray = new JSONArray(responseJson.optString("Data"));
                    dataCount = dataArray.length();
                    // Rows with counter 0 are the ones this task saves, so each fetch replaces the
                    // earlier server copy while rows with other counters stay and block their
                    // tokens from being added again.
                    DBHelper.DeleteReissueTableInfoByTokenCounter(0);    // delete all the reissue tokens having token counter as 0
                    reissueTableList = DBHelper.GetReissueModelList();
                    for (int i = 0; i < reissueTableList.size(); i++) {    // fill all the reissue tokens which are already stored to arraylist
                        reissueRecord = reissueTableList.get(i);
                        storedTokens.add(reissueRecord.getReissuedToken());
                    }
                    Calendar cal = Calendar.getInstance();
                    // The cutoff is now minus 31 days; for example, run at 10 Mar 10:00:00 AM in a
                    // non-leap year, it is 07 Feb 10:00:00 AM.
                    cal.add(Calendar.DATE, -31);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                    // Formatting and re-parsing with the same pattern drops milliseconds, so the
                    // cutoff has the same precision as the parsed issue dates.
                    Date thirtyDaysBack = sdf.parse(sdf.format(cal.getTime()));
                    for (int i = 0; i < dataCount; i++) {    // save only recent reissue tokens which are not already stored
                        reissueRecord = new IxriniaReissueTable();
                        responseJson = new JSONObject(dataArray.getString(i));
                        if (!storedTokens.contains(Common.FormatTokenStr(responseJson.optString("Token")))) {
                            // Records issued on or after the cutoff are kept; older ones are
                            // skipped without being saved.
                            if(sdf.parse(commonClassObject.convertJSONDateToDatetime(responseJson.optString("IssueDate"))).compareTo(thirtyDaysBack) >= 0) {
                                reissueRecord.setReissuedToken(Common.FormatTokenStr(responseJson.optString("Token")));
                                reissueRecord.setTransactionId(responseJson.optString("EncServerTransNo"));
                                reissueRecord.setDateTime(commonClassObject.convertJSONDateToDatetime(responseJson.optString("IssueDate")));
                                reissueRecord.setMeterSerialNumber(responseJson.optString("MeterNo"));
                                responseJson = new JSONObject(responseJson.optString("PaymentDetails"));
                                // Example: Amount 12345 with multiplier 100 becomes 123.45 when
                                // two digits are reported; otherwise three places are used, so
                                // Amount 12345 with multiplier 1000 gives 12.345. A multiplier
                                // that is not an integer throws, and the outer catch ends the
                                // loop.
                                decimalDigits = commonClassObject.digitsAfterDecimal(currencyMultiplier);
                                if (decimalDigits == 2)
                                    reissueRecord.setAmount(String.format("%1.2f", (Float.valueOf(responseJson.optString("Amount")) / (Integer.valueOf(currencyMultiplier)))));
                                else
                                    reissueRecord.setAmount(String.format("%1.3f", (Float.valueOf(responseJson.optString("Amount")) / (Integer.valueOf(currencyMultiplier)))));
                                reissueRecord.setStatus(commonClassObject.getStatus(responseJson.optString("PaymentMode")));
                                reissueRecord.setCurrencyDescription(currencyDesc);
                                // Counter 0 marks the row as server-fetched, so the next
                                // successful fetch deletes it before reloading.
                                reissueRecord.setTokenCounterReissue(0);
                                DBHelper.SaveReissueTableInfo(reissueRecord);
                            }
                        }
                    }
                    connection.disconnect();
                    setupList();
                    commonClassObject.mProgressDlg.dismiss();
                } else if(responseJson.optString("ReturnCode").equals("133") ||  responseJson.optString("ReturnCode").equals("8")) {        //when deregistered
                    commonClassObject.mProgressDlg.dismiss();
                    commonClassObject.toastMessage(getString(R.string.deregisterMsg),getActivity());
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    commonClassObject.mProgressDlg.dismiss();
                    // An empty reply means the thread read nothing, so a generic message replaces
                    // the code lookup.
                    if (responseText.equals(""))
                        commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                    else
                        commonClassObject.showAlertDialog(Common.errorMeaning(responseJson.optString("ReturnCode"), getActivity()), getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                commonClassObject.mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Shows the progress dialog, builds the request with the connection number, app id and
     * version, then starts the network thread; a failure to show the dialog is only logged.
     */
    public void fetchReissueTokens() {
        try {
            commonClassObject.mProgressDlg.setMessage(getString(R.string.fetchTokens));
            commonClassObject.mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseText = "";
        requestJson = new JSONObject();
        try {
            requestJson.put("ConnectionNo", connectionNumber);
            requestJson.put("AppId", MainActivity.decryptedAppID);
            requestJson.put("AppVersion", customerInfo.getAppVersion());
            requestJson.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Network I/O stays off the main thread; responseText is appended here and read only after
        // the post at the end.
        fetchThread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        connection = (HttpURLConnection) Common.makeRequest(
                                "POST",
                                MainActivity.decryptedServerUrl + "/GetVendCodeHistory", MainActivity.base64EncodedCredentials,
                                "application/json", requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    int responseCode = connection.getResponseCode();
                    InputStream is = null;

                    // Non-200 replies are read from the error stream, so the server's error body
                    // still reaches the response task.
                    if (responseCode == 200) {
                        // Success response
                        is = connection.getInputStream();
                    } else {
                        // Error response
                        is = connection.getErrorStream();
                    }
                    // Read the response
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        responseText += inputLine;
                    }
                    br.close();
                    // Clean up
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted whether or not reading succeeded, so the response task always runs and
                // can dismiss the dialog or report the failure.
                mainHandler.post(responseHandlerTask);
            }
        };
        fetchThread.start();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Common object and its non-cancelable dialog are created first, since every later
        // method uses them.
        commonClassObject = new Common();
        commonClassObject.mProgressDlg = new ProgressDialog(getActivity());
        commonClassObject.mProgressDlg.setCancelable(false);
        fragmentInstance = this;
        encryption = new Encryption();
        pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
        customerInfo = DBHelper.GetDBCostumerModel();

        // Stored values are encrypted; they are decrypted once here and cached in fields for the
        // request and the amount formatting.
        connectionNumber = encryption.decrypt(customerInfo.getConnectionNumber());
        userMobileNumber = encryption.decrypt(customerInfo.getUserMobileNumber());
        currencyMultiplier = encryption.decrypt(customerInfo.getCurrencyMultiplier());
        paymentCardId = encryption.decrypt(customerInfo.getPaymentcardId());
        currencyDesc = encryption.decrypt(customerInfo.getCurrencyDescription());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_reissue_vend, container, false);
        reissuedTokenList = rootview.findViewById(R.id.reissuevendlistView);
        connectedDeviceText = rootview.findViewById(R.id.connectedDevice);

        // This first sample decides the branch taken in onViewCreated unless onResume updates it
        // before the delay ends.
        networkAvailable = commonClassObject.isNetworkAvailable(getActivity());
        connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));
        return rootview;
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is registered only on the offline path; unregistering one that is not
            // registered throws, and the catch absorbs that.
            getActivity().unregisterReceiver(networkReceiver);    // Stop monitoring network availability
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            networkAvailable = commonClassObject.isNetworkAvailable(getActivity());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Handler handler = new Handler();
        // The check runs 500 ms after the view is created, reading the latest networkAvailable
        // value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkAvailable) {
                    try {
                        if (networkReceiver != null) {
                            // Removes a receiver left from an earlier offline pass before
                            // fetching.
                            getActivity().unregisterReceiver(networkReceiver);    // Stop monitoring network availability
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // fetch Tokens only if internet present
                    fetchReissueTokens();
                } else {
                    // Offline: show the stored rows, alert the user and listen for connectivity
                    // changes so the screen can reload.
                    setupList();
                    commonClassObject.showAlertDialog(getString(R.string.noInternet), getActivity());
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    getActivity().registerReceiver(networkReceiver, filter);        // Start monitoring network availability
                }
            }
        }, 500);
    }

    // method used to know when internet network is available and then reload this fragment
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The NetworkInfo comes from the broadcast's "networkInfo" extra; missing extras
                // throw, and the catch absorbs that.
                NetworkInfo networkInfo = intent.getExtras().getParcelable("networkInfo");
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    //network available
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment reissuevendFrag = ReissueVendFragment.newInstance();
                    ft.replace(R.id.container, reissuevendFrag);
                    ft.commitAllowingStateLoss();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads every reissue row from the table and builds a new adapter, replacing the static one
     * on each call.
     */
    public void setupList() {
        reissueList = DBHelper.GetReissueModelList();
        reissueVendAdapter = new ReissueVendAdapter(reissueList, getActivity(), ReissueVendFragment.this);
        reissuedTokenList.setAdapter(reissueVendAdapter);
    }
}
