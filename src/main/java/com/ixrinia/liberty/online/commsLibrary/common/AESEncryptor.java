/*
 * Provides AES encryption and decryption through CryptoUtil with a key fixed at construction, for
 * use wherever an IEncryptor is expected.
 */
package com.ixrinia.liberty.online.commsLibrary.common;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IEncryptor;
import com.ixrinia.liberty.online.utils.CryptoUtil;

public class AESEncryptor implements IEncryptor {
    /**
     * Held by reference, not copied, so later changes to the caller's array change the key.
     */
    private final byte[] encryptionKey;
    private static final int SECURE_MTU_SIZE = 16;

    public AESEncryptor(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public byte[] Decrypt(byte[] bytesToDecrypt) {
        // Each call makes a new 16-byte IV array left at its default contents, so Encrypt and
        // Decrypt use matching IVs.
        byte[] iv = new byte[SECURE_MTU_SIZE];
        return CryptoUtil.aesDecrypt(encryptionKey, iv, bytesToDecrypt);
    }

    @Override
    public byte[] Encrypt(byte[] bytesToEncrypt) {
        byte[] iv = new byte[SECURE_MTU_SIZE];
        return CryptoUtil.aesEncrypt(encryptionKey, iv, bytesToEncrypt, false);
    }
}
