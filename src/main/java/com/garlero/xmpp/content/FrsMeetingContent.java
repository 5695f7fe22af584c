package com.garlero.xmpp.content;

/**
 * A meeting invitation: a cvttmessage that also carries the meeting's id, subject, password,
 * member phones, start time and duration (read back by FrsParseMeetingContentXmlHandler).
 */
public class FrsMeetingContent extends MessageContent {

    /**
     * Inserted before the closing tag of the message; the subject is typed by the user, so it
     * goes in CDATA like the text content.
     */
    private String meetingXml = "<id>%s</id>\r\n" // 会议号
            + "<name><![CDATA[%s]]></name>\r\n" // 会议主题
            + "<passwd>%s</passwd>\r\n" // 会议密码
            + "<phonelist>%s</phonelist>\r\n" // 会议电话成员列表
            + "<starttime>%s</starttime>\r\n" // 开始时间
            + "<duration>%s</duration>\r\n"; // 会议时长

    /**
     * Fields start as "", so an unset one formats as an empty element, not "null".
     */
    private String meetingId = "";
    private String meetingName = "";
    private String meetingPwd = "";
    private String phoneList = "";
    private String meetingStartTime = "";
    private String meetingDuration = "";

    @Override
    public String toCvttXml() {
        String xml = super.toCvttXml();
        // The last closing tag is taken, so the same text inside the content's CDATA doesn't move
        // the insertion. super's XML must contain the tag.
        int end = xml.lastIndexOf("</cvttmessage>");
        // Only the subject is wrapped in CDATA. Id, password, phone list and times go in raw, so
        // they must hold no "<" or "&".
        String meeting = String.format(meetingXml, meetingId, cdata(meetingName), meetingPwd, phoneList,
                meetingStartTime, meetingDuration);
        // For example, "<cvttmessage>…</cvttmessage>" becomes
        // "<cvttmessage>…<id>…</duration>\r\n</cvttmessage>".
        return xml.substring(0, end) + meeting + xml.substring(end);
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }

    public String getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(String phoneList) {
        this.phoneList = phoneList;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public void setMeetingStartTime(String meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public String getMeetingDuration() {
        return meetingDuration;
    }

    public void setMeetingDuration(String meetingDuration) {
        this.meetingDuration = meetingDuration;
    }
}
