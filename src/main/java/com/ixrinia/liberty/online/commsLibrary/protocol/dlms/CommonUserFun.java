package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CommonUserFun {
    private CommonUserFun() {
    }

    /**
     * The stack trace of the throwable as printed by printStackTrace.
     */
    public static String GetStackTrackString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * A new array holding first followed by second.
     */
    public static byte[] ConcatByteArray(byte[] first, byte[] second) {
        // Neither array may be null. An empty one makes the result a copy of the other.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
