/*
 * Carries the fields of a registration answer: an integer result code and five text values, with
 * minute and sms kept as text rather than numbers. The fields are package-visible, so code in this
 * package can set them without the setters.
 */
package com.garlero.domparse;

/**
 * Holds the parsed values as strings, except result.
 */
public class RegisterResult {
	int result;
	String uid;
	String number;
	String name;
	String minute;
	String sms;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMinute() {
		return minute;
	}
	public void setMinute(String minute) {
		this.minute = minute;
	}
	public String getSms() {
		return sms;
	}
	public void setSms(String sms) {
		this.sms = sms;
	}

}
