package com.ixrinia.sahajdatabase.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enums {

    /**
     * Pending status with value 0
     * Accepted status with value 1
     * Rejected status with value 2
     * Clear status with value 3
     * Partially_Accepted status with value 4
     */
    public enum TokenTransactionStatus {

        Pending(0),
        Accepted(1),
        Rejected(2),
        Clear(3),
        Partially_Accepted(4);

        private int value;
        /**
         * Lookup table from numeric value to constant, filled once in the static block below after
         * all constants exist.
         */
        private static final Map<Integer, TokenTransactionStatus> map = new LinkedHashMap<>();

        TokenTransactionStatus(int value) {
            this.value = value;
        }

        static {
            for (TokenTransactionStatus tts : TokenTransactionStatus.values()) {
                map.put(tts.value, tts);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any number outside 0 to 4. This int overload sits beside the enum's
         * built-in valueOf(String), which looks constants up by name.
         */
        public static TokenTransactionStatus valueOf(int TokenTransactionStatus) {
            return map.get(TokenTransactionStatus);
        }
    }
}
