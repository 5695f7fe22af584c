/*
 * Holds a per-contact summary of call logs on top of BaseEntity's id, user, phone and time fields.
 * It keeps the latest call's time, type, content and duration, plus the total and missed counts
 * and a missed-call time.
 */
package com.garlero.ssound.entity;

public class AllCallLogsEntity extends BaseEntity {
	private int finaltime;
	/**
	 * The string fields start as empty strings, so their getters return "" rather than null unless
	 * a setter stores null.
	 */
	private String finaltype = "";
	private String finalcontent = "";
	private int timelongs;
	private boolean isOnline;
	private int mAllCallLogCount;
	private int missedCount;
	private String missedtime = "";

	public String getFinalType() {
		return finaltype;
	}

	public void setFinalType(String finaltype) {
		this.finaltype = finaltype;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getTimelongs() {
		return timelongs;
	}

	public void setTimelongs(int timelongs) {
		this.timelongs = timelongs;
	}

	public String getFinalContent() {
		return finalcontent;
	}

	public void setFinalContent(String finalcontent) {
		this.finalcontent = finalcontent;
	}

	public int getFinalTime() {
		return finaltime;
	}

	public void setFinalTime(int finaltime) {
		this.finaltime = finaltime;
	}

	public void setAllCallLogCount(int count) {
		mAllCallLogCount = count;
	}

	public int getAllCallLogCount() {
		return mAllCallLogCount;
	}

	public void setMissedCallLogCount(int count) {
		missedCount = count;
	}

	public int getMissedCallLogCount() {
		return missedCount;
	}

	public String getMissedTime() {
		return missedtime;
	}

	public void setMissedTime(String missedtime) {
		this.missedtime = missedtime;
	}
}
