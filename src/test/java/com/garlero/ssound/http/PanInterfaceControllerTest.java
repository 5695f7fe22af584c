/*
 * Calls PanInterfaceController's web-service methods against the running servers and reads the
 * replies with the app's response parsers. Every test uses fresh random phone numbers. smsCode
 * reads the code the server "sent" from its SMS log, and register chains send and check as the
 * login screen does. The tests cover a code check followed by an XMPP login, friend matching of
 * uploaded contacts, and call-log upload followed by deletion by id and then of all logs.
 */
package com.garlero.ssound.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garlero.common.EncryptUtil;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.xml.CheckCodeRsp;
import com.garlero.ssound.xml.Respone;
import com.garlero.ssound.xml.ResponeCheckCodeResult;
import com.garlero.ssound.xml.ResponeResult;
import com.garlero.ssound.xml.ResponeSendCodeResult;
import com.garlero.ssound.xml.SendCodeRsp;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.http.ParseXmppWebservice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web-service calls against the running stand-in (bash stubs/servers.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class PanInterfaceControllerTest {
    /**
     * Shared by all tests; two tests get the same number only by chance.
     */
    private static final Random RND = new Random();
    private final PanInterfaceController web = PanInterfaceController.getInstance();

    static String newPhone() {
        // "13" followed by 100000000 + nextInt(900000000), which lies in 100000000..999999999, so
        // every number has 11 digits.
        return "13" + (100000000 + RND.nextInt(900000000));
    }

    /** The last code the stand-in "sent by SMS" to the phone: a line of its SMS log. */
    static String smsCode(String phone) throws Exception {
        String state = System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers";
        List<String> lines = Files.readAllLines(new File(state, "web/sms.log").toPath(),
                StandardCharsets.UTF_8);
        // Captures the first run of six digits after the phone's entry, skipping any non-digits in
        // between.
        Pattern p = Pattern.compile("SMS to " + phone + ":\\D*(\\d{6})");
        String code = null;
        // Scans every line and keeps the last match, so after a resend the newest code wins;
        // returns null if the phone never got one.
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Gets a code and checks it as LoginActivity's SendCodeThread and VirifyCodeThread do. */
    private String register(String phone) throws Exception {
        // The check must carry the sendId of this send, and both calls use type 1.
        SendCodeRsp sent = new ResponeSendCodeResult(web.SendCodeInterface(1, phone)).getSendCodeRsp();
        assertEquals(0, sent.getResult());
        String code = smsCode(phone);
        CheckCodeRsp checked = new ResponeCheckCodeResult(
                web.checkCodeInterface(1, phone, code, sent.getSendId())).getcheckCodeRsp();
        assertEquals(0, checked.getResult());
        return code;
    }

    @Test
    public void smsCodeRegistersTheXmppAccount() throws Exception {
        String phone = newPhone();
        SendCodeRsp sent = new ResponeSendCodeResult(web.SendCodeInterface(1, phone)).getSendCodeRsp();
        assertEquals(0, sent.getResult());
        // The first send to a fresh number counts as 1.
        assertEquals("1", sent.getSendNum());
        assertFalse(sent.getSendId().isEmpty());
        String code = smsCode(phone);

        // Picks a six-digit code that is sure to differ from the real one.
        String wrong = code.equals("000000") ? "000001" : "000000";
        CheckCodeRsp refused = new ResponeCheckCodeResult(
                web.checkCodeInterface(1, phone, wrong, sent.getSendId())).getcheckCodeRsp();
        // A refused check gives a nonzero result and a description, and the right code is still
        // accepted afterwards.
        assertNotEquals(0, refused.getResult());
        assertFalse(refused.getDesc().isEmpty());

        CheckCodeRsp checked = new ResponeCheckCodeResult(
                web.checkCodeInterface(1, phone, code, sent.getSendId())).getcheckCodeRsp();
        assertEquals(0, checked.getResult());

        // the account logs in as LoginActivity does: user = phone, password = MD5(code) upper-case
        ConnectionConfiguration config = new ConnectionConfiguration(XmppConfiguration.XMPP_HOST,
                XmppConfiguration.XMPP_PORT, XmppConfiguration.XMPP_HOST);
        // TLS is off, so the connection is plain to the configured host and port.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        try {
            connection.login(phone, EncryptUtil.MD5(code).toUpperCase(), "test");
            assertTrue(connection.isAuthenticated());
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void uploadedContactsWithAnAccountComeBackAsFriends() throws Exception {
        // Only friend gets an account; user and other stay unregistered.
        String user = newPhone(), friend = newPhone(), other = newPhone();
        register(friend);
        ArrayList<ContactEntity> book = DataLogic.getInstance().getContactList();
        ArrayList<ContactEntity> upload = new ArrayList<ContactEntity>();
        for (String phone : new String[] { friend, other }) {
            ContactEntity contact = new ContactEntity(ContactEntity.TYPE_LOCAL);
            contact.setName("n" + phone);
            contact.setPhone(phone);
            book.add(contact);
            upload.add(contact);
        }
        // Both numbers are uploaded, but only friend has an account, so exactly one friend comes
        // back, with user and phone both set to that number.
        web.uploadXmppFriends(user, upload);

        ArrayList<ContactEntity> friends = new ParseXmppWebservice().getFriendsResult(
                web.getXmppFriends(user));
        assertEquals(1, friends.size());
        assertEquals(friend, friends.get(0).getUser());
        assertEquals(friend, friends.get(0).getPhone());
    }

    /**
     * Builds one call-log entry; members is a comma-separated phone list, and date is a
     * millisecond string.
     */
    private static FrsCallLogsEntity meeting(String id, String date, String members) {
        FrsCallLogsEntity log = new FrsCallLogsEntity();
        log.setMeetingId(id);
        log.setMeetingName("会议 " + id);
        log.setDate(date);
        log.setPhoneList(members);
        return log;
    }

    @Test
    public void callLogsSyncThenDeleteOneThenAll() throws Exception {
        String user = newPhone(), member = newPhone();
        ArrayList<FrsCallLogsEntity> logs = new ArrayList<FrsCallLogsEntity>();
        logs.add(meeting("m1", "1700000000000", user + "," + member));
        logs.add(meeting("m2", "1700000100000", user + "," + member));
        logs.add(meeting("m3", "1700000200000", user));
        // Uploads three meetings for user; the description must mention the count 3.
        Respone synced = new ResponeResult(web.uploadCallLogs(user, logs)).getRsp();
        assertEquals(0, synced.getCode());
        assertTrue(synced.getDesc(), synced.getDesc().contains("3"));

        // Deletes m2 by id and by its own date string; the description must mention 1.
        Respone deleted = new ResponeResult(
                web.sendDeleteCallLogReportInterface(user, "m2", "1700000100000")).getRsp();
        assertEquals(0, deleted.getCode());
        assertTrue(deleted.getDesc(), deleted.getDesc().contains("1"));

        // Delete-all removes the two that remain, so the description must mention 2.
        Respone all = new ResponeResult(web.sendDeleteALLCallLogReportInterface(user)).getRsp();
        assertEquals(0, all.getCode());
        assertTrue(all.getDesc(), all.getDesc().contains("2"));
    }
}
