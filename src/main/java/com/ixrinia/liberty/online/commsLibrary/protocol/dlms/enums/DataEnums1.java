/*
 * Groups thirteen byte- and int-coded enums that all share one lookup pattern. Each constructor
 * adds its constant to a per-enum HashMap through a lazily created getter, and the static forValue
 * looks a code up there, returning null for any code no constant declares. The maps are filled
 * only while the enum classes initialize, since only constructors call put. Five enums also carry
 * Gson @SerializedName strings equal to their numeric codes, so the JSON text and the byte value
 * select the same constant.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import com.google.gson.annotations.SerializedName;

public class DataEnums1 {

    /**
     * Codes 0 to 2 put prepayment at 0 and credit at 1, the reverse of PaymentMode below, so a raw
     * 0 means a different mode depending on which enum decodes it.
     */
    public enum PaymentModeGenralInfo {

        /**
         * Gson writes and reads this constant as the string "0" instead of its name, matching its
         * byte code.
         */
        @SerializedName("0")
        PrepaymentMode((byte) 0x00),

        @SerializedName("1")
        CreditMode((byte) 0x01),

        @SerializedName("2")
        CreditModeWithAccountStatement((byte) 0x02);

        /**
         * Bit width of the byte code, 8; the int-coded enums here use 32 instead.
         */
        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        /**
         * Example: forValue((byte) 2) returns CreditModeWithAccountStatement, while
         * forValue((byte) 3) returns null, so callers must handle an unknown code.
         */
        public static PaymentModeGenralInfo forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, PaymentModeGenralInfo> mappings;

        /**
         * Created on first use because the constants are constructed before any later static
         * initializer runs. An inline initializer would run afterwards and replace the filled map
         * with an empty one. The volatile field and the class lock create the map once.
         */
        private static java.util.HashMap<Byte, PaymentModeGenralInfo> getMappings() {
            if (mappings == null) {
                synchronized (PaymentModeGenralInfo.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, PaymentModeGenralInfo>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Java bars an enum constructor from reading a non-constant static field directly, so
         * registration goes through getMappings. A duplicate code would make the later constant
         * overwrite the earlier one in the map.
         */
        PaymentModeGenralInfo(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Int codes 1 to 16 without gaps, so forValue(n) is non-null for exactly those n; forValue(0)
     * and forValue(17) return null.
     */
    public enum AttrMeterDataClass {
        logical_name(1),

        general_information(2),
        electrical_parameters(3),
        account_information(4),
        utrn_history(5),
        supply_switch_information(6),
        meter_generated_utrn(7),
        han_diagnostic_information(8),
        account_balance(9),
        outstanding_debt(10),
        accounting_energy_consumption_data(11),
        cost_of_consumption_information(12),
        manufacturing_serial_number(13),
        counter_information(14),
        auxiliary_accounting_energy_consumption_data(15),
        auxiliary_cost_of_consumption_information(16);



        /**
         * Bit width of the int code, 32.
         */
        public static final int SIZE = java.lang.Integer.SIZE;

        public int getValue() {
            return intValue;
        }

        /**
         * Example: forValue(13) boxes 13 to an Integer key and returns
         * manufacturing_serial_number.
         */
        public static AttrMeterDataClass forValue(int value) {
            return getMappings().get(value);
        }

        private int intValue;
        private static volatile java.util.HashMap<Integer, AttrMeterDataClass> mappings;

        private static java.util.HashMap<Integer, AttrMeterDataClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrMeterDataClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrMeterDataClass>();
                    }
                }
            }
            return mappings;
        }

        AttrMeterDataClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Codes skip 0x01, so forValue((byte) 1) returns null even though 0x00, 0x02 and 0x03 resolve.
     */
    public enum CounterType {

        MeterModeChangeCounter((byte) 0x00),

        PaymentModeChangeCounter((byte) 0x02),

        PrepaymentParameterTransactionCounter((byte) 0x03);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        /**
         * The byte argument is boxed to a Byte key, which matches the Byte keys the constructors
         * stored.
         */
        public static CounterType forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, CounterType> mappings;

        private static java.util.HashMap<Byte, CounterType> getMappings() {
            if (mappings == null) {
                synchronized (CounterType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, CounterType>();
                    }
                }
            }
            return mappings;
        }

        CounterType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Four consecutive byte codes, from FullMoney at 0x00 through EmergencyCredit at 0x03.
     */
    public enum AccountState {
        FullMoney((byte) 0x00),
        LowMoney((byte) 0x01),
        NoMoney((byte) 0x02),
        EmergencyCredit((byte) 0x03);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        /**
         * forValue((byte) 3) gives EmergencyCredit; any byte outside 0 to 3 gives null.
         */
        public static AccountState forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, AccountState> mappings;

        private static java.util.HashMap<Byte, AccountState> getMappings() {
            if (mappings == null) {
                synchronized (AccountState.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, AccountState>();
                    }
                }
            }
            return mappings;
        }

        AccountState(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Int-coded, with credit_mode at 0 and prepayment_mode at 1; PaymentModeGenralInfo uses the
     * opposite numbering.
     */
    public enum PaymentMode {
        credit_mode(0x00),
        prepayment_mode(0x01);

        public static final int SIZE = java.lang.Integer.SIZE;

        public int getValue() {
            return intValue;
        }

        /**
         * The int argument is boxed to an Integer for the lookup, so forValue(0x01) returns
         * prepayment_mode.
         */
        public static PaymentMode forValue(int value) {
            return getMappings().get(value);
        }

        private int intValue;
        private static volatile java.util.HashMap<Integer, PaymentMode> mappings;

        private static java.util.HashMap<Integer, PaymentMode> getMappings() {
            if (mappings == null) {
                synchronized (PaymentMode.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, PaymentMode>();
                    }
                }
            }
            return mappings;
        }

        PaymentMode(int value) {
            intValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Codes start at 1, so forValue(0) returns null rather than any status.
     */
    public enum AccountStatus {
        inactive(0x01),
        active(0x02),
        closed(0x03);

        public static final int SIZE = java.lang.Integer.SIZE;

        public int getValue() {
            return intValue;
        }

        /**
         * Example: forValue(2) returns active, and forValue(4) returns null.
         */
        public static AccountStatus forValue(int value) {
            return getMappings().get(value);
        }

        private int intValue;
        private static volatile java.util.HashMap<Integer, AccountStatus> mappings;

        private static java.util.HashMap<Integer, AccountStatus> getMappings() {
            if (mappings == null) {
                synchronized (AccountStatus.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AccountStatus>();
                    }
                }
            }
            return mappings;
        }

        AccountStatus(int value) {
            intValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Only one unit is declared, so forValue returns Voltage for (byte) 0x23 and null for every
     * other byte.
     */
    public enum PhysicalUnits {
        Voltage((byte) 0x23);


        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static PhysicalUnits forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, PhysicalUnits> mappings;

        private static java.util.HashMap<Byte, PhysicalUnits> getMappings() {
            if (mappings == null) {
                synchronized (PhysicalUnits.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, PhysicalUnits>();
                    }
                }
            }
            return mappings;
        }

        PhysicalUnits(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }


    /**
     * The byte codes 1, 3, 42, 43, 52 and 54 are sparse, so any value between them, such as 2 or
     * 44, resolves to null.
     */
    public enum AccountingEnergyConsumptionUnit {
        @SerializedName("1")
        ActiveImportTotal((byte) 1),

        @SerializedName("3")
        ActiveForwardTotal((byte) 3),

        @SerializedName("42")
        Apparentforwardedlagleadtotal((byte) 42),

        @SerializedName("43")
        Apparentforwardedlagonlytotal((byte) 43),

        @SerializedName("52")
        Apparentlagleadwhileactiveimporttotal((byte) 52),

        @SerializedName("54")
        Apparentlagonlywhileactiveimporttotal((byte) 54);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static AccountingEnergyConsumptionUnit forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, AccountingEnergyConsumptionUnit> mappings;

        private static java.util.HashMap<Byte, AccountingEnergyConsumptionUnit> getMappings() {
            if (mappings == null) {
                synchronized (AccountingEnergyConsumptionUnit.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, AccountingEnergyConsumptionUnit>();
                    }
                }
            }
            return mappings;
        }

        AccountingEnergyConsumptionUnit(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }


    /**
     * Two-value enum coded 0 and 1, with Gson names "0" and "1" matching those codes.
     */
    public enum TariffType {
        @SerializedName("0")
        Tou((byte) 0x00),

        @SerializedName("1")
        Block((byte) 0x01);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static TariffType forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, TariffType> mappings;

        private static java.util.HashMap<Byte, TariffType> getMappings() {
            if (mappings == null) {
                synchronized (TariffType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, TariffType>();
                    }
                }
            }
            return mappings;
        }

        TariffType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }


    /**
     * Same 0 and 1 layout as TariffType; forValue((byte) 1) returns DG.
     */
    public enum SupplySource {
        @SerializedName("0")
        Mains((byte) 0x00),

        @SerializedName("1")
        DG((byte) 0x01);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static SupplySource forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, SupplySource> mappings;

        private static java.util.HashMap<Byte, SupplySource> getMappings() {
            if (mappings == null) {
                synchronized (SupplySource.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SupplySource>();
                    }
                }
            }
            return mappings;
        }

        SupplySource(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Codes 12, 44 and 45 do not overlap the codes of AccountingEnergyConsumptionUnit, so each
     * decoded byte belongs to only one of the two enums.
     */
    public enum AuxiliaryAccountingEnergyConsumptionUnit {
        @SerializedName("12")
        AuxiliaryActiveForwardTotal((byte) 12),

        @SerializedName("44")
        AuxiliaryApparentForwardedLagLeadTotal((byte) 44),

        @SerializedName("45")
        AuxiliaryApparentForwardedLagOnlyTotal((byte) 45);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static AuxiliaryAccountingEnergyConsumptionUnit forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit> mappings;

        private static java.util.HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit> getMappings() {
            if (mappings == null) {
                synchronized (AuxiliaryAccountingEnergyConsumptionUnit.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit>();
                    }
                }
            }
            return mappings;
        }

        AuxiliaryAccountingEnergyConsumptionUnit(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }


    /**
     * Codes 0x00 to 0x03 run without gaps, with ND last at 0x03.
     */
    public enum ConfigurationMode {
        Auto((byte) 0x00),
        DHCPv6((byte) 0x01),
        Manual((byte) 0x02),

        ND((byte) 0x03);


        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        public static ConfigurationMode forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, ConfigurationMode> mappings;

        private static java.util.HashMap<Byte, ConfigurationMode> getMappings() {
            if (mappings == null) {
                synchronized (ConfigurationMode.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, ConfigurationMode>();
                    }
                }
            }
            return mappings;
        }

        ConfigurationMode(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }

    /**
     * Codes run from 0x00 to 0x08 and then jump to 0x0A for B115200, so forValue((byte) 0x09)
     * returns null.
     */
    public enum CommsBaud {

        B300((byte) 0x00),
        B600((byte) 0x01),
        B1200((byte) 0x02),
        B2400((byte) 0x03),
        B4800((byte) 0x04),
        B9600((byte) 0x05),
        B19200((byte) 0x06),
        B38400((byte) 0x07),
        B57600((byte) 0x08),
        B115200((byte) 0x0A);

        public static final int SIZE = java.lang.Byte.SIZE;

        public byte getValue() {
            return byteValue;
        }

        /**
         * Example: forValue((byte) 5) returns B9600, and forValue((byte) 10) returns B115200.
         */
        public static CommsBaud forValue(byte value) {
            return getMappings().get(value);
        }

        private byte byteValue;
        private static volatile java.util.HashMap<Byte, CommsBaud> mappings;

        private static java.util.HashMap<Byte, CommsBaud> getMappings() {
            if (mappings == null) {
                synchronized (CommsBaud.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, CommsBaud>();
                    }
                }
            }
            return mappings;
        }

        CommsBaud(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }
    }
}
