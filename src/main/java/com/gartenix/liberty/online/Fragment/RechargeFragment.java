/*
 * Gathers recharge tokens from "#vend ... vend#" messages found in the SMS inbox, pasted into a
 * text box or read from a QR code, saves new ones as pending records through DBHelper, and shows
 * the pending records in a list backed by RechargeAdapter. Each source is cut down to the text
 * between the two markers and split on commas: field 0 is the transaction id, 2 the meter serial,
 * 3 the token, 4 the amount and 5 the currency description. onCreate loads settings, customer data
 * and saved receive times. onViewCreated then waits 500 ms and runs backboneFunc, which reads the
 * inbox, skips tokens already stored and rebuilds the list. A static instance, list view and
 * adapter let other classes reach the live fragment, and currentRecharge is the shared record that
 * getAllTokens fills in for its callers.
 */
package com.gartenix.liberty.online.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Adapter.RechargeAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends Fragment {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult: 0 for
     * reading SMS, 1 for the camera.
     */
    private static final int READ_SMS_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code given to startActivityForResult when launching the scanner; onActivityResult
     * passes it on to IntentIntegrator.parseActivityResult.
     */
    private static final int QR_REQ_CODE = 49374;

    Encryption encryption;
    IxriniaCustomerInfoTable customerInfo;
    IxriniaRechargeInfoTable currentRecharge;
    /**
     * rechargeInfoList holds every stored recharge record while tokens are checked for duplicates;
     * clearTokenList holds the records returned for one token while the pending list is cleared.
     */
    List<IxriniaRechargeInfoTable> rechargeInfoList, clearTokenList;
    IxriniaTokenDateTimeTable tokenDateTime;
    List<IxriniaTokenDateTimeTable> tokenDateTimeList;
    /**
     * Set in onCreate, so it points at whichever instance was created last; getInstance and the
     * scanner launch both go through it.
     */
    static RechargeFragment instance;

    /**
     * The currency fields are decrypted from the customer record in onCreate, and
     * currencyMultiplier decides in getAllTokens whether amounts get two or three decimals; theme
     * is the settings value that picks the button colour.
     */
    public static String currencyMultiplier = "", currencyDesc = "", theme, btAvailable = "";
    static TextView connectedDeviceView;
    /**
     * Replaced on every call to setupTokenListView; removeSentTokens notifies this adapter after
     * dropping a row.
     */
    public static RechargeAdapter adapter;
    IxriniaSettingsTable settings;
    public static ListView tokenList;
    EditText manualEntryBox;
    Button addButton, clearButton;
    ImageButton qrCodeButton;
    /**
     * Pending records shown in the list; it stays null until setupTokenListView first runs, and
     * the clear button and removeSentTokens expect it to be set.
     */
    List<IxriniaRechargeInfoTable> pendingTokenList;
    String manualEntryText;
    public Common commonClassObject;

    /**
     * Shared formatter from Constants; readSMSFromInbox formats and re-parses both the message
     * time and the current time with it, so the two are compared at the same precision.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = Constants.GENERAL_DATE_FORMATER;

    AlertDialog.Builder alertBuilder;
    /**
     * smsIndex is the position of the message last handed out by getSMSDetails, where -1 means
     * none yet; decimalPlaces is the digit count worked out from the currency multiplier.
     */
    int smsIndex = -1, decimalPlaces = 0;
    /**
     * Both lists are filled together by readSMSFromInbox, so receive time i belongs to message i.
     */
    List<String> smsMessages = new ArrayList<>();
    List<String> smsReceiveDateTimes = new ArrayList<>();
    /**
     * existingTokens is rebuilt from the database before each duplicate check; savedTokenDateTimes
     * holds the receive times stored before onCreate and keeps an SMS from being saved a second
     * time.
     */
    ArrayList<String> existingTokens = new ArrayList<>(), savedTokenDateTimes = new ArrayList<>();
    /**
     * smsReadRequested makes backboneFunc read the inbox first; the other flags are set by the
     * list's scroll and touch listeners to decide whether the list or its parent scrolls.
     */
    boolean smsReadRequested = false, scrollingUp = false, scrollingDown = false, atListTop = false, atListBottom = false;
    FileOperation fileOperation;
    private OnFragmentInteractionListener mListener;
    FileNames fileNames;

    /**
     * Resumes the flow a permission prompt interrupted. For SMS, a grant shows progress and
     * reloads the inbox after 500 ms, while a refusal still runs backboneFunc with reading turned
     * off, so the list is built from the database alone. For the camera, a grant opens the scanner
     * and a refusal shows an alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionResult;
        switch (requestCode) {
            case READ_SMS_REQUEST_CODE: {
                // An interrupted prompt can return an empty grantResults array, which is treated
                // here as a refusal.
                permissionResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionResult) {
                    commonClassObject.mProgressDlg.show();
                    // Posting with a delay returns control to the main thread first, so the
                    // progress dialog is drawn before the inbox is read on that same thread.
                    final Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smsReadRequested = true;
                            backboneFunc();
                        }
                    }, 500);
                } else {
                    commonClassObject.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                    smsReadRequested = false;
                    backboneFunc();
                }
                break;
            }
            case CAMERA_REQUEST_CODE: {
                permissionResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionResult) {
                    try {
                        // The extras set the scanner's prompt text and a 1000 by 600 scan frame;
                        // launching through instance sends the result to the current fragment's
                        // onActivityResult.
                        Intent scanIntent = new IntentIntegrator(getActivity()).createScanIntent();
                        scanIntent.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
                        scanIntent.putExtra("SCAN_WIDTH", 1000);
                        scanIntent.putExtra("SCAN_HEIGHT", 600);
                        instance.startActivityForResult(scanIntent, QR_REQ_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    commonClassObject.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                }
            }
        }

    }

    /**
     * Dropping the listener reference makes onButtonPressed do nothing once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            mListener = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            commonClassObject = new Common();
            commonClassObject.mProgressDlg = new ProgressDialog(getActivity());
            commonClassObject.mProgressDlg.setCancelable(false);

            // Published here so getInstance, the scanner launch and RechargeAdapter callers reach
            // this fragment.
            instance = this;
            encryption = new Encryption();
            fileOperation = new FileOperation(getActivity());
            fileNames = new FileNames();
            settings = DBHelper.GetSettingsModel();
            customerInfo = DBHelper.GetDBCostumerModel();
            btAvailable = customerInfo.getBluetoothFlag();
            // The currency description is decrypted only when the feature flag is not "0";
            // otherwise the static field keeps its earlier value, which starts as "".
            if (!customerInfo.getFeatureFlag().equals("0")) {
                currencyDesc = encryption.decrypt(customerInfo.getCurrencyDescription());
            }

            // The multiplier is decrypted for every customer, because getAllTokens needs it to
            // choose the amount format.
            currencyMultiplier = encryption.decrypt(customerInfo.getCurrencyMultiplier());
            tokenDateTimeList = DBHelper.GetTokenDateTimeModel();
            // Collects every stored receive time so that backboneFunc can skip messages whose time
            // was already saved.
            for (int i = 0; i < tokenDateTimeList.size(); i++) {
                tokenDateTime = tokenDateTimeList.get(i);
                savedTokenDateTimes.add(tokenDateTime.getRechargeTokenDateTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, colours the buttons by theme and wires the list, clear, add and QR buttons;
     * the list itself is filled later by backboneFunc.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recharge, container, false);
        try {
            theme = settings.getTheme();
            connectedDeviceView = (TextView) v.findViewById(R.id.connectedDevice);
            manualEntryBox = (EditText) v.findViewById(R.id.manualEntry_textbox);
            tokenList = (ListView) v.findViewById(R.id.token_list);
            addButton = (Button) v.findViewById(R.id.add_button);
            clearButton = (Button) v.findViewById(R.id.clearButton);
            qrCodeButton = (ImageButton) v.findViewById(R.id.QRCode_button);
            // A default colour is set first; themes 0 to 8 override it and any other number keeps
            // it. A theme that is not a number throws, and the catch then skips the rest of this
            // block.
            addButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            clearButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            if (Integer.valueOf(theme) == 0) {
                addButton.setBackgroundColor(Color.parseColor("#68184D"));
                clearButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(theme) == 1) {
                addButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
                clearButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 2) {
                addButton.setBackgroundColor(Color.parseColor("#E07618"));
                clearButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(theme) == 3) {
                addButton.setBackgroundColor(Color.parseColor("#517087"));
                clearButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(theme) == 4) {
                addButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
                clearButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            } else if (Integer.valueOf(theme) == 5) {
                addButton.setBackgroundColor(Color.parseColor("#A7BABB"));
                clearButton.setBackgroundColor(Color.parseColor("#A7BABB"));
            } else if (Integer.valueOf(theme) == 6) {
                addButton.setBackgroundColor(Color.parseColor("#D10429"));
                clearButton.setBackgroundColor(Color.parseColor("#D10429"));
            } else if (Integer.valueOf(theme) == 7) {
                addButton.setBackgroundColor(Color.parseColor("#DEAE00"));
                clearButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            } else if (Integer.valueOf(theme) == 8) {
                addButton.setBackgroundColor(Color.parseColor("#5D6C46"));
                clearButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }

            // Tracks whether the list sits fully at its top or bottom; the touch listener reads
            // these flags. Both are reset on every callback before being tested again.
            tokenList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    atListBottom = atListTop = false;
                    if (tokenList.getChildAt(0) != null) {
                        if (tokenList.getFirstVisiblePosition() == 0 && tokenList.getChildAt(0).getTop() >= 0) {
                            //reached the top:
                            atListTop = true;
                            atListBottom = false;

                        }
                    }

                    // Bottom means the last adapter item is visible and its lower edge lies within
                    // the list height. When a short list fits entirely, both tests pass and bottom
                    // wins, because top is cleared here.
                    if (tokenList.getAdapter() != null && ((tokenList.getLastVisiblePosition() == tokenList.getAdapter().getCount() - 1) && (tokenList.getChildCount() > 0) && (tokenList.getChildAt(tokenList.getChildCount() - 1).getBottom() <= tokenList.getHeight()))) {
                        //reached the bottom:
                        atListBottom = true;
                        atListTop = false;
                    }

                }
            });

            //Now handle the touch events:
            tokenList.setOnTouchListener(new View.OnTouchListener() {
                // A press is consumed after its position is stored; all other events return false
                // so the list's own touch handling still runs, and the only extra work is telling
                // the parent whether it may take over the gesture.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mInitialX = event.getX();
                            mInitialY = event.getY();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float currentY = event.getY();
                            // A positive diff means the finger moved down from where it pressed
                            // and is recorded as scrollingDown; e.g. a press at 300 that moves to
                            // 340 gives 40. A zero diff leaves both flags as they were.
                            double diff = currentY - mInitialY;
                            if (diff > 0) {
                                scrollingDown = true;
                                scrollingUp = false;
                            } else if (diff < 0) {
                                scrollingUp = true;
                                scrollingDown = false;
                            }
                            break;
                    }

                    // An empty list lets the parent take the gesture. Otherwise the parent is
                    // blocked unless the list is at an edge: at the top, any direction but
                    // scrollingUp releases it, as with the 40-pixel drag above; at the bottom, any
                    // direction but scrollingDown releases it.
                    if (tokenList.getCount() == 0) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        if (atListTop) {
                            //reached the top:
                            if (scrollingUp) {
                                //allow the scrolling up behaviour:
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                //allow other views to scroll down:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        if (atListBottom) {
                            //reached the bottom:
                            if (scrollingDown) {
                                //allow the scrolling down behaviour:
                                v.getParent().requestDisallowInterceptTouchEvent(true);

                            } else {
                                //allow other views to scroll up (i.e. return to top):
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    return false;
                }

                // we have to keep track of the initial pressed (x,y) point:
                private float mInitialX, mInitialY; //finger position when first touched
            });
            // Asks for confirmation only when records are pending; with an empty list an alert is
            // shown instead.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!pendingTokenList.isEmpty()) {
                        try {
                            alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setCancelable(false);
                            alertBuilder.setMessage(getString(R.string.clearPendingList));
                            alertBuilder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            clearPendingListFunc();
                                        }
                                    });
                            alertBuilder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertBuilder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        commonClassObject.showAlertDialog(getString(R.string.noPendingTokenAvailable), getActivity());
                    }
                }
            });
            // Fetched once and used by the add button to hide the keyboard before the entry is
            // handled; if no view has focus the call throws, and the catch drops that press.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if (!manualEntryBox.getText().toString().equals("")) {
                            manualEntry();
                        } else {
                            commonClassObject.showAlertDialog(getString(R.string.pasteTokenMsg), getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shows the device name that DBManager returns as the last one connected.
            connectedDeviceView.setText(DBManager.getLastConnectedDevice(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On API level 23 and later the camera permission is checked at runtime; without it a
        // request is sent, and onRequestPermissionsResult opens the scanner once it is granted.
        // Older versions open the scanner directly.
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (Build.VERSION.SDK_INT >= 23) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.CAMERA};
                        requestPermissions(PERMISSIONS, CAMERA_REQUEST_CODE);
                    } else {
                        try {
                            Intent scanIntent = new IntentIntegrator(getActivity()).createScanIntent();
                            scanIntent.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
                            scanIntent.putExtra("SCAN_WIDTH", 1000);
                            scanIntent.putExtra("SCAN_HEIGHT", 600);
                            instance.startActivityForResult(scanIntent, QR_REQ_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Intent scanIntent = new IntentIntegrator(getActivity()).createScanIntent();
                        scanIntent.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
                        scanIntent.putExtra("SCAN_WIDTH", 1000);
                        scanIntent.putExtra("SCAN_HEIGHT", 600);
                        instance.startActivityForResult(scanIntent, QR_REQ_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }

    /**
     * Shows the fetching message and runs backboneFunc 500 ms later with inbox reading on, so each
     * new view of this fragment scans the inbox again.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);
        try {
            commonClassObject.mProgressDlg.setMessage(getString(R.string.fetchTokens));
            commonClassObject.mProgressDlg.show();
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smsReadRequested = true;
                    backboneFunc();
                }
            }, 500);
        } catch (Exception e) {
            // If showing the dialog fails, it is dismissed and backboneFunc is not scheduled.
            commonClassObject.mProgressDlg.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Reads the inbox when smsReadRequested is set and gathers the tokens already stored. Each
     * message is saved only if its token is new and its receive time was not saved before, and
     * then both the record and its receive time are written. Afterwards the list is rebuilt and
     * the progress dialog closed. A message that fails to parse is skipped by the catch inside the
     * loop.
     */
    public void backboneFunc() {
        String[] smsDetails;
        String Token;

        currentRecharge = new IxriniaRechargeInfoTable();
        if (smsReadRequested) {
            readSMSFromInbox();
        }

        existingTokens.clear();
        rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
        for (int i = 0; i < rechargeInfoList.size(); i++) {
            currentRecharge = rechargeInfoList.get(i);
            existingTokens.add(currentRecharge.getToken());
        }

        // getSMSDetails advances smsIndex on every call, so message i pairs with receive time i
        // only because readSMSFromInbox resets smsIndex to -1 before this loop.
        for (int i = 0; i < smsMessages.size(); i++) {
            try {
                smsDetails = getSMSDetails();
                if (smsDetails != null) {
                    // Removes bracket characters and line breaks before FormatTokenStr, so a token
                    // compares equal however the message wrapped it; e.g. "[1234 5678]\n" becomes
                    // "1234 5678" before formatting.
                    Token = smsDetails[3].replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("(", "")
                            .replace(")", "").replace("\n", "").trim();
                    Token = Common.FormatTokenStr(Token);

                    // Tokens already in the database are skipped silently here, while manual and
                    // scanned entries offer to re-enable them.
                    if (!existingTokens.contains(Token)) {
                        currentRecharge = new IxriniaRechargeInfoTable();
                        getAllTokens(smsDetails);

                        if (!savedTokenDateTimes.contains(smsReceiveDateTimes.get(i))) {
                            // New SMS records start with a counter of 0 and keep the phone's
                            // receive time rather than the time of saving.
                            currentRecharge.setTokenCounter(0);
                            currentRecharge.setTokenReceiveDateTime(smsReceiveDateTimes.get(i));
                            currentRecharge.setMeterSerialNumber(smsDetails[2]);
                            currentRecharge.setCurrencyDescription(smsDetails[5]);
                            DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);

                            // The receive time also goes into its own table, which a later
                            // instance reads into savedTokenDateTimes in onCreate.
                            tokenDateTime = new IxriniaTokenDateTimeTable();
                            tokenDateTime.setRechargeTokenDateTime(smsReceiveDateTimes.get(i));
                            DBHelper.SaveTokenDateTimeModel(tokenDateTime);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setupTokenListView();
        commonClassObject.mProgressDlg.dismiss();
    }

    /**
     * Marks as cleared every stored record that shares a token with an unsent record, then swaps
     * in a new RechargeFragment, whose onCreate and onViewCreated reload the data and rebuild the
     * list.
     */
    public void clearPendingListFunc() {
        try {
            pendingTokenList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            pendingTokenList = DBHelper.GetUnsentTokenList();
            for (int i = 0; i < pendingTokenList.size(); i++) {
                currentRecharge = new IxriniaRechargeInfoTable();
                currentRecharge = pendingTokenList.get(i);
                clearTokenList = DBHelper.GetClearTokenList(currentRecharge.getToken());
                // Both branches set isClear to 1 on each returned record and save it; an empty
                // result leaves that token untouched.
                if (clearTokenList.size() > 1) {
                    for (int j = 0; j < clearTokenList.size(); j++) {
                        currentRecharge = new IxriniaRechargeInfoTable();
                        currentRecharge = clearTokenList.get(j);
                        currentRecharge.setIsClear(1);
                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                    }
                } else if (clearTokenList.size() == 1) {
                    currentRecharge = new IxriniaRechargeInfoTable();
                    currentRecharge = clearTokenList.get(0);
                    currentRecharge.setIsClear(1);
                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replacing the fragment in R.id.container, rather than refreshing in place, rereads the
        // settings, the saved receive times and the inbox.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        RechargeFragment rechargeFragment = RechargeFragment.newInstance();
        fragmentTransaction.replace(R.id.container, rechargeFragment);
        fragmentTransaction.commit();

    }

    /**
     * Fills the shared currentRecharge with the amount, token, transaction id, status "Pending"
     * and currency from the split fields, so callers must create a fresh currentRecharge first. A
     * parse failure is caught here and leaves the record partly filled.
     */
    public void getAllTokens(String[] smsDetails) {
        String Token;
        try {
            // Two digits after the decimal point in the multiplier give two-decimal amounts, and
            // any other count gives three; e.g. an amount field of "12.5" becomes "12.50" or
            // "12.500".
            decimalPlaces = commonClassObject.digitsAfterDecimal(currencyMultiplier);
            if (decimalPlaces == 2) {
                currentRecharge.setAmount(String.format("%1.2f", Float.valueOf(smsDetails[4])));
            } else {
                currentRecharge.setAmount(String.format("%1.3f", Float.valueOf(smsDetails[4])));
            }
            Token = smsDetails[3].replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("(", "")
                    .replace(")", "").replace("\n", "").trim();
            currentRecharge.setToken(Common.FormatTokenStr(Token));
            currentRecharge.setTransactionId(smsDetails[0]);
            currentRecharge.setStatus("Pending");
            currentRecharge.setCurrencyDescription(smsDetails[5]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the fields of the next message, or null when past the end or when the message is
     * null. The text after "#vend" is cut at "vend#" and split on commas, so
     * "x#vendT1,a,M9,1234,12.5,USDvend#y" gives six fields with token "1234". A message without
     * the closing marker keeps its whole tail, and one ending right at "#vend" throws, which the
     * caller's catch absorbs.
     */
    public String[] getSMSDetails() {
        String[] smsDetails = null;
        smsIndex++;
        if (smsIndex < smsMessages.size()) {
            if (smsMessages.get(smsIndex) != null) {
                smsDetails = smsMessages.get(smsIndex).split("#vend")[1].split("vend#")[0].split(",");
            }
        }
        return smsDetails;
    }

    /**
     * Collects the "#vend" messages of the last 31 days from the SMS inbox with their receive
     * times, as SendTokenService does.
     */
    public void readSMSFromInbox() {
        smsMessages.clear();
        smsReceiveDateTimes.clear();
        // Resetting smsIndex makes getSMSDetails start again at the first collected message.
        smsIndex = -1;
        // try-with-resources closes the cursor even when parsing throws; a null cursor leaves both
        // lists empty.
        try (android.database.Cursor cursor = getActivity().getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null)) {
            if (cursor == null) {
                return;
            }
            java.util.Date currentDate = dateFormat.parse(dateFormat.format(new java.util.Date()));
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.Telephony.TextBasedSmsColumns.DATE));
                java.util.Date smsDate = dateFormat.parse(dateFormat.format(new java.util.Date(Long.parseLong(date))));
                String message = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.Telephony.TextBasedSmsColumns.BODY));
                // The DATE column holds epoch milliseconds. The gap between the normalised times
                // is divided by 86,400,000 ms and truncated, so a message 31.9 days old counts as
                // 31 and is kept, while one 32 days old is dropped.
                int differenceInDays = (int) ((currentDate.getTime() - smsDate.getTime()) / (24 * 60 * 60 * 1000));
                if (differenceInDays <= 31 && message != null && message.contains("#vend")) {
                    smsMessages.add(message);
                    // The converted receive time is the string that backboneFunc compares with
                    // savedTokenDateTimes.
                    smsReceiveDateTimes.add(commonClassObject.convertJSONDateToDatetime(date));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void manualEntry() {
        try {
            manualEntryText = manualEntryBox.getText().toString();
            manualEntryBox.setText("");
            if (manualEntryText.contains("#vend")) {
                String[] smsDetails = manualEntryText.split("#vend")[1].split("vend#")[0].split(",");
                existingTokens.clear();
                rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
                for (int i = 0; i < rechargeInfoList.size(); i++) {
                    currentRecharge = rechargeInfoList.get(i);
                    existingTokens.add(currentRecharge.getToken());
                }
                String Token = smsDetails[3].replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("(", "")
                        .replace(")", "").replace("\n", "").trim();
                Token = Common.FormatTokenStr(Token);
                if (!existingTokens.contains(Token)) {
                    currentRecharge = new IxriniaRechargeInfoTable();
                    currentRecharge.setTokenCounter(0);
                    getAllTokens(smsDetails);
                    // A pasted entry has no SMS receive time, so the current time in database
                    // format is used.
                    currentRecharge.setTokenReceiveDateTime(Common.getDBDateString());
                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                } else {
                    Boolean isChecked = reEnableToken(Token);
                    if (!isChecked) {
                        commonClassObject.showAlertDialog(getString(R.string.duplicateEntry), getActivity());
                    }
                }
                // Runs for new and known tokens alike, so a repeated entry updates the meter
                // serial and currency of the stored record.
                IxriniaRechargeInfoTable recharge = DBHelper.GetIxriniaRechargeInfoModelByToken(Token);
                recharge.setMeterSerialNumber(smsDetails[2]);
                recharge.setCurrencyDescription(smsDetails[5]);
                DBHelper.SaveIxriniaRechargeTokenInfo(recharge);

                setupTokenListView();
            } else {
                commonClassObject.showAlertDialog(getString(R.string.pasteTokenMsg), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String[] smsDetails;
        String barcodeText, Token, meterSerialNumber, currencyDescription;
        if (result.getContents() != null) {
            try {
                barcodeText = result.getContents();
                if (barcodeText.contains("#vend")) {
                    smsDetails = barcodeText.split("#vend")[1].split("vend#")[0].split(",");
                    existingTokens.clear();
                    rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
                    for (int i = 0; i < rechargeInfoList.size(); i++) {
                        currentRecharge = rechargeInfoList.get(i);
                        existingTokens.add(currentRecharge.getToken());
                    }
                    Token = smsDetails[3].replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("(", "")
                            .replace(")", "").replace("\n", "").trim();
                    meterSerialNumber = smsDetails[2];
                    currencyDescription = smsDetails[5];
                    Token = Common.FormatTokenStr(Token);

                    if (!existingTokens.contains(Token)) {
                        currentRecharge = new IxriniaRechargeInfoTable();
                        getAllTokens(smsDetails);
                        currentRecharge.setTokenCounter(0);
                        currentRecharge.setTokenReceiveDateTime(Common.getDBDateString());
                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRecharge);
                    } else {
                        Boolean isChecked = reEnableToken(Token);
                        if (!isChecked) {
                            commonClassObject.showAlertDialog(getString(R.string.duplicateEntry), getActivity());
                        }
                    }
                    IxriniaRechargeInfoTable recharge = DBHelper.GetIxriniaRechargeInfoModelByToken(Token);
                    recharge.setMeterSerialNumber(meterSerialNumber);
                    recharge.setCurrencyDescription(currencyDescription);
                    DBHelper.SaveIxriniaRechargeTokenInfo(recharge);

                    setupTokenListView();
                } else {
                    commonClassObject.showAlertDialog(getString(R.string.invalidQR), getActivity());
                }
            } catch (Exception e) {
                commonClassObject.toastMessage(getString(R.string.invalidQR), getActivity());

            }
        } else {
            Log.v("BarcodeActivity", "No result");
        }
    }

    /**
     * Drops the row at RechargeAdapter.tokenPosition from the live instance's pending list and
     * notifies the adapter; an out-of-range position throws and is caught.
     */
    public void removeSentTokens() {
        try {
            getInstance().pendingTokenList.remove(RechargeAdapter.tokenPosition);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the instance set by the most recent onCreate, or null before any has run.
     */
    public static RechargeFragment getInstance() {
        return instance;
    }

    /**
     * Creates a fragment with no arguments; all of its state is loaded in onCreate.
     */
    public static RechargeFragment newInstance() {
        RechargeFragment fragment = new RechargeFragment();
        return fragment;
    }

    /**
     * Builds a new RechargeAdapter on every call rather than updating the old one; an empty result
     * still installs an adapter and also shows a toast.
     */
    public void setupTokenListView() {
        //Setup your adapter
        if (pendingTokenList != null) {
            pendingTokenList.clear();
        }
        pendingTokenList = commonClassObject.getPendingTokensModel(getContext());
        if (pendingTokenList.isEmpty()) {
            commonClassObject.toastMessage(getString(R.string.nopendingTokens), getActivity());
        }

        adapter = new RechargeAdapter(pendingTokenList, getContext(), this);
        tokenList.setAdapter(adapter);
    }

    /**
     * Forwards the uri to the host listener when one is attached; onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Returns true as soon as a stored record exists for the token, before the user answers,
     * because the dialog does not block. Yes sets isClear back to 0, saves the record and rebuilds
     * the list; No only closes the dialog. A false return makes callers show the duplicate alert.
     */
    public boolean reEnableToken(String Token) {
        boolean isChecked = false;
        final IxriniaRechargeInfoTable existingRecord = DBHelper.GetIxriniaRechargeInfoTable(Token);
        if (existingRecord != null) {
            isChecked = true;
            alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.reEnable));
            alertBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            existingRecord.setIsClear(0);
                            DBHelper.SaveIxriniaRechargeTokenInfo(existingRecord);
                            setupTokenListView();
                        }
                    });
            alertBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertBuilder.create().show();
        }
        return isChecked;
    }


    /**
     * Callback a host can implement to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
