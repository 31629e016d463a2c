/*
 * Defines status, result and task codes exchanged as ints, each as an enum mapping an int code to
 * a constant. Every enum fills a static LinkedHashMap from code to constant during class
 * initialisation. getValue gives the outgoing code, and valueOf(int) does the reverse lookup,
 * returning null for any unmapped code.
 */
package com.ixrinia.liberty.online.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalAppEnums {
    /**
     * Synced takes code 0, so a zero code decodes to Synced. valueOf(5) returns null rather than
     * Unknown.
     */
    public enum TokenSyncToServerStatus {
        Synced(0),
        NotSynced(1),
        Unknown(2);

        /**
         * Declared above the static block so it exists when the constants are registered; enum
         * static fields initialise in textual order after the constants.
         */
        private static final Map<Integer, TokenSyncToServerStatus> map = new LinkedHashMap<>();

        static {
            for (TokenSyncToServerStatus type : TokenSyncToServerStatus.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        TokenSyncToServerStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the generated valueOf(String): an int argument uses the code map, while a
         * string still resolves by constant name.
         */
        public static TokenSyncToServerStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes run 0 to 4 with Accepted at 0; codes outside that range return null, not Unknown or
     * NotFound.
     */
    public enum TokenSendToMeterStatus {
        Accepted(0),
        Rejected(1),
        CommunicationError(2),
        Unknown(3),
        NotFound(4);

        private static final Map<Integer, TokenSendToMeterStatus> map = new LinkedHashMap<>();

        static {
            for (TokenSendToMeterStatus type : TokenSendToMeterStatus.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        TokenSendToMeterStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TokenSendToMeterStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Uses the same three codes as MeterRemovalStatus. Equal numbers decode to different constants
     * in each enum, so a code only has meaning together with its enum.
     */
    public enum FTAManagementStatus {
        Success(0),
        Error(1),
        Unknown(2);

        private static final Map<Integer, FTAManagementStatus> map = new LinkedHashMap<>();

        static {
            for (FTAManagementStatus type : FTAManagementStatus.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        FTAManagementStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static FTAManagementStatus valueOf(int value) {
            return map.get(value);
        }
    }

    public enum MeterRemovalStatus {
        Success(0),
        Error(1),
        Unknown(2);

        private static final Map<Integer, MeterRemovalStatus> map = new LinkedHashMap<>();

        static {
            for (MeterRemovalStatus type : MeterRemovalStatus.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        MeterRemovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MeterRemovalStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes run 0 to 3, so valueOf(2) returns JobNotFound.
     */
    public enum InstallationJobSubmitStatus {
        SubmittedSuccessfully(0),
        NotSubmitted(1),
        JobNotFound(2),
        Error(3);

        private static final Map<Integer, InstallationJobSubmitStatus> map = new LinkedHashMap<>();

        static {
            for (InstallationJobSubmitStatus type : InstallationJobSubmitStatus.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        InstallationJobSubmitStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static InstallationJobSubmitStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Starts at 1, so valueOf(0) returns null rather than a result.
     */
    public enum ResultCode {
        Success(1),
        InvalidArguments(2);

        private static final Map<Integer, ResultCode> map = new LinkedHashMap<>();

        static {
            for (ResultCode type : ResultCode.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        ResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ResultCode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Codes run 1 to 9 in declaration order, so valueOf(4) returns MeterRemoval and valueOf(0)
     * returns null.
     */
    public enum InstallerTask {
        Installation(1),
        CheckInstallationStatus(2),
        SearchMeter(3),
        MeterRemoval(4),
        RetainRefundTransaction(5),
        SupplyControlTransaction(6),
        MeterResetTransaction(7),
        FTAPairing(8),
        FTAUnpairing(9);

        private static final Map<Integer, InstallerTask> map = new LinkedHashMap<>();

        static {
            for (InstallerTask type : InstallerTask.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        InstallerTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static InstallerTask valueOf(int value) {
            return map.get(value);
        }
    }
}
