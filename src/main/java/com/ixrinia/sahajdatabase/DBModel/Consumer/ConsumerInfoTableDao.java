/*
 * Maps ConsumerInfoTable entities to rows of a 46-column SQLite table through greenDAO's
 * AbstractDao, which calls these overrides during insert, update, load and query. Properties fixes
 * each field's ordinal and column name. createTable lays the columns out in that same order, both
 * bindValues methods write the field with ordinal n into statement parameter n+1, and both
 * readEntity methods read it from cursor column offset+n. These places share one ordering, so a
 * column that is added, removed or moved must be changed in all of them together. The primary key
 * lives in the "_id" column and is copied back from SQLite's row id by updateKeyAfterInsert.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONSUMER_INFO_TABLE".
*/
public class ConsumerInfoTableDao extends AbstractDao<ConsumerInfoTable, Long> {

    /**
     * Same name that the SQL literals in createTable and dropTable quote. Those strings are not
     * built from this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "CONSUMER_INFO_TABLE";

    /**
     * Properties of entity ConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, flagged as the primary key by the fourth argument and stored in "_id".
         * Ordinals run from 0 to 45 with no gaps. Each ordinal is the cursor offset that
         * readEntity adds, and the ordinal plus one is the statement parameter index that
         * bindValues uses.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        public final static Property Session = new Property(1, String.class, "Session", false, "SESSION");
        public final static Property ConsumerName = new Property(2, String.class, "ConsumerName", false, "CONSUMER_NAME");
        public final static Property ServicePointNo = new Property(3, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
        public final static Property AccountBalance = new Property(5, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(6, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property SupplyType = new Property(7, String.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property ConnectionDescription = new Property(8, String.class, "ConnectionDescription", false, "CONNECTION_DESCRIPTION");
        public final static Property SupplierShortName = new Property(9, String.class, "SupplierShortName", false, "SUPPLIER_SHORT_NAME");
        public final static Property SupplierName = new Property(10, String.class, "SupplierName", false, "SUPPLIER_NAME");
        public final static Property PaymentGatewayDetails = new Property(11, String.class, "PaymentGatewayDetails", false, "PAYMENT_GATEWAY_DETAILS");
        /**
         * A primitive double, so its column is REAL NOT NULL and bindValues always binds it. A row
         * can never hold NULL in this column.
         */
        public final static Property LowCreditThreshold = new Property(12, double.class, "LowCreditThreshold", false, "LOW_CREDIT_THRESHOLD");
        public final static Property HighCurrencyDescription = new Property(13, String.class, "HighCurrencyDescription", false, "HIGH_CURRENCY_DESCRIPTION");
        public final static Property HighCurrencySymbol = new Property(14, String.class, "HighCurrencySymbol", false, "HIGH_CURRENCY_SYMBOL");
        public final static Property CurrencyMultiplier = new Property(15, String.class, "CurrencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property PhoneNo = new Property(16, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property CountryCode = new Property(17, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property EmailID = new Property(18, String.class, "EmailID", false, "EMAIL_ID");
        public final static Property AuthenticationStatus = new Property(19, String.class, "AuthenticationStatus", false, "AUTHENTICATION_STATUS");
        public final static Property MenuString = new Property(20, String.class, "MenuString", false, "MENU_STRING");
        public final static Property BleKey = new Property(21, String.class, "BleKey", false, "BLE_KEY");
        /**
         * The properties typed long, int or boolean (ordinals 22 to 26, 28, 36 and 37) map to NOT
         * NULL INTEGER columns and are bound unconditionally. The String, byte[], Date and Integer
         * properties are nullable and are bound only when set.
         */
        public final static Property AppUserType = new Property(22, long.class, "AppUserType", false, "APP_USER_TYPE");
        public final static Property IsDGSupport = new Property(23, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property MeterProtocol = new Property(24, int.class, "MeterProtocol", false, "METER_PROTOCOL");
        /**
         * A boolean stored as INTEGER 1 or 0. On read, any non-zero value becomes true.
         */
        public final static Property RunAlertService = new Property(25, boolean.class, "RunAlertService", false, "RUN_ALERT_SERVICE");
        public final static Property AppRequestId = new Property(26, long.class, "AppRequestId", false, "APP_REQUEST_ID");
        /**
         * A byte array stored as a BLOB. A null array leaves the column NULL.
         */
        public final static Property ImageData = new Property(27, byte[].class, "ImageData", false, "IMAGE_DATA");
        public final static Property BluetoothProtocol = new Property(28, int.class, "BluetoothProtocol", false, "BLUETOOTH_PROTOCOL");
        public final static Property ConnectionName = new Property(29, String.class, "ConnectionName", false, "CONNECTION_NAME");
        /**
         * A java.util.Date stored as an INTEGER of epoch milliseconds from getTime(). A null date
         * stays NULL.
         */
        public final static Property LastCheckStatusDate = new Property(30, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property SupplierDateFormat = new Property(31, String.class, "SupplierDateFormat", false, "SUPPLIER_DATE_FORMAT");
        public final static Property SupplierDateTimeFormat = new Property(32, String.class, "SupplierDateTimeFormat", false, "SUPPLIER_DATE_TIME_FORMAT");
        public final static Property SupplierHelplineNo = new Property(33, String.class, "SupplierHelplineNo", false, "SUPPLIER_HELPLINE_NO");
        public final static Property SupplierSupportEmail = new Property(34, String.class, "SupplierSupportEmail", false, "SUPPLIER_SUPPORT_EMAIL");
        public final static Property SupplierSortCode = new Property(35, String.class, "SupplierSortCode", false, "SUPPLIER_SORT_CODE");
        public final static Property IsConsumerEnabled = new Property(36, boolean.class, "IsConsumerEnabled", false, "IS_CONSUMER_ENABLED");
        public final static Property ConnectionStatus = new Property(37, int.class, "ConnectionStatus", false, "CONNECTION_STATUS");
        /**
         * A boxed Integer, unlike the int properties, so its column has no NOT NULL and null
         * survives both the write and the read.
         */
        public final static Property ConnectionMode = new Property(38, Integer.class, "ConnectionMode", false, "CONNECTION_MODE");
        public final static Property TempConnectionEndDate = new Property(39, java.util.Date.class, "TempConnectionEndDate", false, "TEMP_CONNECTION_END_DATE");
        public final static Property LowCurrencyDescription = new Property(40, String.class, "LowCurrencyDescription", false, "LOW_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencySymbol = new Property(41, String.class, "LowCurrencySymbol", false, "LOW_CURRENCY_SYMBOL");
        public final static Property RefundPaymentModeCsv = new Property(42, String.class, "RefundPaymentModeCsv", false, "REFUND_PAYMENT_MODE_CSV");
        public final static Property ApiUrl = new Property(43, String.class, "ApiUrl", false, "API_URL");
        public final static Property Captions = new Property(44, String.class, "Captions", false, "CAPTIONS");
        /**
         * The last ordinal is 45. A new property would take ordinal 46, be appended in
         * createTable, bind to parameter 47 in both bindValues, and be read at offset + 46 in both
         * readEntity methods and the entity constructor call.
         */
        public final static Property MobileWebHostSecrets = new Property(45, String.class, "MobileWebHostSecrets", false, "MOBILE_WEB_HOST_SECRETS");
    }


    /**
     * Passes the DaoConfig straight to AbstractDao without a session.
     */
    public ConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to AbstractDao. Nothing in this class reads the session itself.
     */
    public ConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table is a no-op instead of an error. It also
        // means an existing table keeps its old column set and gains no column that is added here
        // later.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing comments give each column's ordinal. NOT NULL appears exactly on the
        // columns whose properties are primitive (long, int, double, boolean). "_id" INTEGER
        // PRIMARY KEY makes the key SQLite's row id alias, which updateKeyAfterInsert relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"SESSION\" TEXT," + // 1: Session
                "\"CONSUMER_NAME\" TEXT," + // 2: ConsumerName
                "\"SERVICE_POINT_NO\" TEXT," + // 3: ServicePointNo
                "\"METER_NO\" TEXT," + // 4: MeterNo
                "\"ACCOUNT_BALANCE\" TEXT," + // 5: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 6: AccountBalanceUpdatedOn
                "\"SUPPLY_TYPE\" TEXT," + // 7: SupplyType
                "\"CONNECTION_DESCRIPTION\" TEXT," + // 8: ConnectionDescription
                "\"SUPPLIER_SHORT_NAME\" TEXT," + // 9: SupplierShortName
                "\"SUPPLIER_NAME\" TEXT," + // 10: SupplierName
                "\"PAYMENT_GATEWAY_DETAILS\" TEXT," + // 11: PaymentGatewayDetails
                "\"LOW_CREDIT_THRESHOLD\" REAL NOT NULL ," + // 12: LowCreditThreshold
                "\"HIGH_CURRENCY_DESCRIPTION\" TEXT," + // 13: HighCurrencyDescription
                "\"HIGH_CURRENCY_SYMBOL\" TEXT," + // 14: HighCurrencySymbol
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 15: CurrencyMultiplier
                "\"PHONE_NO\" TEXT," + // 16: PhoneNo
                "\"COUNTRY_CODE\" TEXT," + // 17: CountryCode
                "\"EMAIL_ID\" TEXT," + // 18: EmailID
                "\"AUTHENTICATION_STATUS\" TEXT," + // 19: AuthenticationStatus
                "\"MENU_STRING\" TEXT," + // 20: MenuString
                "\"BLE_KEY\" TEXT," + // 21: BleKey
                "\"APP_USER_TYPE\" INTEGER NOT NULL ," + // 22: AppUserType
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 23: IsDGSupport
                "\"METER_PROTOCOL\" INTEGER NOT NULL ," + // 24: MeterProtocol
                "\"RUN_ALERT_SERVICE\" INTEGER NOT NULL ," + // 25: RunAlertService
                "\"APP_REQUEST_ID\" INTEGER NOT NULL ," + // 26: AppRequestId
                "\"IMAGE_DATA\" BLOB," + // 27: ImageData
                "\"BLUETOOTH_PROTOCOL\" INTEGER NOT NULL ," + // 28: BluetoothProtocol
                "\"CONNECTION_NAME\" TEXT," + // 29: ConnectionName
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 30: LastCheckStatusDate
                "\"SUPPLIER_DATE_FORMAT\" TEXT," + // 31: SupplierDateFormat
                "\"SUPPLIER_DATE_TIME_FORMAT\" TEXT," + // 32: SupplierDateTimeFormat
                "\"SUPPLIER_HELPLINE_NO\" TEXT," + // 33: SupplierHelplineNo
                "\"SUPPLIER_SUPPORT_EMAIL\" TEXT," + // 34: SupplierSupportEmail
                "\"SUPPLIER_SORT_CODE\" TEXT," + // 35: SupplierSortCode
                "\"IS_CONSUMER_ENABLED\" INTEGER NOT NULL ," + // 36: IsConsumerEnabled
                "\"CONNECTION_STATUS\" INTEGER NOT NULL ," + // 37: ConnectionStatus
                "\"CONNECTION_MODE\" INTEGER," + // 38: ConnectionMode
                "\"TEMP_CONNECTION_END_DATE\" INTEGER," + // 39: TempConnectionEndDate
                "\"LOW_CURRENCY_DESCRIPTION\" TEXT," + // 40: LowCurrencyDescription
                "\"LOW_CURRENCY_SYMBOL\" TEXT," + // 41: LowCurrencySymbol
                "\"REFUND_PAYMENT_MODE_CSV\" TEXT," + // 42: RefundPaymentModeCsv
                "\"API_URL\" TEXT," + // 43: ApiUrl
                "\"CAPTIONS\" TEXT," + // 44: Captions
                "\"MOBILE_WEB_HOST_SECRETS\" TEXT);"); // 45: MobileWebHostSecrets
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error. With false, dropping a table that
        // does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity through greenDAO's
     * DatabaseStatement wrapper. The SQLiteStatement overload below performs identical binding,
     * and the two must stay the same. Parameters are 1-based, so the field with ordinal n goes to
     * parameter n+1; for example, MeterNo with ordinal 4 goes to parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerInfoTable entity) {
        // Statements are reused from row to row, so old values are wiped first. A null field then
        // simply skips its bind and the parameter is NULL instead of carrying the previous
        // entity's value.
        stmt.clearBindings();
        // The primitive key is always bound. An insert therefore writes the entity's own
        // AppRegistrationID into "_id" rather than letting SQLite choose one, and two entities
        // with the same value collide on the primary key under a plain INSERT.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Session = entity.getSession();
        // Every reference-typed field follows this pattern: bind only when non-null, and rely on
        // clearBindings to leave NULL otherwise.
        if (Session != null) {
            stmt.bindString(2, Session);
        }
 
        String ConsumerName = entity.getConsumerName();
        if (ConsumerName != null) {
            stmt.bindString(3, ConsumerName);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(6, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(7, AccountBalanceUpdatedOn);
        }
 
        String SupplyType = entity.getSupplyType();
        if (SupplyType != null) {
            stmt.bindString(8, SupplyType);
        }
 
        String ConnectionDescription = entity.getConnectionDescription();
        if (ConnectionDescription != null) {
            stmt.bindString(9, ConnectionDescription);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(10, SupplierShortName);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(11, SupplierName);
        }
 
        String PaymentGatewayDetails = entity.getPaymentGatewayDetails();
        if (PaymentGatewayDetails != null) {
            stmt.bindString(12, PaymentGatewayDetails);
        }
        // A primitive double, bound even when it is 0.0, to match the NOT NULL REAL column.
        stmt.bindDouble(13, entity.getLowCreditThreshold());
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(14, HighCurrencyDescription);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(15, HighCurrencySymbol);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(16, CurrencyMultiplier);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(17, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(18, CountryCode);
        }
 
        String EmailID = entity.getEmailID();
        if (EmailID != null) {
            stmt.bindString(19, EmailID);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(20, AuthenticationStatus);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(21, MenuString);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(22, BleKey);
        }
        // AppUserType, IsDGSupport, MeterProtocol and AppRequestId are primitives bound with
        // bindLong. The int values widen to long without loss.
        stmt.bindLong(23, entity.getAppUserType());
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMeterProtocol());
        // A boolean written as 1 or 0, so true becomes 1. Both readEntity methods map any non-zero
        // value back to true.
        stmt.bindLong(26, entity.getRunAlertService() ? 1L: 0L);
        stmt.bindLong(27, entity.getAppRequestId());
 
        // The blob is bound as given when present. A null array leaves IMAGE_DATA NULL.
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(28, ImageData);
        }
        // A primitive int, bound with no null check, to match the NOT NULL column.
        stmt.bindLong(29, entity.getBluetoothProtocol());
 
        String ConnectionName = entity.getConnectionName();
        if (ConnectionName != null) {
            stmt.bindString(30, ConnectionName);
        }
 
        // Dates go in as epoch milliseconds from getTime(). readEntity rebuilds them with new
        // Date(long), so the stored value is an instant with millisecond precision.
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(31, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(32, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(33, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(34, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(35, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(36, SupplierSortCode);
        }
        // IsConsumerEnabled, ordinal 36, goes to parameter 37 as 1 or 0.
        stmt.bindLong(37, entity.getIsConsumerEnabled() ? 1L: 0L);
        stmt.bindLong(38, entity.getConnectionStatus());
 
        // A boxed Integer: null is skipped and the column stays NULL, otherwise the value is
        // unboxed and widened to long for bindLong.
        Integer ConnectionMode = entity.getConnectionMode();
        if (ConnectionMode != null) {
            stmt.bindLong(39, ConnectionMode);
        }
 
        // Same conversion as LastCheckStatusDate: milliseconds when set, NULL when null.
        java.util.Date TempConnectionEndDate = entity.getTempConnectionEndDate();
        if (TempConnectionEndDate != null) {
            stmt.bindLong(40, TempConnectionEndDate.getTime());
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(41, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(42, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(43, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(44, ApiUrl);
        }
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(45, Captions);
        }
 
        // The last parameter is 46, for ordinal 45, which is the final column in createTable.
        String MobileWebHostSecrets = entity.getMobileWebHostSecrets();
        if (MobileWebHostSecrets != null) {
            stmt.bindString(46, MobileWebHostSecrets);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, written against Android's
     * SQLiteStatement. greenDAO picks which overload runs, so a change to one must be mirrored in
     * the other, or rows written through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerInfoTable entity) {
        // Cleared first so that a null field leaves its parameter NULL rather than keeping the
        // value bound for the previous row.
        stmt.clearBindings();
        // The key is always bound, as in the other overload.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(2, Session);
        }
 
        String ConsumerName = entity.getConsumerName();
        if (ConsumerName != null) {
            stmt.bindString(3, ConsumerName);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(6, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(7, AccountBalanceUpdatedOn);
        }
 
        String SupplyType = entity.getSupplyType();
        if (SupplyType != null) {
            stmt.bindString(8, SupplyType);
        }
 
        String ConnectionDescription = entity.getConnectionDescription();
        if (ConnectionDescription != null) {
            stmt.bindString(9, ConnectionDescription);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(10, SupplierShortName);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(11, SupplierName);
        }
 
        String PaymentGatewayDetails = entity.getPaymentGatewayDetails();
        if (PaymentGatewayDetails != null) {
            stmt.bindString(12, PaymentGatewayDetails);
        }
        // The NOT NULL REAL column, bound even when the value is zero.
        stmt.bindDouble(13, entity.getLowCreditThreshold());
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(14, HighCurrencyDescription);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(15, HighCurrencySymbol);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(16, CurrencyMultiplier);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(17, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(18, CountryCode);
        }
 
        String EmailID = entity.getEmailID();
        if (EmailID != null) {
            stmt.bindString(19, EmailID);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(20, AuthenticationStatus);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(21, MenuString);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(22, BleKey);
        }
        stmt.bindLong(23, entity.getAppUserType());
        stmt.bindLong(24, entity.getIsDGSupport());
        stmt.bindLong(25, entity.getMeterProtocol());
        // Boolean to 1 or 0, matching parameter 26 in the other overload.
        stmt.bindLong(26, entity.getRunAlertService() ? 1L: 0L);
        stmt.bindLong(27, entity.getAppRequestId());
 
        // Bound only when the array is non-null.
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            stmt.bindBlob(28, ImageData);
        }
        stmt.bindLong(29, entity.getBluetoothProtocol());
 
        String ConnectionName = entity.getConnectionName();
        if (ConnectionName != null) {
            stmt.bindString(30, ConnectionName);
        }
 
        // Epoch milliseconds, or NULL when the date is null.
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(31, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(32, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(33, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(34, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(35, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(36, SupplierSortCode);
        }
        // IsConsumerEnabled as 1 or 0 at parameter 37.
        stmt.bindLong(37, entity.getIsConsumerEnabled() ? 1L: 0L);
        stmt.bindLong(38, entity.getConnectionStatus());
 
        // A nullable Integer: it is unboxed only after the null check, so a null value never
        // reaches bindLong.
        Integer ConnectionMode = entity.getConnectionMode();
        if (ConnectionMode != null) {
            stmt.bindLong(39, ConnectionMode);
        }
 
        // Same millisecond conversion as the other Date field.
        java.util.Date TempConnectionEndDate = entity.getTempConnectionEndDate();
        if (TempConnectionEndDate != null) {
            stmt.bindLong(40, TempConnectionEndDate.getTime());
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(41, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(42, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(43, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(44, ApiUrl);
        }
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(45, Captions);
        }
 
        // The final parameter, 46, must match the DatabaseStatement overload's last bind.
        String MobileWebHostSecrets = entity.getMobileWebHostSecrets();
        if (MobileWebHostSecrets != null) {
            stmt.bindString(46, MobileWebHostSecrets);
        }
    }

    /**
     * Called after an insert with SQLite's row id. Because "_id" is INTEGER PRIMARY KEY, that row
     * id is the key value just written. The method stores it in the entity and returns it boxed as
     * the entity's key.
     */
    @Override
    protected final Long updateKeyAfterInsert(ConsumerInfoTable entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's primary key boxed as a Long, or null when the entity itself is null. A
     * non-null entity never yields null, because the key field is a primitive long.
     */
    @Override
    public Long getKey(ConsumerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    /**
     * Throws UnsupportedOperationException on every call without examining the entity. No caller
     * can use it to tell whether an entity has a key.
     */
    @Override 
    public boolean hasKey(ConsumerInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Always true. AbstractDao may therefore write into existing entity objects, as
     * updateKeyAfterInsert and the three-argument readEntity both do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new entity from one cursor row in which this table's columns start at offset.
     * offset is 0 for a plain query and larger when these columns follow others; with offset 5,
     * for example, MeterNo (ordinal 4) is read from column 9. The values go to the entity
     * constructor in ordinal order, so the constructor's parameter order must match.
     */
    @Override
    public ConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Columns declared NOT NULL are read directly. Every other column is checked with isNull
        // first, so a NULL reaches the entity as null rather than as a default such as 0 for the
        // Integer and Date fields. Booleans come back as getShort != 0.
        ConsumerInfoTable entity = new ConsumerInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Session
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ConsumerName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ServicePointNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // MeterNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // AccountBalance
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SupplyType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ConnectionDescription
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SupplierShortName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // SupplierName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // PaymentGatewayDetails
            cursor.getDouble(offset + 12), // LowCreditThreshold
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // HighCurrencyDescription
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // HighCurrencySymbol
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // CurrencyMultiplier
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // PhoneNo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // CountryCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // EmailID
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // AuthenticationStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // MenuString
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // BleKey
            cursor.getLong(offset + 22), // AppUserType
            cursor.getInt(offset + 23), // IsDGSupport
            cursor.getInt(offset + 24), // MeterProtocol
            cursor.getShort(offset + 25) != 0, // RunAlertService
            cursor.getLong(offset + 26), // AppRequestId
            cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27), // ImageData
            cursor.getInt(offset + 28), // BluetoothProtocol
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // ConnectionName
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // LastCheckStatusDate
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // SupplierDateFormat
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // SupplierDateTimeFormat
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // SupplierHelplineNo
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // SupplierSupportEmail
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // SupplierSortCode
            cursor.getShort(offset + 36) != 0, // IsConsumerEnabled
            cursor.getInt(offset + 37), // ConnectionStatus
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // ConnectionMode
            cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)), // TempConnectionEndDate
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // LowCurrencyDescription
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // LowCurrencySymbol
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // RefundPaymentModeCsv
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // ApiUrl
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // Captions
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45) // MobileWebHostSecrets
        );
        // The returned entity is not attached to any session here.
        return entity;
    }
     
    /**
     * Refills an existing entity in place from a cursor row, field by field. It uses the same
     * offset rule and conversions as the constructing readEntity, and the two must stay in step.
     */
    @Override
    public void readEntity(Cursor cursor, ConsumerInfoTable entity, int offset) {
        // The key is overwritten too, so the object takes on the identity of whichever row the
        // cursor is positioned on.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setSession(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConsumerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServicePointNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccountBalance(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSupplyType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConnectionDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSupplierShortName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSupplierName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPaymentGatewayDetails(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // The NOT NULL REAL column is read without an isNull check.
        entity.setLowCreditThreshold(cursor.getDouble(offset + 12));
        entity.setHighCurrencyDescription(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHighCurrencySymbol(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCurrencyMultiplier(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPhoneNo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCountryCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEmailID(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAuthenticationStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMenuString(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBleKey(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAppUserType(cursor.getLong(offset + 22));
        entity.setIsDGSupport(cursor.getInt(offset + 23));
        entity.setMeterProtocol(cursor.getInt(offset + 24));
        // The stored 1 or 0 is read with getShort, and any non-zero value becomes true.
        entity.setRunAlertService(cursor.getShort(offset + 25) != 0);
        entity.setAppRequestId(cursor.getLong(offset + 26));
        entity.setImageData(cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27));
        entity.setBluetoothProtocol(cursor.getInt(offset + 28));
        entity.setConnectionName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // A NULL keeps the date null. Otherwise the stored milliseconds become a new Date, so a
        // value written as getTime() round-trips to an equal instant.
        entity.setLastCheckStatusDate(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        entity.setSupplierDateFormat(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setSupplierDateTimeFormat(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSupplierHelplineNo(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setSupplierSupportEmail(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setSupplierSortCode(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        // The same non-zero test as RunAlertService, applied to ordinal 36.
        entity.setIsConsumerEnabled(cursor.getShort(offset + 36) != 0);
        entity.setConnectionStatus(cursor.getInt(offset + 37));
        // A boxed Integer, so a NULL becomes null rather than 0.
        entity.setConnectionMode(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        // The same millisecond-to-Date conversion as LastCheckStatusDate.
        entity.setTempConnectionEndDate(cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)));
        entity.setLowCurrencyDescription(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setLowCurrencySymbol(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setRefundPaymentModeCsv(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setApiUrl(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setCaptions(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        // The last column, ordinal 45, read at offset + 45.
        entity.setMobileWebHostSecrets(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
     }
    
    /**
     * Reads just the key from the first of this table's columns at offset. Like "_id", it is NOT
     * NULL, so getLong needs no isNull check.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

}
