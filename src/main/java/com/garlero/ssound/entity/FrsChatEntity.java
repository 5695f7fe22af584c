/*
 * Models one entry in a chat or meeting thread: a timestamp that also serves as its id, the other
 * user, a direction code, text content, voice-message fields and meeting details copied from a
 * FrsMeetingContent. It keeps its own user string and overrides getUser and setUser, so
 * BaseEntity's '@' stripping and mUid are not used by these accessors.
 */
package com.garlero.ssound.entity;

import com.garlero.xmpp.content.FrsMeetingContent;
import com.garlero.xmpp.content.UserNode;

import java.util.Vector;

public class FrsChatEntity extends BaseEntity {

	/**
	 * Holds the chat time; getId returns it as a decimal string, so two entries with the same time
	 * share an id.
	 */
	private long mTimechat;
	private String mUser;
	private int direction;

	private int timelongs;
	private int mMarkRead;
	private String mAudioUri;
	private String mBuddyPhone;
	private String content;
	private String meetingId;
	private String meetingPwd;
	private String meetingName;
	private String phoneList;
	private Vector<UserNode> userNodeList;
	private String meetingStartTime;
	private String meetingDuration;

	/**
	 * These are the direction codes stored in direction; 0 to 5 separate from and to for chat, SMS
	 * and speech.
	 */
	public final static int MESSAGE_FROM = 0;
	public final static int MESSAGE_TO = 1;
	public final static int MESSAGE_SMS_FROM = 2;
	public final static int MESSAGE_SMS_TO = 3;
	public final static int MESSAGE_SPEAK_TO = 4;
	public final static int MESSAGE_SPEAK_FROM = 5;

	// type
	public final static int RECORD_PROMOTERS = 0;
	public final static int RECORD_RECIPIENT = 1;
	public final static int RECORD_CHATMSG = 2;

	/**
	 * Sets only the time; user, direction and content stay null or 0 until their setters are
	 * called.
	 */
	public FrsChatEntity(long time) {
		this.mTimechat = time;

	}

	public FrsChatEntity(long time, String user, int direction, String content) {
		this.mTimechat = time;
		mUser = user;
		this.direction = direction;
		this.content = content;
	}

	/**
	 * Fills the meeting fields and content from the meeting object. Time, user and direction stay
	 * at 0, null and 0 unless the four-argument constructor sets them.
	 */
	public FrsChatEntity(FrsMeetingContent meetingContent) {
		this.meetingName = meetingContent.getMeetingName();
		this.meetingId = meetingContent.getMeetingId();
		this.meetingPwd = meetingContent.getMeetingId();
		content = meetingContent.getContent();
		userNodeList = meetingContent.getToList();
		meetingStartTime = meetingContent.getMeetingStartTime();
		meetingDuration = meetingContent.getMeetingDuration();
	}

	public FrsChatEntity(long time, String user, int direction, FrsMeetingContent meetingContent) {
		// Must run first in the constructor, so the fields below are applied after the meeting
		// fields are copied.
		this(meetingContent);
		this.mTimechat = time;
		this.mUser = user;
		this.direction = direction;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingPwd() {
		return meetingPwd;
	}

	public void setMeetingPwd(String meetingPwd) {
		this.meetingPwd = meetingPwd;
	}

	@Override
	public String getId() {
		return String.valueOf(mTimechat);
	}

	public long getChatTime() {
		return mTimechat;
	}

	public int getTimelongs() {
		return timelongs;
	}

	public void setTimelongs(int timelongs) {
		this.timelongs = timelongs;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getUser() {
		return mUser;
	}

	@Override
	public void setUser(String user) {
		// Stores the string as given, so a value like "a@host" keeps the part after '@' here.
		mUser = user;
	}

	/**
	 * Read state is kept as an int and stays 0 until setAudioMarkRead is called.
	 */
	public int getAudioMarkRead() {
		return mMarkRead;
	}

	public void setAudioMarkRead(int markread) {
		mMarkRead = markread;
	}

	/**
	 * The file of a voice message (DbHelper.COL_MESSAGE_AUDIO_URI), as ChatActivity.playAudio takes it.
	 */
	public String getAudioUri() {
		return mAudioUri;
	}

	public void setAudioUri(String audioUri) {
		mAudioUri = audioUri;
	}

	public String getBuddyPhone() {
		return mBuddyPhone;
	}

	public void setBuddyPhone(String buddyPhone) {
		mBuddyPhone = buddyPhone;
	}

	public Vector<UserNode> getUserNodeList() {
		return userNodeList;
	}

	public void setUserNodeList(Vector<UserNode> userNodeList) {
		this.userNodeList = userNodeList;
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

	public String getPhoneList() {
		// No constructor sets the phone list, so it is null until setPhoneList is called.
		return phoneList;
	}

	public void setPhoneList(String phoneList) {
		this.phoneList = phoneList;
	}

}
