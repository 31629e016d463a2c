/*
 * Holds the inputs and outputs of one AES-GCM step: the key, the vector, the additional data, the
 * plain and cipher bytes, the GMac bytes and a counter.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AesGcmData {
     public byte[] EncryptionKey;

     public byte[] AdditionalAuthData;

     public byte[] InitializationVactor;

     public byte[] PlainData;

     public byte[] CipherData;

     public byte[] GMac;

     public int InvocationCounter;
}
