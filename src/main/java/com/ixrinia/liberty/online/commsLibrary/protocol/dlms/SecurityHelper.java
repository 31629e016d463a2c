package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.security.SecureRandom;

public final class SecurityHelper {
    /**
     * One shared instance; SecureRandom is thread-safe, so callers need no locking.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityHelper() {
    }

    /**
     * count random bytes from a SecureRandom (challenges and dedicated keys).
     */
    public static byte[] GetRandomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
