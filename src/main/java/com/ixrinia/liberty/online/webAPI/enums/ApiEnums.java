/*
 * Holds the fixed code sets exchanged with a web API as JSON, each as a nested enum. Every
 * constant that carries Gson's @SerializedName is written as, and read back from, the number given
 * there as a string. Many enums also keep that number in a field, expose it through getValue, and
 * build a private static map from number to constant once, during class initialization, so
 * valueOf(number) can turn a raw code back into a constant. That lookup gives null for any code
 * the enum does not list, so callers must check the result. Some enums keep no number beyond the
 * annotation, and three override toString to return a readable description instead of the constant
 * name.
 */
package com.ixrinia.liberty.online.webAPI.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves only as a namespace: it has no fields or methods of its own, and nested enums are
 * implicitly static, so each is used as ApiEnums.Name without any ApiEnums instance.
 */
public class ApiEnums {

    /**
     * Gson maps this enum only through the annotation strings: Credit is written as "0", and a
     * JSON "1" reads as Prepayment; under Gson's default enum handling, a string that matches no
     * annotation reads as null rather than failing.
     */
    public enum AccountingMode
    {
        @SerializedName("0")
        Credit(0),
        @SerializedName("1")
        Prepayment(1);

        /**
         * The number passed in is dropped rather than stored, so this enum has no getValue and no
         * numeric lookup. The annotation text is the only place the code lives, though ordinal()
         * matches it here (Credit 0, Prepayment 1).
         */
        @SuppressWarnings("unused")
        AccountingMode(long value) {
        }
    }

    public enum BluetoothProtocol
    {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Pact_Liberty150(1),
        @SerializedName("2")
        DLMS(2),
        @SerializedName("3")
        SMAP(3);

        /**
         * Code returned by getValue and used as this constant's key in map; set once by the
         * constructor.
         */
        private int value;
        /**
         * Declared after the constants, so it is created only once all of them are built. A
         * constructor could not add itself here, because an enum's static fields are still null
         * while its constants are being constructed.
         */
        private static final Map<Integer, BluetoothProtocol> map = new LinkedHashMap<Integer, BluetoothProtocol>();

        static {
            // Runs once during class initialization, after map is assigned, filling it from
            // values() in declaration order. The JVM completes class initialization before any
            // thread can use the class, so every later read sees the full map.
            for (BluetoothProtocol status : BluetoothProtocol.values()) {
                // The codes in this enum are all distinct. If two constants shared a code, the
                // later put would replace the earlier one, and valueOf could never return the
                // first.
                map.put(status.value, status);
            }
        }

        BluetoothProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the compiler-made valueOf(String), which looks up by constant name; this one
         * looks up by code. For example, valueOf(2) gives DLMS, and valueOf(4) gives null because
         * no constant has code 4.
         */
        public static BluetoothProtocol valueOf(int value) {
            return map.get(value);
        }


    }

    /**
     * Same code-to-constant pattern as BluetoothProtocol: valueOf(0) gives Permanent, valueOf(1)
     * gives Temporary, and any other code gives null.
     */
    public enum ConnectionMode
    {
        @SerializedName("0")
        Permanent(0),
        @SerializedName("1")
        Temporary(1);

        private int value;
        private static final Map<Integer, ConnectionMode> map = new LinkedHashMap<Integer, ConnectionMode>();

        static {
            for (ConnectionMode status : ConnectionMode.values()) {
                map.put(status.value, status);
            }
        }

        ConnectionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConnectionMode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes run 0 to 5 in declaration order, so ordinal() and getValue agree here. The lookup
     * still goes through map and would keep working if constants were reordered.
     */
    public enum ConnectionStatus
    {
        @SerializedName("0")
        Active(0),
        @SerializedName("1")
        InActive(1),
        @SerializedName("2")
        RegistrationLost(2),
        @SerializedName("3")
        PremiseVacate(3),
        @SerializedName("4")
        Decommissioned(4),
        @SerializedName("5")
        TempConnectionExpired(5);

        private int value;
        private static final Map<Integer, ConnectionStatus> map = new LinkedHashMap<Integer, ConnectionStatus>();

        static {
            for (ConnectionStatus status : ConnectionStatus.values()) {
                map.put(status.value, status);
            }
        }

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unlisted code such as 6 or -1 returns null rather than throwing.
         * Enum.valueOf(String), by contrast, throws IllegalArgumentException for an unknown name.
         */
        public static ConnectionStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes start at 1, so ordinal() is one less than getValue for each constant (Pending has
     * ordinal 0 and code 1), and valueOf(0) returns null.
     */
    public enum ConsumerSlaveStatus
    {
        @SerializedName("1")
        Pending(1),
        @SerializedName("2")
        Success(2),
        @SerializedName("3")
        Cancelled(3);

        private int value;
        private static final Map<Integer, ConsumerSlaveStatus> map = new LinkedHashMap<Integer, ConsumerSlaveStatus>();

        static {
            for (ConsumerSlaveStatus status : ConsumerSlaveStatus.values()) {
                map.put(status.value, status);
            }
        }

        ConsumerSlaveStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConsumerSlaveStatus valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * Code 0 is a real constant here, NotApplicable, so a lookup of 0 finds a value; only codes
     * outside 0 to 3 give null.
     */
    public enum CurrencyMode
    {
        @SerializedName("0")
        NotApplicable(0),
        @SerializedName("1")
        LowerCurrency(1),
        @SerializedName("2")
        HigherCurrency(2),
        @SerializedName("3")
        SupplierDefault(3);


        private int value;
        private static final Map<Integer, CurrencyMode> map = new LinkedHashMap<Integer, CurrencyMode>();

        static {
            for (CurrencyMode status : CurrencyMode.values()) {
                map.put(status.value, status);
            }
        }

        CurrencyMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CurrencyMode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Has no numeric field, so the annotation string is the only link to a code. The strings
     * follow declaration order, from Not_Applicable at "0" and ordinal 0 to DaysLeft_Above_Limit
     * at "5" and ordinal 5. Reordering the constants would keep the JSON form correct but change
     * ordinal().
     */
    public enum DaysLeftIndicator
    {
        @SerializedName("0")
        Not_Applicable,
        @SerializedName("1")
        No_Data,
        @SerializedName("2")
        No_Money,
        @SerializedName("3")
        Less_Than_One_Day_Left,
        @SerializedName("4")
        Limited_Days_Left,
        @SerializedName("5")
        DaysLeft_Above_Limit
    }

    /**
     * The code is a boxed Integer here, and PartialUpdated uses -1. As a result, ordinal() is one
     * more than the code for each constant; for example, Linked has ordinal 2 and code 1.
     */
    public enum DeviceStatus
    {
        @SerializedName("-1")
        PartialUpdated(-1),
        @SerializedName("0")
        Free(0),
        @SerializedName("1")
        Linked(1),
        @SerializedName("2")
        Decommissioned(2),
        @SerializedName("3")
        Expired(3),
        @SerializedName("4")
        Linked_Not_Initialized(4);

        /**
         * Boxed, but each constant passes a literal, so the value is never null and unboxing it
         * cannot throw.
         */
        private Integer value;
        private static final Map<Integer, DeviceStatus> map = new LinkedHashMap<Integer, DeviceStatus>();

        static {
            for (DeviceStatus status : DeviceStatus.values()) {
                map.put(status.value, status);
            }
        }

        DeviceStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * An int argument is autoboxed to match the Integer keys. A null argument returns null,
         * because LinkedHashMap accepts a null key and none is stored.
         */
        public static DeviceStatus valueOf(Integer value) {
            return map.get(value);
        }

    }

    public enum InstallationJobReason
    {
        @SerializedName("0")
        Fresh_Installation(0),
        @SerializedName("1")
        Error_Retry(1),
        @SerializedName("2")
        WanResume_AutoRetry(2);

        /**
         * The code is not stored; only the annotation ties WanResume_AutoRetry to "2".
         */
        @SuppressWarnings("unused")
        InstallationJobReason(long value) {
        }
    }

    /**
     * Carries both a code and a display text. The codes do not follow ordinal order: Success is
     * -1, Pending is 0 and Draft is 100, so neither ordinal() nor position can stand in for the
     * code.
     */
    public enum JobWorkflowStatus
    {
        @SerializedName("-1")
        Success (-1, "Success"),
        @SerializedName("0")
        Pending(0, "Pending"),
        @SerializedName("1")
        InProcess(1, "In process"),
        @SerializedName("2")
        Erroneous(2, "Erroroneous"),
        @SerializedName("3")
        Submitted(3, "Submitted"),
        @SerializedName("4")
        Cancelled(4, "Cancelled"),
        @SerializedName("5")
        ManualFinished(5, "Manually finished"),
        @SerializedName("100")
        Draft(100, "Draft");

        /**
         * A long rather than an int, so the map keys below are Long.
         */
        private long value;
        private String description;
        /**
         * Keyed by Long because value is a long. A boxed Integer never equals a Long, so lookups
         * must use the long type to find anything.
         */
        private static final Map<Long, JobWorkflowStatus> map = new LinkedHashMap<Long, JobWorkflowStatus>();

        static {
            for (JobWorkflowStatus status : JobWorkflowStatus.values()) {
                map.put(status.value, status);
            }
        }

        JobWorkflowStatus(long value, String description) {
            this.value = value;
            this.description = description;
        }

        public long getValue() {
            return value;
        }

        /**
         * Returns the description, so string concatenation, logging and any view that shows the
         * enum through toString display "In process" rather than InProcess. name() still returns
         * the constant name, and Gson still writes the annotation string, not this text.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * The long parameter is boxed to Long, matching the map keys. An int argument widens to
         * long first, so valueOf(100) finds Draft and valueOf(-1) finds Success.
         */
        public static JobWorkflowStatus valueOf(long value) {
            return map.get(value);
        }

    }

    /**
     * Codes 1 to 4 with no 0, so valueOf(0) returns null. The code is not the generation number in
     * the names: Gen2Meter is 3 and Gen3Meter is 4.
     */
    public enum MeterProtocol
    {
        @SerializedName("1")
        Gen1Meter(1),
        @SerializedName("2")
        Smets(2),
        @SerializedName("3")
        Gen2Meter(3),
        @SerializedName("4")
        Gen3Meter(4);

        private int value;
        private static final Map<Integer, MeterProtocol> map = new LinkedHashMap<Integer, MeterProtocol>();

        static {
            for (MeterProtocol status : MeterProtocol.values()) {
                map.put(status.value, status);
            }
        }

        MeterProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MeterProtocol valueOf(int value) {
            return map.get(value);
        }

    }

    public enum MeterRemovalReason
    {
        @SerializedName("0")
        Others(0),
        @SerializedName("1")
        ConnectionClose(1),
        @SerializedName("2")
        DefectiveMeter(2);

        /**
         * The number is not kept; JSON "0" to "2" map to the constants only through their
         * annotations.
         */
        @SuppressWarnings("unused")
        MeterRemovalReason(int value) {
        }

    }

    /**
     * Keeps a code and a display text, like JobWorkflowStatus. Draft is -1, so ordinal() is one
     * more than the code for each constant; for example, Finished has ordinal 8 and code 7.
     */
    public enum MeterRemovalState
    {
        @SerializedName("-1")
        Draft(-1, "Draft"),
        @SerializedName("0")
        Pending(0, "Pending"),
        @SerializedName("1")
        Decommissioned(1, "Decommissioned"),
        @SerializedName("2")
        DecommissionFailed(2, "Decommission failed"),
        @SerializedName("3")
        SettlementFailed(3, "Settlement failed"),
        @SerializedName("4")
        SettlementPaymentPending(4, "Settlement payment pending"),
        @SerializedName("5")
        SettlementComplete(5, "Settlement complete"),
        @SerializedName("6")
        SettlementPending(6, "Settlement pending"),
        @SerializedName("7")
        Finished(7, "Finished"),
        @SerializedName("8")
        Cancelled(8, "Cancelled");


        private int value;
        private String description;
        private static final Map<Integer, MeterRemovalState> map = new LinkedHashMap<Integer, MeterRemovalState>();

        static {
            for (MeterRemovalState status : MeterRemovalState.values()) {
                map.put(status.value, status);
            }
        }

        MeterRemovalState(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the spaced description, such as "Settlement payment pending" for
         * SettlementPaymentPending, while name() keeps the joined form.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * valueOf(-1) gives Draft, and valueOf(9) gives null because the highest code is 8, for
         * Cancelled.
         */
        public static MeterRemovalState valueOf(int value) {
            return map.get(value);
        }

    }

    public enum MobileAppType
    {
        @SerializedName("1")
        SumoAppType(1),
        @SerializedName("2")
        IxriniaSubMeteringApp(2);

        /**
         * The number is not stored, so the annotation is the only source of the codes "1" and "2".
         */
        @SuppressWarnings("unused")
        MobileAppType(int value) {
        }
    }

    /**
     * Keeps its code in a final field with a getter but builds no map, so there is no way here to
     * turn a code back into a constant.
     */
    public enum MobileAppVendJobState
    {
        @SerializedName("0")
        Rejected_InvalidRequest(0),
        @SerializedName("1")
        Rejected_UnknownTransaction(1),
        @SerializedName("2")
        Rejected_IncompleteTransactionExist(2),
        @SerializedName("3")
        Rejected_MeterReadingUnavailable(3),
        @SerializedName("4")
        Rejected_PaymentFailed(4),
        @SerializedName("5")
        Rejected_PaymentStatusUnknown(5),
        @SerializedName("6")
        RefundProcessed(6),
        @SerializedName("7")
        PaymentEnquiryInProcess(7),
        @SerializedName("8")
        DuplicateTransactionRequest(8),
        @SerializedName("9")
        TransactionTimeOut(9),
        @SerializedName("10")
        VendingInProcess(10),
        @SerializedName("11")
        TransactionIncomplete_VendingInProcess(11),
        @SerializedName("12")
        TransactionRequestFailed(12),
        /**
         * Success shares the code 13 with its annotation, like the constants before it.
         */
        @SerializedName("13") Success(13),
        PaymentRequestInitiated(100), VendRequestInitiated(101), PaymentCancelledByUser(102);

        /**
         * Final, unlike the value fields of most other enums here, but it is equally set only in
         * the constructor.
         */
        private final int value;

        MobileAppVendJobState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MobileOSType
    {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        Android(1),
        @SerializedName("2")
        IOS(2),
        @SerializedName("3")
        Windows(3);

        /**
         * The number is not stored; Unknown maps to JSON "0" only through its annotation.
         */
        @SuppressWarnings("unused")
        MobileOSType(int value) {
        }
    }

    /**
     * value = "0" is the same as the short annotation form used elsewhere. The codes equal the
     * ordinals 0 to 2, and the enum has no numeric field.
     */
    public enum Priority
    {
        @SerializedName(value = "0")
        Low,
        @SerializedName("1")
        High,
        @SerializedName("2")
        KeepAlive
    }

    /**
     * The display texts differ from the constant names: Vend shows as "Token" and
     * InstallationFinished_Prepay as "Initial Token". Matching on toString() output is therefore
     * not the same as matching on name().
     */
    public enum PushNotificationReasonType
    {
        @SerializedName("0")
        Default(0, "Notification"),
        @SerializedName("1")
        Vend(1, "Token"),
        @SerializedName("2")
        InstallationFinished_Prepay(2, "Initial Token"),
        @SerializedName("3")
        InstallationFinished(3, "Installation Finished"),
        @SerializedName("4")
        InstallationSMS(4, "Installation SMS");

        private int value;
        private String description;
        private static final Map<Integer, PushNotificationReasonType> map = new LinkedHashMap<Integer, PushNotificationReasonType>();

        static {
            for (PushNotificationReasonType status : PushNotificationReasonType.values()) {
                map.put(status.value, status);
            }
        }

        PushNotificationReasonType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * valueOf(4) gives InstallationSMS; a code outside 0 to 4 gives null.
         */
        public static PushNotificationReasonType valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * No numeric field: JSON "0" reads as Decrypt_Code and "1" as Settle_Account.
     */
    public enum RefundMoneyOperationType
    {
        @SerializedName("0")
        Decrypt_Code,
        @SerializedName("1")
        Settle_Account;
    }

    /**
     * The JSON codes start at -1, so each is one less than ordinal(): Web has ordinal 1 but is
     * written as "0". A code for this enum has to come from the annotation mapping, not from
     * ordinal().
     */
    public enum RequestSource
    {
        @SerializedName("-1")
        Internal,
        @SerializedName("0")
        Web,
        @SerializedName("1")
        BatchOperation,
        @SerializedName("2")
        Rnsp,
        @SerializedName("3")
        ConsumerMobileApp,
        @SerializedName("4")
        AutoWorkflows,
        @SerializedName("5")
        SupplierCRM,
        @SerializedName("6")
        PaymentGateway
    }

    /**
     * Stores its code with a getter but offers no lookup from a code back to a constant.
     */
    public enum ResolutionInfo
    {
        @SerializedName("0")
        Resolution_IndividualParamete(0),
        @SerializedName("1")
        Resolution_GroupParameters(1);

        private final int value;

        ResolutionInfo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes are sparse and clustered (0, 1, 44, 101, then 7001 to 7027, 8005 to 8015, 10012,
     * 11001 to 11627 and 15034 to 15617), so most integers have no constant. For example,
     * valueOf(7006) returns null, and any code not listed here must be handled as a null result.
     */
    public enum ReturnCodes
    {

        @SerializedName("0")
        Success(0),
        @SerializedName("1")
        UnKnown(1),
        @SerializedName("44")
        Database_NO_Data_Found(44),
        @SerializedName("101")
        Multiple_Records_Found(101),

        @SerializedName("7001")
        Authentication_Mobile_Otp_Mismatch(7001),
        @SerializedName("7002")
        Authentication_Mobile_Otp_Sent(7002),
        @SerializedName("7003")
        Authentication_Mobile_Otp_Already_Sent(7003),
        @SerializedName("7004")
        Authentication_Mobile_Otp_Already_Verified(7004),
        @SerializedName("7005")
        Authentication_Mobile_Otp_Expired(7005),
        @SerializedName("7007")
        Authentication_Mobile_Resend_Otp_Limit_Exceed(7007),
        @SerializedName("7010")
        Authentication_Invalid_Login_Password(7010),
        @SerializedName("7013")
        Authentication_User_Not_Authentic(7013),
        @SerializedName("7014")
        Authentication_User_Not_Authorized(7014),
        @SerializedName("7016")
        Authentication_User_AC_Expired(7016),
        @SerializedName("7027")
        Authentication_Failed(7027),

        @SerializedName("8005")
        MobileApp_Unknown_AppType_Or_Unsupported_OS_Version(8005),
        @SerializedName("8006")
        MobileApp_Optional_Upgrade_New_Version(8006),
        @SerializedName("8007")
        MobileApp_Version_Not_Supported(8007),
        @SerializedName("8008")
        MobileApp_Consumer_Not_Found(8008),
        @SerializedName("8015")
        MobileApp_Slave_No_Pending_Request(8015),

        @SerializedName("10012")
        Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing(10012),

        @SerializedName("11001")
        ERR_Invalid_Request(11001),
        @SerializedName("11007")
        ERR_Operation_Not_Allowed(11007),
        @SerializedName("11019")
        ERR_Another_Request_Already_In_Progress(11019),
        @SerializedName("11084")
        ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE(11084),
        @SerializedName("11101")
        ERR_Job_Already_Processed(11101),
        @SerializedName("11102")
        ERR_Job_Already_Cancelled(11102),
        @SerializedName("11103")
        ERR_Job_Cancelled(11103),
        @SerializedName("11601")
        ERR_Consumer_InActive(11601),
        @SerializedName("11604")
        ERR_Consumer_Decommissioned(11604),
        @SerializedName("11605")
        ERR_Consumer_TempConnection_Expired(11605),
        @SerializedName("11606")
        ERR_Consumer_No_Meter_Linked(11606),
        @SerializedName("11608")
        ERR_Consumer_Not_Found(11608),
        @SerializedName("11627")
        ERR_Consumer_Disabled(11627),

        @SerializedName("15034")
        TXN_Vend_Incomplete_Transaction_Found(15034),
        @SerializedName("15035")
        TXN_Vend_No_Incomplete_Transaction_Found(15035),
        @SerializedName("15039")
        TXN_Vend_Request_Expired(15039),
        @SerializedName("15040")
        TXN_Vend_Request_Already_In_Process(15040),
        @SerializedName("15041")
        TXN_Vend_Request_Completed_No_UtrnCode(15041),
        @SerializedName("15043")
        TXN_Vend_Incomplete_Request_In_Process(15043),
        @SerializedName("15052")
        TXN_Status_Unknown_In_MSE(15052),
        @SerializedName("15061")
        TXN_Invalid_TxnDate_NoPartition(15061),
        @SerializedName("15064")
        TXN_Utrn_Already_Successfully_Transferred(15064),
        @SerializedName("15065")
        TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started(15065),
        @SerializedName("15067")
        TXN_Transaction_Failed(15067),

        @SerializedName("15608")
        Payment_Enquiry_Required(15608),
        @SerializedName("15609")
        Payment_Enquiry_In_Progress(15609),
        @SerializedName("15610")
        Payment_Enquiry_Retry_In_Progress(15610),
        @SerializedName("15611")
        Payment_Refund_In_Progress(15611),
        @SerializedName("15612")
        Payment_Refund_Success(15612),
        @SerializedName("15613")
        Payment_Refund_Failed(15613),
        @SerializedName("15614")
        Payment_Refund_Failed_Due_To_No_Response(15614),
        @SerializedName("15617")
        Payment_Failed(15617);

        private int value;
        private static final Map<Integer, ReturnCodes> map = new LinkedHashMap<Integer, ReturnCodes>();

        static {
            for (ReturnCodes status : ReturnCodes.values()) {
                map.put(status.value, status);
            }
        }

        ReturnCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A single hash lookup, so its cost does not grow with the length of this list.
         */
        public static ReturnCodes valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Has a single constant, and the constructor drops its number, so 265 exists only as the
     * annotation string.
     */
    public enum SpecServiceType
    {
        @SerializedName("265")
        Spec_ModifyMobileAppInstallationJob(265);


        SpecServiceType(int value) {
        }
    }

    /**
     * Disconnect is 0 and Connect is 1. valueOf accepts only these two codes and returns null for
     * anything else, including values such as 2 that a caller might treat as true.
     */
    public enum SupplyControlMode
    {
        @SerializedName("0")
        Disconnect(0),
        @SerializedName("1")
        Connect(1);

        private int value;
        private static final Map<Integer, SupplyControlMode> map = new LinkedHashMap<Integer, SupplyControlMode>();

        static {
            for (SupplyControlMode status : SupplyControlMode.values()) {
                map.put(status.value, status);
            }
        }

        SupplyControlMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SupplyControlMode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Same two-code lookup as SupplyControlMode: valueOf(0) gives ConnectDisconnect, valueOf(1)
     * gives ForceConnect, and anything else gives null.
     */
    public enum SupplyControlOperationType
    {
        @SerializedName("0")
        ConnectDisconnect(0),
        @SerializedName("1")
        ForceConnect(1);

        private int value;
        private static final Map<Integer, SupplyControlOperationType> map = new LinkedHashMap<Integer, SupplyControlOperationType>();

        static {
            for (SupplyControlOperationType status : SupplyControlOperationType.values()) {
                map.put(status.value, status);
            }
        }

        SupplyControlOperationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SupplyControlOperationType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes 0 to 2 name single supplies. These differ from SupportedSupply, where electricity
     * alone is 1, so a SupplyType code must not be passed to SupportedSupply.valueOf.
     */
    public enum SupplyType
    {
        @SerializedName("0")
        Electricity(0),
        @SerializedName("1")
        Gas(1),
        @SerializedName("2")
        Heat(2);


        private int value;
        private static final Map<Integer, SupplyType> map = new LinkedHashMap<Integer, SupplyType>();

        static {
            for (SupplyType status : SupplyType.values()) {
                map.put(status.value, status);
            }
        }

        SupplyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SupplyType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Each combined code equals the sum of the single-supply codes Electricity_Only 1, Gas_Only 2
     * and Heat_Only 4. For example, Electricity_Heat is 1 + 4 = 5, and Electricity_Gas_Heat is 1 +
     * 2 + 4 = 7. The enum does no bit arithmetic itself, so a combination is found only by passing
     * the summed code to valueOf.
     */
    public enum SupportedSupply
    {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Electricity_Only(1),
        @SerializedName("2")
        Gas_Only(2),
        @SerializedName("3")
        Electricity_Gas(3),
        @SerializedName("4")
        Heat_Only(4),
        @SerializedName("5")
        Electricity_Heat(5),
        @SerializedName("6")
        Gas_Heat(6),
        @SerializedName("7")
        Electricity_Gas_Heat(7);

        private int value;
        private static final Map<Integer, SupportedSupply> map = new LinkedHashMap<Integer, SupportedSupply>();

        static {
            for (SupportedSupply status : SupportedSupply.values()) {
                map.put(status.value, status);
            }
        }

        SupportedSupply(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SupportedSupply valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * No numeric field; the annotation codes match ordinals, from NoDefinition at "0" to Published
     * at "3".
     */
    public enum TariffDefinitionStatus
    {
        @SerializedName("0")
        NoDefinition,
        @SerializedName("1")
        Draft,
        @SerializedName("2")
        Submitted,
        @SerializedName("3")
        Published
    }

    /**
     * Codes 0 to 13 follow declaration order. No_Utrn at 0 is a real constant, so valueOf(0)
     * returns it rather than null.
     */
    public enum TaskUtrnCodeType
    {
        @SerializedName("0")
        No_Utrn(0),
        @SerializedName("1")
        Vend_Utrn(1),
        @SerializedName("2")
        RetainCredit_Utrn(2),
        @SerializedName("3")
        SupplyControl_Utrn(3),
        @SerializedName("4")
        EngineeringControl_Utrn(4),
        @SerializedName("5")
        ResetTamper_Utrn(5),
        @SerializedName("6")
        ResetOverloadCounter_Utrn(6),
        @SerializedName("7")
        SwitchAutoDisconnect_Utrn(7),
        @SerializedName("8")
        LocalConfiguration_Utrn(8),
        @SerializedName("9")
        LocalConfigTimeSet_Utrn(9),
        @SerializedName("10")
        LocalConfigTestMode_Utrn(10),
        @SerializedName("11")
        LocalConfigTestSwitch_Utrn(11),
        @SerializedName("12")
        Decommissioning_Utrn(12),
        @SerializedName("13")
        Settlement_Utrn(13);

        private int value;
        private static final Map<Integer, TaskUtrnCodeType> map = new LinkedHashMap<Integer, TaskUtrnCodeType>();

        static {
            for (TaskUtrnCodeType status : TaskUtrnCodeType.values()) {
                map.put(status.value, status);
            }
        }

        TaskUtrnCodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TaskUtrnCodeType valueOf(int value) {
            return map.get(value);
        }

    }

    public enum PaymentGatewayInterfaceType
    {
        MobileSDK(0), MobileWebView(1);

        private int value;
        private static final Map<Integer, PaymentGatewayInterfaceType> map = new LinkedHashMap<Integer, PaymentGatewayInterfaceType>();

        static {
            for (PaymentGatewayInterfaceType status : PaymentGatewayInterfaceType.values()) {
                map.put(status.value, status);
            }
        }

        PaymentGatewayInterfaceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PaymentGatewayInterfaceType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes 0 to 15 follow declaration order. For example, valueOf(15) gives
     * Online_PaymentGateway, and valueOf(16) gives null.
     */
    public enum TransactionPaymentMode
    {
        @SerializedName("0")
        Cash(0),
        @SerializedName("1")
        Cheque(1),
        @SerializedName("2")
        Demand_Draft(2),
        @SerializedName("3")
        Debit_Card(3),
        @SerializedName("4")
        Credit_Card(4),
        @SerializedName("5")
        Statement(5),
        @SerializedName("6")
        NetBanking(6),
        @SerializedName("7")
        Wallet(7),
        @SerializedName("8")
        Offline_EFT(8),
        @SerializedName("9")
        Direct_Debit(9),
        @SerializedName("10")
        Token(10),
        @SerializedName("11")
        Credit_Account(11),
        @SerializedName("12")
        Nonpayment(12),
        @SerializedName("13")
        Transfer_Out(13),
        @SerializedName("14")
        Consumer_Account(14),
        @SerializedName("15")
        Online_PaymentGateway(15);


        private int value;
        private static final Map<Integer, TransactionPaymentMode> map = new LinkedHashMap<Integer, TransactionPaymentMode>();

        static {
            for (TransactionPaymentMode status : TransactionPaymentMode.values()) {
                map.put(status.value, status);
            }
        }

        TransactionPaymentMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TransactionPaymentMode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * No numeric field: Vend is "0" and Tariff is "1", equal to their ordinals.
     */
    public enum UtrnCodeType
    {
        @SerializedName("0")
        Vend,
        @SerializedName("1")
        Tariff
    }

    /**
     * Codes fall into separate ranges: -1, 1 to 37, 1000 to 1003 and 3001 to 3020. Code 0 has no
     * constant, so valueOf(0) returns null, as does any code between the ranges, such as 38 or
     * 2000.
     */
    public enum UtrnRejectionReason
    {
        @SerializedName("-1")
        Unknown(-1),
        @SerializedName("1")
        Authentication_Failure(1),
        @SerializedName("2")
        Duplicate_Non_Enggineering_Transaction(2),
        @SerializedName("3")
        Duplicate_Enggineering_Transaction(3),
        @SerializedName("4")
        Invalid_Parametric_Value(4),
        @SerializedName("5")
        Invalid_Tariff_Class(5),
        @SerializedName("6")
        Invalid_Tariff_Index(6),
        @SerializedName("7")
        Max_Credit_Limit_Exceeded(7),
        @SerializedName("8")
        Invalid_Transaction_Type(8),
        @SerializedName("9")
        Over_Debt(9),
        @SerializedName("10")
        Insufficient_Balance_For_Refund(10),
        @SerializedName("11")
        Transaction_Time_Seed_Is_Too_Old(11),
        @SerializedName("12")
        Transaction_Time_Seed_Is_Too_New(12),
        @SerializedName("13")
        Invalid_Supplier_Code(13),
        @SerializedName("14")
        Invalid_Meter_Mode(14),
        @SerializedName("15")
        Invalid_Change_Limits_And_Flags(15),
        @SerializedName("16")
        Invalid_Utility_Code(16),
        @SerializedName("17")
        Temporary_Disconnection(17),
        @SerializedName("18")
        Tariff_ID_Mismatch(18),
        @SerializedName("19")
        Insufficient_Tariff_Blocks(19),
        @SerializedName("20")
        Old_User(20),
        @SerializedName("21")
        Meter_is_Dormant(21),
        @SerializedName("22")
        Meter_Is_Already_In_Active_Connection(22),
        @SerializedName("23")
        Meter_Is_In_Bad_Time_State(23),
        @SerializedName("24")
        No_Table_In_Meter(24),
        @SerializedName("25")
        Wrong_Table_Switch(25),
        @SerializedName("26")
        Invalid_Initialize_Transaction(26),
        @SerializedName("27")
        Invalid_Switch_Connection(27),
        @SerializedName("28")
        Extension_Days_Mismatch(28),
        @SerializedName("29")
        Meter_Disconnected(29),
        @SerializedName("30")
        Invalid_Currency(30),
        @SerializedName("31")
        Remote_SOV_Relay_OPS_Crossed_Max_Limit(31),
        @SerializedName("32")
        Struct_Identifier_Mismatch(32),
        @SerializedName("33")
        Invalid_Clem_Name(33),
        @SerializedName("34")
        Invalid_Tariff_Active_TPR(34),
        @SerializedName("35")
        Amount_Less_Than_Min_Credit(35),
        @SerializedName("36")
        Remote_Conn_Disconnected_Wrong_Auth_Limit_Exceeded(36),
        @SerializedName("37")
        Invalid_SLAB_Reset(37),

        @SerializedName("1000")
        Invalid_UTRN(1000),
        @SerializedName("1001")
        Incomplete_Data_Entry(1001),
        @SerializedName("1002")
        Communication_Error(1002),
        @SerializedName("1003")
        Communication_Service_Error(1003),
        @SerializedName("3001")
        Transaction_Out_Of_Window(3001),
        @SerializedName("3002")
        Invalid_Data_In_Configuration(3002),
        @SerializedName("3003")
        Duplicate_OR_Already_Processed(3003),
        @SerializedName("3004")
        Too_Old_IssuerID(3004),
        @SerializedName("3005")
        Information_Missing_In_Configuration(3005),
        @SerializedName("3006")
        Price_Information_Inconsistent_With_ActiveTariff(3006),
        @SerializedName("3007")
        Information_Already_Exists_In_Delayed_Configuration(3007),
        @SerializedName("3008")
        Incompatible_Meter_Mode(3008),
        @SerializedName("3009")
        Resource_Busy(3009),
        @SerializedName("3010")
        Invalid_MeterTime(3010),
        @SerializedName("3011")
        Midnight_Billing_Reference_Not_Allowed(3011),
        @SerializedName("3012")
        Currency_Code_Not_Allowed(3012),
        @SerializedName("3013")
        Invalid_Transaction_Class(3013),
        @SerializedName("3014")
        Max_Vend_Limit_Exceeded(3014),
        @SerializedName("3015")
        Invalid_Operation(3015),
        @SerializedName("3016")
        Insufficient_Balance_To_Subtract(3016),
        @SerializedName("3017")
        Invalid_Activation_Time(3017),
        @SerializedName("3018")
        Switch_Operation_Time_Occurring_In_Past(3018),
        @SerializedName("3019")
        Disconnection_Not_Allowed(3019),
        @SerializedName("3020")
        UTRN_Entry_Denied(3020);

        /**
         * Set from the constructor; -1 for Unknown is a real code and has its own map entry.
         */
        private int value;
        private static final Map<Integer, UtrnRejectionReason> map = new LinkedHashMap<Integer, UtrnRejectionReason>();

        static {
            for (UtrnRejectionReason status : UtrnRejectionReason.values()) {
                map.put(status.value, status);
            }
        }

        UtrnRejectionReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static UtrnRejectionReason valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * No numeric field; the annotation codes 0 to 2 match the ordinals of Pending, Accepted and
     * Rejected.
     */
    public enum UtrnTransferStatus
    {
        @SerializedName("0")
        Pending,
        @SerializedName("1")
        Accepted,
        @SerializedName("2")
        Rejected
    }

    /**
     * Its codes match RequestSource from Web at 0 to ConsumerMobileApp at 3. The two are separate
     * types, though, so a constant of one cannot be used where the other is expected.
     */
    public enum VendSource
    {
        @SerializedName("0")
        Web,
        @SerializedName("1")
        BatchVend,
        @SerializedName("2")
        RnspVend,
        @SerializedName("3")
        ConsumerMobileApp
    }

    /**
     * No numeric field; the codes 0 to 4 match the ordinals, so Success_AutoRetry is "4".
     */
    public enum VendTransactionStatus
    {
        @SerializedName("0")
        Success,
        @SerializedName("1")
        PaymentConfirmationPending,
        @SerializedName("2")
        Success_PaymentConfirmed,
        @SerializedName("3")
        Cancelled,
        @SerializedName("4")
        Success_AutoRetry
    }

    /**
     * No numeric field; New_Vend is "0", Free_Vend_From_Credit "1" and Free_Vend "2".
     */
    public enum VendType
    {
        @SerializedName("0")
        New_Vend,
        @SerializedName("1")
        Free_Vend_From_Credit,
        @SerializedName("2")
        Free_Vend
    }

    /**
     * Holds its code as a boxed Integer, like DeviceStatus. Here the codes start at 0, so they
     * equal the ordinals.
     */
    public enum WanStatus
    {
        @SerializedName("0")
        OfflineMeter(0),
        @SerializedName("1")
        WanAvailable(1),
        @SerializedName("2")
        NoWan(2);

        private Integer value;
        private static final Map<Integer, WanStatus> map = new LinkedHashMap<Integer, WanStatus>();

        static {
            for (WanStatus status : WanStatus.values()) {
                map.put(status.value, status);
            }
        }

        WanStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Works like DeviceStatus.valueOf: valueOf(1) gives WanAvailable, and a null or unlisted
         * code gives null.
         */
        public static WanStatus valueOf(Integer value) {

            return map.get(value);
        }
    }

}
