/*
 * Turns a byte array into its encrypted or decrypted form and returns the resulting byte array.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IEncryptor {
    byte[] Encrypt(byte[] content);

    byte[] Decrypt(byte[] content);
}
