/*
 * Feeds fixed XML strings to the response parsers. A full send-code result must yield its code and
 * fields, while empty, bare and non-numeric replies must never read as code 0, and an error code
 * must come through with its description.
 */
package com.garlero.ssound.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 0 means success in every web-service response; anything the parsers can't read must not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeneralParseXmlTest {

    @Test
    public void sendCodeSuccessIsReadFromTheResultSection() throws Exception {
        // The fields are read from inside the result element; countNum is present but not checked.
        SendCodeRsp rsp = new ResponeSendCodeResult("<result><code>0</code><desc>ok</desc>"
                + "<sendNum>1</sendNum><countNum>5</countNum><sendId>S1</sendId></result>").getSendCodeRsp();
        assertEquals(0, rsp.getResult());
        assertEquals("1", rsp.getSendNum());
        assertEquals("S1", rsp.getSendId());
    }

    @Test
    public void failedOrMissingResponseNeverReadsAsSuccess() throws Exception {
        // An empty string stands for a request that returned nothing and must give a nonzero code.
        assertNotEquals(0, new ResponeResult("").getRsp().getCode());                      // request failed
        assertNotEquals(0, new ResponeCheckCodeResult("").getcheckCodeRsp().getResult());
        // A code outside any result element must not be read, so a bare 0 does not count as
        // success.
        assertNotEquals(0, new ResponeCheckCodeResult("<code>0</code>").getcheckCodeRsp().getResult());
        // A code that is not a number must not parse to 0.
        assertNotEquals(0, new ResponeResult("<code>x</code>").getRsp().getCode());        // not a number
        CheckCodeRsp busy = new ResponeCheckCodeResult("<result><code>110407</code><desc>busy</desc></result>")
                .getcheckCodeRsp();
        // A nonzero code and its description pass through unchanged.
        assertEquals(110407, busy.getResult());
        assertEquals("busy", busy.getDesc());
    }
}
