/*
 * Lets the user pick a payment gateway for a recharge and carries the payment through that
 * gateway's SDK. setPaymentGatewayDisctionary must supply the gateway map before onCreateView
 * runs, because onCreateView copies the amount and customer fields from the arguments Bundle and
 * then builds one radio button per map entry. The pay button calls GetTransIDandHash, which POSTs
 * to the server's BillTransaction endpoint on a background thread, stores the reply text in
 * responseBody and posts the Runnable for the gateway chosen in the static SelectedPaymtGateway.
 * That Runnable starts the SDK activity. Its result comes back through onActivityResult or
 * ProcessBillDeskResponse, and success replaces this fragment with PaymentStatusFragment.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.PaymentOptions;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.DataContract.PayUResponse;
import com.gartenix.liberty.online.DataContract.PayUUDFParams;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.PaymentGateway.BillDeskCallback;
import com.gartenix.liberty.online.PaymentGateway.IPGInterface.BillDeskDataListener;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.PaymentGateway.PaymentParameters;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.ServiceUtility;
import com.gartenix.liberty.online.Utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields pass per-payment data between the request thread, the posted Runnables and the
 * result handlers. The static fields (activity, selectedGatewayId, SelectedPaymtGateway,
 * savedBundle, st_PaymentOptions) are shared by every instance and outlive it, so whichever
 * instance last ran onCreateView, or last had a pay click, sets them for all.
 */
public class PaymentOptionsFragment extends Fragment {

    /**
     * Prefix for the TechProcess result logs; the trailing space separates it from text appended
     * to it, such as " Code=>".
     */
    static String logTag="PaymentOptionsFragment ";
    /**
     * Key under which PaymentParameters goes into the Bundle given to PaymentStatusFragment; that
     * fragment has to read the same key.
     */
    private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first loads
     * this class. The response Runnables touch dialogs and views, so that thread has to be the
     * main thread.
     */
    static final Handler uiHandler = new Handler();
    /**
     * Holds only the latest request thread; a new pay click replaces the reference without
     * stopping an earlier thread.
     */
    static Thread requestThread;
    /**
     * Created in onCreateView and used by every handler for the progress dialog, toasts, alerts
     * and payment-mode mapping, so none of them can run before onCreateView.
     */
    Common common;
    /**
     * Written by the request thread. If makeRequest throws IOException it keeps its previous
     * value, which is null on first use; getResponseCode then throws into the outer catch and
     * responseBody stays empty.
     */
    HttpURLConnection connection;
    /**
     * Cleared before each request and appended to on the request thread, then read by the posted
     * Runnable. An empty value is the case the Runnables report as server not responding.
     */
    String responseBody = "";
    /**
     * Used in both directions: GetTransIDandHash builds the request body here, and each response
     * Runnable then replaces it with the parsed reply.
     */
    JSONObject jsonData;

    Button payButton;
    RadioGroup gatewayRadioGroup;

    ScrollView optionsScroll;

    /**
     * Payment mode last returned by common.getPaymentMode on a success path.
     */
    String paymentMode = "";
    /**
     * Filled from the arguments Bundle by setBundleValue. A missing key gives null, which also
     * overwrites the empty-string defaults of currencyMultiplier and connectedDeviceName.
     */
    String kNumber, userEmail, userMobile, userName, firstName, lastName, rechargeAmount, appVersion, currencyMultiplier = "", currencyDesc, pgDetails, connectedDeviceName = "";
    /**
     * Keys must be PaymentGatewayType constant names for ShowAvailablePaymentType to add a button,
     * and must equal the *GatewayName fields for the pay click and the PayU and CCAvenue Runnables
     * to find their entries.
     */
    Map<String,PaymentGateway> paymentGateways;
    /**
     * Static copy of the latest arguments Bundle, returned by getBundle; null until setBundle
     * runs, or when the fragment had no arguments.
     */
    static Bundle savedBundle;
    /**
     * Static host activity, set on each onCreateView and used everywhere for contexts, strings and
     * starting the SDK activities.
     */
    static AppCompatActivity activity;
    /**
     * Id of the gateway whose request was last sent. The success paths read it with
     * Integer.parseInt for the PgID, so it must be numeric by then. Because it is static, a fresh
     * instance that handles BILLDESK_PAYMENT_RESPONSE in onCreateView still sees the value without
     * sending a request.
     */
    static String selectedGatewayId = "";
    /**
     * Loaded in onCreateView; this class reads only its theme value.
     */
    IxriniaSettingsTable settingsTable;
    /**
     * transactionId comes from the reply's merchantTxnId; authHeader is copied from MainActivity's
     * encoded credentials on each request.
     */
    String transactionId, authHeader;
    /**
     * Set true on every success path just before the status fragment is built.
     */
    Boolean tokenFetchStarted = false;
    /**
     * Set when handling an OK activity result throws.
     */
    Boolean hasActivityError = false;

    public PaymentOptionsFragment() {
    }

    private void InitiateCitrusProcess(){
    }

    /**
     * Runs on the main thread after a CCAvenue request. On ReturnCode 0 it copies the server's
     * access key, merchant id, order id, currency, return URL and signed request into extras and
     * starts CCAvneueViewActivity from the host activity with request code 1002, the code that
     * onActivityResult sends to ProcessCCAvenueResponse.
     */
    final Runnable ccAvenueResponseRunnable = new Runnable() {

        @Override
        public void run() {
            // Reset first so that a parse failure, such as an empty body, leaves an empty object
            // rather than the request body built in GetTransIDandHash.
            jsonData = new JSONObject();
            try {
                jsonData = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Dismissed before any branch, the migration return included, so the spinner
                // opened by GetTransIDandHash is closed whatever the reply says.
                common.mProgressDlg.dismiss();
                //Check whether migration has initiated
                if (Shared.checkMigrationStatus(jsonData.optString("ReturnCode"),common,getContext())) {
                    // Shared.checkMigrationStatus has already handled the migration case, so
                    // nothing more runs here.
                    return;
                }
                // ReturnCode "0" is success, "133" and "8" lead to deregistration, and any other
                // code, or none, shows an alert.
                if (jsonData.optString("ReturnCode").equals("0")) {
                    String custId = jsonData.optString("merchantAccessKey") + ":" + userEmail;

                    transactionId = jsonData.optString("merchantTxnId");
                    // A missing or non-numeric rechargeAmount throws NumberFormatException, which
                    // the outer catch turns into the generic toast. Two decimals are used below,
                    // so "150" is sent as "150.00".
                    double rechargeValue = Double.parseDouble(rechargeAmount);

                    // optJSONObject returns null when "amount" is absent; the following optString
                    // then throws into the outer catch.
                    String currencyCCAvenue = jsonData.optJSONObject("amount").optString("currency");
                    Intent intent = new Intent(activity, CCAvneueViewActivity.class);

                    // Each value goes through ServiceUtility.chkNull, and the result is trimmed
                    // before it is stored as an extra.
                    intent.putExtra("access_code", ServiceUtility.chkNull(jsonData.optString("merchantAccessKey")).toString().trim());
                    intent.putExtra("merchant_id", ServiceUtility.chkNull(jsonData.optString("merchantID")).toString().trim());

                    intent.putExtra("order_id", ServiceUtility.chkNull(transactionId).toString().trim());
                    intent.putExtra("currency", ServiceUtility.chkNull(currencyCCAvenue).toString().trim());
                    intent.putExtra("amount", ServiceUtility.chkNull(String.format("%.2f", rechargeValue)).toString().trim());
                    // The server's single returnUrl serves as both the redirect URL and the cancel
                    // URL.
                    intent.putExtra("redirect_url", ServiceUtility.chkNull(jsonData.optString("returnUrl")).toString().trim());
                    intent.putExtra("cancel_url", ServiceUtility.chkNull(jsonData.optString("returnUrl")).toString().trim());
                    intent.putExtra("enc_val", ServiceUtility.chkNull(jsonData.optString("requestSignature")).toString().trim());
                    // BillUrl comes from the map entry under the CCAvenue name, so that entry has
                    // to exist or the lookup throws into the outer catch.
                    intent.putExtra("BillUrl", ServiceUtility.chkNull(paymentGateways.get(ccAvenueGatewayName).BillUrl).toString().trim());

                    // Started from the activity, not the fragment, so the result reaches this
                    // class only if the activity passes it on.
                    activity.startActivityForResult(intent, 1002);

                } else if (jsonData.optString("ReturnCode").equals("133") || jsonData.optString("ReturnCode").equals("8")) {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    // Deregistration is handed to the instance returned by
                    // MainActivity.getInstance().
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    // An empty body means the request thread got no reply at all; otherwise the
                    // server's ReturnCode is turned into a message by Common.errorMeaning.
                    if (responseBody.equals(""))
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    else
                        common.showAlertDialog(Common.errorMeaning(jsonData.optString("ReturnCode"), activity), activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the branches above ends here as the generic problem toast.
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };

    /**
     * Builds the PayU SDK inputs from a success reply: a PaymentParams with key, amount, customer
     * fields, URLs, transaction id and optional UDFs, a PayuConfig environment, and PayuHashes
     * holding every server-computed hash. It then starts PayUBaseActivity with code 100 through
     * the fragment's own startActivityForResult, unlike the other gateways, so the result comes to
     * onActivityResult here.
     */
    final Runnable payuResponseRunnable = new Runnable() {

        @Override
        public void run() {
            jsonData = new JSONObject();
            try {
                jsonData = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                common.mProgressDlg.dismiss();
                //Check whether migration has initiated
                if (Shared.checkMigrationStatus(jsonData.optString("ReturnCode"),common,getContext())) {
                    return;
                }
                if (jsonData.optString("ReturnCode").equals("0")) {                    
                    String custId = jsonData.optString("merchantAccessKey") + ":" + userEmail;
                    // Registers the activity with the PayU SDK before its objects are built.
                    Payu.setInstance(activity);                    
                    mPaymentParams = new PaymentParams();

                    transactionId = jsonData.optString("merchantTxnId");

                    mPaymentParams.setKey(jsonData.optString("merchantAccessKey"));
                    double rechargeValue = Double.parseDouble(rechargeAmount);
                    // The amount is formatted from the requested rechargeAmount, not from any
                    // amount in the reply.
                    mPaymentParams.setAmount(String.format("%.2f", rechargeValue));
                    // Product info is the fixed text "NA".
                    mPaymentParams.setProductInfo("NA");
                    mPaymentParams.setFirstName(firstName);
                    mPaymentParams.setEmail(userEmail);
                    mPaymentParams.setPhone(userMobile);
                    // The success and failure URLs are the same returnUrl.
                    mPaymentParams.setSurl(jsonData.optString("returnUrl"));
                    mPaymentParams.setFurl(jsonData.optString("returnUrl"));

                    try {
                        // schemecode carries a JSON object with udf1 to udf5. optString gives ""
                        // when it is absent, so no UDFs are set. A parse failure is caught here
                        // and shown as a toast, and the launch still goes on without UDFs.
                        String getUDFparams = jsonData.optString("schemecode");
                        if (getUDFparams != null && !getUDFparams.isEmpty()) {
                            Gson gson = new Gson();
                            PayUUDFParams payuUDFParams = null;

                            {

                                // With a plain class, the TypeToken is equivalent to passing
                                // PayUUDFParams.class. Gson returns null for JSON null, hence the
                                // check below.
                                payuUDFParams = gson.fromJson(getUDFparams, new TypeToken<PayUUDFParams>(){}.getType());

                                if (payuUDFParams != null) {
                                    mPaymentParams.setUdf1(payuUDFParams.udf1);
                                    mPaymentParams.setUdf2(payuUDFParams.udf2);
                                    mPaymentParams.setUdf3(payuUDFParams.udf3);
                                    mPaymentParams.setUdf4(payuUDFParams.udf4);
                                    mPaymentParams.setUdf5(payuUDFParams.udf5);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
                    }

                    mPaymentParams.setTxnId(transactionId);
                    // Credentials take the form accessKey:email, so key K and email E give "K:E".
                    mPaymentParams.setUserCredentials(custId);

                    payuConfig = new PayuConfig();
                    // "SANDBOX", in any case, selects environment 2 and any other value selects 0.
                    // A missing PayU entry or a null Environment throws into the outer catch.
                    if (paymentGateways.get(payuGatewayName).Environment.equalsIgnoreCase("SANDBOX")) {
                        payuConfig.setEnvironment(2);
                    } else {
                        payuConfig.setEnvironment(0);
                    }

                    // Every hash is taken from the server reply; none is computed on the device.
                    payuHashes = new PayuHashes();
                    payuHashes.setPaymentHash(jsonData.optString("requestSignature") );
                    payuHashes.setVasForMobileSdkHash(jsonData.optString("vasMobileSdkHash"));
                    payuHashes.setPaymentRelatedDetailsForMobileSdkHash(jsonData.optString("paymtRelatdDetlsForMbleSdkHash") );
                    payuHashes.setDeleteCardHash(jsonData.optString("deleteUserCardHash"));
                    payuHashes.setStoredCardsHash(jsonData.optString("userCardsHash"));
                    payuHashes.setEditCardHash(jsonData.optString("editUserCardHash"));
                    payuHashes.setSaveCardHash( jsonData.optString("saveUserCardHash"));
                    payuHashes.setDeleteStoreCardCvv(jsonData.optString("deleteUserCardCVVHash"));

                    Intent intent = new Intent(activity, PayUBaseActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("payment_params", mPaymentParams);
                    intent.putExtra("payu_hashes",payuHashes);
                    // Request code 100 is the code onActivityResult reads as a PayU result.
                    startActivityForResult(intent, 100);

                } else if (jsonData.optString("ReturnCode").equals("133") || jsonData.optString("ReturnCode").equals("8")) {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    if (responseBody.equals(""))
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    else
                        common.showAlertDialog(Common.errorMeaning(jsonData.optString("ReturnCode"), activity), activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };

    /**
     * On ReturnCode 0 with a non-empty requestSignature, starts the BillDesk SDK's PaymentOptions
     * activity. It passes the signed message, an optional card token, email and mobile prefill,
     * and a BillDeskCallback whose listener sends the SDK's status string to
     * ProcessBillDeskResponse. With ReturnCode 0 and an empty signature, nothing is shown and
     * nothing is started.
     */
    final Runnable billDeskResponseRunnable = new Runnable() {

        @Override
        public void run() {
            jsonData = new JSONObject();
            try {
                jsonData = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                common.mProgressDlg.dismiss();
                //Check whether migration has initiated
                if (Shared.checkMigrationStatus(jsonData.optString("ReturnCode"),common,getContext())) {
                    return;
                }

                if (jsonData.optString("ReturnCode").equals("0")) {
                    // The whole message the SDK needs arrives as the server's requestSignature.
                    String billDeskReqString = jsonData.optString("requestSignature");
                    if (!billDeskReqString.equals("")) {
                        transactionId = jsonData.optString("merchantTxnId");
                        String userCardHash = jsonData.optString("userCardsHash");
                        BillDeskCallback billdeskcallback = new BillDeskCallback();
                        // The static instance is used only to get the Class for the Intent.
                        st_PaymentOptions = new PaymentOptions();
                        Intent billdeskIntent = new Intent (activity, st_PaymentOptions.getClass());
                        billdeskIntent.putExtra("msg", billDeskReqString);

                        // The token extra is added only when userCardsHash is non-empty after
                        // Utility.nullToReplaceString.
                        if(!Utility.nullToReplaceString(userCardHash).isEmpty()) {
                            billdeskIntent.putExtra("token", userCardHash);
                        }
                        billdeskIntent.putExtra("user-email", userEmail);  //To Prefill email/ mobile
                        billdeskIntent.putExtra("user-mobile", userMobile);  //To Prefill email/ mobile
                        billdeskIntent.putExtra("orientation", 1);
                        billdeskIntent.putExtra("callback", billdeskcallback);
                        billdeskcallback.setCustomObjectListener(new BillDeskDataListener() {
                            @Override
                            public void onDataLoaded(String data) {
                                    Log.d("status", data);
                                    // Routes the SDK's status string to the same parser used for
                                    // request code 1000 and for BILLDESK_PAYMENT_RESPONSE.
                                    ProcessBillDeskResponse(data);
                            }
                        });
                        activity.startActivityForResult(billdeskIntent, 1000);
                        // A PaymentOptionsActivity host finishes right after the launch, and a
                        // finished activity gets no onActivityResult, so request code 1000 is not
                        // delivered back through it.
                        if (activity instanceof PaymentOptionsActivity) {
                            activity.finish();
                        }
                    }
                } else if (jsonData.optString("ReturnCode").equals("133") || jsonData.optString("ReturnCode").equals("8")) {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    if (responseBody.equals(""))
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    else
                        common.showAlertDialog(Common.errorMeaning(jsonData.optString("ReturnCode"), activity), activity);
                }
            } catch (Exception e) {
                // Any exception, including a failure to start the SDK activity, ends as the
                // generic toast.
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };

    /**
     * Fills a Paynimo Checkout from a success reply and starts PaymentModesActivity from the
     * activity with code 7281, allowing all modes. The reply supplies the merchant id, the
     * transaction id (used as both identifier and reference), currency, amount, date and
     * signature, and the user's mobile serves as the consumer identifier.
     */
    final Runnable techProcessResponseRunnable = new Runnable() {

        @Override
        public void run() {
            jsonData = new JSONObject();
            try {
                jsonData = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                common.mProgressDlg.dismiss();
                //Check whether migration has initiated
                if (Shared.checkMigrationStatus(jsonData.optString("ReturnCode"),common,getContext())) {
                    return;
                }
                if (jsonData.optString("ReturnCode").equals("0")) {

                    transactionId = jsonData.optString("merchantTxnId");
                    // getJSONObject, unlike optJSONObject, throws JSONException when "amount" is
                    // missing, and the outer catch shows the generic toast.
                    JSONObject objAmount = jsonData.getJSONObject("amount");

                    Checkout checkoutData = new Checkout();
                    checkoutData.setMerchantIdentifier(jsonData.optString("merchantID"));

                    checkoutData.setTransactionIdentifier(transactionId);

                    checkoutData.setTransactionReference(transactionId);

                    // The transaction type and subtype are fixed as SALE and DEBIT.
                    checkoutData.setTransactionType("SALE");
                    checkoutData.setTransactionSubType("DEBIT");

                    checkoutData.setTransactionCurrency(objAmount.optString("currency"));
                    checkoutData.setTransactionAmount(objAmount.optString("value"));

                    checkoutData.setTransactionDateTime(jsonData.optString("txndate"));
                    // The signature is used both as the cart description and as the merchant
                    // response.
                    checkoutData.setCartDescription(jsonData.optString("requestSignature"));

                    checkoutData.setConsumerIdentifier(userMobile);
                    checkoutData.setConsumerEmailID(userEmail);
                    checkoutData.setConsumerMobileNumber(userMobile);

                    checkoutData.setMerchantResponse(jsonData.optString("requestSignature"));

                    // A single cart item carries schemecode, the whole amount and proreference;
                    // the other arguments are fixed zeros and empty strings.
                    checkoutData.addCartItem(jsonData.optString("schemecode"), objAmount.optString("value"), "0.0", "0.0", "", "", "", jsonData.optString("proreference"));



                    Intent finalIntent = new Intent(activity, PaymentModesActivity.class);
                    finalIntent.putExtra("checkoutData", checkoutData);

                    finalIntent.putExtra("paynimo.payment.requestedPaymentMode", "All");


                    // Request code 7281 is the code onActivityResult passes to
                    // TechProcessPaymentStatus.
                    activity.startActivityForResult(finalIntent, 7281);
                } else if (jsonData.optString("ReturnCode").equals("133") || jsonData.optString("ReturnCode").equals("8")) {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    if (responseBody.equals(""))
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    else
                        common.showAlertDialog(Common.errorMeaning(jsonData.optString("ReturnCode"), activity), activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };

    /**
     * Shows the progress dialog, builds the BillTransaction request for the given gateway, and
     * sends it on a new thread. That thread collects the reply into responseBody and posts to
     * uiHandler the Runnable that matches SelectedPaymtGateway. A null gateway, meaning no map
     * entry under the expected name, throws NullPointerException on the click thread after the
     * dialog is already showing.
     */
    private void GetTransIDandHash( PaymentGateway selectedPaymtGateway ) {
        try {
            common.mProgressDlg.setMessage(getStringWrapper(R.string.fetchTransIDandHash));
            common.mProgressDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared before the thread starts so text from an earlier reply is not prefixed to this
        // one.
        responseBody = "";
        // Stored statically for the PgID that the success paths parse later.
        selectedGatewayId = selectedPaymtGateway.Id;
        authHeader = MainActivity.base64EncodedCredentials;

        try {
            jsonData = new JSONObject();
            // PgId, amount, app identity, credentials, connection number and customer name and
            // email form the request body; the credentials travel both in the body and as the
            // request's auth argument.
            jsonData.put("PgId",selectedPaymtGateway.Id);
            jsonData.put("Amount", rechargeAmount);
            jsonData.put("AppId", MainActivity.decryptedAppID);
            jsonData.put("AppVersion", appVersion);
            jsonData.put("AuthorizationHeader", authHeader);
            jsonData.put("ConnectionNo", kNumber);
            jsonData.put("FirstName", firstName);
            jsonData.put("LastName", lastName);
            jsonData.put("Email", userEmail);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestThread = new Thread() {
            public void run() {

                try {
                    try {
                        // POSTs the JSON body to the server URL plus "/BillTransaction", passing
                        // the encoded credentials.
                        connection = (HttpURLConnection) Common.makeRequest("POST", (MainActivity.decryptedServerUrl + "/BillTransaction"), MainActivity.base64EncodedCredentials , "application/json", jsonData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream inputStream;
                    // For a non-200 status the error stream is read, so a server error body still
                    // reaches the Runnable with its ReturnCode. If there is no error body,
                    // getErrorStream returns null, the reader throws into the catch, and
                    // responseBody stays empty.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line = "";
                    // Lines are joined without separators, which leaves a JSON body intact.
                    while ((line = reader.readLine()) != null) {
                        responseBody += line;
                    }
                    reader.close();

                    if (inputStream != null) {
                        inputStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Runnable is chosen by the static SelectedPaymtGateway as it stands now, not
                // by the gateway passed in. It is posted whether the request succeeded or failed,
                // so the matching Runnable still dismisses the dialog.
                if (SelectedPaymtGateway == PaymentGatewayType.BillDesk) {
                    uiHandler.post(billDeskResponseRunnable);
                } else if (SelectedPaymtGateway == PaymentGatewayType.PayU) {
                    uiHandler.post(payuResponseRunnable);
                } else if (SelectedPaymtGateway == PaymentGatewayType.TechProcess) {
                    uiHandler.post(techProcessResponseRunnable);
                } else if (SelectedPaymtGateway == PaymentGatewayType.CCAvenue) {
                    uiHandler.post(ccAvenueResponseRunnable);
                }
            }
        };
        requestThread.start();
    }

    /**
     * PayU SDK objects built by payuResponseRunnable and passed to PayUBaseActivity as extras.
     */
    private PayuConfig payuConfig;
    private PaymentParams mPaymentParams;
    PayuHashes payuHashes;

    /**
     * Fixed id 1 is the id that onCheckedChanged maps to Citrus.
     */
    private RadioButton AddCitrusRadioButton( String gatewayLabel) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(1);
        radioButton.setText(gatewayLabel);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return  radioButton ;
    }

    /**
     * Fixed id 2 is the id that onCheckedChanged maps to PayU.
     */
    private RadioButton AddPayUMoneyRadioButton( String gatewayLabel) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(2);
        radioButton.setText(gatewayLabel);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return  radioButton ;
    }

    /**
     * Fixed id 3 is the id that onCheckedChanged maps to BillDesk.
     */
    private RadioButton AddBillDeskRadioButton( String gatewayLabel) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(3);
        radioButton.setText(gatewayLabel);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return  radioButton ;
    }

    /**
     * Returns the static arguments Bundle saved by the most recent setBundle; it may be null.
     */
    public static Bundle getBundle() {
        return savedBundle;
    }

    /**
     * Lookup names in paymentGateways, used by the pay click and the PayU and CCAvenue Runnables.
     */
    String citrusGatewayName = "Citrus";
    String payuGatewayName = "PayU";
    String billDeskGatewayName = "BillDesk";
    String techProcessGatewayName = "TechProcess";
    String ccAvenueGatewayName = "CCAvenue";
    String atomGatewayName = "Atom";
    /**
     * Static SDK instance, replaced on each BillDesk launch.
     */
    public static PaymentOptions st_PaymentOptions ;
    /**
     * Written only by the RadioGroup listener and read by the pay click and the request thread. It
     * is static, so it outlives the fragment instance.
     */
    public static PaymentGatewayType SelectedPaymtGateway;

    /**
     * Adds a button for each map entry, with an id from
     * PaymentGatewayType.valueOf(name).getValue(); a name that is not a constant throws, is
     * logged, and that entry is skipped. Checks the first button, whose order follows the map's
     * iteration order. With exactly one entry it presses pay at once; otherwise it shows the
     * options. A null or empty map shows an alert instead.
     */
    private void ShowAvailablePaymentType(String pgDetails) {
        if(paymentGateways!=null && paymentGateways.keySet() !=null && paymentGateways.keySet().size()>0) {
            for (String gatewayName : paymentGateways.keySet()) {
                try {
                    PaymentGateway pgDetail = paymentGateways.get(gatewayName);
                    if (pgDetail != null)
                        gatewayRadioGroup.addView(addPaymentRadioButton(pgDetail.DisplayText, PaymentGatewayType.valueOf(gatewayName).getValue()));
                } catch (Exception e) {
                    Utility.LogException(activity, e);
                }
            }

            // Checking a button fires the checked-change listener, which sets
            // SelectedPaymtGateway; that is why onCreateView registers the listener before calling
            // this method.
            if (gatewayRadioGroup.getChildCount() > 0 && gatewayRadioGroup.getChildAt(0) != null) {
                ((RadioButton)gatewayRadioGroup.getChildAt(0)).setChecked(true);
            }

            // Counts map entries, not buttons added. A single entry skips the choice, and the pay
            // click relies on the check above having set SelectedPaymtGateway.
            if(paymentGateways.keySet().size() == 1) {
                payButton.performClick();
            } else {
                optionsScroll.setVisibility(View.VISIBLE);
            }
        } else {
            Shared.showAlertDialog(getActivity(), getStringWrapper(R.string.utilityDidntOpt));
        }
    }

    /**
     * The id is the enum's value, and onCheckedChanged recognises only ids 1 to 6.
     */
    private RadioButton addPaymentRadioButton( String gatewayText , int gatewayId) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(gatewayId);
        radioButton.setText(gatewayText);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return  radioButton ;
    }
    /**
     * Reads the Checkout returned for code 7281. Status code "0300" in its payment transaction
     * counts as success and records the transaction id, amount and bank selection code. Then, on
     * the UI thread, it either goes to OnPayamentSuccess or shows the failure popup.
     */
    private void TechProcessPaymentStatus(int requestCode, int resultCode, Intent data)  {
        if (requestCode == 7281) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d(logTag,"Result Code :-1");
                if (null != data) {
                    try {
                    ////Result is success
                    Checkout finalCheckoutData = (Checkout) data.getSerializableExtra("checkoutData");
                    //get Payment TxnStatus
                    if (finalCheckoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
                        // These chained getters throw if any level is null; the catch then leaves
                        // isTechProcessSuccess unchanged.
                        techProcessTxnId = finalCheckoutData.getMerchantResponsePayload().getMerchantTransactionIdentifier();
                        techProcessAmount = finalCheckoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount();
                        techProcessBankCode = finalCheckoutData.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode();
                        isTechProcessSuccess = true;
                        Log.i("Success Result ", "onActivityResult: SUCCESS");
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (resultCode == -2) {
                // Result code -2 carries optional error_code and error_description extras, which
                // are only logged.
                Log.d(logTag,"got an error");
                if (data.hasExtra("error_code") && data.hasExtra("error_description")) {
                    String errorCode = data.getStringExtra("error_code");
                    String errorDescription = data.getStringExtra("error_description");
                    Log.d(logTag + " Code=>",errorCode);
                    Log.d(logTag + " Desc=>", errorDescription );
                }
            } else if (resultCode == 0) {
                Log.d(logTag,"User pressed back button");
            }
        }
        // Runs whatever the result code was. runOnUiThread runs the Runnable at once when the
        // caller is already on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isTechProcessSuccess) {
                    OnPayamentSuccess(techProcessTxnId, techProcessAmount, techProcessBankCode);
                }else {
                    moveToPreviousFragmentForFailed(true);
                }
            }
        });

    }

    /**
     * Ends a failed attempt: a PaymentOptionsActivity host is finished, and any other host stays
     * as it is. With showPopUp, codeToRun is handed to Shared.showAlertDialog together with the
     * "Payment failed" message; without it, codeToRun runs immediately.
     */
    private void moveToPreviousFragmentForFailed(boolean showPopUp) {
        Runnable codeToRun = new Runnable() {

            @Override
            public void run() {
                if(activity instanceof PaymentOptionsActivity ) {
                    activity.finish();
                }
            }
        };
        if(showPopUp == true) {
            Shared.showAlertDialog(activity, "Payment failed", codeToRun);
        } else {
            codeToRun.run();
        }
    }

    /**
     * TechProcess success path. Builds PaymentParameters from the returned transaction id, amount
     * text and bank code plus the Bundle fields, then replaces the container with
     * PaymentStatusFragment. A non-numeric amount or selectedGatewayId throws during parsing.
     */
    private void OnPayamentSuccess(String txnId, String amount, String paymentModeCode) {

        // Updates the header with the fetching-token text and hides the options so another gateway
        // cannot be picked while the token is fetched.
        Shared.commonActivityHeaderEvent(activity,getStringWrapper(R.string.fetchingToken));
        PaymentParameters paymentParameters = new PaymentParameters();
        optionsScroll.setVisibility(View.GONE);
        tokenFetchStarted = true;
        // Maps the gateway's own mode code to the app's payment mode, which is then stored in the
        // parameters.
        paymentMode = common.getPaymentMode(paymentModeCode);
        paymentParameters.setPaymentMode(paymentMode);
        paymentParameters.setTransactionID(txnId);
        paymentParameters.setTransactionAmount(Double.parseDouble(amount));
        paymentParameters.setCurrencyDesc(currencyDesc);
        paymentParameters.setCurrencyMultiplier(currencyMultiplier);
        paymentParameters.setPgID(Integer.parseInt(selectedGatewayId));
        paymentParameters.setKNumber(kNumber);
        paymentParameters.setAppVersion(appVersion);
        paymentParameters.setConnectedDeviceName(connectedDeviceName);

        Fragment fragment = new PaymentStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss commits even after the activity has saved its state, which can
        // happen on return from an external payment activity; the replacement may then be lost if
        // the activity is restored.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * TechProcess result data, set by TechProcessPaymentStatus and read by its UI-thread Runnable.
     */
    Boolean isTechProcessSuccess = false;
    String techProcessTxnId = "";
    String techProcessAmount = "";
    String techProcessBankCode = "";

    /**
     * Routes results by request code: 100 for PayU (JSON in payu_response), 7281 for TechProcess,
     * 1000 for the BillDesk status string and 1002 for CCAvenue. A null Intent or an unknown code
     * ends without a popup. A known code with a non-OK result shows the failure popup. An
     * exception while handling an OK result sets hasActivityError and ends without a popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {

            if (requestCode != 7281 && requestCode != 1000 && requestCode != 1002 && requestCode != 100) {
                moveToPreviousFragmentForFailed(false);
            } else if (resultCode == Activity.RESULT_OK) {
                try {
                    PaymentParameters paymentParameters = new PaymentParameters();

                    if (requestCode == 100) {
                        Gson gSon = new Gson();
                        // A missing payu_response extra makes fromJson return null, so reading
                        // status throws into the catch below.
                        PayUResponse payUResponse = gSon.fromJson(data.getStringExtra("payu_response"), PayUResponse.class);

                        // The status is compared with "success" ignoring case; any other status
                        // shows the failure popup.
                        if(payUResponse.status.equalsIgnoreCase("success")) {
                            Shared.commonActivityHeaderEvent(activity,getStringWrapper(R.string.fetchingToken));
                            optionsScroll.setVisibility(View.GONE);
                            tokenFetchStarted = true;
                            paymentMode = common.getPaymentMode(payUResponse.mode);
                            paymentParameters.setPaymentMode(paymentMode);
                            paymentParameters.setStatus(payUResponse.status);

                            paymentParameters.setTransactionID(payUResponse.txnid);
                            // For PayU the amount comes from the gateway's reply; the other
                            // gateways use the requested rechargeAmount.
                            paymentParameters.setTransactionAmount(Double.parseDouble(payUResponse.amount));
                            paymentParameters.setCurrencyDesc(currencyDesc);
                            paymentParameters.setCurrencyMultiplier(currencyMultiplier);
                            paymentParameters.setPgID(Integer.parseInt(selectedGatewayId));
                            paymentParameters.setKNumber(kNumber);
                            paymentParameters.setAppVersion(appVersion);
                            paymentParameters.setConnectedDeviceName(connectedDeviceName);

                            Fragment fragment = new PaymentStatusFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
                            fragment.setArguments(bundle);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                        } else {
                            moveToPreviousFragmentForFailed(true);
                        }
                    }  else  if (requestCode == 7281) {
                            // TechProcessPaymentStatus checks the request code again and reports
                            // success or failure itself.
                            TechProcessPaymentStatus(requestCode,resultCode,data);
                    } else if(requestCode == 1000)
                    {
                        String status=data.getStringExtra("INTENT_BILLDESK_STATUS_RESPONSE");
                        ProcessBillDeskResponse(status);
                    }  else if(requestCode == 1002){
                        // The payment_mode extra is passed as TxStatus, which
                        // ProcessCCAvenueResponse maps as the payment mode.
                        ProcessCCAvenueResponse(data.getStringExtra("INTENT_CCAVENUE_STATUS_RESPONSE"), data.getStringExtra("order_id"), data.getStringExtra("payment_mode"));
                    }

                } catch (Exception ex) {
                    hasActivityError = true;
                    moveToPreviousFragmentForFailed(false);
                    // The caught exception's message is logged under the "onActivityResult: " tag.
                    Log.d("onActivityResult: " ,ex.getMessage().toString());

                }
            }  else {
                moveToPreviousFragmentForFailed(true);
            }

        }  else {
            moveToPreviousFragmentForFailed(false);

        }
    }

    /**
     * Atom success path, public so other code can call it. Only the exact text "Success" builds
     * PaymentParameters, with CardType mapped as the mode and the requested rechargeAmount as the
     * amount; any other status shows the failure popup. A null Status throws NullPointerException.
     */
    public void ProcessAtomPaymentResponse(String Status, String TxId, String CardType ){
        if(Status.equals("Success")) {
            Shared.commonActivityHeaderEvent(activity,getStringWrapper(R.string.fetchingToken));
            optionsScroll.setVisibility(View.GONE);
            tokenFetchStarted = true;
            PaymentParameters paymentParameters = new PaymentParameters();
            paymentParameters.setPaymentMode(common.getPaymentMode(CardType));
            paymentParameters.setCurrencyMultiplier(currencyMultiplier);
            paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
            paymentParameters.setCurrencyDesc(currencyDesc);
            paymentParameters.setTransactionID(TxId);
            paymentParameters.setPgID(Integer.parseInt(selectedGatewayId));
            paymentParameters.setKNumber(kNumber);
            paymentParameters.setAppVersion(appVersion);
            paymentParameters.setConnectedDeviceName(connectedDeviceName);

            Fragment fragment = new PaymentStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    /**
     * Success needs more than 14 fields, with field 14 equal to "0300" ignoring case. The amount
     * comes from rechargeAmount, not from the message. For example, a message that splits into 20
     * parts with "0300" at index 14 succeeds, while one that splits into 10 parts fails. Null, too
     * few parts or any other status shows the failure popup.
     */
    public void ProcessBillDeskResponse(String Status ){
        // Pipe-separated response: index 1 is the transaction id, 7 the transaction type, 14 the status code
        if (Status == null) {
            moveToPreviousFragmentForFailed(true);
            return;
        }
        // pos is -1 only when the message has no '|', in which case split returns a single part
        // and the length check fails anyway.
        int pos = Status.lastIndexOf('|');
        // split drops trailing empty strings, so a message ending in empty fields can give fewer
        // parts than its separators suggest.
        String[] txnDetailsArr = Status.split("\\|");
        if ( pos != -1 && txnDetailsArr.length > 14 && txnDetailsArr[14].equalsIgnoreCase("0300") ){
            Shared.commonActivityHeaderEvent(activity,getStringWrapper(R.string.fetchingToken));
            optionsScroll.setVisibility(View.GONE);
            tokenFetchStarted = true;
            PaymentParameters paymentParameters = new PaymentParameters();
            // Index 7 is the transaction type, the way the payment was made
            paymentMode = common.getPaymentMode(txnDetailsArr[7]);
            paymentParameters.setPaymentMode(paymentMode);
            paymentParameters.setCurrencyMultiplier(currencyMultiplier);
            paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
            paymentParameters.setCurrencyDesc(currencyDesc);
            paymentParameters.setTransactionID(txnDetailsArr[1]);
            paymentParameters.setPgID(Integer.parseInt(selectedGatewayId));
            paymentParameters.setKNumber(kNumber);
            paymentParameters.setAppVersion(appVersion);
            paymentParameters.setConnectedDeviceName(connectedDeviceName);

            Fragment fragment = new PaymentStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    /**
     * Only the exact text "Success" counts. A null Status throws, and called from onActivityResult
     * that lands in its catch, so the attempt ends without a popup.
     */
    public void ProcessCCAvenueResponse(String Status, String TxId, String TxStatus ){
        if(Status.equals("Success")) {
            Shared.commonActivityHeaderEvent(activity,getStringWrapper(R.string.fetchingToken));
            optionsScroll.setVisibility(View.GONE);
            tokenFetchStarted = true;
            PaymentParameters paymentParameters = new PaymentParameters();

            paymentParameters.setPaymentMode(common.getPaymentMode(TxStatus));
            paymentParameters.setCurrencyMultiplier(currencyMultiplier);
            paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
            paymentParameters.setCurrencyDesc(currencyDesc);
            paymentParameters.setTransactionID(TxId);
            paymentParameters.setPgID(Integer.parseInt(selectedGatewayId));
            paymentParameters.setKNumber(kNumber);
            paymentParameters.setAppVersion(appVersion);
            paymentParameters.setConnectedDeviceName(connectedDeviceName);

            Fragment fragment = new PaymentStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    /**
     * Reads strings through the static activity rather than the fragment, so it works while the
     * fragment is detached as long as onCreateView has set activity, and throws before then.
     */
    public String getStringWrapper(int resourceId) {
        return activity.getString(resourceId);
    }

    /**
     * Captures the host activity, inflates the layout with the options hidden, loads settings,
     * copies the arguments into fields and prepares a non-cancelable progress dialog. If the
     * arguments carry BILLDESK_PAYMENT_RESPONSE, only that response is processed. Otherwise it
     * themes the pay button, wires the pay click and the gateway selection, and then lists the
     * gateways.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Reassigns the shared static activity on every view creation.
        activity = (AppCompatActivity) getActivity();

        View view= inflater.inflate(R.layout.fragment_payment_options, container, false);

        gatewayRadioGroup = (RadioGroup) view.findViewById(R.id.rdgPgType);
        payButton = (Button) view.findViewById(R.id.btnPay);
        optionsScroll = (ScrollView) view.findViewById(R.id.paymetOptionsScroll);
        optionsScroll.setVisibility(View.GONE);
        settingsTable = DBHelper.GetSettingsModel();

        // The theme is a string that Integer.valueOf parses below; a non-numeric value throws from
        // onCreateView in the non-BillDesk branch.
        String appTheme =  settingsTable.getTheme();
        Bundle bundle = getArguments();
        setBundle(bundle);

        common = new Common();
        try{
            common.mProgressDlg = new ProgressDialog(activity);
            common.mProgressDlg.setCancelable(false);
        }catch (Exception e)
        {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }

        // The BillDesk response path skips the button theming, the listeners and the gateway list,
        // so the options view stays hidden.
        if (bundle != null && bundle.getString("BILLDESK_PAYMENT_RESPONSE") != null ){
            String BILLDESK_PAYMENT_RESPONSE = bundle.getString("BILLDESK_PAYMENT_RESPONSE");
            ProcessBillDeskResponse(BILLDESK_PAYMENT_RESPONSE);
        } else {

            // Default background, replaced for theme values 0 to 8; any other value keeps it.
            payButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            if(Integer.valueOf(appTheme) == 0)
                payButton.setBackgroundColor(Color.parseColor("#68184D"));
            else if(Integer.valueOf(appTheme) == 1)
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            else if(Integer.valueOf(appTheme) == 2)
                payButton.setBackgroundColor(Color.parseColor("#E07618"));
            else if(Integer.valueOf(appTheme) == 3)
                payButton.setBackgroundColor(Color.parseColor("#517087"));
            else if(Integer.valueOf(appTheme) == 4)
                payButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            else if(Integer.valueOf(appTheme) == 5)
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            else if(Integer.valueOf(appTheme) == 6)
                payButton.setBackgroundColor(Color.parseColor("#D10429"));
            else if(Integer.valueOf(appTheme) == 7)
                payButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            else if(Integer.valueOf(appTheme) == 8)
                payButton.setBackgroundColor(Color.parseColor("#5D6C46"));

            // Each branch passes the map entry stored under that gateway's name. With no gateway
            // selected, the click does nothing.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(SelectedPaymtGateway == PaymentGatewayType.Citrus) {
                        InitiateCitrusProcess();
                    } else if(SelectedPaymtGateway == PaymentGatewayType.BillDesk){
                        GetTransIDandHash(paymentGateways.get(billDeskGatewayName));
                    } else if(SelectedPaymtGateway == PaymentGatewayType.PayU) {
                        GetTransIDandHash(paymentGateways.get(payuGatewayName));
                    } else if(SelectedPaymtGateway == PaymentGatewayType.TechProcess) {
                        GetTransIDandHash(paymentGateways.get(techProcessGatewayName));
                    } else if(SelectedPaymtGateway == PaymentGatewayType.CCAvenue){
                        GetTransIDandHash(paymentGateways.get(ccAvenueGatewayName));
                    } else if(SelectedPaymtGateway == PaymentGatewayType.Atom){
                        GetTransIDandHash(paymentGateways.get(atomGatewayName));
                    }
                }
            });

            gatewayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The checked id comes from addPaymentRadioButton; ids outside 1 to 6 leave
                    // the previous selection unchanged.
                    View radioButton = gatewayRadioGroup.findViewById(i);
                    switch (radioButton.getId()){
                        case 1: SelectedPaymtGateway = PaymentGatewayType.Citrus; break;
                        case 2: SelectedPaymtGateway = PaymentGatewayType.PayU; break;
                        case 3: SelectedPaymtGateway = PaymentGatewayType.BillDesk; break;
                        case 4: SelectedPaymtGateway = PaymentGatewayType.TechProcess; break;
                        case 5: SelectedPaymtGateway = PaymentGatewayType.CCAvenue; break;
                        case 6: SelectedPaymtGateway = PaymentGatewayType.Atom; break;
                        default: break;

                    }
                }
            });

            // Builds the list from paymentGateways, so setPaymentGatewayDisctionary has to be
            // called before onCreateView.
            ShowAvailablePaymentType(pgDetails);

        }

        return view;
    }
    /**
     * Saves the Bundle statically for getBundle and then copies its values into fields.
     */
    public void setBundle(Bundle bundle){
        savedBundle = bundle;
        setBundleValue(savedBundle);
    }
    /**
     * A null Bundle leaves all fields as they were; a non-null Bundle overwrites each one, with
     * null for any missing key.
     */
    public void setBundleValue(Bundle bundle){
        if(bundle !=null) {
            pgDetails = bundle.getString("decryptedPGDetails");
            kNumber =  bundle.getString("decryptedKNo");
            userEmail =  bundle.getString("userEmailID");
            userMobile =  bundle.getString("decryptedMobileNo");
            rechargeAmount = bundle.getString("rechargeAmount");
            appVersion = bundle.getString("appVersion");
            currencyMultiplier = bundle.getString("currencyMultiplier");
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            currencyDesc = bundle.getString("currencyDesc");
            userName = bundle.getString("userName");
            connectedDeviceName  =  bundle.getString("connectedDeviceName");
        }
    }
    /**
     * Stores the map reference itself, so later changes the caller makes to the map are visible
     * here.
     */
    public void setPaymentGatewayDisctionary(Map<String,PaymentGateway> pgDictionary ) {
        paymentGateways = pgDictionary;
    }
}
