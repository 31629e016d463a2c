/*
 * Groups the app's fixed code sets as nested enums, most of which pair each constant with a
 * numeric code for storage or transport. Coded enums build a static LinkedHashMap from code to
 * constant when the enum class initialises. Their valueOf(int) or valueOf(long) overload reads
 * that map and returns null for any code not declared. UserPermissionRequestCode instead scans its
 * constants and falls back to None. SyncStatus and Event replace toString with a readable
 * description, while plain enums expose only their name and declaration order.
 */
package com.ixrinia.liberty.online.common;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enums {

    public enum BuildFlavor {
        dev, demo, uat, production, mesvds, mestvs
    }

    /**
     * Readings are coded 0 to 2, so valueOf(1) returns Aux and valueOf(3) returns null.
     */
    public enum MeterReadingType {
        Main(0),
        Aux(1),
        Delta(2);

        /**
         * The map must be declared above the static block. Enum static fields initialise in
         * textual order after the constants exist, so the block finds a ready map. A repeated code
         * would leave the later constant in the map.
         */
        private static final Map<Integer, MeterReadingType> map = new LinkedHashMap<>();

        static {
            for (MeterReadingType type : MeterReadingType.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        MeterReadingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String). An int argument picks this map lookup,
         * while a string still resolves by constant name and throws IllegalArgumentException for
         * an unknown name.
         */
        public static MeterReadingType valueOf(int paymentType) {
            return map.get(paymentType);
        }
    }

    /**
     * Codes jump from 5 to 10, so valueOf(6) through valueOf(9) return null.
     */
    public enum PaymentMode {
        Cash(0),
        CreditCard(1),
        Nonpayment(2),
        OfflineEFT(3),
        DebtCard(4),
        DirectDebit(5),
        Cheque(10),
        Token(11);

        /**
         * Keys are Long to match the long codes. A call such as valueOf(3) with an int widens to
         * long, boxes to Long and still finds OfflineEFT.
         */
        private static final Map<Long, PaymentMode> map = new LinkedHashMap<>();

        static {
            for (PaymentMode type : PaymentMode.values()) {
                map.put(type.value, type);
            }
        }

        private long value;

        PaymentMode(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public static PaymentMode valueOf(long paymentType) {
            return map.get(paymentType);
        }
    }

    public enum AmountType {
        VendUtrn,
        MeterBalance,
        MaxCreditLimit,
        DebtDeduction,
        FreeVendAmount,
        Default;
    }
    /**
     * Codes run 0 to 5 in declaration order; any lookup outside that range gives null.
     */
    public enum TokenSource {
        Reissue(0),
        SMS(1),
        Copy(2),
        Scan(3),
        PushNotification(4),
        Online(5);

        private static final Map<Integer,TokenSource> map = new LinkedHashMap<>();
        static {
            for (TokenSource type : TokenSource.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        TokenSource(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static TokenSource valueOf(int paymentType) { return map.get(paymentType);    }
    }

    /**
     * Partially_Accepted takes code 4 after Clear(3), so valueOf(4) returns it and valueOf(5)
     * returns null.
     */
    public enum TokenTransactionStatus {
        Pending(0),
        Accepted(1),
        Rejected(2),
        Clear(3),
        Partially_Accepted(4);

        private static final Map<Integer,TokenTransactionStatus> map = new LinkedHashMap<>();
        static {
            for (TokenTransactionStatus type : TokenTransactionStatus.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        TokenTransactionStatus(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static TokenTransactionStatus valueOf(int paymentType) { return map.get(paymentType);    }
    }

    /**
     * Codes start at 1, so valueOf(0) returns null rather than a default gateway.
     */
    public enum PaymentGatewayType {
        PayU(1),
        BillDesk(2),
        ATOM(3);

        private static final Map<Integer,PaymentGatewayType> map = new LinkedHashMap<>();
        static {
            for (PaymentGatewayType type : PaymentGatewayType.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        PaymentGatewayType(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static PaymentGatewayType valueOf(int paymentType) { return map.get(paymentType);    }
    }


    /**
     * Carries no code, so only name() or ordinal() identify a constant, and reordering the
     * constants changes their ordinals.
     */
    public enum AppVersionStatus {
        UnknownOrInvalidVersion,
        ObsoleteVersion,
        NewerVersionAvailable,
        AppVersionLatest
    }

    public enum ConsumerHistoryTab {
        IssuedTokenHistory,
        TokenTransferHistory,
        BuyTokenHistory
    }

    public enum ProtocolType {
        DLMS,
        SMAP
    }

    /**
     * Pairs each Android permission request code with a constant; unlike the map-based enums, its
     * lookup never returns null.
     */
    public enum UserPermissionRequestCode {
        LocationRequest(101),
        None(0);

        private final int userPermissionRequestCode;

        UserPermissionRequestCode(int code) {
            userPermissionRequestCode = code;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals
         * value. For example, 101 gives LocationRequest and 0 matches None itself. Any other
         * number falls through the loop to None.
         */
        public static UserPermissionRequestCode getFromValue(int value){
                for(UserPermissionRequestCode permissionRequestCode : UserPermissionRequestCode.values()){
                    if(permissionRequestCode.getRequestCode() == value){
                        return permissionRequestCode;
                    }
                }
                return None;
        }

        /**
         * Package-private, so only code in this package reads the raw request code.
         */
        int getRequestCode(){
            return userPermissionRequestCode;
        }

    }



    public enum IHDReadingStatus {
        Success,
        Failure,
        PartiallyRead

    }
    /**
     * Codes run 1 to 11 in declaration order, so valueOf(0) and anything above 11 return null.
     */
    public enum CurrentTask {
        GetABC(1),
        GetAccountBalance(2),
        ConnectDevice(3),
        Offline(4),
        Online(5),
        Reissue(6),
        AppLaunch(7),
        RetryToken(8),
        Home(9),
        Alerts(10),
        PushNotification(11);

        private static final Map<Integer,CurrentTask> map = new LinkedHashMap<>();
        static {
            for (CurrentTask type : CurrentTask.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        CurrentTask(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static CurrentTask valueOf(int paymentType) { return map.get(paymentType);    }
    }


    /**
     * Has no numeric code; callers can rely only on the constant name or its ordinal.
     */
    public enum FreedomTaskType {
        GetABC,
        GetAccountBalance,
        ConnectDevice,
        Offline,
        Online,
        Reissue,
        AppLaunch,
        RetryToken,
        Default,
        Other
    }

    public enum IHDFragmentType {
        AccountInfo,
        GeneralInfo,
        SwitchInfo,
        AlertInfo,
        MeterGeneratedUTRNInfo,
        UTRNHistoryInfo,
        HANInfo;
    }

    public enum InstallationStatus {
        Success,
        Failure
    }
    public enum InstallerConsumerSearchBy {
        MeterNo,
        ServicePointNumber,
        MeterNoAndServicePointNo,
        MeterNoAndSupplyType;
    }
    /**
     * Unknown is a declared constant with code 3, but valueOf does not fall back to it: an
     * unmapped code such as 0 returns null.
     */
    public enum CommunicationType {
        Bluetooth(1),
        BLE(2),
        Unknown(3);

        private static final Map<Integer,CommunicationType> map = new LinkedHashMap<>();
        static {
            for (CommunicationType type : CommunicationType.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        CommunicationType(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static CommunicationType valueOf(int paymentType) { return map.get(paymentType);    }

    }

    public enum ResultState {
        TOKEN_SUCCESSFUL, TOKEN_NOT_SUCCESSFUL, TIME_OUT, COMMS_FAIL, WAIT, NO_RESULT, ACCEPTED, REJECTED
    }
    public enum TokenParseStatus {
        DuplicateToken,
        InvalidFormat,
        Success,
        Failure,
        MarkDeleted
    }

    public enum CommunicationErrorCodes {
        MeterNotResponding,
        InvalidUTRN,
        InvalidCommand,
        InvalidProtocol,
        InternalError,
        BLEDisconnected;
    }
    /**
     * NO_RESULT owns code 0, so a zero code decodes to it, while codes above 2 return null.
     */
    public enum DgSupport {
        NO_RESULT(0),
        SUPPORTED(1),
        NOT_SUPPORTED(2);

        private static final Map<Integer,DgSupport> map = new LinkedHashMap<>();
        static {
            for (DgSupport type : DgSupport.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        DgSupport(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static DgSupport valueOf(int paymentType) { return map.get(paymentType);    }
    }
    /**
     * Long-coded like PaymentMode: valueOf(2) returns RegisteredConsumer and valueOf(5) returns
     * null.
     */
    public enum AppUserType {
        Unknown(0),
        OfflineConsumer(1),
        RegisteredConsumer(2),
        Installer(3),
        SecondaryConsumer(4);
        private static final Map<Long,AppUserType> map = new LinkedHashMap<>();
        static {
            for (AppUserType type : AppUserType.values()) {
                map.put(type.value, type);
            }
        }
        private long value;

        AppUserType(long value) {
            this.value = value;
        }

        public long getValue()  { return value;    }

        public static AppUserType valueOf(long paymentType) { return map.get(paymentType);    }

    }

    /**
     * Codes run 0 to 4 in declaration order, so valueOf(3) returns MeterReset.
     */
    public enum InstallerSecondaryTask {
        SearchMeter(0),
        RetainRefund(1),
        SupplyControl(2),
        MeterReset(3),
        FTAManagement(4);
        private static final Map<Integer,InstallerSecondaryTask> map = new LinkedHashMap<>();
        static {
            for (InstallerSecondaryTask type : InstallerSecondaryTask.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        InstallerSecondaryTask(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static InstallerSecondaryTask valueOf(int paymentType) { return map.get(paymentType);    }

    }

    /**
     * Only codes 0 and 1 map; any other code returns null.
     */
    public enum SendTokenMode {
        Single(0),
        Multiple(1);

        private static final Map<Integer,SendTokenMode> map = new LinkedHashMap<>();
        static {
            for (SendTokenMode type : SendTokenMode.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        SendTokenMode(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        public static SendTokenMode valueOf(int paymentType) { return map.get(paymentType);    }
    }
    /**
     * Holds a single language, so valueOf(0) returns English and every other code returns null.
     * The constant keeps the tag "en" beside its numeric code.
     */
    public enum AppSupportedLanguages {
        English(0, "en");


        private static final Map<Integer, AppSupportedLanguages> map = new LinkedHashMap<>();

        static {
            for (AppSupportedLanguages language : AppSupportedLanguages.values()) {
                map.put(language.value, language);
            }
        }

        private int value;
        private String languageCode;

        AppSupportedLanguages(int value, String languageCode) {
            this.value = value;
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public int getValue() {
            return value;
        }

        public static AppSupportedLanguages valueOf(int languageType) {
            return map.get(languageType);
        }
    }

    /**
     * Each status carries both a numeric code and a readable description.
     */
    public enum SyncStatus {
        NotSync(0, "Not yet sync with system"),
        Sync(1, "Synced with system");

        private static final Map<Integer,SyncStatus> map = new LinkedHashMap<>();
        static {
            for (SyncStatus type : SyncStatus.values()) {
                map.put(type.value, type);
            }
        }
        private int value;
        private String description;

        SyncStatus(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue()  { return value;    }
        /**
         * toString returns the description, so concatenation or logging shows e.g. "Synced with
         * system"; use name() to get the constant name.
         */
        @NonNull
        @Override
        public String toString(){
            return description;
        }

        public static SyncStatus valueOf(int paymentType) { return map.get(paymentType);    }
    }
    /**
     * Each event has a numeric code and a display text, with lookups in both directions.
     */
    public enum Event {

        Balance_Nil(0, "Nil balance"),
        Balance_Emergency(1, "Emergency balance"),
        Balance_Low(2, "Low balance"),
        Over_load_on_any_phase(3, "Over load "),
        Over_Current_on_any_phase(4, "Over current "),
        High_Load_on_any_phase(5, "High load "),
        High_Current_on_any_phase(6, "High current "),
        Earth_Load_on_any_phase(7, "Earth load "),
        Current_Reverse_on_any_phase(8, "Current reverse "),
        Neutral_Disturb_on_any_phase(9, "Neutral disturb"),
        High_Voltage__on_any_phase(10, "Over voltage "),
        Low_Voltage_on_any_phase(11, "Low voltage "),
        Voltage_Missing(12, "Voltage missing"),
        Invalid_Voltage(13, "Invalid voltage"),
        Low_Power_Factor(14, "Low power factor"),
        Cover_Open(15, "Cover open"),
        Switch_Weld(16, "Switch weld"),
        Switch_Fail(17, "Switch fail"),
        Magnet_Interference(18, "Magnet interference"),
        Abnormal_Event(19, "Abnormal event"),
        ARM(20, "ARM"),
        Reconnect(21, "Reconnect"),
        Auxiliary_Over_Load_on_any_phase(22, "DG over load  "),
        Auxiliary_High_Load(23, "DG high load"),
        Auxiliary_Supply_On(24, "DG Supply On"),
        Days_Left(25, "Less number of Days Left "),
        Reserved(26, "Reserved");
        private static final Map<Integer, Event> map = new LinkedHashMap<>();
        /**
         * A second index keyed by description. All descriptions are distinct, so no entry
         * overwrites another.
         */
        private static final Map<String, Event> descriptionMap = new LinkedHashMap<>();
        static {
            for (Event type : Event.values()) {
                map.put(type.value, type);
                descriptionMap.put(type.description, type);
            }
        }
        private int value;
        private String description;

        Event(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * Needs an exact match, trailing spaces included. fromDescription("Over load ") returns
         * Over_load_on_any_phase, while "Over load" returns null. Passing an Event's own
         * toString() maps back to that Event.
         */
        public static Event fromDescription(String description) {
            return descriptionMap.get(description);
        }

        public int getValue()  { return value;    }
        /**
         * Returns the display text rather than the constant name, e.g. "DG Supply On" for
         * Auxiliary_Supply_On.
         */
        @NonNull
        @Override
        public String toString(){
            return description;
        }

        public static Event valueOf(int paymentType) { return map.get(paymentType);    }
    }

    /**
     * Menu entries are tied to numeric codes that are neither contiguous nor ordered, e.g. 901,
     * 707, 404 and 1004.
     */
    public enum AppMenu {

        ConnectDevice(901),
        OfflineRecharge(902),
        VendingOnMobileApp(707),
        AppPaymentHistory(903),
        AppNotifications(904),
        ReissueVendTokenConsumerApp(711),
        ReissueVendTokenInstallerApp(712),
        ABCCodeMobileAppTransaction(734),
        MeterRechargeHistory(909),
        AppIHDConnect(905),
        AppBackgroundIHDService(906),
        MeterInstallationOnMobileApp(404),
        ViewInstallationJobsOnMobileApp(405),
        AppManageAccount(907),
        AddConsumerSlaveUser(117),
        ViewConsumerSlaves(118),
        DeleteConsumerSlaveUser(119),
        AppDeveloperMenu(908),
        MeterReplacementOnMobileApp(406),
        MeterRemovalSettlement(736),
        AppShareLogsOnMail(910),
        SupplyControlCodeTransaction(725),
        SupplyControlTransactionHistory(730),
        RetainCreditTransactionHistory(729),
        ProcessRefund(1004),
        RefundCodeTransactionHistory(727),
        MeterResetTransaction(743),
        MeterResetTransactionHistory(742),
        FTAManagement(911),
        ReduceLoadLimit(912);
        private static final Map<Integer, AppMenu> map = new LinkedHashMap<>();
        static {
            for (AppMenu type : AppMenu.values()) {
                map.put(type.value, type);
            }
        }
        private int value;

        AppMenu(int value) {
            this.value = value;
        }

        public int getValue()  { return value;    }

        /**
         * valueOf(1004) returns ProcessRefund; any code not listed, such as 900, returns null.
         */
        public static AppMenu valueOf(int paymentType) { return map.get(paymentType);    }
    }

}
