/*
 * Groups the protocol's coded values as nested enums, most pairing each constant with a fixed
 * byte, short or int and offering a reverse lookup from that number back to the constant. Each
 * lookup enum fills a static LinkedHashMap once, in its static block, from values(), and its
 * valueOf overload returns whatever the map holds, so an unlisted number yields null rather than
 * an exception. SmapErrorCode instead uses its ordinal as its code, and TimeoutUserSelection has
 * no lookup but gives constants Gson names.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonEnum {

    /**
     * Each constant's byte is distinct, so the reverse map has one entry per constant; a duplicate
     * value would replace the earlier constant in the map and make it unreachable through valueOf.
     */
    public enum OriginatingDevice {
        ESIHES(((byte) 0x00)),
        ReservedForKeypad(((byte) 0x01)),
        IHD(((byte) 0x02)),
        LocalPort(((byte) 0x03)),
        Reserved(((byte) 0x04));

        private final byte byteValue;

        OriginatingDevice(byte _value) {
            this.byteValue = _value;
        }

        /**
         * Declared before the static block below so it already exists when that block fills it;
         * enum constants are built before other static fields, so a constructor cannot register
         * itself in this map.
         */
        private static final Map<Byte, OriginatingDevice> map = new LinkedHashMap<Byte, OriginatingDevice>();

        static {
            // Runs once at class initialisation, after every constant exists; the byte is boxed as
            // the key, so any later lookup with the same byte value finds this entry.
            for (OriginatingDevice val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        /**
         * Overloads the compiler-generated valueOf(String): a byte argument selects this map
         * lookup, which returns null for an unlisted byte such as 0x05, while a String argument
         * still matches constant names.
         */
        public static OriginatingDevice valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Codes run 0x00 to 0x04; valueOf for any other byte returns null, and switching on that null
     * result throws NullPointerException, so check it first.
     */
    public enum MeterAck {
        Success(((byte) 0x00)),
        Rejected(((byte) 0x01)),
        Reserved(((byte) 0x02)),
        CommandNotSupported(((byte) 0x03)),
        InvalidPayload(((byte) 0x04));

        private final byte byteValue;

        MeterAck(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, MeterAck> map = new LinkedHashMap<Byte, MeterAck>();

        static {
            for (MeterAck val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static MeterAck valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Only 0x00 and 0x01 are mapped; any other byte looks up as null.
     */
    public enum CommodityType {
        Electricity(((byte) 0x00)),
        Gas(((byte) 0x01));
        private final byte byteValue;

        CommodityType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, CommodityType> map = new LinkedHashMap<Byte, CommodityType>();

        static {
            for (CommodityType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static CommodityType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Codes sit in three blocks starting at 0x00, 0x20 and 0x40; all stay below 0x80, so each
     * stored byte is positive and equals its hex literal.
     */
    public enum MeterType {
        UnknownElectricityMeter(((byte) 0x00)),
        ElectricityMeter1Phase1Element(((byte) 0x01)),
        ElectricityMeter1Phase2Element(((byte) 0x02)),
        ElectricityMeter1Phase3Element(((byte) 0x03)),
        ElectricityMeter3Phase3Wire(((byte) 0x04)),
        ElectricityMeter3Phase4Wire(((byte) 0x05)),
        UnknownGasMeter(((byte) 0x20)),
        GasMeterU6(((byte) 0x21)),
        GasMeterE6(((byte) 0x22)),
        GasMeterG4(((byte) 0x23)),
        UnknownHeatMeter(((byte) 0x40)),
        HeatMeterEIU(((byte) 0x41));

        private final byte byteValue;

        MeterType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, MeterType> map = new LinkedHashMap<Byte, MeterType>();

        static {
            for (MeterType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static MeterType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Codes 0x00 to 0x04; other bytes look up as null.
     */
    public enum FavSessionStatus {
        Success(((byte) 0x00)),
        Unknown(((byte) 0x01)),
        NoSnapshot(((byte) 0x02)),
        AccessDenied(((byte) 0x03)),
        Reserved(((byte) 0x04));
        private final byte byteValue;

        FavSessionStatus(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, FavSessionStatus> map = new LinkedHashMap<Byte, FavSessionStatus>();

        static {
            for (FavSessionStatus val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static FavSessionStatus valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Codes 0x00 to 0x03; other bytes look up as null.
     */
    public enum FavSessionSectionType {
        DeviceInformation(((byte) 0x00)),
        CurrentSnapshot(((byte) 0x01)),
        HistoricalSnapshot(((byte) 0x02)),
        Reserved(((byte) 0x03));
        private final byte byteValue;

        FavSessionSectionType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, FavSessionSectionType> map = new LinkedHashMap<Byte, FavSessionSectionType>();

        static {
            for (FavSessionSectionType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static FavSessionSectionType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Values differ only in bits 4 and 5 (mask 0x30), and the map matches exact ints, so
     * valueOf(0x20) gives BatteryHealthy but valueOf(0x21) returns null; other bits must be
     * cleared before the lookup.
     */
    public enum BatteryStatus {
        BatteryLow(0x0),
        BatteryFail(0x10),
        BatteryHealthy(0x20),
        NA(0x30);

        private final int intValue;

        BatteryStatus(int _value) {
            this.intValue = _value;
        }

        private static final Map<Integer, BatteryStatus> map = new LinkedHashMap<Integer, BatteryStatus>();

        static {
            for (BatteryStatus val : values()) map.put(val.getValue(), val);
        }

        public int getValue() {
            return this.intValue;
        }

        public static BatteryStatus valueOf(int pType) {
            return map.get(pType);
        }
    }

    /**
     * Values differ only in bits 6 and 7 (mask 0xC0), so, as with BatteryStatus, any other set bit
     * makes the lookup return null.
     */
    public enum AccountStatus {
        BalanceLow(0x0),
        BalanceHigh(0x40),
        EmergencyCreditMode(0x80),
        NA(0xC0);

        private final int intValue;

        AccountStatus(int _value) {
            this.intValue = _value;
        }

        private static final Map<Integer, AccountStatus> map = new LinkedHashMap<Integer, AccountStatus>();

        static {
            for (AccountStatus val : values()) map.put(val.getValue(), val);
        }

        public int getValue() {
            return this.intValue;
        }

        /**
         * A signed byte such as (byte)0x80 widens to -128, which is not a key; masking with 0xFF
         * or 0xC0 first gives 128, which maps to EmergencyCreditMode.
         */
        public static AccountStatus valueOf(int pType) {
            return map.get(pType);
        }
    }

    /**
     * Pairs each code with display text; unlike most lookup enums here it has no getValue, and its
     * int map is keyed directly on the private field.
     */
    public enum ValveStatus {
        Ready(0x0,"Ready"),
        Open(0x1,"ON"),
        Close(0x2,"OFF"),
        Fault(0x3,"Faulty"),
        Leak(0x4,"Leaking");

        private final int intValue;
        private String description;

        ValveStatus(int _value, String _description) {
            this.intValue = _value;
            this.description = _description;
        }

        private static final Map<Integer, ValveStatus> map = new LinkedHashMap<Integer, ValveStatus>();
        /**
         * Keyed by the display texts, which are all distinct, so for example "OFF" maps to Close.
         */
        private static final Map<String, ValveStatus> descriptionMap = new LinkedHashMap<String, ValveStatus>();

        static {
            for (ValveStatus val : values()) map.put(val.intValue, val);
            for (ValveStatus val : values()) descriptionMap.put(val.description, val);
        }

        @Override
        public String toString() {
            return this.description;
        }

        /**
         * Returns null for any code outside 0x0 to 0x4, including negatives.
         */
        public static ValveStatus valueOf(int pType) {return map.get(pType);}

    }

    public enum UTRNType {
        Vend(((byte) 0x00)),
        SupplyControl(((byte) 0x02)),
        EngineeringService(((byte) 0x18)),
        RetainedCredit(((byte) 0x19)),
        VendAndOptionalTariffChange(((byte) 0x1A)),
        LocalConfigurationControl(((byte) 0x1B)),
        /**
         * The cast stores 0xFF as -1, so look it up with a byte such as (byte)0xFF, whose boxed
         * key matches Unknown; 0x01, 0x03 to 0x17 and 0x1C to 0xFE are unmapped and give null.
         */
        Unknown(((byte) 0xFF));
        private final byte byteValue;

        UTRNType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, UTRNType> map = new LinkedHashMap<Byte, UTRNType>();

        static {
            for (UTRNType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static UTRNType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Codes run without gaps from 0 to 19 in declaration order, so each code equals its ordinal;
     * lookup still goes through the map, so reordering constants keeps their codes.
     */
    public enum UTRNStatus {
        Accepted((byte) 0),
        AuthFailed((byte) 1),
        Duplicate((byte) 2),
        OuOfWindow((byte) 3),
        InvalidTransactionClass((byte) 4),
        InvalidTransactionType((byte) 5),
        AmountOverMaxCreditLimit((byte) 6),
        VendOverLimit((byte) 7),
        InvalidOperation((byte) 8),
        NotEnoughInAccountToSubtract((byte) 9),
        OverDebt((byte) 10),
        InvalidMeterMode((byte) 11),
        SwitchOperationInvalidActivationTime((byte) 12),
        SwitchOperationTimeOccurringInThePast((byte) 13),
        DisconnectionNotAllowed((byte) 14),
        UTRNEntryDenied((byte) 15),
        InvalidUTRN((byte) 16),
        InvalidSUA((byte) 17),
        InvalidSUAIssueTime((byte) 18),
        SUAExpired((byte) 19);

        private final byte byteValue;

        UTRNStatus(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, UTRNStatus> map = new LinkedHashMap<Byte, UTRNStatus>();

        static {
            for (UTRNStatus val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static UTRNStatus valueOf(byte pType) {
            return map.get(pType);
        }
    }

    public enum ThriftMessageType {
        Call(((short) 0x01)),
        Reply(((short) 0x02)),
        Exception(((short) 0x03)),
        Oneway(((short) 0x04));
        /**
         * Bit width (16) of the encoded value, taken from Short.SIZE.
         */
        public static final int SIZE = Short.SIZE;
        private final short shortValue;

        ThriftMessageType(short _value) {
            this.shortValue = _value;
        }

        private static final Map<Short, ThriftMessageType> map = new LinkedHashMap<Short, ThriftMessageType>();

        static {
            for (ThriftMessageType val : values()) map.put(val.shortValue, val);
        }

        /**
         * Widens the short to int; all four values are positive, so the result equals the literal,
         * for example 2 for Reply.
         */
        public int getValue() {
            return this.shortValue;
        }

        public static ThriftMessageType valueOf(short pType) {
            return map.get(pType);
        }
    }

    public enum TimeoutUserSelection {
        @SerializedName("0")
        None (0x0, "None"),
        @SerializedName("1")
        Retry (0x1, "Retry"),
        @SerializedName("2")
        Cancel (0x2, "Cancel");

        private final int code;
        private final String description;

        TimeoutUserSelection(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum ClusterId {

        Price(((short) 0x0700)),
        /**
         * Literals above 0x7FFF wrap when cast to short: 0xFC02 is stored as -1022 and 0x8000
         * (SML) as -32768.
         */
        TOUCalendar(((short) 0xFC02)),
        Metering(((short) 0x0702)),
        Prepayment(((short) 0x0705)),
        DeviceManagement(((short) 0xFC03)),
        Messaging(((short) 0x0703)),
        Alarm(((short) 0x0001)),
        Tunneling(((short) 0x0704)),
        OTAUpgrade(((short) 0x0019)),
        Utrn(((short) 0xFC00)),
        DiagnosticCluster(((short) 0xFC01)),
        SML(((short) 0x8000));


        public static final int SIZE = Short.SIZE;
        private final short shortValue;

        ClusterId(short _value) {
            this.shortValue = _value;
        }

        private static final Map<Short, ClusterId> map = new LinkedHashMap<Short, ClusterId>();

        static {
            for (ClusterId val : values()) map.put(val.shortValue, val);
        }

        /**
         * Sign-extends the short, so TOUCalendar.getValue() returns -1022, not 64514; mask with
         * 0xFFFF to get the unsigned cluster number.
         */
        public int getValue() {
            return this.shortValue;
        }

        /**
         * Needs a short key: valueOf((short) 0xFC00) finds Utrn, and an int holding the unsigned
         * id must be cast back to short first.
         */
        public static ClusterId valueOf(short pType) {
            return map.get(pType);
        }
    }

    /**
     * Int codes 0 to 4; valueOf with any other int returns null.
     */
    public enum CommunicationMode {
        Tcp(0),
        Sms(0x1),
        Udp(0x2),
        SmapSerial(0x3),
        Serial(0x4);
        public static final int SIZE = Integer.SIZE;
        private final int intValue;

        CommunicationMode(int _value) {
            this.intValue = _value;
        }

        private static final Map<Integer, CommunicationMode> map = new LinkedHashMap<Integer, CommunicationMode>();

        static {
            for (CommunicationMode val : values()) map.put(val.getValue(), val);
        }

        public int getValue() {
            return this.intValue;
        }

        public static CommunicationMode valueOf(int pType) {
            return map.get(pType);
        }
    }

    public enum ApplicationMessageType {

        SmapApplicationMessage(((byte) 0x00)),
        ThriftMessage(((byte) 0x01));

        /**
         * SIZE is the bit width (8) of the single encoded byte; the enums below that declare SIZE
         * give their value's width the same way.
         */
        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        ApplicationMessageType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, ApplicationMessageType> map = new LinkedHashMap<Byte, ApplicationMessageType>();

        static {
            for (ApplicationMessageType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static ApplicationMessageType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Two codes, 0x00 and 0x01; any other byte looks up as null.
     */
    public enum CommandDirection {

        ClienttoServer(((byte) 0x00)),
        ServertoClient(((byte) 0x01));
        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        CommandDirection(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, CommandDirection> map = new LinkedHashMap<Byte, CommandDirection>();

        static {
            for (CommandDirection val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static CommandDirection valueOf(byte pType) {
            return map.get(pType);
        }
    }

    public enum CommandType {

        GeneralCommand(((byte) 0x00)),
        SpecifictoCluster(((byte) 0x01));
        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        CommandType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, CommandType> map = new LinkedHashMap<Byte, CommandType>();

        static {
            for (CommandType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static CommandType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    public enum FragmentType {

        LastFragment(((byte) 0x00)),
        MoreFragment(((byte) 0x01));

        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        FragmentType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, FragmentType> map = new LinkedHashMap<Byte, FragmentType>();

        static {
            for (FragmentType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static FragmentType valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Names count from 1 while codes count from 0: LogicalDevice1 is 0x00, and valueOf((byte) 3)
     * gives LogicalDevice4.
     */
    public enum LogicalDevice {

        LogicalDevice1(((byte) 0x00)),
        LogicalDevice2(((byte) 0x01)),
        LogicalDevice3(((byte) 0x02)),
        LogicalDevice4(((byte) 0x03));

        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        LogicalDevice(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, LogicalDevice> map = new LinkedHashMap<Byte, LogicalDevice>();

        static {
            for (LogicalDevice val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static LogicalDevice valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Stores no value; each code is the constant's ordinal, so inserting or reordering constants
     * renumbers every later code, as the trailing numbers show.
     */
    public enum SmapErrorCode {
        Success, //0
        NullRequest, //1
        NullResponse, //2
        InvalidFrameCounter, //3
        InvalidDataFrame, //4
        InvalidAckFrame, //5
        InvalidNextFrame,//6
        Fail, //7
        InvalidFrameType, //8
        InvalidMessageType, //9
        TerminateFrame; //10

        public static final int SIZE = Integer.SIZE;

        /**
         * Indexes values() directly: forValue(3) gives InvalidFrameCounter, and any value below 0
         * or above 10 throws ArrayIndexOutOfBoundsException instead of returning null.
         */
        public static SmapErrorCode forValue(final int value) {
            return values()[value];
        }

        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Codes 0x00 to 0x03; this TerminateFrame is a separate constant from
     * SmapErrorCode.TerminateFrame, whose code is 10.
     */
    public enum SmapFrameType {

        DataFrame(((byte) 0x00)),
        Acknowledgement(((byte) 0x01)),
        NextFrame(((byte) 0x02)),
        TerminateFrame(((byte) 0x03));

        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        SmapFrameType(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, SmapFrameType> map = new LinkedHashMap<Byte, SmapFrameType>();

        static {
            for (SmapFrameType val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static SmapFrameType valueOf(byte pSmapFrameType) {
            return map.get(pSmapFrameType);
        }
    }

    public enum SmapMode {
        Slave(((byte) 0x00)),
        Master(((byte) 0x01));

        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        SmapMode(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, SmapMode> map = new LinkedHashMap<Byte, SmapMode>();

        static {
            for (SmapMode val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        /**
         * Returns null for bytes other than 0x00 and 0x01.
         */
        public static SmapMode valueOf(byte pSmapFrameType) {
            return map.get(pSmapFrameType);
        }
    }

    /**
     * Codes run 0x01 to 0x13 with no 0x00 entry, so valueOf((byte) 0) returns null.
     */
    public enum OpCommand {

        GetFrequency(((byte) 0x01)),
        GetVoltage(((byte) 0x02)),
        GetCurrent(((byte) 0x03)),
        GetPower(((byte) 0x04)),
        GetPowerFactor(((byte) 0x05)),
        GetEnergyRegister(((byte) 0x06)),
        GetRegisterDefinition(((byte) 0x07)),
        SetMetrologicalFlashing(((byte) 0x08)),
        ScalingDefinition(((byte) 0x09)),
        GetTime(((byte) 0x0A)),
        GetIdentityInformation(((byte) 0x0B)),
        ReadWriteMemory(((byte) 0x0C)),
        ReadWriteVariable(((byte) 0x0D)),
        LockUnlockAccess(((byte) 0x0E)),
        CalculateCrc(((byte) 0x0F)),
        RunCalibration(((byte) 0x10)),
        GetDiagnosticInformation(((byte) 0x11)),
        GasMeterValve(((byte) 0x12)),
        KeyProcessing(((byte) 0x13));

        public static final int SIZE = Byte.SIZE;
        private final byte byteValue;

        OpCommand(byte _value) {
            this.byteValue = _value;
        }

        private static final Map<Byte, OpCommand> map = new LinkedHashMap<Byte, OpCommand>();

        static {
            for (OpCommand val : values()) map.put(val.getValue(), val);
        }

        public byte getValue() {
            return this.byteValue;
        }

        public static OpCommand valueOf(byte pType) {
            return map.get(pType);
        }
    }

    /**
     * Shares the names Serial and Tcp with CommunicationMode but not their codes: Serial is 0 here
     * and 4 there, Tcp is 1 here and 0 there.
     */
    public enum ConnectionType {
        Serial(0),
        Tcp(0x1);
        public static final int SIZE = Integer.SIZE;
        private final int intValue;

        ConnectionType(int _value) {
            this.intValue = _value;
        }

        private static final Map<Integer, ConnectionType> map = new LinkedHashMap<Integer, ConnectionType>();

        static {
            for (ConnectionType val : values()) map.put(val.getValue(), val);
        }

        public int getValue() {
            return this.intValue;
        }

        public static ConnectionType valueOf(int pType) {
            return map.get(pType);
        }
    }
}
