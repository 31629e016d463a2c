package com.ixrinia.liberty.online.communication.bluetooth.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Enums.AppUserType;
import com.ixrinia.liberty.online.common.FileOperation;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.FreedomConstants;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

import static com.ixrinia.liberty.online.common.Enums.CurrentTask.ConnectDevice;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.GetABC;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.GetAccountBalance;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.Offline;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.Online;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.Reissue;
import static com.ixrinia.liberty.online.common.Enums.CurrentTask.RetryToken;
import static com.ixrinia.liberty.online.common.Enums.ResultState.NO_RESULT;
import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.clearBuffer;
import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.mBrokenPipe;
import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.mQueue;
import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.mResponseString;
import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.sendMessage;

/**
 * A run needs makeConnection first, since it creates mProgressDlg and sets the task fields that
 * every later step shows, dismisses or reads. The adapter, socket and device are static, so every
 * instance uses one shared link, and a second instance that connects replaces the socket the first
 * one is using.
 */
public class BluetoothCommunicationHelper {
    /**
     * Matches a string made only of the digit 0, one or more times; used to treat an all-zero ABC
     * code or serial number as no data, e.g. "0000000000" matches while "0000000001" does not.
     */
    private static final String allZerosRegex = "[0]+";
    private static final String TAG = "Common : ";
    /**
     * Created by makeConnection and reused by every later step, which call show, setMessage or
     * dismiss on it without a null check, so makeConnection must run before getABC,
     * getAccountBalance or a token send on a fresh helper.
     */
    public ProgressDialog mProgressDlg;
    /**
     * Shared by all instances; set from BluetoothAdapter.getDefaultAdapter() by makeConnection,
     * doCommonOnBluetooth or getBluetoothAdapter, and null on a device without Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * The open RFCOMM link used by every send and read; replaced only when connectDevice runs with
     * initBle set, and closed by disconnectFreedom or by the failure paths of the result
     * runnables.
     */
    public static BluetoothSocket bluetoothSocket;
    /**
     * Bonded device found by address in getBluetoothDeviceFromAddress; when no bonded device
     * matches, it keeps the device of an earlier lookup.
     */
    public static BluetoothDevice bluetoothDevice;
    /**
     * Set true by makeConnection whenever an adapter exists, whether or not Bluetooth was already
     * on; while it is true, disconnectFreedom and the not-ready paths turn the adapter off.
     */
    private static boolean appSwitchedOnBluetooth;
    /**
     * Months, in MMM-yyyy form, that already have a stored main ABC code; connectDeviceResult
     * appends to it and nothing here clears it, so entries from earlier runs on the same helper
     * stay in it.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    /**
     * Same as monthList for aux (DG) codes; filled only while DG support is not NOT_SUPPORTED.
     */
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private Encryption encryption;
    /**
     * ACCEPTED or REJECTED once the meter gives its final reply to a token; the result runnables
     * and finalStatusUpdate set it back to NO_RESULT, and the send threads rely on that, since
     * they do not clear it before reading a reply.
     */
    private Enums.ResultState tokenState = Enums.ResultState.NO_RESULT;
    /**
     * Second byte of a rejection reply as a number: 255 takes the reason from the reply's display
     * text, 101 to 114 and 121 are looked up in the rejection reason table, other codes set no
     * reason.
     */
    private static int E5ReasonCode = 0;
    /**
     * Text shown for a rejection; when it is still empty at the end of a failed send, the result
     * handlers report a communication failure (noComms) instead.
     */
    private String E5ReasonString = "";
    private LegacyMeterCommunication meterCommunication;
    /**
     * Balance as hex digits taken from the meter's reply; cleared at the start of
     * getAccountBalance and left empty if no frame passed its check byte.
     */
    private String meterAccountBalance = "";
    private String bluetoothDeviceAddr = "";
    /**
     * Task being run, compared with Enums.CurrentTask ordinals; the value 10 marks the balance
     * read that follows an accepted token.
     */
    private int toDoFlag = 100;
    private Context globalContext;
    /**
     * Outcome of the latest token send: NO_RESULT, WAIT, COMMS_FAIL, TOKEN_SUCCESSFUL or
     * TOKEN_NOT_SUCCESSFUL; written on the send thread and read by the result runnable posted
     * after it.
     */
    private Enums.ResultState final_status = NO_RESULT;
    /**
     * Transaction whose recharge rows receive the new balance in accountBalanceResults; set when a
     * single token is accepted, and only a value above 0 triggers that update.
     */
    private long mTransactionId = 0;
    /**
     * Parts of a multi-part token, split on a dashed line or on ';' and indexed by
     * tokenArrayIndex1.
     */
    private String[] multipleToken1;
    /**
     * Consumer row, reloaded at several steps; holds the DG support flag as a plain int and the
     * currency multiplier, symbol and balance in encrypted form.
     */
    private ConsumerInfoTable customerInfoTable;
    //for ABC&DG code support
    private MeterReadingTable meterReadingCodeTable;
    /**
     * Aux code copied from finalCode when an aux read ends, either the reversed code or the no-ABC
     * sentinel text.
     */
    private String DG_FinalCode = "";
    private String lineReached = "";
    /**
     * Hex digits gathered from the frames of one ABC read; reset at the start of each attempt so a
     * failed attempt leaves nothing behind.
     */
    private String ABCCode = "";
    /**
     * Result of the last getABC read: the byte-reversed code, or the sentinel "No ABC generated
     * for this month." that getABCResult and getDGABCResult test for.
     */
    private String finalCode = "";
    /**
     * Key of the current month in MMM-yyyy form, compared with monthList and DG_monthList.
     */
    private String abcMonthYear = "";
    /**
     * Amount of the accepted token, read back from the database and placed in the final success
     * message.
     */
    private String tokenBeingSentAmount = "";
    /**
     * Counts rejections with the duplicate reasons during a multi-part send; reaching 2 ends the
     * send as rejected, and an accepted part sets it back to 0.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * Both found flags are set just before a read starts; the aux flag is cleared again on a
     * GetABC run that got no aux code, and getABCResult uses the pair to decide whether a DG meter
     * reports that no ABC was generated.
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    private FileOperation readWriteOperation;
    /**
     * Record written when a multi-part send ends: the recharge row itself, or for a reissue a new
     * row built from the reissue data in splitAndSendMultipleTokens.
     */
    private RechargeInfoTable rechargeInfoTable3;
    private RechargeInfoTable rechargeInfoTableItem;
    private ReissueTokenInfoTable reissueTable;
    /**
     * Token or token part last sent; sendSingleTokenResult looks the recharge row up by this exact
     * string to find the amount.
     */
    private String commfailToken;
    /**
     * Set true once any aux frame passes its check byte; the aux read then records DG support as
     * SUPPORTED.
     */
    private boolean auxABCSupported = false;
    /**
     * Whether the latest getABC read was for the main code; getMainABC acts only when it is false,
     * that is after an aux read.
     */
    private boolean isForMain = false;
    /**
     * Last connected meter record; a retry reconnects to its MAC address, and getMeterSerialNo
     * stores the serial number in it.
     */
    private MeterConnectionInfoTable pairConnectInfoTable;
    /**
     * Task flag of the run that asked for a retry; RetryToken sends the recharge token when it is
     * Offline or Online and the reissued token for any other value.
     */
    private int modeOfSendingToken = -1;
    /**
     * When false, connectDevice opens no new socket and the run goes on with the static
     * bluetoothSocket as it stands.
     */
    private boolean initBle;
    // On unless makeConnection says otherwise: the connect screen's helper, set up without it, closes its link too
    private boolean isDisconnectFreedom = true;
    /**
     * Receiver of each outcome; when null, outcomes go to Shared's progress and prompt helpers
     * instead.
     */
    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
    /**
     * Default session of the logged-in user; for registered and secondary consumers its meterNo
     * must equal meterSerialNo before anything is sent.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Serial number read from the meter as text; compared with the session's meter number and, for
     * Offline, with the recharge row's serial number.
     */
    public String meterSerialNo = "";
    private List<MeterReadingTable> meterReadingCodeDataList;
    /**
     * Index of the part being sent in multipleToken1; starts at the stored part counter, so an
     * interrupted send resumes at the part it reached.
     */
    private static int tokenArrayIndex1;
    /**
     * Built at class load with the no-argument constructor, so it posts to the looper of the
     * thread that first loaded this class; every result runnable runs there.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Rejection reason in the server API's terms; written to the recharge row's API reject code
     * whenever it is not null.
     */
    private ApiEnums.UtrnRejectionReason utrnRejectionReason;

    /**
     * Runs a bitwise CRC-16 with polynomial 0x1021, most significant bit first, over the bytes of
     * a hex string, starting from response so frames can be chained by passing the last result
     * back in. Example: "01" from 0 stays 0 for seven zero bits, and the final 1 bit gives 0x1021.
     */
    private static int GenerateChecksumCRC16(String data, int response) {
        byte[] bytes = hexStringToByteArray(data);

        for (byte aByte : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((aByte >> (7 - i) & 1) == 1);
                boolean c15 = ((response >> 15 & 1) == 1);
                // Shifting can push bits above bit 15 into the int; they never reach c15, which
                // reads bit 15 only, and are masked off on return.
                response <<= 1;
                if (c15 ^ bit) response ^= 0x1021;
            }
        }
        return response &= 0xffff;
    }

    /**
     * Swaps the two hex digits inside each byte, e.g. "1234AB" becomes "2143BA"; a trailing odd
     * digit is dropped.
     */
    private static String ReverseByteWise(String origString) {
        StringBuilder revBytes = new StringBuilder();
        for (int i = 0; i <= origString.length() - 2; i += 2) {
            revBytes.append(new StringBuilder(origString.substring(i, i + 2)).reverse());
        }
        return revBytes.toString();
    }

    /** Opens the meter's socket off the UI thread, since connecting blocks. */
    private void connectOnWorkerThread(final Context globalContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device is resolved and the adapter waited for before connecting, because
                // makeConnection may just have switched Bluetooth on.
                getBluetoothDeviceFromAddress();
                waitForBluetoothAdapterToBeEnabled();
                connectDevice(globalContext);
            }
        }).start();
    }

    /**
     * Opens the socket only when initBle is set; a failure is only logged and connectDeviceResult
     * is posted either way, where a socket that is not connected is reported as out of range.
     */
    private void connectDevice(Context globalContext) {
        this.globalContext = globalContext;
        try {
            if (initBle) {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                Timber.v("Connecting device");
                bluetoothSocket.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.post(connectDeviceResult);
    }

    private final Runnable connectDeviceResult = new Runnable() {
        public void run() {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    // Session and consumer row are loaded here because sendData reads the
                    // session's meter number and the consumer's DG support flag.
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                    customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
                    if (!bluetoothSocket.isConnected()) {
                        disableBluetoothChannel();
                        executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotInRange));
                        mProgressDlg.dismiss();
                    } else {
                        // Transparent mode is entered on the worker thread below, since polling
                        // the bridge can take up to about a minute.
                        final boolean[] isTransMode = new boolean[1];
                        final Runnable sendData = new Runnable() {
                            public void run() {
                                // Offline consumers may go on without a serial number; all other
                                // user types need one.
                                if (meterSerialNo.isEmpty() && !(BaseSessionActivity.getAppUserType() == AppUserType.OfflineConsumer)) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                    mProgressDlg.dismiss();
                                    disableBluetoothChannel();
                                } else {
                                    encryption = new Encryption();
                                    // Registered and secondary consumers must be connected to the
                                    // meter their session names; an offline consumer skips that
                                    // check.
                                    if ((BaseSessionActivity.getAppUserType() == AppUserType.OfflineConsumer) || (consumerAppDTO.meterNo != null && consumerAppDTO.meterNo.equals(meterSerialNo))) {
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);

                                        // Current month in the same MMM-yyyy form that monthList
                                        // holds, so contains() tells whether this month already
                                        // has a code.
                                        abcMonthYear = getABCDBDateString();
                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            MeterReadingTable item = meterReadingCodeDataList.get(i);
                                            monthList.add(abcMonthToMonthYear(item.getMonth()));
                                        }

                                        // Aux months are loaded while support is SUPPORTED or
                                        // still undecided (NO_RESULT).
                                        if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<MeterReadingTable> meterReadingCodeDataList1 = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Aux);

                                            for (int i = 0; i < meterReadingCodeDataList1.size(); i++) {
                                                MeterReadingTable item = meterReadingCodeDataList1.get(i);
                                                DG_monthList.add(abcMonthToMonthYear(item.getMonth()));
                                            }
                                        }
                                        // Commands to the meter are sent only once the bridge is
                                        // in transparent mode.
                                        if (isTransMode[0]) {
                                            // Cleared so a broken pipe left over from an earlier
                                            // run does not end this one.
                                            mBrokenPipe = false;
                                            boolean shouldBeProcess = false;
                                            // When a code is missing, the read is started and
                                            // shouldBeProcess stays false; the read's result
                                            // runnable then runs the task. Aux is read before
                                            // main: getDGABCResult goes on to getMainABC, which
                                            // reads main if it is still missing.
                                            if (toDoFlag != 0) {
                                                //if DGABC supported
                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    //no aux code stored for this month yet
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else {
                                                        //aux code already stored for this month
                                                        if (monthList.contains(abcMonthYear)) {
                                                            shouldBeProcess = true;
                                                        } else {
                                                            //no main code stored for this month yet
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        }
                                                    }
                                                } else {
                                                    //for only Main codes
                                                    //no main code stored for this month yet

                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    } else {
                                                        shouldBeProcess = true;
                                                    }
                                                }
                                            } else {
                                                shouldBeProcess = true;
                                            }

                                            if (shouldBeProcess) {
                                                Timber.v("shouldBeProcess : %s", shouldBeProcess);
                                                Timber.v("flag :  : %s", toDoFlag);
                                                // For GetABC with nothing missing, the run ends by
                                                // leaving transparent mode and closing the link.
                                                if (toDoFlag == GetABC.ordinal()) {
                                                    if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                                        //no aux code stored for this month yet
                                                        if (!DG_monthList.contains(abcMonthYear)) {
                                                            isAuxABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, false);
                                                        } else {
                                                            //aux code already stored for this month
                                                            //no main code stored for this month yet
                                                            if (!monthList.contains(abcMonthYear)) {
                                                                isMainABCCodeFound = true;
                                                                getABC(globalContext, toDoFlag, true);
                                                            } else {
                                                                disconnectFreedom();
                                                                mProgressDlg.dismiss();
                                                            }
                                                        }
                                                    } else {
                                                        //for only Main codes
                                                        //no main code stored for this month yet

                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            disconnectFreedom();
                                                            mProgressDlg.dismiss();
                                                        }
                                                    }
                                                } else if (toDoFlag == GetAccountBalance.ordinal()) {
                                                    getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                                                } else if (toDoFlag == Offline.ordinal()) {
                                                    // An Offline token is sent only to the meter whose
                                                    // serial number is on the recharge row.
                                                    if (!meterSerialNo.isEmpty()) {

                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            // A token holding the dashed separator or ';' has
                                                            // several parts and goes through
                                                            // splitAndSendMultipleTokens; any other is sent
                                                            // whole.
                                                            if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            }

                                                        } else {
                                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                                            mProgressDlg.dismiss();
                                                            disableBluetoothChannel();
                                                        }
                                                    } else {
                                                        executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                                        mProgressDlg.dismiss();
                                                        disableBluetoothChannel();
                                                    }
                                                } else if (toDoFlag == Online.ordinal()) {
                                                    if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == Reissue.ordinal()) {
                                                    if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == RetryToken.ordinal()) {
                                                    String token1;
                                                    // A retry sends the recharge token when the earlier
                                                    // run was Offline or Online and the reissued token
                                                    // otherwise.
                                                    if (modeOfSendingToken == Offline.ordinal() || modeOfSendingToken == Online.ordinal())//normal token send
                                                    {
                                                        token1 = rechargeInfoTableItem.getToken();
                                                    } else//reissue token send
                                                    {
                                                        token1 = reissueTable.getReissuedToken();
                                                    }
                                                    if (!token1.contains("------------------------------") && !token1.contains(";")) {
                                                        sendSingleToken(token1, globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(token1, globalContext);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Transparent mode was not reached: the user is told
                                            // the bridge is not ready and, except on a retry, both
                                            // streams and the socket are closed here.
                                            try {
                                                if (appSwitchedOnBluetooth) {
                                                    disableBluetoothChannel();
                                                }
                                                executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotReady));
                                                if (toDoFlag != RetryToken.ordinal()) {
                                                    InputStream tmpIn = bluetoothSocket.getInputStream();
                                                    OutputStream tmpOut = bluetoothSocket.getOutputStream();
                                                    if (tmpIn != null) {
                                                        tmpIn.close();
                                                    }
                                                    if (tmpOut != null) {
                                                        tmpOut.close();
                                                    }
                                                    if (bluetoothSocket != null) {
                                                        bluetoothSocket.close();
                                                    }
                                                }
                                            } catch (IOException ioexception2) {
                                                ioexception2.printStackTrace();
                                            } finally {
                                                mProgressDlg.dismiss();
                                            }
                                        }

                                    } else {
                                        // A serial number was read but belongs to another meter,
                                        // or no serial number was read at all.
                                        if (!meterSerialNo.isEmpty()) {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatched));
                                            mProgressDlg.dismiss();
                                            disableBluetoothChannel();
                                        } else {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                            mProgressDlg.dismiss();
                                            disableBluetoothChannel();
                                        }
                                    }
                                }
                            }
                        };
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isTransMode[0] = sendFreedomInTransparentMode();
                                Timber.v("Final result : isTransMode : %s", isTransMode[0]);
                                // The serial number is read only for registered and secondary
                                // consumers or an Offline task; otherwise meterSerialNo keeps the
                                // value it already had.
                                if (BaseSessionActivity.getAppUserType() == AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == AppUserType.SecondaryConsumer || toDoFlag == Offline.ordinal()) {
                                    meterSerialNo = getMeterSerialNo(true);
                                    Timber.v("Meter serial number : %s", meterSerialNo);
                                }
                                // sendData is posted only after isTransMode[0] and meterSerialNo
                                // are set, so it sees this worker's results.
                                mHandler.post(sendData);

                            }
                        }).start();

                    }
                } else {
                    // Adapter is off: it is disabled again only if the app had switched it on.
                    if (appSwitchedOnBluetooth) {
                        disableBluetoothChannel();
                    }
                    mProgressDlg.dismiss();
                    executeFreedomCallback(false, true, globalContext.getString(R.string.enableBluetooth));
                }
            } catch (Exception ex) {
                // Any exception on this path turns the adapter off and reports a generic error.
                executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));
                bluetoothAdapter.disable();
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Turns the adapter off, waits a second, then polls isEnabled up to 10,001 times without
     * sleeping, so it returns quickly whether or not the adapter has finished turning off; errors
     * are only logged.
     */
    private static void disableChannel() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int i = 0;
                while (bluetoothAdapter.isEnabled() && i <= 10000) {
                    i++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void disableBluetoothChannel() {
        disableChannel();
    }

    /**
     * Gets the shared adapter on first use and returns it; it stays null on a device with no
     * Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter() {

        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter;
    }

    /**
     * Switches Bluetooth on if it is off and records in SumoProgram that the app did so; the wait
     * is a bounded busy poll of isEnabled with no sleep, so it can return before the adapter is
     * on.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            SumoProgram.AppSwitchedOnBluetooth = true;
            bluetoothAdapter.enable();
            int j = 0;
            try {
                while (!bluetoothAdapter.isEnabled() && j <= 10000) {
                    j++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs a task with no callback, closing the link at the end and opening a new socket; outcomes
     * then go to Shared's prompts.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, String bluetoothDeviceAddr, Context globalContext, int toDoFlag, String dialogDisplayString) {
        makeConnection(rechargeInfoTableItem, reissueTable, bluetoothDeviceAddr, globalContext, toDoFlag, dialogDisplayString, null, true, true);
    }

    /**
     * Starting point for every run. Stores the task, records and options, shows a non-cancelable
     * progress dialog and starts the connection. If Bluetooth is off it is switched on and the
     * connection starts 3.5 s later; an empty address opens the connect-device prompt instead.
     * With no adapter on the device nothing happens: no dialog and no callback.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, final String bluetoothDeviceAddr, final Context globalContext, int toDoFlag, String dialogDisplayString, IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback, boolean isDisconnectFreedom, boolean initble) {
        try {
            Timber.v("TODO flag : %s", toDoFlag);
            Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);
            this.toDoFlag = toDoFlag;
            this.freedomCallback = freedomCallback;
            this.isDisconnectFreedom = isDisconnectFreedom;
            this.initBle = initble;
            this.rechargeInfoTableItem = rechargeInfoTableItem;
            this.reissueTable = reissueTable;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                appSwitchedOnBluetooth = true;
                if (!bluetoothAdapter.isEnabled()) {
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    Timber.v("Switching ON bluetooth");
                    bluetoothAdapter.enable();
                    mProgressDlg = new ProgressDialog(globalContext);
                    mProgressDlg.setMessage(dialogDisplayString);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    // A new Handler on the calling thread, apart from the static mHandler, runs
                    // the delayed start.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            BluetoothCommunicationHelper.this.bluetoothDeviceAddr = bluetoothDeviceAddr;
                            if (bluetoothDeviceAddr.equals("")) {
                                Shared.showAlertDialogWithConnectDevice(globalContext, 0);
                            } else {
                                connectOnWorkerThread(globalContext);
                            }
                        }
                    }, 3500);
                } else {
                    mProgressDlg = new ProgressDialog(globalContext);
                    mProgressDlg.setMessage(dialogDisplayString);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    this.bluetoothDeviceAddr = bluetoothDeviceAddr;
                    if (bluetoothDeviceAddr.equals("")) {
                        Shared.showAlertDialogWithConnectDevice(globalContext, 0);
                    } else {
                        connectOnWorkerThread(globalContext);
                    }
                }
            }
        } catch (Exception ex) {
            // The error text is read through the globalContext field, set by connectDevice or an
            // earlier step, rather than through the context passed to this call.
            executeFreedomCallback(false, true, this.globalContext.getString(R.string.unableToConnect));
            ex.printStackTrace();
            mProgressDlg.dismiss();
            bluetoothAdapter.disable();
        }
    }

    /**
     * Scans the bonded devices for a case-insensitive address match; if several match the last one
     * wins, and if none match bluetoothDevice is left unchanged.
     */
    private void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Reports an outcome. With a callback, a stop (isContinue false) first forces
     * isDisconnectFreedom on and disconnects, so the link closes even for a helper set up not to
     * close it. Without a callback the progress message is dismissed and a non-empty message is
     * shown as an error or success prompt; isContinue is then not used.
     */
    private void executeFreedomCallback(boolean isContinue, boolean isErrorMessage, String message) {
        if (freedomCallback != null) {
            if (!isContinue) {
                isDisconnectFreedom = true;
                disconnectFreedom();
            }
            FreedomTokenResponseCallback callback = new FreedomTokenResponseCallback();
            callback.isContinue = isContinue;
            callback.isErrorMessage = isErrorMessage;
            callback.message = message;
            freedomCallback.execute(callback);
        } else {
            //Dismissing progress message
            Shared.dismissProgressMessage(globalContext);
            if (!Shared.isNullOrEmpty(message)) {
                if (isErrorMessage)
                    Shared.displayErrorPrompt(globalContext, message);
                else Shared.displaySuccessPrompt(globalContext, message);
            }
        }
    }

    /**
     * Parses two hex digits per byte, e.g. "0AFF" gives {10, -1}; with an odd length the last
     * digit is ignored, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Turns hex pairs into characters, drops non-ASCII ones and then anything that is not a letter
     * or digit, e.g. "41422D31" gives "AB-1" and then "AB1". An odd length throws
     * StringIndexOutOfBoundsException.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        String rawString = output.toString().replaceAll("[^\\x00-\\x7F]", "");
        return rawString.replaceAll("[^\\p{L}\\p{Nd}]+", "");
    }

    /**
     * Each pass overwrites the result, so only the last full hex pair counts; callers pass one
     * pair, e.g. "FF" gives 255 and "65" gives 101. A non-hex digit puts -1 from Character.digit
     * into the sum rather than throwing.
     */
    private static int hexToDecimal(String s) {
        char[] chars = s.toCharArray();
        int decimalValue = 0;
        for (int i = 0; i < chars.length - 1; i += 2) {
            decimalValue = Character.digit(chars[i], 16) * 16 + Character.digit(chars[i + 1], 16);
        }
        return decimalValue;
    }

    /**
     * Converts a stored reading's month into the MMM-yyyy key that monthList and DG_monthList
     * hold.
     */
    static String abcMonthToMonthYear(String abcMonth) {
        return retriveMonthYearFromABCMonth(abcMonth);
    }

    private static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * English month abbreviation, a hyphen and the four-digit year, fixed to Locale.ENGLISH so
     * keys compare equal whatever the device language.
     */
    private static String getABCDBDateString(Date date) {
        return new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss leniently and reformats the date to MMM-yyyy; a value that does
     * not parse is returned unchanged, so a month already stored as MMM-yyyy passes through as it
     * is.
     */
    private static String retriveMonthYearFromABCMonth(String abcMonth) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            format.setLenient(true);
            Date date = format.parse(abcMonth);
            abcMonth = getABCDBDateString(date);
        } catch (Exception ignored) {
        }
        return abcMonth;
    }

    private void getMainABC() {
        try {
            if (!isForMain) {
                if (!monthList.contains(abcMonthYear)) {
                    getABC(globalContext, toDoFlag, true);
                } else {
                    if (toDoFlag == ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                } else {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableBluetoothChannel();
                            }
                        } else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableBluetoothChannel();
                        }
                    } else if (toDoFlag == Online.ordinal()) {
                        if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Reissue.ordinal()) {
                        if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        }
                    } else if (toDoFlag == GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == RetryToken.ordinal()) {
                        String token1;
                        if (modeOfSendingToken == Offline.ordinal() || modeOfSendingToken == Online.ordinal())//normal token send
                        {
                            token1 = rechargeInfoTableItem.getToken();
                        } else//reissue token send
                        {
                            token1 = reissueTable.getReissuedToken();
                        }
                        if (!token1.contains("------------------------------") && !token1.contains(";")) {
                            sendSingleToken(token1, globalContext);
                        } else {
                            splitAndSendMultipleTokens(token1, globalContext);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (toDoFlag == GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
            }
        }
    }

    //Compares the bytes marked in checkByte with the bytes at the same positions of the data frame, ignoring case
    private boolean matchSpecificBytes(PacketInfo packetByteSpecimen, String dataFrame) {
        return matchSpecificBytes(packetByteSpecimen, dataFrame, false);
    }

    //Compares the bytes marked in checkByte with the bytes at the same positions of the data frame
    private boolean matchSpecificBytes(PacketInfo packetByteSpecimen, String dataFrame, boolean matchCase) {
        // Splits the frame into two-digit bytes; it must hold at least as many bytes as the
        // specimen, or the indexing throws. The result starts false, so a specimen with no checked
        // byte never matches, and the first mismatch ends the scan. Example: with checkByte {true,
        // true, false, true, true}, E5FF14AA0D matches E5FF99AA0D because the third byte is
        // skipped.
        String[] dataBytes = Iterables.toArray(Splitter.fixedLength(2).split(dataFrame), String.class);
        boolean result = false;
        for (int i = 0; i < packetByteSpecimen.bytes.length; i++) {
            if (packetByteSpecimen.checkByte[i]) {
                if (matchCase) {
                    result = packetByteSpecimen.bytes[i].equals(dataBytes[i]);
                } else {
                    result = packetByteSpecimen.bytes[i].equalsIgnoreCase(dataBytes[i]);
                }
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tries up to three times. Each try starts a fresh LegacyMeterCommunication reader, clears
     * mResponseString, sends the two commands and polls every 500 ms, up to 40 polls (20 s), for
     * 55CC0133, so the worst case is about 60 s. Returns false at once when the socket is not
     * connected; an exception only ends the current try.
     */
    private boolean sendFreedomInTransparentMode() {
        boolean result = false;
        try {
            if (bluetoothSocket.isConnected()) {
                int retryAttempt = 0;
                while (retryAttempt < 3 && !result) {
                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                        // mResponseString is a static field filled by the reader task; it is
                        // cleared first so only a reply to this request ends the wait.
                        mResponseString = "";
                        sendMessage(bluetoothSocket, "55BB0243", 200);
                        sendMessage(bluetoothSocket, "55BB0144", 200);
                        Timber.v("Bringing freedom in transparent mode");
                        int count = 0;
                        while (!mResponseString.equals("55CC0133")) {
                            Thread.sleep(500);
                            count++;
                            if (count >= 40) {
                                break;
                            }
                        }
                        Timber.v("BC : LegacyMeterCommunication.mResponseString : %s", mResponseString);
                        result = (mResponseString.equals("55CC0133"));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    retryAttempt++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends one token on a new thread and posts sendSingleTokenResult when done. The token is cut
     * into 10-digit blocks, each framed with a header and a chained CRC and acknowledged before
     * the next goes out; after the last block the meter's verdict decides the database update.
     * mProgressDlg is shown before the thread starts, so this must be called where the dialog can
     * be shown.
     */
    private void sendSingleToken(final String token, final Context context) {
        Runnable processData = new Runnable() {

            public void run() {
                try {
                    // A fresh reader is started for this send; a failure to start it is only
                    // logged and the send goes on.
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                try {
                    // Queue cleared so the 55CC0232 check in sendSingleTokenResult sees only what
                    // arrived during this send.
                    mQueue = "";
                    final int maxSendingAttempt = 3;
                    String expectResponse;
                    int crc = 0;
                    String text = token;
                    text = text.replace(" ", "");
                    text = text.replace("\n", "");
                    int str_Len, macroTokenSendingCounter, k;
                    String token_String;

                    str_Len = text.length();
                    // Number of whole 10-digit blocks, e.g. a 20-digit token gives 2; digits past
                    // the last full block are not sent.
                    str_Len = str_Len / 10;

                    final_status = Enums.ResultState.NO_RESULT;
                    mBrokenPipe = false;

                    CommunicationInfo storeResponse = new CommunicationInfo();
                    // Up to three readiness checks; the loop stops at the first valid reply,
                    // whether it says ready or not ready.
                    for (int retryAttempt = 0; retryAttempt < maxSendingAttempt && !storeResponse.isValidResponseReceived; retryAttempt++) {
                        sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetSpecimens = new PacketInfo[2];

                        //Expected response when freedom is ready to receive tokens
                        packetSpecimens[0] = new PacketInfo();
                        packetSpecimens[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetSpecimens[0].checkByte = new Boolean[]{true, true, false, true, true};
                        //Expected response when freedom is NOT ready to receive tokens
                        packetSpecimens[1] = new PacketInfo();
                        packetSpecimens[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetSpecimens[1].checkByte = new Boolean[]{true, false, true, true, true};

                        storeResponse = processMeterData.getValidResponse(packetSpecimens, true);
                        // The not-ready specimen is tested first, so a reply matching it gives
                        // WAIT, which the result runnable reports as meter not ready.
                        if (storeResponse.isValidResponseReceived && matchSpecificBytes(packetSpecimens[1], storeResponse.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (storeResponse.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (storeResponse.isValidResponseReceived) {
                            //Freedom ready. Start sending tokens.
                            clearBuffer();
                            processMeterData = new ProcessMeterData();
                            // Counts down so the last block's header ends in 30: with 2 blocks the
                            // headers are C831 and then C830.
                            macroTokenSendingCounter = str_Len - 1;
                            for (k = 0; k < str_Len; k++) {
                                final_status = Enums.ResultState.NO_RESULT;
                                token_String = text.substring(10 * k, 10 * (k + 1));
                                StringBuilder TokenFull = new StringBuilder("C8" + (macroTokenSendingCounter + 30));
                                int byteIndex = 0;
                                //swap the two digits of each byte
                                for (int j = 0; j < 5; j++) {
                                    // Example: the block 1234567890 is appended as 2143658709.
                                    TokenFull.append(token_String.substring(byteIndex + 1, byteIndex + 2));
                                    TokenFull.append(token_String.substring(byteIndex, byteIndex + 1));
                                    byteIndex = byteIndex + 2;
                                }
                                // The expected acknowledgement is built from this frame and the
                                // CRC carried in from the previous block, the same value the next
                                // line stores in crc.
                                expectResponse = getExpectedResponseOfMeter(TokenFull.toString(), crc);
                                crc = GenerateChecksumCRC16(TokenFull.toString(), crc);

                                // Only the low byte of the running CRC goes into the frame as its
                                // check byte; all 16 bits carry into the next block.
                                TokenFull.append(String.format("%02X", crc & 0xff));
                                sendMessage(bluetoothSocket, TokenFull.toString());

                                macroTokenSendingCounter--;
                                PacketInfo packetByteSpecimen2 = new PacketInfo();
                                packetByteSpecimen2.dataFrame = expectResponse;
                                // A missing or different acknowledgement stops the send, and the
                                // remaining blocks are not sent.
                                if (!processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen2}, false).isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                            }

                            // After the last block one more reply carries the meter's verdict: the
                            // first specimen means accepted, the second rejected, with a reason
                            // code in its second byte.
                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetSpecimens = new PacketInfo[2];
                                    packetSpecimens[0] = new PacketInfo();
                                    packetSpecimens[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetSpecimens[0].checkByte = new Boolean[]{true, true, false, true, true};
                                    packetSpecimens[1] = new PacketInfo();
                                    packetSpecimens[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetSpecimens[1].checkByte = new Boolean[]{true, false, false, true, true};

                                    // Given to getValidResponse with the rejection specimen; the
                                    // reply's displayPacket is what the code 255 branch below
                                    // turns into a reason.
                                    ArrayList<String> displayPacket = new ArrayList<>(Arrays.asList(new String[]{"45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"}));

                                    packetSpecimens[1].displayPacket = displayPacket;

                                    CommunicationInfo tokenResponse = processMeterData.getValidResponse(packetSpecimens, true);
                                    if (tokenResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetSpecimens[0], tokenResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }
                                        if (matchSpecificBytes(packetSpecimens[1], tokenResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            // Reason code is the reply's second byte read as hex,
                                            // e.g. 65 gives 101.
                                            E5ReasonCode = hexToDecimal(tokenResponse.dataFrame.substring(2, 4));
                                            // Code 255 takes both the reason text and the API
                                            // reason from the display text; 101 to 114 and 121 use
                                            // the database table and Shared's code map; any other
                                            // code leaves E5ReasonString as it was, normally
                                            // empty.
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(tokenResponse.displayPacket, globalContext);
                                                utrnRejectionReason = returnRejectionReason(tokenResponse.displayPacket);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // tokenState is checked outside the try, so a verdict set before
                                // an exception still updates the records.
                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;

                                    // A rejected reissued token is recorded as a recharge row: the
                                    // pending row with the same token in this session if there is
                                    // one, otherwise a new row for the active registration.
                                    if (toDoFlag == Reissue.ordinal()) {
                                        RechargeInfoTable filePartsItemByToken = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
                                        if (filePartsItemByToken == null) {
                                            filePartsItemByToken = new RechargeInfoTable();
                                            filePartsItemByToken.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());

                                        }
                                        filePartsItemByToken.setToken(reissueTable.getReissuedToken());
                                        filePartsItemByToken.setTokenSentDateTime(Utils.getDate());
                                        filePartsItemByToken.setTransactionID(reissueTable.getTransactionID());
                                        filePartsItemByToken.setAmount(reissueTable.getAmount());
                                        filePartsItemByToken.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        filePartsItemByToken.setStatus(E5ReasonString);
                                        filePartsItemByToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == Online.ordinal()) {
                                            filePartsItemByToken.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Reissue.ordinal()) {
                                            filePartsItemByToken.setModeOfSendingToken("Reissue");
                                        } else {
                                            filePartsItemByToken.setModeOfSendingToken("Offline");
                                        }
                                        if (utrnRejectionReason != null) {
                                            filePartsItemByToken.setApiRejectCode(utrnRejectionReason.getValue());
                                        }
                                        AppController.UpdateRechargeInfo(filePartsItemByToken);

                                    } else {
                                        // For other tasks the recharge row the run was given is
                                        // updated in place.
                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(E5ReasonString);
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());

                                        if (toDoFlag == Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        if (utrnRejectionReason != null) {
                                            rechargeInfoTableItem.setApiRejectCode(utrnRejectionReason.getValue());
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                    }
                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;

                                    if (toDoFlag == Reissue.ordinal()) {
                                        RechargeInfoTable filePartsItemByToken = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
                                        if (filePartsItemByToken == null) {
                                            filePartsItemByToken = new RechargeInfoTable();
                                            filePartsItemByToken.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                        }
                                        // Remembered so the balance read after acceptance is
                                        // stored against this transaction.
                                        mTransactionId = reissueTable.getTransactionID();
                                        filePartsItemByToken.setToken(reissueTable.getReissuedToken());
                                        filePartsItemByToken.setTokenSentDateTime(Utils.getDate());
                                        filePartsItemByToken.setTransactionID(reissueTable.getTransactionID());
                                        filePartsItemByToken.setAmount(reissueTable.getAmount());
                                        filePartsItemByToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        filePartsItemByToken.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        filePartsItemByToken.setStatus(context.getString(R.string.tokenAcceptMsg));
                                        if (toDoFlag == Online.ordinal()) {
                                            filePartsItemByToken.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Reissue.ordinal()) {
                                            filePartsItemByToken.setModeOfSendingToken("Reissue");
                                        } else {
                                            filePartsItemByToken.setModeOfSendingToken("Offline");
                                        }
                                        AppController.UpdateRechargeInfo(filePartsItemByToken);

                                    } else {
                                        mTransactionId = rechargeInfoTableItem.getTransactionID();
                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(context.getString(R.string.tokenAcceptMsg));
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        if (toDoFlag == Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Posted even after an exception, so the result runnable always runs and reports
                // whatever state was reached.
                mHandler.post(sendSingleTokenResult);
            }

        };

        Timber.v("sendSingleToken : %s", token);
        globalContext = context;

        readWriteOperation = new FileOperation(globalContext);

        try {
            // Shown before the thread starts; a failure here is only logged and the send still
            // runs.
            mProgressDlg.show();
            commfailToken = token;
            final_status = NO_RESULT;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Thread processDataThread = new Thread(processData);
        processDataThread.start();
    }

    /**
     * Splits a multi-part token and sends the part its stored counter points at: the reissue
     * counter for Reissue, the recharge row's counter otherwise. The dashed separator is tried
     * before ';'. A counter at or past the number of parts makes the indexing throw.
     */
    private void splitAndSendMultipleTokens(String tokens, Context context) {
        Timber.v("splitAndSendMultipleTokens : %s", tokens);
        if (tokens.contains("------------------------------")) {
            multipleToken1 = tokens.split("------------------------------");
        } else {
            multipleToken1 = tokens.split(";");
        }
        //resume from the part recorded in the token counter
        if (toDoFlag == Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReIssue();
            rechargeInfoTable3 = new RechargeInfoTable();
            rechargeInfoTable3.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionID(reissueTable.getTransactionID());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());
        } else {
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();
            rechargeInfoTable3 = rechargeInfoTableItem;
        }
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
    }

    /**
     * Sends one part on a new thread with the same block protocol as sendSingleToken, then posts
     * sendMultipleResultCallback, which sends the next part or ends the send. The dialog shows
     * progress, e.g. index 1 of 3 parts shows "2 / 3".
     */
    private void sendPartOfMultipleToken(final String token, Context context) {
        try {
            Timber.v("sendPartOfMultipleToken : %s", token);
            globalContext = context;
            commfailToken = token;
            mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", context.getString(R.string.sendMultipleToken), tokenArrayIndex1 + 1, multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final Thread multipleTokenSendingThread = new Thread() {

            @Override
            public void run() {
                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    mQueue = "";
                    final int maxSendingAttempt = 3;

                    String expectResponse;
                    int crc = 0;
                    int str_Len, macroTokenSendingCounter, k;
                    String token_String;

                    //remove blank spaces and formatting characters
                    String text = token;
                    text = text.replace(" ", "");
                    text = text.replace("\n", "");
                    str_Len = text.length();
                    //number of 10-digit packets to send
                    str_Len = str_Len / 10;

                    final_status = NO_RESULT;
                    mBrokenPipe = false;
                    CommunicationInfo storeResponse = new CommunicationInfo();

                    // Same readiness handshake as sendSingleToken: up to three C23A requests,
                    // stopping at the first valid reply.
                    for (int retryAttempt = 0; retryAttempt < maxSendingAttempt && !storeResponse.isValidResponseReceived; retryAttempt++) {

                        sendMessage(bluetoothSocket, "C23A", 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo[] packetSpecimens = new PacketInfo[2];

                        //Expected response when freedom is ready to receive tokens
                        packetSpecimens[0] = new PacketInfo();
                        packetSpecimens[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetSpecimens[0].checkByte = new Boolean[]{true, true, false, true, true};
                        //Expected response when freedom is NOT ready to receive tokens
                        packetSpecimens[1] = new PacketInfo();
                        packetSpecimens[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetSpecimens[1].checkByte = new Boolean[]{true, false, true, true, true};

                        storeResponse = processMeterData.getValidResponse(packetSpecimens, true);
                        if (storeResponse.isValidResponseReceived && matchSpecificBytes(packetSpecimens[1], storeResponse.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (storeResponse.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (storeResponse.isValidResponseReceived) {
                            //Freedom ready. Start sending tokens.
                            clearBuffer();
                            processMeterData = new ProcessMeterData();
                            // Header counter and CRC start again for every part, since both are
                            // locals of this thread.
                            macroTokenSendingCounter = str_Len - 1;
                            for (k = 0; k < str_Len; k++) {
                                final_status = NO_RESULT;
                                token_String = text.substring(10 * k, 10 * (k + 1));
                                StringBuilder TokenFull = new StringBuilder("C8" + (macroTokenSendingCounter + 30));
                                int byteIndex = 0;
                                //swap the two digits of each byte
                                for (int j = 0; j < 5; j++) {
                                    TokenFull.append(token_String.substring(byteIndex + 1, byteIndex + 2));
                                    TokenFull.append(token_String.substring(byteIndex, byteIndex + 1));
                                    byteIndex = (byteIndex + 2);
                                }
                                expectResponse = getExpectedResponseOfMeter(TokenFull.toString(), crc);

                                crc = GenerateChecksumCRC16(TokenFull.toString(), crc);
                                TokenFull.append(String.format("%02X", crc & 0xff));
                                sendMessage(bluetoothSocket, TokenFull.toString());
                                macroTokenSendingCounter--;

                                PacketInfo packetByteSpecimen3 = new PacketInfo();
                                packetByteSpecimen3.dataFrame = expectResponse;
                                if (!processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen3}, false).isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                            }

                            // No database row is written per part; sendMultipleResultCallback and
                            // finalStatusUpdate record the outcome for the whole token.
                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetSpecimens = new PacketInfo[2];
                                    packetSpecimens[0] = new PacketInfo();
                                    packetSpecimens[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetSpecimens[0].checkByte = new Boolean[]{true, true, false, true, true};
                                    packetSpecimens[1] = new PacketInfo();
                                    packetSpecimens[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetSpecimens[1].checkByte = new Boolean[]{true, false, false, true, true};

                                    ArrayList<String> displayPacket = new java.util.ArrayList<String>(Arrays.asList(new String[]{"45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"}));

                                    packetSpecimens[1].displayPacket = displayPacket;

                                    CommunicationInfo tokenResponse = processMeterData.getValidResponse(packetSpecimens, true);
                                    if (tokenResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetSpecimens[0], tokenResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }
                                        if (matchSpecificBytes(packetSpecimens[1], tokenResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(tokenResponse.dataFrame.substring(2, 4));
                                            // For code 255 only the reason text is set here;
                                            // utrnRejectionReason is not, so finalStatusUpdate
                                            // works with whatever the field already holds, null
                                            // after a finished run.
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(tokenResponse.displayPacket, globalContext);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                // Posted whatever happened, so the result of every part is handled.
                mHandler.post(sendMultipleResultCallback);
            }
        };
        multipleTokenSendingThread.start();
    }

    /**
     * Builds the acknowledgement expected for a block: E5D0, then the running CRC after this frame
     * with its low byte first, then the low byte of a fresh CRC over those four bytes. Example: a
     * running CRC of 0x1021 gives E5D02110 followed by one check byte.
     */
    private String getExpectedResponseOfMeter(String TokenFull, int crc) {
        int CRC_expectResponse;
        String expectResponse;
        CRC_expectResponse = GenerateChecksumCRC16(TokenFull, crc);
        String temp_CRCFull = String.format("%04X", (CRC_expectResponse & 0xffff));
        String temp_CRCfirst = temp_CRCFull.substring(2, 4);
        String temp_CRCSecond = temp_CRCFull.substring(0, 2);
        expectResponse = "E5D0";
        expectResponse = String.format("%s%s%s", expectResponse, temp_CRCfirst, temp_CRCSecond);
        CRC_expectResponse = GenerateChecksumCRC16(expectResponse, 0);
        expectResponse = String.format("%s%s", expectResponse, String.format("%02X", CRC_expectResponse & 0xff));
        return expectResponse;
    }

    /**
     * Looks up the text for a numeric reason; empty when the table has no row for it.
     */
    private String returnReasonString(int Code) {
        String ReasonString = "";
        TokenRejectionReasonTable reasonItem = DBHelper.GetRejectionReason(Code);
        if (reasonItem != null) {
            ReasonString = reasonItem.getRejectionReason();
        }
        return ReasonString;
    }

    /**
     * Decodes the display text, reverses and trims it, then maps it to an API reason; matching
     * ignores case and any other text gives Unknown.
     */
    private ApiEnums.UtrnRejectionReason returnRejectionReason(String dataFrame) {
        String rejectReason = Utils.reverseString(Utils.HexToString(dataFrame)).trim();
        Timber.v("Reject reason : %s", rejectReason);
        if (rejectReason.equalsIgnoreCase("duplicate"))
            return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
        else if (rejectReason.equalsIgnoreCase("HI CREDIT"))
            return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
        else return ApiEnums.UtrnRejectionReason.Unknown;
    }

    /**
     * Same decoding as returnRejectionReason; the two known texts get fixed reasons, empty text a
     * generic rejection, and any other text is quoted in lower case, e.g. XYZ gives the generic
     * prefix followed by "xyz token.".
     */
    private String returnReasonString(String dataFrame, Context context) {
        String ReasonString;
        String rejectReason = Utils.reverseString(Utils.HexToString(dataFrame)).trim();
        Timber.v("Reject reason : %s", rejectReason);
        if (rejectReason.equalsIgnoreCase("duplicate"))
            ReasonString = context.getString(R.string.reason102);
        else if (rejectReason.equalsIgnoreCase("HI CREDIT"))
            ReasonString = context.getString(R.string.reason107);
        else if (rejectReason.isEmpty())
            ReasonString = context.getString(R.string.rejectedReasonGeneric);
        else
            ReasonString = context.getString(R.string.reasonGeneric) + " " + rejectReason.toLowerCase() + " token.";

        return ReasonString;
    }

    /**
     * Runs on mHandler's thread after sendSingleToken and turns final_status into a message, a
     * balance read or a retry.
     */
    private final Runnable sendSingleTokenResult = new Runnable() {
        public void run() {
            try {
                // COMMS_FAIL closes both streams and the socket directly, then stops the run.
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException ioexception2) {
                        ioexception2.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    // A known reason lets the caller continue; an empty one is reported as no
                    // communication and stops the run.
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        if (E5ReasonString.equals("")) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
                        } else {
                            executeFreedomCallback(true, true, E5ReasonString);
                        }
                        try {
                            disconnectFreedom();
                            mProgressDlg.dismiss();
                            // On a retry of a plain recharge (no reissue row), a rejection with
                            // reason101 or reason102 still clears the tokens on the entry screen.
                            if (toDoFlag == RetryToken.ordinal())//retry token send
                            {
                                if ((E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) && reissueTable == null) {
                                    //removing sent tokens
                                    ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                }
                            }
                        } catch (Exception ex1) {
                            mProgressDlg.dismiss();
                            ex1.printStackTrace();
                        }
                        try {
                            mProgressDlg.dismiss();
                        } catch (Exception ex1) {
                            mProgressDlg.dismiss();
                            ex1.printStackTrace();
                        }
                        // Reset so the next send starts with no verdict and no reason.
                        tokenState = Enums.ResultState.NO_RESULT;
                        E5ReasonCode = 0;
                        E5ReasonString = "";
                        utrnRejectionReason = null;
                    }
                    // After acceptance the amount is read back by token, then after a 3 s pause,
                    // held on mHandler's thread, the balance is read with flag 10, which makes
                    // accountBalanceResults report the final success message.
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
                        customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                        encryption = new Encryption();
                        tokenState = Enums.ResultState.NO_RESULT;
                        try {
                            // Offline is also the History's resend, where no token-entry screen is open
                            if (toDoFlag == Offline.ordinal() && ConsumerEnterTokenFragment.getInstance() != null)//normal token send
                            {
                                //remove confirmed single token
                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                            }

                            // If no row holds commfailToken the query gives null, getAmount
                            // throws, and the catch only dismisses the dialog, so no balance is
                            // read.
                            RechargeInfoTable rechargeInfoTable2 = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
                                    .queryBuilder().where(RechargeInfoTableDao.Properties.Token.eq(commfailToken)).limit(1).build().unique();
                            tokenBeingSentAmount = rechargeInfoTable2.getAmount();

                            //previous state has token send confirmation and now the balance is needed
                            Thread.sleep(3000);
                            getAccountBalance(globalContext, 10);
                        } catch (Exception ex1) {
                            mProgressDlg.dismiss();
                            ex1.printStackTrace();
                        }
                    }
                    // WAIT means the meter answered not ready; the run stops.
                    if (final_status == Enums.ResultState.WAIT) {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                    } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        if (mQueue.contains("55CC0232")) {
                            disconnectFreedom();
                            try {
                                modeOfSendingToken = toDoFlag;
                                mProgressDlg.dismiss();
                                pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                                makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        } else {
                            mProgressDlg.dismiss();
                            tokenState = Enums.ResultState.NO_RESULT;
                            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                        }
                    }
                }
            } catch (Exception ex) {
                mProgressDlg.dismiss();
                ex.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when isDisconnectFreedom is false. Otherwise waits 2 s, sends 55BB0243, closes
     * both streams and the socket and turns the adapter off if appSwitchedOnBluetooth; an
     * exception skips the remaining steps. The calling thread is blocked for at least 2 s.
     */
    public void disconnectFreedom() {
        if (isDisconnectFreedom) {
            try {
                Thread.sleep(2000);
                Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");
                sendMessage(bluetoothSocket, "55BB0243");
                InputStream tmpIn = bluetoothSocket.getInputStream();
                OutputStream tmpOut = bluetoothSocket.getOutputStream();

                if (tmpIn != null) {
                    tmpIn.close();
                }
                if (tmpOut != null) {
                    tmpOut.close();
                }

                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
                if (appSwitchedOnBluetooth) {
                    disableChannel();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs after getAccountBalance. Converts the hex balance, stores it encrypted on the consumer
     * row and against the accepted transaction, reports it, then on a new thread runs the closing
     * UI step and disconnects.
     */
    private final Runnable accountBalanceResults = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // A broken pipe flagged during the read closes the socket and stops the run
                // without touching the stored balance.
                if (mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException ioexception2) {
                        ioexception2.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    try {
                        customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                        encryption = new Encryption();

                        String accountBalance;
                        // Example: hex 000003E8 is 1000, and with a decrypted currency multiplier
                        // of 100 the balance is 10.0. intValue keeps the low 32 bits, so a value
                        // above 7FFFFFFF turns negative, e.g. FFFFFFFF gives -1.
                        if (!meterAccountBalance.trim().equals("")) {
                            int temp2 = Long.valueOf(meterAccountBalance, 16).intValue();
                            accountBalance = String.valueOf(temp2 / Float.parseFloat(encryption.decrypt(customerInfoTable.getCurrencyMultiplier())));
                            customerInfoTable.setAccountBalance(encryption.encrypt(accountBalance));
                            customerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(Utils.getCurrentDate()));
                            DBHelper.UpdateConsumerInfoTable(customerInfoTable);
                        } else {
                            accountBalance = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());
                            if (accountBalance == null)
                                accountBalance = "";
                        }

                        // mTransactionId is set above 0 when a single token is accepted; the
                        // balance is then attached to that transaction's records.
                        if (!Shared.isNullOrEmpty(accountBalance) && mTransactionId > 0) {
                            AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, accountBalance);
                        }
                        //10: balance read after a token was accepted
                        if (toDoFlag == 10) {
                            // Success text with the amount and the balance to two decimals, e.g.
                            // 10.0 shows as 10.00; when no balance is known only the amount is
                            // given.
                            if (!accountBalance.trim().equals(""))
                                executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(accountBalance)));
                            else
                                executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + tokenBeingSentAmount + " successfully.");
                        } else {
                            if (!accountBalance.trim().equals(""))
                                toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + Float.valueOf(accountBalance), globalContext);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    // The UI part goes through runOnUiThread, which needs globalContext to be an
                    // Activity; disconnectFreedom runs on this worker so its 2 s wait stays off
                    // the UI thread, and it can start before the UI part has run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) globalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDlg.dismiss();
                                    // ConnectDevice moves the connect screen on to home; flag 10
                                    // was reported above; any other flag gets a continue callback
                                    // with no message.
                                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                                        ConsumerConnectDeviceFragment.getInstance().callHomeScreenFragment();
                                    } else if (toDoFlag != 10) {// 10 has reported above
                                        executeFreedomCallback(true, false, null);
                                    }
                                }
                            });
                            disconnectFreedom();
                        }
                    }).start();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private final Runnable getABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException ioexception2) {
                        ioexception2.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    // Consumer row is reloaded for the DG support flag, which the aux read may
                    // just have written.
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                    // The sentinel means the read was incomplete or returned only zeros.
                    if (finalCode.equals("") || finalCode.equals("No ABC generated for this month.")) {
                        if (toDoFlag == GetABC.ordinal()) {
                            if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {
                                // On a DG meter the message is shown only when neither found flag
                                // is set; a flag is set before each read, and the aux result
                                // clears its flag when nothing came back.
                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                            }
                        }
                    } else {
                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();

                        // Main rows are reloaded because an earlier run may already have stored
                        // this code.
                        meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);
                        meterReadingCodeTable = new MeterReadingTable();

                        // The new code is inserted once, and only when no stored main row
                        // already holds it.
                        boolean alreadyStored = false;
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            MeterReadingTable item = meterReadingCodeDataList.get(i);
                            if (item.getABCToken().equals(finalCode)) {
                                alreadyStored = true;
                                // A code already synced is reported, but only on a GetABC run.
                                if (item.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == GetABC.ordinal()) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                }
                            }
                        }
                        if (!alreadyStored) {
                            meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                            meterReadingCodeTable.setABCToken(finalCode);
                            // The month is stored in the form Utils gives; abcMonthToMonthYear
                            // turns it into the MMM-yyyy key when monthList is built on the next
                            // run.
                            meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                            meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                            }
                            DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                        }
                    }
                    // Task dispatch after the main read; GetABC ends the run here by leaving
                    // transparent mode.
                    if (toDoFlag == GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                } else {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableBluetoothChannel();
                            }
                        } else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableBluetoothChannel();
                        }

                    } else if (toDoFlag == Online.ordinal()) {
                        if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Reissue.ordinal()) {
                        if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs after an aux read. Stores a new aux code, reloads the consumer row unless on a GetABC
     * run, then hands over to getMainABC, which runs even after an exception because it is outside
     * the try.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // No aux code: on a GetABC run the aux flag is cleared so getABCResult can report
                // that nothing was generated.
                if (DG_FinalCode.equals("") || DG_FinalCode.equals("No ABC generated for this month.")) {
                    if (toDoFlag == GetABC.ordinal()) {
                        isAuxABCCodeFound = false;
                    }
                } else {
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();

                    meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Aux);

                    meterReadingCodeTable = new MeterReadingTable();
                    // The new code is inserted once, and only when no stored aux row
                    // already holds it.
                    boolean alreadyStored = false;
                    for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                        MeterReadingTable item = meterReadingCodeDataList.get(i);
                        if (item.getABCToken().equals(DG_FinalCode)) {
                            alreadyStored = true;
                            if (item.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == GetABC.ordinal()) {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                            }
                        }
                    }
                    if (!alreadyStored) {
                        meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                        meterReadingCodeTable.setABCToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                        meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                        }
                        DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                    }
                }
                if (toDoFlag != GetABC.ordinal())
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getMainABC();
        }
    };

    /**
     * Reads the main code (isForMain true) or the aux code on a new thread, then posts
     * getABCResult or getDGABCResult. The reply comes as frames counted down by
     * numberOfPacketRemaining; each one passing its check byte adds 10 digits to ABCCode and is
     * acknowledged. The dialog is shown here only for ConnectDevice; other tasks keep the one
     * already shown.
     */
    public void getABC(Context context, int todoFlag, final boolean isForMain) {
        toDoFlag = todoFlag;
        globalContext = context;

        Timber.v("Reading ABC");
        if (todoFlag == ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }
        // Cleared so the DG support write and getABCResult judge only this read.
        mBrokenPipe = false;
        this.isForMain = isForMain;

        final Thread getABCThread = new Thread() {
            public void run() {
                String expectResponse = null, contextOfABC = null;
                try {

                    // Old bytes are dropped so frames are matched only against the reply to this
                    // request.
                    clearBuffer();
                    // Main and aux differ only in the request sent and the frame prefix expected.
                    if (isForMain) {
                        expectResponse = "E5FF40CD0D";
                        contextOfABC = "C84";
                    } else {
                        expectResponse = "E5FF80CD0D";
                        contextOfABC = "C88";
                    }
                    int timeInterval = 200;
                    final int maxSendingAttempt = 3;

                    String meterResultString;
                    int crc;
                    int numberOfOneOfTenPacket = -1;
                    int PacketRequestCounter = 0;

                    CommunicationInfo storeResponse = new CommunicationInfo();
                    // Another attempt runs only when the last reply was invalid and not every
                    // frame was counted; numberOfOneOfTenPacket starts at -1, so the first attempt
                    // always runs.
                    for (int attempt = 0; attempt < maxSendingAttempt && !storeResponse.isValidResponseReceived && numberOfOneOfTenPacket != PacketRequestCounter; attempt++) {
                        ABCCode = "";
                        // expectResponse holds the request sent to the meter, not a reply to wait
                        // for.
                        sendMessage(bluetoothSocket, expectResponse, timeInterval);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo packetByteSpecimen = new PacketInfo();
                        packetByteSpecimen.dataFrame = contextOfABC;
                        PacketRequestCounter = 0;
                        boolean calculateNumberOfOneOfTenPacket = true;
                        // CRC starts again for each attempt and is chained across the frames of
                        // one reply.
                        crc = 0;

                        // Each pass reads one frame; the loop ends when a reply reports no frames
                        // remaining, whether or not it was valid.
                        do {
                            storeResponse = processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen}, false);
                            if (storeResponse.isValidResponseReceived) {

                                //Calculate CRC16 checksum
                                crc = GenerateChecksumCRC16(storeResponse.dataFrame.substring(0, 14), crc);
                                String lowMidByte = String.format("%04X", crc & 0xffff);
                                meterResultString = lowMidByte.substring(2, 4);
                                if (meterResultString.equals(storeResponse.dataFrame.substring(14, 16))) {
                                    // The acknowledgement is built from all four hex digits of the
                                    // running CRC.
                                    String sapackageofE5ToMeter = JSFProtocol.generateE5Packet(lowMidByte);
                                    // Digits 4 to 13, five bytes, carry this frame's part of the
                                    // code.
                                    ABCCode = String.format("%s%s", ABCCode, storeResponse.dataFrame.substring(4, 14));
                                    clearBuffer();
                                    sendMessage(bluetoothSocket, sapackageofE5ToMeter, timeInterval);
                                    PacketRequestCounter++;
                                    if (calculateNumberOfOneOfTenPacket) {
                                        if (!isForMain) {
                                            auxABCSupported = true;
                                        }
                                        // The first counted frame fixes the total: 2 remaining
                                        // means 3 frames and 30 digits of code.
                                        numberOfOneOfTenPacket = storeResponse.numberOfPacketRemaining + 1;//including zero
                                        calculateNumberOfOneOfTenPacket = false;
                                    }
                                }
                            }
                        }
                        while (storeResponse.numberOfPacketRemaining > 0);
                    }
                    // A complete code of all zeros becomes the sentinel, any other is
                    // byte-reversed, e.g. 123456... becomes 214365...; an incomplete read also
                    // gives the sentinel.
                    if (PacketRequestCounter == numberOfOneOfTenPacket) {
                        if (ABCCode.trim().matches(allZerosRegex)) {
                            finalCode = "No ABC generated for this month.";
                        } else {
                            finalCode = ReverseByteWise(ABCCode);
                        }
                    } else {
                        finalCode = "No ABC generated for this month.";
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                if (isForMain) {
                    mHandler.post(getABCResult);
                } else {
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                    // The support flag is written only while it is still NO_RESULT, so a value
                    // already decided is never overwritten by a later read. A read cut by a broken
                    // pipe decides nothing, so the next read probes again.
                    if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue() && (auxABCSupported || !mBrokenPipe)) {
                        customerInfoTable.setIsDGSupport((auxABCSupported ? Enums.DgSupport.SUPPORTED : Enums.DgSupport.NOT_SUPPORTED).getValue());
                        DBHelper.UpdateConsumerInfoTable(customerInfoTable);
                    }
                    // finalCode serves both reads, so the aux result is copied before getMainABC
                    // can start a main read that overwrites it.
                    DG_FinalCode = finalCode;
                    mHandler.post(getDGABCResult);
                }
            }
        };
        getABCThread.start();
    }

    /**
     * Sleeps a second at a time until the adapter is on, giving up after 11 tries, about 11 s; the
     * caller goes on either way.
     */
    private void waitForBluetoothAdapterToBeEnabled() {
        /**
         * Wait for bluetooth to come on
         */
        Timber.v("Waiting for bluetooth ON");
        int count = 0;
        while (!bluetoothAdapter.isEnabled()) {
            count++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (count > 10) {
                break;
            }
        }
    }

    /**
     * Reads the meter's balance on a new thread and posts accountBalanceResults. Up to three
     * requests; the loop stops at the first valid frame, so if that frame fails its check byte
     * meterAccountBalance stays empty and the stored balance is shown instead.
     */
    public void getAccountBalance(final Context context, int todoFlag) {
        toDoFlag = todoFlag;
        globalContext = context;

        readWriteOperation = new FileOperation(globalContext);

        // Cleared so accountBalanceResults reacts only to a broken pipe during this read.
        mBrokenPipe = false;

        if (toDoFlag == ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingBalance));
            mProgressDlg.show();
        }

        meterAccountBalance = "";

        final Thread meterResultThread = new Thread() {
            public void run() {
                try {
                    clearBuffer();
                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    String byteArray;

                    int timeInterval = 200;
                    final int maxSendingAttempt = 3;

                    String meterResultString;
                    int crc;

                    CommunicationInfo storeResponse = new CommunicationInfo();
                    int PacketRequestCounter = 0;
                    while (PacketRequestCounter < maxSendingAttempt && !storeResponse.isValidResponseReceived) {
                        sendMessage(bluetoothSocket, "E5FF70CD0D", timeInterval);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo packetByteSpecimen = new PacketInfo();
                        packetByteSpecimen.dataFrame = "C87";
                        storeResponse = processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen}, false);
                        if (storeResponse.isValidResponseReceived) {
                            // Unlike the code reads, the CRC starts at 0 for this frame, and
                            // digits 6 to 13, four bytes, are the balance.
                            crc = GenerateChecksumCRC16(storeResponse.dataFrame.substring(0, 14), 0);
                            String lowByte = String.format("%04X", crc & 0xffff);
                            meterResultString = lowByte.substring(2, 4);
                            if (meterResultString.equals(storeResponse.dataFrame.substring(14, 16))) {
                                byteArray = JSFProtocol.generateE5Packet(lowByte);
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, storeResponse.dataFrame.substring(6, 14));
                                clearBuffer();
                                sendMessage(bluetoothSocket, byteArray, timeInterval);
                            }
                        }
                        PacketRequestCounter++;
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                mHandler.post(accountBalanceResults);
            }
        };
        meterResultThread.start();
    }

    /**
     * Runs after each part of a multi-part token. An accepted part advances the index, saves the
     * counter and sends the next part after 300 ms; after the last part the record is marked
     * accepted and the balance read. A rejection ends the send, except that a duplicate reason
     * skips once to the next part.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {

        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException ioexception2) {
                        ioexception2.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        try {
                            // The raw flag values 3, then 4 and 5, then 7 differ only in when the
                            // entry screen's tokens are cleared on the second duplicate rejection:
                            // 3 clears them, 4 and 5 do not, 7 only without a reissue row. Other
                            // values take no action here.
                            switch (toDoFlag) {
                                case 3:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                        // Example with parts A, B and C: A rejected as a duplicate
                                        // moves on to B with the count at 1; if B is rejected the
                                        // same way the count reaches 2 and the send ends as
                                        // rejected, while an accepted B resets the count.
                                        duplicateRejectedFlag++;
                                        if (duplicateRejectedFlag == 2) {
                                            ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1++;

                                            // When the skipped part was the last one, the send
                                            // ends as rejected.
                                            if (tokenArrayIndex1 != multipleToken1.length) {
                                                toastMessage(E5ReasonString, globalContext);
                                                if (reissueTable != null) {
                                                    reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                                } else {
                                                    rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }
                                                // This runs on mHandler's thread, so the pause holds
                                                // that thread for 300 ms before the next part
                                                // starts.
                                                Thread.sleep(300);
                                                if (tokenArrayIndex1 != multipleToken1.length)
                                                    sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);

                                            } else {
                                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }

                                        }
                                    } else {
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;

                                case 4:
                                case 5:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                        duplicateRejectedFlag++;
                                        if (duplicateRejectedFlag == 2) {
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1++;
                                            if (tokenArrayIndex1 != multipleToken1.length) {
                                                toastMessage(E5ReasonString, globalContext);
                                                if (reissueTable != null) {
                                                    reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                                } else {
                                                    rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }
                                                Thread.sleep(300);
                                                if (tokenArrayIndex1 != multipleToken1.length)
                                                    sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            } else {
                                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }

                                        }
                                    } else {
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;

                                case 7:

                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                        duplicateRejectedFlag++;
                                        if (duplicateRejectedFlag == 2) {
                                            if (reissueTable == null) {
                                                try {
                                                    ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1++;
                                            if (tokenArrayIndex1 != multipleToken1.length) {
                                                toastMessage(E5ReasonString, globalContext);
                                                if (reissueTable != null) {
                                                    reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                                } else {
                                                    rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }
                                                Thread.sleep(300);
                                                if (tokenArrayIndex1 != multipleToken1.length)
                                                    sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            } else {
                                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }
                                        }
                                    } else {
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;

                            }
                        } catch (Exception ex) {
                            try {
                                mProgressDlg.dismiss();
                                ex.printStackTrace();
                            } catch (Exception ex2) {
                                mProgressDlg.dismiss();
                                ex2.printStackTrace();
                            }
                        }
                    }
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

                        tokenState = Enums.ResultState.NO_RESULT;
                        tokenArrayIndex1++;
                        duplicateRejectedFlag = 0;

                        if (tokenArrayIndex1 != multipleToken1.length) {
                            toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);

                            if (toDoFlag == Reissue.ordinal()) {
                                reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                            } else {
                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                            }

                            Thread.sleep(300);
                            if (tokenArrayIndex1 != multipleToken1.length)
                                sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                        } else {
                            try {
                                customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                                encryption = new Encryption();
                                // All parts are sent: the record for the whole token is marked
                                // accepted and its part counter set back to 0.
                                rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
                                rechargeInfoTable3.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                rechargeInfoTable3.setStatus(globalContext.getString(R.string.tokenAcceptMsg));

                                if (toDoFlag == Online.ordinal()) {
                                    rechargeInfoTable3.setModeOfSendingToken("Online");
                                } else if (toDoFlag == Reissue.ordinal()) {
                                    rechargeInfoTable3.setModeOfSendingToken("Reissue");
                                } else {
                                    rechargeInfoTable3.setModeOfSendingToken("Offline");
                                }
                                rechargeInfoTable3.setTokenCounter(0);

                                AppController.UpdateRechargeInfo(rechargeInfoTable3);
                                // Holds for every flag except Offline and RetryToken: those clear
                                // the entry screen's tokens, the others reset the stored part
                                // counter.
                                if ((toDoFlag != Offline.ordinal() && toDoFlag != RetryToken.ordinal()) || toDoFlag == Online.ordinal()) {
                                    //reset the part counter of the sent token
                                    if (toDoFlag == Reissue.ordinal()) {
                                        reissueTable.setTokenCounterReIssue(0);
                                        DBHelper.InsertReIssueTokenInfo(reissueTable);
                                    } else {
                                        rechargeInfoTableItem.setTokenCounter(0);
                                        DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
                                    }
                                } else {
                                    //remove confirmed multiple token
                                    ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                }
                                tokenBeingSentAmount = rechargeInfoTable3.getAmount();

                                // Same 3 s pause and balance read with flag 10 as after a single
                                // accepted token.
                                Thread.sleep(3000);
                                getAccountBalance(globalContext, 10);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    }
                    // Unlike sendSingleTokenResult, the WAIT and unable-to-send cases also
                    // disconnect here, which matters when there is no callback to do it.
                    if (final_status == Enums.ResultState.WAIT) {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                        disconnectFreedom();
                    } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        // The retry restarts the whole run, and when it reaches
                        // splitAndSendMultipleTokens again it resumes from the saved part counter.
                        if (mQueue.contains("55CC0232")) {
                            try {
                                disconnectFreedom();
                                pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                                modeOfSendingToken = toDoFlag;
                                mProgressDlg.dismiss();
                                // The retry is handed the recharge and reissue records of the
                                // previous run.
                                makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        } else {
                            mProgressDlg.dismiss();
                            tokenState = Enums.ResultState.NO_RESULT;
                            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                            disconnectFreedom();
                        }
                    }
                }
            } catch (Exception ex) {
                mProgressDlg.dismiss();
                ex.printStackTrace();
            }
        }

    };

    /**
     * Ends a multi-part send as failed: reports, writes rechargeInfoTable3 with the status,
     * reason, serial number, mode and counter, clears the reason state and disconnects. The API
     * reason's description is preferred; if looking it up throws, the plain reason is sent and the
     * run stopped.
     */
    private void finalStatusUpdate(Enums.TokenTransactionStatus status) {
        tokenState = Enums.ResultState.NO_RESULT;

        if (E5ReasonString.equals("")) {
            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
        } else {
            if (utrnRejectionReason != null) {
                try {
                    executeFreedomCallback(true, true, Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionReason.name()));
                } catch (Exception ex) {
                    executeFreedomCallback(false, true, E5ReasonString);
                }
            } else {
                executeFreedomCallback(true, true, E5ReasonString);
            }
        }

        rechargeInfoTable3.setTransactionStatus(status.getValue());
        rechargeInfoTable3.setMeterSerialNumber(meterSerialNo);
        rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
        rechargeInfoTable3.setStatus(E5ReasonString);

        if (toDoFlag == Online.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Online");
        } else if (toDoFlag == Reissue.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        } else {
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        }
        if (utrnRejectionReason != null) {
            rechargeInfoTable3.setApiRejectCode(utrnRejectionReason.getValue());
        }
        // For a reissue the reissue row's counter is stored, so the record keeps how far the send
        // got.
        if (reissueTable != null) {
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReIssue());
        }

        DBHelper.InsertRechargeInfo(rechargeInfoTable3);
        E5ReasonCode = 0;
        E5ReasonString = "";
        utrnRejectionReason = null;
        mProgressDlg.dismiss();
        disconnectFreedom();
    }

    public void toastMessage(String msg, Context context) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the serial number in frames like the ABC read, each giving four bytes (digits 6 to 13)
     * and acknowledged once its check byte passes. A complete, non-zero result is turned into text
     * and saved on the last connected meter record. An incomplete or all-zero read returns the raw
     * hex gathered so far, which may be empty, and saves nothing.
     */
    public String getMeterSerialNo(boolean isAlreadyInTransparentMode) {
        String returnedMeterSerialNo = "";
        Timber.v("getMeterSerialNo");
        mBrokenPipe = false;
        try {
            clearBuffer();
            if (!isAlreadyInTransparentMode) {
                // The result is ignored; reading goes on even if transparent mode was not reached.
                sendFreedomInTransparentMode();
            }
            CommunicationInfo storeResponse = new CommunicationInfo();
            int totalNumberOfMessageSegment = -1;
            int packetReceivedCounter = 0;
            for (int i = 0; i < 3; i++) {
                // Another attempt only when the last reply was invalid and the frame count is not
                // complete; the serial buffer starts again on each attempt.
                if (!storeResponse.isValidResponseReceived && totalNumberOfMessageSegment != packetReceivedCounter) {
                    sendMessage(bluetoothSocket, "E5FF10CD0D", 200);
                    ProcessMeterData processMeterData = new ProcessMeterData();
                    PacketInfo packetByteSpecimen = new PacketInfo();
                    packetByteSpecimen.dataFrame = "C81";
                    packetReceivedCounter = 0;
                    boolean calculateTotalNumberOfSegment = true;
                    returnedMeterSerialNo = "";
                    String meterResultString;
                    int crc = 0;
                    do {
                        storeResponse = processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen}, false);
                        if (storeResponse.isValidResponseReceived) {

                            //Calculate CRC16 checksum
                            crc = GenerateChecksumCRC16(storeResponse.dataFrame.substring(0, 14), crc);
                            String lowMidByte = String.format("%04X", crc & 0xffff);
                            meterResultString = lowMidByte.substring(2, 4);
                            if (meterResultString.equals(storeResponse.dataFrame.substring(14, 16))) {
                                String replyString = JSFProtocol.generateE5Packet(lowMidByte);
                                returnedMeterSerialNo = String.format("%s%s", returnedMeterSerialNo, storeResponse.dataFrame.substring(6, 14));
                                clearBuffer();
                                sendMessage(bluetoothSocket, replyString, 200);
                                packetReceivedCounter++;
                                if (calculateTotalNumberOfSegment) {
                                    totalNumberOfMessageSegment = storeResponse.numberOfPacketRemaining + 1;
                                    calculateTotalNumberOfSegment = false;
                                }
                            }
                        }
                    }
                    while (storeResponse.numberOfPacketRemaining > 0);
                } else {
                    break;
                }
            }
            if (totalNumberOfMessageSegment != packetReceivedCounter || returnedMeterSerialNo.trim().matches(allZerosRegex)) {
                return returnedMeterSerialNo;
            }
            // Example: hex 41423132 becomes AB12.
            returnedMeterSerialNo = hexToAscii(returnedMeterSerialNo);
            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
            // With no stored record a new one is built from bluetoothDevice, so that device must
            // have been resolved earlier in the run.
            if (pairConnectInfoTable == null) {
                pairConnectInfoTable = new MeterConnectionInfoTable();
                encryption = new Encryption();
                pairConnectInfoTable.setDeviceName(encryption.encrypt(bluetoothDevice.getName()));
                pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
            }
            pairConnectInfoTable.setMeterSerialNumber(returnedMeterSerialNo);
            Timber.v("Update Last Connected Meter Information");
            DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return returnedMeterSerialNo;
    }

    /**
     * Probes up to twice for an aux reply within CHECK_DG_SUPPORT_TIME_DURATION, stopping early on
     * SUPPORTED; a communication failure gives NO_RESULT and no valid reply gives NOT_SUPPORTED,
     * the second probe's value replacing the first. The value reached is then written, NO_RESULT
     * included, unlike the guarded write in getABC.
     */
    public void isDGABCSupport(boolean isActiveConnection) {
        int isDGABCSupportValue = Enums.DgSupport.NO_RESULT.getValue();
        try {
            // Pass true when the bridge is already in transparent mode, so no entry attempt is
            // made.
            if (!isActiveConnection)
                sendFreedomInTransparentMode();
            encryption = new Encryption();
            int retry = 0;
            while (retry < 2 && isDGABCSupportValue != Enums.DgSupport.SUPPORTED.getValue()) {
                clearBuffer();
                sendMessage(bluetoothSocket, "E5FF80CD0D", 200);
                ProcessMeterData processMeterData = new ProcessMeterData();
                PacketInfo packetByteSpecimen = new PacketInfo();
                packetByteSpecimen.dataFrame = "C88";
                CommunicationInfo storeResponse = processMeterData.getValidResponse(new PacketInfo[]{packetByteSpecimen}, false, FreedomConstants.CHECK_DG_SUPPORT_TIME_DURATION);
                if (storeResponse.state == Enums.ResultState.COMMS_FAIL) {
                    isDGABCSupportValue = Enums.DgSupport.NO_RESULT.getValue();
                } else if (storeResponse.isValidResponseReceived) {
                    isDGABCSupportValue = Enums.DgSupport.SUPPORTED.getValue();
                } else {
                    isDGABCSupportValue = Enums.DgSupport.NOT_SUPPORTED.getValue();
                }
                retry++;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
        customerInfoTable.setIsDGSupport(isDGABCSupportValue);
        DBHelper.UpdateConsumerInfoTable(customerInfoTable);
    }
}
