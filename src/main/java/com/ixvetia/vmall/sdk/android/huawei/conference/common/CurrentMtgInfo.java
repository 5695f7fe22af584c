package com.ixvetia.vmall.sdk.android.huawei.conference.common;

/**
 * 
 * 类描述：当前会议信息（本机加入的会议）
 * 
 */
public class CurrentMtgInfo extends MtgInfo {
	/**
	 * confId starts null: a non-null id means the local user is already in a meeting.
	 */
	String username; // 本机用户名（手机号）
	/**
	 * These fields sit next to the ones inherited from MtgInfo. Only this class's setters and
	 * getters write and read them.
	 */
	String userID; // 本机用户ID
	String nodeID; // 本机在会议中的节点ID
	String endTime; // 结束时间
	/**
	 * This is false until setMicStatus is called.
	 */
	boolean micStatus; // 麦克风是否打开

	/**
	 * The ConfID accessors read and write the inherited confId field under a different spelling.
	 */
	public String getConfID() {
		return confId;
	}

	public void setConfID(String confID) {
		this.confId = confID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getCryptKey() {
		return cryptKey;
	}

	public void setCryptKey(String cryptKey) {
		this.cryptKey = cryptKey;
	}

	/**
	 * The single string is stored as given in serverIPs; nothing splits it here.
	 */
	public String getServerIP() {
		return serverIPs;
	}

	public void setServerIP(String serverIP) {
		this.serverIPs = serverIP;
	}

	/**
	 * The conference key is the meeting password (mtg_pwd when the meeting is created).
	 */
	public void setConfKey(String confKey) {
		// No separate conference-key field exists, so the value lives in mtgPwd.
		this.mtgPwd = confKey;
	}

	public void setHostKey(String hostKey) {
		this.hostKey = hostKey;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * The end time is kept as the given string; it is never parsed here.
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean getMicStatus() {
		return micStatus;
	}

	public void setMicStatus(boolean micStatus) {
		this.micStatus = micStatus;
	}
}
