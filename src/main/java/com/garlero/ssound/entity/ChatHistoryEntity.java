/*
 * Summarises one chat history row: the last message's time, content and kind, the online state,
 * and the total and new message counts, on top of BaseEntity's fields.
 */
package com.garlero.ssound.entity;

public class ChatHistoryEntity extends BaseEntity {

	public final static int MESSAGE_GENERAL = 0;
	public final static int MESSAGE_ADDFRIEND_SYSTEM = 1;
	/**
	 * Starts as MESSAGE_GENERAL (0); MESSAGE_ADDFRIEND_SYSTEM (1) is the only other kind defined
	 * here.
	 */
	private int mFinalType = MESSAGE_GENERAL;
	/**
	 * Is set only through setTypeMsg, independently of mFinalType.
	 */
	private int mTypeMsg;
	private long mFinalTime;
	private String mFinalContent;
	private boolean isOnline;
	private int mMessageCount;
	private int mNewMessageCount;

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public long getFinalTime() {
		return mFinalTime;
	}

	public void setFinalTime(long time) {
		this.mFinalTime = time;
	}

	public String getFinalContent() {
		return mFinalContent;
	}

	public void setFinalContent(String content) {
		this.mFinalContent = content;
	}

	public int getFinalType() {
		return mFinalType;
	}

	public void setFinalType(int type) {
		this.mFinalType = type;
	}

	public int getTypeMsg() {
		return mTypeMsg;
	}

	public void setTypeMsg(int type) {
		this.mTypeMsg = type;
	}

	public void setMessageCount(int count) {
		mMessageCount = count;
	}

	public int getMessageCount() {
		return mMessageCount;
	}

	public void setNewMessageCount(int count) {
		mNewMessageCount = count;
	}

	public int getNewMessageCount() {
		return mNewMessageCount;
	}
}
