/*
 * Maps TokenInfoTable objects to and from rows of a 33-column SQLite table through greenDAO's
 * AbstractDao, keyed by a Long held in the auto-incremented _id column. createTable and dropTable
 * manage the schema. The two bindValues methods write an entity's fields into an insert or update
 * statement, and the two readEntity methods build or refill an entity from a cursor row. One
 * column order is shared by the Properties ordinals, the CREATE TABLE column list, the bind
 * indexes (ordinal plus one) and the cursor offsets (ordinal plus the starting offset), so adding,
 * removing or reordering a column means changing all of these together. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity so later updates and deletes match
 * its row.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOKEN_INFO_TABLE".
 */
public class TokenInfoTableDao extends AbstractDao<TokenInfoTable, Long> {

    /**
     * Table name used by greenDAO for this DAO; createTable and dropTable repeat it as literal
     * text, so renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "TOKEN_INFO_TABLE";

    /**
     * Properties of entity TokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which equals the column's position in
         * createTable and its offset in readEntity. The boolean argument marks the primary key,
         * and only AppTokenId has true, mapped to the _id column.
         */
        public final static Property AppTokenId = new Property(0, Long.class, "AppTokenId", true, "_id");
        /**
         * String properties map to nullable TEXT columns, so a null field is stored as SQL NULL
         * and read back as null.
         */
        public final static Property MerchantTransId = new Property(1, String.class, "MerchantTransId", false, "MERCHANT_TRANS_ID");
        /**
         * Primitive-typed properties (long, int, double, boolean) map to NOT NULL columns and are
         * always bound. Wrapper, String and Date properties map to nullable columns.
         */
        public final static Property TransactionNumber = new Property(2, long.class, "TransactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property MeterSerialNo = new Property(3, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property TokenString = new Property(4, String.class, "TokenString", false, "TOKEN_STRING");
        public final static Property Amount = new Property(5, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionStatus = new Property(6, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property PreTransactionStatus = new Property(7, int.class, "PreTransactionStatus", false, "PRE_TRANSACTION_STATUS");
        public final static Property Status = new Property(8, String.class, "Status", false, "STATUS");
        public final static Property TransactionDateTime = new Property(9, String.class, "TransactionDateTime", false, "TRANSACTION_DATE_TIME");
        public final static Property TokenCounter = new Property(10, int.class, "TokenCounter", false, "TOKEN_COUNTER");
        public final static Property TokenReceiveDateTime = new Property(11, String.class, "TokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSource = new Property(12, int.class, "TokenSource", false, "TOKEN_SOURCE");
        public final static Property TransactionType = new Property(13, int.class, "TransactionType", false, "TRANSACTION_TYPE");
        public final static Property ReasonCode = new Property(14, String.class, "ReasonCode", false, "REASON_CODE");
        /**
         * BalanceDebt is an int stored in an INTEGER column, while BalanceCredit and DebtDeduction
         * are doubles stored in REAL columns.
         */
        public final static Property BalanceDebt = new Property(15, int.class, "BalanceDebt", false, "BALANCE_DEBT");
        public final static Property BalanceCredit = new Property(16, double.class, "BalanceCredit", false, "BALANCE_CREDIT");
        public final static Property DebtDeduction = new Property(17, double.class, "DebtDeduction", false, "DEBT_DEDUCTION");
        public final static Property TariffCode = new Property(18, String.class, "TariffCode", false, "TARIFF_CODE");
        public final static Property CurrencyDescription = new Property(19, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property AppRegistrationId = new Property(20, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, converted with
         * getTime when binding and with new Date(long) when reading.
         */
        public final static Property TokenIssueDate = new Property(21, java.util.Date.class, "TokenIssueDate", false, "TOKEN_ISSUE_DATE");
        /**
         * Boolean properties are stored as INTEGER 1 or 0.
         */
        public final static Property MarkedToBeDeleted = new Property(22, boolean.class, "MarkedToBeDeleted", false, "MARKED_TO_BE_DELETED");
        public final static Property ServicePointNumber = new Property(23, String.class, "ServicePointNumber", false, "SERVICE_POINT_NUMBER");
        public final static Property ConnectionRefNo = new Property(24, long.class, "ConnectionRefNo", false, "CONNECTION_REF_NO");
        public final static Property SupplyType = new Property(25, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property LocalId = new Property(26, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property UpdatedAccountBalance = new Property(27, String.class, "UpdatedAccountBalance", false, "UPDATED_ACCOUNT_BALANCE");
        public final static Property IsTokenStatusSyncedToServer = new Property(28, boolean.class, "IsTokenStatusSyncedToServer", false, "IS_TOKEN_STATUS_SYNCED_TO_SERVER");
        public final static Property SyncedStatusToServerOn = new Property(29, java.util.Date.class, "SyncedStatusToServerOn", false, "SYNCED_STATUS_TO_SERVER_ON");
        public final static Property ApiRejectCode = new Property(30, int.class, "ApiRejectCode", false, "API_REJECT_CODE");
        /**
         * TokenType is a nullable Integer, unlike the other int properties, so its column has no
         * NOT NULL constraint.
         */
        public final static Property TokenType = new Property(31, Integer.class, "TokenType", false, "TOKEN_TYPE");
        public final static Property AllowSingleSend = new Property(32, boolean.class, "AllowSingleSend", false, "ALLOW_SINGLE_SEND");
    }


    /**
     * Builds the DAO from a DaoConfig that carries the database and this table's column metadata.
     * This variant is not attached to a DaoSession.
     */
    public TokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also hands the DaoSession to the greenDAO base class.
     */
    public TokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order 0 to 32, and primitive-typed properties get NOT
        // NULL. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a new, never-reused id
        // when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AppTokenId
                "\"MERCHANT_TRANS_ID\" TEXT," + // 1: MerchantTransId
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 2: TransactionNumber
                "\"METER_SERIAL_NO\" TEXT," + // 3: MeterSerialNo
                "\"TOKEN_STRING\" TEXT," + // 4: TokenString
                "\"AMOUNT\" TEXT," + // 5: Amount
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 6: TransactionStatus
                "\"PRE_TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 7: PreTransactionStatus
                "\"STATUS\" TEXT," + // 8: Status
                "\"TRANSACTION_DATE_TIME\" TEXT," + // 9: TransactionDateTime
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 10: TokenCounter
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 11: TokenReceiveDateTime
                "\"TOKEN_SOURCE\" INTEGER NOT NULL ," + // 12: TokenSource
                "\"TRANSACTION_TYPE\" INTEGER NOT NULL ," + // 13: TransactionType
                "\"REASON_CODE\" TEXT," + // 14: ReasonCode
                "\"BALANCE_DEBT\" INTEGER NOT NULL ," + // 15: BalanceDebt
                "\"BALANCE_CREDIT\" REAL NOT NULL ," + // 16: BalanceCredit
                "\"DEBT_DEDUCTION\" REAL NOT NULL ," + // 17: DebtDeduction
                "\"TARIFF_CODE\" TEXT," + // 18: TariffCode
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 19: CurrencyDescription
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 20: AppRegistrationId
                "\"TOKEN_ISSUE_DATE\" INTEGER," + // 21: TokenIssueDate
                "\"MARKED_TO_BE_DELETED\" INTEGER NOT NULL ," + // 22: MarkedToBeDeleted
                "\"SERVICE_POINT_NUMBER\" TEXT," + // 23: ServicePointNumber
                "\"CONNECTION_REF_NO\" INTEGER NOT NULL ," + // 24: ConnectionRefNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 25: SupplyType
                "\"LOCAL_ID\" INTEGER," + // 26: LocalId
                "\"UPDATED_ACCOUNT_BALANCE\" TEXT," + // 27: UpdatedAccountBalance
                "\"IS_TOKEN_STATUS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 28: IsTokenStatusSyncedToServer
                "\"SYNCED_STATUS_TO_SERVER_ON\" INTEGER," + // 29: SyncedStatusToServerOn
                "\"API_REJECT_CODE\" INTEGER NOT NULL ," + // 30: ApiRejectCode
                "\"TOKEN_TYPE\" INTEGER," + // 31: TokenType
                "\"ALLOW_SINGLE_SEND\" INTEGER NOT NULL );"); // 32: AllowSingleSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // it is a no-op. Either way, every stored row in the table is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenInfoTable entity) {
        // The statement is reused across entities, and a null nullable field is simply left
        // unbound. Without clearing first, that parameter would keep the previous entity's value
        // instead of becoming SQL NULL.
        stmt.clearBindings();
 
        // Parameter indexes are one-based, so each field goes to its property ordinal plus one.
        // For example, AppTokenId (ordinal 0) binds to index 1 and AllowSingleSend (ordinal 32) to
        // index 33.
        Long appTokenId = entity.getAppTokenId();
        // A null id stays unbound, so an insert passes NULL for _id and SQLite generates the key.
        if (appTokenId != null) {
            stmt.bindLong(1, appTokenId);
        }
 
        String merchantTransId = entity.getMerchantTransId();
        if (merchantTransId != null) {
            stmt.bindString(2, merchantTransId);
        }
        // Primitive fields have no null check because they cannot be null, which matches their NOT
        // NULL columns.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(4, meterSerialNo);
        }
 
        String tokenString = entity.getTokenString();
        if (tokenString != null) {
            stmt.bindString(5, tokenString);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
        // Both status ints are bound as longs. An int widens without loss, so any int value
        // round-trips through readEntity's getInt.
        stmt.bindLong(7, entity.getTransactionStatus());
        stmt.bindLong(8, entity.getPreTransactionStatus());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
 
        String transactionDateTime = entity.getTransactionDateTime();
        if (transactionDateTime != null) {
            stmt.bindString(10, transactionDateTime);
        }
        stmt.bindLong(11, entity.getTokenCounter());
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(12, tokenReceiveDateTime);
        }
        stmt.bindLong(13, entity.getTokenSource());
        stmt.bindLong(14, entity.getTransactionType());
 
        String reasonCode = entity.getReasonCode();
        if (reasonCode != null) {
            stmt.bindString(15, reasonCode);
        }
        // BalanceDebt goes in as an integer, while the next two fields use bindDouble for their
        // REAL columns.
        stmt.bindLong(16, entity.getBalanceDebt());
        stmt.bindDouble(17, entity.getBalanceCredit());
        stmt.bindDouble(18, entity.getDebtDeduction());
 
        String tariffCode = entity.getTariffCode();
        if (tariffCode != null) {
            stmt.bindString(19, tariffCode);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(20, currencyDescription);
        }
        stmt.bindLong(21, entity.getAppRegistrationId());
 
        // A Date is bound as its millisecond timestamp; for example, a Date whose getTime() is
        // 1500 is stored as 1500. A null Date leaves the column NULL.
        java.util.Date tokenIssueDate = entity.getTokenIssueDate();
        if (tokenIssueDate != null) {
            stmt.bindLong(22, tokenIssueDate.getTime());
        }
        // Booleans are written as 1 or 0, the form readEntity reads back with getShort != 0.
        stmt.bindLong(23, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String servicePointNumber = entity.getServicePointNumber();
        if (servicePointNumber != null) {
            stmt.bindString(24, servicePointNumber);
        }
        stmt.bindLong(25, entity.getConnectionRefNo());
        stmt.bindLong(26, entity.getSupplyType());
 
        // LocalId is a nullable Long, so unlike the long fields it is bound only when present.
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(27, localId);
        }
 
        String updatedAccountBalance = entity.getUpdatedAccountBalance();
        if (updatedAccountBalance != null) {
            stmt.bindString(28, updatedAccountBalance);
        }
        // This and the last boolean use the same 1/0 encoding as MarkedToBeDeleted, and are always
        // bound because their columns are NOT NULL.
        stmt.bindLong(29, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        java.util.Date syncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (syncedStatusToServerOn != null) {
            stmt.bindLong(30, syncedStatusToServerOn.getTime());
        }
        stmt.bindLong(31, entity.getApiRejectCode());
 
        // When TokenType is null the column stays NULL, and readEntity then restores null rather
        // than 0.
        Integer tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindLong(32, tokenType);
        }
        // This last index, 33, equals the column count. A new column would take index 34 here and
        // in the other bindValues overload.
        stmt.bindLong(33, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenInfoTable entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. Both
        // must bind the same fields at the same indexes, or an entity would be stored differently
        // depending on which statement type the base class uses.
        stmt.clearBindings();
 
        Long appTokenId = entity.getAppTokenId();
        if (appTokenId != null) {
            stmt.bindLong(1, appTokenId);
        }
 
        String merchantTransId = entity.getMerchantTransId();
        if (merchantTransId != null) {
            stmt.bindString(2, merchantTransId);
        }
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(4, meterSerialNo);
        }
 
        String tokenString = entity.getTokenString();
        if (tokenString != null) {
            stmt.bindString(5, tokenString);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
        stmt.bindLong(7, entity.getTransactionStatus());
        stmt.bindLong(8, entity.getPreTransactionStatus());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
 
        String transactionDateTime = entity.getTransactionDateTime();
        if (transactionDateTime != null) {
            stmt.bindString(10, transactionDateTime);
        }
        stmt.bindLong(11, entity.getTokenCounter());
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(12, tokenReceiveDateTime);
        }
        stmt.bindLong(13, entity.getTokenSource());
        stmt.bindLong(14, entity.getTransactionType());
 
        String reasonCode = entity.getReasonCode();
        if (reasonCode != null) {
            stmt.bindString(15, reasonCode);
        }
        stmt.bindLong(16, entity.getBalanceDebt());
        stmt.bindDouble(17, entity.getBalanceCredit());
        stmt.bindDouble(18, entity.getDebtDeduction());
 
        String tariffCode = entity.getTariffCode();
        if (tariffCode != null) {
            stmt.bindString(19, tariffCode);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(20, currencyDescription);
        }
        stmt.bindLong(21, entity.getAppRegistrationId());
 
        java.util.Date tokenIssueDate = entity.getTokenIssueDate();
        if (tokenIssueDate != null) {
            stmt.bindLong(22, tokenIssueDate.getTime());
        }
        stmt.bindLong(23, entity.getMarkedToBeDeleted() ? 1L: 0L);
 
        String servicePointNumber = entity.getServicePointNumber();
        if (servicePointNumber != null) {
            stmt.bindString(24, servicePointNumber);
        }
        stmt.bindLong(25, entity.getConnectionRefNo());
        stmt.bindLong(26, entity.getSupplyType());
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(27, localId);
        }
 
        String updatedAccountBalance = entity.getUpdatedAccountBalance();
        if (updatedAccountBalance != null) {
            stmt.bindString(28, updatedAccountBalance);
        }
        stmt.bindLong(29, entity.getIsTokenStatusSyncedToServer() ? 1L: 0L);
 
        java.util.Date syncedStatusToServerOn = entity.getSyncedStatusToServerOn();
        if (syncedStatusToServerOn != null) {
            stmt.bindLong(30, syncedStatusToServerOn.getTime());
        }
        stmt.bindLong(31, entity.getApiRejectCode());
 
        Integer tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindLong(32, tokenType);
        }
        // Kept in step with the last binding of the other overload; both end at index 33.
        stmt.bindLong(33, entity.getAllowSingleSend() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. A NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TokenInfoTable readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, which lets the same code read
        // rows where these columns do not start at 0. With offset 5, AppTokenId comes from column
        // 5 and AllowSingleSend from column 37. Constructor arguments must follow property ordinal
        // order. Nullable columns are checked with isNull, while primitive columns are read
        // directly.
        TokenInfoTable entity = new TokenInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // AppTokenId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MerchantTransId
            cursor.getLong(offset + 2), // TransactionNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterSerialNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // TokenString
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount
            cursor.getInt(offset + 6), // TransactionStatus
            cursor.getInt(offset + 7), // PreTransactionStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // TransactionDateTime
            cursor.getInt(offset + 10), // TokenCounter
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // TokenReceiveDateTime
            cursor.getInt(offset + 12), // TokenSource
            cursor.getInt(offset + 13), // TransactionType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ReasonCode
            cursor.getInt(offset + 15), // BalanceDebt
            cursor.getDouble(offset + 16), // BalanceCredit
            cursor.getDouble(offset + 17), // DebtDeduction
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // TariffCode
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // CurrencyDescription
            cursor.getLong(offset + 20), // AppRegistrationId
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // TokenIssueDate
            cursor.getShort(offset + 22) != 0, // MarkedToBeDeleted
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // ServicePointNumber
            cursor.getLong(offset + 24), // ConnectionRefNo
            cursor.getInt(offset + 25), // SupplyType
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // LocalId
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // UpdatedAccountBalance
            cursor.getShort(offset + 28) != 0, // IsTokenStatusSyncedToServer
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)), // SyncedStatusToServerOn
            cursor.getInt(offset + 30), // ApiRejectCode
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // TokenType
            cursor.getShort(offset + 32) != 0 // AllowSingleSend
        );
        // Returns a new entity on each call. The overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TokenInfoTable entity, int offset) {
        // Refills an existing entity in place instead of allocating one, using the same offsets
        // and null handling as the constructing readEntity. Every field is overwritten, including
        // the id.
        entity.setAppTokenId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMerchantTransId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Primitive fields are read without an isNull check, matching their NOT NULL columns.
        entity.setTransactionNumber(cursor.getLong(offset + 2));
        entity.setMeterSerialNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTokenString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionStatus(cursor.getInt(offset + 6));
        entity.setPreTransactionStatus(cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTransactionDateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTokenCounter(cursor.getInt(offset + 10));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTokenSource(cursor.getInt(offset + 12));
        entity.setTransactionType(cursor.getInt(offset + 13));
        entity.setReasonCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBalanceDebt(cursor.getInt(offset + 15));
        entity.setBalanceCredit(cursor.getDouble(offset + 16));
        entity.setDebtDeduction(cursor.getDouble(offset + 17));
        entity.setTariffCode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCurrencyDescription(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppRegistrationId(cursor.getLong(offset + 20));
        // A non-NULL value is read as epoch milliseconds, so 1500 becomes new Date(1500).
        entity.setTokenIssueDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
        entity.setMarkedToBeDeleted(cursor.getShort(offset + 22) != 0);
        entity.setServicePointNumber(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setConnectionRefNo(cursor.getLong(offset + 24));
        entity.setSupplyType(cursor.getInt(offset + 25));
        // Nullable Long and Integer columns return null for SQL NULL instead of 0, so null
        // survives a save and load.
        entity.setLocalId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setUpdatedAccountBalance(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIsTokenStatusSyncedToServer(cursor.getShort(offset + 28) != 0);
        entity.setSyncedStatusToServerOn(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
        entity.setApiRejectCode(cursor.getInt(offset + 30));
        // getInt is autoboxed into the nullable Integer only when the column is not NULL.
        entity.setTokenType(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setAllowSingleSend(cursor.getShort(offset + 32) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TokenInfoTable entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Writing it into the entity keeps the entity's
        // key in step with its stored row, and the returned value becomes the key the base class
        // uses for this entity.
        entity.setAppTokenId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TokenInfoTable entity) {
        // A null entity yields a null key instead of a dereference.
        if(entity != null) {
            return entity.getAppTokenId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TokenInfoTable entity) {
        // Expects a non-null entity, unlike getKey. It returns false while AppTokenId is null, for
        // example before the first insert sets it through updateKeyAfterInsert.
        return entity.getAppTokenId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for this entity type, binding
        // values through bindValues and matching rows by key.
        return true;
    }
    
}
