/*
 * Static helpers converting between byte arrays, ints and a meter time base, plus
 * BigDecimal-backed double arithmetic; timestamps are little-endian second counts added to a fixed
 * local-time reference Date.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import java.math.BigDecimal;
import java.util.Date;

public class CommonFunctions {

    public static Date GetTimeStampFromByteArray(byte[] UTCTime) {
        // The first four bytes, least significant first, are seconds past the reference; a set top
        // bit gives a negative offset.
        long milliSeconds = getIntFromFourBytes(UTCTime);
        Date epoch = new Date(100, 0, 1);
        epoch.setTime(epoch.getTime() + milliSeconds * 1000);
        return epoch;
    }

    public static double addDouble(double d1, double d2) {
        BigDecimal bd1 = BigDecimal.valueOf(d1);
        return bd1.add(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static int getIntFromFourBytes(byte[] bufferData) {
        int flag = 0;

        for (int i = 0; i < Integer.SIZE / Byte.SIZE; i++)
            flag |= (bufferData[i] & 0xFF) << Byte.SIZE * i;
        return flag;
    }

    public static int getIntFromTwoBytes(byte[] bufferData) {
        int flag = 0;

        for (int i = 0; i < Short.SIZE / Byte.SIZE; i++)
            flag |= (bufferData[i] & 0xFF) << Byte.SIZE * i;
        return flag;
    }

    /**
     * Most significant byte first, the reverse of getIntFromFourBytes: 1 becomes {0,0,0,1}.
     */
    public static byte[] intToFourBytes(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 0) & 0xFF)
        };
    }

    /**
     * convert java time to meters base time
     *
     * @param javaTime date of type java
     * @return date of type meter format
     */
    public static Date javaTimeToMeterTime(Date javaTime) {
        Date simple = new Date(100, 0, 1, 5, 30);
        // Subtracting the 05:30 reference, then adding 19,800,000 ms (5 h 30 min), leaves
        // milliseconds since that day's local midnight; the argument itself is modified and
        // returned.
        javaTime.setTime(javaTime.getTime() - simple.getTime() + 19800000);
        return javaTime;
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 times 3 gives 0.3, not
     * 0.30000000000000004.
     */
    public static double multiplyDouble(double d1, int d2) {
        BigDecimal bd1 = BigDecimal.valueOf(d1);
        return bd1.multiply(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static double multiplyDouble(double d1, double d2) {
        BigDecimal bd1 = BigDecimal.valueOf(d1);

        return bd1.multiply(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static int getSignedIntFromSingleByte(byte b) {
        return b;
    }
}
