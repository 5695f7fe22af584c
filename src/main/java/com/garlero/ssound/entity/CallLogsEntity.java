/*
 * Represents a call-log or message record that adds a duration to BaseEntity, with int codes 0 to
 * 4 for message sent or received and call out, accepted or missed.
 */
package com.garlero.ssound.entity;

public class CallLogsEntity extends BaseEntity {
	private int timelongs;

	public final static int RECORD_MSGSEND = 0;
	public final static int RECORD_MSGRECV = 1;
	public final static int RECORD_CALLOUT = 2;
	public final static int RECORD_CALLACCEPT = 3;
	public final static int RECORD_CALLMISS = 4;

	public int getTimelongs() {
		return timelongs;
	}

	public void setTimelongs(int timelongs) {
		this.timelongs = timelongs;
	}
}
