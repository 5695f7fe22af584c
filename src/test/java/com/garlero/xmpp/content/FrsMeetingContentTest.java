package com.garlero.xmpp.content;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrsMeetingContentTest {

    @Test
    public void invitationWrittenIsReadBackByTheMeetingParser() {
        FrsMeetingContent sent = new FrsMeetingContent();
        sent.setType(MessageContent.MSG_TYPE_NORMAL);
        sent.setFromName("发送者");
        sent.setFromUid("13912345678");
        sent.setContent("conf-42");
        sent.setMeetingId("conf-42");
        sent.setMeetingName("周会 <A&B>");
        sent.setMeetingPwd("pw1");
        sent.setPhoneList("13912345678,13887654321");
        sent.setMeetingStartTime("1700000000000");
        sent.setMeetingDuration("120");

        FrsMeetingContent got = new FrsParseMeetingContentXml(sent.toCvttXml()).getContentXml();

        assertEquals(MessageContent.MSG_TYPE_NORMAL, got.getType());
        assertEquals("13912345678", got.getFromUid());
        assertEquals("conf-42", got.getContent());
        assertEquals("conf-42", got.getMeetingId());
        assertEquals("周会 <A&B>", got.getMeetingName());
        assertEquals("pw1", got.getMeetingPwd());
        assertEquals("1700000000000", got.getMeetingStartTime());
        assertEquals("120", got.getMeetingDuration());
        assertEquals(2, got.getToList().size());
        assertEquals("13887654321", got.getToList().get(1).getUid());
    }

    @Test
    public void namesWithAmpersandOrQuotesAndTextWithBracketsAreReadBackAsTyped() {
        FrsMeetingContent sent = new FrsMeetingContent();
        sent.setType(MessageContent.MSG_TYPE_NORMAL);
        sent.setFromName("Tom & Jerry");
        sent.setContent("a[b[0]]>1");
        sent.setMeetingName("[[周会]]>");
        UserNode to = new UserNode();
        to.setToname("Bob \"B\" <office>");
        to.setUid("13887654321");
        Vector<UserNode> toList = new Vector<UserNode>();
        toList.add(to);
        sent.setToList(toList);

        String xml = sent.toCvttXml();

        MessageContent got = new ParseMessageContentXml(xml).getContentXml();
        assertEquals("Tom & Jerry", got.getFromName());
        assertEquals("a[b[0]]>1", got.getContent());
        assertEquals("Bob \"B\" <office>", got.getToList().get(0).getToname());
        assertEquals("[[周会]]>", new FrsParseMeetingContentXml(xml).getContentXml().getMeetingName());
    }
}
