package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

public final class StringHelper {
    private StringHelper() {
    }

    /**
     * True for null, empty, or text made only of white space.
     */
    public static boolean isNullOrWhiteSpace(String string) {
        // trim() strips only characters up to U+0020, so other Unicode spaces count as text.
        return string == null || string.trim().isEmpty();
    }
}
