/*
 * Gathers values used across the app: server and currency defaults, date format patterns, timer
 * periods, device command strings, request codes for payment gateway screens, user messages,
 * feature flags and a connection UUID. All fields are static final. Most are compile-time
 * constants, and a few are built when the class loads.
 */
package com.gartenix.liberty.online.Shared;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class Constants {

    public static final Boolean IS_LOG_IN_INTERNAL = false;

    //development mode
    public static final boolean IS_DEV_MODE = Configuration.getIsDevMode();

    // Application specific
    public static final String DEFAULT_SERVER_URL = "https://meter-service.example/service/MeterService.svc";
    public static final String DEFAULT_TOKEN = "YOUR_DEFAULT_TOKEN";

    public static final boolean IS_ABC_ALWAYS_READ = true;
    public static final String APP_FOLDER = "Ixrinia";
    public static final String DEFAULT_MOBILE_NO = "0000000000";
    /**
     * The currency defaults are strings, so the multiplier has to be parsed before an amount can
     * be scaled with it.
     */
    public static final String DEFAULT_CURRENCY_MULTIPLIER = "100";
    public static final String DEFAULT_CURRENCY_DESCRIPTION = "INR";

    // Font
    public static final String DEFAULT_FONT_FILE = "RobotoLight.ttf";




    /**
     * Uses HH, a 24-hour field, so 13:00 and 01:00 format differently.
     */
    public static final String db_defFormat =                                   "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses hh with the a marker, a 12-hour clock, so 13:05:09 on 3 March 2024 formats as "03 Mar
     * 2024 01:05:09 PM".
     */
    public static final String defFormat =                                     "dd MMM yyyy hh:mm:ss a";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, the number of milliseconds in one day.
     */
    public static final long DAY_TIME =                                         86400000;
    public static final int CHECK_DG_SUPPORT_TIME_DURATION =                    4;
    public static final int DEFAULT_PACT_TIME_DURATION =                        20;
    /**
     * Written as 60*1000, i.e. 60,000; serviceDelay's 180,000 is three times that.
     */
    public static final int devServiceOccurance = 60*1000;
    public static final int serviceDelay = 180000;
    public static final String ABC_SERVICE_TIMER = "Daily";
    public static final String TOKEN_SERVICE_TIMER = "Hourly";
    public static final String FREEDOM_IN_TRANS_MODE_RESPONSE = "55CC0133";
    public static final String  FRREDOM_OUT_OF_TRANSPARENT_MODE="55CC0232";
    public static final String SEND_FREEDOM_TO_TRANS_MODE="55BB0144";
    public static final String BRING_FREEDOM_OUT_OF_TRANS_MODE="55BB0243";

    //BILLDESK.
    public static final  int BILLDESK_REQUEST_CODE=1000;
    /**
     * BillDeskCallback uses this same key for the status extra, so the reader has to use this
     * constant too.
     */
    public static final String INTENT_BILLDESK_STATUS_RESPONSE = "INTENT_BILLDESK_STATUS_RESPONSE";

    //CCAVENUE.
    public static final  int CCAVENUE_REQUEST_CODE=1002;

    //ATOMPAYMENT.
    public static final  int ATOMPAYMENT_REQUEST_CODE=1004;

    // ABC
    public static final String ABC_DATE_FORMAT = "MMM-yyyy";
    public static final String NO_ABC_GENERATED = "No ABC generated for this month.";
    /**
     * Four groups of five characters separated by spaces.
     */
    public static final String TOKEN_NOT_GENERATED = "XXXXX XXXXX XXXXX XXXXX";


    public static final String SML_TOLLFREE_NUMBER = "tel:180000000000";
    public static final String CITRUS_CONTACT_NUMBER = "tel:02000000000";
    public static final String START_TOKEN_ENTRY_COMMAND = "C23A";


    public static final boolean DEFAULT_SERVICE_ON = false;
    public static final boolean IS_NAVIGATION_HISTORY = true;
    public static final boolean IS_NAVIGATION_FULL_MAP = false;
    public static final boolean IS_NAVIGATION_ON_DEFAULT_SCREEN = true;
    public static final boolean LOG_EXCEPTION = true;
    public static final boolean LOG = false;

    public static final String ERROR_FILE = "Error.error";


    /**
     * Comma-separated, with no spaces, in a single string; splitting it is up to the reader.
     */
    public static final String OFFLINE_MENU_STRING = "1,2,3,6,7,8";

    public static final  int RETRY_TIMES = 3;
    public static final String TOKEN_ACCEPT_MSG = "Token(s) accepted.";
    public static final int SEND_COMMAND_AFTER_DELAY = 200;

    public static final String REASON_101 ="Token(s) rejected due to authenticator failure.";
    public static final String REASON_102 ="Token(s) rejected due to duplicate token.";

    public static final String DEVICE_TYPE = "1";
    /**
     * UUID.fromString runs when the class loads, and a malformed string would make that class
     * initialization fail.
     */
    public static final UUID CONNECTION_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String INITIAL_LOW_CREDIT_LIMIT = "1000";
    /**
     * Taken from the runtime's system property, not hard-coded, so its value depends on the
     * platform.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String GET_ABC_COMMAND = "E5FF40CD0D";
    public static final String GET_DG_ABC_COMMAND = "E5FF80CD0D";
    public static final String GET_ACCOUNT_BALANCE_COMMAND = "E5FF70CD0D";
    public static final String GET_METER_SERIAL_NO = "E5FF10CD0D";
    public static final String MODE_CHECK = "E50301AE0D";
    public static final boolean IS_CANCLE_DIALOG_ON_PRESS_BACKGROUND = false;
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread at
     * a time. Locale.ENGLISH keeps month names and digits independent of the device locale.
     */
    public static final SimpleDateFormat GENERAL_DATE_FORMATER = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

}
