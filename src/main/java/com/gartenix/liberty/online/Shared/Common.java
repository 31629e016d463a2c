package com.gartenix.liberty.online.Shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.DateTimeChangeActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.JSFProtocol;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Fragment.PairConnectFragment;
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.Program;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /**
     * Context used for dialogs, string lookups and the next activity. Most public entry points
     * overwrite it, so the result Runnables always use the context of the most recent caller.
     */
    public Context globalContext;

    /**
     * Static, so every Common instance shares the same adapter, device and socket. makeConnection
     * sets the adapter, getBluetoothDeviceFromAddress sets the device, and connectDevice creates
     * the socket, which stays in use until disconnectFreedom or a failure path closes it.
     */
    public static BluetoothAdapter bluetoothAdapter = null;
    public static BluetoothDevice bluetoothDevice;
    public static BluetoothSocket bluetoothSocket = null;
    /**
     * makeConnection creates this dialog, and so do sendABCToBackEnd for GetABC and deregisterApp.
     * Most result Runnables call dismiss on it without a null check, so one of those methods must
     * run before a meter or backend flow finishes.
     */
    public ProgressDialog mProgressDlg;

    IxriniaCustomerInfoTable customerInfo;
    Encryption encryption;
    private IxriniaMeterReadingCodeTable meterReadingCodeTable;
    IxriniaPairConnectInfoTable pairConnectInfo;
    private List<IxriniaMeterReadingCodeTable> meterReadingCodeDataList;
    /**
     * Balance read from the meter as concatenated hex data bytes. It is cleared at the start of
     * getAccountBalance, and an empty value tells accountBalanceResult to fall back to the stored
     * balance.
     */
    private String meterAccountBalance = "";
    private Bitmap bitmap;
    /**
     * The token most recently sent. singleTokenResult uses it to look up the recharge row whose
     * amount it shows in the success message.
     */
    private String commfailToken;
    private HttpURLConnection urlConnection;
    private String bluetoothDeviceAddr = "";
    /**
     * Text and code of the meter's rejection reason. The token workers set them, and the result
     * handlers compare the text against fixed sentences and then clear it. The code is static and
     * is shared across instances.
     */
    private String E5ReasonString = "";
    private static int E5ReasonCode;
    /**
     * Reused as the parsed backend reply by every HTTP result Runnable. An unparsable reply leaves
     * it empty, so optString("ReturnCode") gives "".
     */
    private JSONObject jsonObject;
    /**
     * Request payload. It is built on the calling thread before the worker thread starts and is
     * then only read by that worker.
     */
    private JSONObject jsonObject4;
    /**
     * Reply body gathered line by line by the HTTP workers. The result Runnables read an empty
     * string as "server not responding".
     */
    private String response = "";
    private String serverURL = "";
    private AlertDialog.Builder alertDialogBuilder;
    private MeterCommunication meterCommunication;
    /**
     * Outcome of a token send. The worker thread sets it and the posted result Runnable reads it.
     * The values used here are NO_RESULT, WAIT, COMMS_FAIL, TOKEN_NOT_SUCCESSFUL and
     * TOKEN_SUCCESSFUL.
     */
    private ResultState final_status = ResultState.NO_RESULT;

    private static final String TAG = "Common : ";
    /**
     * Copy of finalCode taken when getABC reads the auxiliary code (isMain false), so
     * getDGABCResult sees it even after a later main read overwrites finalCode.
     */
    private String DG_FinalCode = "";
    private  String lineReached = "";
    private static boolean appSwitchedOnBluetooth;
    /**
     * Raw hex gathered from every accepted code frame, 10 hex characters per frame, before
     * ReverseByteWise converts it.
     */
    private String ABCCode = "";
    /**
     * Converted code from the last getABC run, or the literal sentinel "No ABC generated for this
     * month." when the read was incomplete or all zeros. Callers test for both "" and that
     * sentinel.
     */
    private  String finalCode = "";
    /**
     * rechargeInfoTableItem is the record handed to makeConnection. rechargeInfoTable3 is the
     * record updated when a multi-part send ends. Outside Reissue it is the same object as
     * rechargeInfoTableItem, and for Reissue it is built fresh from the reissue row.
     */
    private IxriniaRechargeInfoTable rechargeInfoTableItem, rechargeInfoTable3;
    /**
     * abcMonthYear is the current month as "MMM-yyyy", compared with monthList and DG_monthList to
     * decide whether a code still has to be read this month. ABCToSend is the code last posted to
     * the backend and is used to find its stored row when the reply arrives.
     */
    private String abcMonthYear = "", ABCToSend = "";
    /**
     * Months, as "MMM-yyyy", of the stored main codes (code type 0) and auxiliary codes (code type
     * 1). bluetoothConnectedResult fills them.
     */
    private ArrayList<String> monthList = new ArrayList<>();
    private ArrayList<String> DG_monthList = new ArrayList<>();
    private String base64EncodedCredentials = "";
    private IxriniaReissueTable reissueTable;
    /**
     * Amount of the token just accepted, inserted into the success dialog built by
     * accountBalanceResult.
     */
    private String tokenBeingSentAmount = "";
    /**
     * Matches a string made only of '0' characters. A serial number or code that reads back as all
     * zeros is treated as absent.
     */
    private String allZerosRegex = "[0]+";
    private int toDoFlag = 100, duplicateRejectedFlag = 0;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs it. Being a
     * static field, it runs once, when the class is initialised, so that thread decides where
     * every posted result Runnable executes.
     */
    static final Handler uiHandler = new Handler();
    /**
     * ACCEPTED or REJECTED, taken from the meter's final reply to a token. The send worker turns
     * it into final_status.
     */
    private ResultState tokenState = ResultState.NO_RESULT;
    private int modeOfSendingToken = -1;
    FileOperation fileOperation;
    FileNames fileNames = new FileNames();
    /**
     * Parts of a multi-part token and the index of the part being sent. The index starts from the
     * saved token counter, so a resumed send skips parts that were already handled.
     */
    private String[] multipleToken1;
    private static int tokenArrayIndex1;
    /**
     * Set when a main or auxiliary code read is started or succeeds. getABCResult reads them to
     * decide whether to show "no ABC generated".
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    /**
     * Set by an auxiliary getABC run when at least one valid frame passed the CRC check. It
     * decides the DG support value saved while that value is still unknown.
     */
    private boolean auxABCSupported = false;
    /**
     * Records whether the last getABC call read the main code. getMainABC acts only when it is
     * false, which means it was reached from the auxiliary read.
     */
    private boolean isForMain = false;
    /**
     * Serial number the meter reported, in ASCII. It is empty when the read failed, and the token
     * and code flows refuse to proceed for registered users while it is empty.
     */
    public String meterSerialNo = "";

    /**
     * Static flag, set by deregisterApp and read by deregisterResults, that chooses the
     * confirmation dialog over a plain toast.
     */
    private static boolean showDeregMsg = false;
    /**
     * Stops a second location dialog from stacking on the first. Either dialog button clears it
     * again.
     */
    static Boolean locationPopupShown = false;
    /**
     * When true, a successful backend reply does not mark a stored code row as synced.
     */
    private boolean _isManualABC = false;

    /**
     * Uses the application-wide context from Program. Dialogs need an Activity context, so UI
     * flows pass one to the other constructor or to the method that shows the UI.
     */
    public Common() {
        this.globalContext = Program.getContext();
        fileOperation = new FileOperation(globalContext);
    }

    public Common(Context activityContext) {
        this.globalContext = activityContext;
        fileOperation = new FileOperation(this.globalContext);
    }

    /**
     * Formats with "dd MMM yyyy hh:mm:ss a" in English, giving a two-digit day, short month name,
     * four-digit year and 12-hour time with AM or PM. This is the format stored for send times and
     * balance stamps.
     */
    public static String getDBDateString() {
        return getDBDateString(new Date());
    }

    public static String getDBDateString(Date date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        return outputFormat.format(date);
    }

    /**
     * Accepts the "/Date(millis)/" form by removing the wrapper and parsing the rest as epoch
     * milliseconds in the device time zone. A value with an offset suffix, such as
     * "/Date(123+0000)/", leaves "123+0000", and Long.valueOf throws NumberFormatException on it.
     */
    @SuppressLint("SimpleDateFormat")
    public String convertJSONDateToDatetime(String jsonDate) {
        Calendar c = Calendar.getInstance();
        jsonDate = jsonDate.replace("/Date(", "");
        jsonDate = jsonDate.replace(")/", "");
        c.setTimeInMillis(Long.valueOf(jsonDate));
        return getDBDateString(c.getTime());
    }

    public static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * "MMM-yyyy" is the month key used for abcMonthYear, monthList and DG_monthList, so two codes
     * from the same month produce the same key.
     */
    public static String getABCDBDateString(Date date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        return outputFormat.format(date);
    }

    /**
     * The month stamp written to new code rows. The hour is on a 12-hour clock with no AM/PM
     * marker, and retriveMonthYearFromABCMonth parses it back with the same pattern.
     */
    public static String abc_getDBDateString() {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        return outputFormat.format(new Date());
    }

    /**
     * Converts a stored "yyyy-MM-dd hh:mm:ss" stamp into the "MMM-yyyy" key. The parse is lenient,
     * and on any failure the input comes back unchanged, so such a row never matches abcMonthYear.
     */
    public static String retriveMonthYearFromABCMonth(String month) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            inputFormat.setLenient(true);
            month = getABCDBDateString(inputFormat.parse(month));
        } catch (Exception e) {
        }
        return month;
    }


    /**
     * Configures the connection with the given method, Authorization header, content type and
     * 60-second connect and read timeouts, then always writes the payload as UTF-8 text. A null
     * payload is written as the text "null". Every caller in this file uses POST, and the caller
     * starts the exchange by asking for the response code.
     */
    public static URLConnection makeRequest(String httpMethod, String url, String basicAuth, String contentType, JSONObject payload) throws IOException {
        try{
            // The log call sits in its own try block so that a logging failure cannot stop the
            // request.
            Log.v("Ixrinia Request", url);
        }catch (Exception ex){
        }
        URL u = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        huc.setDoInput(true);
        huc.setDoOutput(!httpMethod.equals("GET"));
        huc.setRequestMethod(httpMethod);
        huc.setRequestProperty("Authorization", basicAuth);
        huc.setConnectTimeout(60000); // Duration: 60 seconds
        huc.setReadTimeout(60000); // Duration: 60 seconds
        huc.setRequestProperty("Content-Type", contentType);

        // The writer and stream are closed before connect(). The body is flushed at that point,
        // and the caller reads the reply from the same connection object.
        OutputStream out = new BufferedOutputStream(huc.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
        writer.write(String.valueOf(payload));
        writer.flush();
        writer.close();
        out.close();

        huc.connect();
        return huc;
    }


    /**
     * Shows the dialog only when no popup is open, the device list is non-null and empty, and the
     * GPS provider is off. If isProviderEnabled throws, gpsEnabled stays false and the dialog can
     * still appear.
     */
    public static void showLocationAccessPopup(final Context context, final Activity activity, ArrayList<BluetoothDevice> bluetoothDevices) {
        if(!locationPopupShown)
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            try {
                if (bluetoothDevices != null && bluetoothDevices.size() <= 0 && !gpsEnabled) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setCancelable(false);
                    dialog.setMessage(R.string.location_permission_reason);
                    dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            locationPopupShown = false;
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            paramDialogInterface.cancel();
                            locationPopupShown = false;
                        }
                    });
                    dialog.create().show();
                    // Set after show(), so a later call returns at once until the user presses
                    // either button.
                    locationPopupShown = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Splits on single spaces, upper-cases the first character of each word and lower-cases the
     * rest, appending a space after every word. For example, "ab  CD" splits into "ab", "" and
     * "CD" and becomes "Ab  Cd " with a trailing space. The empty word keeps the double space.
     */
    public static String titleCase(String value) {
        String[] words = value.split(" ");
        StringBuilder ret = new StringBuilder();
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                ret.append(" ");
            } else {
                ret.append(word.substring(0, 1).toUpperCase());
                ret.append(word.substring(1).toLowerCase());
                ret.append(" ");
            }
        }
        return ret.toString();
    }

    /**
     * Turns each pair of hex digits into one character, then removes non-ASCII characters and
     * everything that is not a letter or digit. For example, "41422D31" becomes "AB-1" and then
     * "AB1". An odd-length input throws from substring on the last pair.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
    }

    /**
     * For example, "0A" gives 10, and "01FF" gives 255 because each pass overwrites val. A
     * trailing unpaired digit is ignored, and an empty string gives 0.
     */
    public static int hexToDecimal(String s) {
        char[] hex = s.toCharArray();
        int val = 0;
        // Only the last complete byte of the string is kept
        for (int i = 0; i < hex.length - 1; i += 2) {
            val = Character.digit(hex[i], 16) * 16 + Character.digit(hex[i + 1], 16);
        }
        return val;
    }

    /**
     * Reverses the UTF-8 bytes, not the characters. For ASCII text this equals a character
     * reversal ("ABC" becomes "CBA"), but a multi-byte character would have its bytes reordered.
     * An unsupported encoding leaves an empty result.
     */
    public static String reverseString(String str) {
        byte[] b = new byte[0];
        try {
            b = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] r = new byte[b.length];

        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - i - 1];
        }

        String reverse = "";
        try {
            reverse = new String(r, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return reverse;
    }

    /**
     * Returns true below API 23 or when the context or the permission array is null. Otherwise it
     * returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads AUTO_TIME from Settings.Global on API 17 and later and from Settings.System before
     * that. A missing setting defaults to 0, so it reads as manual time.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    /**
     * Requests enabling and then polls isEnabled at most 10001 times with no pause. The wait is
     * bounded by the iteration count, not by time, so the adapter may still be off when the method
     * returns.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            int counter = 0;
            try {
                while (!bluetoothAdapter.isEnabled() && counter <= 10000) {
                    counter++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<IxriniaRechargeInfoTable> getHistoryTokensModel() {
        return DBHelper.GetHistoryTokensModel();
    }

    /**
     * Does nothing when no adapter has been stored or the adapter is already off. Otherwise it
     * disables it, sleeps one second on the calling thread, then polls up to 10001 times for the
     * state to drop.
     */
    public static void disableChannel() {
        if (bluetoothAdapter != null) {
            try {
                int counter = 0;
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (bluetoothAdapter.isEnabled() && counter <= 10000) {
                        counter++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts every '0' character in the whole string. For example, "1000" gives 3 and "0.05" gives
     * 2.
     */
    public int digitsAfterDecimal(String str) {
        int count = 0;

        char[] chars = str.toCharArray();

        for (char c : chars) {
            if (c == '0') {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Decodes each hex pair into a character with no filtering, unlike hexToAscii. An odd-length
     * input throws on the final substring.
     */
    public static String HexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    /**
     * Swaps the two characters inside each pair. For example, "1234AB" becomes "2143BA", and a
     * final unpaired character is dropped. getABC applies it to the collected code.
     */
    public static String ReverseByteWise(String input) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i <= input.length() - 2; i += 2) {
            String input1 = input.substring(i, (i + 2));
            StringBuilder temp = new StringBuilder(input1).reverse();
            output.append(temp);
        }
        return output.toString();
    }

    /**
     * Input that already contains the 30-dash separator is returned as it is. Otherwise spaces are
     * removed, the text is split on ';' and each non-empty token is grouped in fives, with a
     * newline after every fourth group. For example, 20 digits become "12345 67890 12345 67890",
     * and 25 digits put the last five on a new line. Tokens are joined with a newline, the dash
     * line and another newline, the same separator splitAndSendMultipleTokens splits on.
     */
    public static String FormatTokenStr(String tokens) {
        StringBuilder stringBuilder = new StringBuilder();
        if (tokens.contains("------------------------------")) {
            return tokens;
        }
        tokens = tokens.replace(" ", "");
        if (tokens.length() > 0) {
            String[] individualTokens = tokens.split(String.valueOf(';'));
            String formattedToken;
            for (int m = 0, individualTokensLength = individualTokens.length; m < individualTokensLength; m++) {
                formattedToken = individualTokens[m];
                int l = formattedToken.length();
                if (l > 0) {
                    // j advances by 6 because each insertion adds one character before the next
                    // group boundary. trim() removes the separator that the last pass inserts at
                    // the very end of the string.
                    for (int j = 5, k = 1; k <= l / 5; k++) {
                        String spacedToken = new StringBuilder(formattedToken).insert(j, " ").toString();
                        if (k % 4 == 0) {
                            spacedToken = new StringBuilder(formattedToken).insert(j, "\n").toString();
                        }
                        j += 6;
                        formattedToken = spacedToken.trim();
                    }
                    if (m == individualTokensLength - 1) {
                        stringBuilder.append(formattedToken);
                    } else {
                        stringBuilder.append(formattedToken);
                        stringBuilder.append("\n");
                        stringBuilder.append("------------------------------");
                        stringBuilder.append("\n");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021, most significant bit first, no reflection and no
     * final XOR. The input is hex text, and the CRC argument is the seed, so calls can chain over
     * several frames. For example, "313233343536373839" with seed 0 gives 0x31C3. Only bit 15 is
     * tested on each step, so higher bits left by the shift do not matter before the final 16-bit
     * mask.
     */
    public static int GenerateChecksumCRC16(String input, int CRC) {
        byte[] buf = hexStringToByteArray(input);
        for (byte b : buf) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((CRC >> 15 & 1) == 1);
                CRC <<= 1;
                if (c15 ^ bit) CRC ^= 0x1021;
            }
        }
        return CRC & 0xffff;
    }

    /**
     * Produces len/2 bytes, so a trailing unpaired digit is ignored. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(s.substring(index, index + 2), 16);
            data[i] = (byte) j;
        }
        return data;
    }

    private void finalStatusUpdate(){
        tokenState = ResultState.NO_RESULT;
        if (E5ReasonString.equals("")) {
            showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
        } else {
            showAlertDialog(E5ReasonString, globalContext);
        }
        rechargeInfoTable3.setTokenSentDateTime(new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new Date()));
        rechargeInfoTable3.setStatus(E5ReasonString);
        if (toDoFlag == CurrentTask.Online.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Online");
        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        } else {
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        }
        if (reissueTable != null) {
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReissue());
        }
        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
        E5ReasonCode = 0;
        E5ReasonString = "";
        mProgressDlg.dismiss();
        disconnectFreedom();
    }

    /**
     * Maps a backend ReturnCode string to a string resource, and any unlisted code gives
     * errorDefault. Some codes share a message: "8" and "133" both use error133, "655" uses
     * error1505, "255" uses error1543, and "612" and "614" use error1554 and error1555. Callers
     * separately treat "133" and "8" as deregistration.
     */
    public static String errorMeaning(String returnCode, Context context) {
        switch (returnCode) {
            case "0":
                return context.getString(R.string.error0);
            case "1":
                return context.getString(R.string.error1);
            case "2":
                return context.getString(R.string.error2);
            case "3":
                return context.getString(R.string.error3);
            case "4":
                return context.getString(R.string.error4);
            case "6":
                return context.getString(R.string.error6);
            case "8":
                return context.getString(R.string.error133);
            case "12":
                return context.getString(R.string.error12);
            case "51":
                return context.getString(R.string.error51);
            case "53":
                return context.getString(R.string.error53);
            case "54":
                return context.getString(R.string.error54);
            case "56":
                return context.getString(R.string.error56);
            case "109":
                return context.getString(R.string.error109);
            case "116":
                return context.getString(R.string.error116);
            case "117":
                return context.getString(R.string.error117);
            case "133":
                return context.getString(R.string.error133);
            case "134":
                return context.getString(R.string.error134);
            case "136":
                return context.getString(R.string.error136);
            case "137":
                return context.getString(R.string.error137);
            case "142":
                return context.getString(R.string.error142);
            case "143":
                return context.getString(R.string.error143);
            case "149":
                return context.getString(R.string.error149);
            case "151":
                return context.getString(R.string.error151);
            case "163":
                return context.getString(R.string.error163);
            case "164":
                return context.getString(R.string.error164);
            case "601":
                return context.getString(R.string.error601);
            case "602":
                return context.getString(R.string.error602);
            case "604":
                return context.getString(R.string.error604);
            case "606":
                return context.getString(R.string.error606);
            case "1006":
                return context.getString(R.string.error1006);
            case "1011":
                return context.getString(R.string.error1011);
            case "1015":
                return context.getString(R.string.error1015);
            case "1128":
                return context.getString(R.string.error1128);
            case "1501":
                return context.getString(R.string.error1501);
            case "1502":
                return context.getString(R.string.error1502);
            case "1503":
                return context.getString(R.string.error1503);
            case "1504":
                return context.getString(R.string.error1504);
            case "1505":
            case "655":
                return context.getString(R.string.error1505);
            case "1506":
                return context.getString(R.string.error1506);
            case "1507":
                return context.getString(R.string.error1507);
            case "1508":
                return context.getString(R.string.error1508);
            case "1509":
                return context.getString(R.string.error1509);
            case "1510":
                return context.getString(R.string.error1510);
            case "1512":
                return context.getString(R.string.error1512);
            case "1513":
                return context.getString(R.string.error1513);
            case "1514":
                return context.getString(R.string.error1514);
            case "1515":
                return context.getString(R.string.error1515);
            case "1516":
                return context.getString(R.string.error1516);
            case "1517":
                return context.getString(R.string.error1517);
            case "1518":
                return context.getString(R.string.error1518);
            case "1519":
                return context.getString(R.string.error1519);
            case "1520":
                return context.getString(R.string.error1520);
            case "1521":
                return context.getString(R.string.error1521);
            case "1522":
                return context.getString(R.string.error1522);
            case "1523":
                return context.getString(R.string.error1523);
            case "1524":
                return context.getString(R.string.error1524);
            case "1525":
                return context.getString(R.string.error1525);
            case "1526":
                return context.getString(R.string.error1526);
            case "1527":
                return context.getString(R.string.error1527);
            case "1528":
                return context.getString(R.string.error1528);
            case "1529":
                return context.getString(R.string.error1529);
            case "1530":
                return context.getString(R.string.error1530);
            case "1531":
                return context.getString(R.string.error1531);
            case "1532":
                return context.getString(R.string.error1532);
            case "1533":
                return context.getString(R.string.error1533);
            case "1534":
                return context.getString(R.string.error1534);
            case "1535":
                return context.getString(R.string.error1535);
            case "1537":
                return context.getString(R.string.error1537);
            case "1538":
                return context.getString(R.string.error1538);
            case "1539":
                return context.getString(R.string.error1539);
            case "1540":
                return context.getString(R.string.error1540);
            case "1541":
                return context.getString(R.string.error1541);
            case "1542":
                return context.getString(R.string.error1542);
            case "1543":
            case "255":
                return context.getString(R.string.error1543);
            case "1544":
                return context.getString(R.string.error1544);
            case "1545":
                return context.getString(R.string.error1545);
            case "1546":
                return context.getString(R.string.error1546);
            case "1547":
                return context.getString(R.string.error1547);
            case "1548":
                return context.getString(R.string.error1548);
            case "1549":
                return context.getString(R.string.error1549);
            case "1550":
                return context.getString(R.string.error1550);
            case "1551":
                return context.getString(R.string.error1551);
            case "1552":
                return context.getString(R.string.error1552);
            case "1553":
                return context.getString(R.string.error1553);
            case "612":
                return context.getString(R.string.error1554);
            case "614":
                return context.getString(R.string.error1555);
            case "238":
                return context.getString(R.string.error238);
        }

        return context.getString(R.string.errorDefault);
    }

    /**
     * Returns true whenever any active network is reported. It does not check that the network is
     * connected or reaches the server.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr != null ? connectivityMgr.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }

    /**
     * Compares class names against every running service reported by ActivityManager. Null entries
     * are skipped, and no match gives false.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service != null && service.service != null && serviceClass.getName().equals(service.service.getClassName()))
                    return true;
            }

        }
        return false;
    }

    public void showAlertDialog(String message, Context activityContext) {
        showAlertDialog(message, activityContext, null);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the single Ok button is the only
     * way out. When onDismiss is given, it runs in place of the explicit cancel. Exceptions while
     * building or showing, such as a finished Activity context, are printed and swallowed.
     */
    public void showAlertDialog(String message, Context activityContext, @Nullable final Runnable onDismiss) {
        try {
            alertDialogBuilder = new AlertDialog.Builder(activityContext);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(onDismiss != null)
                       onDismiss.run();
                    else
                        dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context, so the toast still shows when the given context is an Activity
     * that is finishing.
     */
    public void toastMessage(String message, Context activityContext) {
        Context context = activityContext.getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Also replaces globalContext. FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity
     * context.
     */
    public void showTimeChangeErrorPage(Context activityContext) {
        try {
            this.globalContext = activityContext;
            Intent intent = new Intent(this.globalContext, DateTimeChangeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.globalContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connecting blocks, so it runs off the UI thread. Any failure, including a null
     * bluetoothDevice, is swallowed and bluetoothSocket keeps whatever it held before. The result
     * Runnable is posted in every case and judges success from the socket's state.
     */
    public void connectDevice(final Context con) {
        globalContext = con;
        new Thread() {
            public void run() {
                try {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    bluetoothSocket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(bluetoothConnectedResult);
            }
        }.start();
    }

    /**
     * Matches the stored address against bonded devices, ignoring case. With no match,
     * bluetoothDevice keeps its previous value. bluetoothAdapter must already be set, as
     * makeConnection does.
     */
    public void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Sleeps one second per check on the calling thread and gives up after about 11 checks. It
     * returns whether or not the adapter came on.
     */
    private void waitForBluetoothAdapterToBeEnabled() {
        int i = 0;
        while (!bluetoothAdapter.isEnabled()) {
            i++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (i > 10) {
                break;
            }
        }
    }

    /**
     * Makes up to two attempts at the auxiliary-code request and classifies the reply: COMMS_FAIL
     * gives NO_RESULT, a frame with the "C88" header gives SUPPORTED, and anything else gives
     * NOT_SUPPORTED. Only SUPPORTED ends the attempts early. The last value is saved to the
     * customer row even when an exception cut the loop short.
     */
    public void isDGABCSupport(boolean isAlreadyConnected) {
        int isDGSupported = Enumerators.DgSupport.NO_RESULT.getValue(), noOfTry = 0;
        try {
            if (!isAlreadyConnected)
                sendFreedomInTransparentMode();

            encryption = new Encryption();
            while (noOfTry < 2 && isDGSupported != Enumerators.DgSupport.SUPPORTED.getValue()) {
                MeterCommunication.clearBuffer();
                MeterCommunication.sendMessage(bluetoothSocket, "E5FF80CD0D", Constants.SEND_COMMAND_AFTER_DELAY);
                ProcessMeterData processMeterData = new ProcessMeterData();
                PacketInfo packetInfo = new PacketInfo();
                packetInfo.dataFrame = "C88";
                CommunicationInfo communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false, Constants.CHECK_DG_SUPPORT_TIME_DURATION);
                if (communicationInfo.state == ResultState.COMMS_FAIL) {
                    isDGSupported = Enumerators.DgSupport.NO_RESULT.getValue();
                } else if (communicationInfo.isValidResponseReceived) {
                    isDGSupported = Enumerators.DgSupport.SUPPORTED.getValue();
                } else {
                    isDGSupported = Enumerators.DgSupport.NOT_SUPPORTED.getValue();
                }
                noOfTry++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        customerInfo = DBHelper.GetDBCostumerModel();
        customerInfo.setIsDGSupport(isDGSupported);
        DBHelper.SaveCustomerInfo(customerInfo);
    }

    final Runnable bluetoothConnectedResult = new Runnable() {
        @Override
        public void run() {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    customerInfo = DBHelper.GetDBCostumerModel();
                    if (bluetoothSocket.isConnected()) {
                        // Transparent mode is entered on the worker thread below, since it can
                        // block for up to about a minute across its retries.
                        final boolean[] transparentMode = new boolean[1];
                        final Runnable runnable1 = new Runnable() {
                            public void run() {
                                // The feature flag is stored as text and parsed here.
                                // Non-registered users skip the serial number checks.
                                int featureFlag = Integer.parseInt(customerInfo.getFeatureFlag());
                                if(meterSerialNo.isEmpty() && featureFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue())
                                {
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                }
                                else {
                                    encryption = new Encryption();
                                    // The stored meter number is encrypted, so it is decrypted and
                                    // compared with the serial just read from the meter, ignoring
                                    // case.
                                    if(featureFlag == Enumerators.FeatureFlag.NonRegisteredUser.getValue() ||
                                            encryption.decrypt(customerInfo.getMeterNumber()).equalsIgnoreCase(meterSerialNo)){
                                        // Collects the month keys of the stored main codes, so a
                                        // code already read this month is not read again.
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                                        abcMonthYear = getABCDBDateString();
                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            IxriniaMeterReadingCodeTable meterReadingCodeDataRecord = meterReadingCodeDataList.get(i);
                                            monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeDataRecord.getMonth()));
                                        }

                                        // Auxiliary months are gathered unless DG support is known
                                        // to be absent, which covers both SUPPORTED and the
                                        // still-unknown NO_RESULT.
                                        if (customerInfo.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<IxriniaMeterReadingCodeTable> meterReadingCodeDataList1 = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                                            for (int i = 0; i < meterReadingCodeDataList1.size(); i++) {
                                                IxriniaMeterReadingCodeTable meterReadingCodeDataRecord = meterReadingCodeDataList1.get(i);
                                                DG_monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeDataRecord.getMonth()));
                                            }
                                        }

                                        // transparentMode[0] is written by the worker thread
                                        // before it posts this Runnable.
                                        if (transparentMode[0]) {
                                            MeterCommunication.brokenPipe = false;
                                            boolean _flag = false;
                                            // Task ordinal 0 skips code reading. For other tasks a
                                            // missing auxiliary code is read first, and
                                            // getDGABCResult then chains to the main read through
                                            // getMainABC. Otherwise a missing main code is read,
                                            // and _flag is set only when this month's codes are
                                            // already stored. For example, with DG supported, the
                                            // current month in DG_monthList but not in monthList,
                                            // getABC runs with isMain true.
                                            if (toDoFlag != 0) {
                                                if (customerInfo.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else if (monthList.contains(abcMonthYear)) {
                                                        _flag = true;
                                                    } else {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    }
                                                } else if (monthList.contains(abcMonthYear)) {
                                                    _flag = true;
                                                } else {
                                                    isMainABCCodeFound = true;
                                                    getABC(globalContext, toDoFlag, true);
                                                }
                                            } else {
                                                _flag = true;
                                            }


                                            // Reached when no code read was started, so the task
                                            // proceeds at once. For GetABC it reads whatever code
                                            // is still missing, or, when both are stored, closes
                                            // the session.
                                            if (_flag) {
                                                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                                    if (customerInfo.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                        if (!DG_monthList.contains(abcMonthYear)) {
                                                            isAuxABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, false);
                                                        } else if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            disconnectFreedom();
                                                            mProgressDlg.dismiss();
                                                        }
                                                    } else if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    } else {
                                                        disconnectFreedom();
                                                        mProgressDlg.dismiss();
                                                    }
                                                } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                                                    getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                                                } else if (toDoFlag == CurrentTask.Offline.ordinal()) {

                                                    // An offline token is sent only to the meter whose
                                                    // serial number was recorded with it.
                                                    if(meterSerialNo.isEmpty() == false){
                                                        if(rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)){
                                                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                            }
                                                        }else{
                                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                                                            mProgressDlg.dismiss();
                                                            disableChannel();
                                                        }
                                                    }else{
                                                        showAlertDialog(globalContext.getString(R.string.serialNumberNotFound) , globalContext);
                                                        mProgressDlg.dismiss();
                                                        disableChannel();
                                                    }

                                                } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                                                    // A token holding the 30-dash separator has several
                                                    // parts, which are sent one at a time; otherwise it
                                                    // is sent as a single token.
                                                    if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {

                                                    if (reissueTable.getReissuedToken().contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                                                    String tokenToSend;
                                                    // During a retry, modeOfSendingToken decides which
                                                    // stored token is resent: Offline or Online use the
                                                    // recharge row, and anything else uses the reissued
                                                    // token.
                                                    if (modeOfSendingToken == CurrentTask.Offline.ordinal() || modeOfSendingToken == CurrentTask.Online.ordinal()) {
                                                        tokenToSend = rechargeInfoTableItem.getToken();
                                                    } else {
                                                        tokenToSend = reissueTable.getReissuedToken();
                                                    }

                                                    if (tokenToSend.contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(tokenToSend, globalContext);
                                                    } else {
                                                        sendSingleToken(tokenToSend, globalContext);
                                                    }
                                                }
                                            }
                                        }else{
                                            // Transparent mode was not entered. Bluetooth is
                                            // switched off only if this app switched it on. Unless
                                            // a retry is running, the socket and its streams are
                                            // closed, and the dialog is dismissed in every case.
                                            try {
                                                if(appSwitchedOnBluetooth)
                                                {
                                                    disableChannel();
                                                }

                                                showAlertDialog(globalContext.getString(R.string.freedomNotReady), globalContext);
                                                if(toDoFlag != CurrentTask.RetryToken.ordinal()) {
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
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            finally {
                                                mProgressDlg.dismiss();
                                            }
                                        }
                                    }else{
                                        // Two messages separate a serial number that differs from
                                        // the registered one from a serial number that could not
                                        // be read.
                                        if (meterSerialNo.isEmpty() == false) {
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatched), globalContext);
                                            mProgressDlg.dismiss();
                                            disableChannel();
                                        }
                                        else{
                                            // Meter serial number could not be read
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                            mProgressDlg.dismiss();
                                            disableChannel();
                                        }
                                    }
                                }
                            }
                        };


                        // Entering transparent mode can take up to about a minute, and the serial
                        // read after it passes true so that mode is not entered a second time.
                        // Registered users and offline sends always refresh meterSerialNo before
                        // runnable1 checks it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                transparentMode[0] = sendFreedomInTransparentMode();
                                if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue() ||
                                    toDoFlag == CurrentTask.Offline.ordinal()) {
                                    // Re-check meter serial number to be sure than any update in meter no..
                                    meterSerialNo = getMeterSerialNo(true);
                                }
                                uiHandler.post(runnable1);
                            }
                        }).start();
                    } else {
                        disableChannel();
                        showAlertDialog(globalContext.getString(R.string.freedomNotInRange), globalContext);
                        mProgressDlg.dismiss();
                    }
                } else {
                    // The adapter was off by the time the connect attempt returned.
                    if(appSwitchedOnBluetooth)
                    {
                        disableChannel();
                    }

                    mProgressDlg.dismiss();
                    showAlertDialog(globalContext.getString(R.string.enableBluetooth), globalContext);
                }
            } catch (Exception e) {
                showAlertDialog("Something went wrong! Please try again.", globalContext);
                bluetoothAdapter.disable();
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Maps a payment method name to the numeric code used in requests, and any unknown name stays
     * "0". For example, "CC", "CREDIT_CARD" and "Credit Card" all give "4". getStatus maps those
     * codes back to names.
     */
    public String getPaymentMode(String paymentModeName) {
        String currentPaymentMode = "0"; //Cash
        switch (paymentModeName) {
            case "WALLET":
                currentPaymentMode = "8";
                break;
            case "DEBIT_CARD":
            case "DC":
            case "Debit Card":
                currentPaymentMode = "3";
                break;
            case "CREDIT_CARD":
            case "CC":
            case "Credit Card":
                currentPaymentMode = "4";
                break;
            case "NET_BANKING":
            case "NB":
            case "Net Banking":
                currentPaymentMode = "7";
                break;
        }
        return currentPaymentMode;
    }

    /**
     * Posted after getAccountBalance. A broken pipe closes the socket and reports the disconnect.
     * Otherwise the hex balance is converted and saved, or the last saved balance is used, and the
     * result is shown as a dialog after a token send or as a toast otherwise. The session is then
     * closed.
     */
    final Runnable accountBalanceResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {

            try{
                if (meterCommunication.brokenPipe) {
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
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    try {
                        customerInfo = DBHelper.GetDBCostumerModel();
                        encryption = new Encryption();
                        String accountBal = meterAccountBalance.trim();
                        if (accountBal != "") {
                            // The balance is divided by the currency multiplier. For example,
                            // "000003E8" is 1000, and with a multiplier of "100" it becomes
                            // "10.0". intValue() keeps the low 32 bits, so "FFFFFFFF" becomes -1
                            // before the division.
                            float balance = Float.valueOf(encryption.decrypt(customerInfo.getCurrencyMultiplier()));
                            String _tempAccountbal = String.valueOf(Long.valueOf(meterAccountBalance, 16).intValue() / balance);
                            accountBal = _tempAccountbal;
                            // The saved form is "balance#timestamp". The fallback branch below
                            // splits on '#' and takes the balance part.
                            customerInfo.setAccountBalance(_tempAccountbal + "#" + getDBDateString());
                            DBHelper.SaveCustomerInfo(customerInfo);
                        } else {
                            String[] accountAndDate = Utility.nullToReplaceString(customerInfo.getAccountBalance()).split("#");
                            if (accountAndDate != null && accountAndDate.length > 0) {
                                accountBal = accountAndDate[0];
                            } else {
                                accountBal = "";
                            }
                        }

                        // Refreshes the home screen balance from the customer row that was just
                        // saved.
                        HomescreenFragment.getInstance().displayAccountBalance();
                        // 10 is the value passed by the token result handlers. It makes this step
                        // report the accepted amount together with the new balance, formatted to
                        // two decimals.
                        if (toDoFlag == 10) {
                            if (!accountBal.trim().equals("")) {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfo.getCurrencyDescription())
                                            + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfo.getCurrencyDescription()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(accountBal)), globalContext);
                            } else {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfo.getCurrencyDescription())
                                        + " " + tokenBeingSentAmount + " successfully.", globalContext);
                            }
                        } else {
                            if (!accountBal.trim().equals("")) {
                                toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfo.getCurrencyDescription()) + " " + Float.valueOf(accountBal), globalContext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed on the UI thread through runOnUiThread, which needs
                    // globalContext to be an Activity. disconnectFreedom stays on the worker
                    // thread because it sleeps two seconds. A ConnectDevice task then moves to the
                    // home screen.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) globalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDlg.dismiss();
                                    if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                                        PairConnectFragment.getInstance().callHomeScreenFragment();
                                    }
                                }
                            });
                            disconnectFreedom();
                        }
                    }).start();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles a main-code read. A new, non-sentinel code is stored once as an unsynced type-0 row.
     * For GetABC the session then ends and the list is refreshed. For other tasks the code is
     * posted to the backend when possible and the original task continues: balance read, offline,
     * online or reissue send.
     */
    private final Runnable getABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {

            try {
                if (meterCommunication.brokenPipe) {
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
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    customerInfo = DBHelper.GetDBCostumerModel();
                    // Both "" and the sentinel text mean no usable code was read.
                    if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {
                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();

                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                        meterReadingCodeTable = new IxriniaMeterReadingCodeTable();
                        // The code is saved once, and only when no stored row already holds
                        // it. Any stored code that matches and was already synced shows
                        // "already sent" during a manual read.
                        boolean alreadyStored = false;
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            IxriniaMeterReadingCodeTable meterReadingCodeDataRecord = meterReadingCodeDataList.get(i);
                            if (meterReadingCodeDataRecord.getAbcToken().equals(finalCode)) {
                                alreadyStored = true;
                                if (meterReadingCodeDataRecord.getStatus() == 1) {
                                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                        showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                    }
                                }
                            }
                        }
                        if (!alreadyStored) {
                            meterReadingCodeTable.setAbcToken(finalCode);
                            // The month stored is the current time in "yyyy-MM-dd hh:mm:ss", which
                            // bluetoothConnectedResult later converts to "MMM-yyyy" to test
                            // whether this month is covered.
                            meterReadingCodeTable.setMonth(abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setStatus(0);
                            meterReadingCodeTable.setCodeType(0);
                            // The serial number is recorded only when one was read. Otherwise the
                            // row keeps its default value.
                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                            }
                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                        }
                    } else {
                        // With no code read, only a manual GetABC request gives feedback. When DG
                        // is supported, the message is suppressed if either code was flagged as
                        // found.
                        if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                            if (customerInfo.getIsDGSupport() == Enumerators.DgSupport.SUPPORTED.getValue()) {
                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                                }
                            } else {
                                showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                            }
                        }
                    }

                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        ABCFragment.getInstance().setupList();
                    } else {
                        // Feature flag "1" or "2" is what updateServiceResult stores for a
                        // registered user, "1" without a payment gateway list and "2" with one.
                        // The upload runs on its own thread while the task below continues over
                        // Bluetooth.
                        if (isNetworkAvailable(globalContext) && (customerInfo.getFeatureFlag().equals("2") || customerInfo.getFeatureFlag().equals("1")) && !finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {
                            sendABCToBackEnd(finalCode, globalContext, toDoFlag);
                        }


                        // The same task dispatch as in bluetoothConnectedResult. GetABC was
                        // handled above, and RetryToken has no branch here.
                        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
                        } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                        } else if (toDoFlag == CurrentTask.Offline.ordinal()) {

                            if(meterSerialNo.isEmpty() == false){
                                if(rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)){
                                    if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                    } else {
                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                    }
                                }else{
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                }
                            }else{
                                showAlertDialog(globalContext.getString(R.string.serialNumberNotFound) , globalContext);
                                mProgressDlg.dismiss();
                                disableChannel();
                            }

                        } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            } else {
                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            }
                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {

                            if (reissueTable.getReissuedToken().contains("------------------------------")) {
                                splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                            } else {
                                sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores the auxiliary (DG) ABC read from the meter, sends it to the backend when possible,
     * then continues with the main ABC.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {

            // The auxiliary code is stored as a type-1 row under the same rule as the main code:
            // saved once, unsynced, and with the serial number when known.
            try {

                if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();

                    meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                    meterReadingCodeTable = new IxriniaMeterReadingCodeTable();
                    // The code is saved once, and only when no stored row already holds it.
                    boolean alreadyStored = false;
                    for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                        IxriniaMeterReadingCodeTable meterReadingCodeDataRecord = meterReadingCodeDataList.get(i);
                        if (meterReadingCodeDataRecord.getAbcToken().equals(DG_FinalCode)) {
                            alreadyStored = true;
                            if (meterReadingCodeDataRecord.getStatus() == 1) {
                                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                    showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                }
                            }
                        }
                    }
                    if (!alreadyStored) {
                        meterReadingCodeTable.setAbcToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setStatus(0);
                        meterReadingCodeTable.setCodeType(1);
                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                        }
                        DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                    }
                } else {
                    // Clearing the flag on a failed manual read lets getABCResult show "no ABC
                    // generated" when the main read also finds nothing.
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        isAuxABCCodeFound = false;
                    }
                }

                // For GetABC only the list is refreshed, because getMainABC continues the session.
                // Other tasks post the code to the backend under the same network and feature-flag
                // test as the main code.
                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                    ABCFragment.getInstance().setupList();
                } else {
                    customerInfo = DBHelper.GetDBCostumerModel();
                    if (isNetworkAvailable(globalContext) && (customerInfo.getFeatureFlag().equals("2") || customerInfo.getFeatureFlag().equals("1")) && !DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {
                        sendABCToBackEnd(DG_FinalCode, globalContext, toDoFlag);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs in finally, so the main read or the task dispatch follows even when storing
                // the auxiliary code threw.
                getMainABC();
            }

        }
    };

    /**
     * Continues after the auxiliary read, since isForMain is false only when the last getABC call
     * was for the auxiliary code. It reads the main code if this month's is missing; otherwise it
     * runs the pending task, or ends a GetABC session. If a GetABC step throws, the session is
     * still closed and the list refreshed.
     */
    private void getMainABC() {
        try {
            if (!isForMain) {
                if (monthList != null && !monthList.contains(abcMonthYear)) {
                    getABC(globalContext, toDoFlag, true);
                } else if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                    getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
                } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                    getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                    if (!meterSerialNo.isEmpty()) {
                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            } else {
                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            }
                        } else {
                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                            mProgressDlg.dismiss();
                            disableChannel();
                        }
                    } else {
                        showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                        mProgressDlg.dismiss();
                        disableChannel();
                    }
                } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                    if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                    } else {
                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                    }
                } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                    if (reissueTable.getReissuedToken().contains("------------------------------")) {
                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                    } else {
                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                    }
                } else if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                    disconnectFreedom();
                    mProgressDlg.dismiss();
                    ABCFragment.getInstance().setupList();
                } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                    String tokenToSend;
                    if (modeOfSendingToken == CurrentTask.Offline.ordinal() || modeOfSendingToken == CurrentTask.Online.ordinal()) {
                        tokenToSend = rechargeInfoTableItem.getToken();
                    } else {
                        tokenToSend = reissueTable.getReissuedToken();
                    }

                    if (tokenToSend.contains("------------------------------")) {
                        splitAndSendMultipleTokens(tokenToSend, globalContext);
                    } else {
                        sendSingleToken(tokenToSend, globalContext);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    }

    /**
     * Handles the backend reply to a code upload. A migration state stops processing. "0" marks
     * the stored row as synced unless the code was entered manually. "133" or "8" starts
     * deregistration. Any other code records the reason on the row and keeps it unsynced. For
     * GetABC the dialog is dismissed and the list refreshed in every case that reaches the end.
     */
    private final Runnable sendABCToBackendResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    // An empty or invalid body leaves an empty JSONObject, so every optString
                    // below reads "" and the failure branch runs with the "server not responding"
                    // reason.
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext)){
                    if(mProgressDlg != null){
                        mProgressDlg.dismiss();
                    }
                    return;
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if(toDoFlag == CurrentTask.GetABC.ordinal()){
                        showAlertDialog(globalContext.getString(R.string.dataSent), globalContext);
                    }
                    if(!_isManualABC)
                    {
                        // Looks up the stored row by the code that was sent, not by month, so the
                        // reply updates the row that produced it.
                        IxriniaMeterReadingCodeTable meterReadingCodeTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcSync));
                        meterReadingCodeTable.setStatus(1);
                        DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                    }
                }
                else if(jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")){
                    toastMessage(globalContext.getString(R.string.deregisterMsg), globalContext);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    abcMonthYear = getABCDBDateString();
                    IxriniaMeterReadingCodeTable meterReadingCodeTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                    if (meterReadingCodeTable != null) {
                        // An empty body is reported as "server not responding". Any other reply
                        // records the mapped error text.
                        if (response.equals("")) {
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + globalContext.getString(R.string.serverNotResponding));
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                            }
                        } else {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                            }
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + errorMeaning(jsonObject.optString("ReturnCode"), globalContext));
                        }
                        meterReadingCodeTable.setStatus(0);
                        DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                    } else {
                        if (response.equals("")) {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                            }
                        } else {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                            }
                        }
                    }
                }
                try {
                    // The connection can be null when makeRequest threw, and the resulting
                    // exception is swallowed here.
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }


            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    };

    /**
     * Sends one part of a multi-part token. The progress text shows a one-based position, so index
     * 1 of 3 parts reads "2 / 3". The worker runs a handshake: after a ready reply it sends the
     * token in 10-digit groups, each of which must be echoed as expected, and then reads the final
     * accept or reject reply. It posts sendMultipleResultCallback with final_status set.
     */
    private void sendPartOfMultipleToken(final String token, Context context) {

        try {
            globalContext = context;
            commfailToken = token;
            mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", context.getString(R.string.sendMultipleToken), tokenArrayIndex1 + 1, multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    // Starts a fresh MeterCommunication for this socket. The responses read below
                    // are taken from it.
                    meterCommunication = new MeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Clearing the shared queue before sending lets the result handler check it
                    // afterwards for the retry-triggering reply.
                    MeterCommunication.queue = "";
                    String tokenCopy = token.replace(" ", "").replace("\n", "");
                    // Only whole 10-digit groups are sent. A remainder of fewer than 10 digits
                    // after the spaces and newlines are removed is not sent.
                    int tokenGroupCounter = (tokenCopy.length() / 10);
                    final_status = ResultState.NO_RESULT;
                    tokenState = ResultState.NO_RESULT;
                    E5ReasonString = "";
                    MeterCommunication.brokenPipe = false;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    int CRC = 0;

                    // At most three readiness checks. Once a valid reply has been received, the
                    // check at the top ends the loop, so the token itself is sent at most once.
                    for (int j = 0; j < 3; j++) {
                        if (communicationInfo.isValidResponseReceived) {
                            break;
                        }

                        MeterCommunication.sendMessage(bluetoothSocket, "C23A", Constants.SEND_COMMAND_AFTER_DELAY);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo checkReadyToReceivePacketInfo = new PacketInfo();
                        // Each pattern is split into two-character bytes, and positions whose
                        // checkByte is false are skipped by matchSpecificBytes. The busy pattern
                        // checks every byte except the second.
                        checkReadyToReceivePacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        checkReadyToReceivePacketInfo.checkByte = new Boolean[]{true, true, false, true, true};

                        PacketInfo meterBusyPacketInfo = new PacketInfo();
                        meterBusyPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        meterBusyPacketInfo.checkByte = new Boolean[]{true, false, true, true, true};

                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{checkReadyToReceivePacketInfo, meterBusyPacketInfo}, true);
                        // A busy reply stops the send with WAIT, and the result handler then
                        // reports the meter as not ready.
                        if (communicationInfo.isValidResponseReceived && matchSpecificBytes(meterBusyPacketInfo, communicationInfo.dataFrame)) {
                            final_status = ResultState.WAIT;
                            break;
                        }
                        if (communicationInfo.state == ResultState.COMMS_FAIL) {
                            // Retried while attempts remain
                            final_status = ResultState.COMMS_FAIL;
                            continue;
                        }

                        if (communicationInfo.isValidResponseReceived) {
                            MeterCommunication.clearBuffer();
                            boolean flag = true;
                            // The remaining-group count, plus 30, becomes the two digits after
                            // "C8" in each command. For a 20-digit token the first group goes as
                            // "C831" and the second as "C830".
                            int remainingBytesOfToken = tokenGroupCounter - 1;
                            ProcessMeterData processMeterDataToken = new ProcessMeterData();
                            for (int i = 0; i < tokenGroupCounter; i++) {
                                final_status = ResultState.NO_RESULT;
                                int startIndex = i * 10;
                                String tokenSmallGroup = tokenCopy.substring(startIndex, startIndex + 10);
                                StringBuilder command = new StringBuilder("C8" + Integer.toString(remainingBytesOfToken + 30));
                                int k = 0;
                                // Swaps the digits in each pair. For example, the group
                                // "1234567890" is sent as "2143658709".
                                for (int m = 0; m < 5; m++) {
                                    command.append(tokenSmallGroup.substring(k + 1, k + 2));
                                    command.append(tokenSmallGroup.substring(k, k + 1));
                                    k += 2;
                                }
                                // The expected echo and the new running CRC are both computed from
                                // the same previous CRC, so this call must come before CRC is
                                // updated. The low CRC byte is then appended as the frame's check
                                // byte.
                                String expectedResponse = getExpectedResponseOfMeter(command.toString(), CRC);
                                CRC = GenerateChecksumCRC16(command.toString(), CRC);
                                command.append(String.format("%02X", CRC & 0xFF));
                                MeterCommunication.sendMessage(bluetoothSocket, command.toString());
                                PacketInfo packetInfo = new PacketInfo();
                                packetInfo.dataFrame = expectedResponse;
                                // A group whose echo does not arrive or does not match stops the
                                // send with TOKEN_NOT_SUCCESSFUL, and no final reply is read.
                                flag = processMeterDataToken.getValidResponse(new PacketInfo[]{packetInfo}, false).isValidResponseReceived;
                                if (!flag) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                remainingBytesOfToken = remainingBytesOfToken - 1;
                            }

                            if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    PacketInfo acceptedPacketInfo = new PacketInfo();
                                    acceptedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split(
                                            "E5FF02010D"), String.class);
                                    acceptedPacketInfo.checkByte = new Boolean[]{true, true, false, true, true};

                                    PacketInfo rejectedPacketInfo = new PacketInfo();
                                    rejectedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split(
                                            "E5FF04020D"), String.class);
                                    // The rejected pattern checks only the first, fourth and fifth
                                    // bytes. The second byte holds the reason code, which is read
                                    // below from characters 2 to 4.
                                    rejectedPacketInfo.checkByte = new Boolean[]{true, false, false, true, true};
                                    rejectedPacketInfo.displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544",
                                            "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                    CommunicationInfo tokenResponse = processMeterDataToken.getValidResponse(new PacketInfo[]{acceptedPacketInfo, rejectedPacketInfo}, true);

                                    if (tokenResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(acceptedPacketInfo, tokenResponse.dataFrame)) {
                                            tokenState = ResultState.ACCEPTED;
                                        }

                                        if (matchSpecificBytes(rejectedPacketInfo, tokenResponse.dataFrame)) {
                                            tokenState = ResultState.REJECTED;
                                            // Reason 255 means the meter sent text, which is
                                            // decoded through displayPacket. Codes 101 to 114 and
                                            // 121 are looked up in the rejection-reason table. Any
                                            // other code leaves E5ReasonString empty, and the
                                            // no-comms text is shown instead.
                                            E5ReasonCode = hexToDecimal(tokenResponse.dataFrame.substring(2, 4));
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(tokenResponse.displayPacket, globalContext);
                                            } else if (E5ReasonCode >= 101 && E5ReasonCode <= 114 || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                            }
                                            final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A final reply matching neither pattern leaves tokenState
                                // NO_RESULT and final_status NO_RESULT. The result handler then
                                // retries or reports that the token could not be sent.
                                if (tokenState == ResultState.REJECTED) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                } else if (tokenState == ResultState.ACCEPTED) {
                                    final_status = ResultState.TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(sendMultipleResultCallback);
            }
        }.start();
    }

    /**
     * Makes up to three attempts. Each sends the serial request and reads frames with header
     * "C81", checking each one with a CRC chained across the frames. c is the expected frame
     * count, taken from the first good frame's remaining count plus 1, and k counts the good
     * frames. For example, a first frame with one remaining frame sets c to 2, and two good frames
     * end the attempts.
     */
    public String getMeterSerialNo(boolean isAlreadyConnected) {
        // This local variable shadows the field, so the caller must assign the result to
        // meterSerialNo itself.
        String meterSerialNo = "";
        MeterCommunication.brokenPipe = false;
        try {
            MeterCommunication.clearBuffer();
            if(!isAlreadyConnected)
                sendFreedomInTransparentMode();
            CommunicationInfo communicationInfo = new CommunicationInfo();
            int j = 0, c = -1, k = 0;
            String consolidatedMeterSerialInHex = "";
            while (j < 3 && !communicationInfo.isValidResponseReceived && c != k) {
                MeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", Constants.SEND_COMMAND_AFTER_DELAY);
                ProcessMeterData processMeterData = new ProcessMeterData();
                PacketInfo messageHeader = new PacketInfo();
                messageHeader.dataFrame = "C81";
                k = 0;
                meterSerialNo = "";
                int CRC = 0;
                boolean isFirst = true;

                do {
                    communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{messageHeader}, false);
                    if (communicationInfo.isValidResponseReceived) {

                        CRC = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), CRC);
                        String temp = String.format("%04X", CRC & 0xFFFF);

                        // The low byte of the running CRC must equal the frame's check byte at
                        // characters 14 to 16. Only then are characters 6 to 14 kept and the frame
                        // acknowledged.
                        if (temp.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {
                            String ACK = JSFProtocol.generateE5Packet(temp);
                            meterSerialNo = String.format("%s%s", meterSerialNo, communicationInfo.dataFrame.substring(6, 14));
                            MeterCommunication.clearBuffer();
                            MeterCommunication.sendMessage(bluetoothSocket, ACK, Constants.SEND_COMMAND_AFTER_DELAY);

                            k++;
                            if(isFirst) {
                                c = communicationInfo.numberOfPacketRemaining + 1;
                                isFirst = false;
                            }

                        }
                    }
                } while (communicationInfo.numberOfPacketRemaining > 0);
                j++;
                // Only the data from the last attempt is kept.
                consolidatedMeterSerialInHex = meterSerialNo;
                meterSerialNo = "";
            }

            // Incomplete or empty reads are returned unconverted and not stored
            if (c != k || consolidatedMeterSerialInHex.trim().matches(allZerosRegex)) {
                return consolidatedMeterSerialInHex;
            }

            // The raw value is returned if the conversion fails
            meterSerialNo = consolidatedMeterSerialInHex;
            meterSerialNo = hexToAscii(meterSerialNo);

            // Stores the converted serial number on the pair-connect row. If no row exists, one is
            // created from the connected device's name and address.
            pairConnectInfo = DBHelper.GetPairConnectInfoModel();
            if(pairConnectInfo == null){
                pairConnectInfo = new IxriniaPairConnectInfoTable();
                pairConnectInfo.setConnectedDeviceName(bluetoothDevice.getName());
                pairConnectInfo.setBluetoothDeviceAddress(bluetoothDevice.getAddress());
            }
            pairConnectInfo.setConnectedMeterSerialNumber(meterSerialNo);
            DBHelper.SavePairConnectInfoModel(pairConnectInfo);
            return meterSerialNo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meterSerialNo;
    }

    /**
     * Turns a numeric payment-mode code from "0" to "16" into its text name. Any other value gives
     * the literal text "null".
     */
    public String getStatus(String paymentModeValue) {
        String paymentModeReqName = "null";
        switch (paymentModeValue) {
            case "0":
                paymentModeReqName = "cash";
                break;
            case "1":
                paymentModeReqName = "cheque";
                break;
            case "2":
                paymentModeReqName = "demand draft";
                break;
            case "3":
                paymentModeReqName = "debit card";
                break;
            case "4":
                paymentModeReqName = "credit card";
                break;
            case "5":
                paymentModeReqName = "statement";
                break;
            case "6":
                paymentModeReqName = "not applicable";
                break;
            case "7":
                paymentModeReqName = "netbanking";
                break;
            case "8":
                paymentModeReqName = "wallet";
                break;
            case "9":
                paymentModeReqName = "non payment";
                break;
            case "10":
                paymentModeReqName = "offline EFT";
                break;
            case "11":
                paymentModeReqName = "token";
                break;
            case "12":
                paymentModeReqName = "direct debit";
                break;
            case "13":
                paymentModeReqName = "credit account";
                break;
            case "14":
                paymentModeReqName = "mobile app";
                break;
            case "15":
                paymentModeReqName = "RNSP";
                break;
            case "16":
                paymentModeReqName = "API";
                break;
        }
        return paymentModeReqName;
    }

    /**
     * Looks up the rejection text for a meter reason code in the local reason table.
     */
    public String returnReasonString(int E5ReasonCode) {
        return DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(E5ReasonCode).getRejectionReason();
    }

    /**
     * Returns "" for any other text. "incorrect" and "duplicate" must match the whole text,
     * ignoring case, while "wrong tar" and "credit hi" may appear anywhere in it.
     */
    public String returnReasonStringFromBufferValue(String consolidatedMeterMsgInAsc) {
        String s = "";
        // Only these messages are passed through: incorrect, wrong tar, duplicate, credit hi
        try {
            String lowerCaseMsg = consolidatedMeterMsgInAsc.toLowerCase();
            if (lowerCaseMsg.equalsIgnoreCase("incorrect")) {
                s = consolidatedMeterMsgInAsc;
            } else if (lowerCaseMsg.contains("wrong tar")) {
                s = consolidatedMeterMsgInAsc;
            } else if (lowerCaseMsg.equalsIgnoreCase("duplicate")) {
                s = consolidatedMeterMsgInAsc;
            } else if (lowerCaseMsg.contains("credit hi")) {
                s = consolidatedMeterMsgInAsc;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Converts a frequency name to milliseconds. Fortnightly is 15 days (1296000000) and Monthly
     * is 30 days (2592000000). An unknown name gives 0.
     */
    public long returnServiceTimer(String frequency) {
        switch (frequency) {
            case "Hourly":
                return 3600000L;
            case "Daily":
                return 86400000L;
            case "Weekly":
                return 604800000L;
            case "Fortnightly":
                return 1296000000L;
            case "Monthly":
                return 2592000000L;
            default:
                return 0L;
        }
    }

    /**
     * Decodes the meter's display text from hex, reverses it and trims it before matching. The
     * duplicate case returns a fixed English sentence, and the token result handlers compare
     * E5ReasonString against that exact text, so changing it changes their behaviour. Any other
     * non-empty text becomes the generic prefix plus the lower-cased text plus " token.".
     */
    public String returnReasonString(String consolidatedMeterMsgInHex, Context context) {
        String consolidatedMeterMsgInAsc = HexToString(consolidatedMeterMsgInHex);
        consolidatedMeterMsgInAsc = reverseString(consolidatedMeterMsgInAsc);
        consolidatedMeterMsgInAsc = consolidatedMeterMsgInAsc.trim();

        if (consolidatedMeterMsgInAsc.equalsIgnoreCase("duplicate")) {
            return "Token(s) rejected due to duplicate token.";
        } else if (consolidatedMeterMsgInAsc.equalsIgnoreCase("CREDIT HI")) {
            return context.getString(R.string.reason107);
        } else {
            if (consolidatedMeterMsgInAsc.isEmpty()) {
                return context.getString(R.string.rejectedReasonGeneric);
            } else {
                return context.getString(R.string.reasonGeneric) + " " + consolidatedMeterMsgInAsc.toLowerCase() + " token.";
            }
        }
    }

    /**
     * Compares the data frame, two characters per byte, against the pattern at the positions whose
     * checkByte is true, ignoring case. It returns true only when at least one position is checked
     * and all checked positions match. For example, "E5FF1BAA0D" matches the ready pattern because
     * the third byte is not checked.
     */
    public boolean matchSpecificBytes(PacketInfo packetInfo, String dataFrame) {
        return matchSpecificBytes(packetInfo, dataFrame, false);
    }

    private boolean matchSpecificBytes(PacketInfo packetInfo, String dataFrame, boolean caseSensitive) {
        // A data frame shorter than the pattern makes the indexed read throw at the first checked
        // position past its end.
        String[] receivedBytes = Iterables.toArray(Splitter.fixedLength(2).split(dataFrame), String.class);
        boolean isMatched = false;
        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {
                if (caseSensitive) {
                    isMatched = packetInfo.bytes[i].equals(receivedBytes[i]);
                } else {
                    isMatched = packetInfo.bytes[i].equalsIgnoreCase(receivedBytes[i]);
                }
                if (!isMatched) {
                    return false;
                }
            }
        }
        return isMatched;
    }

    /**
     * Handles the outcome of sendSingleToken on the UI thread. COMMS_FAIL closes the socket.
     * TOKEN_NOT_SUCCESSFUL shows the reason and may drop the pending token. TOKEN_SUCCESSFUL reads
     * the balance to report the amount. WAIT reports the meter as busy. The rest, NO_RESULT in the
     * shown paths, either reconnects in retry mode or reports failure.
     */
    final Runnable singleTokenResult = new Runnable() {
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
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
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;
                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {
                    if (E5ReasonString.equals("")) {
                        showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
                    } else {
                        showAlertDialog(E5ReasonString, globalContext);
                    }
                    try {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            // For an offline send, a duplicate, authenticator or generic rejection
                            // removes the pending token from the recharge screen, so it is not
                            // offered again.
                            if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.") || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {

                                RechargeFragment.getInstance().removeSentTokens();
                            }
                        } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {

                            // During a retry, the pending list is cleared only when the token came
                            // from a recharge row. A reissue retry leaves it untouched.
                            if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                if (reissueTable == null) {
                                    RechargeFragment.getInstance().removeSentTokens();
                                }
                            }
                        }
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    } finally {
                        try {
                            mProgressDlg.dismiss();
                        } catch (Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }
                        // Runs in finally, so the next send starts without a rejection left over
                        // from this one.
                        tokenState = ResultState.NO_RESULT;
                        E5ReasonCode = 0;
                        E5ReasonString = "";
                    }
                } else if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    customerInfo = DBHelper.GetDBCostumerModel();
                    encryption = new Encryption();
                    final IxriniaRechargeInfoTable ixriniaRechargeInfoTable;
                    tokenState = ResultState.NO_RESULT;
                    try {
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            RechargeFragment.getInstance().removeSentTokens();
                        }
                        // The amount comes from the recharge row that matches the sent token, so
                        // the accept message can name it.
                        ixriniaRechargeInfoTable = DBHelper.GetIxriniaRechargeInfoModelByToken(commfailToken);
                        tokenBeingSentAmount = ixriniaRechargeInfoTable.getAmount();

                        // Waits three seconds before asking the meter for its balance, then passes
                        // 10 so the balance step shows the full accept message.
                        Thread.sleep(3000);

                        getAccountBalance(globalContext, 10);
                    } catch (Exception ex) {
                        mProgressDlg.dismiss();
                        ex.printStackTrace();
                    }
                }

                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                    return;
                }

                if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // Reconnect and resend the token in retry mode
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        disconnectFreedom();
                        try {
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                            makeConnection(null, null, pairConnectInfo.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                    disconnectFreedom();
                }
            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles each part of a multi-part send on the UI thread. It sends the next part, ends the
     * run through finalStatusUpdate, or, after the last accepted part, records success and reads
     * the balance. Duplicate or authenticator rejections skip that part and continue, but a second
     * one in a row ends the run, and any other rejection ends it at once.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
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
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;
                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {
                    try {
                        switch (toDoFlag) {
                            case 4:
                                if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    // Only two consecutive rejections of this kind end the run. An
                                    // accepted part in between resets the count to zero.
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate();
                                        return;
                                    } else {
                                        // The rejected part is skipped. The saved counter is
                                        // raised with the index so a later resume, which starts
                                        // from that counter, does not send it again.
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            // A short pause before the next part is sent. The next
                                            // part goes out on a new worker thread.
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            return;
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                            return;
                                        }
                                    }
                                } else {
                                    // Any other rejection reason ends the whole run without trying
                                    // the remaining parts.
                                    finalStatusUpdate();
                                    return;
                                }

                            case 3:
                                if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        RechargeFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate();
                                        return;
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            return;
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                            return;
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                    return;
                                }

                            case 5:
                                if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate();
                                        return;
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            return;
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                            return;
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                    return;
                                }

                            case 7:
                                if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")) || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        if (reissueTable == null) {
                                            try {
                                                RechargeFragment.getInstance().removeSentTokens();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        finalStatusUpdate();
                                        return;
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            return;
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                            return;
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                    return;
                                }
                        }
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                }

                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    // The current part was accepted: send the next one, or finish once all parts are sent
                    tokenState = ResultState.NO_RESULT;
                    // For example, with three parts and a counter of 0, an accepted first part
                    // moves the index to 1, saves counter 1 and sends the second part. After the
                    // third is accepted, the index equals 3 and the run finishes.
                    tokenArrayIndex1 = tokenArrayIndex1 + 1;
                    duplicateRejectedFlag = 0;
                    if (tokenArrayIndex1 != multipleToken1.length) {
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);
                        if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                            reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                            DBHelper.SaveReissueTableInfo(reissueTable);
                        } else {
                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                        }
                        Thread.sleep(300);
                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                    } else {
                        try {
                            customerInfo = DBHelper.GetDBCostumerModel();
                            encryption = new Encryption();

                            // After the last part, the combined record is saved as accepted with
                            // its counter reset to 0, so a later send of the same token starts
                            // from its first part.
                            rechargeInfoTable3.setTokenSentDateTime(new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new Date()));
                            rechargeInfoTable3.setStatus("Token(s) accepted.");
                            if (toDoFlag == CurrentTask.Online.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Online");
                            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Reissue");
                            } else {
                                rechargeInfoTable3.setModeOfSendingToken("Offline");
                            }
                            rechargeInfoTable3.setTokenCounter(0);
                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);

                            // Offline and retry sends drop the pending token. Online and reissue
                            // sends reset the counter on their own row instead.
                            if (toDoFlag == CurrentTask.Offline.ordinal() || toDoFlag == CurrentTask.RetryToken.ordinal()) {
                                RechargeFragment.getInstance().removeSentTokens();
                            } else {
                                if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                    reissueTable.setTokenCounterReissue(0);
                                    DBHelper.SaveReissueTableInfo(reissueTable);
                                } else {
                                    rechargeInfoTableItem.setTokenCounter(0);
                                    DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                }
                            }
                            // The amount comes from the combined record, and 10 makes the balance
                            // step show the accept message.
                            tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                            Thread.sleep(3000);
                            getAccountBalance(globalContext, 10);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                    return;
                }

                if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // Reconnect and resend the token in retry mode
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        try {
                            disconnectFreedom();
                            pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            makeConnection(null, null, pairConnectInfo.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }


                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                    disconnectFreedom();
                }
            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a token that has no part separator, using the same handshake, group framing and final
     * reply as sendPartOfMultipleToken. The worker also stores the accept or reject status on the
     * recharge row before posting singleTokenResult.
     */
    public void sendSingleToken(final String token, Context context) {
        globalContext = context;
        try {
            mProgressDlg.show();
            commfailToken = token;
            final_status = ResultState.NO_RESULT;
            // The dialog must already exist, as makeConnection creates it. Exceptions here are
            // only printed, and the send thread still starts.
            fileNames = new FileNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            @SuppressLint("SimpleDateFormat")
            public void run() {
                try {
                    meterCommunication = new MeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    MeterCommunication.queue = "";
                    String tokenCopy = token.replace(" ", "").replace("\n", "");
                    int tokenGroupCounter = (tokenCopy.length() / 10);
                    final_status = ResultState.NO_RESULT;
                    MeterCommunication.brokenPipe = false;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    int CRC = 0;

                    for (int j = 0; j < 3; j++) {
                        if (communicationInfo.isValidResponseReceived) {
                            break;
                        }

                        MeterCommunication.sendMessage(bluetoothSocket, "C23A", Constants.SEND_COMMAND_AFTER_DELAY);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo checkReadyToReceivePacketInfo = new PacketInfo();
                        checkReadyToReceivePacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        checkReadyToReceivePacketInfo.checkByte = new Boolean[]{true, true, false, true, true};

                        PacketInfo meterBusyPacketInfo = new PacketInfo();
                        meterBusyPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        meterBusyPacketInfo.checkByte = new Boolean[]{true, false, true, true, true};

                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{checkReadyToReceivePacketInfo, meterBusyPacketInfo}, true);

                        if (communicationInfo.isValidResponseReceived && matchSpecificBytes(meterBusyPacketInfo, communicationInfo.dataFrame)) {
                            final_status = ResultState.WAIT;
                            break;
                        }
                        if (communicationInfo.state == ResultState.COMMS_FAIL) {
                            // Retried while attempts remain
                            final_status = ResultState.COMMS_FAIL;
                            continue;
                        }

                        if (communicationInfo.isValidResponseReceived) {
                            MeterCommunication.clearBuffer();
                            boolean flag = true;

                            // Each group's command carries the number of groups still to follow
                            // after it, plus 30, and the CRC runs across all groups of the token.
                            int remainingBytesOfToken = tokenGroupCounter - 1;
                            ProcessMeterData processMeterDataToken = new ProcessMeterData();
                            for (int i = 0; i < tokenGroupCounter; i++) {
                                final_status = ResultState.NO_RESULT;
                                int startIndex = i * 10;
                                String tokenSmallGroup = tokenCopy.substring(startIndex, startIndex + 10);
                                StringBuilder command = new StringBuilder("C8" + Integer.toString(remainingBytesOfToken + 30));
                                int k = 0;
                                for (int m = 0; m < 5; m++) {
                                    command.append(tokenSmallGroup.substring(k + 1, k + 2));  // number swap for token appending
                                    command.append(tokenSmallGroup.substring(k, k + 1));
                                    k += 2;
                                }
                                String expectedResponse = getExpectedResponseOfMeter(command.toString(), CRC);
                                CRC = GenerateChecksumCRC16(command.toString(), CRC);
                                command.append(String.format("%02X", CRC & 0xFF));
                                MeterCommunication.sendMessage(bluetoothSocket, command.toString());
                                PacketInfo packetInfo = new PacketInfo();
                                packetInfo.dataFrame = expectedResponse;
                                flag = processMeterDataToken.getValidResponse(new PacketInfo[]{packetInfo}, false).isValidResponseReceived;
                                if (!flag) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                remainingBytesOfToken = remainingBytesOfToken - 1;
                            }
                            // Groups that were all echoed correctly lead to reading the meter's
                            // final accept or reject reply.
                            if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    PacketInfo acceptedPacketInfo = new PacketInfo();
                                    acceptedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split(
                                            "E5FF02010D"), String.class);
                                    acceptedPacketInfo.checkByte = new Boolean[]{true, true, false, true, true};

                                    PacketInfo rejectedPacketInfo = new PacketInfo();
                                    rejectedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split(
                                            "E5FF04020D"), String.class);
                                    rejectedPacketInfo.checkByte = new Boolean[]{true, false, false, true, true};
                                    rejectedPacketInfo.displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                    CommunicationInfo tokenResponse = processMeterDataToken.getValidResponse(new PacketInfo[]{acceptedPacketInfo, rejectedPacketInfo}, true);

                                    if (tokenResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(acceptedPacketInfo, tokenResponse.dataFrame)) {
                                            tokenState = ResultState.ACCEPTED;
                                        }

                                        if (matchSpecificBytes(rejectedPacketInfo, tokenResponse.dataFrame)) {
                                            tokenState = ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(tokenResponse.dataFrame.substring(2, 4));
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(tokenResponse.displayPacket, globalContext);
                                            } else if (E5ReasonCode >= 101 && E5ReasonCode <= 114 || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                            }
                                            final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (tokenState == ResultState.REJECTED) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                        IxriniaRechargeInfoTable ixriniaRechargeInfoTable = getPendingTokenFromTokenStr(context, reissueTable.getReissuedToken());
                                        if (ixriniaRechargeInfoTable == null) {
                                            ixriniaRechargeInfoTable = new IxriniaRechargeInfoTable();
                                        }
                                        ixriniaRechargeInfoTable.setToken(reissueTable.getReissuedToken());
                                        ixriniaRechargeInfoTable.setTokenSentDateTime(getDBDateString());
                                        ixriniaRechargeInfoTable.setTransactionId(reissueTable.getTransactionId());
                                        ixriniaRechargeInfoTable.setAmount(reissueTable.getAmount());
                                        ixriniaRechargeInfoTable.setStatus(E5ReasonString);
                                        ixriniaRechargeInfoTable.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == CurrentTask.Online.ordinal()) {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Reissue");
                                        } else {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Offline");
                                        }
                                        DBHelper.SaveIxriniaRechargeTokenInfo(ixriniaRechargeInfoTable);
                                    } else {
                                        // Other tasks write the result onto the record passed to
                                        // makeConnection.
                                        rechargeInfoTableItem.setTokenSentDateTime(getDBDateString());
                                        rechargeInfoTableItem.setStatus(E5ReasonString);
                                        if (toDoFlag == CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                    }
                                } else if (tokenState == ResultState.ACCEPTED) {
                                    final_status = ResultState.TOKEN_SUCCESSFUL;

                                    if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                        IxriniaRechargeInfoTable ixriniaRechargeInfoTable = getPendingTokenFromTokenStr(context, reissueTable.getReissuedToken());
                                        if (ixriniaRechargeInfoTable == null) {
                                            ixriniaRechargeInfoTable = new IxriniaRechargeInfoTable();
                                        }
                                        ixriniaRechargeInfoTable.setToken(reissueTable.getReissuedToken());
                                        ixriniaRechargeInfoTable.setTokenSentDateTime(getDBDateString());
                                        ixriniaRechargeInfoTable.setTransactionId(reissueTable.getTransactionId());
                                        ixriniaRechargeInfoTable.setAmount(reissueTable.getAmount());
                                        ixriniaRechargeInfoTable.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        ixriniaRechargeInfoTable.setStatus("Token(s) accepted.");
                                        if (toDoFlag == CurrentTask.Online.ordinal()) {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Reissue");
                                        } else {
                                            ixriniaRechargeInfoTable.setModeOfSendingToken("Offline");
                                        }
                                        DBHelper.SaveIxriniaRechargeTokenInfo(ixriniaRechargeInfoTable);
                                    } else {
                                        rechargeInfoTableItem.setTokenSentDateTime(getDBDateString());
                                        rechargeInfoTableItem.setStatus("Token(s) accepted.");
                                        if (toDoFlag == CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                uiHandler.post(singleTokenResult);
            }
        }.start();
    }

    /**
     * Splits on the 30-dash separator that FormatTokenStr inserts and starts at the saved counter,
     * so parts already handled are skipped. A counter at or beyond the number of parts makes the
     * index out of range. For reissues a new combined record is filled from the reissue row, while
     * other tasks reuse rechargeInfoTableItem itself.
     */
    public void splitAndSendMultipleTokens(String token, Context context) {
        fileNames = new FileNames();
        multipleToken1 = token.split("------------------------------");
        if (toDoFlag == CurrentTask.Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReissue();
            rechargeInfoTable3 = new IxriniaRechargeInfoTable();
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionId(reissueTable.getTransactionId());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());
            rechargeInfoTable3.setMeterSerialNumber(reissueTable.getMeterSerialNumber());
        } else {
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();
            rechargeInfoTable3 = rechargeInfoTableItem;
        }
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
    }

    /**
     * Builds the echo the meter should return for a token group. It is "E5D0" followed by the
     * running CRC's low byte and high byte, then a one-byte CRC of those four bytes seeded with 0.
     * For example, a running CRC of 0x31C3 gives "E5D0C331" followed by that byte.
     */
    public String getExpectedResponseOfMeter(String tokenGroup, int existingCRC) {
        String str = String.format("%04X", GenerateChecksumCRC16(tokenGroup, existingCRC));
        String str1 = String.format("%s%s%s", "E5D0", str.substring(2, 4), str.substring(0, 2));
        return String.format("%s%s", str1, String.format("%02X", GenerateChecksumCRC16(str1, 0) & 0xff));
    }

    /**
     * Reads the balance. The progress dialog is shown here only for ConnectDevice, while other
     * callers already have it on screen. The worker makes up to three attempts with the balance
     * request, expecting header "C87" and checking one frame with a CRC seeded at 0. On a match it
     * keeps characters 6 to 14 and acknowledges the frame, and the result is handled in
     * accountBalanceResult.
     */
    public void getAccountBalance(Context contextToSet, final int toDoFlag) {
        this.toDoFlag = toDoFlag;
        this.globalContext = contextToSet;
        MeterCommunication.brokenPipe = false;
        if (this.toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(globalContext.getString(R.string.readingBalance));
            mProgressDlg.show();
        }

        meterAccountBalance = "";
        new Thread() {
            public void run() {
                try {
                    MeterCommunication.clearBuffer();

                    try {
                        meterCommunication = new MeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int x = 0;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    // A frame that arrives but fails the CRC check still ends the loop, with
                    // meterAccountBalance left empty. The result step then uses the stored
                    // balance.
                    while (x < 3 && !communicationInfo.isValidResponseReceived) {
                        MeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", Constants.SEND_COMMAND_AFTER_DELAY);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo messageHeader = new PacketInfo();
                        messageHeader.dataFrame = "C87";
                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{messageHeader}, false);
                        if (communicationInfo.isValidResponseReceived) {
                            int CRC = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), 0);
                            String temp = String.format("%04X", CRC & 0xFFFF);
                            if (temp.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {
                                String ACK = JSFProtocol.generateE5Packet(temp);
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, communicationInfo.dataFrame.substring(6, 14));
                                MeterCommunication.clearBuffer();
                                MeterCommunication.sendMessage(bluetoothSocket, ACK, Constants.SEND_COMMAND_AFTER_DELAY);
                            }
                        }
                        x++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(accountBalanceResult);
            }
        }.start();
    }

    /**
     * Reads the main code (isMain true) or the auxiliary code. Frames are checked with a CRC
     * chained across them, and each good frame adds characters 4 to 14. The read counts as
     * complete only when the number of good frames equals the count announced by the first one. A
     * complete, non-zero read is converted with ReverseByteWise; for example, "1032547698" becomes
     * "0123456789". The main read posts getABCResult, and the auxiliary read posts getDGABCResult.
     */
    public void getABC(final Context context, final int toDoFlag, final boolean isMain) {
        this.toDoFlag = toDoFlag;
        this.globalContext = context;
        if (this.toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(globalContext.getString(R.string.readingABC));
            mProgressDlg.show();
        }

        MeterCommunication.brokenPipe = false;
        // Recorded so getMainABC can tell, after an auxiliary read, that the main read has not yet
        // run.
        isForMain = isMain;
        new Thread() {
            public void run() {
                try {
                    MeterCommunication.clearBuffer();

                    String command = "";
                    String expectedResponse = "";
                    if(isMain){
                        command = "E5FF40CD0D";
                        expectedResponse = "C84";
                    }else{
                        command = "E5FF80CD0D";
                        expectedResponse = "C88";
                    }

                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    int j = 0, c = -1, k = 0;

                    while (j < 3 && !communicationInfo.isValidResponseReceived && c != k) {
                        // ABCCode and the frame count are reset for each attempt, so a partial
                        // read from a failed attempt is not mixed into the next one.
                        ABCCode = "";
                        MeterCommunication.sendMessage(bluetoothSocket, command, Constants.SEND_COMMAND_AFTER_DELAY);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo messageHeader = new PacketInfo();
                        messageHeader.dataFrame = expectedResponse;
                        boolean isFirst = true;
                        int CRC = 0;
                        k = 0;

                        do {
                            communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{messageHeader}, false);
                            if (communicationInfo.isValidResponseReceived) {
                                CRC = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), CRC);

                                String temp = String.format("%04X", CRC & 0xFFFF);

                                if (temp.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {
                                    String ACK = JSFProtocol.generateE5Packet(temp);
                                    ABCCode = String.format("%s%s", ABCCode, communicationInfo.dataFrame.substring(4, 14));

                                    MeterCommunication.clearBuffer();
                                    MeterCommunication.sendMessage(bluetoothSocket, ACK, Constants.SEND_COMMAND_AFTER_DELAY);

                                    k++;
                                    if(isFirst){
                                        c = communicationInfo.numberOfPacketRemaining + 1;
                                        isFirst = false;

                                        // A single good auxiliary frame is enough to mark the
                                        // auxiliary code as supported.
                                        if(!isMain){
                                            auxABCSupported = true;
                                        }
                                    }

                                }
                            }
                        } while (communicationInfo.numberOfPacketRemaining > 0);
                        j++;
                    }

                    // An incomplete read and an all-zero code both produce the sentinel text,
                    // which later steps treat as no code.
                    if (c == k) {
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

                if(isMain){
                    uiHandler.post(getABCResult);
                }else{
                    customerInfo = DBHelper.GetDBCostumerModel();
                    // DG support is written only once, while it is still unknown, and not when
                    // a broken pipe cut the probe short.
                    if(customerInfo.getIsDGSupport() == Enumerators.DgSupport.NO_RESULT.getValue() && (auxABCSupported || !MeterCommunication.brokenPipe)){
                        customerInfo.setIsDGSupport(auxABCSupported ? Enumerators.DgSupport.SUPPORTED.getValue() : Enumerators.DgSupport.NOT_SUPPORTED.getValue());
                        DBHelper.SaveCustomerInfo(customerInfo);
                    }
                    DG_FinalCode = finalCode;
                    uiHandler.post(getDGABCResult);
                }
            }
        }.start();
    }

    /**
     * Entry point for every meter session. The task and, unless retrying, the recharge or reissue
     * records are stored first, since retries pass null and keep the previous ones. A progress
     * dialog is created, the device is resolved from its address, and connectDevice starts the
     * connection. When Bluetooth was off it is switched on first, and the steps wait 3.5 seconds
     * on a delayed post.
     */
    public void makeConnection(IxriniaRechargeInfoTable _rechargeInfoTableItem,
                               IxriniaReissueTable _reissueTable,
                               String _bluetoothDeviceAddrFromActivity,
                               final Context _globalContext,
                               int _toDoFlag,
                               String _message) {
        try {
            toDoFlag = _toDoFlag;
            if (toDoFlag != CurrentTask.RetryToken.ordinal()) {
                rechargeInfoTableItem = _rechargeInfoTableItem;
                reissueTable = _reissueTable;
            }
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // Set whenever an adapter exists, including when it was already on.
                // disconnectFreedom and the failure paths use it to switch Bluetooth off after the
                // session.
                appSwitchedOnBluetooth = true;
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                    mProgressDlg = new ProgressDialog(_globalContext);
                    mProgressDlg.setMessage(_message);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothDeviceAddr = _bluetoothDeviceAddrFromActivity;
                            // An empty address means no device is stored, so the user is asked to
                            // pair or connect one instead of connecting.
                            if (bluetoothDeviceAddr.equals("")) {
                                Shared.showAlertDialogWithConnectDevice(_globalContext);
                            } else {
                                getBluetoothDeviceFromAddress();
                                waitForBluetoothAdapterToBeEnabled();
                                connectDevice(_globalContext);
                            }
                        }
                    }, 3500);
                } else {
                    mProgressDlg = new ProgressDialog(_globalContext);
                    mProgressDlg.setMessage(_message);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    bluetoothDeviceAddr = _bluetoothDeviceAddrFromActivity;
                    if (bluetoothDeviceAddr.equals("")) {
                        Shared.showAlertDialogWithConnectDevice(_globalContext);
                    } else {
                        getBluetoothDeviceFromAddress();
                        waitForBluetoothAdapterToBeEnabled();
                        connectDevice(_globalContext);
                    }
                }
            }
        } catch (Exception e) {
            // The message text comes from the context passed in, but the dialog is shown on
            // globalContext.
            showAlertDialog(_globalContext.getString(R.string.unableToConnect), globalContext);
            e.printStackTrace();
            mProgressDlg.dismiss();
            bluetoothAdapter.disable();
        }
    }

    /**
     * Closes a meter session. It waits two seconds on the calling thread, sends the closing
     * command, closes the streams and socket, and switches Bluetooth off if this app switched it
     * on. Any failure, including a null socket, is printed and ignored.
     */
    public void disconnectFreedom() {
        try {
            Thread.sleep(2000);
            MeterCommunication.sendMessage(bluetoothSocket, "55BB0243");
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

    /**
     * Makes up to three attempts. Each starts a fresh MeterCommunication, sends two commands and
     * polls every 500 ms, up to 40 times, for the expected reply. That is about 20 seconds per
     * attempt. It returns false at once when the socket is not connected.
     */
    public boolean sendFreedomInTransparentMode() {
        boolean result = false;
        try {
            if (bluetoothSocket.isConnected()) {

                int i = 0;

                while (i < 3 && !result) {
                    try {
                        meterCommunication = new MeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                        int count = 0;
                        // Cleared before the request, so the wait below polls for this reply
                        // rather than failing on null (or passing on an earlier link's reply).
                        MeterCommunication.responseString = "";
                        MeterCommunication.sendMessage(bluetoothSocket, "55BB0243", Constants.SEND_COMMAND_AFTER_DELAY);

                        MeterCommunication.sendMessage(bluetoothSocket, "55BB0144", Constants.SEND_COMMAND_AFTER_DELAY);

                        while (!MeterCommunication.responseString.equals("55CC0133")) {
                            Thread.sleep(500);
                            count++;

                            if (count >= 40)
                                break;
                        }

                        if (MeterCommunication.responseString.equals("55CC0133")) {
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public List<IxriniaRechargeInfoTable> getPendingTokensModel(Context activityContext) {
        return DBHelper.GetPendingTokensModel();
    }

    public IxriniaRechargeInfoTable getPendingTokenFromTokenStr(Context activityContext, String tokenStr) {
        return DBHelper.GetPendingTokenFromTokenStr(tokenStr);
    }


    /**
     * True when a recharge row is found for this token through
     * GetIxriniaRechargeInfoModelByTokenStatus.
     */
    public boolean isVendAlreadyAcceptOrDuplicate(String tokenFromMetering, Context activityContext) {
        IxriniaRechargeInfoTable vendedData = DBHelper.GetIxriniaRechargeInfoModelByTokenStatus(tokenFromMetering);
        return vendedData != null;
    }

    public void sendABCToBackEnd(String ABC, Context context, int _toDoFlag) {
        sendABCToBackEnd(ABC, context, _toDoFlag, false, 0);
    }

    /**
     * Posts a code to the backend's ABCTransaction endpoint, using the server URL and credentials
     * held by MainActivity. Only a manual GetABC request creates its own progress dialog. On any
     * failure the reply stays empty, which the result step reports as "server not responding".
     */
    public void sendABCToBackEnd(String ABC, Context context, int _toDoFlag, boolean isManual, int dateDiff)
    {
        this.toDoFlag = _toDoFlag;
        _isManualABC = isManual;
        if (this.toDoFlag == CurrentTask.GetABC.ordinal()) {
            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.sendingABC));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }
        globalContext = context;
        // Cleared before each upload, because the worker appends to it.
        response = "";
        jsonObject4 = new JSONObject();
        encryption = new Encryption();
        customerInfo = DBHelper.GetDBCostumerModel();

        ABCToSend = ABC;
        try {
            jsonObject4.put("ConnectionNo", encryption.decrypt(customerInfo.getConnectionNumber()));
            jsonObject4.put("Token", ABC);
            jsonObject4.put("RequestID", 1);
            jsonObject4.put("OperationType", 1);
            jsonObject4.put("AppId", encryption.decrypt(customerInfo.getAppId()));
            jsonObject4.put("AppVersion", customerInfo.getAppVersion());
            jsonObject4.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST", MainActivity.decryptedServerUrl + "/ABCTransaction", MainActivity.base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream inputStream;
                    // Non-200 replies are read from the error stream, so the backend's ReturnCode
                    // still reaches the result step.
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(sendABCToBackendResult);
            }
        }.start();
    }

    /**
     * Asks the backend for app update and profile data. Credentials and payload come from the
     * decrypted customer row, with fixed fallback values when the mobile number or password are
     * absent. The default server address is replaced by the stored one when that is not blank. The
     * reply is handled in updateServiceResult.
     */
    public void updateService(Context activityContext, int callingFlag){
        this.toDoFlag = callingFlag;
        this.globalContext = activityContext;

        try {

            IxriniaCustomerInfoTable customerInfo = DBHelper.GetDBCostumerModel();
            Encryption encryption = new Encryption();
            fileNames = new FileNames();

            jsonObject4 = new JSONObject();

            if(customerInfo.getPassword() == null) {
                // Basic authentication is "mobile:password" encoded in Base64 with NO_WRAP, so the
                // header has no line breaks.
                base64EncodedCredentials = "Basic " + Base64.encodeToString(("0000000000" + ":" + "<default-password>").getBytes("UTF-8"), Base64.NO_WRAP);
            }else {
                base64EncodedCredentials = "Basic " + Base64.encodeToString((encryption.decrypt(customerInfo.getUserMobileNumber()) + ":" + encryption.decrypt(customerInfo.getPassword())).getBytes("UTF-8"), Base64.NO_WRAP);
            }

            if(customerInfo.getAppId() != null) {
                jsonObject4.put("AppId", encryption.decrypt(customerInfo.getAppId()));
            }
            jsonObject4.put("DeviceType", "1");
            jsonObject4.put("AppVersion", customerInfo.getAppVersion());

            if(customerInfo.getUserMobileNumber() != null) {
                jsonObject4.put("MobileNo", encryption.decrypt(customerInfo.getUserMobileNumber()));
            }else{
                jsonObject4.put("MobileNo", "0000000000");
            }

            if(customerInfo.getPassword() != null) {
                jsonObject4.put("Password", encryption.decrypt(customerInfo.getPassword()));
            }else{
                jsonObject4.put("Password", "<default-password>");
            }

            serverURL = "https://server.example/service/OnlineService.svc";
            if (customerInfo.getServerURL() != null && !customerInfo.getServerURL().trim().equals("")) {
                serverURL = encryption.decrypt(customerInfo.getServerURL());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        new Thread() {
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST", serverURL + "/CheckMobileAppUpdate", base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream inputStream;
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, temp);
                    }
                    bufferedReader.close();
                    if(inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(updateServiceResult);
            }
        }.start();
    }

    final Runnable updateServiceResult = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    customerInfo = DBHelper.GetDBCostumerModel();
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    customerInfo.setMaxAppId(0);
                    DBHelper.SaveCustomerInfo(customerInfo);

                    // The connection is left open when the migration check handles the response
                    if(Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext, true)){
                        return;
                    }

                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        encryption = new Encryption();

                        // A missing id reads as "", parseInt throws, and the inner catch skips the
                        // remaining updates, including the final save.
                        customerInfo.setMaxAppId(Integer.parseInt(jsonObject.optString("MaxAppId")));
                        customerInfo.setMinAppId(Integer.parseInt(jsonObject.optString("MinAppId")));

                        // A JSON null reads back through optString as the text "null", so that
                        // text means no profile data.
                        if (!jsonObject.optString("Data").equals("null")) {
                            String data = jsonObject.optString("Data");
                            jsonObject = new JSONObject(data);
                            customerInfo.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                            customerInfo.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                            customerInfo.setUserName(encryption.encrypt(titleCase(jsonObject.optString("Title") + " " + jsonObject.optString("FirstName") + " " + jsonObject.optString("LastName"))));
                            customerInfo.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                            customerInfo.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                            customerInfo.setDynamicMenuString(jsonObject.optString("MobileUserRights"));
                            customerInfo.setMeterNumber(encryption.encrypt(jsonObject.optString("MeterNo")));
                            customerInfo.setUtilityRefNumber(encryption.encrypt(jsonObject.optString("UtilityRefNo")));
                            customerInfo.setConnectionDesc(encryption.encrypt(jsonObject.optString("ConnectionDesc")));

                            if (jsonObject.optString("CurrencySymbolHigher").equals("null") || jsonObject.optString("CurrencySymbolHigher").equals("")) {
                                customerInfo.setCurrencyDescription(encryption.encrypt(jsonObject.optString("HighCurrencyDesc")));
                            } else {
                                customerInfo.setCurrencyDescription(encryption.encrypt(jsonObject.optString("CurrencySymbolHigher")));
                            }

                            // The feature flag becomes "1" when the payment gateway list is
                            // missing, null or empty, and "2" otherwise. The code upload condition
                            // in getABCResult and getDGABCResult checks exactly these two values.
                            if (jsonObject.optString("PaymentGatewayList").equals("null") || jsonObject.optString("PaymentGatewayList").equals("") || jsonObject.optString("PaymentGatewayList").equals("[]")) {
                                customerInfo.setFeatureFlag("1");
                            } else {
                                customerInfo.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                                customerInfo.setFeatureFlag("2");
                            }

                            // The logo file name gets "_" and the launch activity's tag inserted
                            // before ".png". For example, "logo.png" with tag "x" becomes
                            // "logo_x.png".
                            String[] splitString = jsonObject.optString("UtilityMobileLogoUrl").split("\\.png");
                            String tag = AppLaunchActivity.getInstance().tag;
                            String logoUrl = splitString[0] + "_" + tag + ".png";
                            downloadUtilityLogo(logoUrl);
                        }
                        DBHelper.SaveCustomerInfo(customerInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (toDoFlag == 6) {
                    AppLaunchActivity.getInstance().callUserRegistrationPage();
                } else {
                    AppLaunchActivity.getInstance().callMainActivity();
                }
            }
        }
    };

    /**
     * Downloads and decodes the image on a worker thread, and the callback saves it only when a
     * bitmap is present. The bitmap field is not cleared first.
     */
    public void downloadUtilityLogo(final String utilityUrl) {
        new Thread() {
            public void run() {
                try {
                    if (!utilityUrl.equals("")) {
                        InputStream inputStream = new URL(utilityUrl).openStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(downloadLogoCallback);
            }
        }.start();
    }

    private final Runnable downloadLogoCallback = new Runnable() {
        public void run() {
            try {
                if (bitmap != null) {
                    fileOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the deregistration request and shows a progress dialog while it runs. showMsg chooses
     * between a confirmation dialog and a toast in deregisterResults.
     */
    public void deregisterApp(Context context, boolean showMsg) {
        this.globalContext = context;
        this.showDeregMsg = showMsg;

        try {

            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.deregistring));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();

            IxriniaCustomerInfoTable customerInfo = DBHelper.GetDBCostumerModel();
            Encryption encryption = new Encryption();
            fileNames = new FileNames();

            jsonObject4 = new JSONObject();
            jsonObject4.put("AppId", encryption.decrypt(customerInfo.getAppId()));
            jsonObject4.put("DeviceType", "1");
            jsonObject4.put("AppVersion", customerInfo.getAppVersion());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread() {
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST", MainActivity.decryptedServerUrl + "/DeRegisterUser", MainActivity.base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream inputStream;
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.post(deregisterResults);
            }
        }.start();
    }

    /**
     * Handles the deregistration reply. On "0" with the dialog option, pressing Ok deletes every
     * local table, resets FIRST_RUN and closes the app. On "0" without it, or on "133" or "8",
     * only the customer and pair rows are deleted before closing. Other codes show the mapped
     * error, or "server not responding" for an empty reply.
     */
    private final Runnable deregisterResults = new Runnable() {
        public void run() {
            try {
                mProgressDlg.dismiss();

                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if (showDeregMsg) {
                        alertDialogBuilder = new AlertDialog.Builder(globalContext);
                        alertDialogBuilder.setMessage(globalContext.getString(R.string.deregisterMsg));
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                DBHelper.DeleteCustomerInfo();
                                DBHelper.DeleteIxriniaRechargeTokenInfo();
                                DBHelper.DeleteMeterReadingCodeInfo();
                                DBHelper.DeleteReissueTableInfo();
                                DBHelper.DeleteSettingsInfo();
                                DBHelper.DeletePairConnectInfo();

                                AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                                editor.putBoolean("FIRST_RUN", false);
                                editor.apply();

                                Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        DBHelper.DeleteCustomerInfo();
                        DBHelper.DeletePairConnectInfo();
                        AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                        Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                    }
                } else {
                    // These codes are treated as the user already being deregistered, so the local
                    // session is removed the same way as on success.
                    if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                        DBHelper.DeleteCustomerInfo();
                        DBHelper.DeletePairConnectInfo();
                        AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                        Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                    } else {
                        if (response.equals("")) {
                            showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                        } else{
                            showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                        }
                    }
                }
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
