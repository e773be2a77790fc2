/*
 * Builds an encrypted keyboard token. It loads PoikeyInfo through the DataManager and turns its
 * device id plus the current time into JSON. That JSON is encrypted with AES-CBC, using a key and
 * IV derived from the stored key and a random 8-byte salt. The result is Base64 in the OpenSSL
 * "Salted__" layout. It returns null when no info can be loaded, and any crypto failure is
 * rethrown as a RuntimeException.
 */
package com.norbemex.sdk.net;

import android.util.Base64;

import com.google.gson.Gson;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.manipulator.PoikeyInfoManipulator;
import com.norbemex.sdk.model.PoikeyInfo;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyboardToken {
    private DataManager dataManager;
    private final String tag;

    public KeyboardToken(DataManager dataManager) {
        this.tag = KeyboardToken.class.getSimpleName();
        this.dataManager = dataManager;
    }

    /**
     * Each call draws a new salt, so the same key and text give a different token every time.
     */
    private final String getToken(String key, String stringToEncrypt) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            byte[] salt = new byte[8];
            secureRandom.nextBytes(salt);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // This asks for a 32-byte AES-256 key and a 16-byte IV with one round. MD5 yields 16
            // bytes per digest, so it takes three digests to reach the 48 bytes needed.
            byte[][] keyAndIV = generateKeyAndIV(32, 16, 1, salt, keyBytes, digest);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIV[0], "AES"), new IvParameterSpec(keyAndIV[1]));
            byte[] textBytes = stringToEncrypt.getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = cipher.doFinal(textBytes);
            // OpenSSL-compatible layout: "Salted__" + 8-byte salt + ciphertext
            byte[] prefixAndEncrypted = new byte[(encrypted.length + 16)];
            byte[] prefix = "Salted__".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(prefix, 0, prefixAndEncrypted, 0, 8);
            System.arraycopy(salt, 0, prefixAndEncrypted, 8, 8);
            System.arraycopy(encrypted, 0, prefixAndEncrypted, 16, encrypted.length);
            // NO_WRAP keeps the token on one line with no line breaks.
            return Base64.encodeToString(prefixAndEncrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Derives key and IV from password and salt in the manner of OpenSSL's EVP_BytesToKey.
    public final byte[][] generateKeyAndIV(int keyLength, int ivLength, int iterations, byte[] salt, byte[] password, MessageDigest md) {
        int digestLength = md.getDigestLength();
        int requiredLength = keyLength + ivLength;
        // The buffer length is rounded up to whole digests. With MD5, 32+16=48 gives (48+15)/16*16
        // = 48; with a 20-byte digest it would give 60.
        byte[] generatedData = new byte[(((requiredLength + digestLength) - 1) / digestLength * digestLength)];
        try {
            md.reset();
            int generatedLength = 0;
            while (generatedLength < requiredLength) {
                if (generatedLength > 0) {
                    // Every block after the first starts by hashing the previous block, which
                    // chains the blocks: D2 = H(D1 + password + salt).
                    md.update(generatedData, generatedLength - digestLength, digestLength);
                }
                md.update(password);
                if (salt != null) {
                    // Only the first 8 salt bytes are read, so a salt shorter than 8 bytes throws.
                    // A null salt derives without any salt.
                    md.update(salt, 0, 8);
                }
                md.digest(generatedData, generatedLength, digestLength);
                // Extra iterations re-hash the block in place; with iterations=1 this loop never
                // runs.
                for (int round = 1; round < iterations; round++) {
                    md.update(generatedData, generatedLength, digestLength);
                    md.digest(generatedData, generatedLength, digestLength);
                }
                generatedLength += digestLength;
            }
            byte[][] result = new byte[2][];
            result[0] = Arrays.copyOfRange(generatedData, 0, keyLength);
            // When ivLength is 0, result[1] stays null.
            if (ivLength > 0) {
                result[1] = Arrays.copyOfRange(generatedData, keyLength, requiredLength);
            }
            return result;
        } catch (DigestException e) {
            throw new RuntimeException(e);
        } finally {
            // This clears the derived bytes even on failure. The returned arrays are separate
            // copies from copyOfRange, so clearing does not touch them.
            Arrays.fill(generatedData, (byte) 0);
        }
    }

    public final DataManager getDataManager() {
        return this.dataManager;
    }

    public final String getKeyboardToken() {
        DataManager dataManager = this.dataManager;
        PoikeyInfoManipulator poikeyInfoManipulator;
        // Returns null if the DataManager, its manipulator or the loaded info is missing, and
        // never builds a token in that case.
        PoikeyInfo info = (dataManager == null || (poikeyInfoManipulator = dataManager.getPoikeyInfo()) == null) ? null : poikeyInfoManipulator.load();
        if (info == null) {
            return null;
        }
        // The time uses the device's default time zone and is precise to the second.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Gson gson = new Gson();
        String deviceId = info.getDeviceId();
        String json = gson.toJson(new KeyboardTokenObject(deviceId, created));
        String key = info.getKey();
        // A null key throws inside getToken's try block and comes out wrapped in a
        // RuntimeException.
        return getToken(key, json);
    }

    public final void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }
}
