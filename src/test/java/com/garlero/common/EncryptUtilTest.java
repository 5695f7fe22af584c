/*
 * Checks EncryptUtil's digest and DES helpers against fixed expected strings, so any change to the
 * encoding scheme shows up as a failed comparison rather than only a failed round trip.
 */
package com.garlero.common;

import static org.junit.Assert.assertEquals;

import com.garlero.ssound.http.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own one, so none of its startup code runs before these
 * pure string checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptUtilTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8AndSharedWithMd5_32() throws Exception {
        // The empty input must also hash, and the expected text pins a 32-character lower-case hex
        // form.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtil.MD5(""));
        // Non-ASCII input pins which byte encoding is hashed, here UTF-8 as the test name says.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", EncryptUtil.MD5("中文"));
        // Both helpers must agree on the same input, so callers may use either.
        assertEquals(EncryptUtil.MD5("appId1138"), MD5.MD5_32("appId1138"));
    }

    /** The friend-list payload as the web service reads and writes it (openssl des-ecb, key garlero8). */
    @Test
    public void desUsesTheSharedSchemeAndRoundTrips() throws Exception {
        // One fixed ciphertext pins the key, mode and Base64 output; the round trip below covers a
        // multi-record roster with Chinese text.
        assertEquals("ZmcTT29Ba2GPrJbn+nro/w==", EncryptUtil.desEncode("13800000000$0|"));
        String roster = "张三$13800000001$3|13800000002$13800000002$0|";
        assertEquals(roster, EncryptUtil.desDecode(EncryptUtil.desEncode(roster)));
    }

    @Test(expected = Exception.class)
    public void desDecodeOfForeignTextThrows() throws Exception {
        // Valid Base64 that desEncode did not produce must raise an exception, as the annotation
        // expects.
        EncryptUtil.desDecode("bm90IGRlcw==");
    }
}
