/*
 * Runs installer operations against a meter over a Bluetooth channel held in Comm: reading the
 * serial number, ABC values, balance and mode, probing auxiliary support, and sending one or
 * several tokens. Balance and token requests first pass through a one-time ABC read in
 * preActionShouldBeTaken. They then go through ResetOperationStart, which reuses a live channel or
 * initializes and connects a new one, and then start a worker that talks to the meter. The
 * balance, serial and ABC reads end through an inter_*_callback task that posts the caller's
 * runnable on mHandler and dismisses the progress message. sendCommand, used for meter commands,
 * first switches the link into transparent mode and answers with an empty string on success or an
 * error text. Blocking steps sleep and poll the response buffer on worker threads, and the static
 * isShouldbeDisconectFreedom flag tells the callbacks whether to close the channel.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ParameterisedTask;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.TaskExecutor;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;

public class InstallerFreedomCommunication implements InstallerMeterOperation {

    private static final boolean IS_CALLBACK_RUNNABLE_IN_THREAD = false;
    /**
     * Static, so one value is shared by every instance. It is set true once this class has
     * connected the channel, cleared by getABC before a serial read, and tested by the result
     * callbacks to decide whether to close the channel.
     */
    static boolean isShouldbeDisconectFreedom;
    boolean isAUXABCget;
    /**
     * Index into multipleToken of the token being sent in a batch; sendTokens resets it to 0
     * before each batch.
     */
    int MultiTokenAcceptCounter;
    long mLocalId;
    /**
     * Token record for the transaction, loaded by sendTokens before the first token is sent.
     */
    TokenInfoTable gl_MultiTokenDetail;
    String[] multipleToken;
    Context _context;
    /**
     * Meter serial number read from the meter; empty until a serial read succeeds, and getABC
     * reads it first while it is empty.
     */
    String gl_MeterNo;
    Handler mHandler;
    boolean isMainABCget;
    TokenProcessProperty tokenProcessstatus;
    IBluetoothCommunication Comm;
    private Object _objDevice;
    private Date START_TIME;
    /**
     * While true, async_disconnect also turns the Bluetooth adapter off. inter_GetMeterNo_callback
     * sets it false and nothing here sets it back, so from then on this instance leaves the
     * adapter on.
     */
    private boolean appSwitchedOnBluetooth = true;
    /**
     * True means the next sendCommand starts a new session: it restarts START_TIME and switches
     * the link into transparent mode again.
     */
    private boolean isOperationStart = true;
    /**
     * Result of the last transparent-mode switch; sendCommand writes commands only while it is
     * true.
     */
    private boolean isTransMode = false;
    /**
     * Guards the one-time ABC pre-step in preActionShouldBeTaken; once set it is never cleared
     * here.
     */
    private boolean isABCReaded = false;
    /**
     * Completion task for the serial-number read. On the first connect it runs the ABC pre-step
     * first and only then the teardown-and-post step below; otherwise that step runs at once.
     */
    final ParameterisedTask<Runnable> inter_GetMeterNo_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(final Runnable callback) {
            try {
                Runnable operationDetail = new Runnable() {
                    @Override
                    public void run() {
                        // The teardown runs on its own thread; callback is posted only once the
                        // channel is closed.
                        if (isShouldbeDisconectFreedom || forFirstTimeConnect) {
                            // Set before the teardown so async_disconnect closes the channel
                            // without turning the adapter off.
                            appSwitchedOnBluetooth = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Called directly on this worker thread rather than through
                                    // disconnect(), so Comm is already closed and null when
                                    // callback runs.
                                    async_disconnect();
                                    if (callback != null)
                                        mHandler.post(callback);
                                    Shared.dismissProgressMessage(_context);
                                }
                            }).start();
                            return;
                        }
                        if (callback != null)
                            mHandler.post(callback);
                        Shared.dismissProgressMessage(_context);
                    }
                };
                if (forFirstTimeConnect) {
                    preActionShouldBeTaken(gl_MeterNo, operationDetail);
                } else {
                    operationDetail.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
            }

        }
    });
    /**
     * Completion task for the balance read. disconnect() returns before the channel is closed, so
     * the posted callback can run while the teardown is still going on.
     */
    final ParameterisedTask<Runnable> inter_accountBalanceResults_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callback) {
            if (isShouldbeDisconectFreedom)
                disconnect();
            if (callback != null)
                mHandler.post(callback);
            Shared.dismissProgressMessage(_context);
        }
    });
    /**
     * Completion task for token sending; unlike the other callbacks it never closes the channel
     * itself.
     */
    final ParameterisedTask<Runnable> inter_sendTokenResult_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(final Runnable callback) {
            if (callback != null)
                mHandler.post(callback);
            Shared.dismissProgressMessage(_context);
        }
    });
    /**
     * Completion task for the ABC read. Both flags are cleared before the optional disconnect, so
     * the next ABC read starts with them false.
     */
    final ParameterisedTask<Runnable> inter_getABC_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callback) {
            isAUXABCget = false;
            isMainABCget = false;
            if (isShouldbeDisconectFreedom)
                disconnect();
            if (callback != null)
                mHandler.post(callback);
            Shared.dismissProgressMessage(_context);
        }
    });
    /**
     * True until getABC starts a serial read, and nothing here sets it back, so it marks only the
     * first pass of an instance. While true, the serial callback runs the ABC pre-step and
     * disconnects, and isDGABCSupport always probes the meter.
     */
    boolean forFirstTimeConnect;
    /**
     * Builds the Bluetooth channel object only for the Bluetooth type; for other types Comm stays
     * null and sendCommand answers with the disconnected text. Any failure is logged and leaves
     * the instance partly set up.
     */
    public InstallerFreedomCommunication(final Context context,
                                         final Enums.CommunicationType type, Object obj, long localId) {

        isAUXABCget = false;
        MultiTokenAcceptCounter = 0;
        gl_MeterNo = "";
        isMainABCget = false;
        forFirstTimeConnect = true;
        try {
            CommonInit(context);
            _objDevice = obj;
            mLocalId = localId;
            // new Handler() binds to the Looper of the constructing thread, so the constructor
            // must run on a thread that has one, and every posted callback runs there.
            mHandler = new Handler();
            if (type == Enums.CommunicationType.Bluetooth) {
                initBluetoothCommunication();
            } else {
                Comm = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    private void CommonInit(Context context) {
        _context = context;
    }

    /**
     * Starts a fresh session for the next command: isOperationStart forces sendCommand to redo the
     * transparent-mode switch. A live channel is reused after stale bytes are dropped from its
     * buffer; otherwise a new channel is built and connected before onConnected runs.
     */
    private void ResetOperationStart(@Nullable Runnable onConnected) {
        isOperationStart = true;
        isTransMode = false;
        if (Comm != null && Comm.isConnected()) {
            Comm.clearResponseBuffer();
            mHandler.post(onConnected);
        } else {
            _connectChannel(onConnected);
        }
    }

    /**
     * Replaces Comm with a new channel object before connecting, and connects on a worker thread
     * so the caller returns at once.
     */
    private void _connectChannel(final Runnable onConnected) {
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.connectingFreedom));
            initBluetoothCommunication();
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    async_connectChannel(onConnected);
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.dismissProgressMessage(_context);
        }

    }

    /**
     * Two stages: initialize the channel, then, from its completion callback, connect on another
     * new thread. onConnected is posted only if Comm reports connected at the end; otherwise the
     * user sees the socket-disconnected prompt.
     */
    private void async_connectChannel(final Runnable onConnected) {
        try {
            initialize(new Runnable() {

                @Override
                public void run() {
                    // Runs once the channel has been initialized
                    try {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Shared.showProgressMessage(_context, _context.getString(R.string.connectingFreedom));
                                    if ((Comm != null) && (!Comm.isConnected())) {
                                        Comm.connect();

                                        if (Comm == null || !Comm.isConnected()) {
                                            Shared.dismissProgressMessage(_context);
                                            Shared.displayErrorPrompt(_context, _context.getString(R.string.socketDisconnected));
                                        }
                                    }

                                    if (Comm != null && Comm.isConnected()) {
                                        // Marks that this class opened the channel, so the result
                                        // callbacks close it when they finish.
                                        isShouldbeDisconectFreedom = true;
                                        if (onConnected != null)
                                            mHandler.post(onConnected);

                                    } else {
                                        Shared.dismissProgressMessage(_context);
                                        Shared.displayErrorPrompt(_context, _context.getString(R.string.socketDisconnected));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.LogException(e);
                                    Shared.dismissProgressMessage(_context);
                                }
                            }
                        });
                        t.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.LogException(e);
                        Shared.dismissProgressMessage(_context);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.dismissProgressMessage(_context);
        }
    }

    /**
     * Blocking teardown of about 3 s with the waits below, so callers run it on a worker thread.
     * The 2 s pause comes before the buffer is cleared, and the 55BB0243 command is sent only
     * while still connected.
     */
    private void async_disconnect() {
        try {
            // The next session, on whatever channel comes next, must redo the transparent-mode
            // switch.
            isOperationStart = true;
            if (Comm != null) {
                Thread.sleep(2000);
                Comm.clearResponseBuffer();
                if (Comm.isConnected()) {
                    Comm.sendCommand("55BB0243");
                    Thread.sleep(1000);
                }
                // Turns the adapter off only while appSwitchedOnBluetooth is still true; a failure
                // here only shows a toast and the teardown goes on.
                if (appSwitchedOnBluetooth) {
                    try {
                        if (InstallerBluetoothCommunication.getBluetoothAdapter() != null
                                && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                            InstallerBluetoothCommunication.getBluetoothAdapter().disable();
                        }
                    } catch (Exception ex) {
                        Shared.showToastMsg(_context, ex.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showToastMsg(_context, e.getMessage());
            Shared.dismissProgressMessage(_context);
        } finally {
            // Runs even after an error above, so Comm ends up null unless Comm.disconnect itself
            // throws; the next operation then has to connect, which builds a new channel.
            if (Comm != null) {
                try {
                    Comm.disconnect();
                    Comm = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.LogException(e);
                    Shared.showToastMsg(_context, e.getMessage());
                    Shared.dismissProgressMessage(_context);
                }
            }
        }
    }

    /**
     * Resets or connects the channel first; the meter's reply then sets gl_MeterNo and ends
     * through inter_GetMeterNo_callback.
     */
    private void async_getMeterSerialNo(@Nullable final Runnable onCompleted) {
        // Runs on the worker thread started by getSerialNo.
        Shared.showProgressMessage(_context, _context.getString(R.string.gettingSerialNo));
        ResetOperationStart(new MeterSerialNoRunnable(this, onCompleted));
    }

    private void initBluetoothCommunication() {
        try {
            // _objDevice must be a BluetoothDevice; any other object makes the cast throw, which
            // is logged and leaves Comm as it was.
            Comm = new InstallerBluetoothCommunication((BluetoothDevice) _objDevice);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    private void preActionShouldBeTaken(String meterNo, @Nullable Runnable operation) {
        // Passes false as isTopUpRequest, which getABC receives as isShouldBeDisconnect.
        preActionShouldBeTaken(meterNo, false, operation);
    }

    /**
     * Sends one token on a SendTokenThread; in Multiple mode that thread goes on with
     * multipleToken[MultiTokenAcceptCounter] through NextTokenRunnable until the batch ends.
     * Requires multipleToken and tokenProcessstatus to be set by sendTokens first.
     */
    final void subSendSingleToken(final long TokenTransactionID, final Enums.SendTokenMode sendTokenMode, final String meterNo, final String token,
                                  int tokenIndex, boolean disconnect, boolean showPrompt, Long fromActivity, @Nullable Runnable callback) {
        // In Multiple mode the message shown by sendTokens stays up, so only Single mode sets it
        // here.
        if (sendTokenMode == Enums.SendTokenMode.Single) {
            Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));
        }

        // token must not be null; the trimmed copy is what the worker sends.
        final String tokenProposed = token.trim();
        new SendTokenThread(this, sendTokenMode, meterNo, tokenProposed, disconnect, callback, showPrompt, TokenTransactionID, fromActivity, tokenIndex).start();
    }

    /**
     * Up to 3 attempts, each waiting 1 s, so this blocks for up to about 3 s. Success needs the
     * text cut from the first "55CC" through the first "0133" after it to equal "55CC0133"
     * exactly. An exception in an attempt counts as a failed attempt.
     */
    private boolean sync_setFreedomTransparentMode() {
        boolean isSetToWriteMode = false;
        for (int j = 0; j < 3; j++) {
            try {
                String response = "";
                // Clearing the buffer before each attempt means only the reply to this attempt's
                // 55BB0144 is examined.
                Comm.clearResponseBuffer();
                Comm.sendCommand("55BB0144");
                Thread.sleep(1000);
                if (Comm.getResponseBuffer().contains("55CC0133")) {
                    // Example: buffer "1255CC0133FF" gives indexS 2 and indexE 6, so the cut is
                    // substring(2, 10), "55CC0133", a success. Buffer "55CC0055CC0133" gives
                    // indexS 0 and indexE 10, so the cut is the whole string and the attempt fails
                    // although the reply is in it.
                    int indexS = Comm.getResponseBuffer().indexOf("55CC");
                    int indexE = Comm.getResponseBuffer().indexOf("0133", indexS);
                    response = Comm.getResponseBuffer().substring(indexS, indexE + 4);
                    Comm.clearResponseBuffer();
                }

                if (response.equals("55CC0133")) {
                    isSetToWriteMode = true;
                    break;
                }

            } catch (Exception e) {
                // Printed but not logged; with Comm null every attempt lands here and the method
                // returns false.
                e.printStackTrace();
            }

        }

        return isSetToWriteMode;
    }

    final void updateRechargeInfo(long TokenTransactionID, Enums.TokenTransactionStatus tokenStatus, String tokenResult, boolean suppressMessage, Long fromActivity, UtrnRejectionDTO regectedReason) {
        try {
            // A blank tokenResult falls back to the status name, so tokenResult "  " shows
            // tokenStatus.toString(). A null tokenResult throws here, so nothing is stored.
            String displayMsg = tokenResult.trim().equals("") ? tokenStatus.toString() : tokenResult;
            // Stored before any message and regardless of suppressMessage, which only hides the
            // toast.
            AppController.InsertInstallerRechargeInfo(TokenTransactionID, tokenStatus, tokenResult, fromActivity, 0, "", regectedReason);
            if (!suppressMessage) {
                // A rejection reason wins over displayMsg; its text is looked up by the enum's
                // class name and constant name.
                if (regectedReason != null && regectedReason.UtrnRejectionReason != null) {
                    String msg = Shared.getDescriptionByEnum(_context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), regectedReason.UtrnRejectionReason.name());
                    Shared.showToastMsg(_context, msg);
                } else
                    Shared.showToastMsg(_context, displayMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    @Override
    public void checkMode(final String meterNo, @Nullable Runnable operation) {
        Context context = _context;
        Shared.showProgressMessage(context, context.getString(R.string.getMeterMode));
        Comm.clearResponseBuffer();
        String str_MessageStream = "";
        String tmpStr_MessageStream = "";
        boolean isCMDCircle = false;
        try {
            for (int j = 0; j < 2; j++) {
                if (isCMDCircle) {
                    break;
                }
                try {
                    String responseStr = sendCommand("E50301AE0D");
                    // sendCommand returns empty only when the command was written. Any other text
                    // means it was not sent, so polling is skipped and the next attempt follows at
                    // once.
                    if (responseStr.isEmpty()) {
                        int max_loop = 40;
                        int s_Loop = 0;
                        while (!isCMDCircle) {
                            String r_str = "";
                            String cmdCode = "";
                            Thread.sleep(600);
                            r_str = Comm.getResponseBuffer();
                            if (!r_str.isEmpty()) {
                                // The command itself showing up in the buffer also ends the wait.
                                if (r_str.contains("E50301AE0D")) {
                                    isCMDCircle = true;
                                    break;
                                } else if (r_str.contains("E5")) {

                                    try {
                                        tmpStr_MessageStream = r_str;
                                        // Check every E5 frame, starting from the last one
                                        while (!isCMDCircle && tmpStr_MessageStream.lastIndexOf("E5") != -1) {
                                            // A frame is the ten characters from an E5. It matches
                                            // when characters 2-4 are 02 or 03, characters 4-6 are
                                            // 55 and characters 8-10 are 0D: "E502551A0D" matches,
                                            // "E504551A0D" does not.
                                            int stIndex = tmpStr_MessageStream.lastIndexOf("E5");
                                            str_MessageStream = "";
                                            if (stIndex >= 0) {
                                                // If the last E5 has fewer than ten characters after
                                                // it, substring throws and the catch below ends this
                                                // poll's scan; the next poll reads the buffer again.
                                                str_MessageStream = tmpStr_MessageStream.substring(stIndex, stIndex + 10);
                                                cmdCode = str_MessageStream.substring(4, 6);
                                                String ctrlCodeInString = "";
                                                try {
                                                    ctrlCodeInString = str_MessageStream.substring(8);
                                                } catch (Exception e0) {
                                                    e0.printStackTrace();
                                                }

                                                if (ctrlCodeInString.equals("0D")) {
                                                    if (cmdCode.equals("55")) {

                                                        String dataPartInString = str_MessageStream.substring(2, 4);
                                                        if (dataPartInString.equals("02") || dataPartInString.equals("03")) {

                                                            isCMDCircle = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // Cuts off the frame just checked and everything after
                                            // it, so lastIndexOf finds the E5 before it; the scan
                                            // ends when none is left.
                                            tmpStr_MessageStream = tmpStr_MessageStream.substring(0, stIndex);
                                        }

                                        if (isCMDCircle) {
                                            break;
                                        }

                                    } catch (Exception e) {
                                        r_str.replace(str_MessageStream, "");
                                        e.printStackTrace();
                                        Utils.LogException(e);
                                    }
                                }
                            }

                            s_Loop++;
                            if (s_Loop >= max_loop) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.LogException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        } finally {
            if (operation != null) {
                // Posted through mHandler so the follow-up runs on the Handler's thread, not on
                // this blocking one.
                mHandler.post(operation);
            }
        }

    }

    @Override
    public void connect(Runnable onConnected) {
        // Always builds a new channel, even if one is already connected.
        _connectChannel(onConnected);
    }

    @Override
    public void disconnect() {

        // Returns at once; the channel closes a few seconds later on the worker thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                async_disconnect();
            }
        });
        t.start();

    }

    @Override
    public void getABC(final String meterNo, boolean isMainMode, boolean isShouldBeDisconnect, @Nullable Runnable operation) {
        // Runs only after the serial check has passed; the reset reuses or opens the channel
        // before ABCRunnable starts.
        Runnable readABC = new Runnable() {
            @Override
            public void run() {
                try {
                    Shared.showProgressMessage(_context, _context.getString(R.string.gettingABC));
                    // The read runs on its own thread and ends through inter_getABC_callback.
                    new ABCRunnable(InstallerFreedomCommunication.this, isMainMode, meterNo, isShouldBeDisconnect, operation).run();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.LogException(e);
                    Shared.dismissProgressMessage(_context);
                }
            }
        };
        Runnable getData = new Runnable() {

            @Override
            public void run() {
                // Exact string match, so the stored serial must equal meterNo with no extra
                // spaces.
                if (getMeterSerialNo().equals(meterNo)) {
                    ResetOperationStart(readABC);
                } else {
                    // On a missing or mismatched serial, the prompt's callback still finishes
                    // through inter_getABC_callback with the disconnect flag set, so the channel
                    // closes and operation still runs.
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            isShouldbeDisconectFreedom = true;
                            inter_getABC_callback.tobj = operation;
                            mHandler.post(inter_getABC_callback);
                        }
                    };
                    if (getMeterSerialNo().trim().isEmpty())
                        Shared.displayErrorPrompt(_context, _context.getString(R.string.meterNoNotFound), callback);
                    else
                        Shared.displayErrorPrompt(_context, _context.getString(R.string.meterNoMisMatch), callback);
                }
            }
        };
        if (getMeterSerialNo().isEmpty()) {
            // Both flags are cleared before the serial read. forFirstTimeConnect is cleared so
            // inter_GetMeterNo_callback does not start the pre-step again, and the disconnect flag
            // is cleared so the channel is kept for the ABC read, unless a new connect sets it
            // true again.
            forFirstTimeConnect = false;
            isShouldbeDisconectFreedom = false;
            getSerialNo(getData);

        } else {
            getData.run();
        }
    }

    /**
     * Runs the one-time ABC pre-step, resets the session, reads the balance from the meter and
     * stores it, then disconnects when isfromMenu is set and posts operation.
     */
    @Override
    public void getAccountBalance(final String meterNo, final long TokenTransactionID, boolean isfromMenu, @Nullable Runnable operation) {
        final Runnable result = operation;
        Runnable readBalance = new Runnable() {
            @Override
            public void run() {
                try {
                    Shared.showProgressMessage(_context, _context.getString(R.string.gettingbalance));
                    // The read runs on its own thread and ends through
                    // inter_accountBalanceResults_callback, which disconnects and posts result.
                    new AccountBalanceRunnable(InstallerFreedomCommunication.this, TokenTransactionID, meterNo, isfromMenu, result).run();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.LogException(e);
                    Shared.dismissProgressMessage(_context);
                }
            }
        };
        Runnable getData = new Runnable() {

            @Override
            public void run() {
                ResetOperationStart(readBalance);
            }
        };
        try {

            // While the pre-step is still due, getData becomes the operation of that ABC read and
            // runs when it completes; otherwise it is posted at once.
            preActionShouldBeTaken(meterNo, getData);

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);

        }

    }

    @Override
    public IBluetoothCommunication getCommunication() {
        // Null before a Bluetooth channel is built and after a finished teardown.
        return Comm;
    }

    @Override
    public String getMeterSerialNo() {
        return gl_MeterNo;
    }

    @Override
    public void getSerialNo(@Nullable Runnable onCompleted) {
        // The serial is not returned; onCompleted reads it later through getMeterSerialNo.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                async_getMeterSerialNo(onCompleted);
            }
        });
        t.start();
    }

    @Override
    public void initialize(Runnable onCompleted) {
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.progress_initialize_channel));
            // With Comm null, onCompleted is never called. On an exception it runs on this thread,
            // so the chain still goes on.
            if (Comm != null)
                Comm.initialize(onCompleted);
        } catch (Exception e) {
            e.printStackTrace();
            if (onCompleted != null) {
                onCompleted.run();
            }

            Shared.dismissProgressMessage(_context);
            Utils.LogException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return ((Comm != null) && (Comm.isConnected()));
    }

    @Override
    public boolean isDGABCSupport(final String meterNo, @Nullable Runnable operation) {
        boolean isSupport = false;
        int isDGSupport = 0;
        InstallerConsumerInfoTable installerConsumer = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), meterNo);
        // A non-zero stored value, such as the 1 or 2 saved below, counts as already known.
        boolean isExistingDGSupport = (installerConsumer != null && installerConsumer.getIsDGSupport() != 0);
        if (!isExistingDGSupport || forFirstTimeConnect) {
            String str_MessageStream = "";
            boolean isDegualABC = false;
            Comm.clearResponseBuffer();
            Shared.showProgressMessage(_context, _context.getString(R.string.getIsAUXSupport));

            try {
                for (int j = 0; j < 2; j++) {
                    if (isDegualABC) {
                        break;
                    }
                    // Once the command is written, each attempt waits 500 ms and then checks for
                    // C88 up to three more times 500 ms apart, about 2 s; two attempts take about
                    // 4 s.
                    str_MessageStream = sendCommand("E5FF80CD0D");
                    if (str_MessageStream.isEmpty()) {
                        Thread.sleep(500);
                        int s_Loop = 0;
                        int MAX_WAITING_RC = 3;
                        do {
                            if (Comm.getResponseBuffer().contains("C88")) {
                                break;
                            }

                            Thread.sleep(500);
                            s_Loop++;
                            if (s_Loop >= MAX_WAITING_RC) {
                                break;
                            }

                        } while (true);
                        if (Comm.getResponseBuffer().contains("C88")) {
                            isDegualABC = true;
                            isDGSupport = 1;
                            break;
                        }
                    }
                }
                // No C88 after both attempts, including when nothing could be sent, is stored as
                // 2; an exception before this line skips the save.
                if (!isDegualABC)
                    isDGSupport = 2;
                String valueStringStore = _context.getString(R.string.unknown);
                if (isDGSupport == 1)
                    valueStringStore = _context.getString(R.string.yes);
                else if (isDGSupport == 2)
                    valueStringStore = _context.getString(R.string.no);
                Shared.showProgressMessage(_context, _context.getString(R.string.isAUXSupported) + valueStringStore);
                AppController.SaveDGSupport(AppController.GetActiveAppRegistrationID(), meterNo, isDGSupport);
                isSupport = isDegualABC;
                // Pauses 500 ms with the result message showing before the finally block posts
                // operation.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
            } finally {
                if (operation != null) {
                    mHandler.post(operation);
                }
            }

        }

        return isSupport;
    }

    @Override
    public String sendCommand(String msg) {
        String str_MessageStream = "";
        try {
            if (Comm == null)
                return _context.getString(R.string.socketDisconnected);
            Comm.clearResponseBuffer();
            Date CurEndDateTime = Utils.getDate();
            if (Comm.isConnected()) {
                // First command of a session: start the clock and switch the link into transparent
                // mode, which can block for about 3 s.
                if (isOperationStart) {
                    START_TIME = Utils.getDate();
                    isOperationStart = false;
                    isTransMode = sync_setFreedomTransparentMode();
                }
                long checkLimitTime = 60000;
                // Set transparent mode again once a minute has passed since the session started
                if (CurEndDateTime.getTime() - START_TIME.getTime() >= checkLimitTime) {
                    // START_TIME is not moved here, so once a minute has passed every call repeats
                    // the switch. With START_TIME at 0 s and calls at 59 s, 61 s and 62 s, the
                    // first call skips it and the other two each switch again.
                    isTransMode = sync_setFreedomTransparentMode();
                }
                if (isTransMode) {
                    if (Comm != null) {
                        Comm.sendCommand(msg);
                    }
                } else {
                    str_MessageStream = _context.getString(R.string.freedomNotReady);
                    // A failed switch restarts the session, so the next call tries the switch
                    // again.
                    isOperationStart = true;
                    if (Comm == null || !Comm.isConnected()) {
                        str_MessageStream = _context.getString(R.string.socketDisconnected);
                    }
                }
            } else {
                str_MessageStream = _context.getString(R.string.socketDisconnected);

                isOperationStart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            str_MessageStream = _context.getString(R.string.socketDisconnected);
        }


        return str_MessageStream;
    }

    @Override
    public void sendTokens(final long TokenTransactionID, final String meterNo, final String token, final int tokenPayAmount, boolean isTopUpRequest,
                           boolean isDec, Long fromActivity,
                           @Nullable Runnable operation) {

        Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));
        final Runnable sendTokenToProcess = new Runnable() {
            @Override
            public void run() {
                try {
                    Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));
                    gl_MultiTokenDetail = AppController.GetDBTokenInfoModelByTransactionNumber(TokenTransactionID);
                    tokenProcessstatus = new TokenProcessProperty();

                    multipleToken = token.replaceAll("\\-+", ";").split(";");
                    MultiTokenAcceptCounter = 0;
                    if (multipleToken.length > 1) {
                        String _token = multipleToken[MultiTokenAcceptCounter];
                        // Only the batch path strips newlines; the single path passes token as
                        // given and subSendSingleToken only trims it.
                        subSendSingleToken(TokenTransactionID, Enums.SendTokenMode.Multiple, meterNo, _token.replace("\n", ""), MultiTokenAcceptCounter, true, true, fromActivity, operation);
                    } else {
                        subSendSingleToken(TokenTransactionID, Enums.SendTokenMode.Single, meterNo, token, MultiTokenAcceptCounter, true, true, fromActivity, operation);
                    }
                } catch (Exception e0) {
                    e0.printStackTrace();
                    Utils.LogException(e0);
                    Shared.showProgressMessage(_context, _context.getString(R.string.somethingWrong));
                    Shared.dismissProgressMessage(_context);
                }

            }
        };
        Runnable p = new Runnable() {
            @Override
            public void run() {
                ResetOperationStart(sendTokenToProcess);
            }
        };
        try {


            preActionShouldBeTaken(meterNo, p);

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);

        }
    }

    /**
     * The ABC read runs at most once per instance and only for a non-empty meterNo; after that,
     * operation is posted directly. isTopUpRequest becomes getABC's isShouldBeDisconnect.
     */
    private void preActionShouldBeTaken(String meterNo, boolean isTopUpRequest, @Nullable Runnable operation) {
        if (!meterNo.isEmpty() && !isABCReaded) {
            // Set before getABC starts, so calls that arrive while that read is still running go
            // straight to their operation.
            isABCReaded = true;
            getABC(meterNo, true, isTopUpRequest, operation);
        } else {
            if (operation != null)
                mHandler.post(operation);

        }
    }

    @Override
    public void initialize(boolean viaSSLorNot, @Nullable Runnable onCompleted) {
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.progress_initialize_channel));
            if (Comm != null)
                Comm.initialize(viaSSLorNot, onCompleted);
        } catch (Exception e) {
            e.printStackTrace();
            if (onCompleted != null) {
                onCompleted.run();
            }

            Shared.dismissProgressMessage(_context);
            Utils.LogException(e);
        }
    }

}
