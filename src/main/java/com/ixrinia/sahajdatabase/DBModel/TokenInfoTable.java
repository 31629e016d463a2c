/*
 * A mutable record of a single token transaction: its identifiers, meter and service point,
 * amounts, balances, statuses, timestamps and server-sync flags. The class has no logic beyond
 * storing values. The no-argument constructor leaves every field at its Java default except the
 * transaction status, which starts at the Pending value. The full constructor sets every field at
 * once. After either constructor, the getters and setters read and write fields one by one with no
 * checks and no links between fields.
 */
package com.ixrinia.sahajdatabase.DBModel;

import com.ixrinia.sahajdatabase.common.Enums;

import java.util.Date;

/**
 * Primitive fields start at 0 or false, but the boxed fields (AppTokenId, LocalId, TokenType)
 * start as null. Code that reads an unset record must handle both kinds of default.
 */
public class TokenInfoTable {
    /**
     * This initializer runs before both constructors' bodies, so only the no-argument constructor
     * keeps the Pending value. The full constructor replaces it with its transactionStatus
     * argument.
     */
    private int TransactionStatus = Enums.TokenTransactionStatus.Pending.getValue();
    /**
     * This is a boxed Long, so it stays null until it is set, unlike the primitive long
     * identifiers below, which default to 0.
     */
    private Long AppTokenId;
    private String MerchantTransId;
    private long TransactionNumber;
    private String MeterSerialNo;
    private String TokenString;
    /**
     * The amount is held as text and never parsed here, so any format checks or arithmetic fall to
     * the code that reads it.
     */
    private String Amount;
    /**
     * This field gets no initializer, so a record built with the no-argument constructor holds 0
     * here while TransactionStatus holds the Pending value.
     */
    private int PreTransactionStatus;
    private String Status;
    private String TransactionDateTime;
    private int TokenCounter;
    private String TokenReceiveDateTime;
    private int TokenSource;
    private int TransactionType;
    private String ReasonCode;
    /**
     * This is an int while the other balance figures are doubles. A caller with a fractional value
     * must cast before calling the setter, which drops the fraction: 12.75 is stored as 12.
     */
    private int BalanceDebt;
    private double BalanceCredit;
    private double DebtDeduction;
    private String TariffCode;
    private String CurrencyDescription;
    private long AppRegistrationId;
    /**
     * Date values are stored and returned as the same object reference with no copy. Changing a
     * returned Date therefore changes this record too.
     */
    private Date TokenIssueDate;
    private boolean MarkedToBeDeleted;
    private String ServicePointNumber;
    private long ConnectionRefNo;
    private int SupplyType;
    /**
     * This is boxed, so null can mean "not yet assigned" as distinct from 0.
     */
    private Long LocalId;
    private String UpdatedAccountBalance;
    private boolean IsTokenStatusSyncedToServer;
    private Date SyncedStatusToServerOn;
    private int ApiRejectCode;
    /**
     * This is a boxed Integer and may be null. Unboxing the getter's result into an int when it is
     * unset throws a NullPointerException.
     */
    private Integer TokenType;
    private boolean AllowSingleSend;

    /**
     * Used when fields are filled in afterwards through the setters. Nothing is validated, and no
     * field is required before use.
     */
    public TokenInfoTable() {
    }

    /**
     * Arguments are positional, and many neighbours share a type (several Strings, ints and
     * longs), so passing two of them in the wrong order still compiles. Note that
     * transactionStatus is the seventh parameter even though its field is declared first.
     */
    public TokenInfoTable(Long appTokenId,
                          String merchantTransId,
                          long transactionNumber,
                          String meterSerialNo,
                          String tokenString,
                          String amount,
                          int transactionStatus,
                          int preTransactionStatus,
                          String status,
                          String transactionDateTime,
                          int tokenCounter,
                          String tokenReceiveDateTime,
                          int tokenSource,
                          int transactionType,
                          String reasonCode,
                          int balanceDebt,
                          double balanceCredit,
                          double debtDeduction,
                          String tariffCode,
                          String currencyDescription,
                          long appRegistrationId,
                          Date tokenIssueDate,
                          boolean markedToBeDeleted,
                          String servicePointNumber,
                          long connectionRefNo,
                          int supplyType,
                          Long localId,
                          String updatedAccountBalance,
                          boolean isTokenStatusSyncedToServer,
                          Date syncedStatusToServerOn,
                          int apiRejectCode,
                          Integer tokenType,
                          boolean allowSingleSend) {
        AppTokenId = appTokenId;
        MerchantTransId = merchantTransId;
        TransactionNumber = transactionNumber;
        MeterSerialNo = meterSerialNo;
        TokenString = tokenString;
        Amount = amount;
        TransactionStatus = transactionStatus;
        PreTransactionStatus = preTransactionStatus;
        Status = status;
        TransactionDateTime = transactionDateTime;
        TokenCounter = tokenCounter;
        TokenReceiveDateTime = tokenReceiveDateTime;
        TokenSource = tokenSource;
        TransactionType = transactionType;
        ReasonCode = reasonCode;
        BalanceDebt = balanceDebt;
        BalanceCredit = balanceCredit;
        DebtDeduction = debtDeduction;
        TariffCode = tariffCode;
        CurrencyDescription = currencyDescription;
        AppRegistrationId = appRegistrationId;
        TokenIssueDate = tokenIssueDate;
        MarkedToBeDeleted = markedToBeDeleted;
        ServicePointNumber = servicePointNumber;
        ConnectionRefNo = connectionRefNo;
        SupplyType = supplyType;
        LocalId = localId;
        UpdatedAccountBalance = updatedAccountBalance;
        IsTokenStatusSyncedToServer = isTokenStatusSyncedToServer;
        SyncedStatusToServerOn = syncedStatusToServerOn;
        ApiRejectCode = apiRejectCode;
        TokenType = tokenType;
        AllowSingleSend = allowSingleSend;
    }

    public boolean getAllowSingleSend() {
        return AllowSingleSend;
    }

    public String getAmount() {
        return Amount;
    }

    public int getApiRejectCode() {
        return ApiRejectCode;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public Long getAppTokenId() {
        return AppTokenId;
    }

    /**
     * BalanceCredit and DebtDeduction are plain doubles, so values such as 0.1 may not be held
     * exactly.
     */
    public double getBalanceCredit() {
        return BalanceCredit;
    }

    public int getBalanceDebt() {
        return BalanceDebt;
    }

    public long getConnectionRefNo() {
        return ConnectionRefNo;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public double getDebtDeduction() {
        return DebtDeduction;
    }

    /**
     * This flag and SyncedStatusToServerOn are stored on their own. Setting one never changes the
     * other, so a caller that marks the record as synced must also set the timestamp itself.
     */
    public boolean getIsTokenStatusSyncedToServer() {
        return IsTokenStatusSyncedToServer;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public boolean getMarkedToBeDeleted() {
        return MarkedToBeDeleted;
    }

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public int getPreTransactionStatus() {
        return PreTransactionStatus;
    }

    public String getReasonCode() {
        return ReasonCode;
    }

    public String getServicePointNumber() {
        return ServicePointNumber;
    }

    public String getStatus() {
        return Status;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    /**
     * Returns null for a record whose sync time was never set, even if the synced flag is true.
     */
    public Date getSyncedStatusToServerOn() {
        return SyncedStatusToServerOn;
    }

    public String getTariffCode() {
        return TariffCode;
    }

    public int getTokenCounter() {
        return TokenCounter;
    }

    public Date getTokenIssueDate() {
        return TokenIssueDate;
    }

    public String getTokenReceiveDateTime() {
        return TokenReceiveDateTime;
    }

    public int getTokenSource() {
        return TokenSource;
    }

    public String getTokenString() {
        return TokenString;
    }

    /**
     * May return null. See the note on the TokenType field before unboxing.
     */
    public Integer getTokenType() {
        return TokenType;
    }

    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public long getTransactionNumber() {
        return TransactionNumber;
    }

    /**
     * For a record built with the no-argument constructor, this returns the Pending value until
     * setTransactionStatus is called.
     */
    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public String getUpdatedAccountBalance() {
        return UpdatedAccountBalance;
    }

    /**
     * Like every setter here, this assigns the value directly without validation and without
     * updating any related field.
     */
    public void setAllowSingleSend(boolean allowSingleSend) {
        AllowSingleSend = allowSingleSend;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setApiRejectCode(int apiRejectCode) {
        ApiRejectCode = apiRejectCode;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setAppTokenId(Long appTokenId) {
        AppTokenId = appTokenId;
    }

    public void setBalanceCredit(double balanceCredit) {
        BalanceCredit = balanceCredit;
    }

    public void setBalanceDebt(int balanceDebt) {
        BalanceDebt = balanceDebt;
    }

    public void setConnectionRefNo(long connectionRefNo) {
        ConnectionRefNo = connectionRefNo;
    }

    public void setCurrencyDescription(String currencyDescription) {
        CurrencyDescription = currencyDescription;
    }

    public void setDebtDeduction(double debtDeduction) {
        DebtDeduction = debtDeduction;
    }

    /**
     * Does not touch SyncedStatusToServerOn. Keeping the two consistent is up to the caller.
     */
    public void setIsTokenStatusSyncedToServer(boolean isTokenStatusSyncedToServer) {
        IsTokenStatusSyncedToServer = isTokenStatusSyncedToServer;
    }

    public void setLocalId(Long localId) {
        LocalId = localId;
    }

    public void setMarkedToBeDeleted(boolean markedToBeDeleted) {
        MarkedToBeDeleted = markedToBeDeleted;
    }

    public void setMerchantTransId(String merchantTransId) {
        MerchantTransId = merchantTransId;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        MeterSerialNo = meterSerialNo;
    }

    /**
     * This status is not copied from TransactionStatus when that changes. A caller that wants to
     * keep the earlier value must set it explicitly, before or alongside setTransactionStatus.
     */
    public void setPreTransactionStatus(int preTransactionStatus) {
        PreTransactionStatus = preTransactionStatus;
    }

    public void setReasonCode(String reasonCode) {
        ReasonCode = reasonCode;
    }

    public void setServicePointNumber(String servicePointNumber) {
        ServicePointNumber = servicePointNumber;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSupplyType(int supplyType) {
        SupplyType = supplyType;
    }

    /**
     * Stores the given Date reference as-is, so the caller should not modify that object
     * afterwards.
     */
    public void setSyncedStatusToServerOn(Date syncedStatusToServerOn) {
        SyncedStatusToServerOn = syncedStatusToServerOn;
    }

    public void setTariffCode(String tariffCode) {
        TariffCode = tariffCode;
    }

    public void setTokenCounter(int tokenCounter) {
        TokenCounter = tokenCounter;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that object show up through
     * getTokenIssueDate.
     */
    public void setTokenIssueDate(Date tokenIssueDate) {
        TokenIssueDate = tokenIssueDate;
    }

    public void setTokenReceiveDateTime(String tokenReceiveDateTime) {
        TokenReceiveDateTime = tokenReceiveDateTime;
    }

    public void setTokenSource(int tokenSource) {
        TokenSource = tokenSource;
    }

    public void setTokenString(String tokenString) {
        TokenString = tokenString;
    }

    /**
     * Accepts null, which resets the field to its unset state.
     */
    public void setTokenType(Integer tokenType) {
        TokenType = tokenType;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        TransactionDateTime = transactionDateTime;
    }

    public void setTransactionNumber(long transactionNumber) {
        TransactionNumber = transactionNumber;
    }

    /**
     * Any int is accepted, including values that match no TokenTransactionStatus constant.
     */
    public void setTransactionStatus(int transactionStatus) {
        TransactionStatus = transactionStatus;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    /**
     * Held as text apart from BalanceCredit and BalanceDebt. Updating one of those leaves this
     * string unchanged.
     */
    public void setUpdatedAccountBalance(String updatedAccountBalance) {
        UpdatedAccountBalance = updatedAccountBalance;
    }
}
