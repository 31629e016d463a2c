/*
 * Sends one vend request for a payment and turns the reply into on-screen values and a stored
 * recharge record. onCreateView hides every result view, and on its first call it invokes
 * fetchTokens. fetchTokens builds the JSON request, shows the progress dialog and starts a worker
 * thread. The worker POSTs to the GetNewVendCode endpoint, appends the reply text to responseBody,
 * and then posts responseRunnable to mainHandler. The runnable parses responseBody, fills the
 * views, saves rechargeInfo through DBHelper, and for a paired meter also hands the record to
 * common.makeConnection. The worker and the runnable share responseBody, requestJson and
 * connection, and the runnable reads them only after the worker has finished with them.
 */
package com.gartenix.liberty.online.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.PaymentGateway.PaymentParameters;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the outcome of one online vend request: posts the payment to the server, then fills the
 * status views and stores a recharge record from the reply. The request is sent once, from the
 * first onCreateView of this instance; a re-created view does not send it again.
 */
public class PaymentStatusFragment extends Fragment {

    /**
     * Created in onCreate, and holds the progress dialog that fetchTokens shows and
     * responseRunnable dismisses.
     */
    Common common;
    /**
     * Kept as text and parsed with Integer.valueOf wherever it is used, both to scale the amount
     * sent and to divide the amounts received.
     */
    String currencyMultiplier = "";
    String transactionAmount;
    String currencyDesc = "";
    /**
     * A value of 2 selects two-decimal formatting; any other value gives three decimals.
     */
    int decimalDigits = 0;

    /**
     * Static, so every instance shares it; the no-argument constructor binds it to the looper of
     * the thread that initialises the class.
     */
    static final Handler mainHandler = new Handler();

    /**
     * onCreateView reads a serialized PaymentParameters under this key, so it must be in the
     * arguments before the view is created.
     */
    private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";
    /**
     * Reset to empty by fetchTokens and appended by the worker thread. If it is still empty when
     * the runnable runs, the reply had no text, and the no-response message is shown.
     */
    String responseBody = "";
    /**
     * Static, so it refers to the most recently started request thread across all instances.
     */
    static Thread requestThread;
    boolean vendRequested = false;

    String dataString = "";
    PaymentParameters paymentParameters;
    /**
     * requestJson first holds the outgoing request body, then responseRunnable replaces it with
     * the parsed reply.
     */
    JSONObject paymentDetailsJson, requestJson;
    /**
     * Assigned on the worker thread and disconnected at the end of responseRunnable.
     */
    HttpURLConnection connection;

    View rootView;
    TextView connectedDeviceView, tokenView, transactionIdView, rechargeAmountView, meterCreditAmountView, freeVendAmountView,
            debtDeductionView, customerMessageView, systemMessageView, transactionAmountLabel, transactionIdLabel, meterCreditAmountLabel,
            freeVendAmountLabel, debtDeductionLabel, orderIdLabel, orderIdView, errorMessageView;
    /**
     * These start as empty strings so the equals checks in the runnable work when the reply lacks
     * a field. bluetoothDeviceAddress is replaced only when pairConnectInfo is not null.
     */
    String systemMessage = "", formattedToken = "", serverTransactionNo = "", customerMessage = "", rawToken = "", bluetoothDeviceAddress = "";
    String transactionId = "";
    /**
     * Loaded once in onCreate; whether it yields a device address decides if the token is sent to
     * a meter or only stored.
     */
    IxriniaPairConnectInfoTable pairConnectInfo;
    /**
     * One record per fragment instance, filled and saved in the success path or the failure path.
     */
    IxriniaRechargeInfoTable rechargeInfo;
    /**
     * The reply carries these in minor units; they are divided by the currency multiplier for
     * display.
     */
    float meterCreditAmount = 0, freeVendAmount = 0, debtDeductionAmount = 0;
    JSONObject dataJson;

    public PaymentStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Runs in two phases. The first fills the amount view and parses responseBody. If that parse
     * throws a JSONException, requestJson stays the empty object created at the start of the
     * phase, so ReturnCode reads as "" and the failure branch runs. Any other exception in the
     * first phase ends the runnable at once.
     */
    final Runnable responseRunnable = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {

            try {
                try {

                    currencyMultiplier = paymentParameters.getCurrencyMultiplier();
                    transactionAmount = paymentParameters.getTransactionAmount().toString();
                    currencyDesc = paymentParameters.getCurrencyDesc();
                    transactionId = paymentParameters.getTransactionID();
                    // The digit count returned here picks two- or three-decimal formatting for
                    // every amount below.
                    decimalDigits = common.digitsAfterDecimal(currencyMultiplier);

                    requestJson = new JSONObject();
                    orderIdLabel.setVisibility(View.VISIBLE);
                    transactionAmountLabel.setVisibility(View.VISIBLE);
                    rechargeAmountView.setVisibility(View.VISIBLE);
                    // For example, a transaction amount of 12.5 shows as "12.50" when
                    // decimalDigits is 2, and as "12.500" otherwise.
                    if (decimalDigits == 2) rechargeAmountView.setText(String.format("%1.2f", Float.valueOf(transactionAmount)));
                    else rechargeAmountView.setText(String.format("%1.3f", Float.valueOf(transactionAmount)));

                    transactionAmountLabel.setText(MessageFormat.format("Transaction Amount ({0}): ", currencyDesc));
                    // The dialog closes before the reply is parsed, so a reply that is not valid
                    // JSON still leaves the screen usable.
                    common.mProgressDlg.dismiss();
                    requestJson = new JSONObject(responseBody);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {

                try {
                    // If this returns true, the runnable ends at once. No view or record is
                    // updated, and the closing block that shows the token and disconnects does not
                    // run.
                    if (Shared.checkMigrationStatus(requestJson.optString("ReturnCode"), common, getContext()))
                        return;
                    // ReturnCode "0" is the success path; "133" and "8" lead to deregistration;
                    // anything else, including a missing code, is treated as a failure.
                    if (requestJson.optString("ReturnCode").equals("0")) {
                        transactionIdLabel.setVisibility(View.VISIBLE);
                        meterCreditAmountLabel.setVisibility(View.VISIBLE);
                        meterCreditAmountLabel.setText(MessageFormat.format("Meter Credit Amount ({0}): ", currencyDesc));
                        freeVendAmountLabel.setVisibility(View.VISIBLE);
                        freeVendAmountLabel.setText(MessageFormat.format("Free Vend Amount ({0}): ", currencyDesc));
                        debtDeductionLabel.setVisibility(View.VISIBLE);
                        debtDeductionLabel.setText(MessageFormat.format("Debt Deduction ({0}): ", currencyDesc));

                        // Data is a JSON object held as a string inside the reply, so it is parsed
                        // a second time.
                        dataString = requestJson.optString("Data");
                        dataJson = new JSONObject(dataString);
                        serverTransactionNo = dataJson.optString("EncServerTransNo");
                        transactionIdView.setVisibility(View.VISIBLE);
                        transactionIdView.setText(serverTransactionNo);

                        // A missing field reads as "", and Float.valueOf then throws. The catch
                        // below skips the rest of this branch, including saving the record.
                        meterCreditAmount = Float.valueOf(dataJson.optString("MeterCreditAmount"));
                        meterCreditAmountView.setVisibility(View.VISIBLE);
                        freeVendAmount = Float.valueOf(dataJson.optString("FreeVendAmount"));
                        freeVendAmountView.setVisibility(View.VISIBLE);
                        debtDeductionAmount = Float.valueOf(dataJson.optString("DebtDeduction"));
                        debtDeductionView.setVisibility(View.VISIBLE);

                        if (decimalDigits == 2) {
                            // Float divided by int uses float division: MeterCreditAmount "1275"
                            // with multiplier "100" gives 12.75, shown as "12.75".
                            meterCreditAmountView.setText(String.format("%1.2f", ((meterCreditAmount) / Integer.valueOf(currencyMultiplier))));
                            freeVendAmountView.setText(String.format("%1.2f", ((freeVendAmount) / Integer.valueOf(currencyMultiplier))));
                            debtDeductionView.setText(String.format("%1.2f", ((debtDeductionAmount) / Integer.valueOf(currencyMultiplier))));
                        } else {
                            meterCreditAmountView.setText(String.format("%1.3f", ((meterCreditAmount) / Integer.valueOf(currencyMultiplier))));
                            freeVendAmountView.setText(String.format("%1.3f", ((freeVendAmount) / Integer.valueOf(currencyMultiplier))));
                            debtDeductionView.setText(String.format("%1.3f", ((debtDeductionAmount) / Integer.valueOf(currencyMultiplier))));
                        }

                        customerMessage = dataJson.optString("CustomerMessage");
                        customerMessageView.setVisibility(View.VISIBLE);
                        customerMessageView.setText(customerMessage);
                        systemMessage = dataJson.optString("SystemMessage");
                        systemMessageView.setVisibility(View.VISIBLE);
                        systemMessageView.setText(systemMessage);
                        orderIdView.setText(transactionId);
                        orderIdView.setVisibility(View.VISIBLE);
                        rawToken = dataJson.optString("Token");
                        // Only the formatted form is stored and shown; rawToken is kept just as
                        // the input to FormatTokenStr.
                        formattedToken = Common.FormatTokenStr(rawToken);

                        if (pairConnectInfo != null) {
                            bluetoothDeviceAddress = pairConnectInfo.getBluetoothDeviceAddress();
                        }
                        String meterNo = dataJson.optString("MeterNo");

                        // With no paired device, the record is saved only when a token arrived,
                        // and the user is told it is kept offline. With a device, the record is
                        // always saved and then sent.
                        if (bluetoothDeviceAddress.equals("")) {

                            if (!formattedToken.equals("")) {
                                common.toastMessage(getString(R.string.tokenSavedInOffline), getActivity());
                                rechargeInfo.setToken(formattedToken);
                                rechargeInfo.setStatus("Pending");
                                rechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());
                                if (decimalDigits == 2) {
                                    rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                                }
                                else {
                                    rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));
                                }
                                rechargeInfo.setModeOfSendingToken("Online");
                                rechargeInfo.setMeterSerialNumber(meterNo);
                                rechargeInfo.setTransactionId(transactionId);
                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                            }

                        }
                        else {

                            rechargeInfo.setMeterSerialNumber(meterNo);
                            rechargeInfo.setToken(formattedToken);
                            rechargeInfo.setStatus("Pending");
                            rechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());
                            if (decimalDigits == 2) {
                                rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                            }
                            else {
                                rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));
                            }
                            rechargeInfo.setModeOfSendingToken("Online");
                            rechargeInfo.setTransactionId(transactionId);
                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);

                            // The record is saved before the connection attempt starts, with
                            // status Pending. The mode argument is passed through as is.
                            common.makeConnection(rechargeInfo, null,
                                    bluetoothDeviceAddress, getActivity(), 4, getString(R.string.sendToken));
                        }

                    } else if (requestJson.optString("ReturnCode").equals("133") || requestJson.optString("ReturnCode").equals("8")) {
                        // Codes 133 and 8 save no record; the user is told and sent to
                        // registration through MainActivity.
                        common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                        MainActivity.getInstance().callUserRegistrationOnDeregister();
                    } else {

                        // An empty body means the worker read nothing, including when the request
                        // itself failed before any reading.
                        if (responseBody.equals("")) {
                            errorMessageView.setVisibility(View.VISIBLE);
                            String message = getString(R.string.noRespFromService, getString(R.string.helpdesk_name));
                            errorMessageView.setText(message);
                            rechargeInfo.setStatus(message);
                        } else {
                            // Each message is formatted twice: getString fills in the helpdesk
                            // name, then MessageFormat adds the meaning of the lowercased
                            // ReturnCode. The same text is shown and stored as the record's
                            // status.
                            if (requestJson.optString("RefundStatus").equals("1")) {
                                errorMessageView.setVisibility(View.VISIBLE);
                                String message = getString(R.string.refundGenerated, getString(R.string.helpdesk_name));
                                String refundGenMsg = MessageFormat.format(message, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity()));
                                errorMessageView.setText(refundGenMsg);
                                rechargeInfo.setStatus(MessageFormat.format(message, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));
                            } else {
                                errorMessageView.setVisibility(View.VISIBLE);
                                String message = getString(R.string.refundNotGenerated, getString(R.string.helpdesk_name));
                                String refundNotGenMsg = MessageFormat.format(message, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity()));
                                errorMessageView.setText(refundNotGenMsg);
                                rechargeInfo.setStatus(MessageFormat.format(message, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));
                            }
                        }

                        // A failed vend stores placeholder token text and stamps the sent time
                        // rather than the receive time.
                        rechargeInfo.setToken(getString(R.string.tokenNotGenerated));
                        rechargeInfo.setTokenSentDateTime(Common.getDBDateString());
                        if (decimalDigits == 2) {
                            rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                        }
                        else {
                            rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));
                        }
                        rechargeInfo.setTransactionId(transactionId);
                        rechargeInfo.setModeOfSendingToken("Online");
                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after every branch except the migration return. On failure, formattedToken
                // is still empty, so the token view shows nothing. Its own try keeps a failed
                // disconnect from affecting the record already saved.
                try {
                    orderIdView.setText(transactionId);
                    orderIdView.setVisibility(View.VISIBLE);
                    tokenView.setVisibility(View.VISIBLE);
                    tokenView.setText(formattedToken);
                    connection.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Expects paymentParameters and the views to be set, as onCreateView does before calling it.
     * It returns as soon as the thread starts, and the result arrives later through
     * responseRunnable.
     */
    public void fetchTokens() {

        try {
            common.mProgressDlg.setMessage(getString(R.string.fetchTokens));
            common.mProgressDlg.show();
            // Cleared so the worker appends to an empty body rather than to an earlier reply.
            responseBody = "";
            connectedDeviceView.setText(paymentParameters.getConnectedDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transactionId = paymentParameters.getTransactionID();

            paymentDetailsJson = new JSONObject();
            paymentDetailsJson.put("PaymentMode", paymentParameters.getPaymentMode());
            // The amount is scaled to minor units and then rounded: 12.75 with multiplier 100 is
            // sent as 1275.
            paymentDetailsJson.put("Amount", Math.round(paymentParameters.getTransactionAmount().doubleValue() * Integer.valueOf(paymentParameters.getCurrencyMultiplier()))); // Amount Multiplied with Currency Multiplier
            // The order's transaction id is sent in this field and is also stored on the recharge
            // record.
            paymentDetailsJson.put("ChequeDDNo", transactionId);

            requestJson = new JSONObject();
            requestJson.put("ConnectionNo", paymentParameters.getKNumber());
            requestJson.put("PaymentDetails", paymentDetailsJson);
            requestJson.put("RequestID", 1);
            requestJson.put("OperationType", 1);
            requestJson.put("DeviceType", "1");
            requestJson.put("AppId", MainActivity.decryptedAppID);
            requestJson.put("PgId", paymentParameters.getPgID());
            requestJson.put("AppVersion", paymentParameters.getAppVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestThread = new Thread() {

            @Override
            public void run() {

                try {
                    try {
                        connection = (HttpURLConnection) Common.makeRequest("POST", MainActivity.decryptedServerUrl + "/GetNewVendCode",
                                MainActivity.base64EncodedCredentials, "application/json", requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    InputStream inputStream;

                    // For a non-200 status the error stream is read, so the server's error body
                    // still reaches the runnable for its ReturnCode and RefundStatus.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators; for JSON this leaves the parsed result unchanged.
                    while ((line = br.readLine()) != null) {
                        responseBody += line;
                    }
                    br.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted outside the try, so the runnable runs even when the request fails and
                // then sees whatever responseBody holds.
                mainHandler.post(responseRunnable);
            }
        };
        requestThread.start();
    }

    /**
     * Prepares the state that the view and request code rely on: a Common holding the progress
     * dialog, the paired-device info, and an empty recharge record.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        common = new Common();
        pairConnectInfo = DBHelper.GetPairConnectInfoModel();

        rechargeInfo = new IxriniaRechargeInfoTable();
        common = new Common();

        try {
            common.mProgressDlg = new ProgressDialog(getActivity());
            // A non-cancelable dialog stays up until responseRunnable dismisses it, so the user
            // cannot leave it during the request.
            common.mProgressDlg.setCancelable(false);
        } catch (Exception e) {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Reads the arguments and looks up the views on every call, then hides every result view so
     * that only the parts the reply fills become visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        paymentParameters = (PaymentParameters) getArguments().getSerializable(ARG_PAYMENT_PARAMETERS);
        rootView = inflater.inflate(R.layout.fragment_payment_status, container, false);

        connectedDeviceView = rootView.findViewById(R.id.connectedDevice);
        tokenView = rootView.findViewById(R.id.token_textView);
        transactionIdView = rootView.findViewById(R.id.transactionID_textView);
        rechargeAmountView = rootView.findViewById(R.id.rechargeAmount_textView);
        meterCreditAmountView = rootView.findViewById(R.id.mcAmount);
        freeVendAmountView = rootView.findViewById(R.id.fvAmount);
        debtDeductionView = rootView.findViewById(R.id.debtDeduction);
        customerMessageView = rootView.findViewById(R.id.custMsg);
        systemMessageView = rootView.findViewById(R.id.sysMsg);
        transactionAmountLabel = rootView.findViewById(R.id.TAmount);
        transactionIdLabel = rootView.findViewById(R.id.TID);
        meterCreditAmountLabel = rootView.findViewById(R.id.MC_Amount);
        freeVendAmountLabel = rootView.findViewById(R.id.FV_Amount);
        debtDeductionLabel = rootView.findViewById(R.id.DD);
        orderIdLabel = rootView.findViewById(R.id.nameOrderId);
        orderIdView = rootView.findViewById(R.id.orderId);
        errorMessageView = rootView.findViewById(R.id.errorMsgtextView);

        tokenView.setVisibility(View.GONE);
        transactionIdView.setVisibility(View.GONE);
        rechargeAmountView.setVisibility(View.GONE);
        meterCreditAmountView.setVisibility(View.GONE);
        freeVendAmountView.setVisibility(View.GONE);
        debtDeductionView.setVisibility(View.GONE);
        customerMessageView.setVisibility(View.GONE);
        systemMessageView.setVisibility(View.GONE);
        transactionAmountLabel.setVisibility(View.GONE);
        transactionIdLabel.setVisibility(View.GONE);
        meterCreditAmountLabel.setVisibility(View.GONE);
        freeVendAmountLabel.setVisibility(View.GONE);
        debtDeductionLabel.setVisibility(View.GONE);
        orderIdLabel.setVisibility(View.GONE);
        orderIdView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);

        // Because the flag is an instance field, a view re-created on the same instance gets fresh
        // hidden views but sends no second request.
        if (!vendRequested) {
            vendRequested = true;
            fetchTokens();
        }

        return rootView;
    }


}
