package com.ixrinia.liberty.online.communication.bluetooth.installer;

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
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.FileOperation;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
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

/**
 * Per-session state lives in instance fields, but the adapter, socket, device, part index, numeric
 * reason code and adapter-switch flag are static and therefore shared by every instance and every
 * worker thread.
 */
public class InstallerBluetoothCommunicationHelper {

    private static final String TAG = "Common : ";
    /**
     * Created only in makeConnection. The result runnables and send methods call show, setMessage
     * and dismiss on it without a null check, so makeConnection must run before any of them; only
     * executeFreedomCallback tolerates null.
     */
    public ProgressDialog mProgressDlg;
    /**
     * Applied to trimmed ABC and serial payloads. A payload made only of '0' digits, such as
     * 0000000000, is treated as carrying no value.
     */
    private static final String allZerosRegex = "[0]+";
    /**
     * Static, so it is shared by all instances. It holds the reason byte of the last reject frame
     * as a number and is set back to 0 once a rejection has been reported.
     */
    private static int E5ReasonCode;
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Static socket shared by every instance and worker thread. connectDevice replaces it only
     * when initBle is true; otherwise the previous connection is reused as it is.
     */
    private static BluetoothSocket bluetoothSocket;
    /**
     * Built by the class initializer with the no-argument constructor, so it posts to the looper
     * of whichever thread first initializes this class. Every result runnable runs there, and
     * several of them touch UI objects and call Thread.sleep.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Set to true by makeConnection whenever a default adapter exists, whether or not the adapter
     * was already on. disconnectFreedom and the not-ready path in connectDeviceResult switch the
     * adapter off when it is set.
     */
    private static boolean appSwitchedOnBluetooth;
    /**
     * Static index of the token part now being sent. splitAndSendMultipleTokens seeds it from the
     * stored part counter, and sendMultipleResultCallback advances it after each accepted part or
     * first duplicate rejection.
     */
    private static int tokenArrayIndex1;
    private static BluetoothDevice bluetoothDevice;
    /**
     * Last-connected meter record. getMeterSerialNo writes the decoded serial into it and saves
     * it, and the retry paths read its MAC address to reconnect.
     */
    private MeterConnectionInfoTable pairConnectInfoTable;
    /**
     * MAC address of the target meter. It is set from makeConnection's meterMacId just before
     * connecting and compared case-insensitively with the bonded devices.
     */
    private String bluetoothDeviceAddr = "";

    private LegacyMeterCommunication meterCommunication;
    private FileOperation readWriteOperation;

    private ReissueTokenInfoTable reissueTable;
    /**
     * Record that receives the final status of a multi-part send. For Reissue it is a new row
     * built from the reissue data; otherwise it is the same object as rechargeInfoTableItem, so a
     * write to one shows in the other.
     */
    private RechargeInfoTable rechargeInfoTable3;
    private RechargeInfoTable rechargeInfoTableItem;
    private List<InstallerMeterReadingTable> meterReadingCodeDataList;
    private InstallerMeterReadingTable meterReadingCodeTable;
    private InstallerConsumerInfoTable customerInfoTable;
    private InstallerAppDTO installerAppDTO;

    /**
     * Parts of a multi-part token as produced by splitAndSendMultipleTokens; tokenArrayIndex1
     * indexes into this array and is compared with its length to detect the last part.
     */
    private String[] multipleToken1;
    /**
     * Readable reject reason for the last token. It stays empty when the meter gave no verdict or
     * sent a reason code outside the handled ranges, and the result handlers then report noComms
     * instead of a reason.
     */
    private String E5ReasonString = "";
    /**
     * Hex digits of the balance read by getAccountBalance. It is cleared at the start of each
     * read, so an empty value tells accountBalanceResults that no CRC-valid reply arrived.
     */
    private String meterAccountBalance = "";
    /**
     * Token or token part most recently handed to a sender. sendSingleTokenResult looks up the
     * recharge row holding this exact token to find the amount shown to the user.
     */
    private String commfailToken;

    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
    /**
     * Outcome written by the token-sending worker threads and read by sendSingleTokenResult or
     * sendMultipleResultCallback after the post. NO_RESULT after a send means the C23A handshake
     * never got a usable reply.
     */
    private Enums.ResultState final_status = Enums.ResultState.NO_RESULT;

    private long localId;
    /**
     * Transaction id of the last single token that was accepted. When it is above 0,
     * accountBalanceResults writes the fresh balance against that transaction.
     */
    private long mTransactionId = 0;

    /**
     * Task flag saved just before a RetryToken reconnect. The retry sends the recharge token when
     * this value is Offline or Online and the reissued token for any other value.
     */
    private int modeOfSendingToken = -1;
    /**
     * Counts reason101/reason102 rejections during a multi-part send. It is reset to 0 on each
     * accepted part, and the second such rejection ends the send as Rejected.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * When false, connectDevice opens no new socket and connectDeviceResult takes the serial
     * number from the stored consumer instead of reading it from the meter.
     */
    private boolean initBle;
    /**
     * Gate for disconnectFreedom; while it is false the link is left open. When a callback is set,
     * executeFreedomCallback forces it to true before delivering any result with isContinue false.
     */
    private boolean isDisconnectFreedom;
    private Context globalContext;
    /**
     * Current month as produced by getABCDBDateString. Whether it appears in monthList or
     * DG_monthList decides if an ABC read is needed for this session.
     */
    private String abcMonthYear = "";
    private String tokenBeingSentAmount = "";
    private String lineReached = "";

    /**
     * Months of the stored main and aux readings after conversion by getMonthYearFromABCMonth.
     * Both lists are only ever appended to, so months added during earlier connections of the same
     * instance still count as found.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();

    /**
     * Set before an ABC read starts and again by the result runnables. getABCResult shows the
     * no-ABC message for a DG-supported meter only when both flags are false.
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    private String ABCCode = "";
    /**
     * ABC payloads after pair-wise reversal, or the text No ABC generated for this month. when a
     * read fails or is all zeros. getABCResult and getDGABCResult compare against that exact text,
     * so it must stay identical everywhere it appears.
     */
    private String DG_FinalCode = "";
    private String finalCode = "";
    /**
     * Verdict parsed from the final meter frame. The senders set it to ACCEPTED or REJECTED, and
     * the result handlers set it back to NO_RESULT after reporting.
     */
    private Enums.ResultState tokenState = Enums.ResultState.NO_RESULT;
    /**
     * Current task. It is compared with CurrentTask ordinals and, in the balance and multi-part
     * handlers, with the literal values 10, 3, 4, 5 and 7; getABC and getAccountBalance overwrite
     * it with their flag argument.
     */
    private int toDoFlag = 100;
    /**
     * Set by getABC when an aux read yields at least one CRC-valid packet. It feeds the DG support
     * value stored on the consumer.
     */
    private boolean auxABCSupported = false;
    /**
     * Records whether the last getABC call was for the main code. getMainABC only continues when
     * it is false.
     */
    private boolean isForMain = false;
    /**
     * Serial read from the meter, or the consumer's stored meter number when initBle is false. It
     * is compared with the consumer and recharge records before any token is sent.
     */
    private String meterSerialNo = "";
    private ApiEnums.UtrnRejectionReason utrnRejectionReason;

    /**
     * Runs on mHandler after sendSingleToken's worker finishes. It turns final_status into user
     * feedback and then starts a balance read, a retry reconnect or a disconnect.
     */
    private final Runnable sendSingleTokenResult = new Runnable() {
        @Override
        public void run() {
            try {
                // On a failed link the streams and socket are closed here directly, without the
                // command that disconnectFreedom sends before closing.
                if (final_status == Enums.ResultState.COMMS_FAIL) {

                    try {
                        InputStream tmpIn;
                        OutputStream tmpOut;
                        tmpIn = bluetoothSocket.getInputStream();
                        tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Delivered with isContinue false, so when a callback is set,
                    // executeFreedomCallback also runs disconnectFreedom on top of the close
                    // above.
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                        // An empty reason means a part was not echoed or the reject code was not
                        // mapped, so a generic noComms message ends the session. A known reason is
                        // delivered with isContinue true, which keeps the link open for the
                        // caller.
                        if (E5ReasonString.equals("")) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
                        } else {
                            executeFreedomCallback(true, true, E5ReasonString);
                        }

                        try {

                            // The link is closed before the task-specific handling, and for
                            // Offline and Reissue the callback can be delivered a second time
                            // below.
                            disconnectFreedom();
                            mProgressDlg.dismiss();

                            // Offline repeats the callback only for the three listed reasons.
                            // RetryToken removes the entered tokens for reason101/reason102 when
                            // no reissue record is involved. Reissue always sends a second
                            // callback: the reason for the listed three, otherwise an empty
                            // continue result.
                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101)) || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {
                                    executeFreedomCallback(true, true, E5ReasonString);
                                }

                            } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                    if (reissueTable == null) {
                                        InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                    }
                                }
                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101)) || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {
                                    executeFreedomCallback(true, true, E5ReasonString);
                                } else {
                                    executeFreedomCallback(true, false, null);
                                }
                            }

                        } catch (Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }

                        // Dismissed again outside the try so the dialog also closes when the task
                        // handling above threw.
                        try {
                            mProgressDlg.dismiss();
                        } catch (Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }

                        // Clears the verdict and reason so the next send starts clean.
                        // E5ReasonCode is static, so this reset is visible to every instance.
                        tokenState = Enums.ResultState.NO_RESULT;
                        E5ReasonCode = 0;
                        E5ReasonString = "";
                        utrnRejectionReason = null;
                    }

                    // On success, the amount comes from the stored recharge row whose token equals
                    // commfailToken. If no such row exists, per is null and the exception skips
                    // the balance read but still dismisses the dialog.
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
                        customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                        tokenState = Enums.ResultState.NO_RESULT;

                        try {

                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                            }

                            RechargeInfoTable per = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.Token.eq(commfailToken)).limit(1).build().unique();
                            tokenBeingSentAmount = per.getAmount();

                            // Waits three seconds on mHandler's thread and then reads the balance
                            // with flag 10, the value accountBalanceResults answers with the
                            // accepted-amount message.
                            Thread.sleep(3000);
                            getAccountBalance(globalContext, 10);
                        } catch (Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }
                    }

                    // WAIT is set when the C23A reply matched the second pattern, before any token
                    // part was sent.
                    if (final_status == Enums.ResultState.WAIT) {

                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));

                    } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {

                            disconnectFreedom();

                            try {

                                // The current task is saved in modeOfSendingToken so the
                                // RetryToken run below knows whether to resend the recharge token
                                // or the reissued token.
                                modeOfSendingToken = toDoFlag;
                                mProgressDlg.dismiss();

                                pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                                // makeConnection builds a new progress dialog and reconnects to
                                // the last connected meter's MAC, reusing this run's callback,
                                // disconnect flag, initBle value and localId.
                                makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId); // connect again to resend the token

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgressDlg.dismiss();
                            tokenState = Enums.ResultState.NO_RESULT;
                            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                        }
                    }
                }
            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }

    };

    @SuppressLint("SimpleDateFormat")
    private final Runnable accountBalanceResults = new Runnable() {
        @Override
        public void run() {

            try {

                // mBrokenPipe is a static flag of LegacyMeterCommunication that this class clears
                // before each exchange. When it is set, the socket is closed directly and no
                // balance is stored.
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn;
                        OutputStream tmpOut;
                        tmpIn = bluetoothSocket.getInputStream();
                        tmpOut = bluetoothSocket.getOutputStream();

                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {
                    try {
                        customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                        String balanceAmount;
                        // The balance hex is read as a signed 32-bit value and divided by the
                        // currency multiplier. For example, 000003E8 is 1000, which with
                        // multiplier 100 gives 10.0. A value with the top bit set, such as
                        // FFFFFFFF, becomes -1 after intValue.
                        if (!meterAccountBalance.trim().equals("")) {
                            int accountBalance = Long.valueOf(meterAccountBalance, 16).intValue();
                            balanceAmount = String.valueOf(accountBalance / Float.parseFloat(installerAppDTO.currencyMultiplier));

                            customerInfoTable.setAccountBalance(balanceAmount);
                            customerInfoTable.setAccountBalanceUpdatedOn(Utils.getCurrentDate());

                            AppController.UpdateInstallerConsumerInfo(customerInfoTable);
                        } else {
                            // With no reading, the balance already stored on the consumer is used.
                            // The result is still checked for null so that balanceAmount is never
                            // null below.
                            balanceAmount = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());
                            if (balanceAmount == null) {
                                balanceAmount = "";
                            }
                        }

                        // mTransactionId is set only by sendSingleToken on acceptance, so a
                        // multi-part send or a plain balance read skips this update unless an
                        // earlier single send on this instance left it set.
                        if (!Shared.isNullOrEmpty(balanceAmount) && mTransactionId > 0) {
                            AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, balanceAmount);
                        }

                        String CurrencySymbol = installerAppDTO.highCurrencySymbol;
                        // Flag 10 is what the token success paths pass to getAccountBalance. %1.2f
                        // prints two decimals, so 10.0 becomes 10.00. The default branch only
                        // toasts Float.valueOf as it is, for example 10.0.
                        switch (toDoFlag) {

                            case 10:
                                if (!balanceAmount.trim().equals("")) {
                                    String accBalMsg = globalContext.getString(R.string.finalTokenAcceptMsg) + " " + CurrencySymbol + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + CurrencySymbol + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balanceAmount));
                                    executeFreedomCallback(true, false, accBalMsg);
                                } else {
                                    executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + CurrencySymbol + " " + tokenBeingSentAmount + " successfully.");
                                }
                                break;

                            default:
                                if (!balanceAmount.trim().equals("")) {
                                    toastMessage(globalContext.getString(R.string.balanceToast) + " " + CurrencySymbol + " " + Float.valueOf(balanceAmount), globalContext);
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The dismissal and the final continue callback are posted to the UI
                        // thread, while disconnectFreedom, which sleeps two seconds, runs on this
                        // new thread; the two are not ordered relative to each other. The cast
                        // requires globalContext to be an Activity.
                        new Thread(new Runnable() {
                            public void run() {
                                ((Activity) globalContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mProgressDlg.dismiss();
                                        executeFreedomCallback(true, false, null);
                                    }
                                });
                                disconnectFreedom();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted by connectDevice once the socket attempt is over. It runs on mHandler and decides
     * from the adapter and socket state whether the session can continue.
     */
    private final Runnable connectDeviceResult = new Runnable() {
        @Override
        public void run() {
            try {

                // Bluetooth may have gone off while connecting. In that case the adapter is
                // switched off again only if appSwitchedOnBluetooth is set.
                if (bluetoothAdapter.isEnabled()) {

                    // installerAppDTO is loaded here from the logged-in session and later read by
                    // accountBalanceResults for the currency multiplier and symbol, so a balance
                    // report needs this runnable to have run first.
                    installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(installerAppDTO.appRegistrationId, localId);

                    // connectDevice swallows connect errors, so isConnected is the only sign of
                    // success that reaches this point.
                    if (bluetoothSocket.isConnected()) {

                        // Blocks mHandler's thread for up to three attempts of about twenty
                        // seconds each while waiting for the meter's reply.
                        boolean isTransMode = sendFreedomInTransparentMode();

                        Timber.v("Final result : isTransMode : %s", isTransMode);

                        // The rest of the flow is wrapped so it can run after an asynchronous
                        // serial read. It is always posted to mHandler, never run inline.
                        Runnable continueProcess = new Runnable() {

                            @Override
                            public void run() {

                                // An empty serial means nothing usable came back. A non-empty
                                // serial must equal the consumer's stored meter number, and only
                                // the Installer user type can pass this check.
                                if (!meterSerialNo.isEmpty()) {

                                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer && customerInfoTable.getMeterNo() != null && customerInfoTable.getMeterNo().equals(meterSerialNo)) {

                                        // Collects the months that already have a stored main
                                        // reading and, for consumers whose DG support is not
                                        // NOT_SUPPORTED, the aux months as well.
                                        meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Main);
                                        abcMonthYear = getABCDBDateString();

                                        if (meterReadingCodeDataList != null) {
                                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                                InstallerMeterReadingTable per = meterReadingCodeDataList.get(i);
                                                String monthDb = getMonthYearFromABCMonth(per.getMonth());
                                                monthList.add(monthDb);
                                            }
                                        }

                                        // The comparison is != NOT_SUPPORTED, so both SUPPORTED
                                        // and the undecided NO_RESULT value lead to aux months
                                        // being loaded and an aux read being tried.
                                        if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {

                                            List<InstallerMeterReadingTable> meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);

                                            if (meterReadingCodeDataList != null) {
                                                for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                                    InstallerMeterReadingTable per = meterReadingCodeDataList.get(i);
                                                    String monthDb = getMonthYearFromABCMonth(per.getMonth());
                                                    DG_monthList.add(monthDb);
                                                }
                                            }
                                        }

                                        if (isTransMode) {

                                            // Clears the static broken-pipe flag left by any
                                            // earlier exchange before new reads start.
                                            LegacyMeterCommunication.mBrokenPipe = false;
                                            boolean shouldBeProcess = true;

                                            // For any flag but 0, a missing ABC for this month is
                                            // read first, aux before main. The ABC result
                                            // runnables then continue with the task, so
                                            // shouldBeProcess is set to false to keep the task
                                            // from also being dispatched here.
                                            if (toDoFlag != 0) {

                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {

                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                        shouldBeProcess = false;

                                                    } else {

                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                            shouldBeProcess = false;
                                                        } else {
                                                            shouldBeProcess = true;
                                                        }
                                                    }

                                                } else {

                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                        shouldBeProcess = false;
                                                    } else {
                                                        shouldBeProcess = true;
                                                    }
                                                }
                                            }

                                            // Reached when both months are already stored or the
                                            // flag is 0. Each task is then dispatched directly
                                            // from here.
                                            if (shouldBeProcess) {

                                                Timber.v("shouldBeProcess : %s", shouldBeProcess);
                                                Timber.v("flag :  : %s", toDoFlag);

                                                // GetABC repeats the month checks, which matters
                                                // when the check above was skipped. With both months
                                                // present, the session is closed without a read.
                                                if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                                                    if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {

                                                        if (!DG_monthList.contains(abcMonthYear)) {
                                                            isAuxABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, false);

                                                        } else {

                                                            if (!monthList.contains(abcMonthYear)) {
                                                                isMainABCCodeFound = true;
                                                                getABC(globalContext, toDoFlag, true);
                                                            } else {
                                                                disconnectFreedom();
                                                                mProgressDlg.dismiss();
                                                            }
                                                        }

                                                    } else {

                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            disconnectFreedom();
                                                            mProgressDlg.dismiss();
                                                        }
                                                    }

                                                } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                                                    getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());

                                                } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                                                    // Offline tokens are sent only when the serial read
                                                    // from the meter equals the one stored with the
                                                    // recharge. A token containing the dash separator or
                                                    // ';' is sent part by part.
                                                    if (!meterSerialNo.isEmpty()) {
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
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

                                                } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                                    if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                }
                                                else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                    if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                }
                                                else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                                                    // RetryToken picks the token using
                                                    // modeOfSendingToken, which was saved before the
                                                    // reconnect: the recharge token for Offline and
                                                    // Online, and the reissued token otherwise.
                                                    String token;
                                                    if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                                                        token = rechargeInfoTableItem.getToken();
                                                    } else {
                                                        token = reissueTable.getReissuedToken();
                                                    }
                                                    if (token.contains("------------------------------") || token.contains(";")) {
                                                        splitAndSendMultipleTokens(token, globalContext);
                                                    } else {
                                                        sendSingleToken(token, globalContext);
                                                    }
                                                }
                                            }
                                        } else {

                                            // The transparent-mode reply never came. The adapter
                                            // is switched off if appSwitchedOnBluetooth is set,
                                            // and except on a retry the streams and socket are
                                            // closed here.
                                            try {
                                                if (appSwitchedOnBluetooth) {
                                                    disableBluetoothChannel();
                                                }

                                                executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotReady));
                                                if (toDoFlag != Enums.CurrentTask.RetryToken.ordinal()) {
                                                    InputStream tmpIn;
                                                    OutputStream tmpOut;
                                                    tmpIn = bluetoothSocket.getInputStream();
                                                    tmpOut = bluetoothSocket.getOutputStream();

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

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                mProgressDlg.dismiss();
                                            }
                                        }

                                    } else {
                                        // Serial mismatch or a non-Installer user ends the session
                                        // without sending anything to the meter.
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatched));
                                        mProgressDlg.dismiss();
                                        disableBluetoothChannel();
                                    }

                                }

                                // Not found meter serial number
                                else {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                    mProgressDlg.dismiss();
                                    disableBluetoothChannel();
                                }

                            }
                        };

                        // With initBle set, the serial is read on a worker thread because
                        // getMeterSerialNo blocks on meter replies. Only the Installer user type
                        // or an Offline task triggers the read; otherwise meterSerialNo keeps
                        // whatever it held before.
                        if (initBle) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer || toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                        meterSerialNo = getMeterSerialNo(true);
                                        Timber.v("Meter serial number : %s", meterSerialNo);
                                    }

                                    mHandler.post(continueProcess);
                                }
                            }).start();
                        } else {
                            // Without initBle, no meter exchange takes place and the stored meter
                            // number is copied into meterSerialNo, so the serial comparison below
                            // compares the stored number with itself.
                            meterSerialNo = customerInfoTable.getMeterNo();
                            mHandler.post(continueProcess);
                        }

                    } else {
                        // A socket that failed to connect ends the session with freedomNotInRange.
                        // Here the adapter is switched off without checking
                        // appSwitchedOnBluetooth.
                        disableBluetoothChannel();
                        executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotInRange));
                        mProgressDlg.dismiss();
                    }

                } else {
                    if (appSwitchedOnBluetooth) {
                        disableBluetoothChannel();
                    }
                    mProgressDlg.dismiss();
                    executeFreedomCallback(false, true, globalContext.getString(R.string.enableBluetooth));
                }
            } catch (Exception e) {
                // Any exception in this runnable, including one from a null socket, reports
                // somethingWrong and switches the adapter off.
                executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));
                bluetoothAdapter.disable();
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    private final Runnable getABCResult = new Runnable() {
        @Override
        public void run() {

            try {

                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn;
                        OutputStream tmpOut;
                        tmpIn = bluetoothSocket.getInputStream();
                        tmpOut = bluetoothSocket.getOutputStream();

                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {

                    // A code counts as real unless it is empty or is the exact no-ABC text written
                    // by getABC.
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

                    if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {

                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();
                        meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Main);
                        meterReadingCodeTable = new InstallerMeterReadingTable();
                        meterReadingCodeTable.setLocalId(customerInfoTable.getLocalId());

                        // The code is saved once, and only when no stored reading already holds it.
                        boolean alreadyStored = false;
                        if (meterReadingCodeDataList != null) {
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                InstallerMeterReadingTable per = meterReadingCodeDataList.get(i);
                                // A stored reading with the same code and Sync status triggers
                                // alreadySentABC for a GetABC task. The loop still checks the
                                // remaining rows, so more than one match can produce more than one
                                // callback.
                                if (per.getABCToken().equals(finalCode)) {
                                    alreadyStored = true;
                                    String ABCSyncStatus = per.getSyncStatus();
                                    if (ABCSyncStatus.equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                    }
                                }
                            }
                        }
                        if (!alreadyStored) {
                            meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            meterReadingCodeTable.setABCToken(finalCode);
                            // Later month checks convert this value with getMonthYearFromABCMonth.
                            // A value that does not parse as yyyy-MM-dd HH:mm:ss is compared
                            // unchanged.
                            meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                            meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());

                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                            }

                            AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
                        }

                    } else {

                        // With no code, only a GetABC task reports it, and for a DG-supported
                        // meter only when neither the main nor the aux flag is set.
                        if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                            if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {
                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                            }
                        }
                    }

                    // Next step after the main read: GetABC closes the session, ConnectDevice and
                    // GetAccountBalance read the balance, and the token tasks send their token the
                    // same way connectDeviceResult would.
                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                } else {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            }else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableBluetoothChannel();
                            }
                        }
                        // Not found meter serial number
                        else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableBluetoothChannel();
                        }

                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on mHandler after an aux ABC read. It stores the aux code the way getABCResult does for
     * main, then always calls getMainABC, because that call sits outside the try.
     */
    private final Runnable getDGABCResult = new Runnable() {

        @Override
        public void run() {
            try {
                if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {

                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();

                    // customerInfoTable must already be loaded. Unlike the main path, the stored
                    // row takes its localId from the field rather than from the consumer record.
                    meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);
                    meterReadingCodeTable = new InstallerMeterReadingTable();

                    // The code is saved once, and only when no stored reading already holds it.
                    boolean alreadyStored = false;
                    if (meterReadingCodeDataList != null) {
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            InstallerMeterReadingTable per = meterReadingCodeDataList.get(i);
                            if (per.getABCToken().equals(DG_FinalCode)) {
                                alreadyStored = true;
                                String ABCSyncStatus = per.getSyncStatus();
                                if (ABCSyncStatus.equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                }
                            }
                        }
                    }
                    if (!alreadyStored) {
                        meterReadingCodeTable.setLocalId(localId);
                        meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        meterReadingCodeTable.setABCToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                        meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                        }

                        AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
                    }
                } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                    // For GetABC, a missing aux code clears the flag so getABCResult can report no
                    // ABC when the main read also comes back empty.
                    isAuxABCCodeFound = false;
                }
                // Other tasks reload the consumer so getMainABC and the token paths see any DG
                // support value that getABC has just saved.
                if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getMainABC();
        }

    };

    /**
     * Runs on mHandler after each part sent by sendPartOfMultipleToken. It moves on to the next
     * part or finishes the whole token as accepted or rejected.
     */
    @SuppressLint("SimpleDateFormat")
    private final Runnable sendMultipleResultCallback = new Runnable() {
        @Override
        public void run() {
            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {

                    try {
                        InputStream tmpIn;
                        OutputStream tmpOut;
                        tmpIn = bluetoothSocket.getInputStream();
                        tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                        try {
                            switch (toDoFlag) {
                                case 3:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                        duplicateRejectedFlag += 1;
                                        if (duplicateRejectedFlag == 2) { // duplicate reason received twice, so treat it as rejected and update it in DB
                                            InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1 += 1;
                                            // Example with three parts where index 0 is rejected
                                            // as a duplicate: the index becomes 1, the stored
                                            // counter rises by one, and part 2 of 3 is sent after
                                            // 300 ms. Had it been the last part, the entered
                                            // tokens would be removed and the send recorded as
                                            // Rejected.
                                            if (tokenArrayIndex1 != multipleToken1.length) {
                                                toastMessage(E5ReasonString, globalContext);
                                                if (reissueTable != null) {
                                                    reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                                } else {
                                                    rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1); // just increment counter and update it in DB
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }
                                                Thread.sleep(300);
                                                sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);

                                            } else { // all parts sent, so update DB and delete the sent tokens
                                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }
                                        }
                                    } else {// reason is not a duplicate, so update it in DB
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;

                                case 4:
                                case 5:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                        duplicateRejectedFlag += 1;
                                        if (duplicateRejectedFlag == 2) { // duplicate reason received twice, so treat it as rejected and update it in DB
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1 += 1;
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
                                                sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);

                                            } else { // all parts sent, so update DB and delete the sent tokens
                                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }
                                        }
                                    } else {// reason is not a duplicate, so update it in DB
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;

                                case 7:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                        duplicateRejectedFlag += 1;
                                        if (duplicateRejectedFlag == 2) {// duplicate reason received twice, so treat it as rejected; delete sent tokens if there is no reissue table
                                            try {
                                                if (reissueTable == null) {
                                                    InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1 += 1;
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
                                                sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            } else { // all parts sent, so update DB and delete the sent tokens
                                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            }
                                        }
                                    } else {// reason is not a duplicate, so update it in DB
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;
                            }

                        } catch (Exception e) {

                            // Errors during the rejection handling only dismiss the dialog; no
                            // status is recorded and no callback is delivered.
                            try {
                                mProgressDlg.dismiss();
                                e.printStackTrace();
                            } catch (Exception e1) {
                                mProgressDlg.dismiss();
                                e1.printStackTrace();
                            }
                        }
                    }

                    // Each accepted part resets the duplicate count and moves on. The stored
                    // counter is raised as well, so splitAndSendMultipleTokens can resume an
                    // interrupted send at the right part.
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

                        tokenState = Enums.ResultState.NO_RESULT;
                        tokenArrayIndex1 += 1;
                        duplicateRejectedFlag = 0;

                        if (tokenArrayIndex1 != multipleToken1.length) {
                            toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);

                            if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                            } else {
                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                            }

                            Thread.sleep(300);
                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                        } else {

                            try {
                                customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                                rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
                                rechargeInfoTable3.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                rechargeInfoTable3.setStatus(globalContext.getString(R.string.tokenAcceptMsg));
                                if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                    rechargeInfoTable3.setModeOfSendingToken("Online");
                                } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                    rechargeInfoTable3.setModeOfSendingToken("Reissue");
                                } else {
                                    rechargeInfoTable3.setModeOfSendingToken("Offline");
                                }
                                rechargeInfoTable3.setTokenCounter(0);
                                AppController.UpdateRechargeInfo(rechargeInfoTable3);

                                // && binds tighter than ||, so this condition holds for Offline
                                // and for RetryToken.
                                if (toDoFlag == Enums.CurrentTask.Offline.ordinal() || toDoFlag == Enums.CurrentTask.RetryToken.ordinal() && toDoFlag != Enums.CurrentTask.Online.ordinal()) {
                                    InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                    // Reissue resets the reissue part counter so the next reissue
                                    // starts at part 0. Online resets the recharge counter and
                                    // saves the row again.
                                    reissueTable.setTokenCounterReIssue(0);
                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                } else {
                                    rechargeInfoTableItem.setTokenCounter(0);
                                    DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
                                }

                                tokenBeingSentAmount = rechargeInfoTable3.getAmount();

                                Thread.sleep(3000);
                                getAccountBalance(globalContext, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After the rejection and success handling above, WAIT ends the session with
                    // meterNotReady. Any state other than the two verdicts either reconnects for a
                    // retry or ends with unableToSend.
                    if (final_status == Enums.ResultState.WAIT) {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                        disconnectFreedom();
                    } else if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL || final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        // Do nothing
                    }
                    else if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {

                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();

                            makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId); // connect again to resend the token

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                        disconnectFreedom();
                    }
                }
            } catch (Exception e) {
                try {
                    mProgressDlg.dismiss();
                    e.printStackTrace();
                } catch (Exception e1) {
                    mProgressDlg.dismiss();
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Bitwise CRC-16 with polynomial 0x1021, most significant bit first and no final XOR,
     * continuing from InitialValue so several frames can be chained. Bits that build up above bit
     * 15 in the int are masked off on return. Example: data 01 from 0 shifts seven zero bits with
     * no change, then the set eighth bit XORs in 0x1021, giving 0x1021. Data 00 from 0 gives 0.
     */
    private static int GenerateChecksumCRC16(String DataFrame, int InitialValue) {
        byte[] DataFrameByte = hexStringToByteArray(DataFrame);

        for (byte b : DataFrameByte) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((InitialValue >> 15 & 1) == 1);
                InitialValue <<= 1;
                if (c15 ^ bit) InitialValue ^= 0x1021;
            }
        }
        return 0xffff & InitialValue;
    }

    /**
     * Swaps the two characters of each pair, so 1A2B becomes A1B2. An odd trailing character is
     * dropped, so 12345 gives 2143.
     */
    private static String ReverseByteWise(String Expression) {
        StringBuilder finalStr = new StringBuilder();

        for (int i = 0; i <= Expression.length() - 2; i += 2) {
            String temp_val = Expression.substring(i, i + 2);
            String reverse = new StringBuilder(temp_val).reverse().toString();
            finalStr.append(reverse);
        }

        return finalStr.toString();
    }

    /**
     * Switches the adapter off when it is on, waits one second, then spins until the adapter
     * reports off or the pass limit is reached. It does not check who switched the adapter on.
     */
    private static void disableChannel() {

        if (bluetoothAdapter != null) {
            try {
                int bluetoothOffCounterSeconds = 0;
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The counter counts loop passes, not seconds. There is no sleep in the loop,
                    // so it gives up after 10001 isEnabled checks.
                    while (bluetoothAdapter.isEnabled()) {

                        if (bluetoothOffCounterSeconds <= 10000) {
                            bluetoothOffCounterSeconds++;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Opens the meter's socket off the UI thread, since connecting blocks. */
    private void connectOnWorkerThread(final Context context) {
        // Order matters here: the device lookup must finish before connectDevice uses
        // bluetoothDevice, and the adapter wait gives a newly enabled adapter up to about eleven
        // seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBluetoothDeviceFromAddress();
                waitForBluetoothAdapterToBeEnabled();
                connectDevice(context);
            }
        }).start();
    }

    /**
     * Runs on the worker thread started by connectOnWorkerThread, where connect() blocks until it
     * succeeds or fails.
     */
    private void connectDevice(Context context) {

        // globalContext is set before the result runnable that reads it is posted.
        globalContext = context;

        // With initBle false, the existing static socket is reused as it is.
        if (initBle) {
            try {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                Timber.v("Connecting device");
                bluetoothSocket.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result runnable is posted even after a failed connect; connectDeviceResult judges
        // success by isConnected.
        mHandler.post(connectDeviceResult);
    }

    /**
     * Acts only when isDisconnectFreedom is set. It waits two seconds, sends 55BB0243 (the same
     * first command sendFreedomInTransparentMode sends), closes the streams and socket, and
     * switches the adapter off when appSwitchedOnBluetooth is set. Callers on mHandler's thread
     * are blocked for those two seconds, and an error skips the remaining steps.
     */
    private void disconnectFreedom() {

        if (isDisconnectFreedom) {

            try {

                Thread.sleep(2000);
                Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");

                LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");

                InputStream tmpIn;
                OutputStream tmpOut;
                tmpIn = bluetoothSocket.getInputStream();
                tmpOut = bluetoothSocket.getOutputStream();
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public static helper that switches the default adapter on when it is off and sets
     * SumoProgram.AppSwitchedOnBluetooth. The wait is a busy loop of at most 10001 isEnabled
     * checks with no sleep. It leaves this class's appSwitchedOnBluetooth field untouched.
     */
    public static void doCommonOnBluetooth() {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {

            if (!bluetoothAdapter.isEnabled()) {

                SumoProgram.AppSwitchedOnBluetooth = true;
                bluetoothAdapter.enable();
                int bluetoothOnCounterSeconds = 0;

                try {
                    while (!bluetoothAdapter.isEnabled()) {

                        if (bluetoothOnCounterSeconds <= 10000) {
                            bluetoothOnCounterSeconds++;
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single exit point for user feedback. With a callback set, a result with isContinue false
     * forces isDisconnectFreedom on and closes the link before the callback runs, while isContinue
     * true leaves the link open. Without a callback, the message is shown as an error or success
     * prompt, and nothing is shown for a null or empty message.
     */
    private void executeFreedomCallback(boolean isContinue, boolean isErrorMessage, String message) {

        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }

        if (freedomCallback != null) {

            if (!isContinue) {
                this.isDisconnectFreedom = true;
                disconnectFreedom();
            }

            FreedomTokenResponseCallback freedomTokenResponseCallback = new FreedomTokenResponseCallback();
            freedomTokenResponseCallback.isContinue = isContinue;
            freedomTokenResponseCallback.isErrorMessage = isErrorMessage;
            freedomTokenResponseCallback.message = message;

            freedomCallback.execute(freedomTokenResponseCallback);
        } else {
            Timber.v("freedomCallback is null");

            Shared.dismissProgressMessage(globalContext);

            if (!Shared.isNullOrEmpty(message)) {
                if (isErrorMessage) {
                    Shared.displayErrorPrompt(globalContext, message);
                } else {
                    Shared.displaySuccessPrompt(globalContext, message);
                }
            }
        }
    }

    private void finalStatusUpdate(Enums.TokenTransactionStatus tokenTransactionStatus) {

        tokenState = Enums.ResultState.NO_RESULT;

        if (E5ReasonString.equals("")) {
            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
        } else {

            if (utrnRejectionReason != null) {
                try {
                    // A mapped reason is shown with its enum description. If that lookup throws,
                    // the raw reason is shown instead, with isContinue false, which ends the
                    // session.
                    executeFreedomCallback(true, true, Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(),utrnRejectionReason.name()));
                } catch (Exception e) {
                    executeFreedomCallback(false, true, E5ReasonString);
                }
            } else {
                executeFreedomCallback(true, true, E5ReasonString);
            }
        }

        rechargeInfoTable3.setTransactionStatus(tokenTransactionStatus.getValue());
        rechargeInfoTable3.setMeterSerialNumber(meterSerialNo);
        rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
        rechargeInfoTable3.setStatus(E5ReasonString);

        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Online");
        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        } else {
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        }

        if (utrnRejectionReason != null) {
            rechargeInfoTable3.setApiRejectCode(utrnRejectionReason.getValue());
        }

        // With a reissue record, its stored part counter is copied so the row shows how far the
        // send got.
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

    /**
     * Reads one ABC code from the meter on a worker thread, main or aux depending on forMain, and
     * posts getABCResult for main or getDGABCResult for aux. The session flow reads aux first and
     * main second, through getDGABCResult and getMainABC.
     */
    private void getABC(Context context, int flag, final boolean forMain) {   // if forMain is false then get for aux else get for main

        toDoFlag = flag;
        globalContext = context;

        Timber.v("Reading ABC");

        // Only the ConnectDevice task changes the dialog text; other tasks keep the message set
        // earlier.
        if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }

        // The broken-pipe flag is cleared before the read so getABCResult sees only failures from
        // this read.
        LegacyMeterCommunication.mBrokenPipe = false;
        isForMain = forMain;

        Runnable doLogic = new Runnable() {

            @Override
            public void run() {

                try {
                    LegacyMeterCommunication.clearBuffer();
                    int abcHeader = -1;
                    // Main and aux use different request commands and expected frame patterns;
                    // apart from that, both are read the same way.
                    String FF_ABCCode = "E5FF40CD0D";
                    String LastMonthDateString = "C84";

                    if (!forMain) {
                        FF_ABCCode = "E5FF80CD0D";
                        LastMonthDateString = "C88";
                    }

                    int dataPacketCount = 0;

                    int retryCount = 0;
                    CommunicationInfo info = new CommunicationInfo();
                    // Up to three requests are made, and a read counts only if every announced
                    // packet passed its CRC. abcHeader starts at -1 so the count check cannot stop
                    // the loop before a first packet arrives.
                    while (retryCount < 3 && !info.isValidResponseReceived && abcHeader != dataPacketCount) {

                        ABCCode = "";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, FF_ABCCode, 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfos = new PacketInfo[1];
                        packetInfos[0] = new PacketInfo();
                        packetInfos[0].dataFrame = LastMonthDateString;

                        dataPacketCount = 0;
                        int countCRC = 0;
                        boolean isFirstPacket = true;

                        do {
                            info = processMeterData.getValidResponse(packetInfos, false);
                            if (info.isValidResponseReceived) {
                                // The CRC continues from the previous packet's value over the
                                // first seven bytes, and its low byte must equal the eighth byte.
                                // Only then are the payload bytes three to seven taken and a reply
                                // built from the CRC sent back.
                                countCRC = GenerateChecksumCRC16(info.dataFrame.substring(0, 14), countCRC);
                                String finalCRC = String.format("%04X", countCRC & 0xFFFF);

                                if (finalCRC.substring(2, 4).equals(info.dataFrame.substring(14, 16))) {

                                    String g = JSFProtocol.generateE5Packet(finalCRC);
                                    ABCCode = String.format("%s%s", ABCCode, info.dataFrame.substring(4, 14));

                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(bluetoothSocket, g, 200);
                                    dataPacketCount++;

                                    // The first good packet's remaining count plus one gives the
                                    // number of packets to expect. For example, a remaining count
                                    // of 1 means two packets, ten payload bytes in all.
                                    if (isFirstPacket) {
                                        if (!forMain) {
                                            auxABCSupported = true;
                                        }
                                        isFirstPacket = false;
                                        abcHeader = info.numberOfPacketRemaining + 1;
                                    }
                                }
                            }
                        } while (info.numberOfPacketRemaining > 0);

                        retryCount++;
                    }

                    // Success needs the good-packet count to equal the announced total. An
                    // all-zero payload or a short read both give the no-ABC text; otherwise the
                    // hex is reversed pair-wise.
                    if (abcHeader == dataPacketCount) {
                        if (ABCCode.trim().matches(allZerosRegex)) {
                            finalCode = "No ABC generated for this month.";
                        } else {
                            finalCode = ReverseByteWise(ABCCode);
                        }
                    } else {
                        finalCode = "No ABC generated for this month.";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Main results go straight to getABCResult. Aux results first settle the
                // consumer's DG support value.
                if (forMain) {
                    mHandler.post(getABCResult);
                } else {
                    // The consumer is reloaded on the worker thread so the DG support check below
                    // sees the latest stored value.
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

                    // The DG support flag is only filled in while it is undecided, and not when a
                    // broken pipe cut the probe short. A stored SUPPORTED or NOT_SUPPORTED value is
                    // never overwritten here.
                    if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue() && (auxABCSupported || !LegacyMeterCommunication.mBrokenPipe)) {
                        customerInfoTable.setIsDGSupport(auxABCSupported ? Enums.DgSupport.SUPPORTED.getValue() : Enums.DgSupport.NOT_SUPPORTED.getValue());
                        AppController.UpdateInstallerConsumerInfo(customerInfoTable);
                    }

                    // The aux result is passed on in DG_FinalCode because getDGABCResult reads
                    // that field, and the following main read overwrites finalCode.
                    DG_FinalCode = finalCode;
                    mHandler.post(getDGABCResult);
                }
            }
        };

        new Thread() {
            public void run() {
                doLogic.run();
            }
        }.start();

    }

    /**
     * Current month in the format of getABCDBDateString(Date), used as the key for the month
     * lists.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * Reads the balance on a worker thread with a single-packet request and posts
     * accountBalanceResults. Unlike the ABC and serial reads, the CRC starts from 0 for the
     * packet.
     */
    private void getAccountBalance(Context context, int flag) {

        toDoFlag = flag;
        globalContext = context;
        readWriteOperation = new FileOperation(globalContext);
        LegacyMeterCommunication.mBrokenPipe = false;

        if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingBalance));
            mProgressDlg.show();
        }

        meterAccountBalance = "";

        Runnable doLogic = new Runnable() {
            public void run() {

                try {

                    LegacyMeterCommunication.clearBuffer();

                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int retryCount = 0;
                    CommunicationInfo info = new CommunicationInfo();
                    // The loop repeats only while no valid reply has come. A valid reply with a
                    // wrong CRC also ends it, with meterAccountBalance still empty, which makes
                    // accountBalanceResults fall back to the stored balance.
                    while (retryCount < 3 && !info.isValidResponseReceived) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfos = new PacketInfo[1];
                        packetInfos[0] = new PacketInfo();
                        packetInfos[0].dataFrame = "C87";

                        info = processMeterData.getValidResponse(packetInfos, false);
                        if (info.isValidResponseReceived) {
                            int countCRC = GenerateChecksumCRC16(info.dataFrame.substring(0, 14), 0);
                            String finalCRC = String.format("%04X", countCRC & 0xFFFF);

                            if (finalCRC.substring(2, 4).equals(info.dataFrame.substring(14, 16))) {
                                String g = JSFProtocol.generateE5Packet(finalCRC);
                                // Bytes four to seven of the frame hold the balance in hex.
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, info.dataFrame.substring(6, 14));

                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, g, 200);
                            }
                        }

                        retryCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        
                mHandler.post(accountBalanceResults);
            }
        };

        new Thread() {
            @Override
            public void run() {
                doLogic.run();
            }
        }.start();
    }

    /**
     * Takes the bonded device whose address equals bluetoothDeviceAddr, ignoring case. If none
     * matches, the static bluetoothDevice keeps its previous value, which may be null or a
     * different meter.
     */
    private void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> mPairedDevices = bluetoothAdapter.getBondedDevices();
        if (mPairedDevices != null && mPairedDevices.size() > 0) {
            for (BluetoothDevice device : mPairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Builds the echo expected for one token part. Example: if the running CRC over finalU1 is
     * 0x1021, the result is E5D0, then 21 and 10 (low byte first), then the low byte of a fresh
     * CRC over E5D02110, ten hex digits in all.
     */
    private String getExpectedResponseOfMeter(String finalU1, int InitialCrcValue) {

        String actualResponseHeader = "E5D0";
        int response1 = GenerateChecksumCRC16(finalU1, InitialCrcValue);
        String finalresponse1Hex = String.format("%04X", response1 & 0xFFFF);
        String get2ndLast = finalresponse1Hex.substring(2, 4);
        String get1stLast = finalresponse1Hex.substring(0, 2);

        String totalexpected = String.format("%s%s%s", actualResponseHeader, get2ndLast, get1stLast);

        int expectedCRC = GenerateChecksumCRC16(totalexpected, 0);
        String expectedChecksum = String.format("%02X", expectedCRC & 0xFF);

        return String.format("%s%s", totalexpected, expectedChecksum);
    }

    /**
     * Called from getDGABCResult after the aux read. Since that runnable is posted only for aux
     * reads, isForMain is false there: a missing main month starts the main read, otherwise the
     * task runs as it would in connectDeviceResult. When isForMain is true, nothing happens.
     */
    private void getMainABC() {

        try {
            if (!isForMain) {

                if (!monthList.contains(abcMonthYear)) {
                    getABC(globalContext, toDoFlag, true);
                } else {

                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());

                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                } else {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableBluetoothChannel();
                            }
                        }
                        // Not found meter serial number
                        else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableBluetoothChannel();
                        }

                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    }
                    else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                        String token;
                        if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                            token = rechargeInfoTableItem.getToken();
                        } else {
                            token = reissueTable.getReissuedToken();
                        }
                        if (token.contains("------------------------------") || token.contains(";")) {
                            splitAndSendMultipleTokens(token, globalContext);
                        } else {
                            sendSingleToken(token, globalContext);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // On an exception, only a GetABC task closes the session; other tasks are left where
            // they stopped.
            if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
            }
        }

    }

    /**
     * Reads the meter's serial number with the same chained-CRC multi-packet scheme as getABC,
     * blocking the calling thread, and saves a decoded serial with the last-connected meter
     * record.
     */
    private String getMeterSerialNo(boolean isServiceBroadcast) {

        Timber.v("getMeterSerialNo");

        LegacyMeterCommunication.mBrokenPipe = false;
        String meterSerialNumber = "";
        CommunicationInfo info;

        try {
            LegacyMeterCommunication.clearBuffer();

            // The transparent-mode step is skipped when isServiceBroadcast is true, as in
            // connectDeviceResult, which has already done it.
            if (!isServiceBroadcast) {
                sendFreedomInTransparentMode();
            }

            info = new CommunicationInfo();
            int respondedPackets = 0;
            int actualPacketCount = -1;
            String serialNo = "";
            int retryCount = 0;

            // Up to three requests are made, stopping early once a valid reply arrives or the
            // good-packet count equals the announced total.
            while (retryCount < 3 && !info.isValidResponseReceived && actualPacketCount != respondedPackets) {

                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", 200);

                ProcessMeterData processMeterData = new ProcessMeterData();
                PacketInfo[] packetInfos = new PacketInfo[1];
                packetInfos[0] = new PacketInfo();
                packetInfos[0].dataFrame = "C81";

                boolean isFirstPacket = true;
                respondedPackets = 0;
                meterSerialNumber = "";
                int countCRC = 0;

                do {
                    info = processMeterData.getValidResponse(packetInfos, false);

                    if (info.isValidResponseReceived) {
                        countCRC = GenerateChecksumCRC16(info.dataFrame.substring(0, 14), countCRC);
                        String finalCRC = String.format("%04X", countCRC & 0xFFFF);

                        if (finalCRC.substring(2, 4).equals(info.dataFrame.substring(14, 16))) {

                            String g = JSFProtocol.generateE5Packet(finalCRC);
                            // Bytes four to seven of each good packet carry serial hex.
                            meterSerialNumber = String.format("%s%s", meterSerialNumber, info.dataFrame.substring(6, 14));

                            LegacyMeterCommunication.clearBuffer();
                            LegacyMeterCommunication.sendMessage(bluetoothSocket, g, 200);
                            respondedPackets++;

                            if (isFirstPacket) {
                                isFirstPacket = false;
                                actualPacketCount = info.numberOfPacketRemaining + 1;
                            }
                        }
                    }
                } while (info.numberOfPacketRemaining > 0);

                // Each pass moves the hex it collected into serialNo and clears meterSerialNumber,
                // so after the loop serialNo holds only the last attempt's hex.
                retryCount++;
                serialNo = meterSerialNumber;
                meterSerialNumber = "";
            }

            // When every announced packet passed and the hex is not all zeros, it is decoded to
            // letters and digits. An all-zero reply comes back as the raw zero hex, and a short
            // read returns the last attempt's raw hex, or an empty string when nothing passed.
            if (actualPacketCount == respondedPackets) {
                meterSerialNumber = serialNo;
                Encryption encryption = new Encryption();

                if (!serialNo.trim().matches(allZerosRegex)) {

                    meterSerialNumber = hexToAscii(serialNo);

                    pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                    if (pairConnectInfoTable == null) {

                        pairConnectInfoTable = new MeterConnectionInfoTable();
                        // A first-time record is built from the connected device, with its name
                        // stored through Encryption.encrypt and its MAC address in plain form.
                        pairConnectInfoTable.setDeviceName(encryption.encrypt(bluetoothDevice.getName()));
                        pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
                    }

                    pairConnectInfoTable.setMeterSerialNumber(meterSerialNumber);

                    Timber.v("Update Last Connected Meter Information");
                    DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);

                }
            } else {
                meterSerialNumber = serialNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meterSerialNumber;
    }

    /**
     * Turns each pair of hex digits into one byte; for example, 0AFF gives 0x0A and 0xFF, which is
     * -1 as a Java byte. An odd trailing digit is ignored, and a non-hex pair throws
     * NumberFormatException.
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
     * Turns each hex pair into a character, then drops non-ASCII characters and anything that is
     * not a letter or decimal digit. For example, 412D31 gives A-1 and then A1. Odd-length input
     * throws on the last substring.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
    }

    /**
     * Each pass overwrites val, so only the last full pair counts: 65 gives 101, FF gives 255, and
     * 0165 also gives 101. Here it is called with two-digit substrings.
     */
    private static int hexToDecimal(String hex) {
        int val = 0;

        char[] hexChar = hex.toCharArray();

        for (int z = 0; z < hexChar.length - 1; z += 2) {

            val = 16 * (Character.digit(hexChar[z], 16)) + Character.digit(hexChar[z + 1], 16);
        }
        return val;
    }

    /**
     * Splits the frame into two-character pieces and compares only the positions whose checkByte
     * is true, stopping at the first mismatch. The last comparison decides the result, so a
     * pattern with no checked byte returns false. Example: E5FF04020D with checks
     * {true,false,true,true,true} accepts E57704020D because the second byte is skipped.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String dataFrame, boolean isCaseSensitive) {
        boolean valmatched = false;
        String[] returnFrame = Iterables.toArray(Splitter.fixedLength(2).split(dataFrame), String.class);

        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {
                if (isCaseSensitive) {
                    valmatched = packetInfo.bytes[i].equals(returnFrame[i]);
                } else {
                    valmatched = packetInfo.bytes[i].equalsIgnoreCase(returnFrame[i]);
                }

                if (!valmatched) {
                    break;
                }
            }
        }
        return valmatched;
    }

    /**
     * Convenience overload that compares case-insensitively, which is how every caller here uses
     * it.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String dataFrame) {
        return matchSpecificBytes(packetInfo, dataFrame, false);
    }

    /**
     * Parses a stored month written as yyyy-MM-dd HH:mm:ss and reformats it as the month-year key.
     * Leniency lets out-of-range fields roll over. A value that fails to parse, including null, is
     * returned unchanged and matches abcMonthYear only if it already has that form.
     */
    private static String retriveMonthYearFromABCMonth(String month) {
        try {
            SimpleDateFormat abcDBDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            abcDBDateFormat.setLenient(true);
            Date d;
            d = abcDBDateFormat.parse(month);
            return getABCDBDateString(d);

        } catch (Exception e) {
        }

        return month;
    }

    /**
     * Looks the numeric code up in the rejection-reason table. An unknown code gives an empty
     * string, which the result handlers then report as noComms.
     */
    private String returnReasonString(int reasonCode) {

        TokenRejectionReasonTable the = DBHelper.GetRejectionReason(reasonCode);
        String reason = "";

        if (the != null) {
            reason = the.getRejectionReason();
        }
        return reason;
    }

    /**
     * Decodes the display text the same way as returnReasonString(String, Context) and maps two
     * texts to enum values. Any other text, including an empty one, maps to Unknown.
     */
    private ApiEnums.UtrnRejectionReason returnRejectionReason(String tokenrejReason) {

        String reason = Utils.reverseString(Utils.HexToString(tokenrejReason)).trim();

        Timber.v("Reject reason : %s", reason);

        if (reason.equalsIgnoreCase("duplicate")) {
            return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
        } else if (reason.equalsIgnoreCase("HI CREDIT")) {
            return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
        } else {
            return ApiEnums.UtrnRejectionReason.Unknown;
        }
    }

    /**
     * Tries up to three times to get 55CC0133 back after sending 55BB0243 and 55BB0144, and
     * returns whether it did. On a socket that is not connected it returns false at once.
     * connectDeviceResult calls it on mHandler's thread, where it can hold that thread for about a
     * minute in the worst case.
     */
    private boolean sendFreedomInTransparentMode() {

        int retryCount = 0;
        boolean isResponseReceived = false;

        try {
            if (bluetoothSocket.isConnected()) {
                while (retryCount < 3 && !isResponseReceived) {

                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        // A new LegacyMeterCommunication is started on every attempt before the
                        // commands go out.
                        meterCommunication.execute();
                        // Cleared first so only a reply to this request ends the wait.
                        LegacyMeterCommunication.mResponseString = "";

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);

                        Timber.v("Bringing freedom in transparent mode");

                        int currentSeconds = 0;
                        // Polls every 500 ms and gives up after 40 polls, about twenty seconds per
                        // attempt.
                        while (!LegacyMeterCommunication.mResponseString.equals("55CC0133")) {

                            Thread.sleep(500);
                            currentSeconds++;

                            if (currentSeconds >= 40) {
                                break;
                            }
                        }

                        Timber.v("LegacyMeterCommunication.mResponseString : %s", LegacyMeterCommunication.mResponseString);

                        if (LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
                            isResponseReceived = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    retryCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isResponseReceived;
    }

    /**
     * Sends one part of a multi-part token on a worker thread and always posts
     * sendMultipleResultCallback. The part is framed and sent exactly like a whole token in
     * sendSingleToken, but the verdict is not written to the database here.
     */
    private void sendPartOfMultipleToken(String tok, Context context) {

        Timber.v("sendPartOfMultipleToken : %s", tok);

        try {
            globalContext = context;
            commfailToken = tok;

            // The dialog counts from 1, so tokenArrayIndex1 of 1 with three parts shows 2 / 3
            // after the sendMultipleToken text.
            mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", context.getString(R.string.sendMultipleToken), tokenArrayIndex1 + 1, multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Runnable doLogic = new Runnable() {
            public void run() {

                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    LegacyMeterCommunication.mQueue = "";
                    // Spaces and newlines are stripped, and only full groups of ten characters are
                    // sent. oketo is length / 10, so a 25-character token sends two groups and its
                    // last five characters are not sent.
                    String token = tok.replace(" ", "").replace("\n", "");

                    int checksum_token_calc_crc = 0;
                    int oketo = 0; // number of 10 character parts in the token
                    int res = 0; // part counter sent after "C8"

                    int i = 0;

                    final_status = Enums.ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;

                    oketo = token.length() / 10;
                    CommunicationInfo info = new CommunicationInfo();

                    int retryCount = 0;
                    // The three attempts cover only the C23A handshake. Once a valid reply
                    // arrives, that pass finishes and the loop ends, whatever happens to the token
                    // parts.
                    while (retryCount < 3 && !info.isValidResponseReceived) {
                        // C23A
                        String C23A_cmd = "C23A";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, C23A_cmd, 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo[] packetInfos = new PacketInfo[2];
                        packetInfos[0] = new PacketInfo();
                        packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfos[1] = new PacketInfo();
                        packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};

                        info = processMeterData.getValidResponse(packetInfos, true);

                        // A match with the second pattern sets WAIT and nothing is sent. The first
                        // pattern only lets the reply be accepted as valid.
                        boolean valueMatched = info.isValidResponseReceived && matchSpecificBytes(packetInfos[1], info.dataFrame);    // case in-sensitive
                        if (valueMatched) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (info.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (info.isValidResponseReceived) {

                            LegacyMeterCommunication.clearBuffer();
                            ProcessMeterData processResponse = new ProcessMeterData();

                            // Worked example for the 20-digit token 12345678901234567890: oketo is
                            // 2 and res starts at 31, so the first part frame is C831 followed by
                            // 2143658709 (pairs swapped), and the second uses C830. After each
                            // good echo, i rises and res falls.
                            res = 30 + oketo - i - 1;

                            while (i < oketo) {
                                final_status = Enums.ResultState.NO_RESULT;

                                String TOK10 = token.substring(i * 10, i * 10 + 10);

                                // "C8" followed by the decimal part counter
                                StringBuilder sb2 = new StringBuilder("C8" + res);

                                int Num = 0;

                                // swap each pair of characters, odd index first
                                while (Num < 5) {
                                    sb2.append(TOK10.substring(1 + Num * 2, 2 + Num * 2));
                                    sb2.append(TOK10.substring(Num * 2, 1 + Num * 2));
                                    Num = Num + 1;
                                }

                                String U1 = sb2.toString();

                                String finalU1 = U1;
                                // The expected echo comes from the same running CRC value as the
                                // frame's checksum, taken before that value is advanced for the
                                // next part.
                                String expectedresponse = getExpectedResponseOfMeter(finalU1, checksum_token_calc_crc);

                                // checksum is chained over all parts of the token
                                int tokens = GenerateChecksumCRC16(finalU1, checksum_token_calc_crc);
                                checksum_token_calc_crc = tokens;

                                // Only the CRC's low byte is appended, giving a 16-digit frame: 14
                                // digits of header and part plus two of checksum.
                                String expectedChecksum = String.format("%02X", checksum_token_calc_crc & 0xFF);
                                String t = U1 + expectedChecksum;
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, t);

                                PacketInfo[] expectedPacketInfos = new PacketInfo[1];
                                expectedPacketInfos[0] = new PacketInfo();
                                expectedPacketInfos[0].dataFrame = expectedresponse;

                                CommunicationInfo tokenReceiveinfo = processResponse.getValidResponse(expectedPacketInfos, false);
                                // A part that is not echoed as expected stops the send with
                                // TOKEN_NOT_SUCCESSFUL and an empty reason, which the result
                                // handler reports as noComms.
                                if (!tokenReceiveinfo.isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;

                                } else {
                                    i = i + 1;
                                    res = res - 1;
                                }
                            } // end of while loop

                            // After all parts, the final frame is matched against an accept
                            // pattern and a reject pattern, each leaving some bytes unchecked. The
                            // reject pattern leaves the second byte free because it carries the
                            // reason code.
                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                                PacketInfo[] responseInfos = new PacketInfo[2];

                                responseInfos[0] = new PacketInfo();
                                responseInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                responseInfos[0].checkByte = new Boolean[]{true, true, false, true, true};


                                responseInfos[1] = new PacketInfo();
                                responseInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                responseInfos[1].checkByte = new Boolean[]{true, false, false, true, true};

                                ArrayList<String> displayPack = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                responseInfos[1].displayPacket = displayPack;

                                try {
                                    CommunicationInfo infoToken = processResponse.getValidResponse(responseInfos, true);
                                    if(infoToken.isValidResponseReceived) {

                                        boolean acceptMatched = matchSpecificBytes(responseInfos[0], infoToken.dataFrame);
                                        if(acceptMatched) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }

                                        boolean rejectMatched = matchSpecificBytes(responseInfos[1], infoToken.dataFrame);
                                        if(rejectMatched) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            // The reason code is the second byte read as a number,
                                            // so 65 gives 101. A code of 255 takes the reason from
                                            // the display text; 101 to 114 and 121 are looked up
                                            // in the rejection table; any other code leaves
                                            // E5ReasonString empty. For 255 this path sets no
                                            // utrnRejectionReason, so finalStatusUpdate shows
                                            // E5ReasonString.
                                            E5ReasonCode = hexToDecimal(infoToken.dataFrame.substring(2, 4));

                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(infoToken.displayPacket, globalContext);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121)
                                            {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }

                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;

                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                        retryCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result runnable is posted in every case, including when the worker threw;
                // final_status then shows how far the send got.
                mHandler.post(sendMultipleResultCallback);
            }
        };

        new Thread() {
            public void run() {
                doLogic.run();
            }
        }.start();

    }

    /**
     * Sends one whole token on a worker thread with the same handshake, framing and verdict
     * parsing as sendPartOfMultipleToken. It also writes the verdict to the recharge record, or to
     * one derived from the reissue record, then posts sendSingleTokenResult.
     */
    private void sendSingleToken(String tok, Context context) {

        Timber.v("sendSingleToken : %s", tok);

        globalContext = context;

        readWriteOperation = new FileOperation(globalContext);

        try {
            // The dialog is shown with whatever message it last had. commfailToken lets the
            // success handler find the token's amount.
            mProgressDlg.show();
            commfailToken = tok;
            final_status = Enums.ResultState.NO_RESULT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread() {

            @SuppressLint("SimpleDateFormat")
            public void run() {

                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    LegacyMeterCommunication.mQueue = "";
                    String token = tok.replace(" ", "").replace("\n", "");

                    int checksum_token_calc_crc = 0;
                    int oketo = 0; // number of 10 character parts in the token
                    int res = 0; // part counter sent after "C8"

                    int i = 0;

                    final_status = Enums.ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;

                    oketo = token.length() / 10;

                    int retryCount = 0;
                    CommunicationInfo info = new CommunicationInfo();
                    while (retryCount < 3 && !info.isValidResponseReceived) {

                        // C23A
                        String C23A_cmd = "C23A";

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, C23A_cmd, 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo[] packetInfos = new PacketInfo[2];
                        packetInfos[0] = new PacketInfo();
                        packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfos[1] = new PacketInfo();
                        packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};

                        info = processMeterData.getValidResponse(packetInfos, true);

                        boolean valueMatched = info.isValidResponseReceived && matchSpecificBytes(packetInfos[1], info.dataFrame);    // case in-sensitive
                        if (valueMatched) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (info.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (info.isValidResponseReceived) {

                            LegacyMeterCommunication.clearBuffer();

                            res = 30 + oketo - i - 1;

                            ProcessMeterData processResponse = new ProcessMeterData();

                            while (i < oketo) {
                                final_status = Enums.ResultState.NO_RESULT;

                                String TOK10 = token.substring(i * 10, i * 10 + 10);

                                // "C8" followed by the decimal part counter
                                StringBuilder sb2 = new StringBuilder("C8" + res);

                                int Num = 0;

                                // swap each pair of characters, odd index first
                                while (Num < 5) {
                                    sb2.append(TOK10.substring(1 + Num * 2, 2 + Num * 2));
                                    sb2.append(TOK10.substring(Num * 2, 1 + Num * 2));
                                    Num = Num + 1;
                                }

                                String U1 = sb2.toString();

                                String finalU1 = U1;
                                String expectedresponse = getExpectedResponseOfMeter(finalU1, checksum_token_calc_crc);

                                // checksum is chained over all parts of the token
                                int tokens = GenerateChecksumCRC16(finalU1, checksum_token_calc_crc);
                                checksum_token_calc_crc = tokens;

                                String expectedChecksum = String.format("%02X", checksum_token_calc_crc & 0xFF);
                                String t = U1 + expectedChecksum;
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, t);

                                PacketInfo[] expectedPacketInfos = new PacketInfo[1];
                                expectedPacketInfos[0] = new PacketInfo();
                                expectedPacketInfos[0].dataFrame = expectedresponse;

                                CommunicationInfo tokenReceiveinfo = processResponse.getValidResponse(expectedPacketInfos, false);
                                if (!tokenReceiveinfo.isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;

                                } else {
                                    i = i + 1;
                                    res = res - 1;
                                }
                            } // end of while loop

                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                                PacketInfo[] responseInfos = new PacketInfo[2];

                                responseInfos[0] = new PacketInfo();
                                responseInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                responseInfos[0].checkByte = new Boolean[]{true, true, false, true, true};

                                responseInfos[1] = new PacketInfo();
                                responseInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                responseInfos[1].checkByte = new Boolean[]{true, false, false, true, true};

                                ArrayList<String> displayPack = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                responseInfos[1].displayPacket = displayPack;

                                try {
                                    CommunicationInfo infoToken = processResponse.getValidResponse(responseInfos, true);
                                    if(infoToken.isValidResponseReceived) {

                                        boolean acceptMatched = matchSpecificBytes(responseInfos[0], infoToken.dataFrame);
                                        if(acceptMatched) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }

                                        boolean rejectMatched = matchSpecificBytes(responseInfos[1], infoToken.dataFrame);
                                        if(rejectMatched) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(infoToken.dataFrame.substring(2, 4));

                                            // Unlike the multi-part path, a 255 code here also
                                            // maps the display text to a UtrnRejectionReason.
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(infoToken.displayPacket, globalContext);
                                                utrnRejectionReason = returnRejectionReason(infoToken.displayPacket);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121)
                                            {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);

                                            }

                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (tokenState == Enums.ResultState.REJECTED) {

                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;

                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        RechargeInfoTable reChargetable = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());

                                        if (reChargetable == null) {
                                            reChargetable = new RechargeInfoTable();
                                            reChargetable.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                            reChargetable.setLocalId(localId);
                                        }

                                        reChargetable.setToken(reissueTable.getReissuedToken());
                                        reChargetable.setTokenSentDateTime(Utils.getDate());
                                        reChargetable.setTransactionID(reissueTable.getTransactionID());
                                        reChargetable.setAmount(reissueTable.getAmount());
                                        reChargetable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        reChargetable.setStatus(E5ReasonString);
                                        reChargetable.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            reChargetable.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            reChargetable.setModeOfSendingToken("Reissue");
                                        } else {
                                            reChargetable.setModeOfSendingToken("Offline");
                                        }

                                        if (utrnRejectionReason != null) {
                                            reChargetable.setApiRejectCode(utrnRejectionReason.getValue());
                                        }

                                        AppController.UpdateRechargeInfo(reChargetable);

                                    } else {
                                        // Otherwise the recharge record passed to makeConnection
                                        // is updated in place and saved.
                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(E5ReasonString);
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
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

                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        RechargeInfoTable reChargetable = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());

                                        if (reChargetable == null) {
                                            reChargetable = new RechargeInfoTable();
                                            reChargetable.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                            reChargetable.setLocalId(localId);
                                        }

                                        // mTransactionId lets accountBalanceResults attach the new
                                        // balance to this transaction.
                                        mTransactionId = reissueTable.getTransactionID();

                                        reChargetable.setToken(reissueTable.getReissuedToken());
                                        reChargetable.setTokenSentDateTime(Utils.getDate());
                                        reChargetable.setTransactionID(reissueTable.getTransactionID());
                                        reChargetable.setAmount(reissueTable.getAmount());
                                        reChargetable.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        reChargetable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        reChargetable.setStatus(context.getString(R.string.tokenAcceptMsg));

                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            reChargetable.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            reChargetable.setModeOfSendingToken("Reissue");
                                        } else {
                                            reChargetable.setModeOfSendingToken("Offline");
                                        }

                                        AppController.UpdateRechargeInfo(reChargetable);

                                    } else {

                                        mTransactionId = rechargeInfoTableItem.getTransactionID();

                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(context.getString(R.string.tokenAcceptMsg));
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }

                                        AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                    }
                                }
                            }
                        }
                        retryCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.post(sendSingleTokenResult);
            }
        }.start();
    }

    /**
     * Splits on the dash separator when present, otherwise on ';'. String.split drops trailing
     * empty parts, so A;B; gives two parts. The start index is the stored part counter, so a
     * counter of 1 with three parts resumes at index 1, shown as 2 / 3.
     */
    private void splitAndSendMultipleTokens(String tok, Context context) {

        Timber.v("splitAndSendMultipleTokens : %s", tok);

        if (tok.contains("------------------------------")) {
            multipleToken1 = tok.split("------------------------------");
        } else {
            multipleToken1 = tok.split(";");
        }

        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReIssue();
            // For Reissue, a new recharge row is built from the reissue data to receive the final
            // status.
            rechargeInfoTable3 = new RechargeInfoTable();
            rechargeInfoTable3.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
            rechargeInfoTable3.setLocalId(localId);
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
     * Uses the application context, so the toast does not depend on the caller's lifecycle; it
     * must be called on a thread with a looper, as the result runnables on mHandler are.
     */
    private void toastMessage(final String message, Context context) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sleeps one second per check and stops after the eleventh, so it waits up to about eleven
     * seconds. It returns whether or not the adapter came on.
     */
    private void waitForBluetoothAdapterToBeEnabled() {

        int count = 0;
        Timber.v("Waiting for bluetooth ON");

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
     * Passes no callback, so results appear as prompts; the link is closed at the end of the
     * session and a new socket is opened.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTableItem, String meterMacId, Context context, int flag, String progressDialogMessage, long localId) {
        makeConnection(rechargeInfoTableItem, reissueTableItem, meterMacId, context, flag, progressDialogMessage, null, true, true, localId);
    }

    /**
     * Formats a date as a three-letter English month, a dash and a four-digit year; the English
     * locale keeps the key independent of the device language.
     */
    private static String getABCDBDateString(Date d) {
        SimpleDateFormat abcDBDateFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        return abcDBDateFormat.format(d);
    }

    /**
     * Main entry point. It stores the task and its records in fields that the result runnables
     * read later, switches the adapter on if needed, shows a non-cancelable progress dialog and
     * starts the connect on a worker thread.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTableItem, String meterMacId, Context context, int flag, String progressDialogMessage, IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback, boolean isDisconnectFreedom, boolean initBle, long localId) {

        try {

            Timber.v("TODO flag : %s", flag);
            Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);

            toDoFlag = flag;

            this.freedomCallback = freedomCallback;
            this.isDisconnectFreedom = isDisconnectFreedom;
            this.initBle = initBle;
            this.localId = localId;

            this.rechargeInfoTableItem = rechargeInfoTableItem;
            this.reissueTable = reissueTableItem;

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                // appSwitchedOnBluetooth is set even when the adapter was already on, so
                // disconnectFreedom will switch the adapter off at the end of the session.
                appSwitchedOnBluetooth = true;

                // When the adapter is off, it is switched on and the connect starts 3.5 seconds
                // later through a Handler created on the calling thread, which therefore needs a
                // looper.
                if (!bluetoothAdapter.isEnabled()) {
                    SumoProgram.AppSwitchedOnBluetooth = true;

                    Timber.v("Switching ON bluetooth");

                    bluetoothAdapter.enable();

                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(progressDialogMessage);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothDeviceAddr = meterMacId;
                            // An empty MAC address shows the connect-device dialog instead of
                            // connecting.
                            if (bluetoothDeviceAddr.equals("")) {
                                Shared.showAlertDialogWithConnectDevice(context, 0);
                            } else {
                                connectOnWorkerThread(context);
                            }
                        }
                    }, 3500);

                } else {

                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(progressDialogMessage);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    bluetoothDeviceAddr = meterMacId;
                    if (bluetoothDeviceAddr.equals("")) {
                        Shared.showAlertDialogWithConnectDevice(context, 0);
                    } else {
                        connectOnWorkerThread(context);
                    }
                }

            }
        } catch (Exception e) {
            // Setup errors report unableToConnect and switch the adapter off. This method does not
            // set globalContext, so the message uses the context stored by an earlier call.
            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToConnect));
            e.printStackTrace();
            mProgressDlg.dismiss();
            bluetoothAdapter.disable();
        }
    }

    /**
     * Decodes the display packet with Utils.HexToString, reverses and trims it, then matches the
     * text case-insensitively: duplicate maps to reason102, HI CREDIT to reason107, and empty to
     * the generic rejected text. Anything else is shown in lower case, so XYZ becomes
     * reasonGeneric followed by xyz token. The result handlers compare E5ReasonString against
     * these exact strings.
     */
    private String returnReasonString(String tokenrejReason, Context context) {

        String reason = Utils.reverseString(Utils.HexToString(tokenrejReason)).trim();

        Timber.v("Reject reason : %s", reason);

        if (reason.equalsIgnoreCase("duplicate")) {
            return context.getString(R.string.reason102);
        } else if (reason.equalsIgnoreCase("HI CREDIT")) {
            return context.getString(R.string.reason107);
        } else if (reason.isEmpty()) {
            return context.getString(R.string.rejectedReasonGeneric);
        } else {
            return context.getString(R.string.reasonGeneric) + " " + reason.toLowerCase() + " token.";  // unknown reason: show the text reported by the meter
        }
    }

    /**
     * Package-private entry to disableChannel; it switches the adapter off without checking
     * appSwitchedOnBluetooth.
     */
    static void disableBluetoothChannel() {

        disableChannel();
    }

    /**
     * Package-private entry to retriveMonthYearFromABCMonth, used to turn stored reading months
     * into keys comparable with abcMonthYear.
     */
    static String getMonthYearFromABCMonth(String month) {
        return retriveMonthYearFromABCMonth(month);
    }

}
