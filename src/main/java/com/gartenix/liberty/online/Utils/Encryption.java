package com.gartenix.liberty.online.Utils;

/**
 * Encryption of the customer fields at rest, with the same cipher as the app's own
 * com.ixrinia.liberty.online.common.Encryption. Decrypting gives "" where nothing is stored or the
 * value does not decrypt (screens keep their default label on "").
 */
public class Encryption extends com.ixrinia.liberty.online.common.Encryption {

    /**
     * Only decrypt is changed; encrypt is inherited as is.
     */
    @Override
    public String decrypt(String cipherText) {
        String plainText = super.decrypt(cipherText);
        // A null from the base class becomes "".
        return plainText == null ? "" : plainText;
    }
}
