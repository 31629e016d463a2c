package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class IxriniaCustomerInfoTable {

public  IxriniaCustomerInfoTable() {}

    @Id
    private Long CustomerInfoTableId;

    @Property
    private String currencyMultiplier;

    @Property
    private String   utilityName;

    @Property
    private String   userName;

    @Property
    private String   serverURL;

    @Property
    private String   connectionNumber;

    @Property
    private String   siteId;

    @Property
    private String   password;

    @Property
    private String  dynamicMenuString;

    @Property
    private String   meterNumber;

    @Property
    private String   utilityRefNumber;

    @Property
    private String   currencyDescription;

    @Property
    private String   featureFlag;

    @Property
    private String   pgDetails;

    @Property
    private String   paymentcardId;

    @Property
    private String   appId;

    @Property
    private String   appVersion;

    @Property
    private String   userEmailId;

    @Property
    private String   userMobileNumber;

    @Property
    private String   bluetoothFlag;

    @Property
    private String   accountBalance;

    @Property
    private int   maxAppId;


    @Property
    private int   minAppId;


    @Property
    private String   connectedDeviceName;

    @Property
    private boolean doNotShowMsg;

    @Property
    private String ConnectionDesc;

    @Property
    private int isDGSupport;


    @Generated(hash = 367985469)
    public IxriniaCustomerInfoTable(Long CustomerInfoTableId, String currencyMultiplier, String utilityName, String userName, String serverURL, String connectionNumber, String siteId, String password, String dynamicMenuString, String meterNumber, String utilityRefNumber, String currencyDescription, String featureFlag, String pgDetails,
                                  String paymentcardId, String appId, String appVersion, String userEmailId, String userMobileNumber, String bluetoothFlag, String accountBalance, int maxAppId, int minAppId, String connectedDeviceName, boolean doNotShowMsg, String ConnectionDesc,int isDGSupport) {
        this.CustomerInfoTableId = CustomerInfoTableId;
        this.currencyMultiplier = currencyMultiplier;
        this.utilityName = utilityName;
        this.userName = userName;
        this.serverURL = serverURL;
        this.connectionNumber = connectionNumber;
        this.siteId = siteId;
        this.password = password;
        this.dynamicMenuString = dynamicMenuString;
        this.meterNumber = meterNumber;
        this.utilityRefNumber = utilityRefNumber;
        this.currencyDescription = currencyDescription;
        this.featureFlag = featureFlag;
        this.pgDetails = pgDetails;
        this.paymentcardId = paymentcardId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.userEmailId = userEmailId;
        this.userMobileNumber = userMobileNumber;
        this.bluetoothFlag = bluetoothFlag;
        this.accountBalance = accountBalance;
        this.maxAppId = maxAppId;
        this.minAppId = minAppId;
        this.connectedDeviceName = connectedDeviceName;
        this.doNotShowMsg = doNotShowMsg;
        this.ConnectionDesc = ConnectionDesc;
        this.isDGSupport=isDGSupport;
    }

    public String getAccountBalance() {
        return this.accountBalance;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getBluetoothFlag() {
        return this.bluetoothFlag;
    }


    public String getConnectedDeviceName() {
        return this.connectedDeviceName;
    }

    public String getConnectionDesc() {
        return this.ConnectionDesc;
    }

    public String getConnectionNumber() {
        return this.connectionNumber;
    }

    public String getCurrencyDescription() {
        return this.currencyDescription;
    }

    public String getCurrencyMultiplier() {
        return this.currencyMultiplier;
    }

    public Long getCustomerInfoTableId() {
        return this.CustomerInfoTableId;
    }

    public boolean getDoNotShowMsg() {
        return this.doNotShowMsg;
    }

    public String getDynamicMenuString() {
        return this.dynamicMenuString;
    }

    public String getFeatureFlag() {
        return this.featureFlag;
    }


    public int getIsDGSupport() {
        return this.isDGSupport;
    }

    public int getMaxAppId() {
        return this.maxAppId;
    }


    public String getMeterNumber() {
        return this.meterNumber;
    }

    public int getMinAppId() {
        return this.minAppId;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPaymentcardId() {
        return this.paymentcardId;
    }

    public String getPgDetails() {
        return this.pgDetails;
    }

    public String getServerURL() {
        return this.serverURL;
    }

    public String getSiteId() {
        return this.siteId;
    }


    public String getUserEmailId() {
        return this.userEmailId;
    }

        public String getUserMobileNumber() {
            return this.userMobileNumber;
        }

        public String getUserName() {
            return this.userName;
        }


    public String getUtilityName() {
        return utilityName;
    }

    public String getUtilityRefNumber() {
        return this.utilityRefNumber;
    }


    public boolean isDoNotShowMsg() {
        return this.doNotShowMsg;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBluetoothFlag(String bluetoothFlag) {
        this.bluetoothFlag = bluetoothFlag;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public void setConnectionDesc(String ConnectionDesc) {
        this.ConnectionDesc = ConnectionDesc;
    }

    public void setConnectionNumber(String connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public void setCurrencyMultiplier(String currencyMultiplier) {
        this.currencyMultiplier = currencyMultiplier;
    }

    public void setCustomerInfoTableId(Long CustomerInfoTableId) {
        this.CustomerInfoTableId = CustomerInfoTableId;
    }

    public void setDoNotShowMsg(boolean doNotShowMsg) {
        this.doNotShowMsg = doNotShowMsg;
    }

    public void setDynamicMenuString(String dynamicMenuString) {
        this.dynamicMenuString = dynamicMenuString;
    }

    public void setFeatureFlag(String featureFlag) {
        this.featureFlag = featureFlag;
    }


    public void setIsDGSupport(int isDGSupport) {
        this.isDGSupport = isDGSupport;
    }

    public void setMaxAppId(int maxAppId) {
        this.maxAppId = maxAppId;
    }


    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public void setMinAppId(int minAppId) {
        this.minAppId = minAppId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaymentcardId(String paymentcardId) {
        this.paymentcardId = paymentcardId;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }


    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUtilityName(String utilityName) {
        this.utilityName = utilityName;
    }

    public void setUtilityRefNumber(String utilityRefNumber) {
        this.utilityRefNumber = utilityRefNumber;
    }
}
