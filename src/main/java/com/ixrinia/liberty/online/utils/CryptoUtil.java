/*
 * Provides static crypto helpers: AES encryption and decryption in CBC or ECB mode, SHA-256 and
 * HMAC-SHA256 digests, and a per-device RSA key pair held in the Android keystore. The RSA path
 * runs through a keystore alias built from a fixed prefix and the device id. getPrivateKey and
 * getPublicKey each look that alias up and, when it is absent, generate and store a new 1024-bit
 * pair, so whichever is called first creates the key and later calls find it. getPublicKeyAsXml
 * exports the public half as Base64 modulus and exponent inside an RSAKeyValue element, and
 * rsaDecrypt uses the private half to decrypt Base64 data. deleteKeyFromKeyStore removes the
 * alias, so the next lookup makes a new pair.
 */
package com.ixrinia.liberty.online.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

public class CryptoUtil {

    private static final String characterEncoding = "UTF-8";
    /**
     * Provider name for the Android keystore; keys created under it stay on the device and are
     * found again by alias on later runs.
     */
    private static final String keyStoreProvider = "AndroidKeyStore";
    /**
     * Prefix of every key alias; an underscore and the device id are appended to it.
     */
    private static final String alias = "securemeters.com.sumoapp";

    /**
     * Size in bits of the key we want to generate.
     */
    private static final int keySize = 1024;

    /**
     * Encrypts with AES in CBC mode; the key must be 16, 24 or 32 bytes and the IV 16 bytes. With
     * shouldPadMessage false the input length must be a multiple of 16, so 20 bytes fail; with
     * padding, 20 bytes yield 32 bytes of cipher text. Any failure prints the stack trace and
     * returns null instead of throwing.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] iv, byte[] clearBytes, boolean shouldPadMessage) {
        try {
            Cipher c =
                    shouldPadMessage ? Cipher.getInstance("AES/CBC/PKCS7Padding") : Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE
                    , new SecretKeySpec(key, "AES")
                    , new IvParameterSpec(iv));
            return c.doFinal(clearBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts AES-CBC without removing padding, so text encrypted with shouldPadMessage true
     * comes back with its padding bytes still at the end. Input must be a whole number of 16-byte
     * blocks, and any failure returns null.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] cipherText) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE
                    , new SecretKeySpec(key, "AES")
                    , new IvParameterSpec(iv));
            return c.doFinal(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts each 16-byte block independently under AES in ECB mode, with no IV and no padding,
     * so the input must be a multiple of 16 bytes; returns null on failure.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] clearBytes) {
        try {
            Cipher c;
            c = Cipher.getInstance("AES/ECB/NoPadding");

            c.init(Cipher.ENCRYPT_MODE
                    , new SecretKeySpec(key, "AES"));
            return c.doFinal(clearBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the UTF-8 bytes of the string and passes all 32 digest bytes to HexUtils for the hex
     * text; a null argument throws.
     */
    public static String calculateSHA256(String valueToCalculate) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(valueToCalculate.getBytes(StandardCharsets.UTF_8));
        byte[] hash = digest.digest();
        return HexUtils.byteArrayToHexString(hash, hash.length);
    }

    @SuppressLint("ObsoleteSdkInt")
    private static PrivateKey getPrivateKey(Context context, long deviceId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);
        // MessageFormat renders the long with the default locale's digit grouping, so device id
        // 12345 gives the suffix 12,345 under a US locale. The other key methods build the alias
        // the same way, so they agree while the locale stays the same.
        String keyAlias = MessageFormat.format("{0}_{1}", alias, deviceId);
        if (keyStore.containsAlias(keyAlias)) {
            Timber.v("Found key-pair");
            // From API 28 the key is read directly. On older releases the entry is fetched, and
            // only a private-key entry yields a key; any other entry type falls through to return
            // null.
            if (Build.VERSION.SDK_INT >= 28) {
                return (PrivateKey) keyStore.getKey(keyAlias, null);
            } else {
                KeyStore.Entry keyEntry = keyStore.getEntry(keyAlias, null);
                if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
                    return ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
                }
            }
        } else {
            Timber.v("Key-pair not found");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
                // The generated key is valid from now until 25 years ahead.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 25);
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
                // The purposes, ECB block mode and PKCS#1 paddings set here are what the keystore
                // later permits; rsaDecrypt's RSA/ECB/PKCS1Padding cipher depends on them.
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(keyAlias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                                .setKeySize(keySize)
                                .setUserAuthenticationRequired(false)
                                .setKeyValidityEnd(endDate.getTime())
                                .setKeyValidityStart(startDate.getTime())
                                .setCertificateSerialNumber(BigInteger.ONE)
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                                .build());
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                Timber.v("Generated  public-private key pair. ");
                return keyPair.getPrivate();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 25);
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
                keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(keyAlias)
                        .setKeySize(keySize)
                        .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                        .setEndDate(endDate.getTime())
                        .setStartDate(startDate.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build());
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                Timber.v("Generated  public-private key pair. ");
                return keyPair.getPrivate();
            } else {
                // Below KitKat no key is generated and the method returns null.
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
            }
        }
        return null;
    }

    @SuppressLint("ObsoleteSdkInt")
    private static PublicKey getPublicKey(Context context, long deviceId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);
        String keyAlias = MessageFormat.format("{0}_{1}", alias, deviceId);
        if (keyStore.containsAlias(keyAlias)) {
            Timber.v("Found key-pair");
            if (Build.VERSION.SDK_INT >= 28) {
                return keyStore.getCertificate(keyAlias).getPublicKey();
            } else {
                KeyStore.Entry keyEntry = keyStore.getEntry(keyAlias, null);
                if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
                    return keyStore.getCertificate(keyAlias).getPublicKey();
                }
            }

        } else {
            Timber.v("Key-pair not found");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
                Calendar startDate = Calendar.getInstance();
                Timber.v("Set Start time : %s", startDate.getTime());
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 25);
                Timber.v("Set End time : %s", endDate.getTime());
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(keyAlias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                                .setKeySize(keySize)
                                .setUserAuthenticationRequired(false)
                                .setKeyValidityEnd(endDate.getTime())
                                .setCertificateSerialNumber(BigInteger.ONE)
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                                .build());
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                Timber.v("Generated  public-private key pair. ");
                return keyPair.getPublic();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 25);
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
                keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(keyAlias)
                        .setKeySize(keySize)
                        .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                        .setEndDate(endDate.getTime())
                        .setStartDate(startDate.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build());
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                Timber.v("Generated  public-private key pair. ");
                return keyPair.getPublic();
            } else {
                Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
            }
        }
        return null;
    }

    /**
     * Removes the device's key pair if present. Any keystore error is only logged, so the call
     * never throws, and the next getPublicKey or getPrivateKey call for that id creates a fresh
     * pair.
     */
    public static void deleteKeyFromKeyStore(long deviceId) {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);
            String keyAlias = MessageFormat.format("{0}_{1}", alias, deviceId);
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias);
            }
        } catch (Exception e) {
            Timber.v("deleteKeyFromKeyStore : %s", e.getMessage());
        }
    }

    /**
     * Returns null when no key could be obtained, for example below KitKat; otherwise the key's
     * modulus and exponent are read through an RSA KeyFactory.
     */
    public static String getPublicKeyAsXml(Context context, long deviceId) throws Exception {
        PublicKey publicKey = getPublicKey(context, deviceId);
        if (publicKey != null) {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec rsaPublicKeySpec = factory.getKeySpec(publicKey,
                    RSAPublicKeySpec.class);
            BigInteger modulus = rsaPublicKeySpec.getModulus();
            BigInteger exponent = rsaPublicKeySpec.getPublicExponent();

            byte[] modulusBytes = modulus.toByteArray();

            // Drop the leading sign byte so the modulus is written as unsigned
            if (modulusBytes[0] == (byte) 0x00) {
                // BigInteger.toByteArray adds a zero byte when the top bit is set, as it is for a
                // full 1024-bit modulus, so 129 bytes shrink to 128 here.
                byte[] newbyte = new byte[modulusBytes.length - 1];
                System.arraycopy(modulusBytes, 1, newbyte, 0, modulusBytes.length - 1);
                modulusBytes = newbyte;
            }

            // For a key made with exponent F4 (65537) this gives the three bytes 01 00 01; the top
            // bit is clear, so there is no sign byte to trim.
            byte[] exp = exponent.toByteArray();

            // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline, so
            // those breaks appear inside the Modulus and Exponent elements.
            return "<RSAKeyValue><Modulus>"
                    + Base64.encodeToString(modulusBytes, Base64.DEFAULT)
                    + "</Modulus><Exponent>"
                    + Base64.encodeToString(exp, Base64.DEFAULT)
                    + "</Exponent></RSAKeyValue>";
        }
        return null;
    }

    /**
     * Uses the UTF-8 bytes of key as the HMAC-SHA256 key and returns the 32-byte MAC as
     * Base64.DEFAULT text, which ends with a newline; a null argument throws.
     */
    public static String hmacSHA256(String input, String key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        return Base64.encodeToString(sha256_HMAC.doFinal(input.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    /**
     * Decodes the Base64 input, decrypts it with the device's private key under PKCS#1 v1.5
     * padding and reads the result as UTF-8. Returns null when no private key is available. A key
     * that does not match the data, or malformed input, makes doFinal throw to the caller.
     */
    public static String rsaDecrypt(String encryptedData, Context context, long deviceId) throws Exception {
        String decryptedData = null;
        //get the private key from android keystore
        PrivateKey privateKey = getPrivateKey(context, deviceId);
        if (privateKey != null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] plainText = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
            decryptedData = new String(plainText, StandardCharsets.UTF_8);
        }
        return decryptedData;
    }

}
