/*
 * Holds one consumer's profile, connection, supplier and display settings as a plain in-memory
 * record. Other code fills it either through the all-argument constructor or field by field
 * through setters. No method validates, converts or copies anything: each getter returns the
 * stored value and each setter replaces it, so arrays and dates are shared with whoever passed
 * them in. Money-like values such as the balance and the currency multiplier are kept as strings,
 * while the low-credit threshold is a double, so any arithmetic or comparison needs a parse step
 * outside this class.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import java.util.Date;

public class ConsumerInfoTable {

    /**
     * As a primitive long this reads 0 on an object built with the no-argument constructor, so 0
     * cannot be told apart from "not set".
     */
    private long AppRegistrationID;
    private String Session;
    private String ConsumerName;
    private String ServicePointNo;
    private String MeterNo;
    /**
     * Kept as text exactly as supplied, with no numeric parsing here. Comparing it with
     * LowCreditThreshold means converting it first, and a null or non-numeric string must be
     * handled by the caller.
     */
    private String AccountBalance;
    /**
     * A String rather than a Date, unlike LastCheckStatusDate, so its format is whatever was
     * passed in and nothing here checks it.
     */
    private String AccountBalanceUpdatedOn;
    private String SupplyType;
    private String ConnectionDescription;
    private String SupplierShortName;
    private String SupplierName;
    private String PaymentGatewayDetails;
    /**
     * The only numeric money field in the class; it defaults to 0.0 when the no-argument
     * constructor is used and nothing sets it.
     */
    private double LowCreditThreshold;
    private String HighCurrencyDescription;
    private String HighCurrencySymbol;
    /**
     * Stored as a string, so it must be parsed before it can scale any amount.
     */
    private String CurrencyMultiplier;
    private String PhoneNo;
    private String CountryCode;
    private String EmailID;
    private String AuthenticationStatus;
    private String MenuString;
    private String BleKey;
    private long AppUserType;
    /**
     * An int rather than a boolean, so any value is accepted; code reading it must decide how to
     * treat values other than 0 and 1.
     */
    private int IsDGSupport;
    private int MeterProtocol;
    /**
     * A primitive boolean, so it is false on an object built with the no-argument constructor.
     */
    private boolean RunAlertService;
    private long AppRequestId;
    /**
     * The array reference itself is stored and returned, so writes through the caller's array or
     * through the getter's result change this object's bytes too.
     */
    private byte[] ImageData;
    private int BluetoothProtocol;
    private String ConnectionName;
    /**
     * java.util.Date is mutable and is kept by reference, like TempConnectionEndDate; changing the
     * passed-in Date afterwards changes this record.
     */
    private Date LastCheckStatusDate;
    private String SupplierDateFormat;
    private String SupplierDateTimeFormat;
    private String SupplierHelplineNo;
    private String SupplierSupportEmail;
    private boolean IsConsumerEnabled;
    private int ConnectionStatus;
    /**
     * A boxed Integer, unlike the other int fields, so it can be null; unboxing the getter result
     * into an int throws NullPointerException when it was never set.
     */
    private Integer ConnectionMode;
    private Date TempConnectionEndDate;
    private String LowCurrencyDescription;
    private String LowCurrencySymbol;
    private String RefundPaymentModeCsv;
    private String ApiUrl;
    private String Captions;
    private String MobileWebHostSecrets;
    /**
     * Declared last, but the constructor takes it earlier, between SupplierSupportEmail and
     * IsConsumerEnabled.
     */
    private String SupplierSortCode;

    /**
     * Copies each of the 46 arguments into the field of the same name. Parameter order is not
     * field order (SupplierSortCode comes before IsConsumerEnabled), and many neighbouring
     * parameters are all Strings, so a swapped argument still compiles and must be checked by
     * name.
     */
    public ConsumerInfoTable(long AppRegistrationID, String Session,
            String ConsumerName, String ServicePointNo, String MeterNo,
            String AccountBalance, String AccountBalanceUpdatedOn,
            String SupplyType, String ConnectionDescription,
            String SupplierShortName, String SupplierName,
            String PaymentGatewayDetails, double LowCreditThreshold,
            String HighCurrencyDescription, String HighCurrencySymbol,
            String CurrencyMultiplier, String PhoneNo, String CountryCode,
            String EmailID, String AuthenticationStatus, String MenuString,
            String BleKey, long AppUserType, int IsDGSupport, int MeterProtocol,
            boolean RunAlertService, long AppRequestId, byte[] ImageData,
            int BluetoothProtocol, String ConnectionName,
            Date LastCheckStatusDate, String SupplierDateFormat,
            String SupplierDateTimeFormat, String SupplierHelplineNo,
            String SupplierSupportEmail, String SupplierSortCode,
            boolean IsConsumerEnabled, int ConnectionStatus,
            Integer ConnectionMode, Date TempConnectionEndDate,
            String LowCurrencyDescription, String LowCurrencySymbol,
            String RefundPaymentModeCsv, String ApiUrl, String Captions,
            String MobileWebHostSecrets) {
        this.AppRegistrationID = AppRegistrationID;
        this.Session = Session;
        this.ConsumerName = ConsumerName;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.AccountBalance = AccountBalance;
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
        this.SupplyType = SupplyType;
        this.ConnectionDescription = ConnectionDescription;
        this.SupplierShortName = SupplierShortName;
        this.SupplierName = SupplierName;
        this.PaymentGatewayDetails = PaymentGatewayDetails;
        this.LowCreditThreshold = LowCreditThreshold;
        this.HighCurrencyDescription = HighCurrencyDescription;
        this.HighCurrencySymbol = HighCurrencySymbol;
        this.CurrencyMultiplier = CurrencyMultiplier;
        this.PhoneNo = PhoneNo;
        this.CountryCode = CountryCode;
        this.EmailID = EmailID;
        this.AuthenticationStatus = AuthenticationStatus;
        this.MenuString = MenuString;
        this.BleKey = BleKey;
        this.AppUserType = AppUserType;
        this.IsDGSupport = IsDGSupport;
        this.MeterProtocol = MeterProtocol;
        this.RunAlertService = RunAlertService;
        this.AppRequestId = AppRequestId;
        this.ImageData = ImageData;
        this.BluetoothProtocol = BluetoothProtocol;
        this.ConnectionName = ConnectionName;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.SupplierDateFormat = SupplierDateFormat;
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
        this.SupplierHelplineNo = SupplierHelplineNo;
        this.SupplierSupportEmail = SupplierSupportEmail;
        this.SupplierSortCode = SupplierSortCode;
        this.IsConsumerEnabled = IsConsumerEnabled;
        this.ConnectionStatus = ConnectionStatus;
        this.ConnectionMode = ConnectionMode;
        this.TempConnectionEndDate = TempConnectionEndDate;
        this.LowCurrencyDescription = LowCurrencyDescription;
        this.LowCurrencySymbol = LowCurrencySymbol;
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
        this.ApiUrl = ApiUrl;
        this.Captions = Captions;
        this.MobileWebHostSecrets = MobileWebHostSecrets;
    }

    /**
     * Leaves every reference field null, every number 0 and every boolean false, including a null
     * ConnectionMode.
     */
    public ConsumerInfoTable() {
    }

    /**
     * Each getter from here on returns its field unchanged; any String, Date, Integer or array
     * that was never set comes back as null.
     */
    public String getAccountBalance() {
        return this.AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return this.AccountBalanceUpdatedOn;
    }

    public String getApiUrl() {
        return this.ApiUrl;
    }

    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }

    public long getAppRequestId() {
        return this.AppRequestId;
    }

    public long getAppUserType() {
        return this.AppUserType;
    }

    public String getAuthenticationStatus() {
        return this.AuthenticationStatus;
    }

    public String getBleKey() {
        return this.BleKey;
    }

    public int getBluetoothProtocol() {
        return this.BluetoothProtocol;
    }

    public String getCaptions() {
        return this.Captions;
    }

    public String getConnectionDescription() {
        return this.ConnectionDescription;
    }

    public Integer getConnectionMode() {
        return this.ConnectionMode;
    }

    public String getConnectionName() {
        return this.ConnectionName;
    }

    public int getConnectionStatus() {
        return this.ConnectionStatus;
    }

    public String getConsumerName() {
        return this.ConsumerName;
    }

    public String getCountryCode() {
        return this.CountryCode;
    }

    public String getCurrencyMultiplier() {
        return this.CurrencyMultiplier;
    }

    public String getEmailID() {
        return this.EmailID;
    }

    public String getHighCurrencyDescription() {
        return this.HighCurrencyDescription;
    }

    public String getHighCurrencySymbol() {
        return this.HighCurrencySymbol;
    }

    /**
     * Returns the same array instance held here, not a copy.
     */
    public byte[] getImageData() {
        return this.ImageData;
    }

    /**
     * The getter name combines the get prefix with the field's own Is prefix.
     */
    public boolean getIsConsumerEnabled() {
        return this.IsConsumerEnabled;
    }

    public int getIsDGSupport() {
        return this.IsDGSupport;
    }

    /**
     * Returns the stored Date instance, so mutating the result alters this record.
     */
    public Date getLastCheckStatusDate() {
        return this.LastCheckStatusDate;
    }

    public double getLowCreditThreshold() {
        return this.LowCreditThreshold;
    }

    public String getLowCurrencyDescription() {
        return this.LowCurrencyDescription;
    }

    public String getLowCurrencySymbol() {
        return this.LowCurrencySymbol;
    }

    public String getMenuString() {
        return this.MenuString;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public int getMeterProtocol() {
        return this.MeterProtocol;
    }

    public String getMobileWebHostSecrets() {
        return this.MobileWebHostSecrets;
    }

    public String getPaymentGatewayDetails() {
        return this.PaymentGatewayDetails;
    }

    public String getPhoneNo() {
        return this.PhoneNo;
    }

    public String getRefundPaymentModeCsv() {
        return this.RefundPaymentModeCsv;
    }

    public boolean getRunAlertService() {
        return this.RunAlertService;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public String getSession() {
        return this.Session;
    }

    public String getSupplierDateFormat() {
        return this.SupplierDateFormat;
    }

    public String getSupplierDateTimeFormat() {
        return this.SupplierDateTimeFormat;
    }

    public String getSupplierHelplineNo() {
        return this.SupplierHelplineNo;
    }

    public String getSupplierName() {
        return this.SupplierName;
    }

    public String getSupplierShortName() {
        return this.SupplierShortName;
    }

    public String getSupplierSortCode() {
        return this.SupplierSortCode;
    }

    public String getSupplierSupportEmail() {
        return this.SupplierSupportEmail;
    }

    public String getSupplyType() {
        return this.SupplyType;
    }

    public Date getTempConnectionEndDate() {
        return this.TempConnectionEndDate;
    }

    /**
     * Each setter from here on overwrites one field with no check, so null, empty or malformed
     * strings are all accepted.
     */
    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public void setApiUrl(String ApiUrl) {
        this.ApiUrl = ApiUrl;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public void setAppRequestId(long AppRequestId) {
        this.AppRequestId = AppRequestId;
    }

    public void setAppUserType(long AppUserType) {
        this.AppUserType = AppUserType;
    }

    public void setAuthenticationStatus(String AuthenticationStatus) {
        this.AuthenticationStatus = AuthenticationStatus;
    }

    public void setBleKey(String BleKey) {
        this.BleKey = BleKey;
    }

    public void setBluetoothProtocol(int BluetoothProtocol) {
        this.BluetoothProtocol = BluetoothProtocol;
    }

    public void setCaptions(String Captions) {
        this.Captions = Captions;
    }

    public void setConnectionDescription(String ConnectionDescription) {
        this.ConnectionDescription = ConnectionDescription;
    }

    /**
     * Null is accepted and clears the mode, after which getConnectionMode returns null.
     */
    public void setConnectionMode(Integer ConnectionMode) {
        this.ConnectionMode = ConnectionMode;
    }

    public void setConnectionName(String ConnectionName) {
        this.ConnectionName = ConnectionName;
    }

    public void setConnectionStatus(int ConnectionStatus) {
        this.ConnectionStatus = ConnectionStatus;
    }

    public void setConsumerName(String ConsumerName) {
        this.ConsumerName = ConsumerName;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public void setCurrencyMultiplier(String CurrencyMultiplier) {
        this.CurrencyMultiplier = CurrencyMultiplier;
    }

    public void setEmailID(String EmailID) {
        this.EmailID = EmailID;
    }

    public void setHighCurrencyDescription(String HighCurrencyDescription) {
        this.HighCurrencyDescription = HighCurrencyDescription;
    }

    public void setHighCurrencySymbol(String HighCurrencySymbol) {
        this.HighCurrencySymbol = HighCurrencySymbol;
    }

    /**
     * Keeps the caller's array, so later writes to it show through getImageData.
     */
    public void setImageData(byte[] ImageData) {
        this.ImageData = ImageData;
    }

    public void setIsConsumerEnabled(boolean IsConsumerEnabled) {
        this.IsConsumerEnabled = IsConsumerEnabled;
    }

    /**
     * No range is enforced; any int is stored.
     */
    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    /**
     * Stores the reference, not a copy, as does setTempConnectionEndDate.
     */
    public void setLastCheckStatusDate(Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
    }

    public void setLowCreditThreshold(double LowCreditThreshold) {
        this.LowCreditThreshold = LowCreditThreshold;
    }

    public void setLowCurrencyDescription(String LowCurrencyDescription) {
        this.LowCurrencyDescription = LowCurrencyDescription;
    }

    public void setLowCurrencySymbol(String LowCurrencySymbol) {
        this.LowCurrencySymbol = LowCurrencySymbol;
    }

    public void setMenuString(String MenuString) {
        this.MenuString = MenuString;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setMeterProtocol(int MeterProtocol) {
        this.MeterProtocol = MeterProtocol;
    }

    public void setMobileWebHostSecrets(String MobileWebHostSecrets) {
        this.MobileWebHostSecrets = MobileWebHostSecrets;
    }

    public void setPaymentGatewayDetails(String PaymentGatewayDetails) {
        this.PaymentGatewayDetails = PaymentGatewayDetails;
    }

    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }

    public void setRefundPaymentModeCsv(String RefundPaymentModeCsv) {
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
    }

    public void setRunAlertService(boolean RunAlertService) {
        this.RunAlertService = RunAlertService;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public void setSession(String Session) {
        this.Session = Session;
    }

    public void setSupplierDateFormat(String SupplierDateFormat) {
        this.SupplierDateFormat = SupplierDateFormat;
    }

    public void setSupplierDateTimeFormat(String SupplierDateTimeFormat) {
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
    }

    public void setSupplierHelplineNo(String SupplierHelplineNo) {
        this.SupplierHelplineNo = SupplierHelplineNo;
    }

    public void setSupplierName(String SupplierName) {
        this.SupplierName = SupplierName;
    }

    public void setSupplierShortName(String SupplierShortName) {
        this.SupplierShortName = SupplierShortName;
    }

    public void setSupplierSortCode(String SupplierSortCode) {
        this.SupplierSortCode = SupplierSortCode;
    }

    public void setSupplierSupportEmail(String SupplierSupportEmail) {
        this.SupplierSupportEmail = SupplierSupportEmail;
    }

    public void setSupplyType(String SupplyType) {
        this.SupplyType = SupplyType;
    }

    public void setTempConnectionEndDate(Date TempConnectionEndDate) {
        this.TempConnectionEndDate = TempConnectionEndDate;
    }
}
