package com.garlero.ssound.entity;

/**
 * A call-log row of a meeting: the call-log fields plus the meeting's id, subject, password and
 * comma-separated member phones.
 */
public class FrsCallLogsEntity extends CallLogsEntity {
	private String meetingId;
	private String meetingName;
	/**
	 * Kept as plain text, exactly as set.
	 */
	private String meetingPwd;
	/**
	 * One string of phones joined by commas; nothing here splits or checks it.
	 */
	private String phoneList;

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
}
