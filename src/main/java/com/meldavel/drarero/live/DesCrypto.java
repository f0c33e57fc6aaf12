/*
 * Encrypts and decrypts byte arrays with DES, using a key made from the UTF-8 bytes of a string
 * given once at construction. Each call builds its own Cipher with the provider's default mode and
 * padding, so instances share only the key bytes. Any failure is logged and turned into an empty
 * array rather than thrown.
 */
package com.meldavel.drarero.live;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

    private final String algorithm = "DES";

    private final byte[] keyBytes;
    private final String charsetName = "utf-8";

    public DesCrypto(String keyString) {
        try {
            keyBytes = keyString.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On an unusable key or a cipher error this returns an empty array, never null, so callers
     * have to check the length to detect failure; decrypt behaves the same way.
     */
    public byte[] encrypt(byte[] toEncryptByteArr) {
        try {
            final Cipher cipher = Cipher.getInstance(algorithm);

            final SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            return cipher.doFinal(toEncryptByteArr);
        } catch (Exception e) {
            Log.e("xnm", "Encounter unexpected error while encrypt. content: " + toEncryptByteArr,
                    e);
            return new byte[0];
        }
    }

    public byte[] decrypt(byte[] encryptedBytes) {

        try {

            final Cipher cipher = Cipher.getInstance(algorithm);

            final SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, algorithm);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            Log.e("xnm", "Encounter unexpected error while decrypt. encryptedContent: "
                    + encryptedBytes, e);
        }

        return new byte[0];
    }
}
