/*
 * Encrypts strings and decrypts byte arrays with AES in CBC mode with PKCS5 padding. The key and
 * IV are given as strings whose UTF-8 bytes are used directly. Any failure is logged and returned
 * as null, so callers must check for null.
 */
package com.zenvovan.keyboard.sdk.util;

import com.norbemex.sdk.util.Logger;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class CryptUtil {
    public static final CryptUtil INSTANCE = new CryptUtil();

    private CryptUtil() {
    }

    public final byte[] decrypt(byte[] text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key's UTF-8 length must be 16, 24 or 32 bytes for AES, or init throws and the
            // method returns null. For example, a 16-character ASCII key gives AES-128.
            byte[] keyBytes = key.getBytes(Charsets.UTF_8);
            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
            // CBC needs a 16-byte IV; any other length makes init fail.
            byte[] ivBytes = iv.getBytes(Charsets.UTF_8);
            AlgorithmParameterSpec ivParams = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);

            // doFinal removes the padding. A wrong key or IV usually fails the padding check and
            // yields null.
            return cipher.doFinal(text);
        } catch (Exception e) {
            Logger.INSTANCE.error("CryptUtil encrypt: " + e, e);
            return null;
        }
    }

    public final byte[] encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = key.getBytes(Charsets.UTF_8);
            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
            byte[] ivBytes = iv.getBytes(Charsets.UTF_8);
            AlgorithmParameterSpec ivParams = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);

            // The ciphertext length is the UTF-8 length rounded up to the next multiple of 16. For
            // example, 5 bytes become 16 and 16 bytes become 32.
            byte[] textBytes = text.getBytes(Charsets.UTF_8);
            return cipher.doFinal(textBytes);

        } catch (Exception e) {
            Logger.INSTANCE.error("CryptUtil encrypt: " + e, e);
            return null;
        }
    }

}
