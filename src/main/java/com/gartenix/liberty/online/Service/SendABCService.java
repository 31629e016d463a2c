/*
 * Runs as a started Android service that, on a repeating timer, reads a monthly code from a paired
 * Bluetooth meter, stores it, and posts stored codes to a backend. Each cycle in
 * abcServiceRepeatTask loads settings and customer data, sends the first unsent code over HTTP and
 * then calls ConnectAndGetABC, which opens an RFCOMM socket on a worker thread only when the
 * current month lacks a normal code or a DG code. connectedTask enters transparent mode and calls
 * getABC; its worker thread exchanges frames with the meter and posts finishedTask back through
 * mainHandler, which saves the code, sends it, and after a DG read chains into the normal read.
 * Backend replies return through mainHandler into responseTask, which marks a code as synced and
 * sends the next pending one. Worker threads and the main thread share this object's fields and
 * the static socket, adapter and device in Common, so the order of these steps matters.
 */
package com.gartenix.liberty.online.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.JSFProtocol;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started through onStartCommand and never bound, because onBind returns null; every run of the
 * cycle goes through retryHandler.
 */
public class SendABCService extends Service {
    /**
     * Handler() binds to the Looper of the thread that creates it; worker threads post
     * finishedTask and backend replies here, so those run on that thread one after another.
     */
    static final Handler mainHandler = new Handler();
    final String logPrefix = "ABC_SERVICE : ";
    /**
     * Month strings from Common.retriveMonthYearFromABCMonth for stored codes of type 0 (normal)
     * and type 1 (DG); ConnectAndGetABC rebuilds both, and they are compared with currentMonth to
     * skip reads already done this month.
     */
    ArrayList<String> normalMonths = new ArrayList<String>();
    ArrayList<String> dgMonths = new ArrayList<String>();
    /**
     * finalAbcCode is empty, the sentinel "No ABC generated for this month." or the byte-reversed
     * code read from the meter; zeroCodeRegex matches a string made only of zeros.
     */
    String responseBody = "", connectionNumber = "", appId = "", serverUrl = "", userMobileNumber = "", password = "", currentMonth = "", bluetoothAddress = "", authHeader, spareText = "", spareTextTwo = "", finalAbcCode = "", currentAbcToken = "", zeroCodeRegex = "^[0]+$", logMessage = "";
    /**
     * currentIndex is only ever set to 0, so it always points at the head of pendingCodes.
     */
    int currentIndex = 0, appVersion;
    JSONObject requestJson, responseJson;
    /**
     * normalCodeMode is set by getABC and read by finishedTask; enabledBluetoothByApp is true only
     * when this service switched the adapter on, and only then does the service switch it off
     * again.
     */
    boolean spareFlag = false, spareFlagTwo = false, enabledBluetoothByApp = false, normalCodeMode = true, autoSend = true, auxABCSupported = false;
    /**
     * Delay in milliseconds before the next cycle; the finally block of each cycle reads it.
     */
    long retryIntervalMs = Constants.serviceDelay;
    HttpURLConnection connection;
    IxriniaMeterReadingCodeTable meterReadingCode;
    Thread worker;
    IxriniaCustomerInfoTable customerInfo;
    IxriniaSettingsTable settings;
    IxriniaPairConnectInfoTable pairConnectInfo;
    Encryption encryption;
    /**
     * pendingCodes holds rows with status 0 (not yet synced); normalCodes and dgCodes hold rows of
     * code type 0 and 1 and back the duplicate check in finishedTask.
     */
    List<IxriniaMeterReadingCodeTable> pendingCodes, normalCodes, dgCodes;
    Common common;
    FileOperation fileOperation;
    FileNames fileNames = new FileNames();
    /**
     * Built by getABC from the ten characters at positions 4 to 14 of each accepted packet.
     */
    String accumulatedAbc = "";
    /**
     * Values of the customer's DG-support status: 0 means not yet probed, and getABC stores 1 or 2
     * after a DG read.
     */
    private final int NO_RESULT = 0;
    private final int SUPPORTED = 1;
    private final int NOT_SUPPORTED = 2;

    /**
     * Drives the repeating cycle; onStartCommand and onDestroy remove its pending callback so that
     * no more than one cycle stays queued.
     */
    Handler retryHandler = new Handler();

    /**
     * One service cycle. Whatever happens inside, the finally block posts this same Runnable again
     * after retryIntervalMs, so the loop continues until onDestroy removes it.
     */
    private Runnable abcServiceRepeatTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                settings = DBHelper.GetSettingsModel();
                common = new Common(SendABCService.this);

                // Set before the automatic time check, so the finally block reschedules with
                // this interval. If it is never set, the previous interval (at first
                // Constants.serviceDelay) is kept.
                retryIntervalMs = common.returnServiceTimer(settings.getAbcServiceTimer());

                // Without automatic time the cycle does nothing but reschedule; the month that
                // decides which code to read comes from the device clock.
                if(Common.isTimeAutomatic(SendABCService.this))
                {
                    encryption = new Encryption();
                    customerInfo = DBHelper.GetDBCostumerModel();
                    pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                    fileOperation = new FileOperation(SendABCService.this);

                    // In dev mode the interval from settings is replaced by 60000 ms, one minute,
                    // for the next reschedule.
                    if (Constants.IS_DEV_MODE) {
                        retryIntervalMs = 60000;

                        try {
                            logMessage = "ABC_SERVICE : " + "abcServiceTimer " + retryIntervalMs + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Credentials are decrypted only when a connection number is stored;
                    // ConnectAndGetABC still runs either way because it sits outside this block.
                    if (customerInfo.getConnectionNumber() != null) {
                        connectionNumber = encryption.decrypt(customerInfo.getConnectionNumber());
                        appId = encryption.decrypt(customerInfo.getAppId());
                        appVersion = Integer.parseInt(customerInfo.getAppVersion());
                        userMobileNumber = encryption.decrypt(customerInfo.getUserMobileNumber());
                        password = encryption.decrypt(customerInfo.getPassword());
                        serverUrl = encryption.decrypt(customerInfo.getServerURL());
                        // Builds an HTTP Basic header from "mobile:password" encoded as UTF-8
                        // bytes; NO_WRAP keeps the Base64 text free of line breaks so the header
                        // value stays on one line.
                        authHeader = "Basic " + Base64.encodeToString((userMobileNumber + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
                        // Only the head of this list is sent here; responseTask sends each
                        // following row after the previous one is accepted.
                        pendingCodes = DBHelper.GetMeterReadingCodeModelByStatus(0);
                        currentIndex = 0;

                        // An exception while sending, for example a null feature flag, is caught
                        // here so that ConnectAndGetABC still runs in this cycle.
                        if (!pendingCodes.isEmpty()) {
                            try {
                                IxriniaMeterReadingCodeTable meterCodeReading = pendingCodes.get(currentIndex);

                                if (common.isNetworkAvailable(SendABCService.this)) {
                                    String featureFlag = customerInfo.getFeatureFlag();
                                    // A feature flag of "0" turns off all backend sending; codes
                                    // are still stored locally with status 0.
                                    if (!featureFlag.equals("0")) {
                                        if (Constants.IS_DEV_MODE) {
                                            try {
                                                logMessage = "ABC_SERVICE :  Meter reading ABC token : " + meterCodeReading.getAbcToken() + " will be send to backend for customer K.NO. : " + customerInfo.getConnectionNumber() + " " + "\n";
                                                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        sendABCToBackEnd(meterCodeReading.getAbcToken(), true);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Runs on the thread that runs the cycle, which can include ConnectAndGetABC's
                    // 3 s sleep; the Bluetooth and meter work itself moves to worker threads.
                    ConnectAndGetABC();
                }
            } catch (Exception e) {
                // fileOperation is created only when time is automatic; if it is still null, this
                // log write throws and is swallowed by the inner catch.
                try {

                    logMessage = "ABC_SERVICE : " + "exception " + e.getMessage() + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();

            }finally
            {
                try {

                    logMessage = "ABC_SERVICE : " + "Again ABC service timer set " + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduling sits in finally so that an exception anywhere above doesn't end the
                // loop.
                retryHandler.postDelayed(this, retryIntervalMs);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients can't bind to it.
        return null;
    }

    /**
     * Handles one backend reply on the mainHandler thread. A body that doesn't parse leaves an
     * empty JSONObject, so ReturnCode reads as "" and nothing changes; only "0" marks the row for
     * currentAbcToken as synced with status 1.
     */
    final Runnable responseTask = new Runnable() {
        @Override
        public void run() {
            try {

                responseJson = new JSONObject();
                try {
                    responseJson = new JSONObject(responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (responseJson.optString("ReturnCode").equals("0")) {
                    meterReadingCode = DBHelper.GetMeterReadingCodeModelByABCCode(currentAbcToken);
                    meterReadingCode.setReason(getString(R.string.abcSync));
                    meterReadingCode.setStatus(1);
                    DBHelper.SaveMeterReadingCodeInfo(meterReadingCode);

                    // Only a reply for the token at the head of pendingCodes advances that chain.
                    boolean fromPending = pendingCodes != null && !pendingCodes.isEmpty() && currentAbcToken.equals(pendingCodes.get(currentIndex).getAbcToken());

                    try {

                        // Example: pending [A, B, C] and a reply for A removes A and sends B; the
                        // reply for B sends C; the reply for C empties the list and the chain
                        // stops. A reply for a token that finishedTask sent doesn't match the
                        // head, so it removes nothing.
                        if (fromPending) {
                            pendingCodes.remove(currentIndex);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (fromPending && pendingCodes.size() != 0) {
                        IxriniaMeterReadingCodeTable meterCodeReading = pendingCodes.get(currentIndex);

                        if (meterCodeReading != null) {
                            // autoSend was restored to this reply's own showMessage value just
                            // before this task ran, so the chain keeps the flag it started with.
                            sendABCToBackEnd(meterCodeReading.getAbcToken(), autoSend);
                        }
                    }
                }
                // The connection is disconnected whether or not the code was accepted; if the
                // request never opened one, connection is null and the exception is caught below.
                connection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the connect worker thread once the connect attempt ends, whether it succeeded or
     * failed, since entering transparent mode can block for up to about a minute. If
     * transparent mode cannot be entered, the socket and its streams are closed so the next cycle
     * reconnects.
     */
    final Runnable connectedTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If connect() failed, the socket isn't connected and only the adapter cleanup
                // below runs.
                if (Common.bluetoothSocket.isConnected()) {
                    // This call can block for up to about a minute; false means the meter didn't
                    // enter transparent mode.
                    boolean status = common.sendFreedomInTransparentMode();

                    if (status) {

                        // Clears a broken-pipe flag left by an earlier read before the new read
                        // starts.
                        MeterCommunication.brokenPipe = false;

                        try {
                            // Customers marked NOT_SUPPORTED, or with no customer row, get only
                            // the normal read. Status 0 or 1 first tries the DG read; for example,
                            // status 0 with no DG code this month runs getABC(false), which also
                            // records the DG probe result, and finishedTask then chains into the
                            // normal read.
                            if (customerInfo == null || customerInfo.getIsDGSupport() == NOT_SUPPORTED) {
                                if (!normalMonths.contains(currentMonth))
                                    getABC(true);
                            }
                            else {
                                if (!dgMonths.contains(currentMonth))
                                    getABC(false);
                                else if (!normalMonths.contains(currentMonth))
                                    getABC(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Streams and socket are closed so the next cycle opens a fresh
                        // connection.
                        try {
                            InputStream inputStream;
                            OutputStream outputStream;
                            inputStream = Common.bluetoothSocket.getInputStream();
                            outputStream = Common.bluetoothSocket.getOutputStream();

                            if (inputStream != null) inputStream.close();
                            if (outputStream != null) outputStream.close();
                            if (Common.bluetoothSocket != null) Common.bluetoothSocket.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (enabledBluetoothByApp) {
                    // The socket isn't connected, so Bluetooth goes back off only if this service
                    // switched it on.
                    Common.bluetoothAdapter.disable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the mainHandler thread after getABC's worker ends. On a broken pipe it closes the
     * socket and stores nothing; otherwise it ends the meter session, saves a new code and sends
     * it. The DG-to-normal chain at the end runs in both cases.
     */
    final Runnable finishedTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
                    InputStream mmInStream = null;
                    OutputStream mmOutStream = null;
                    try {
                        mmInStream = Common.bluetoothSocket.getInputStream();
                        mmOutStream = Common.bluetoothSocket.getOutputStream();
                        if (mmInStream != null) {
                            mmInStream.close();
                        }
                        if (mmOutStream != null) {
                            mmOutStream.close();
                        }
                        if (Common.bluetoothSocket != null) {
                            Common.bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // After a DG read the session stays open because the normal read follows on
                    // the same connection.
                    if (normalCodeMode)
                        common.disconnectFreedom();

                    // Bluetooth that the app switched on goes off after a normal read, or after a
                    // DG read when this month already has a normal code and no normal read
                    // follows.
                    if (enabledBluetoothByApp && (normalCodeMode || normalMonths.contains(currentMonth))) {
                        Common.bluetoothAdapter.disable();
                    }

                    // Neither an empty code (the read threw) nor the sentinel (incomplete or
                    // all-zero reply) is stored or sent.
                    if (!finalAbcCode.equals("") && !finalAbcCode.equals("No ABC generated for this month.")) {

                        meterReadingCode = new IxriniaMeterReadingCodeTable();

                        // normalCodes is only the list used for the duplicate check; in DG mode it
                        // is replaced by dgCodes first.
                        if (!normalCodeMode)
                            normalCodes = dgCodes;

                        // The meterReadingCode object is saved once, and only when no stored
                        // row already holds the new code.
                        boolean alreadyStored = false;
                        // The loop checks every row with no early exit; any match is enough to
                        // skip the insert.
                        for (int i = 0; i < normalCodes.size(); i++) {

                            if (normalCodes.get(i).getAbcToken().equals(finalAbcCode)) {
                                alreadyStored = true;
                            }
                        }

                        if (!alreadyStored) {
                            meterReadingCode.setAbcToken(finalAbcCode);
                            // A new row starts with status 0 and the abcNotSync reason, so a
                            // failed send below leaves it for the pending list of a later cycle;
                            // code type 0 marks a normal read and 1 a DG read.
                            meterReadingCode.setMonth(Common.abc_getDBDateString());
                            meterReadingCode.setReason(getString(R.string.abcNotSync));
                            meterReadingCode.setStatus(0);
                            if (normalCodeMode)
                                meterReadingCode.setCodeType(0);
                            else
                                meterReadingCode.setCodeType(1);

                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCode);
                        }

                        // Sends right away with showMessage false; the reply doesn't advance the
                        // pending chain because this token isn't the head of pendingCodes.
                        if (common.isNetworkAvailable(SendABCService.this)) {
                            String featureFlag = customerInfo.getFeatureFlag();
                            if (!featureFlag.equals("0")) {
                                if (!finalAbcCode.equals("") && !finalAbcCode.equals("No ABC generated for this month.")) {
                                    if (Constants.IS_DEV_MODE) {
                                        try {
                                            logMessage = "ABC_SERVICE :  " + "finalABCCode : " + finalAbcCode + " will send to backend server " + "\n";
                                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    final boolean showMessage = false;
                                    sendABCToBackEnd(finalAbcCode, showMessage);
                                }
                            }
                        }
                    }
                }

                // After a DG read, this chains into the normal read on the same connection, on a
                // worker thread since entering transparent mode can block for up to about a
                // minute. In normal mode the chain ends here.
                if (!normalCodeMode)
                    new Thread() {
                        public void run() {
                            callbackGetMainABC();
                        }
                    }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on its own thread after a DG read. A normal read follows only if this month has no
     * normal code and transparent mode is entered again; transparent mode is tried only when the
     * month check passes.
     */
    private void callbackGetMainABC() {
        try {
            if (!normalCodeMode && normalMonths != null && !normalMonths.contains(currentMonth) && common.sendFreedomInTransparentMode())
                getABC(true);
            else if (enabledBluetoothByApp)
                // No normal read follows the DG read, so Bluetooth the app switched on goes off here.
                Common.bluetoothAdapter.disable();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the month lists from the database and decides whether this cycle needs the meter.
     * Example: with a normal code for this month and DG status 0 (not yet probed) but no DG code,
     * the condition holds and a connection is made; with status NOT_SUPPORTED it would not.
     */
    public void ConnectAndGetABC() {
        normalMonths.clear();
        dgMonths.clear();

        normalCodes = DBHelper.GetMeterReadingCodeModelByCodeType(0);
        dgCodes = DBHelper.GetMeterReadingCodeModelByCodeType(1);

        for (int i = 0; i < normalCodes.size(); i++) {
            IxriniaMeterReadingCodeTable meterCodeReading = normalCodes.get(i);
            normalMonths.add(Common.retriveMonthYearFromABCMonth(meterCodeReading.getMonth()));
        }

        for (int i = 0; i < dgCodes.size(); i++) {
            IxriniaMeterReadingCodeTable meterCodeReading = dgCodes.get(i);
            dgMonths.add(Common.retriveMonthYearFromABCMonth(meterCodeReading.getMonth()));
        }

        // currentMonth is compared with the entries of both month lists, so
        // Common.getABCDBDateString and Common.retriveMonthYearFromABCMonth must produce matching
        // strings for a month to count as done.
        currentMonth = Common.getABCDBDateString();

        if (!normalMonths.contains(currentMonth) || ((customerInfo.getIsDGSupport() != NOT_SUPPORTED) && (!dgMonths.contains(currentMonth)))) {

            enabledBluetoothByApp = false;
            Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is off and the auto-Bluetooth setting isn't "On", it stays off and
            // the code goes on to try the connection anyway.
            if (Common.bluetoothAdapter != null && !Common.bluetoothAdapter.isEnabled()) {
                String autoBluetoothState = settings.getAutoBluetoothState();
                if (autoBluetoothState.equals("On")) {
                    enabledBluetoothByApp = true;
                    Common.bluetoothAdapter.enable();

                    try {
                        // BluetoothAdapter.enable() returns before the radio is on, so the 3000 ms
                        // pause gives it time before bonded devices are read and the socket is
                        // opened.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (Constants.IS_DEV_MODE) {
                try {
                    logMessage = "ABC_SERVICE :  " + "Get ABC token for month : " + currentMonth + " " + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without stored pairing info there is no device to connect to, so only the adapter
            // cleanup runs.
            if (pairConnectInfo != null) {
                bluetoothAddress = pairConnectInfo.getBluetoothDeviceAddress();
                // If no bonded device matches, Common.bluetoothDevice keeps whatever value it held
                // before.
                getBluetoothDeviceFromAddress();
                connectDevice();
            } else if (enabledBluetoothByApp) {
                if (Common.bluetoothAdapter != null)
                    Common.bluetoothAdapter.disable();
            }

        }
    }

    // Connect device & automatically fetching ABC
    public void connectDevice() {
        // connect() blocks, so it runs off the main thread. connectedTask runs even after a
        // failure so cleanup always happens.
        worker = new Thread() {
            public void run() {
                try {
                    // The socket is stored in the static Common.bluetoothSocket, which
                    // connectedTask, getABC and finishedTask all use afterwards.
                    Common.bluetoothSocket = Common.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    Common.bluetoothSocket.connect();

                } catch (IOException e) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            logMessage = "ABC_SERVICE :  " + "exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.d("BLUETOOTH_CLIENT", e.getMessage());
                } catch (Exception e) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            logMessage = "ABC_SERVICE :  " + "exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
                // Continue on this worker thread once the connection attempt is over
                connectedTask.run();
            }
        };
        worker.start(); // start the thread
    }

    // ABC command from meter
    public void getABC(boolean normalCodeMode) {
        this.normalCodeMode = normalCodeMode;
        finalAbcCode = "";
        auxABCSupported = false;
        accumulatedAbc = "";
        MeterCommunication.brokenPipe = false;
        MeterCommunication.queue = "";
        MeterCommunication.responseString = "";

        worker = new Thread() {
            public void run() {
                try {
                    MeterCommunication.clearBuffer();

                    String requestFrame;
                    String responseFrame;
                    // The request frame and the expected response frame differ between the normal
                    // and the DG read.
                    if (normalCodeMode) {
                        requestFrame = "E5FF40CD0D";
                        responseFrame = "C84";
                    }
                    else {
                        requestFrame = "E5FF80CD0D";
                        responseFrame = "C88";
                    }

                    int currentPacketCounterId = 0;
                    int numberOfPacketToBeReceived = -1;
                    CommunicationInfo communicationInfo = new CommunicationInfo();

                    // Up to three attempts; the check at the top ends the retries once the last
                    // packet processed was valid or every expected packet has been accepted.
                    for (int retryCount = 0; retryCount < 3; retryCount++) {

                        if (communicationInfo.isValidResponseReceived == true || numberOfPacketToBeReceived == currentPacketCounterId)
                            break;

                        // Each attempt starts a fresh packet count, CRC seed and code buffer, so
                        // packets from a failed attempt are not carried over.
                        accumulatedAbc = "";
                        currentPacketCounterId = 0;
                        int crcCheckSum = 0;
                        boolean isFirstReponseReceived = true;

                        MeterCommunication.sendMessage(Common.bluetoothSocket,requestFrame, Constants.SEND_COMMAND_AFTER_DELAY);

                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfo = new PacketInfo[1];
                        packetInfo[0] = new PacketInfo();
                        packetInfo[0].dataFrame = responseFrame;

                        do {
                            communicationInfo = processMeterData.getValidResponse(packetInfo, false);

                            if (communicationInfo.isValidResponseReceived) {

                                // The CRC runs over the first 14 characters of the frame, seeded
                                // with the previous packet's value, so each packet's check depends
                                // on the packets that came before it in this attempt.
                                crcCheckSum = Common.GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), crcCheckSum);
                                // Four upper-case hex digits; for example 0x1A2B gives "1A2B", and
                                // its last two characters "2B" must equal frame characters 14 to
                                // 16.
                                String valueCRC = String.format("%04X", crcCheckSum & 0xFFFF);

                                if (valueCRC.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {

                                    //send ack
                                    String ackFrame = JSFProtocol.generateE5Packet(valueCRC);
                                    // Each accepted packet adds its ten characters from positions
                                    // 4 to 14 to the code in arrival order.
                                    accumulatedAbc = String.format("%s%s", accumulatedAbc, communicationInfo.dataFrame.substring(4, 14));

                                    MeterCommunication.clearBuffer();
                                    MeterCommunication.sendMessage(Common.bluetoothSocket,ackFrame, Constants.SEND_COMMAND_AFTER_DELAY);

                                    currentPacketCounterId += 1;
                                    // The first accepted packet fixes the total: two packets
                                    // remaining means three expected. In DG mode any accepted
                                    // packet also proves the meter supports DG codes.
                                    if (isFirstReponseReceived) {
                                        isFirstReponseReceived = false;
                                        if(!normalCodeMode)
                                            auxABCSupported = true;
                                        numberOfPacketToBeReceived = communicationInfo.numberOfPacketRemaining + 1;
                                    }
                                }
                            }
                        }
                        while (communicationInfo.numberOfPacketRemaining > 0);
                    }

                    // Example: with three packets expected and three accepted, the buffer is
                    // byte-reversed into the final code; with two accepted, or a buffer such as
                    // "0000000000", the sentinel is stored instead.
                    if (numberOfPacketToBeReceived == currentPacketCounterId) {
                        if (accumulatedAbc.trim().matches(zeroCodeRegex))
                            finalAbcCode = "No ABC generated for this month.";
                        else {
                            finalAbcCode = Common.ReverseByteWise(accumulatedAbc);
                        }
                    } else
                        finalAbcCode = "No ABC generated for this month.";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!normalCodeMode)
                {
                    // The customer row is read fresh from the database on this worker thread
                    // rather than through the customerInfo field.
                    IxriniaCustomerInfoTable customerInfoTable = DBHelper.GetDBCostumerModel();

                    // The probe result is stored only once, while the status is still 0. A meter
                    // that never answered the DG request over an unbroken pipe is then recorded as
                    // NOT_SUPPORTED for good.
                    if(customerInfoTable.getIsDGSupport() == 0 && (auxABCSupported || !MeterCommunication.brokenPipe))
                    {
                        int supportStatus = NOT_SUPPORTED;
                        if(auxABCSupported)
                            supportStatus = SUPPORTED;

                        customerInfoTable.setIsDGSupport(supportStatus);
                        DBHelper.SaveCustomerInfo(customerInfoTable);
                    }
                }

                // finishedTask then reads finalAbcCode and normalCodeMode, which this thread has
                // just set.
                mainHandler.post(finishedTask);
            }
        };
        worker.start(); // start the thread

    }

    //Get bluetooth device object from bluetooth device address
    public void getBluetoothDeviceFromAddress() {
        // The address is compared case-insensitively against each bonded device; only bonded
        // devices can be selected.
        Set<BluetoothDevice> bondedDevices = Common.bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {
            for (BluetoothDevice bt : bondedDevices) {
                if (bt.getAddress().equalsIgnoreCase(bluetoothAddress)) {
                    Common.bluetoothDevice = bt;
                }
            }
        }
    }

    // send ABC token to backend
    public void sendABCToBackEnd(String abcToken, boolean showMessage) {
        // These fields are set again from this request's values on the main thread, just before
        // responseTask runs.
        currentAbcToken = abcToken;
        autoSend = showMessage;
        responseBody = "";
        requestJson = new JSONObject();

        try {
            requestJson.put("ConnectionNo", connectionNumber);
            requestJson.put("Token", abcToken);
            requestJson.put("RequestID", 1);
            requestJson.put("OperationType", 1);
            requestJson.put("AppId", appId);
            requestJson.put("AppVersion", appVersion);
            requestJson.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Constants.IS_DEV_MODE) {
            try {
                logMessage = "ABC_SERVICE :  " + "JSON data : " + requestJson.toString() + " send to backend " + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String token = abcToken;
        final boolean send = showMessage;
        final JSONObject body = requestJson;
        worker = new Thread() {
            public void run() {
                HttpURLConnection requestConnection = null;
                String bodyText = "";
                try {
                    try {
                        // If makeRequest throws, requestConnection stays null and the next call
                        // throws into the outer catch; responseTask then gets an empty body and a
                        // null connection and changes nothing.
                        requestConnection = (HttpURLConnection) Common.makeRequest("POST", serverUrl + "/ABCTransaction", authHeader, "application/json", body);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    InputStream responseStream;
                    // A non-200 reply still has its error body read, but only a body with
                    // ReturnCode "0" marks the code as synced.
                    if (requestConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        responseStream = requestConnection.getInputStream();
                    else
                        responseStream = requestConnection.getErrorStream();

                    BufferedReader r = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    String resp;

                    // Lines are joined with no separator; the body is only parsed as JSON, so that
                    // is enough.
                    while ((resp = r.readLine()) != null) {
                        bodyText += resp;
                    }
                    r.close();

                    if (responseStream != null) {
                        responseStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final HttpURLConnection doneConnection = requestConnection;
                final String doneBody = bodyText;
                // Handle the response on the main thread, with this request's values
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentAbcToken = token;
                        autoSend = send;
                        responseBody = doneBody;
                        connection = doneConnection;
                        responseTask.run();
                    }
                });
            }
        };
        worker.start(); // start the thread
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            logMessage = "ABC_SERVICE : Destroy ABC service " + "\n";
            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        retryHandler.removeCallbacks(abcServiceRepeatTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs one cycle synchronously on the main thread, including any 3 s sleep. A cycle
        // already scheduled is removed first, so only one self-rescheduling loop runs.
        retryHandler.removeCallbacks(abcServiceRepeatTask);
        abcServiceRepeatTask.run();

        // START_STICKY asks the system to restart the service after killing it; onStartCommand
        // then runs a new cycle.
        return START_STICKY;
    }

    /**
     * Logs the uncaught exception to logcat and the store log; it neither rethrows nor restarts
     * anything itself.
     */
    public Thread.UncaughtExceptionHandler onForceCloseError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                Log.v("Service stopped", "Service  stopped after force close error ...");

                logMessage = "ABC_SERVICE : ABC Service stopped : Service  stopped after force close error ... " + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ex.printStackTrace();

            try {
                logMessage = "ABC_SERVICE : ABC Service exception : " + ex.getMessage() + " " + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);

                Log.v("Service started", "Service  started after force close error ...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
