/*
 * Tests Util's string checks, running under a plain Application so the app's own startup code does
 * not run.
 */
package com.garlero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    /** Roster status and phone checks parse only what isNumeric accepts. */
    @Test
    public void numbersAreDigitsOnly() {
        // Only an all-digit string passes: empty, null and a leading plus sign all fail.
        assertTrue(Util.isNumeric("13800000000"));
        assertFalse(Util.isNumeric(""));
        assertFalse(Util.isNumeric(null));
        assertFalse(Util.isNumeric("+8613800000000"));
        // Dashes and spaces are dropped, keeping just the digits in order.
        assertEquals("13800000000", Util.filterUnNumber("138-0000 0000"));
    }

    /** Contact lists file only ASCII letters under A-Z, the rest under "#". */
    @Test
    public void onlyAsciiLettersCountAsLetters() {
        assertTrue(Util.isLetter("z"));
        assertFalse(Util.isLetter("1"));
        // Only ASCII letters pass; a Chinese character and null both fail.
        assertFalse(Util.isLetter("中"));
        assertFalse(Util.isLetter(null));
    }

    @Test
    public void xmppUserIsTheJidLocalPart() {
        // The local part before '@' is kept, dropping domain and resource; a bare number comes
        // back unchanged.
        assertEquals("13800000000", Util.getXmppUser("13800000000@im.example/TOC Client"));
        assertEquals("13800000000", Util.getXmppUser("13800000000@im.example"));
        assertEquals("13800000000", Util.getXmppUser("13800000000"));
    }
}
