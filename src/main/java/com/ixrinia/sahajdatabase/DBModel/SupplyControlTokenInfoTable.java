package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "SUPPLY_CONTROL_TOKEN_INFO_TABLE")
public class SupplyControlTokenInfoTable {

    @Property(nameInDb = "APP_REGISTRATION_ID")
    private long AppRegistrationId;
    @Property(nameInDb = "LOCAL_ID")
    private Long LocalId;
    @Property(nameInDb = "JOB_ID")
    private Long JobId;
    @Property(nameInDb = "TRANSACTION_ID")
    private Long TransactionId;
    @Property(nameInDb = "SERVICE_POINT_NO")
    private String ServicePointNo;
    @Property(nameInDb = "METER_NO")
    private String MeterNo;
    @Property(nameInDb = "SUPPLY_TYPE")
    private int SupplyType;
    @Property(nameInDb = "METER_VARIANT_ID")
    private int MeterVariantId;
    @Property(nameInDb = "CONNECTION_MODE")
    private int ConnectionMode;
    @Id(autoincrement = false)
    private String Token;
    @Property(nameInDb = "OPERATION_TYPE")
    private int OperationType;
    @Property(nameInDb = "MODE")
    private int Mode;
    @Property(nameInDb = "ISSUE_DATE")
    private Date IssueDate;
    @Property(nameInDb = "REMARK")
    private String Remark;
    @Property(nameInDb = "TRANSACTION_STATUS")
    private int TransactionStatus;
    @Property(nameInDb = "TOKEN_REJECT_CODE")
    private int TokenRejectCode;
    @Property(nameInDb = "IS_SYNCED_TO_SERVER")
    private boolean IsSyncedToServer;
    @Property(nameInDb = "SYNCED_ON")
    private Date SyncedOn;
    @Property(nameInDb = "LAST_UPDATED_ON")
    private Date LastUpdatedOn;
    @Property(nameInDb = "SENT_TO_METER_DATE")
    private Date SentToMeterDate;

    @Generated(hash = 201736966)
    public SupplyControlTokenInfoTable(long AppRegistrationId, Long LocalId,
            Long JobId, Long TransactionId, String ServicePointNo,
            String MeterNo, int SupplyType, int MeterVariantId,
            int ConnectionMode, String Token, int OperationType, int Mode,
            Date IssueDate, String Remark, int TransactionStatus,
            int TokenRejectCode, boolean IsSyncedToServer, Date SyncedOn,
            Date LastUpdatedOn, Date SentToMeterDate) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.ConnectionMode = ConnectionMode;
        this.Token = Token;
        this.OperationType = OperationType;
        this.Mode = Mode;
        this.IssueDate = IssueDate;
        this.Remark = Remark;
        this.TransactionStatus = TransactionStatus;
        this.TokenRejectCode = TokenRejectCode;
        this.IsSyncedToServer = IsSyncedToServer;
        this.SyncedOn = SyncedOn;
        this.LastUpdatedOn = LastUpdatedOn;
        this.SentToMeterDate = SentToMeterDate;
    }

    @Generated(hash = 1342466874)
    public SupplyControlTokenInfoTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public int getConnectionMode() {
        return this.ConnectionMode;
    }

    public void setConnectionMode(int ConnectionMode) {
        this.ConnectionMode = ConnectionMode;
    }

    @NotNull
    public String getToken() {
        return this.Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public Date getIssueDate() {
        return this.IssueDate;
    }

    public void setIssueDate(Date IssueDate) {
        this.IssueDate = IssueDate;
    }

    public Long getJobId() {
        return this.JobId;
    }

    public void setJobId(Long JobId) {
        this.JobId = JobId;
    }

    public Long getTransactionId() {
        return this.TransactionId;
    }

    public void setTransactionId(Long TransactionId) {
        this.TransactionId = TransactionId;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public int getMeterVariantId() {
        return this.MeterVariantId;
    }

    public void setMeterVariantId(int MeterVariantId) {
        this.MeterVariantId = MeterVariantId;
    }

    public int getMode() {
        return this.Mode;
    }

    public void setMode(int Mode) {
        this.Mode = Mode;
    }

    public int getOperationType() {
        return this.OperationType;
    }

    public void setOperationType(int OperationType) {
        this.OperationType = OperationType;
    }

    public String getRemark() {
        return this.Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public int getTransactionStatus() {
        return this.TransactionStatus;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public int getTokenRejectCode() {
        return this.TokenRejectCode;
    }

    public void setTokenRejectCode(int TokenRejectCode) {
        this.TokenRejectCode = TokenRejectCode;
    }

    public boolean getIsSyncedToServer() {
        return this.IsSyncedToServer;
    }

    public void setIsSyncedToServer(boolean IsSyncedToServer) {
        this.IsSyncedToServer = IsSyncedToServer;
    }

    public Date getSyncedOn() {
        return this.SyncedOn;
    }

    public void setSyncedOn(Date SyncedOn) {
        this.SyncedOn = SyncedOn;
    }

    public Date getLastUpdatedOn() {
        return this.LastUpdatedOn;
    }

    public void setLastUpdatedOn(Date LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public Date getSentToMeterDate() {
        return this.SentToMeterDate;
    }

    public void setSentToMeterDate(Date SentToMeterDate) {
        this.SentToMeterDate = SentToMeterDate;
    }
}
