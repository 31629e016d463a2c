/*
 * Maps the greenDAO entity InstallerInfoTable to the SQLite table INSTALLER_INFO_TABLE, which has
 * 41 columns keyed by AppRegistrationId stored in "_id". createTable and dropTable manage the
 * schema. bindValues copies an entity's fields into a prepared statement at 1-based parameter
 * positions. The readEntity methods do the reverse, reading cursor columns at offset plus each
 * property's ordinal. The Properties ordinals, the column list in createTable, the bind positions
 * and the cursor indexes all encode one column order, so adding, removing or moving a field means
 * changing all four together. After an insert, the row id SQLite returns is written back into the
 * entity as its key.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSTALLER_INFO_TABLE".
*/
public class InstallerInfoTableDao extends AbstractDao<InstallerInfoTable, Long> {

    /**
     * The same name is repeated as a literal inside createTable and dropTable rather than built
     * from this constant, so renaming the table means editing all three places.
     */
    public static final String TABLENAME = "INSTALLER_INFO_TABLE";

    /**
     * Properties of entity InstallerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * this is the only property flagged as key, and its column "_id" is declared INTEGER
         * PRIMARY KEY, which makes it the SQLite rowid.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        /**
         * The ordinal is the cursor column index relative to the entity's offset, and one less
         * than the statement parameter index used in bindValues; for example, UserID has ordinal
         * 1, is read at offset + 1 and is bound at position 2.
         */
        public final static Property UserID = new Property(1, String.class, "UserID", false, "USER_ID");
        public final static Property Session = new Property(2, String.class, "Session", false, "SESSION");
        public final static Property InstallerName = new Property(3, String.class, "InstallerName", false, "INSTALLER_NAME");
        public final static Property PhoneNo = new Property(4, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property CountryCode = new Property(5, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property AuthenticationStatus = new Property(6, String.class, "AuthenticationStatus", false, "AUTHENTICATION_STATUS");
        public final static Property SupplierName = new Property(7, String.class, "SupplierName", false, "SUPPLIER_NAME");
        public final static Property SupplierShortName = new Property(8, String.class, "SupplierShortName", false, "SUPPLIER_SHORT_NAME");
        public final static Property SupplierLogoURL = new Property(9, String.class, "SupplierLogoURL", false, "SUPPLIER_LOGO_URL");
        public final static Property CurrencyMultiplier = new Property(10, String.class, "CurrencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property HighCurrencySymbol = new Property(11, String.class, "HighCurrencySymbol", false, "HIGH_CURRENCY_SYMBOL");
        /**
         * Properties with primitive Java types (int, long, boolean) correspond to the NOT NULL
         * columns in createTable, and are bound and read without any null check.
         */
        public final static Property IsDGSupport = new Property(12, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property Captions = new Property(13, String.class, "Captions", false, "CAPTIONS");
        public final static Property MeterNo = new Property(14, String.class, "MeterNo", false, "METER_NO");
        public final static Property AccountBalance = new Property(15, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(16, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property ConnectedDeviceName = new Property(17, String.class, "ConnectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property ConnectedDeviceMacID = new Property(18, String.class, "ConnectedDeviceMacID", false, "CONNECTED_DEVICE_MAC_ID");
        public final static Property MenuString = new Property(19, String.class, "MenuString", false, "MENU_STRING");
        public final static Property AppRequestId = new Property(20, long.class, "AppRequestId", false, "APP_REQUEST_ID");
        /**
         * The byte array is stored as a BLOB and may be null, in which case bindValues leaves
         * parameter 22 unbound.
         */
        public final static Property ImageData = new Property(21, byte[].class, "ImageData", false, "IMAGE_DATA");
        public final static Property SupportedSupplyType = new Property(22, int.class, "SupportedSupplyType", false, "SUPPORTED_SUPPLY_TYPE");
        public final static Property ElectricityCaption = new Property(23, String.class, "ElectricityCaption", false, "ELECTRICITY_CAPTION");
        public final static Property GasCaption = new Property(24, String.class, "GasCaption", false, "GAS_CAPTION");
        public final static Property HeatCaption = new Property(25, String.class, "HeatCaption", false, "HEAT_CAPTION");
        /**
         * The Date is stored as an INTEGER holding milliseconds since the epoch, not as text; for
         * example, a Date whose getTime() is 1000 is saved as 1000 and read back as new
         * Date(1000).
         */
        public final static Property LastCheckStatusDate = new Property(26, java.util.Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property SupplierDateFormat = new Property(27, String.class, "SupplierDateFormat", false, "SUPPLIER_DATE_FORMAT");
        public final static Property SupplierDateTimeFormat = new Property(28, String.class, "SupplierDateTimeFormat", false, "SUPPLIER_DATE_TIME_FORMAT");
        public final static Property SupplierHelplineNo = new Property(29, String.class, "SupplierHelplineNo", false, "SUPPLIER_HELPLINE_NO");
        public final static Property SupplierSupportEmail = new Property(30, String.class, "SupplierSupportEmail", false, "SUPPLIER_SUPPORT_EMAIL");
        public final static Property SupplierSortCode = new Property(31, String.class, "SupplierSortCode", false, "SUPPLIER_SORT_CODE");
        /**
         * Booleans are stored as INTEGER 1 or 0, because SQLite has no boolean type.
         */
        public final static Property IsAccountExpired = new Property(32, boolean.class, "IsAccountExpired", false, "IS_ACCOUNT_EXPIRED");
        public final static Property HighCurrencyDescription = new Property(33, String.class, "HighCurrencyDescription", false, "HIGH_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencyDescription = new Property(34, String.class, "LowCurrencyDescription", false, "LOW_CURRENCY_DESCRIPTION");
        public final static Property LowCurrencySymbol = new Property(35, String.class, "LowCurrencySymbol", false, "LOW_CURRENCY_SYMBOL");
        public final static Property RefundPaymentModeCsv = new Property(36, String.class, "RefundPaymentModeCsv", false, "REFUND_PAYMENT_MODE_CSV");
        public final static Property ApiUrl = new Property(37, String.class, "ApiUrl", false, "API_URL");
        public final static Property IsAllowedSwitchAntenna = new Property(38, boolean.class, "IsAllowedSwitchAntenna", false, "IS_ALLOWED_SWITCH_ANTENNA");
        public final static Property IsAllowedForceNoWanInstallation = new Property(39, boolean.class, "IsAllowedForceNoWanInstallation", false, "IS_ALLOWED_FORCE_NO_WAN_INSTALLATION");
        /**
         * This is the highest ordinal, so a full row spans 41 cursor columns, from offset + 0 to
         * offset + 40, and statements take 41 parameters.
         */
        public final static Property NoWanReInstallationWaitPeriod = new Property(40, int.class, "NoWanReInstallationWaitPeriod", false, "NO_WAN_RE_INSTALLATION_WAIT_PERIOD");
    }


    /**
     * The DaoConfig supplies the table metadata and statement cache that the greenDAO base class
     * uses to run queries for this entity.
     */
    public InstallerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO belongs to a DaoSession, which the base class keeps so entities and
     * queries can reach the session.
     */
    public InstallerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS
        // "INSTALLER_INFO_TABLE" and does nothing if the table exists. With false it is a plain
        // CREATE TABLE, and SQLite raises an error if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor indexes that readEntity relies on; the numbered
        // trailing comments give each column's property ordinal. Primitive fields are declared NOT
        // NULL, while object fields are nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"USER_ID\" TEXT," + // 1: UserID
                "\"SESSION\" TEXT," + // 2: Session
                "\"INSTALLER_NAME\" TEXT," + // 3: InstallerName
                "\"PHONE_NO\" TEXT," + // 4: PhoneNo
                "\"COUNTRY_CODE\" TEXT," + // 5: CountryCode
                "\"AUTHENTICATION_STATUS\" TEXT," + // 6: AuthenticationStatus
                "\"SUPPLIER_NAME\" TEXT," + // 7: SupplierName
                "\"SUPPLIER_SHORT_NAME\" TEXT," + // 8: SupplierShortName
                "\"SUPPLIER_LOGO_URL\" TEXT," + // 9: SupplierLogoURL
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 10: CurrencyMultiplier
                "\"HIGH_CURRENCY_SYMBOL\" TEXT," + // 11: HighCurrencySymbol
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 12: IsDGSupport
                "\"CAPTIONS\" TEXT," + // 13: Captions
                "\"METER_NO\" TEXT," + // 14: MeterNo
                "\"ACCOUNT_BALANCE\" TEXT," + // 15: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 16: AccountBalanceUpdatedOn
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 17: ConnectedDeviceName
                "\"CONNECTED_DEVICE_MAC_ID\" TEXT," + // 18: ConnectedDeviceMacID
                "\"MENU_STRING\" TEXT," + // 19: MenuString
                "\"APP_REQUEST_ID\" INTEGER NOT NULL ," + // 20: AppRequestId
                "\"IMAGE_DATA\" BLOB," + // 21: ImageData
                "\"SUPPORTED_SUPPLY_TYPE\" INTEGER NOT NULL ," + // 22: SupportedSupplyType
                "\"ELECTRICITY_CAPTION\" TEXT," + // 23: ElectricityCaption
                "\"GAS_CAPTION\" TEXT," + // 24: GasCaption
                "\"HEAT_CAPTION\" TEXT," + // 25: HeatCaption
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 26: LastCheckStatusDate
                "\"SUPPLIER_DATE_FORMAT\" TEXT," + // 27: SupplierDateFormat
                "\"SUPPLIER_DATE_TIME_FORMAT\" TEXT," + // 28: SupplierDateTimeFormat
                "\"SUPPLIER_HELPLINE_NO\" TEXT," + // 29: SupplierHelplineNo
                "\"SUPPLIER_SUPPORT_EMAIL\" TEXT," + // 30: SupplierSupportEmail
                "\"SUPPLIER_SORT_CODE\" TEXT," + // 31: SupplierSortCode
                "\"IS_ACCOUNT_EXPIRED\" INTEGER NOT NULL ," + // 32: IsAccountExpired
                "\"HIGH_CURRENCY_DESCRIPTION\" TEXT," + // 33: HighCurrencyDescription
                "\"LOW_CURRENCY_DESCRIPTION\" TEXT," + // 34: LowCurrencyDescription
                "\"LOW_CURRENCY_SYMBOL\" TEXT," + // 35: LowCurrencySymbol
                "\"REFUND_PAYMENT_MODE_CSV\" TEXT," + // 36: RefundPaymentModeCsv
                "\"API_URL\" TEXT," + // 37: ApiUrl
                "\"IS_ALLOWED_SWITCH_ANTENNA\" INTEGER NOT NULL ," + // 38: IsAllowedSwitchAntenna
                "\"IS_ALLOWED_FORCE_NO_WAN_INSTALLATION\" INTEGER NOT NULL ," + // 39: IsAllowedForceNoWanInstallation
                "\"NO_WAN_RE_INSTALLATION_WAIT_PERIOD\" INTEGER NOT NULL );"); // 40: NoWanReInstallationWaitPeriod
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error;
        // with true the call is a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills the 41 parameters of an insert or update statement built for this table. Parameter n
     * receives the property with ordinal n - 1, so the positions here must stay aligned with
     * Properties and createTable.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerInfoTable entity) {
        // Statements are reused for many entities, so bindings are cleared first. Any parameter
        // skipped below because its field is null is then NULL, and does not keep the previous
        // entity's value.
        stmt.clearBindings();
        // The key is a primitive, so it is always bound, and SQLite stores the given value as the
        // rowid instead of assigning one; two plain inserts with the same id, for example both 0,
        // violate the primary-key constraint.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String UserID = entity.getUserID();
        // A null field is simply not bound, which leaves the parameter NULL after clearBindings;
        // an empty string is not null and is stored as an empty TEXT value.
        if (UserID != null) {
            stmt.bindString(2, UserID);
        }
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(3, Session);
        }
 
        String InstallerName = entity.getInstallerName();
        if (InstallerName != null) {
            stmt.bindString(4, InstallerName);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(6, CountryCode);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(7, AuthenticationStatus);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(8, SupplierName);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(9, SupplierShortName);
        }
 
        String SupplierLogoURL = entity.getSupplierLogoURL();
        if (SupplierLogoURL != null) {
            stmt.bindString(10, SupplierLogoURL);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(11, CurrencyMultiplier);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(12, HighCurrencySymbol);
        }
        // The int is widened to long for binding; SQLite INTEGER holds it without loss.
        stmt.bindLong(13, entity.getIsDGSupport());
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(14, Captions);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(15, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(16, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(17, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(18, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(19, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(20, MenuString);
        }
        // Always bound, even when 0, because the column is NOT NULL and the Java field is a
        // primitive long.
        stmt.bindLong(21, entity.getAppRequestId());
 
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            // The byte array is passed to the statement as the BLOB value; a null array leaves the
            // column NULL.
            stmt.bindBlob(22, ImageData);
        }
        stmt.bindLong(23, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(24, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(25, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(26, HeatCaption);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // Only the millisecond count is stored; readEntity rebuilds the Date from that number.
            stmt.bindLong(27, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(28, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(29, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(30, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(31, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(32, SupplierSortCode);
        }
        // Maps true to 1 and false to 0; the reader treats any nonzero value as true.
        stmt.bindLong(33, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(34, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(35, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(36, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(37, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(38, ApiUrl);
        }
        // Both flags use the same 1/0 encoding as IsAccountExpired, at positions 39 and 40 for
        // ordinals 38 and 39.
        stmt.bindLong(39, entity.getIsAllowedSwitchAntenna() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsAllowedForceNoWanInstallation() ? 1L: 0L);
        // Position 41 is the last parameter, matching ordinal 40, the final column in createTable.
        stmt.bindLong(41, entity.getNoWanReInstallationWaitPeriod());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on Android's SQLiteStatement.
     * Both overloads must bind identical positions, so any change to one has to be copied to the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerInfoTable entity) {
        // Clearing first turns every parameter left unbound below, because its field is null, into
        // NULL for this execution.
        stmt.clearBindings();
        // Position 1 is "_id"; the primitive value, including 0, becomes the row's key.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String UserID = entity.getUserID();
        if (UserID != null) {
            stmt.bindString(2, UserID);
        }
 
        String Session = entity.getSession();
        if (Session != null) {
            stmt.bindString(3, Session);
        }
 
        String InstallerName = entity.getInstallerName();
        if (InstallerName != null) {
            stmt.bindString(4, InstallerName);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(6, CountryCode);
        }
 
        String AuthenticationStatus = entity.getAuthenticationStatus();
        if (AuthenticationStatus != null) {
            stmt.bindString(7, AuthenticationStatus);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(8, SupplierName);
        }
 
        String SupplierShortName = entity.getSupplierShortName();
        if (SupplierShortName != null) {
            stmt.bindString(9, SupplierShortName);
        }
 
        String SupplierLogoURL = entity.getSupplierLogoURL();
        if (SupplierLogoURL != null) {
            stmt.bindString(10, SupplierLogoURL);
        }
 
        String CurrencyMultiplier = entity.getCurrencyMultiplier();
        if (CurrencyMultiplier != null) {
            stmt.bindString(11, CurrencyMultiplier);
        }
 
        String HighCurrencySymbol = entity.getHighCurrencySymbol();
        if (HighCurrencySymbol != null) {
            stmt.bindString(12, HighCurrencySymbol);
        }
        stmt.bindLong(13, entity.getIsDGSupport());
 
        String Captions = entity.getCaptions();
        if (Captions != null) {
            stmt.bindString(14, Captions);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(15, MeterNo);
        }
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(16, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(17, AccountBalanceUpdatedOn);
        }
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(18, ConnectedDeviceName);
        }
 
        String ConnectedDeviceMacID = entity.getConnectedDeviceMacID();
        if (ConnectedDeviceMacID != null) {
            stmt.bindString(19, ConnectedDeviceMacID);
        }
 
        String MenuString = entity.getMenuString();
        if (MenuString != null) {
            stmt.bindString(20, MenuString);
        }
        stmt.bindLong(21, entity.getAppRequestId());
 
        byte[] ImageData = entity.getImageData();
        if (ImageData != null) {
            // Parameter 22 is the only BLOB column; skipping it for a null array leaves the column
            // NULL.
            stmt.bindBlob(22, ImageData);
        }
        stmt.bindLong(23, entity.getSupportedSupplyType());
 
        String ElectricityCaption = entity.getElectricityCaption();
        if (ElectricityCaption != null) {
            stmt.bindString(24, ElectricityCaption);
        }
 
        String GasCaption = entity.getGasCaption();
        if (GasCaption != null) {
            stmt.bindString(25, GasCaption);
        }
 
        String HeatCaption = entity.getHeatCaption();
        if (HeatCaption != null) {
            stmt.bindString(26, HeatCaption);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // Stored as epoch milliseconds in the INTEGER column LAST_CHECK_STATUS_DATE.
            stmt.bindLong(27, LastCheckStatusDate.getTime());
        }
 
        String SupplierDateFormat = entity.getSupplierDateFormat();
        if (SupplierDateFormat != null) {
            stmt.bindString(28, SupplierDateFormat);
        }
 
        String SupplierDateTimeFormat = entity.getSupplierDateTimeFormat();
        if (SupplierDateTimeFormat != null) {
            stmt.bindString(29, SupplierDateTimeFormat);
        }
 
        String SupplierHelplineNo = entity.getSupplierHelplineNo();
        if (SupplierHelplineNo != null) {
            stmt.bindString(30, SupplierHelplineNo);
        }
 
        String SupplierSupportEmail = entity.getSupplierSupportEmail();
        if (SupplierSupportEmail != null) {
            stmt.bindString(31, SupplierSupportEmail);
        }
 
        String SupplierSortCode = entity.getSupplierSortCode();
        if (SupplierSortCode != null) {
            stmt.bindString(32, SupplierSortCode);
        }
        // Encoded as 1 or 0 at position 33, which is ordinal 32.
        stmt.bindLong(33, entity.getIsAccountExpired() ? 1L: 0L);
 
        String HighCurrencyDescription = entity.getHighCurrencyDescription();
        if (HighCurrencyDescription != null) {
            stmt.bindString(34, HighCurrencyDescription);
        }
 
        String LowCurrencyDescription = entity.getLowCurrencyDescription();
        if (LowCurrencyDescription != null) {
            stmt.bindString(35, LowCurrencyDescription);
        }
 
        String LowCurrencySymbol = entity.getLowCurrencySymbol();
        if (LowCurrencySymbol != null) {
            stmt.bindString(36, LowCurrencySymbol);
        }
 
        String RefundPaymentModeCsv = entity.getRefundPaymentModeCsv();
        if (RefundPaymentModeCsv != null) {
            stmt.bindString(37, RefundPaymentModeCsv);
        }
 
        String ApiUrl = entity.getApiUrl();
        if (ApiUrl != null) {
            stmt.bindString(38, ApiUrl);
        }
        stmt.bindLong(39, entity.getIsAllowedSwitchAntenna() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsAllowedForceNoWanInstallation() ? 1L: 0L);
        // Final parameter; the int is bound as a long into the NOT NULL INTEGER column.
        stmt.bindLong(41, entity.getNoWanReInstallationWaitPeriod());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at the offset itself. The
        // offset lets the entity's columns start partway through a wider cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InstallerInfoTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-arguments constructor, in ordinal order. Nullable
        // columns are checked with isNull so a NULL becomes a Java null. NOT NULL columns are read
        // directly into primitives. Booleans are decoded as getShort(...) != 0, so a stored 2 also
        // reads as true. The Date is rebuilt from its millisecond value.
        InstallerInfoTable entity = new InstallerInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UserID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Session
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // InstallerName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PhoneNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CountryCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // AuthenticationStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SupplierName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SupplierShortName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SupplierLogoURL
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CurrencyMultiplier
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // HighCurrencySymbol
            cursor.getInt(offset + 12), // IsDGSupport
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Captions
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // MeterNo
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // AccountBalance
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ConnectedDeviceName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ConnectedDeviceMacID
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // MenuString
            cursor.getLong(offset + 20), // AppRequestId
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // ImageData
            cursor.getInt(offset + 22), // SupportedSupplyType
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // ElectricityCaption
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // GasCaption
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // HeatCaption
            cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)), // LastCheckStatusDate
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // SupplierDateFormat
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // SupplierDateTimeFormat
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // SupplierHelplineNo
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // SupplierSupportEmail
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // SupplierSortCode
            cursor.getShort(offset + 32) != 0, // IsAccountExpired
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // HighCurrencyDescription
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // LowCurrencyDescription
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // LowCurrencySymbol
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // RefundPaymentModeCsv
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // ApiUrl
            cursor.getShort(offset + 38) != 0, // IsAllowedSwitchAntenna
            cursor.getShort(offset + 39) != 0, // IsAllowedForceNoWanInstallation
            cursor.getInt(offset + 40) // NoWanReInstallationWaitPeriod
        );
        // The caller receives a fully populated instance; its key equals the value readKey would
        // return for the same cursor row and offset.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstallerInfoTable entity, int offset) {
        // Refills an existing instance in place through its setters, overwriting every field. This
        // includes setting a field to null when its column is NULL, so no old value survives.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSession(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInstallerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountryCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthenticationStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSupplierName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSupplierShortName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSupplierLogoURL(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCurrencyMultiplier(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHighCurrencySymbol(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // NOT NULL integer columns are read without an isNull check, because createTable
        // guarantees a value is present.
        entity.setIsDGSupport(cursor.getInt(offset + 12));
        entity.setCaptions(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMeterNo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAccountBalance(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setConnectedDeviceName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setConnectedDeviceMacID(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMenuString(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppRequestId(cursor.getLong(offset + 20));
        // A NULL blob yields a null array, not an empty one.
        entity.setImageData(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
        entity.setSupportedSupplyType(cursor.getInt(offset + 22));
        entity.setElectricityCaption(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setGasCaption(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHeatCaption(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Converts the stored millisecond count back into a Date, or null when the column is NULL.
        entity.setLastCheckStatusDate(cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)));
        entity.setSupplierDateFormat(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setSupplierDateTimeFormat(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSupplierHelplineNo(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSupplierSupportEmail(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSupplierSortCode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // Any nonzero stored value sets the flag to true; only 0 gives false.
        entity.setIsAccountExpired(cursor.getShort(offset + 32) != 0);
        entity.setHighCurrencyDescription(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLowCurrencyDescription(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setLowCurrencySymbol(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setRefundPaymentModeCsv(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setApiUrl(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setIsAllowedSwitchAntenna(cursor.getShort(offset + 38) != 0);
        entity.setIsAllowedForceNoWanInstallation(cursor.getShort(offset + 39) != 0);
        // Last column, offset + 40, matching position 41 in bindValues.
        entity.setNoWanReInstallationWaitPeriod(cursor.getInt(offset + 40));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InstallerInfoTable entity, long rowId) {
        // "_id" is an INTEGER PRIMARY KEY and so aliases the SQLite rowid; the row id returned by
        // the insert is therefore the key, and it is stored back into the entity.
        entity.setAppRegistrationId(rowId);
        // The same value is returned boxed, for the base class to use as the entity's key after
        // the insert.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstallerInfoTable entity) {
        // A non-null entity always yields a non-null key, because the id is a primitive long; an
        // id of 0 is returned as 0L.
        if(entity != null) {
            return entity.getAppRegistrationId();
        } else {
            // A null entity has no key, so null is returned instead of dereferencing it.
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(InstallerInfoTable entity) {
        // Throws for every call, including a null entity, so the presence of a key cannot be
        // tested through this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be changed after
        // creation, which the setter-based readEntity overload above depends on.
        return true;
    }
    
}
