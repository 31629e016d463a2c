/*
 * Runs as a started Android service that, on a repeating timer, reads recent SMS messages carrying
 * "#vend" recharge data, saves tokens it hasn't seen as pending recharge records, and sends
 * pending tokens over a Bluetooth RFCOMM socket to a paired device at a stored address. Control
 * moves from bluetoothRepeatTask to connectDevice, whose worker thread runs sendTask, then to
 * sendMultipleTokens and sendToken. The sendToken thread posts resultTask to the main thread, and
 * a success there leads to getAccountBalance, whose thread posts balanceTask. Both tasks either
 * start the next token or end the session, so the pending tokens are sent one at a time in list
 * order. The threads share their state through fields: pendingTokenList, whose head is the record
 * in progress, plus currentRecharge, multipleToken1 with tokenIndex, final_status and the static
 * socket in Common.
 */
package com.gartenix.liberty.online.Service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Telephony;
import android.util.Log;

import androidx.annotation.Nullable;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.JSFProtocol;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.ACCEPTED;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.COMMS_FAIL;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.NO_RESULT;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.REJECTED;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.TOKEN_NOT_SUCCESSFUL;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.TOKEN_SUCCESSFUL;
import static com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState.WAIT;

/**
 * Can only be started, not bound, because onBind returns null; every cycle reschedules itself on
 * handler.
 */
public class SendTokenService extends Service {

    final String logPrefix = "TOKEN_SEND_SERVICE : ";
    /**
     * isSendingTokens is set just before connecting and gates sendMultipleTokens in sendTask;
     * isBluetoothSwitchedOn records whether this cycle enabled the adapter, and the radio is
     * turned off again only when it is true.
     */
    boolean isFlagF = false, isSendingTokens = false, isFlagH = false, isFlagI = false, isBluetoothSwitchedOn = false, isFlagK = false, isFlagL = false;
    /**
     * currencyMultiplier holds the decrypted multiplier that sets the decimal places of saved
     * amounts; E5ReasonString holds the rejection text saved as a record's status;
     * meterAccountBalance collects the hex balance digits read from the device.
     */
    public String bluetoothDeviceAddr = "", E5ReqString = "", E5RespCode = "", E5PacketEnd = "", C23AReasonCode = "", temporary = "", E5ReasonString = "", tokenToSave = "", currencyMultiplier = "", meterAccountBalance = "";
    /**
     * Holds the segments of a multi-part token record, which are split at a dashed separator, and
     * is null when the record holds a single token.
     */
    public String[] multipleToken1;
    public String reqString = "";
    IxriniaSettingsTable settings;
    IxriniaCustomerInfoTable customerInfo;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaTokenDateTimeTable tokenDateTime;
    MeterCommunication meterCommunication;
    FileOperation fileOperation;
    FileNames fileNames = new FileNames();
    Common common;
    Encryption encryption;

    /**
     * Sets the delay before the next cycle, recomputed from settings at the start of each cycle.
     */
    long serviceTimer = Constants.serviceDelay;

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = Constants.GENERAL_DATE_FORMATER;
    List<String> smsList = new ArrayList<>();
    public String lastAccountBalance = "";
    List<IxriniaTokenDateTimeTable> tokenDateTimeList;
    List<IxriniaRechargeInfoTable> rechargeInfoList;
    IxriniaRechargeInfoTable rechargeInfo;
    /**
     * Today's date after a format/parse round trip through dateFormat, so SMS ages are measured at
     * the same precision.
     */
    static Date currentDate;
    /**
     * Runs parallel to smsList: entry i is the converted receive date of SMS i, because
     * readSMSFromInbox appends to both lists in the same step.
     */
    List<String> smsDateTimeList = new ArrayList<>();
    /**
     * Last line appended to the STORE_LOG file, reused by every logging block.
     */
    public String lineReached = "";

    /**
     * The record now being sent, taken from the head of pendingTokenList and stamped and saved by
     * resultTask.
     */
    IxriniaRechargeInfoTable currentRecharge;
    static int connectAttempts;
    /**
     * Static queue of records still to send; each finished record is removed from index 0 before
     * the next one is taken.
     */
    static List<IxriniaRechargeInfoTable> pendingTokenList;
    Thread connectThread;
    String[] smsDetails;
    /**
     * smsIndex starts at -1 because getSMSDetails increments it before reading, so the first call
     * reads index 0; tokenIndex counts the segments of multipleToken1 already accepted.
     */
    int smsIndex = -1, sendAttempts = 0, rejectCode = 0, tokenIndex = 0, decimalDigits = 0;
    /**
     * final_status is written by the sendToken thread and read by resultTask on the main thread;
     * tokenState holds only the accept or reject verdict from the device's final reply.
     */
    private ResultState final_status = NO_RESULT, tokenState = NO_RESULT;
    /**
     * Snapshots of stored tokens and receive date-times, rebuilt each cycle and used to skip SMS
     * messages already saved.
     */
    ArrayList<String> existingTokens = new ArrayList<>();
    ArrayList<String> existingDateTimes = new ArrayList<>();
    /**
     * Only READ_SMS is checked; without it the inbox isn't read, but records already pending are
     * still sent.
     */
    String[] permissions = new String[]{Manifest.permission.READ_SMS};

    /**
     * Returning null means clients can't bind; the service runs only through onStartCommand.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built without a Looper argument, so it posts to the thread that constructs the service,
     * which is the main thread.
     */
    Handler handler = new Handler();
    /**
     * One cycle: refresh settings and snapshots, import new SMS tokens, then turn on Bluetooth if
     * needed and start sending. The finally block always queues the next cycle.
     */
    private Runnable bluetoothRepeatTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // When device time isn't set to automatic, the whole cycle is skipped, but finally
                // still reschedules it.
                if (Common.isTimeAutomatic(SendTokenService.this)) {
                    // Resets the SMS cursor so getSMSDetails starts again from the first message
                    // of this cycle's list.
                    smsIndex = -1;
                    common = new Common(SendTokenService.this);
                    fileOperation = new FileOperation(SendTokenService.this);
                    tokenIndex = 0;
                    encryption = new Encryption();
                    rechargeInfo = new IxriniaRechargeInfoTable();
                    pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                    settings = DBHelper.GetSettingsModel();
                    customerInfo = DBHelper.GetDBCostumerModel();

                    // The next cycle waits the settings-derived timer plus serviceDelay; for
                    // example, a returned value of X ms schedules the next run X + serviceDelay ms
                    // later.
                    serviceTimer = common.returnServiceTimer(settings.getTokenServiceTimer());
                    serviceTimer += Constants.serviceDelay;
                    if (Constants.IS_DEV_MODE) {
                        // Dev mode fixes the interval at 240000 ms, four minutes, ignoring
                        // settings.
                        serviceTimer = 240000;
                        try {
                            lineReached = logPrefix + " bluetoothServiceTimer " + serviceTimer + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Without a stored device address nothing is imported or sent this cycle; only
                    // the reschedule in finally runs.
                    if (pairConnectInfo != null && pairConnectInfo.getBluetoothDeviceAddress() != null) {
                        // Decrypted here so that getAllTokens can choose two or three decimal
                        // places for each amount.
                        currencyMultiplier = encryption.decrypt(customerInfo.getCurrencyMultiplier());
                        bluetoothDeviceAddr = pairConnectInfo.getBluetoothDeviceAddress();
                        tokenDateTimeList = DBHelper.GetTokenDateTimeModel();
                        // Cleared before rebuilding so that entries from the previous cycle don't
                        // pile up.
                        existingDateTimes.clear();

                        for (int i = 0; i < tokenDateTimeList.size(); i++) {
                            tokenDateTime = tokenDateTimeList.get(i);
                            existingDateTimes.add(tokenDateTime.getRechargeTokenDateTime());
                        }

                        existingTokens.clear();

                        rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();

                        for (int i = 0; i < rechargeInfoList.size(); i++) {
                            rechargeInfo = rechargeInfoList.get(i);
                            existingTokens.add(rechargeInfo.getToken());
                        }

                        // Both lists are cleared because readSMSFromInbox only appends to them.
                        smsList.clear();
                        smsDateTimeList.clear();

                        if (Common.hasPermissions(SendTokenService.this, permissions)) {
                            readSMSFromInbox();
                        }
                        if (Constants.IS_DEV_MODE) {
                            try {
                                lineReached = logPrefix + " sms size" + smsList.size() + "\n";
                                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // getSMSDetails advances smsIndex in step with i, so smsDetails and
                        // smsDateTimeList.get(i) describe the same message. Field 0 is the
                        // transaction id, field 3 the token and field 4 the amount.
                        for (int i = 0; i < smsList.size(); i++) {
                            try {
                                rechargeInfo = new IxriniaRechargeInfoTable();
                                smsDetails = getSMSDetails();

                                // A message is saved only if its formatted token isn't stored yet
                                // and its receive date-time isn't either. With an empty token list
                                // the contains check would pass anyway, so both branches end up
                                // applying only the date-time test.
                                if (!existingTokens.isEmpty()) {
                                    if (!existingTokens.contains(Common.FormatTokenStr(smsDetails[3]))) {
                                        getAllTokens(smsDetails);
                                        // The date-time is saved to its own table alongside the
                                        // record, so the next cycle's snapshot skips this message.
                                        if (!existingDateTimes.contains(smsDateTimeList.get(i))) {
                                            rechargeInfo.setTokenReceiveDateTime(smsDateTimeList.get(i));
                                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                                            tokenDateTime = new IxriniaTokenDateTimeTable();
                                            tokenDateTime.setRechargeTokenDateTime(smsDateTimeList.get(i));
                                            DBHelper.SaveTokenDateTimeModel(tokenDateTime);
                                        }
                                    }
                                } else {
                                    getAllTokens(smsDetails);
                                    if (!existingDateTimes.contains(smsDateTimeList.get(i))) {
                                        rechargeInfo.setTokenReceiveDateTime(smsDateTimeList.get(i));
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                                        tokenDateTime = new IxriniaTokenDateTimeTable();
                                        tokenDateTime.setRechargeTokenDateTime(smsDateTimeList.get(i));
                                        DBHelper.SaveTokenDateTimeModel(tokenDateTime);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A null adapter means the device has no Bluetooth, and nothing is sent.
                        Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (Common.bluetoothAdapter != null) {
                            pendingTokenList = common.getPendingTokensModel(SendTokenService.this);

                            if (Constants.IS_DEV_MODE) {
                                try {
                                    lineReached = logPrefix + " unsentTokenList size" + pendingTokenList.size() + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reset each cycle so the radio is turned off only when this cycle
                            // turned it on.
                            isBluetoothSwitchedOn = false;
                            if (!Common.bluetoothAdapter.isEnabled()) {
                                // If the radio is off and the auto setting isn't "On", nothing is
                                // sent this cycle.
                                if (settings.getAutoBluetoothState().equals("On")) {
                                    isBluetoothSwitchedOn = true;
                                    Common.bluetoothAdapter.enable();
                                    //wait for some time for bluetooth to switch on
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Constants.IS_DEV_MODE) {
                                                try {
                                                    lineReached = logPrefix + " unsentTokenList size" + pendingTokenList.size() + "\n";
                                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Runs 3000 ms after enable() and repeats the start-up
                                            // of the already-enabled branch.
                                            if (!pendingTokenList.isEmpty()) {
                                                isSendingTokens = true;
                                                // getBluetoothDeviceFromAddress must run before
                                                // connectDevice, which reads Common.bluetoothDevice.
                                                connectAttempts = 0;
                                                getBluetoothDeviceFromAddress();
                                                connectDevice();
                                            } else {
                                                // With nothing pending, the radio is turned back off
                                                // only if this cycle enabled it.
                                                if (isBluetoothSwitchedOn) {
                                                    Common.bluetoothAdapter.disable();
                                                }
                                            }
                                        }
                                    }, 3000);
                                }
                            } else {
                                if (!pendingTokenList.isEmpty()) {
                                    isSendingTokens = true;
                                    connectAttempts = 0;
                                    getBluetoothDeviceFromAddress();
                                    connectDevice();
                                } else {
                                    if (isBluetoothSwitchedOn) {
                                        Common.bluetoothAdapter.disable();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Unlike most blocks, this logs even outside dev mode.
                try {
                    lineReached = logPrefix + " exception " + e.getMessage() + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            } finally {
                try {
                    lineReached = logPrefix + " Again token send service timer set " + '\n';
                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduling in finally keeps the loop alive after any exception; if the failure
                // came before serviceTimer was recomputed, the previous interval is reused.
                handler.postDelayed(this, serviceTimer);
            }
        }
    };

// Bluetooth

    public void connectDevice() {
        // The blocking connect runs off the main thread. A failed connect is only logged, and
        // sendTask still runs, where isConnected decides what happens.
        connectThread = new Thread() {
            public void run() {
                try {
                    // Uses the device chosen by getBluetoothDeviceFromAddress. If that found no
                    // match, Common.bluetoothDevice keeps any earlier value, and a null one throws
                    // into the generic catch.
                    Common.bluetoothSocket = Common.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    Common.bluetoothSocket.connect();
                } catch (IOException e) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            lineReached = logPrefix + " exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Logs the IOException message under a fixed tag.
                    Log.d("BLUETOOTH_CLIENT", e.getMessage());
                } catch (Exception e) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            lineReached = logPrefix + " exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
                // Run on this worker thread, since entering transparent mode can block for up to
                // about a minute.
                sendTask.run();
            }
        };
        connectThread.start();
    }

    final Handler postHandler = new Handler();

    /**
     * Opens the session once the socket is connected: sendFreedomInTransparentMode must succeed
     * before tokens go out; otherwise the streams and socket are closed.
     */
    final Runnable sendTask = new Runnable() {
        public void run() {
            try {
                if (Common.bluetoothSocket.isConnected()) {
                    if (common.sendFreedomInTransparentMode()) {
                        // Cleared before sending so that a flag left from an earlier session
                        // doesn't make resultTask or balanceTask close the new socket.
                        MeterCommunication.brokenPipe = false;
                        try {
                            if (Constants.IS_DEV_MODE) {
                                try {
                                    lineReached = logPrefix + " sendToken " + isSendingTokens + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isSendingTokens) {
                                sendMultipleTokens();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Reached when transparent mode couldn't be entered: both streams and
                            // the socket are closed and no token is sent.
                            InputStream inputStream = Common.bluetoothSocket.getInputStream();
                            OutputStream outputStream = Common.bluetoothSocket.getOutputStream();

                            if (null != inputStream)
                                inputStream.close();
                            if (null != outputStream)
                                outputStream.close();
                            if (null != Common.bluetoothSocket)
                                Common.bluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Connect failed, so the radio is disabled if this cycle turned it on.
                    if (isBluetoothSwitchedOn) {
                        Common.bluetoothAdapter.disable();
                    }
                }
            } catch (Exception e) {
                if (isBluetoothSwitchedOn)
                    Common.bluetoothAdapter.disable();
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the main thread after each sendToken attempt and acts on final_status. A rejection
     * saves the record and moves on, a success moves to the next segment or reads the balance, and
     * any other status ends the session.
     */
    final Runnable resultTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // The link broke during the exchange, so the streams and socket are closed and no
                // further token is tried in this session.
                if (MeterCommunication.brokenPipe) {
                    try {
                        InputStream inputStream = Common.bluetoothSocket.getInputStream();
                        OutputStream outputStream = Common.bluetoothSocket.getOutputStream();

                        if (null != inputStream)
                            inputStream.close();
                        if (null != outputStream)
                            outputStream.close();
                        if (null != Common.bluetoothSocket)
                            Common.bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The device refused the token. The record is stamped with the send time, the
                    // reason text and mode "Offline", saved, and the per-token fields are cleared.
                    if (final_status == TOKEN_NOT_SUCCESSFUL) {
                        currentRecharge.setTokenSentDateTime(Common.getDBDateString());
                        currentRecharge.setStatus(E5ReasonString);
                        currentRecharge.setModeOfSendingToken("Offline");

                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                        sendAttempts = 0;
                        rejectCode = 0;
                        E5ReqString = "";
                        E5RespCode = "";
                        E5ReasonString = "";
                        E5PacketEnd = "";
                        // The head must be removed before the size check so that
                        // sendMultipleTokens takes the next record.
                        pendingTokenList.remove(0);
                        if (pendingTokenList.size() != 0) {
                            sendMultipleTokens();
                        } else {
                            common.disconnectFreedom();
                            if (isBluetoothSwitchedOn) {
                                Common.bluetoothAdapter.disable();
                            }
                        }
                    }
                    // One segment was accepted. With a record split into three segments,
                    // tokenIndex becomes 1 and then 2, so segments 1 and 2 are sent next; at 3 it
                    // equals the length and the record is complete.
                    if (final_status == TOKEN_SUCCESSFUL) {
                        tokenIndex++;
                        if (multipleToken1 != null) {
                            if (tokenIndex == multipleToken1.length || multipleToken1.length == 0) {
                                try {
                                    // The record is removed first so that balanceTask, reached
                                    // through getAccountBalance, sees the remaining queue.
                                    pendingTokenList.remove(0);

                                    currentRecharge.setTokenSentDateTime(Common.getDBDateString());
                                    currentRecharge.setStatus(getString(R.string.tokenAcceptMsg));
                                    currentRecharge.setModeOfSendingToken("Offline");
                                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                                    // On success the queue continues only through the balance
                                    // read: balanceTask calls sendMultipleTokens or disconnects.
                                    getAccountBalance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Pauses 300 ms on this handler's thread before the next segment,
                                // which sendToken sends on a new worker thread.
                                Thread.sleep(300);
                                sendToken(multipleToken1[tokenIndex].replace("\n", ""));
                            }
                        } else {
                            try {
                                // A single-token record is completed the same way as the last
                                // segment of a multi-part one.
                                pendingTokenList.remove(0);

                                currentRecharge.setTokenSentDateTime(Common.getDBDateString());
                                currentRecharge.setStatus(getString(R.string.tokenAcceptMsg));
                                currentRecharge.setModeOfSendingToken("Offline");
                                DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                                getAccountBalance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (Constants.IS_DEV_MODE) {
                                try {
                                    lineReached = logPrefix + " appSwitchedOnBluetoothBS " + isBluetoothSwitchedOn + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Covers NO_RESULT, WAIT and COMMS_FAIL. A fixed four-byte hex message is
                    // sent, then the streams, socket and radio are closed, so the remaining tokens
                    // wait for a later cycle.
                    if (final_status != TOKEN_SUCCESSFUL && final_status != TOKEN_NOT_SUCCESSFUL) {
                        MeterCommunication.sendMessage(Common.bluetoothSocket, "55" + "BB" + "02" + "43");

                        try {
                            InputStream inputStream = Common.bluetoothSocket.getInputStream();
                            OutputStream outputStream = Common.bluetoothSocket.getOutputStream();

                            if (null != inputStream)
                                inputStream.close();
                            if (null != outputStream)
                                outputStream.close();
                            if (null != Common.bluetoothSocket)
                                Common.bluetoothSocket.close();

                            if (isBluetoothSwitchedOn) {
                                Common.bluetoothAdapter.disable();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures here are logged to the file only in dev mode.
                if (Constants.IS_DEV_MODE) {
                    try {
                        lineReached = logPrefix + " exception " + e.getMessage() + "\n";
                        fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the main thread after getAccountBalance finishes. It converts the hex balance,
     * stores it with a timestamp and then continues or ends the queue.
     */
    final Runnable balanceTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
                    try {
                        InputStream inputStream = Common.bluetoothSocket.getInputStream();
                        OutputStream outputStream = Common.bluetoothSocket.getOutputStream();

                        if (null != inputStream)
                            inputStream.close();
                        if (null != outputStream)
                            outputStream.close();
                        if (null != Common.bluetoothSocket)
                            Common.bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        lastAccountBalance = "";
                        customerInfo = DBHelper.GetDBCostumerModel();
                        encryption = new Encryption();

                        // The hex digits are parsed as a long, cut to int and divided by the
                        // multiplier, then "#" and the date are appended. With digits "000003E8"
                        // (1000) and multiplier "100", the stored value is "10.0#" plus the date.
                        // An empty meterAccountBalance throws NumberFormatException, so the stored
                        // balance stays unchanged but the queue still continues below.
                        lastAccountBalance = String.valueOf((Long.valueOf(meterAccountBalance, 16).intValue() / Float.valueOf(encryption.decrypt(customerInfo.getCurrencyMultiplier())))) + '#' + Common.getDBDateString();
                        customerInfo.setAccountBalance(lastAccountBalance);
                        DBHelper.SaveCustomerInfo(customerInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs whether or not the balance was saved, so a failed balance read
                    // doesn't stop the remaining tokens.
                    if (pendingTokenList.size() != 0) {
                        sendMultipleTokens();
                    } else {
                        common.disconnectFreedom();
                        if (isBluetoothSwitchedOn) {
                            Common.bluetoothAdapter.disable();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the balance on a worker thread, trying up to three times. The loop stops at the
     * first valid reply, so at most one frame is read. balanceTask is posted in every case, even
     * after an exception.
     */
    public void getAccountBalance() {
        MeterCommunication.brokenPipe = false;
        meterAccountBalance = "";

        new Thread() {
            public void run() {
                try {
                    // Stale bytes are flushed and a new reader is started on the shared socket
                    // before the request is sent.
                    MeterCommunication.clearBuffer();
                    try {
                        meterCommunication = new MeterCommunication(Common.bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CommunicationInfo commsInfo = new CommunicationInfo();
                    for (int i = 0; i < 3 && !commsInfo.isValidResponseReceived; i++) {
                        MeterCommunication.sendMessage(Common.bluetoothSocket, "E5FF70CD0D", Constants.SEND_COMMAND_AFTER_DELAY);
                        ProcessMeterData meterData = new ProcessMeterData();
                        PacketInfo packetInfo = new PacketInfo();
                        packetInfo.dataFrame = "C87";
                        commsInfo = meterData.getValidResponse(new PacketInfo[]{packetInfo}, false);
                        if (commsInfo.isValidResponseReceived) {
                            // CRC16 is computed over the first 14 hex characters (7 bytes); the
                            // mask keeps 16 bits so the result formats as exactly four digits. For
                            // a result of "1A2B", "2B" must equal frame characters 14 to 15.
                            String checksumResponse = String.format("%04X", Common.GenerateChecksumCRC16(commsInfo.dataFrame.substring(0, 14), 0) & 0xFFFF);
                            if (checksumResponse.substring(2, 4).equals(commsInfo.dataFrame.substring(14, 16))) {
                                String packet = JSFProtocol.generateE5Packet(checksumResponse);
                                // Takes frame characters 6 to 13 (four bytes) as the balance. A
                                // checksum mismatch leaves it empty, yet the loop still ends
                                // because the reply counted as valid.
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, commsInfo.dataFrame.substring(6, 14));
                                MeterCommunication.clearBuffer();
                                // Sends back a packet built from the computed checksum, after the
                                // buffer is flushed.
                                MeterCommunication.sendMessage(Common.bluetoothSocket, packet, Constants.SEND_COMMAND_AFTER_DELAY);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postHandler.post(balanceTask);
            }
        }.start();
    }

// Send tokens

    public void sendMultipleTokens() {
        currentRecharge = pendingTokenList.get(0);
        tokenIndex = 0;
        multipleToken1 = null;

        // The 30-dash separator marks a multi-part record; each segment is sent with its newlines
        // removed, starting with segment 0.
        if (currentRecharge.getToken().contains("------------------------------")) {
            tokenToSave = currentRecharge.getToken();
            multipleToken1 = currentRecharge.getToken().split("------------------------------");
            sendToken(multipleToken1[tokenIndex].replace("\n", ""));
        } else {
            tokenToSave = currentRecharge.getToken();
            sendToken(currentRecharge.getToken());
        }
    }

    /**
     * Sends one token on a worker thread: a handshake of up to three tries, then 10-digit chunks
     * with a chained checksum, then a read of the final verdict. The result goes to final_status
     * and resultTask is always posted.
     */
    public void sendToken(final String data) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    meterCommunication = new MeterCommunication(Common.bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MeterCommunication.queue = "";
                    // Spaces and newlines are removed. Integer division then sets the chunk count,
                    // so a 20-digit token gives 2 chunks and any digits past the last full 10
                    // aren't sent.
                    String tokenToSend = data.replace(" ", "").replace("\n", "");
                    String sequence, expectedResponse;
                    int checkSum = 0, cSize, cDec;
                    CommunicationInfo commsInfo;
                    ProcessMeterData processMeterData;
                    PacketInfo packetInfo[];

                    cSize = tokenToSend.length() / 10;
                    final_status = NO_RESULT;
                    tokenState = NO_RESULT;
                    MeterCommunication.brokenPipe = false;
                    commsInfo = new CommunicationInfo();
                    // Each try sends "C23A" and waits for either of two five-byte patterns. The
                    // loop also ends once the chunk branch has run, because commsInfo then holds a
                    // valid reply.
                    for (int i = 0; i < 3 && !commsInfo.isValidResponseReceived; i++) {
                        MeterCommunication.sendMessage(Common.bluetoothSocket, "C23A");
                        processMeterData = new ProcessMeterData();
                        packetInfo = new PacketInfo[2];

                        packetInfo[0] = new PacketInfo();
                        packetInfo[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfo[0].checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfo[1] = new PacketInfo();
                        packetInfo[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfo[1].checkByte = new Boolean[]{true, false, true, true, true};

                        commsInfo = processMeterData.getValidResponse(packetInfo, true);
                        // A reply matching the second pattern sets WAIT and ends the attempt
                        // without sending the token; resultTask then closes the session.
                        if (commsInfo.isValidResponseReceived && common.matchSpecificBytes(packetInfo[1], commsInfo.dataFrame)) {
                            final_status = WAIT;
                            break;
                        } else if (commsInfo.state == COMMS_FAIL) {
                            final_status = COMMS_FAIL;
                        } else if (commsInfo.isValidResponseReceived) {
                            MeterCommunication.clearBuffer();
                            processMeterData = new ProcessMeterData();

                            // cDec counts down the chunks still to go; it is decremented only
                            // after a chunk's expected reply arrives.
                            cDec = cSize - 1;
                            for (int j = 0; j < cSize; j++) {
                                final_status = NO_RESULT;
                                int offset = j * 10;
                                sequence = tokenToSend.substring(offset, offset + 10);
                                StringBuilder r = new StringBuilder();
                                r.append("C8");
                                // The header is "C8" plus (cDec + 30) in decimal. For 2 chunks the
                                // headers are "C831" and then "C830".
                                r.append(Integer.toString(cDec + 30));
                                // Swaps the two digits of each pair, so "1234567890" becomes
                                // "2143658709".
                                for (int k = 0, endIndex = 0; k < 5; k++, endIndex += 2) {
                                    r.append(sequence.substring(endIndex + 1, endIndex + 2));
                                    r.append(sequence.substring(endIndex, endIndex + 1));
                                }

                                // The expected reply uses the checksum before it is updated. The
                                // new CRC16 is seeded with the previous chunk's value, which
                                // chains the chunks, and only its low byte is appended as two hex
                                // digits.
                                expectedResponse = common.getExpectedResponseOfMeter(r.toString(), checkSum);
                                checkSum = Common.GenerateChecksumCRC16(r.toString(), checkSum);
                                r.append(String.format("%02X", (checkSum & 0xFF)));

                                MeterCommunication.sendMessage(Common.bluetoothSocket, r.toString());
                                packetInfo = new PacketInfo[1];
                                packetInfo[0] = new PacketInfo();
                                packetInfo[0].dataFrame = expectedResponse;
                                // A wrong or missing reply to any chunk marks the token
                                // unsuccessful and stops the remaining chunks.
                                if (processMeterData.getValidResponse(packetInfo, false).isValidResponseReceived) {
                                    cDec--;
                                } else {
                                    final_status = TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                            }
                            if (final_status != TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetInfo = new PacketInfo[2];
                                    packetInfo[0] = new PacketInfo();
                                    packetInfo[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfo[0].checkByte = new Boolean[]{true, true, false, true, true};

                                    packetInfo[1] = new PacketInfo();
                                    packetInfo[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfo[1].checkByte = new Boolean[]{true, false, false, true, true};
                                    // The list of display packets is handed to getValidResponse
                                    // with the rejection pattern; when the reject code is 255, the
                                    // reason text is built from the matched display packet.
                                    String displayPackets[] = new String[]{"45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"};
                                    packetInfo[1].displayPacket = new ArrayList<>(Arrays.asList(displayPackets));
                                    CommunicationInfo validResponse = processMeterData.getValidResponse(packetInfo, true);

                                    if (validResponse.isValidResponseReceived) {
                                        if (common.matchSpecificBytes(packetInfo[0], validResponse.dataFrame)) {
                                            tokenState = ACCEPTED;
                                        }
                                        if (common.matchSpecificBytes(packetInfo[1], validResponse.dataFrame)) {
                                            tokenState = REJECTED;
                                            // The reject code is read as hex from frame characters
                                            // 2 to 3. Because && binds tighter than ||, the second
                                            // branch covers 101 to 114 and 121. Other codes leave
                                            // E5ReasonString at its earlier value, which
                                            // resultTask resets to empty after each rejection.
                                            rejectCode = Common.hexToDecimal(validResponse.dataFrame.substring(2, 4));
                                            if (rejectCode == 255) {
                                                E5ReasonString = common.returnReasonString(validResponse.displayPacket, SendTokenService.this);
                                            } else if (rejectCode >= 101 && rejectCode <= 114 || rejectCode == 121) {
                                                E5ReasonString = common.returnReasonString(rejectCode);
                                            }
                                            final_status = TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Without a valid final reply, tokenState stays NO_RESULT, so
                                // final_status stays NO_RESULT and resultTask ends the session.
                                if (tokenState == REJECTED) {
                                    final_status = TOKEN_NOT_SUCCESSFUL;
                                } else if (tokenState == ACCEPTED) {
                                    final_status = TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always posted, even after an exception, so the main thread decides the next
                // step.
                postHandler.post(resultTask);
            }
        };
        thread.start();
    }

    /**
     * Returns the comma-separated fields between the first "#vend" and the next "vend#" of the
     * next message, or null once smsIndex passes the end. For "x#vend1,a,b,1234,50vend#" it
     * returns ["1","a","b","1234","50"].
     */
    public String[] getSMSDetails() {
        smsIndex++;
        String[] tokenDetails;
        if ((smsIndex < smsList.size()) && (smsList.get(smsIndex) != null)) {
            String SMSArray[] = smsList.get(smsIndex).split("#vend");
            String SMSData[] = SMSArray[1].split("vend#");
            tokenDetails = SMSData[0].split(",");
            return tokenDetails;
        }
        return null;
    }

    /**
     * Fills the shared rechargeInfo field, not a return value. The amount gets 2 decimals when the
     * multiplier has 2 digits after the point and 3 otherwise ("50" becomes "50.00" or "50.000").
     * The token has brackets and newlines removed and is saved as "Pending".
     */
    public void getAllTokens(String[] smsDetails) {
        decimalDigits = common.digitsAfterDecimal(currencyMultiplier);
        if (decimalDigits == 2) {
            rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(smsDetails[4])));
        } else {
            rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(smsDetails[4])));
        }

        String token = smsDetails[3].replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("(", "").replace(")", "").replace("\n", "").trim();

        if (Constants.IS_DEV_MODE) {
            try {
                lineReached = logPrefix + " Token " + token + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rechargeInfo.setToken(Common.FormatTokenStr(token));
        rechargeInfo.setTransactionId(smsDetails[0]);
        rechargeInfo.setStatus("Pending");
    }

    /**
     * Matches bonded devices against the stored address ignoring case; the last match wins, and
     * with no match Common.bluetoothDevice is left unchanged.
     */
    public void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = Common.bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    Common.bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Collects inbox messages containing "#vend" that are at most 31 whole days old, with their
     * converted dates in the parallel list.
     */
    public void readSMSFromInbox() {
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Both dates pass through the same format/parse round trip, so the day difference
                // uses only the precision that dateFormat keeps.
                currentDate = dateFormat.parse(dateFormat.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                while (cursor.moveToNext()) {
                    long date = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.DATE)));
                    Date smsDate = dateFormat.parse(dateFormat.format(new Date(date)));
                    String message = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.BODY));

                    long differenceInMillies = currentDate.getTime() - smsDate.getTime();
                    // Integer division floors the age: 31 days and 23 hours counts as 31 and is
                    // kept, while 32 days is dropped.
                    int differenceInDays = (int) (differenceInMillies / (24 * 60 * 60 * 1000));

                    if (differenceInDays <= 31 && message.contains("#vend")) {
                        // Reads the same body column again by its literal name; both lists grow
                        // together so their indices stay aligned.
                        smsList.add(cursor.getString(cursor.getColumnIndexOrThrow("body")));

                        smsDateTimeList.add(common.convertJSONDateToDatetime(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.DATE))));
                    }
                }
                // Closed here and again in finally, so the cursor is also released on the
                // exception path.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

// Service

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cycle already scheduled is removed first, so only one self-rescheduling loop runs.
        handler.removeCallbacks(bluetoothRepeatTask);
        // The first cycle starts serviceDelay ms after each start request.
        handler.postDelayed(bluetoothRepeatTask, Constants.serviceDelay);
        // START_STICKY has the system recreate a killed service and call this method again,
        // possibly with a null intent, which this method doesn't read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Constants.IS_DEV_MODE) {
            try {
                lineReached = logPrefix + " Destroy token send service " + '\n';
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacks(bluetoothRepeatTask);
    }

    /**
     * Only logs: writes two lines to Log and STORE_LOG and prints the stack trace, without
     * starting or stopping the service itself.
     */
    public Thread.UncaughtExceptionHandler onForceCloseError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                Log.v("Service stopped", "Service  stopped after force close error ...");
                lineReached = logPrefix + " Token send Service stopped : " + "Service  stopped after force close error ... " + '\n';
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();

            try {
                Log.v("Service started", "Service  started after force close error ...");
                lineReached = logPrefix + " Token send Service exception : " + e.getMessage() + " " + '\n';
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
}
