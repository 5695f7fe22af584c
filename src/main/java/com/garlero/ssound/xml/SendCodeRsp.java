package com.garlero.ssound.xml;

/**
 * The send-code answer: the check-code fields plus the counters and the id the check must quote.
 */
public class SendCodeRsp extends CheckCodeRsp {
	/**
	 * The counters are kept as the strings received; nothing here parses or checks them.
	 */
	private String sendNum;
	private String countNum;
	private String sendId;

	public String getSendNum() {
		return sendNum;
	}

	public void setSendNum(String sendNum) {
		this.sendNum = sendNum;
	}

	public String getCountNum() {
		return countNum;
	}

	public void setCountNum(String countNum) {
		this.countNum = countNum;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
}
