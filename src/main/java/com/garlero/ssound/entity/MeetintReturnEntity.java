package com.garlero.ssound.entity;

/**
 * Another member who joined the meeting: the phone (the conference user name) and its node id.
 */
public class MeetintReturnEntity {
	private String userPhone;
	/**
	 * Kept as a string; nothing here parses it.
	 */
	private String userNodeID;

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserNodeID() {
		return userNodeID;
	}

	public void setUserNodeID(String userNodeID) {
		this.userNodeID = userNodeID;
	}
}
