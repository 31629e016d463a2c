package com.ixrinia.sahajdatabase.DBModel.Installer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "INSTALLER_INFO_TABLE")
public class InstallerInfoTable
{
    @Property(nameInDb = "_id")
    @Id(autoincrement = true)
    private long AppRegistrationId;
    private String UserID;
    private String Session;
    private String InstallerName;
    private String PhoneNo;
    private String CountryCode;
    private String AuthenticationStatus;
    private String SupplierName;
    private String SupplierShortName;
    private String SupplierLogoURL;
    private String CurrencyMultiplier;
    private String HighCurrencySymbol;
    private int IsDGSupport;
    private String Captions;
    private String MeterNo;
    private String AccountBalance;
    private String AccountBalanceUpdatedOn;
    private String ConnectedDeviceName;
    private String ConnectedDeviceMacID;
    private String MenuString;
    private long AppRequestId;
    private byte[] ImageData;
    private int SupportedSupplyType;
    private String ElectricityCaption;
    private String GasCaption;
    private String HeatCaption;
    private java.util.Date LastCheckStatusDate;
    private String SupplierDateFormat;
    private String SupplierDateTimeFormat;
    private String SupplierHelplineNo;
    private String SupplierSupportEmail;
    private String SupplierSortCode;
    private boolean IsAccountExpired;
    private String HighCurrencyDescription;
    private String LowCurrencyDescription;
    private String LowCurrencySymbol;
    private String RefundPaymentModeCsv;
    private String ApiUrl;
    private boolean IsAllowedSwitchAntenna;
    private boolean IsAllowedForceNoWanInstallation;
    private int NoWanReInstallationWaitPeriod;

    @Generated(hash = 248613948)
    public InstallerInfoTable(long AppRegistrationId, String UserID,
                              String Session, String InstallerName, String PhoneNo,
                              String CountryCode, String AuthenticationStatus, String SupplierName,
                              String SupplierShortName, String SupplierLogoURL, String CurrencyMultiplier,
                              String HighCurrencySymbol, int IsDGSupport, String Captions, String MeterNo,
                              String AccountBalance, String AccountBalanceUpdatedOn,
                              String ConnectedDeviceName, String ConnectedDeviceMacID, String MenuString,
                              long AppRequestId, byte[] ImageData, int SupportedSupplyType,
                              String ElectricityCaption, String GasCaption, String HeatCaption,
                              java.util.Date LastCheckStatusDate, String SupplierDateFormat,
                              String SupplierDateTimeFormat, String SupplierHelplineNo,
                              String SupplierSupportEmail, String SupplierSortCode,
                              boolean IsAccountExpired, String HighCurrencyDescription,
                              String LowCurrencyDescription, String LowCurrencySymbol,
                              String RefundPaymentModeCsv, String ApiUrl,
                              boolean IsAllowedSwitchAntenna,
                              boolean IsAllowedForceNoWanInstallation,
                              int NoWanReInstallationWaitPeriod) {
        this.AppRegistrationId = AppRegistrationId;
        this.UserID = UserID;
        this.Session = Session;
        this.InstallerName = InstallerName;
        this.PhoneNo = PhoneNo;
        this.CountryCode = CountryCode;
        this.AuthenticationStatus = AuthenticationStatus;
        this.SupplierName = SupplierName;
        this.SupplierShortName = SupplierShortName;
        this.SupplierLogoURL = SupplierLogoURL;
        this.CurrencyMultiplier = CurrencyMultiplier;
        this.HighCurrencySymbol = HighCurrencySymbol;
        this.IsDGSupport = IsDGSupport;
        this.Captions = Captions;
        this.MeterNo = MeterNo;
        this.AccountBalance = AccountBalance;
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
        this.ConnectedDeviceName = ConnectedDeviceName;
        this.ConnectedDeviceMacID = ConnectedDeviceMacID;
        this.MenuString = MenuString;
        this.AppRequestId = AppRequestId;
        this.ImageData = ImageData;
        this.SupportedSupplyType = SupportedSupplyType;
        this.ElectricityCaption = ElectricityCaption;
        this.GasCaption = GasCaption;
        this.HeatCaption = HeatCaption;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.SupplierDateFormat = SupplierDateFormat;
        this.SupplierDateTimeFormat = SupplierDateTimeFormat;
        this.SupplierHelplineNo = SupplierHelplineNo;
        this.SupplierSupportEmail = SupplierSupportEmail;
        this.SupplierSortCode = SupplierSortCode;
        this.IsAccountExpired = IsAccountExpired;
        this.HighCurrencyDescription = HighCurrencyDescription;
        this.LowCurrencyDescription = LowCurrencyDescription;
        this.LowCurrencySymbol = LowCurrencySymbol;
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
        this.ApiUrl = ApiUrl;
        this.IsAllowedSwitchAntenna = IsAllowedSwitchAntenna;
        this.IsAllowedForceNoWanInstallation = IsAllowedForceNoWanInstallation;
        this.NoWanReInstallationWaitPeriod = NoWanReInstallationWaitPeriod;
    }

    @Generated(hash = 1921047462)
    public InstallerInfoTable() {
    }

    public String getAccountBalance() {
        return this.AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return this.AccountBalanceUpdatedOn;
    }

    public String getApiUrl() {
        return this.ApiUrl;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public long getAppRequestId() {
        return this.AppRequestId;
    }

    public String getAuthenticationStatus() {
        return this.AuthenticationStatus;
    }

    public String getCaptions() {
        return this.Captions;
    }

    public String getConnectedDeviceMacID() {
        return this.ConnectedDeviceMacID;
    }

    public String getConnectedDeviceName() {
        return this.ConnectedDeviceName;
    }

    public String getCountryCode() {
        return this.CountryCode;
    }

    public String getCurrencyMultiplier() {
        return this.CurrencyMultiplier;
    }

    public String getElectricityCaption() {
        return this.ElectricityCaption;
    }

    public String getGasCaption() {
        return this.GasCaption;
    }

    public String getHeatCaption() {
        return this.HeatCaption;
    }

    public String getHighCurrencyDescription() {
        return this.HighCurrencyDescription;
    }

    public String getHighCurrencySymbol() {
        return this.HighCurrencySymbol;
    }

    public byte[] getImageData() {
        return this.ImageData;
    }

    public String getInstallerName() {
        return this.InstallerName;
    }

    public boolean getIsAccountExpired() {
        return this.IsAccountExpired;
    }

    public boolean getIsAllowedForceNoWanInstallation() {
        return this.IsAllowedForceNoWanInstallation;
    }

    public boolean getIsAllowedSwitchAntenna() {
        return this.IsAllowedSwitchAntenna;
    }

    public int getIsDGSupport() {
        return this.IsDGSupport;
    }

    public java.util.Date getLastCheckStatusDate() {
        return this.LastCheckStatusDate;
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

    public int getNoWanReInstallationWaitPeriod() {
        return this.NoWanReInstallationWaitPeriod;
    }

    public String getPhoneNo() {
        return this.PhoneNo;
    }

    public String getRefundPaymentModeCsv() {
        return this.RefundPaymentModeCsv;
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

    public String getSupplierLogoURL() {
        return this.SupplierLogoURL;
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

    public int getSupportedSupplyType() {
        return this.SupportedSupplyType;
    }

    public String getUserID() {
        return this.UserID;
    }

    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public void setAllowedForceNoWanInstallation(
            boolean IsAllowedForceNoWanInstallation) {
        this.IsAllowedForceNoWanInstallation = IsAllowedForceNoWanInstallation;
    }

    public void setAllowedSwitchAntenna(boolean IsAllowedSwitchAntenna) {
        this.IsAllowedSwitchAntenna = IsAllowedSwitchAntenna;
    }

    public void setApiUrl(String ApiUrl) {
        this.ApiUrl = ApiUrl;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setAppRequestId(long AppRequestId) {
        this.AppRequestId = AppRequestId;
    }

    public void setAuthenticationStatus(String AuthenticationStatus) {
        this.AuthenticationStatus = AuthenticationStatus;
    }

    public void setCaptions(String Captions) {
        this.Captions = Captions;
    }

    public void setConnectedDeviceMacID(String ConnectedDeviceMacID) {
        this.ConnectedDeviceMacID = ConnectedDeviceMacID;
    }

    public void setConnectedDeviceName(String ConnectedDeviceName) {
        this.ConnectedDeviceName = ConnectedDeviceName;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public void setCurrencyMultiplier(String CurrencyMultiplier) {
        this.CurrencyMultiplier = CurrencyMultiplier;
    }

    public void setElectricityCaption(String ElectricityCaption) {
        this.ElectricityCaption = ElectricityCaption;
    }

    public void setGasCaption(String GasCaption) {
        this.GasCaption = GasCaption;
    }

    public void setHeatCaption(String HeatCaption) {
        this.HeatCaption = HeatCaption;
    }

    public void setHighCurrencyDescription(String HighCurrencyDescription) {
        this.HighCurrencyDescription = HighCurrencyDescription;
    }

    public void setHighCurrencySymbol(String HighCurrencySymbol) {
        this.HighCurrencySymbol = HighCurrencySymbol;
    }

    public void setImageData(byte[] ImageData) {
        this.ImageData = ImageData;
    }

    public void setInstallerName(String InstallerName) {
        this.InstallerName = InstallerName;
    }

    public void setIsAccountExpired(boolean IsAccountExpired) {
        this.IsAccountExpired = IsAccountExpired;
    }

    public void setIsAllowedForceNoWanInstallation(
            boolean IsAllowedForceNoWanInstallation) {
        this.IsAllowedForceNoWanInstallation = IsAllowedForceNoWanInstallation;
    }

    public void setIsAllowedSwitchAntenna(boolean IsAllowedSwitchAntenna) {
        this.IsAllowedSwitchAntenna = IsAllowedSwitchAntenna;
    }

    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    public void setLastCheckStatusDate(java.util.Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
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

    public void setNoWanReInstallationWaitPeriod(
            int NoWanReInstallationWaitPeriod) {
        this.NoWanReInstallationWaitPeriod = NoWanReInstallationWaitPeriod;
    }

    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }

    public void setRefundPaymentModeCsv(String RefundPaymentModeCsv) {
        this.RefundPaymentModeCsv = RefundPaymentModeCsv;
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

    public void setSupplierLogoURL(String SupplierLogoURL) {
        this.SupplierLogoURL = SupplierLogoURL;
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

    public void setSupportedSupplyType(int SupportedSupplyType) {
        this.SupportedSupplyType = SupportedSupplyType;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }
}
