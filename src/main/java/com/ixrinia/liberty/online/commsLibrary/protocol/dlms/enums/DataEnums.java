/*
 * Holds the numeric codes used in DLMS/COSEM messages as nested enums, each pairing a constant
 * with the byte, short or int value it has on the wire. Most of these enums build a reverse lookup
 * while their constants are constructed: each constructor registers itself in a lazily created
 * static map, so forValue can turn a decoded number back into a constant, and returns null for any
 * number that has no constant. The last two enums instead fill a LinkedHashMap in a static block
 * after all constants exist, expose it through valueOf(int), and give each code a display text
 * through toString. Some constants carry Gson SerializedName strings, which set their JSON form
 * separately from their wire value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enums for data encoding
 */

public class DataEnums {

    /**
     * A single method id. forValue((byte) 0x01) yields Enter, and every other byte yields null, so
     * code decoding a reply must handle null. The lookup pattern below is repeated in almost every
     * enum in this file, so its rules are spelled out here once.
     */
    public enum TokenMethodId {
        Enter((byte) 0x01);
        /**
         * Bit width of the wire value: 8 for a byte. It is not the number of constants. The
         * int-valued enums below set 32, and ClassId sets 16.
         */
        public static final int SIZE = Byte.SIZE;
        /**
         * Wire value of this constant. Only the constructor assigns it, and getValue reads it
         * back.
         */
        private byte byteValue;
        /**
         * Reverse lookup from wire byte to constant, and it must keep no initializer. Enum
         * constants are built before any later static initializer runs, so an initializer here
         * would run after the constructors and replace the map they filled, leaving forValue
         * empty. Left at its default null, the map is created by getMappings during the first
         * constructor call.
         */
        private static volatile HashMap<Byte, TokenMethodId> mappings;

        private TokenMethodId(byte value) {
            byteValue = value;
            // Registers this constant under its value during class initialization, so forValue
            // works as soon as the enum is loaded. If two constants shared a value, the later put
            // would replace the earlier one and forValue would return only the later constant.
            getMappings().put(value, this);
        }

        /**
         * Decodes a received byte by map lookup. The byte is boxed to Byte, so it must be the same
         * signed byte the constant was declared with. Any value with no constant returns null
         * rather than throwing.
         */
        public static TokenMethodId forValue(byte value) {
            return getMappings().get(value);
        }

        /**
         * Java forbids an enum constructor from reading a non-constant static field directly, so
         * the constructors reach the map through this static method, which creates the map on its
         * first call.
         */
        private static HashMap<Byte, TokenMethodId> getMappings() {
            if (mappings == null) {
                // Double-checked creation. The volatile read outside the lock skips locking once
                // the map exists, and the second check inside the lock stops two threads from each
                // creating a separate map.
                synchronized (TokenMethodId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            // Returns the shared instance itself, so constructor writes and forValue reads go to
            // the same map.
            return mappings;
        }

        /**
         * Value to encode on the wire. Because every value in this enum is distinct,
         * forValue(getValue()) returns this constant.
         */
        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Three method ids for the meter data interface. forValue((byte) 0x02) returns
     * AcknowledgeEvent, while 0x00 or 0x04 return null. Registration and lookup follow the rules
     * described on TokenMethodId.
     */
    public enum MeterDataMethodId {
        ConnectSupply((byte) 0x01),
        AcknowledgeEvent((byte) 0x02),
        WANModuleMethod((byte) 0x03);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Filled only by the three constructor calls. Like TokenMethodId.mappings, it must stay
         * without an initializer.
         */
        private static volatile HashMap<Byte, MeterDataMethodId> mappings;

        private MeterDataMethodId(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any byte outside 0x01 to 0x03.
         */
        public static MeterDataMethodId forValue(byte value) {
            return getMappings().get(value);
        }

        /**
         * Creates the map lazily for the constructors, using the same double-checked lock on this
         * enum's class object.
         */
        private static HashMap<Byte, MeterDataMethodId> getMappings() {
            if (mappings == null) {
                synchronized (MeterDataMethodId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Request ids run without gaps from 0x0E to 0x12. forValue((byte) 0x10) returns
     * GetNetworkParameter, and any byte below 0x0E or above 0x12 returns null.
     */
    public enum WANRequestIdentifier {
        StartCommissioning((byte) 0x0E),
        IsModuleReadyforCommissioning((byte) 0x0F),
        GetNetworkParameter((byte) 0x10),
        SwitchWANAntenna((byte) 0x11),
        EndCommissioning((byte) 0x12);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Keyed by Byte, filled as each of the five constants is constructed.
         */
        private static volatile HashMap<Byte, WANRequestIdentifier> mappings;

        private WANRequestIdentifier(byte value) {
            byteValue = value;
            // Registration happens inside the constructor, so the map holds all five entries as
            // soon as the enum class has finished initializing.
            getMappings().put(value, this);
        }

        /**
         * A byte read as 0x0E decodes to StartCommissioning, and 0x12 decodes to EndCommissioning.
         */
        public static WANRequestIdentifier forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, WANRequestIdentifier> getMappings() {
            if (mappings == null) {
                synchronized (WANRequestIdentifier.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }




    /**
     * Method ids of the disconnect control class
     */
    public enum MethodDisconnectControlClass {
        /**
         * Values are plain ints, so forValue takes an int and boxes it to Integer. forValue(2)
         * returns remote_reconnect, and forValue(0) returns null.
         */
        remote_disconnect(1),
        remote_reconnect(2);
        /**
         * 32, the bit width of an int, even though the values here only go up to 2.
         */
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Keyed by Integer rather than Byte, so lookups must pass an int.
         */
        private static volatile HashMap<Integer, MethodDisconnectControlClass> mappings;

        private MethodDisconnectControlClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any int other than 1 or 2 returns null, including negative numbers.
         */
        public static MethodDisconnectControlClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, MethodDisconnectControlClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodDisconnectControlClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Method ids of the clock class
     */
    public enum MethodClockClass {
        /**
         * The only registered method id is 6. forValue(6) returns shift_time, and every other int,
         * including 1 to 5, returns null.
         */
        shift_time(6);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Holds a single entry once the one constant has been constructed.
         */
        private static volatile HashMap<Integer, MethodClockClass> mappings;

        private MethodClockClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * With one entry, this lookup acts as a check that the value equals 6.
         */
        public static MethodClockClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, MethodClockClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodClockClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }


    /**
     * Method ids of the script table class
     */
    public enum MethodScriptTableClass {
        /**
         * One method id. forValue(1) returns execute, and any other int returns null.
         */
        execute(1);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Created on the first and only constructor call, then holds exactly one entry.
         */
        private static volatile HashMap<Integer, MethodScriptTableClass> mappings;

        private MethodScriptTableClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 0 and for anything above 1.
         */
        public static MethodScriptTableClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, MethodScriptTableClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodScriptTableClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }

    }

    /**
     * Response result code from server
     */
    public enum ConfirmedServiceError {
        /**
         * Codes run from 0x01 to 0x13 without gaps, so forValue returns a constant for 1 to 19 and
         * null for 0 or anything above 19. This is a separate type from the CosemApduTag constant
         * of the same name, whose tag 0x0E would decode here as initiateLoad.
         */
        initiateError((byte) 0x01),
        getStatus((byte) 0x02),
        getNameList((byte) 0x03),
        getVariableAttribute((byte) 0x04),
        read((byte) 0x05),
        write((byte) 0x06),
        getDataSetAttribute((byte) 0x07),
        getTIAttribute((byte) 0x08),
        changeScope((byte) 0x09),
        start((byte) 0x0A),
        stop((byte) 0x0B),
        resume((byte) 0x0C),
        makeUsable((byte) 0x0D),
        initiateLoad((byte) 0x0E),
        loadSegment((byte) 0x0F),
        terminateLoad((byte) 0x10),
        initiateUpLoad((byte) 0x11),
        upLoadSegment((byte) 0x12),
        terminateUpLoad((byte) 0x13);
        /**
         * Bit width of a byte, 8.
         */
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Nineteen entries once the class is initialized, one per constant.
         */
        private static volatile HashMap<Byte, ConfirmedServiceError> mappings;

        private ConfirmedServiceError(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 0x05) returns read, and forValue((byte) 0x10) returns terminateLoad.
         */
        public static ConfirmedServiceError forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, ConfirmedServiceError> getMappings() {
            if (mappings == null) {
                synchronized (ConfirmedServiceError.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Top-level error categories 0 to 10. forValue((byte) 5) returns access, and forValue((byte)
     * 11) returns null. Most categories have an err_ enum of matching name below, but change_scope
     * (8) and other (10) have none in this file.
     */
    public enum ServiceError {
        application_reference((byte) 0),
        hardware_resource((byte) 1),
        vde_state_error((byte) 2),
        service((byte) 3),
        definition((byte) 4),
        access((byte) 5),
        initiate((byte) 6),
        load_data_set((byte) 7),
        change_scope((byte) 8),
        task((byte) 9),
        other((byte) 10);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Eleven entries, keyed by the byte values 0 to 10.
         */
        private static volatile HashMap<Byte, ServiceError> mappings;

        private ServiceError(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero is a real category here, application_reference, so a zero byte never returns null.
         */
        public static ServiceError forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, ServiceError> getMappings() {
            if (mappings == null) {
                synchronized (ServiceError.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Detail codes 0 to 6. Zero decodes to other, not null, and 6 decodes to deciphering_error. A
     * byte of 7 or above returns null.
     */
    public enum err_application_reference {
        other((byte) 0),
        time_elapsed((byte) 1),
        application_unreachable((byte) 2),
        application_reference_invalid((byte) 3),
        application_context_unsupported((byte) 4),
        provider_communication_error((byte) 5),
        deciphering_error((byte) 6);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Each constant registers its own byte, giving seven keys from 0 to 6.
         */
        private static volatile HashMap<Byte, err_application_reference> mappings;

        private err_application_reference(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 1) returns time_elapsed.
         */
        public static err_application_reference forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_application_reference> getMappings() {
            if (mappings == null) {
                synchronized (err_application_reference.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Detail codes 0 to 4, where 0 is other. forValue((byte) 2) returns
     * processor_resource_unavailable, and 5 returns null.
     */
    public enum err_hardware_resource {
        other((byte) 0),
        memory_unavailable((byte) 1),
        processor_resource_unavailable((byte) 2),
        mass_storage_unavailable((byte) 3),
        other_resource_unavailable((byte) 4);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Filled by the five constructor calls through getMappings.
         */
        private static volatile HashMap<Byte, err_hardware_resource> mappings;

        private err_hardware_resource(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for negative bytes as well as for anything above 4.
         */
        public static err_hardware_resource forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_hardware_resource> getMappings() {
            if (mappings == null) {
                synchronized (err_hardware_resource.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Detail codes 0 to 4. forValue((byte) 1) returns no_dlms_context, and 4 returns
     * status_inoperable.
     */
    public enum err_vde_state {
        other((byte) 0),
        no_dlms_context((byte) 1),
        loading_data_set((byte) 2),
        status_nochange((byte) 3),
        status_inoperable((byte) 4);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Five entries, keyed by byte.
         */
        private static volatile HashMap<Byte, err_vde_state> mappings;

        private err_vde_state(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * A byte above 4 has no constant and returns null.
         */
        public static err_vde_state forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_vde_state> getMappings() {
            if (mappings == null) {
                synchronized (err_vde_state.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Only three detail codes, 0 to 2. forValue((byte) 1) returns pdu_size, and forValue((byte) 3)
     * already returns null.
     */
    public enum err_service {
        other((byte) 0),
        pdu_size((byte) 1),
        service_unsupported((byte) 2);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries after class initialization.
         */
        private static volatile HashMap<Byte, err_service> mappings;

        private err_service(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns service_unsupported for 2, and null for any other value outside 0 to 2.
         */
        public static err_service forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_service> getMappings() {
            if (mappings == null) {
                synchronized (err_service.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Detail codes 0 to 3. forValue((byte) 2) returns object_class_inconsistent, and 4 returns
     * null.
     */
    public enum err_definition {
        other((byte) 0),
        object_undefined((byte) 1),
        object_class_inconsistent((byte) 2),
        object_attribute_inconsistent((byte) 3);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Four entries, one per constant.
         */
        private static volatile HashMap<Byte, err_definition> mappings;

        private err_definition(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to other, so a zero byte still yields a constant.
         */
        public static err_definition forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_definition> getMappings() {
            if (mappings == null) {
                synchronized (err_definition.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Detail codes 0 to 4. forValue((byte) 4) returns object_unavailable, and 5 returns null.
     */
    public enum err_access {
        other((byte) 0),
        scope_of_access_violated((byte) 1),
        object_access_violated((byte) 2),
        hardware_fault((byte) 3),
        object_unavailable((byte) 4);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Five entries, keyed by the bytes 0 to 4.
         */
        private static volatile HashMap<Byte, err_access> mappings;

        private err_access(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 3) returns hardware_fault.
         */
        public static err_access forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_access> getMappings() {
            if (mappings == null) {
                synchronized (err_access.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }

    }

    /**
     * Detail codes 0 to 4. forValue((byte) 1) returns dlms_version_too_low, and forValue((byte) 3)
     * returns pdu_size_too_short.
     */
    public enum err_initiate {
        other((byte) 0),
        dlms_version_too_low((byte) 1),
        incompatible_conformance((byte) 2),
        pdu_size_too_short((byte) 3),
        refused_by_the_VDE_Handler((byte) 4);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Five entries, built during class initialization.
         */
        private static volatile HashMap<Byte, err_initiate> mappings;

        private err_initiate(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any byte above 4 returns null.
         */
        public static err_initiate forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_initiate> getMappings() {
            if (mappings == null) {
                synchronized (err_initiate.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * The longest detail list here, 0 to 7. forValue((byte) 7) returns data_set_not_ready, and 8
     * returns null.
     */
    public enum err_load_data_set {
        other((byte) 0),
        primitive_out_of_sequence((byte) 1),
        not_loadable((byte) 2),
        dataset_size_too_large((byte) 3),
        not_awaited_segment((byte) 4),
        interpretation_failure((byte) 5),
        storage_failure((byte) 6),
        data_set_not_ready((byte) 7);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Eight entries, one per constant.
         */
        private static volatile HashMap<Byte, err_load_data_set> mappings;

        private err_load_data_set(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 4) returns not_awaited_segment.
         */
        public static err_load_data_set forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_load_data_set> getMappings() {
            if (mappings == null) {
                synchronized (err_load_data_set.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }


    /**
     * Detail codes 0 to 4. forValue((byte) 2) returns ti_stopped, and forValue((byte) 3) returns
     * ti_running.
     */
    public enum err_task {
        other((byte) 0),
        no_remote_control((byte) 1),
        ti_stopped((byte) 2),
        ti_running((byte) 3),
        ti_unusable((byte) 4);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Five entries after class initialization.
         */
        private static volatile HashMap<Byte, err_task> mappings;

        private err_task(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 5 and above.
         */
        public static err_task forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, err_task> getMappings() {
            if (mappings == null) {
                synchronized (err_task.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * The responding AE returns this
     */
    public enum SourceDiag {
        /**
         * Diagnostic codes 0 to 14. Zero is success, so forValue((byte) 0) returns a constant
         * rather than null. 13 decodes to authentication_failure, and 15 or above decodes to null.
         */
        success((byte) 0),
        no_reason_given((byte) 1),
        application_context_name_not_supported((byte) 2),
        calling_AP_title_not_recognized((byte) 3),
        calling_AP_invocation_identifier_not_recognized((byte) 4),
        calling_AE_qualifier_not_recognized((byte) 5),
        calling_AE_invocation_identifier_not_recognized((byte) 6),
        called_AP_title_not_recognized((byte) 7),
        called_AP_invocation_identifier_not_recognized((byte) 8),
        called_AE_qualifier_not_recognized((byte) 9),
        called_AE_invocation_identifier_not_recognized((byte) 10),
        authentication_mechanism_name_not_recognised((byte) 11),
        authentication_mechanism_name_required((byte) 12),
        authentication_failure((byte) 13),
        authentication_required((byte) 14);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Fifteen entries, keyed by the bytes 0 to 14.
         */
        private static volatile HashMap<Byte, SourceDiag> mappings;

        private SourceDiag(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 11) returns authentication_mechanism_name_not_recognised.
         */
        public static SourceDiag forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SourceDiag> getMappings() {
            if (mappings == null) {
                synchronized (SourceDiag.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * The responding AE returns this result
     */
    public enum AssociationResult {
        /**
         * Three results, 0 to 2. forValue((byte) 0) returns Success, forValue((byte) 2) returns
         * rejectedTransient, and 3 returns null.
         */
        Success((byte) 0),
        rejectedPermanent((byte) 1),
        rejectedTransient((byte) 2);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries, filled by the constructors.
         */
        private static volatile HashMap<Byte, AssociationResult> mappings;

        private AssociationResult(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * A null result means the byte is not one of 0, 1 or 2.
         */
        public static AssociationResult forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, AssociationResult> getMappings() {
            if (mappings == null) {
                synchronized (AssociationResult.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Response from server allowed services like set, etc
     */
    public enum ResponseType {
        /**
         * Unknown is itself a constant with value 0, so forValue(0) returns Unknown while
         * forValue(11) returns null. Code handling the result must treat both outcomes as
         * unrecognised.
         */
        Unknown(0),
        Get_normal(1),
        Get_with_block(2),
        Set_normal(3),
        Set_with_block(4),
        Set_with_last_block(5),
        Act_normal(6),
        Read(7),
        Write(8),
        RLRE(9),
        Data_Notification(10);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Eleven entries, keyed by the ints 0 to 10.
         */
        private static volatile HashMap<Integer, ResponseType> mappings;

        private ResponseType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(9) returns RLRE, and forValue(10) returns Data_Notification.
         */
        public static ResponseType forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, ResponseType> getMappings() {
            if (mappings == null) {
                synchronized (ResponseType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }


    /**
     * The application context of the client
     */
    public enum AppContxt {
        /**
         * Numbering starts at 1, so forValue(0) returns null. forValue(3) returns LN_ciphering.
         */
        LN_no_ciphering(1),
        SN_no_ciphering(2),
        LN_ciphering(3),
        SN_ciphering(4);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Four entries, keyed by the ints 1 to 4.
         */
        private static volatile HashMap<Integer, AppContxt> mappings;

        private AppContxt(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any int outside 1 to 4 returns null.
         */
        public static AppContxt forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AppContxt> getMappings() {
            if (mappings == null) {
                synchronized (AppContxt.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Client ID
     */
    public enum ClientId {
        /**
         * Values are not consecutive. 0x10 is 16 and returns First_Level, and 0x20 is 32 and
         * returns Second_Level. A value between registered ones, such as 0x19, returns null.
         */
        First_Level(0x10),
        First_A_Level(0x18),
        First_E_Level(0x1E),
        First_F_Level(0x1F),
        Second_Level(0x20),
        Third_Level(0x30),
        Fourth_Level(0x40),
        Fifth_Level(0x50),
        Sixth_Level(0x60);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Nine entries, keyed by the listed hex values as Integers.
         */
        private static volatile HashMap<Integer, ClientId> mappings;

        private ClientId(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(0x1F) returns First_F_Level, and forValue(0x60) returns Sixth_Level.
         */
        public static ClientId forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, ClientId> getMappings() {
            if (mappings == null) {
                synchronized (ClientId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * DLMS authentication mechanism for the meter security
     */
    public enum AuthMechId {
        /**
         * Mechanism ids 0 to 7. forValue(5) returns High_Level_GMAC, forValue(0) returns
         * Lowest_Level, and 8 returns null.
         */
        Lowest_Level(0),
        Low_Level(1),
        High_Level(2),
        High_Level_MD5(3),
        High_Level_SHA1(4),
        High_Level_GMAC(5),
        High_Level_SHA256(6),
        High_Level_ECDSA(7);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Eight entries after class initialization.
         */
        private static volatile HashMap<Integer, AuthMechId> mappings;

        private AuthMechId(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for negative ints and for anything above 7.
         */
        public static AuthMechId forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AuthMechId> getMappings() {
            if (mappings == null) {
                synchronized (AuthMechId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * COSEM interface class ids
     */
    public enum ClassId {
        /**
         * Keys are boxed as Short, so an int class id must be cast to short before the call.
         * forValue((short) 8) returns Clock_class. MeterData_class, 0x7000, is 28672, which fits
         * in a short without changing sign.
         */
        Data_class((short) 0x0001),
        Reg_class((short) 0x0003),
        Ext_reg_class((short) 0x0004),
        Profile_class((short) 0x0007),
        Clock_class((short) 0x0008),
        ScriptTable_class((short) 0x0009),
        Special_Days_class((short) 0x000B),
        Association_LN((short) 0x000F),
        ImageTransfer((short) 0x0012),
        Activity_Calender_class((short) 0x0014),
        Single_Action_Schedule((short) 0x0016),
        Hdlc_setup_class((short) 0x0017),
        Push_setup_class((short) 0x0028),
        TCP_UDP_Setup((short) 0x0029),
        IPv4_Setup((short) 0x002A),
        IPv6_Setup((short) 0x0030),
        Security_setup_class((short) 0x0040),
        DisconnectControl((short) 0x0046),
        Limiter((short) 0x0047),
        MBus_Client((short) 0x0048),
        Account((short) 0x006F),
        Credit((short) 0x0070),
        Charge((short) 0x0071),
        TokenGateway((short) 0x0073),
        MeterData_class((short) 0x7000);
        /**
         * 16, the bit width of a short.
         */
        public static final int SIZE = Short.SIZE;
        /**
         * Wire value as a 16-bit short.
         */
        private short shortValue;
        /**
         * Keyed by Short, so lookups with an Integer key could never match.
         */
        private static volatile HashMap<Short, ClassId> mappings;

        private ClassId(short value) {
            shortValue = value;
            getMappings().put(value, this);
        }

        /**
         * A class id not listed, such as (short) 2, returns null.
         */
        public static ClassId forValue(short value) {
            return getMappings().get(value);
        }

        private static HashMap<Short, ClassId> getMappings() {
            if (mappings == null) {
                synchronized (ClassId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public short getValue() {
            return shortValue;
        }
    }

    /**
     * The DLMS wrapped request response classes
     */
    public enum CosemApduTag {
        /**
         * Tags of 0x80 and above become negative bytes: GetRequest 0xC0 is stored as -64. forValue
         * must therefore get the raw byte as read, such as forValue((byte) 0xC0). In the get, set
         * and action groups, the glo tag adds 8 and the ded tag adds 16 to the plain one (0xC0,
         * 0xC8, 0xD0). Initiate and error tags add 0x20 and 0x40 instead.
         */
        AARE_Apdu((byte) 0x61),
        RLRE_Apdu((byte) 0x63),
        InitiateRequest((byte) 0x01),
        InitiateResponse((byte) 0x08),
        ConfirmedServiceError((byte) 0x0E),
        DataNotification((byte) 0x0F),
        GetRequest((byte) 0xC0),
        SetRequest((byte) 0xC1),
        ActionRequest((byte) 0xC3),
        GetResponse((byte) 0xC4),
        SetResponse((byte) 0xC5),
        ActionResponse((byte) 0xC7),
        SS_Glo_InitiateRequest((byte) 0x21),
        SS_Glo_InitiateResponse((byte) 0x28),
        SS_Glo_ConfirmedServiceError((byte) 0x2E),
        SS_Glo_GetRequest((byte) 0xC8),
        SS_Glo_GetResponse((byte) 0xCC),
        SS_Glo_SetRequest((byte) 0xC9),
        SS_Glo_SetResponse((byte) 0xCD),
        SS_Glo_EventNotification((byte) 0xCA),
        SS_Glo_ActionRequest((byte) 0xCB),
        SS_Glo_ActionResponse((byte) 0xCF),
        SS_Ded_InitiateRequest((byte) 0x41),
        SS_Ded_InitiateResponse((byte) 0x48),
        SS_Ded_ConfirmedServiceError((byte) 0x4E),
        SS_Ded_GetRequest((byte) 0xD0),
        SS_Ded_GetResponse((byte) 0xD4),
        SS_Ded_SetRequest((byte) 0xD1),
        SS_Ded_SetResponse((byte) 0xD5),
        SS_Ded_EventNotification((byte) 0xD2),
        SS_Ded_ActionRequest((byte) 0xD3),
        SS_Ded_ActionResponse((byte) 0xD7),
        General_Glo_Ciphering((byte) 0xDB),
        General_Ded_Ciphering((byte) 0xDC),
        General_Ciphering((byte) 0xDD),
        General_Signing((byte) 0xDF),
        General_Block_Transfer((byte) 0xE0);
        /**
         * Bit width of a byte, 8.
         */
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Keyed by the signed Byte each constant was declared with.
         */
        private static volatile HashMap<Byte, CosemApduTag> mappings;

        private CosemApduTag(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 0x61) returns AARE_Apdu, and forValue((byte) 0xDB) returns
         * General_Glo_Ciphering.
         */
        public static CosemApduTag forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, CosemApduTag> getMappings() {
            if (mappings == null) {
                synchronized (CosemApduTag.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Three selectors, 0 to 2. SelectivityType below uses the same three numbers, but the two are
     * separate types, so moving between them has to go through getValue and forValue.
     */
    public enum AttrAccessSelector {
        NoAccess(0),
        RangeWiseAccess(1),
        EntryWiseAccess(2);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Three entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, AttrAccessSelector> mappings;

        private AttrAccessSelector(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(1) returns RangeWiseAccess, and 3 returns null.
         */
        public static AttrAccessSelector forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrAccessSelector> getMappings() {
            if (mappings == null) {
                synchronized (AttrAccessSelector.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Attribute ids 1 to 11. forValue(7) returns secret, forValue(11) returns current_user, and
     * forValue(0) returns null.
     */
    public enum AttrAssociationLNClass {
        logical_name(1),
        object_list(2),
        associated_partners_id(3),
        application_context_name(4),
        xDLMS_context_info(5),
        authentication_mechanism_name(6),
        secret(7),
        association_status(8),
        security_setup_reference(9),
        user_list(10),
        current_user(11);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Eleven entries after class initialization.
         */
        private static volatile HashMap<Integer, AttrAssociationLNClass> mappings;

        private AttrAssociationLNClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any int outside 1 to 11.
         */
        public static AttrAssociationLNClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrAssociationLNClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrAssociationLNClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Method ids as bytes, 1 to 6. forValue((byte) 0x01) returns reply_to_HLS_authentication, and
     * 0x07 returns null. The attribute ids for the same class live in the int-valued
     * AttrAssociationLNClass.
     */
    public enum AssociationLNMethodId {
        reply_to_HLS_authentication((byte) 0x01),
        change_HLS_secret((byte) 0x02),
        add_object((byte) 0x03),
        remove_object((byte) 0x04),
        add_user((byte) 0x05),
        remove_user((byte) 0x06);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Six entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, AssociationLNMethodId> mappings;

        private AssociationLNMethodId(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 0x02) returns change_HLS_secret.
         */
        public static AssociationLNMethodId forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, AssociationLNMethodId> getMappings() {
            if (mappings == null) {
                synchronized (AssociationLNMethodId.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Only attribute 2 is registered. forValue(2) returns Time, and forValue(1) returns null.
     */
    public enum AttrClockClass {
        Time(2);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Holds one entry.
         */
        private static volatile HashMap<Integer, AttrClockClass> mappings;

        private AttrClockClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Acts as a check that the attribute id equals 2.
         */
        public static AttrClockClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrClockClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrClockClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * To be sent in the DLMS request - RangeSelective (Profile class)
     */
    public enum RangeSelectiveAccessType {
        /**
         * Two access types. forValue(0) returns DateWise, forValue(1) returns SequenceWise, and
         * any other int returns null.
         */
        DateWise(0),
        SequenceWise(1);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Two entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, RangeSelectiveAccessType> mappings;

        private RangeSelectiveAccessType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 2 and above.
         */
        public static RangeSelectiveAccessType forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, RangeSelectiveAccessType> getMappings() {
            if (mappings == null) {
                synchronized (RangeSelectiveAccessType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Type tags are not contiguous: 0x08, 0x0b and 0x0e have no constant, so forValue((byte) 0x08)
     * returns null while forValue((byte) 0x09) returns DT_octet_string. The numeric suffix on a
     * name gives the bit width, for example DT_long16 at 0x10.
     */
    public enum DataType {
        DT_null_data((byte) 0x00),
        DT_array((byte) 0x01),
        DT_structure((byte) 0x02),
        DT_boolean((byte) 0x03),
        DT_bit_string((byte) 0x04),
        DT_double_long32((byte) 0x05),
        DT_double_long_unsigned32((byte) 0x06),
        DT_floating_point32((byte) 0x07),
        DT_octet_string((byte) 0x09),
        DT_ascii_string((byte) 0x0a),
        DT_utf8_string((byte) 0x0c),
        DT_bcd((byte) 0x0d),
        DT_integer8((byte) 0x0f),
        DT_long16((byte) 0x10),
        DT_unsigned8((byte) 0x11),
        DT_long_unsigned16((byte) 0x12),
        DT_compact_array((byte) 0x13),
        DT_long64((byte) 0x14),
        DT_unsigned_long64((byte) 0x15),
        DT_enum((byte) 0x16),
        DT_real32((byte) 0x17),
        DT_real64((byte) 0x18),
        DT_datetime((byte) 0x19),
        DT_date((byte) 0x1a),
        DT_time((byte) 0x1b);
        /**
         * Bit width of the tag byte, 8. It is not the width of the data that follows the tag.
         */
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Twenty-five entries, keyed by the tag bytes.
         */
        private static volatile HashMap<Byte, DataType> mappings;

        private DataType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 0x12) returns DT_long_unsigned16, and forValue((byte) 0x19) returns
         * DT_datetime.
         */
        public static DataType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, DataType> getMappings() {
            if (mappings == null) {
                synchronized (DataType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Same numbers as AttrAccessSelector: 0 None, 1 RangeWise, 2 EntryWise. forValue(2) returns
     * EntryWise, and 3 returns null.
     */
    public enum SelectivityType {
        None(0),
        RangeWise(1),
        EntryWise(2);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Three entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, SelectivityType> mappings;

        private SelectivityType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * A null result means the int is outside 0 to 2.
         */
        public static SelectivityType forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, SelectivityType> getMappings() {
            if (mappings == null) {
                synchronized (SelectivityType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Transport codes 0 to 7. forValue((byte) 1) returns Udp, forValue((byte) 7) returns Zigbee,
     * and 8 returns null.
     */
    public enum PushTransportServiceType {
        Tcp((byte) 0),
        Udp((byte) 1),
        FTP((byte) 2),
        SMTP((byte) 3),
        SMS((byte) 4),
        HDLC((byte) 5),
        MBus((byte) 6),
        Zigbee((byte) 7);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Eight entries after class initialization.
         */
        private static volatile HashMap<Byte, PushTransportServiceType> mappings;

        private PushTransportServiceType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to Tcp, so a zero byte never yields null.
         */
        public static PushTransportServiceType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, PushTransportServiceType> getMappings() {
            if (mappings == null) {
                synchronized (PushTransportServiceType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Two message types. Byte 0 returns CosemApdu, byte 1 returns XmlApdu, and anything else
     * returns null.
     */
    public enum PushMessageType {
        CosemApdu((byte) 0),
        XmlApdu((byte) 1);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, PushMessageType> mappings;

        private PushMessageType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any byte other than 0 or 1.
         */
        public static PushMessageType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, PushMessageType> getMappings() {
            if (mappings == null) {
                synchronized (PushMessageType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Attribute ids 1 to 3. forValue(2) returns Buffer_Data, and forValue(3) returns
     * Capture_Objects.
     */
    public enum AttrProfileClass {
        logical_name(1),
        Buffer_Data(2),
        Capture_Objects(3);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Three entries after class initialization.
         */
        private static volatile HashMap<Integer, AttrProfileClass> mappings;

        private AttrProfileClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 0 and for anything above 3.
         */
        public static AttrProfileClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrProfileClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrProfileClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Connection kinds 0 to 3. forValue(1) returns OnDemandTcp, and forValue(3) returns
     * UdpListener.
     */
    public enum ConnectionTypeDetailed {
        OnDemandSerial(0),
        OnDemandTcp(1),
        TcpListener(2),
        UdpListener(3);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Four entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, ConnectionTypeDetailed> mappings;

        private ConnectionTypeDetailed(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 4 and above.
         */
        public static ConnectionTypeDetailed forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, ConnectionTypeDetailed> getMappings() {
            if (mappings == null) {
                synchronized (ConnectionTypeDetailed.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Attribute ids 1 to 7. forValue(3) returns send_destination_and_method, and forValue(6)
     * returns number_of_retries.
     */
    public enum AttrPushSetUpClass {
        logical_name(1),
        push_object_list(2),
        send_destination_and_method(3),
        communication_window(4),
        randomisation_start_interval(5),
        number_of_retries(6),
        repetition_delay(7);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Seven entries after class initialization.
         */
        private static volatile HashMap<Integer, AttrPushSetUpClass> mappings;

        private AttrPushSetUpClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any int outside 1 to 7 returns null.
         */
        public static AttrPushSetUpClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrPushSetUpClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrPushSetUpClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Attribute ids 1 to 4. The method ids for the disconnect class are in
     * MethodDisconnectControlClass, where 1 means remote_disconnect, while attribute 1 here is
     * logical_name, so the two enums must not be swapped.
     */
    public enum AttrDisControlClass {
        logical_name(1),
        output_state(2),
        control_state(3),
        control_mode(4);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Four entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, AttrDisControlClass> mappings;

        private AttrDisControlClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(2) returns output_state, and forValue(4) returns control_mode.
         */
        public static AttrDisControlClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrDisControlClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrDisControlClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Attribute ids 1 to 9. forValue(2) returns comm_speed, forValue(9) returns Device_Address,
     * and 10 returns null.
     */
    public enum AttrHdlcSetupClass {
        logical_name(1),
        comm_speed(2),
        window_size_transmit(3),
        window_size_receive(4),
        max_info_field_length_transmit(5),
        max_info_field_length_receive(6),
        inter_octet_time_out(7),
        inactivity_time_out(8),
        Device_Address(9);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Nine entries after class initialization.
         */
        private static volatile HashMap<Integer, AttrHdlcSetupClass> mappings;

        private AttrHdlcSetupClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 0 and for anything above 9.
         */
        public static AttrHdlcSetupClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrHdlcSetupClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrHdlcSetupClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Two attribute ids. forValue(1) returns logical_name, and forValue(2) returns value.
     */
    public enum AttrDataClass {
        logical_name(1),
        value(2);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Two entries, keyed by Integer.
         */
        private static volatile HashMap<Integer, AttrDataClass> mappings;

        private AttrDataClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any int other than 1 or 2 returns null.
         */
        public static AttrDataClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrDataClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrDataClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Numbering starts at 2, so forValue(1) returns null. forValue(2) returns monitored_value, and
     * forValue(4) returns threshold_normal.
     */
    public enum AttrLimiterClass {
        monitored_value(2),
        threshold_active(3),
        threshold_normal(4);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Three entries, keyed by the ints 2 to 4.
         */
        private static volatile HashMap<Integer, AttrLimiterClass> mappings;

        private AttrLimiterClass(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 5 and above as well as for 1 and below.
         */
        public static AttrLimiterClass forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, AttrLimiterClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrLimiterClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Results 0 to 3. forValue(0) returns Success, forValue(1) returns Invalid_Auth_Tag, and 4
     * returns null.
     */
    public enum SecurityResult {
        Success(0),
        Invalid_Auth_Tag(1),
        Ciphering_Not_Required(2),
        Platform_Not_Supported(3);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Four entries after class initialization.
         */
        private static volatile HashMap<Integer, SecurityResult> mappings;

        private SecurityResult(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(3) returns Platform_Not_Supported.
         */
        public static SecurityResult forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, SecurityResult> getMappings() {
            if (mappings == null) {
                synchronized (SecurityResult.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Policy bytes 0 to 3, where 0x03 equals 0x01 | 0x02. The map only matches whole values:
     * forValue((byte) 0x03) returns AuthenticatedEncryptedRequest, and a byte such as 0x04 returns
     * null rather than being split into flags.
     */
    public enum SecurityPolicyV0 {
        unused((byte) 0x00),
        AuthenticatedRequest((byte) 0x01),
        EncryptedRequest((byte) 0x02),
        AuthenticatedEncryptedRequest((byte) 0x03);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Four entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, SecurityPolicyV0> mappings;

        private SecurityPolicyV0(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to unused, not null.
         */
        public static SecurityPolicyV0 forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SecurityPolicyV0> getMappings() {
            if (mappings == null) {
                synchronized (SecurityPolicyV0.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Request kinds 0 to 4. forValue(0) returns Aarq, forValue(4) returns Rlrq, and 5 returns
     * null.
     */
    public enum CosemRequestType {
        Aarq(0),
        Get(1),
        Set(2),
        Action(3),
        Rlrq(4);
        public static final int SIZE = Integer.SIZE;
        private int intValue;
        /**
         * Five entries after class initialization.
         */
        private static volatile HashMap<Integer, CosemRequestType> mappings;

        private CosemRequestType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue(2) returns Set.
         */
        public static CosemRequestType forValue(int value) {
            return getMappings().get(value);
        }

        private static HashMap<Integer, CosemRequestType> getMappings() {
            if (mappings == null) {
                synchronized (CosemRequestType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }

    }

    /**
     * The Gson names "0", "1" and "2" equal the byte values, so a constant has the same number in
     * JSON and on the wire. forValue((byte) 0x01) returns SupplySwitchOpenSupplyOff.
     */
    public enum SwitchStatus {
        @SerializedName("0")
        SupplySwitchClosedSupplyOn((byte)0x00),
        @SerializedName("1")
        SupplySwitchOpenSupplyOff((byte)0x01),
        @SerializedName("2")
        SupplySwitchARMSupplyToBeOnwithManualIntervention((byte)0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, SwitchStatus> mappings;

        private SwitchStatus(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any byte above 2.
         */
        public static SwitchStatus forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SwitchStatus> getMappings() {
            if (mappings == null) {
                synchronized (SwitchStatus.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Key ids 0 to 2. forValue((byte) 0x02) returns Authentication, and 0x03 returns null.
     */
    public enum SecuritySetUpKeyID {
        GlobalUnicastEncryption((byte) 0x00),
        GlobalBroadcastEncryption((byte) 0x01),
        Authentication((byte) 0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries after class initialization.
         */
        private static volatile HashMap<Byte, SecuritySetUpKeyID> mappings;

        private SecuritySetUpKeyID(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to GlobalUnicastEncryption.
         */
        public static SecuritySetUpKeyID forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SecuritySetUpKeyID> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySetUpKeyID.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * A single suite. forValue((byte) 0x00) returns AESGCM128, and every other byte returns null.
     */
    public enum SecuritySuiteV0 {
        AESGCM128((byte) 0x00);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Holds one entry, keyed by the zero byte.
         */
        private static volatile HashMap<Byte, SecuritySuiteV0> mappings;

        private SecuritySuiteV0(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Acts as a check that the suite byte is zero.
         */
        public static SecuritySuiteV0 forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SecuritySuiteV0> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySuiteV0.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Units 0 to 2. forValue((byte) 0x01) returns Energy, and 0x03 returns null.
     */
    public enum Currency_Unit {
        Time((byte) 0x00),
        Energy((byte) 0x01),
        Monetary((byte) 0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, Currency_Unit> mappings;

        private Currency_Unit(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to Time.
         */
        public static Currency_Unit forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, Currency_Unit> getMappings() {
            if (mappings == null) {
                synchronized (Currency_Unit.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Method ids 1 and 2. forValue((byte) 0x01) returns security_activate, and 0x00 returns null.
     */
    public enum SecuritySetUpMethodIdV0 {
        security_activate((byte) 0x01),
        global_key_transfer((byte) 0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries after class initialization.
         */
        private static volatile HashMap<Byte, SecuritySetUpMethodIdV0> mappings;

        private SecuritySetUpMethodIdV0(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any byte other than 1 or 2.
         */
        public static SecuritySetUpMethodIdV0 forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SecuritySetUpMethodIdV0> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySetUpMethodIdV0.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Switch ids 0 to 2. forValue((byte) 0x00) returns MainSupplySwitch, and 0x02 returns
     * AuxiliarySupplySwitch2.
     */
    public enum SwitchIdentifier {
        MainSupplySwitch((byte)0x00),
        AuxiliarySupplySwitch1((byte)0x01),
        AuxiliarySupplySwitch2((byte)0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, SwitchIdentifier> mappings;

        private SwitchIdentifier(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for 3 and above.
         */
        public static SwitchIdentifier forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, SwitchIdentifier> getMappings() {
            if (mappings == null) {
                synchronized (SwitchIdentifier.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Originator ids 0 to 2. forValue((byte) 0x01) returns MobileApplication, and 0x03 returns
     * null.
     */
    public enum OriginatorIdentifer {
        MeterKeypad((byte) 0x00),
        MobileApplication((byte) 0x01),
        InHomeDisplayUnit((byte)0x02);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Three entries after class initialization.
         */
        private static volatile HashMap<Byte, OriginatorIdentifer> mappings;

        private OriginatorIdentifer(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Zero decodes to MeterKeypad.
         */
        public static OriginatorIdentifer forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, OriginatorIdentifer> getMappings() {
            if (mappings == null) {
                synchronized (OriginatorIdentifer.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }

    }

    /**
     * Zero means InstallationOver and one means InstallationnotOver, so a zero byte here reads as
     * the finished state. Any other byte returns null.
     */
    public enum WANMeterInstallationStatus {
        InstallationOver((byte) 0x00),
        InstallationnotOver((byte) 0x01);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, WANMeterInstallationStatus> mappings;

        private WANMeterInstallationStatus(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * forValue((byte) 0x01) returns InstallationnotOver.
         */
        public static WANMeterInstallationStatus forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, WANMeterInstallationStatus> getMappings() {
            if (mappings == null) {
                synchronized (WANMeterInstallationStatus.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }

    }

    /**
     * Gson writes InternalAntenna as "0" and ExternalAntenna as "1", the same numbers as their
     * bytes.
     */
    public enum WANAntennaType {
        @SerializedName("0")
        InternalAntenna((byte) 0x00),
        @SerializedName("1")
        ExternalAntenna((byte) 0x01);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries after class initialization.
         */
        private static volatile HashMap<Byte, WANAntennaType> mappings;

        private WANAntennaType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any byte other than 0 or 1 returns null.
         */
        public static WANAntennaType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, WANAntennaType> getMappings() {
            if (mappings == null) {
                synchronized (WANAntennaType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Gson names "0" and "1" match the bytes. forValue((byte) 0x01) returns IPv6Connection.
     */
    public enum WANIPType {
        @SerializedName("0")
        IPv4Connection((byte) 0x00),
        @SerializedName("1")
        IPv6Connection((byte) 0x01);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries, keyed by Byte.
         */
        private static volatile HashMap<Byte, WANIPType> mappings;

        private WANIPType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Returns null for any byte other than 0 or 1.
         */
        public static WANIPType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, WANIPType> getMappings() {
            if (mappings == null) {
                synchronized (WANIPType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * For Net2G to Net5G the Gson name equals the byte, 0 to 6. InvalidNetwork is written to JSON
     * as "7" but has the byte value 63, so its JSON number and wire number differ. forValue((byte)
     * 63) returns it, and forValue((byte) 7) returns null.
     */
    public enum WANNetworkType {
        @SerializedName("0")
        Net2G((byte) 0x00),
        @SerializedName("1")
        EDGE((byte) 0x01),
        @SerializedName("2")
        Net3G((byte) 0x02),
        @SerializedName("3")
        Net4G((byte) 0x03),
        @SerializedName("4")
        CATNB((byte) 0x04),
        @SerializedName("5")
        CATM1((byte) 0x05),
        @SerializedName("6")
        Net5G((byte) 0x06),
        @SerializedName("7")
        InvalidNetwork((byte) 63);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Eight entries, keyed by the bytes 0 to 6 and 63.
         */
        private static volatile HashMap<Byte, WANNetworkType> mappings;

        private WANNetworkType(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Bytes 7 to 62 have no constant and return null.
         */
        public static WANNetworkType forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, WANNetworkType> getMappings() {
            if (mappings == null) {
                synchronized (WANNetworkType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }
    /**
     * Gson names "0" and "1" equal the byte values. forValue((byte) 0x00) returns Success, and
     * forValue((byte) 1) returns Failure.
     */
    public enum ConnectSupplyStatus {
        @SerializedName("0")
        Success((byte)0x00),
        @SerializedName("1")
        Failure((byte)1);
        public static final int SIZE = Byte.SIZE;
        private byte byteValue;
        /**
         * Two entries after class initialization.
         */
        private static volatile HashMap<Byte, ConnectSupplyStatus> mappings;

        private ConnectSupplyStatus(byte value) {
            byteValue = value;
            getMappings().put(value, this);
        }

        /**
         * Any byte other than 0 or 1 returns null.
         */
        public static ConnectSupplyStatus forValue(byte value) {
            return getMappings().get(value);
        }

        private static HashMap<Byte, ConnectSupplyStatus> getMappings() {
            if (mappings == null) {
                synchronized (ConnectSupplyStatus.class) {
                    if (mappings == null) {
                        mappings = new HashMap<>();
                    }
                }
            }
            return mappings;
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Each code carries display text. This enum fills its lookup map in a static block rather than
     * in the constructor, and exposes it through valueOf(int). Its Gson names "0" to "2" match the
     * int values.
     */
    public enum AcknowledgeEventStatus {
        @SerializedName("0")
        Success(0,"Alert acknowledged"),
        @SerializedName("1")
        WrongEventIdentifier(1, "Alert is already cleared acknowledged"),
        @SerializedName("2")
        Failure(2, "Error in acknowledging alert. Please try gain.");

        /**
         * LinkedHashMap keeps the declaration order of the entries. The field must stay above the
         * static block that writes to it, because static initializers run in textual order after
         * the constants.
         */
        private static final Map<Integer, AcknowledgeEventStatus> map = new LinkedHashMap<>();

        /**
         * Numeric code, and also the map key used by valueOf(int).
         */
        private int value;
        /**
         * Text returned by toString in place of the constant name.
         */
        private String description;

        static {
            // values() is read only after every constant has been built, which is why this enum
            // needs none of the lazy getMappings logic used above.
            for (AcknowledgeEventStatus legEnum : AcknowledgeEventStatus.values()) {
                map.put(legEnum.value, legEnum);
            }
        }

        /**
         * Stores the code and text only. Registration is left to the static block, so this
         * constructor never reads the static map.
         */
        AcknowledgeEventStatus(int i, String description) {
            this.value = i;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the description, so string concatenation and logging show, for example, the
         * retry message for Failure instead of "Failure". name() still returns the constant name,
         * and Gson writes the SerializedName rather than this text.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * Overloads the compiler-generated valueOf(String). valueOf(1) returns
         * WrongEventIdentifier and valueOf(3) returns null, while valueOf("Success") still does
         * the name lookup and throws IllegalArgumentException for an unknown name.
         */
        public static AcknowledgeEventStatus valueOf(int value){
            return map.get(value);
        }
    }

    /**
     * Status codes 0 to 8, built the same way as AcknowledgeEventStatus. Most descriptions repeat
     * the constant name, but ValidationOk prints "Accepted" and TokenExecutionFail prints
     * "Rejected", so toString output cannot always be passed back to Enum.valueOf(String).
     */
    public enum TokenTransactionStatusCode{
        @SerializedName("0")
        TokenFormatOk(0, "TokenFormatOk"),
        @SerializedName("1")
        AuthenticationOk(1, "AuthenticationOk"),
        @SerializedName("2")
        ValidationOk(2, "Accepted"),
        @SerializedName("3")
        TokenExecutionOk(3, "TokenExecutionOk"),
        @SerializedName("4")
        TokenFormatFail(4, "TokenFormatFail"),
        @SerializedName("5")
        AuthenticationFail(5, "AuthenticationFail"),
        @SerializedName("6")
        ValidationFail(6, "ValidationFail"),
        @SerializedName("7")
        TokenExecutionFail(7, "Rejected"),
        @SerializedName("8")
        TokenReceivedAndNotYetProcessed(8, "TokenReceivedAndNotYetProcessed");

        /**
         * Declared before the static block, which needs it to exist before filling it in
         * declaration order.
         */
        private static final Map<Integer, TokenTransactionStatusCode> map = new LinkedHashMap<>();

        private int value;
        private String description;

        static {
            // Runs once, after all nine constants exist, mapping each int code to its constant.
            for (TokenTransactionStatusCode legEnum : TokenTransactionStatusCode.values()) {
                map.put(legEnum.value, legEnum);
            }
        }

        /**
         * Stores the code and text only. The static block does the map registration.
         */
        TokenTransactionStatusCode(int i, String description) {
            this.value = i;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the display text. For TokenFormatOk that equals the name, and for
            // ValidationOk it is "Accepted".
            return description;
        }

        /**
         * valueOf(7) returns TokenExecutionFail, valueOf(8) returns
         * TokenReceivedAndNotYetProcessed, and valueOf(9) or any negative int returns null rather
         * than throwing.
         */
        public static TokenTransactionStatusCode valueOf(int value){
            return map.get(value);
        }
    }
}
