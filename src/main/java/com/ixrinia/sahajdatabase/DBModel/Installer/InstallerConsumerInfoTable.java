/*
 * A plain greenDAO entity holding nineteen values for one row. Six are required primitives: the
 * registration id, the supply type, IsDGSupport, two protocol numbers and one boolean flag. The
 * rest are ten nullable Strings, two nullable Integer statuses and a nullable Long key, LocalId.
 * It has only getters, setters and two constructors, with no checks, so every value is kept
 * exactly as given.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * Fields are declared in the order the full constructor takes them, with the key LocalId twelfth
 * rather than first or last.
 */
@Entity
public class InstallerConsumerInfoTable {

    @NotNull
    private long AppRegistrationId;

    private String ServicePointNumber;

    @NotNull
    private int SupplyType;

    private String ConnectedDeviceName;

    private String ConnectedDeviceAddress;

    private String BleKey;

    /**
     * This is an int, not a boolean, so it can hold any int value; IsMeterInfoCalled below is the
     * only boolean field.
     */
    @NotNull
    private int IsDGSupport;

    @NotNull
    private int MeterProtocol;

    /**
     * Balances are kept as Strings, so no parsing or rounding happens here, and any arithmetic
     * works on values the caller parses.
     */
    private String AccountBalance;

    private String AccountBalanceUpdatedOn;

    private String MeterNo;

    /**
     * Unlike JobId and AppRequestRegId, LocalId is a boxed Long, so it can be null; the
     * no-argument constructor leaves it null.
     */
    @Id(autoincrement = true)
    private Long LocalId;

    private String PreviousAccountBalance;

    @NotNull
    private int BluetoothProtocol;

    @NotNull
    private boolean IsMeterInfoCalled;

    /**
     * A boxed Integer, unlike the int fields, so getMeterStatus can return null, and unboxing that
     * null into an int throws NullPointerException.
     */
    private Integer MeterStatus;

    private String DetailsFetchedOn;

    private String MeterCurrency;

    /**
     * Also nullable, whereas InstallationHistoryTable.WanStatus is a primitive int, so unboxing a
     * null from here into that field throws.
     */
    private Integer WanStatus;

    public String getAccountBalance() {
        return this.AccountBalance;
    }

    public String getAccountBalanceUpdatedOn() {
        return this.AccountBalanceUpdatedOn;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public String getBleKey() {
        return this.BleKey;
    }

    public int getBluetoothProtocol() {
        return this.BluetoothProtocol;
    }

    public String getConnectedDeviceAddress() {
        return this.ConnectedDeviceAddress;
    }

    public String getConnectedDeviceName() {
        return this.ConnectedDeviceName;
    }

    public String getDetailsFetchedOn() {
        return this.DetailsFetchedOn;
    }

    public int getIsDGSupport() {
        return this.IsDGSupport;
    }

    public boolean getIsMeterInfoCalled() {
        return this.IsMeterInfoCalled;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public String getMeterCurrency() {
        return this.MeterCurrency;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public int getMeterProtocol() {
        return this.MeterProtocol;
    }

    public Integer getMeterStatus() {
        return this.MeterStatus;
    }

    public String getPreviousAccountBalance() {
        return this.PreviousAccountBalance;
    }

    public String getServicePointNumber() {
        return this.ServicePointNumber;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public Integer getWanStatus() {
        return this.WanStatus;
    }

    public void setAccountBalance(String AccountBalance) {
        this.AccountBalance = AccountBalance;
    }

    public void setAccountBalanceUpdatedOn(String AccountBalanceUpdatedOn) {
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setBleKey(String BleKey) {
        this.BleKey = BleKey;
    }

    public void setBluetoothProtocol(int BluetoothProtocol) {
        this.BluetoothProtocol = BluetoothProtocol;
    }

    public void setConnectedDeviceAddress(String ConnectedDeviceAddress) {
        this.ConnectedDeviceAddress = ConnectedDeviceAddress;
    }

    public void setConnectedDeviceName(String ConnectedDeviceName) {
        this.ConnectedDeviceName = ConnectedDeviceName;
    }

    public void setDetailsFetchedOn(String DetailsFetchedOn) {
        this.DetailsFetchedOn = DetailsFetchedOn;
    }

    public void setIsDGSupport(int IsDGSupport) {
        this.IsDGSupport = IsDGSupport;
    }

    public void setIsMeterInfoCalled(boolean IsMeterInfoCalled) {
        this.IsMeterInfoCalled = IsMeterInfoCalled;
    }

    /**
     * Accepts null, which leaves the entity with no key value.
     */
    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public void setMeterCurrency(String MeterCurrency) {
        this.MeterCurrency = MeterCurrency;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setMeterProtocol(int MeterProtocol) {
        this.MeterProtocol = MeterProtocol;
    }

    public void setMeterStatus(Integer MeterStatus) {
        this.MeterStatus = MeterStatus;
    }

    public void setPreviousAccountBalance(String PreviousAccountBalance) {
        this.PreviousAccountBalance = PreviousAccountBalance;
    }

    public void setServicePointNumber(String ServicePointNumber) {
        this.ServicePointNumber = ServicePointNumber;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public void setWanStatus(Integer WanStatus) {
        this.WanStatus = WanStatus;
    }

    /**
     * Takes all nineteen values in field declaration order. Adjacent parameters of the same type,
     * such as IsDGSupport and MeterProtocol or the runs of Strings, swap silently if passed out of
     * order.
     */
    public InstallerConsumerInfoTable(long AppRegistrationId,
                                      String ServicePointNumber, int SupplyType, String ConnectedDeviceName,
                                      String ConnectedDeviceAddress, String BleKey, int IsDGSupport,
                                      int MeterProtocol, String AccountBalance, String AccountBalanceUpdatedOn,
                                      String MeterNo, Long LocalId, String PreviousAccountBalance,
                                      int BluetoothProtocol, boolean IsMeterInfoCalled, Integer MeterStatus,
                                      String DetailsFetchedOn, String MeterCurrency, Integer WanStatus) {
        this.AppRegistrationId = AppRegistrationId;
        this.ServicePointNumber = ServicePointNumber;
        this.SupplyType = SupplyType;
        this.ConnectedDeviceName = ConnectedDeviceName;
        this.ConnectedDeviceAddress = ConnectedDeviceAddress;
        this.BleKey = BleKey;
        this.IsDGSupport = IsDGSupport;
        this.MeterProtocol = MeterProtocol;
        this.AccountBalance = AccountBalance;
        this.AccountBalanceUpdatedOn = AccountBalanceUpdatedOn;
        this.MeterNo = MeterNo;
        this.LocalId = LocalId;
        this.PreviousAccountBalance = PreviousAccountBalance;
        this.BluetoothProtocol = BluetoothProtocol;
        this.IsMeterInfoCalled = IsMeterInfoCalled;
        this.MeterStatus = MeterStatus;
        this.DetailsFetchedOn = DetailsFetchedOn;
        this.MeterCurrency = MeterCurrency;
        this.WanStatus = WanStatus;
    }

    /**
     * Every field starts at 0, false or null, including LocalId.
     */
    public InstallerConsumerInfoTable() {
    }
}
