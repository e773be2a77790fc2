/*
 * Round-trip tests for CryptUtil: what encrypt produces, decrypt restores with the same key and
 * IV. A wrong key, or an IV of the wrong length, yields null rather than an exception.
 */
package com.norbemex.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptedBodyDecryptsWithTheSameKeys() {
        byte[] sealed = CryptUtil.INSTANCE.encrypt("{\"symbol\":\"poikey\"}", KEY, IV);
        // The 19-byte JSON comes out as 32 bytes, two 16-byte blocks, because the padding fills up
        // to the next whole block.
        assertEquals(32, sealed.length);
        assertArrayEquals("{\"symbol\":\"poikey\"}".getBytes(StandardCharsets.UTF_8),
                CryptUtil.INSTANCE.decrypt(sealed, KEY, IV));
    }

    @Test
    public void wrongKeysAndShortIvGiveNull() {
        byte[] sealed = CryptUtil.INSTANCE.encrypt("hello", KEY, IV);
        assertNull(CryptUtil.INSTANCE.decrypt(sealed, "ffffffffffffffffffffffffffffffff", IV));
        // "YOUR_REQUEST_IV" is 15 characters, one short of the 16-byte IV, and encrypt returns
        // null.
        assertNull(CryptUtil.INSTANCE.encrypt("hello", KEY, "YOUR_REQUEST_IV"));
    }
}
