package com.ixrinia.liberty.online.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Encrypts the fields the app stores in its local database (AES-128/CBC, Base64 text).
 * The key and IV are fixed in the app, so the same text always gives the same ciphertext: lookups
 * compare a freshly encrypted value with the stored one. Null and empty values pass through
 * unchanged; a value that does not decrypt gives null.
 */
public class Encryption {

    /**
     * Padding always adds a block: a 1-byte text gives 16 cipher bytes (24 Base64 chars), and a
     * 16-byte text gives 32 (44 chars).
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final byte[] KEY = {
            (byte) 0xB6, (byte) 0x0B, (byte) 0xBC, (byte) 0xA4, (byte) 0x41, (byte) 0x03, (byte) 0x75, (byte) 0xDF,
            (byte) 0x3C, (byte) 0xD6, (byte) 0xE0, (byte) 0x25, (byte) 0xE2, (byte) 0x94, (byte) 0x31, (byte) 0x50};

    private static final byte[] IV = {
            (byte) 0xF9, (byte) 0x48, (byte) 0x92, (byte) 0x13, (byte) 0x5B, (byte) 0x95, (byte) 0x68, (byte) 0xDD,
            (byte) 0x70, (byte) 0x11, (byte) 0x5D, (byte) 0x51, (byte) 0x98, (byte) 0xDF, (byte) 0x67, (byte) 0x4E};

    /**
     * The same text always gives the same result, so an encrypted value can be matched against
     * stored ones. On failure this returns null, which looks the same as a null input.
     */
    public String encrypt(String plainText) {
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        try {
            byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on a single line, so a fresh encryption compares equal to the
            // stored one.
            return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Returns null when the text is not Base64 or does not decrypt with this key.
     */
    public String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        try {
            byte[] plainBytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher is made on each call, because a Cipher holds state between calls and is not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
