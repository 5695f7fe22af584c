/*
 * Plain holder that ParseUsablebizResult fills from one XML reply; each setter stores its argument
 * unchanged and each getter returns it.
 */
package com.garlero.domparse;

public class UsablebizResult {
	/**
	 * Stays 0 when the reply had no result element.
	 */
	int result;
	String threshould;
	/**
	 * When set by the parser, this is a yyyy-MM-dd day or an empty string, not the raw seconds;
	 * feeExpiredate follows the same rule.
	 */
	String expiredate;
	String fee;
	String feeExpiredate;
	String smsThreshould;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getThreshould() {
		return threshould;
	}
	public void setThreshould(String threshould) {
		this.threshould = threshould;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getFeeExpiredate() {
		return feeExpiredate;
	}
	public void setFeeExpiredate(String feeExpiredate) {
		this.feeExpiredate = feeExpiredate;
	}
	public String getSmsThreshould() {
		return smsThreshould;
	}
	public void setSmsThreshould(String smsThreshould) {
		this.smsThreshould = smsThreshould;
	}

}
