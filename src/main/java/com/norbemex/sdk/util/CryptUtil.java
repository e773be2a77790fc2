/*
 * AES in CBC mode with PKCS5 padding; key and IV are taken as the UTF-8 bytes of the given
 * strings. encrypt and decrypt build a fresh Cipher each call and return null on any exception,
 * including a null key or IV. The error is passed to Logger.error, which writes nothing.
 */
package com.norbemex.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;

public final class CryptUtil {

    public static final CryptUtil INSTANCE = new CryptUtil();

    private CryptUtil() {}

    public final byte[] encrypt(String message, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // AES needs the key to be 16, 24 or 32 bytes after UTF-8 encoding, and CBC needs a
            // 16-byte IV; any other size fails in init and gives null.
            SecretKeySpec secretKey = new SecretKeySpec(key == null ? null : key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv == null ? null : iv.getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            byte[] messageBytes = message == null ? null : message.getBytes(StandardCharsets.UTF_8);

            return cipher.doFinal(messageBytes);
        } catch (Exception e) {
            Logger.INSTANCE.error(e + "CryptUtil encrypt: ", e);
            return null;
        }
    }


    public final byte[] decrypt(byte[] encryptedMessage, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec secretKey = new SecretKeySpec(key == null ? null : key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv == null ? null : iv.getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            // A wrong key or IV usually fails the padding check here, which also ends in null.
            return cipher.doFinal(encryptedMessage);
        } catch (Exception e) {
            Logger.INSTANCE.error(e + "CryptUtil encrypt: ", e);
            return null;
        }
    }
}
