package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * DLMS AES security through the JDK: AES-128-ECB for HLS mechanism 2, and AES-GCM for the GMAC
 * mechanism and ciphered APDUs. The GCM IV is the system title (8 bytes) and the invocation
 * counter (4 bytes, big-endian); the additional data starts with the security control byte and
 * the authentication key.
 */
public final class AesHelper {
    /**
     * Outcome of an AES step; DlmsExtension.ToDlmsResult maps it to a DlmsResult.
     */
    public enum AesResult {
        Success,
        InvalidInput,
        AuthenticationFailed,
        Failure
    }

    /**
     * Bits of the security control byte: 0x10 asks for a tag, 0x20 for encrypted text, and 0x30
     * asks for both.
     */
    private static final byte SC_AUTHENTICATED = 0x10;
    private static final byte SC_ENCRYPTED = 0x20;

    private AesHelper() {
    }

    /**
     * AES-128-ECB without padding of plain under key into output.
     */
    public static AesResult EncryptWithAES(byte[] key, byte[] plain, RefObjectDLMS<byte[]> output) {
        try {
            // Without padding, plain must be a multiple of 16 bytes and key 16, 24 or 32 bytes.
            // Otherwise the exception gives Failure.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            output.argValue = cipher.doFinal(plain);
            return AesResult.Success;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "EncryptWithAES");
            return AesResult.Failure;
        }
    }

    /**
     * GMAC input for HLS authentication: no plain text, additional data SC || AK || challenge.
     * A null invocationCounter counts as 0.
     */
    public static AesResult GetDlmsAesGCMEncryptionInput(byte securityControl, byte[] systemTitle, byte[] challenge,
                                                        byte[] encryptionKey, byte[] authKey,
                                                        RefObjectDLMS<AesGcmData> aesData, Integer invocationCounter) {
        if (systemTitle == null || systemTitle.length != 8 || challenge == null || encryptionKey == null || authKey == null)
            return AesResult.InvalidInput;
        AesGcmData data = new AesGcmData();
        data.EncryptionKey = encryptionKey;
        data.InvocationCounter = invocationCounter == null ? 0 : invocationCounter;
        // The IV is 12 bytes: the 8-byte system title, then the counter big-endian. Counter 5 ends
        // it with 00 00 00 05.
        data.InitializationVactor = CommonUserFun.ConcatByteArray(systemTitle, Extension.ToBytes(data.InvocationCounter));
        data.AdditionalAuthData = CommonUserFun.ConcatByteArray(CommonUserFun.ConcatByteArray(new byte[]{securityControl}, authKey), challenge);
        // Empty plain text makes the GCM output only the tag, which AesGcmEncrypt puts in GMac
        // with CipherData left empty.
        data.PlainData = new byte[0];
        aesData.argValue = data;
        return AesResult.Success;
    }

    /**
     * Encrypts PlainData into CipherData and puts the tag of tagLength bytes in GMac.
     */
    public static AesResult AesGcmEncrypt(AesGcmData data, int tagLength) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(data.EncryptionKey, "AES"),
                    new GCMParameterSpec(tagLength * 8, data.InitializationVactor));
            if (data.AdditionalAuthData != null)
                cipher.updateAAD(data.AdditionalAuthData);
            byte[] out = cipher.doFinal(data.PlainData == null ? new byte[0] : data.PlainData);
            // The JDK appends the tag to the cipher text, so it is split off the end.
            data.CipherData = Extension.SubArray(out, 0, out.length - tagLength);
            data.GMac = Extension.SubArray(out, out.length - tagLength, tagLength);
            return AesResult.Success;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "AesGcmEncrypt");
            return AesResult.Failure;
        }
    }

    /**
     * Splits a secured APDU body by its security control byte: with encryption the body is
     * cipher text then tag, with authentication only it is plain text then tag (the plain text
     * joins the additional data). key is the (global or dedicated) encryption key.
     */
    public static AesResult GetDlmsAesGCMDecryptionInput(byte securityControl, byte[] systemTitle, int frameCounter,
                                                        byte[] securedApdu, byte[] key, byte[] authKey,
                                                        RefObjectDLMS aesData, RefObjectDLMS<Boolean> isEncrypted,
                                                        RefObjectDLMS<Boolean> isAuthenticated) {
        // The flags are set before the input checks, so the caller sees them even on InvalidInput.
        boolean encrypted = (securityControl & SC_ENCRYPTED) != 0;
        boolean authenticated = (securityControl & SC_AUTHENTICATED) != 0;
        isEncrypted.argValue = encrypted;
        isAuthenticated.argValue = authenticated;
        if (systemTitle == null || securedApdu == null || key == null || (authenticated && authKey == null))
            return AesResult.InvalidInput;
        // Encryption only carries no tag and leaves GMac empty, which AesGcmDecrypt takes as its
        // CTR path.
        int tagLength = authenticated ? 12 : 0;
        if (securedApdu.length < tagLength)
            return AesResult.InvalidInput;
        AesGcmData data = new AesGcmData();
        data.EncryptionKey = key;
        data.InvocationCounter = frameCounter;
        data.InitializationVactor = CommonUserFun.ConcatByteArray(systemTitle, Extension.ToBytes(frameCounter));
        // For example, a 20-byte authenticated body gives 8 bytes of text and a 12-byte tag.
        byte[] body = Extension.SubArray(securedApdu, 0, securedApdu.length - tagLength);
        data.GMac = Extension.SubArray(securedApdu, securedApdu.length - tagLength, tagLength);
        byte[] aad = new byte[]{securityControl};
        if (authenticated)
            aad = CommonUserFun.ConcatByteArray(aad, authKey);
        if (encrypted) {
            data.CipherData = body;
        } else {
            // Authentication only: empty cipher text makes GCM just check the tag, and PlainData
            // is the body as received.
            data.CipherData = new byte[0];
            data.PlainData = body;
            aad = CommonUserFun.ConcatByteArray(aad, body);
        }
        data.AdditionalAuthData = aad;
        aesData.argValue = data;
        return AesResult.Success;
    }

    /**
     * Checks the tag and decrypts CipherData into PlainData (left as is when there is no cipher
     * text). A wrong tag gives AuthenticationFailed.
     */
    public static AesResult AesGcmDecrypt(AesGcmData data, int tagLength) {
        try {
            if (data.GMac == null || data.GMac.length == 0) {
                // Encryption only: GCM without a tag is CTR mode from counter 2.
                Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
                // GCM keeps counter 1 for the tag, so the first data block uses the 12-byte IV
                // followed by 00 00 00 02.
                byte[] counter = CommonUserFun.ConcatByteArray(data.InitializationVactor, new byte[]{0, 0, 0, 2});
                ctr.init(Cipher.DECRYPT_MODE, new SecretKeySpec(data.EncryptionKey, "AES"), new javax.crypto.spec.IvParameterSpec(counter));
                data.PlainData = ctr.doFinal(data.CipherData);
                return AesResult.Success;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(data.EncryptionKey, "AES"),
                    new GCMParameterSpec(tagLength * 8, data.InitializationVactor));
            if (data.AdditionalAuthData != null)
                cipher.updateAAD(data.AdditionalAuthData);
            // The JDK expects the cipher text followed by the tag in one input.
            byte[] plain = cipher.doFinal(CommonUserFun.ConcatByteArray(data.CipherData, data.GMac));
            // With no cipher text the output is empty, so PlainData keeps the authenticated-only
            // body.
            if (data.CipherData.length > 0)
                data.PlainData = plain;
            return AesResult.Success;
        } catch (javax.crypto.AEADBadTagException e) {
            // AEADBadTagException is a GeneralSecurityException, so it must be caught before the
            // general catch below.
            return AesResult.AuthenticationFailed;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "AesGcmDecrypt");
            return AesResult.Failure;
        }
    }
}
